/*
 * Encodes strings as bytes in a named charset, framed by ShortPrefixedByteArrayCodec. The 32767
 * limit counts encoded bytes, not characters. The prefix order follows the same pattern as the
 * other codecs: an explicit EndianCodec, big-endian plain variants, little-endian Alternate
 * variants, or the order and charset stored in an instance. It also holds the mutable static
 * lowBitBooleans flag, which BooleanCodec reads to map bytes to booleans and which ShortCodec
 * checks before incrementing the counter.
 */
package com.elrorio.b.e.codec;

import com.elrorio.bytes.BigEndianCodec;
import com.elrorio.bytes.CharsetUtil;
import com.elrorio.util.EndianCodec;
import com.elrorio.util.LittleEndianCodec;
import com.elrorio.storage.Serializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringCodec implements Serializer<String> {

    public static void writeString(String string, EndianCodec prefixCodec, String charsetName, OutputStream os) throws IOException {
        // The limit applies after encoding: 20000 characters that take two bytes each give 40000
        // bytes and throw IOException.
        ShortPrefixedByteArrayCodec.writePrefixed(CharsetUtil.getBytes(string, charsetName), prefixCodec, os);
    }

    public static void writeString(String string, String charsetName, OutputStream os) throws IOException {
        writeString(string, BigEndianCodec.instance, charsetName, os);
    }

    public static void writeStringAlternate(String string, String charsetName, OutputStream os) throws IOException {
        writeString(string, LittleEndianCodec.instance, charsetName, os);
    }

    public static String readString(EndianCodec prefixCodec, String charsetName, InputStream is) throws IOException {
        // The text is decoded only after the whole prefixed payload has been read, using the same
        // charset name that is passed in.
        return CharsetUtil.newString(ShortPrefixedByteArrayCodec.readPrefixed(prefixCodec, is), charsetName);
    }

    public static String readString(String charsetName, InputStream is) throws IOException {
        return readString(BigEndianCodec.instance, charsetName, is);
    }

    public static String readStringAlternate(String charsetName, InputStream is) throws IOException {
        return readString(LittleEndianCodec.instance, charsetName, is);
    }

    // when false, booleans are read and written as strictly 0 or 1
    public static boolean lowBitBooleans = false;

    private final EndianCodec order;
    /**
     * Charset name given to CharsetUtil in both directions; a string reads back unchanged only
     * with the charset it was written in.
     */
    private final String charset;

    public StringCodec(EndianCodec order, String charset) {
        this.order = order;
        this.charset = charset;
    }

    public void writeTo(String string, OutputStream os) throws IOException {
        writeString(string, order, charset, os);
    }

    public String parse(InputStream is) throws IOException {
        return readString(order, charset, is);
    }
}
