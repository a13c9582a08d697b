/*
 * Submits the same Callable to a fixed pool once per thread, then polls until the pool finishes.
 * It checks each Future in order and rethrows the first failure it meets.
 */
package com.elrorio.bytes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs one task on several threads at once and waits for all of them.
 */
public class TaskRunner {

    private TaskRunner() {
    }

    public static void run(Callable<Void> task, long pollMillis, int threads) throws Exception {
        // Fewer than one thread is treated as one, both for the pool size and for the number of
        // submissions.
        ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, threads));
        List<Future<Void>> futures = new ArrayList<Future<Void>>();
        for (int i = 0; i < Math.max(1, threads); i++) {
            futures.add(executor.submit(task));
        }
        // Shutdown lets submitted tasks finish but accepts no more, which is what lets
        // awaitTermination eventually return true.
        executor.shutdown();
        try {
            while (!executor.awaitTermination(pollMillis, TimeUnit.MILLISECONDS)) {
                // still running
            }
            for (Future<Void> future : futures) {
                future.get();
            }
        } catch (ExecutionException e) {
            // Rethrows the task's own exception when it is an Exception; an Error cause leaves the
            // ExecutionException as thrown.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        } finally {
            // Runs on every exit and interrupts tasks still running if waiting was cut short by an
            // exception.
            executor.shutdownNow();
        }
    }
}
