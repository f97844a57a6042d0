package com.dralafen.resp.service;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public interface RespService {
  
  
  /**
   * Callers pass 2000L as timeOut, together with the fixed pool sized from their node list.
   */
  static <T> T submit(Callable<T> callable, ExecutorService timeService, long timeOut) {
    return null;
  }

}
