/*
 * Encodes a long as eight bytes in the byte order of an EndianCodec, and decodes it back. Static
 * methods take the order explicitly or fix it: the plain variants use BigEndianCodec and the
 * Alternate variants use LittleEndianCodec. An instance binds one order for writeTo and parse, so
 * data written with one order reads back as the same value only with that order.
 */
package com.elrorio.b.e.codec;

import com.elrorio.bytes.BigEndianCodec;
import com.elrorio.util.EndianCodec;
import com.elrorio.util.LittleEndianCodec;
import com.elrorio.util.StreamUtil;
import com.elrorio.storage.Serializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongCodec implements Serializer<Long> {

    public static void writeLong(long value, EndianCodec bytesToLong, OutputStream os) throws IOException {
        // The codec fills a fresh eight-byte buffer from offset 0, and the array it returns is
        // written whole.
        os.write(bytesToLong.writeLong(value, new byte[8], 0));
    }

    public static void writeLong(long value, OutputStream os) throws IOException {
        writeLong(value, BigEndianCodec.instance, os);
    }

    public static void writeLongAlternate(long value, OutputStream os) throws IOException {
        writeLong(value, LittleEndianCodec.instance, os);
    }

    public static long readLong(EndianCodec bytesToLong, InputStream is) throws IOException {
        // Each call allocates its own eight-byte buffer, so calls share no state.
        return bytesToLong.readLong(StreamUtil.readFully(new byte[8], is), 0);
    }

    public static long readLong(InputStream is) throws IOException {
        return readLong(BigEndianCodec.instance, is);
    }

    public static long readLongAlternate(InputStream is) throws IOException {
        return readLong(LittleEndianCodec.instance, is);
    }

    /**
     * Set once in the constructor; a null order makes writeTo and parse throw when the codec is
     * called.
     */
    private final EndianCodec order;

    public LongCodec(EndianCodec order) {
        this.order = order;
    }

    public void writeTo(Long value, OutputStream os) throws IOException {
        writeLong(value, order, os);
    }

    public Long parse(InputStream is) throws IOException {
        return readLong(order, is);
    }
}
