/*
 * Frames a byte array as a two-byte length followed by the bytes; StringCodec uses this format for
 * strings. The length is capped at Short.MAX_VALUE, so the cast to short keeps the prefix
 * non-negative. A longer range is refused before any byte is written. Each prefix goes through
 * ShortCodec.writeShort, so the counter update tied to lowBitBooleans also applies to writes here.
 * Reads widen the prefix to int and reject a negative value.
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

public class ShortPrefixedByteArrayCodec implements Serializer<byte[]> {

    public static void writePrefixed(byte[] bytes, EndianCodec codec,  OutputStream os) throws IOException {
        // The prefix is the whole array's length, so an array longer than 32767 bytes throws
        // IOException.
        writePrefixedRange(bytes, 0, bytes.length, codec, os);
    }

    public static void writePrefixedRange(byte[] bytes, int rangeLocation, int rangeLength, EndianCodec codec, OutputStream os) throws IOException {
        // Lengths must stay within 0..32767; a longer range is refused before anything is written.
        if (rangeLength > Short.MAX_VALUE) {
            throw new IOException("Invalid length: " + rangeLength);
        }
        // The cast is lossless because the check above keeps the length at or below 32767; without
        // that check, 40000 would be cast to -25536.
        ShortCodec.writeShort((short) rangeLength, codec, os);
        os.write(bytes, rangeLocation, rangeLength);
    }

    public static void writeBytes(byte[] bytes, OutputStream os) throws IOException {
        writeRange(bytes, 0, bytes.length, os);
    }

    public static void writeRange(byte[] bytes, int rangeLocation, int rangeLength, OutputStream os) throws IOException {
        writePrefixedRange(bytes, rangeLocation, rangeLength, BigEndianCodec.instance, os);
    }

    public static void writeBytesAlternate(byte[] bytes, OutputStream os) throws IOException {
        writeRangeAlternate(bytes, 0, bytes.length, os);
    }

    public static void writeRangeAlternate(byte[] bytes, int rangeLocation, int rangeLength, OutputStream os) throws IOException {
        writePrefixedRange(bytes, rangeLocation, rangeLength, LittleEndianCodec.instance, os);
    }

    public static byte[] readPrefixed(EndianCodec prefixCodec, InputStream is) throws IOException {
        // The short prefix is widened to int, so the accepted range is 0 to 32767.
        int length = ShortCodec.readShort(prefixCodec, is);
        // A negative prefix is reported as an IOException instead of failing in the allocation.
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        // The length is at most 32767, so the payload is read into one array without chunking.
        return StreamUtil.readFully(new byte[length], is);
    }

    public static byte[] readBytes(InputStream is) throws IOException {
        return readPrefixed(BigEndianCodec.instance, is);
    }

    public static byte[] readBytesAlternate(InputStream is) throws IOException {
        return readPrefixed(LittleEndianCodec.instance, is);
    }

    /**
     * Byte order of the two-byte prefix for this instance, fixed at construction.
     */
    private final EndianCodec order;

    public ShortPrefixedByteArrayCodec(EndianCodec order) {
        this.order = order;
    }

    public void writeTo(byte[] bytes, OutputStream os) throws IOException {
        writePrefixed(bytes, order, os);
    }

    public byte[] parse(InputStream is) throws IOException {
        return readPrefixed(order, is);
    }
}
