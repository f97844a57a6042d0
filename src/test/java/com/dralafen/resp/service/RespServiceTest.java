/*
 * Checks RespService.submit on a one-thread pool. A quick task returns its value, a task slower
 * than the timeout yields null within 2 s, and a task that throws also yields null.
 */
package com.dralafen.resp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

public class RespServiceTest {

    @Test
    public void submitReturnsTheResultOrNullOnTimeoutAndFailure() {
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            assertEquals("done", RespService.submit(() -> "done", pool, 2000L));

            long start = System.currentTimeMillis();
            assertNull(RespService.submit(() -> {
                Thread.sleep(10000);
                return "late";
            }, pool, 200L));
            // The 200 ms timeout must cut the wait well short of the task's 10 s sleep.
            assertTrue(System.currentTimeMillis() - start < 2000);

            assertNull(RespService.submit(() -> {
                throw new IllegalStateException("fails");
            }, pool, 2000L));
        } finally {
            // shutdownNow interrupts any task still running, such as the 10 s sleep if it was not
            // cancelled.
            pool.shutdownNow();
        }
    }
}
