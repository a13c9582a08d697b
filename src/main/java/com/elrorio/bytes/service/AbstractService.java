/*
 * Template for a start/stop service. start stores the listener, marks the service running and
 * calls doStart; stop calls doStop only when the service is running.
 */
package com.elrorio.bytes.service;

/**
 * A service that is started with a listener and stopped once.
 */
public abstract class AbstractService<L> {

    protected L listener;
    /**
     * Volatile so that the unsynchronized isRunning sees the latest value from other threads.
     */
    private volatile boolean running;

    public synchronized void start(L listener) throws Exception {
        this.listener = listener;
        running = true;
        try {
            doStart();
        } catch (Exception e) {
            // A failed doStart leaves the service not running, so a later stop will not call
            // doStop.
            running = false;
            throw e;
        }
    }

    public synchronized void stop() {
        if (running) {
            running = false;
            doStop();
        }
    }

    public boolean isRunning() {
        return running;
    }

    protected abstract void doStart() throws Exception;

    protected abstract void doStop();
}
