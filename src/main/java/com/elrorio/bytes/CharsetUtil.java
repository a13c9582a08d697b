/*
 * Static helpers for encoding by charset name, which turn UnsupportedEncodingException into
 * IllegalArgumentException. They also offer null-tolerant emptiness checks and a split on a
 * literal separator.
 */
package com.elrorio.bytes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CharsetUtil {

    private CharsetUtil() {
    }

    public static String decode(byte[] data, int offset, int length, String charset) {
        try {
            return new String(data, offset, length, charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name surfaces as an unchecked IllegalArgumentException wrapping
            // the original.
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] getBytes(String s, String charset) {
        try {
            return s.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String newString(byte[] data, String charset) {
        return decode(data, 0, data.length, charset);
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean hasText(String s) {
        // Text made only of whitespace counts as having no text, since trim removes it.
        return s != null && s.trim().length() > 0;
    }

    /**
     * Splits at each occurrence of the separator; an empty separator leaves the text whole.
     */
    public static String[] split(String s, String separator, boolean keepEmpty) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int index;
        // The separator is matched literally, not as a regex. With keepEmpty false, "a,,b," split
        // on "," gives a and b. With keepEmpty true, it gives a, an empty string, b and an empty
        // string.
        while (separator.length() > 0 && (index = s.indexOf(separator, start)) >= 0) {
            if (keepEmpty || index > start) {
                parts.add(s.substring(start, index));
            }
            start = index + separator.length();
        }
        // Adds the tail after the last separator. With keepEmpty true, an empty input yields one
        // empty string.
        if (keepEmpty || start < s.length()) {
            parts.add(s.substring(start));
        }
        return parts.toArray(new String[parts.size()]);
    }
}
