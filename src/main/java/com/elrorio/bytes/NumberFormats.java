/*
 * Formats a long as an integer with the default locale's grouping, so in an English locale 1234567
 * becomes 1,234,567.
 */
package com.elrorio.bytes;

import java.text.NumberFormat;

public class NumberFormats {

    private NumberFormats() {
    }

    public static String format(long value) {
        return NumberFormat.getIntegerInstance().format(value);
    }
}
