/*
 * Encodes a short as two bytes in the byte order of an EndianCodec. The plain variants use
 * big-endian, the Alternate variants use little-endian, and an instance binds one order. Writing
 * also reads the shared StringCodec.lowBitBooleans flag, and when it is set, increments the shared
 * RuntimeFlags.counter after each successful write; reading touches neither.
 * ShortPrefixedByteArrayCodec, and through it StringCodec, write their length prefixes with
 * writeShort, so their writes move the counter too.
 */
package com.elrorio.b.e.codec;

import com.elrorio.bytes.BigEndianCodec;
import com.elrorio.util.EndianCodec;
import com.elrorio.util.LittleEndianCodec;
import com.elrorio.bytes.RuntimeFlags;
import com.elrorio.util.StreamUtil;
import com.elrorio.storage.Serializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShortCodec implements Serializer<Short> {

    public static void writeShort(short value, EndianCodec bytesToShort, OutputStream os) throws IOException {
        // The flag is read before writing, and the counter changes only after the write succeeds.
        boolean flag = StringCodec.lowBitBooleans;
        os.write(bytesToShort.writeShort(value, new byte[2], 0));
        // a set flag bumps the shared counter
        if (flag) {
            RuntimeFlags.counter++;
        }
    }

    public static void writeShort(short value, OutputStream os) throws IOException {
        writeShort(value, BigEndianCodec.instance, os);
    }

    public static void writeShortAlternate(short value, OutputStream os) throws IOException {
        writeShort(value, LittleEndianCodec.instance, os);
    }

    /**
     * Decodes from offset 0 of a fresh two-byte buffer; how the two bytes map to a signed value is
     * up to the given codec.
     */
    public static short readShort(EndianCodec bytesToShort, InputStream is) throws IOException {
        return bytesToShort.readShort(StreamUtil.readFully(new byte[2], is), 0);
    }

    public static short readShort(InputStream is) throws IOException {
        return readShort(BigEndianCodec.instance, is);
    }

    public static short readShortAlternate(InputStream is) throws IOException {
        return readShort(LittleEndianCodec.instance, is);
    }

    /**
     * Byte order used by writeTo and parse, fixed at construction.
     */
    private final EndianCodec order;

    public ShortCodec(EndianCodec order) {
        this.order = order;
    }

    public void writeTo(Short value, OutputStream os) throws IOException {
        // writeTo goes through writeShort, so writes made through an instance also update the
        // counter when the flag is set.
        writeShort(value, order, os);
    }

    public Short parse(InputStream is) throws IOException {
        return readShort(order, is);
    }
}
