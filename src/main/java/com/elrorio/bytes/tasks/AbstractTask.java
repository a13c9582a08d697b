package com.elrorio.bytes.tasks;

/**
 * A unit of work run once: {@link #onStart()}, {@link #execute()}, then {@link #onDone()};
 * a failure of execute goes to {@link #onError(Throwable)}.
 */
public abstract class AbstractTask implements Runnable {

    public enum Status {
        READY, RUNNING, DONE;

        public boolean isRunning() {
            return this == RUNNING;
        }
    }

    protected volatile Status status = Status.READY;

    public void run() {
        onStart();
        try {
            execute();
        } catch (Throwable t) {
            onError(t);
        } finally {
            status = Status.DONE;
            onDone();
        }
    }

    protected void onStart() {
        status = Status.RUNNING;
    }

    protected void onDone() {
    }

    protected void onError(Throwable t) {
    }

    protected abstract void execute() throws Exception;
}
