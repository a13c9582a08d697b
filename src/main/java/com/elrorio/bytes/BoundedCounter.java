/*
 * A serializable long counter that starts at first and steps by one. When clamped it stays within
 * first and second; otherwise it can move past either bound.
 */
package com.elrorio.bytes;

import java.io.Serializable;

/**
 * A counter that moves between two bounds, starting at the first.
 */
public class BoundedCounter implements Serializable {

    private final long first;
    private final long second;
    private final boolean clamped;
    private long current;

    public BoundedCounter(long first, long second, boolean clamped) {
        this.first = first;
        this.second = second;
        this.clamped = clamped;
        this.current = first;
    }

    public long first() {
        return first;
    }

    public long second() {
        return second;
    }

    public long current() {
        return current;
    }

    public void advance() {
        // Clamped example: first 0, second 2 and current 2, so advance leaves 2; unclamped it
        // becomes 3.
        if (!clamped || current < second) {
            current++;
        }
    }

    public void retreat() {
        // Clamped, retreat stops at first; unclamped, it goes below it.
        if (!clamped || current > first) {
            current--;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BoundedCounter)) {
            return false;
        }
        BoundedCounter other = (BoundedCounter) o;
        return first == other.first && second == other.second && current == other.current && clamped == other.clamped;
    }

    @Override
    public int hashCode() {
        // Mixes first with second shifted left 8 and current shifted left 16, then truncates to
        // int. clamped is left out, so equal objects still get equal hashes.
        return (int) (first ^ (second << 8) ^ (current << 16));
    }

    @Override
    public String toString() {
        return first + ".." + second + ":" + current;
    }
}
