/*
 * Encodes an int as four bytes in the byte order of an EndianCodec, and decodes it back. Static
 * methods take the order explicitly or fix it: the plain variants use BigEndianCodec and the
 * Alternate variants use LittleEndianCodec. An instance keeps one order and routes writeTo and
 * parse through the same static pair, so data written by an instance reads back as the same value
 * only with that order.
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

public class IntCodec implements Serializer<Integer> {

    public static void writeInt(int value, EndianCodec bytesToInt, OutputStream os) throws IOException {
        // The codec fills a fresh four-byte buffer from offset 0, and the array it returns is
        // written whole.
        os.write(bytesToInt.writeInt(value, new byte[4], 0));
    }

    public static void writeInt(int value, OutputStream os) throws IOException {
        writeInt(value, BigEndianCodec.instance, os);
    }

    public static void writeIntAlternate(int value, OutputStream os) throws IOException {
        writeInt(value, LittleEndianCodec.instance, os);
    }

    public static int readInt(EndianCodec bytesToInt, InputStream is) throws IOException {
        // Each call allocates its own buffer, so calls share no state.
        return bytesToInt.readInt(StreamUtil.readFully(new byte[4], is), 0);
    }

    public static int readInt(InputStream is) throws IOException {
        return readInt(BigEndianCodec.instance, is);
    }

    public static int readIntAlternate(InputStream is) throws IOException {
        return readInt(LittleEndianCodec.instance, is);
    }

    /**
     * Set once in the constructor; a null order makes every writeTo and parse throw when the codec
     * is called.
     */
    private final EndianCodec order;

    public IntCodec(EndianCodec order) {
        this.order = order;
    }

    public void writeTo(Integer value, OutputStream os) throws IOException {
        writeInt(value, order, os);
    }

    public Integer parse(InputStream is) throws IOException {
        return readInt(order, is);
    }

}
