/*
 * Holds one cached thread pool shared across the process; it creates threads on demand, reuses
 * idle ones, and has no upper bound.
 */
package com.tools.frp.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return executor;
    }
}
