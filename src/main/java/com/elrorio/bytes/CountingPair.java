/*
 * Wraps a BoundedCounter built from two longs and a true flag, and hands out the counter's current
 * value through takeFirst and takeSecond, which then step it forward or back. Equality, hashing
 * and text all come from the counter.
 */
package com.elrorio.bytes;

import java.io.Serializable;

public final class CountingPair implements Serializable
{

    private BoundedCounter counter;


    public CountingPair(long first, long second)
    {
        this.counter = new BoundedCounter(first, second, true);
    }


    public CountingPair(CountingPair pair)
    {
        this(pair.getFirst(), pair.getSecond());
    }


    public long getFirst()
    {
        return counter.first();
    }


    public long getSecond()
    {
        return counter.second();
    }


    /**
     * Synchronized so the read and the step happen together; otherwise two callers could get the
     * same value.
     */
    public synchronized long takeFirst()
    {
        long value = counter.current();
        counter.advance();
        return value;
    }


    public synchronized long takeSecond()
    {
        long value = counter.current();
        counter.retreat();
        return value;
    }


    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        CountingPair pair = (CountingPair)o;
        return counter.equals(pair.counter);
    }


    public int hashCode()
    {
        return counter.hashCode();
    }


    public String toString()
    {
        return counter.toString();
    }
}
