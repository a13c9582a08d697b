/*
 * Static guards that throw NullPointerException, IllegalArgumentException, IllegalStateException
 * or IndexOutOfBoundsException when a condition fails. Otherwise they return quietly or hand back
 * the checked value.
 */
package com.elrorio.bytes;

/**
 * Static argument and state checks.
 */
public class Preconditions {

    public static int counter;

    private Preconditions() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkMinimum(long value, long minimum, String message) {
        checkArgument(value >= minimum, message);
    }

    public static void checkGreater(long value, long minimum, String message) {
        checkArgument(value > minimum, message);
    }

    public static void checkPositive(long value) {
        // The message is null, so the exception carries no text.
        checkArgument(value > 0, null);
    }

    public static void checkRange(long value, long minimum, long maximum, String message) {
        // Both bounds are inclusive: with minimum 0 and maximum 9, both 0 and 9 pass and 10
        // throws.
        if (value < minimum || value > maximum) {
            throw new IndexOutOfBoundsException(message);
        }
    }

    public static void checkBounds(byte[] array, int offset, int length) {
        checkNotNull(array);
        // Comparing offset with array length minus length keeps offset plus length from
        // overflowing int. For example, offset 2 and length 3 on 4 bytes fail, since 2 > 1.
        if (offset < 0 || length < 0 || offset > array.length - length) {
            throw new IndexOutOfBoundsException();
        }
    }

    public static String checkNotEmpty(String value) {
        // A null value throws NullPointerException before the emptiness check.
        checkArgument(checkNotNull(value).length() > 0, null);
        return value;
    }
}
