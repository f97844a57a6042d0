package com.dralafen.resp.service;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public interface RespService {
  
  
  /**
   * Callers pass 2000L as timeOut, together with the fixed pool sized from their node list.
   * Returns the callable's result, or null when it takes longer than timeOut ms or fails.
   */
  static <T> T submit(Callable<T> callable, ExecutorService timeService, long timeOut) {
    Future<T> future = null;
    try {
      future = timeService.submit(callable);
      return future.get(timeOut, TimeUnit.MILLISECONDS);
    } catch (Exception e) {
      if (future != null) {
        future.cancel(true);
      }
      return null;
    }
  }

}
