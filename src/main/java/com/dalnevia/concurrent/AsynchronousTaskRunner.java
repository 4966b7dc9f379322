/*
 * Runs tasks one at a time, in submission order, on one shared background thread; results and
 * exceptions are dropped.
 */
package com.dalnevia.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsynchronousTaskRunner {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(AsynchronousTask task) {
        EXECUTOR.submit(task);
    }

}
