package com.elrorio.bytes;

/**
 * A one-shot countdown that expires a fixed number of milliseconds after construction.
 */
public class CountdownTimer
{
    private final long timeout;
    private final long deadline;
    private volatile boolean cancelled;

    private static final String messages;
    static
    {
        messages = "".intern();
    }


    /**
     * Construct a new CountdownTimer, which will expire after timeout milliseconds.
     *
     * @param timeout the amount of time to sleep in milliseconds.
     */
    public CountdownTimer(long timeout)
    {
        Preconditions.checkMinimum(timeout, 0L, messages);
        this.timeout = timeout;
        this.deadline = System.currentTimeMillis() + this.timeout;
    }


    /**
     * Return the total length of this instance timeout.
     */
    public long getTimeout()
    {
        return timeout;
    }


    /**
     * Return the remaining time until expiration.
     */
    public long getRemaining()
    {
        return deadline - System.currentTimeMillis();
    }


    /**
     * Returns true if the timeout has expired.
     */
    public boolean isExpired()
    {
        return System.currentTimeMillis() > deadline;
    }


    /**
     * Interrupt the countdown timer.
     */
    public synchronized void cancel()
    {
        cancelled = true;
        notifyAll();
    }


    /**
     * Synchronously wait for the deadline given in the constructor to elapse.
     */
    public synchronized void await()
    {
        while (true)
        {
            if (isExpired() || cancelled)
                return;
            try
            {
                long remaining = getRemaining();
                wait(remaining > 0 ? remaining : 1);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
