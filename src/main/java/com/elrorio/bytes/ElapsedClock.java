package com.elrorio.bytes;

/**
 * Simple class that counts the elapsed time since it was constructed.
 */
public class ElapsedClock
{

    public final long startTime;

    private static final String messages;
    static
    {
        messages = "".intern();
    }


    /**
     * Construct a clock object that starts at the given startTime.
     *
     * @param startTime Millis of time that elapsed time will start counting from.
     */
    public ElapsedClock(long startTime)
    {
        this.startTime = startTime;
    }


    /**
     * Construct a new clock object, measuring elapsed time since this constructor was called.
     */
    public ElapsedClock()
    {
        this(System.currentTimeMillis());
    }


    /**
     * Count the number of milliseconds elapsed since this clock began counting.
     *
     * @return Elapsed Millis between now and this object creation.
     */
    public long getElapsed()
    {
        return System.currentTimeMillis() - startTime;
    }


    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(messages);
        sb.append(startTime);
        sb.append('}');
        return sb.toString();
    }
}
