package com.elrorio.bytes;

/**
 * Converts between strings and byte arrays.
 */
public interface StringConverter
{
    /**
     * Encode the given string s into an array of bytes.
     *
     * @param s string to encode
     */
    byte[] encode(String s);


    /**
     * Decode a string from the given byte array.
     *
     * @param b byte[] to decode
     */
    String decode(byte[] b);
}
