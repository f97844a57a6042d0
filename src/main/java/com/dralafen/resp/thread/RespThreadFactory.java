/*
 * ThreadFactory that labels threads with a running number, so desc "alive-" gives "alive-1",
 * "alive-2" and so on. The counter is atomic, so concurrent calls get distinct numbers.
 */
package com.dralafen.resp.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread desc followed by a running number.
 */
public class RespThreadFactory implements ThreadFactory {

    private final AtomicInteger number = new AtomicInteger(0);

    private final String desc;

    public RespThreadFactory(String desc) {
        this.desc = desc;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet makes numbering start at 1, not 0.
        return new Thread(runnable, desc + number.incrementAndGet());
    }
}
