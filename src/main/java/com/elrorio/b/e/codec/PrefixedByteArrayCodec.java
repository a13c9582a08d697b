/*
 * Frames a byte array as a four-byte int length followed by the bytes, and reads that framing
 * back. Writers can frame a whole array or a sub-range, with the prefix order given explicitly or
 * fixed as big-endian by the plain variants and little-endian by the Alternate variants. Reading
 * rejects a negative prefix. For lengths above 8192 it collects the payload in chunks of at most
 * 8192 bytes instead of allocating the full array from the prefix alone.
 */
package com.elrorio.b.e.codec;

import com.elrorio.bytes.BigEndianCodec;
import com.elrorio.util.EndianCodec;
import com.elrorio.util.LittleEndianCodec;
import com.elrorio.util.StreamUtil;
import com.elrorio.storage.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrefixedByteArrayCodec implements Serializer<byte[]> {

    public static void writePrefixed(byte[] bytes, EndianCodec codec,  OutputStream os) throws IOException {
        writePrefixedRange(bytes, 0, bytes.length, codec, os);
    }

    public static void writePrefixedRange(byte[] bytes, int rangeLocation, int rangeLength, EndianCodec codec, OutputStream os) throws IOException {
        // The prefix is the range length, not the array length, so writeRange(b, 2, 3, os) writes
        // 3 and then b[2], b[3] and b[4]. The prefix is written before OutputStream.write checks
        // the range.
        IntCodec.writeInt(rangeLength, codec, os);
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
        int length = IntCodec.readInt(prefixCodec, is);
        // A negative prefix becomes an IOException here instead of a NegativeArraySizeException
        // from the allocation.
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        // Lengths up to 8192 are read into one array of exactly that size.
        if (length <= READ_CHUNK_SIZE) {
            return StreamUtil.readFully(new byte[length], is);
        }
        return readInChunks(length, is);
    }

    /**
     * Size threshold in bytes for a single read, the largest chunk size, and the initial capacity
     * of the chunk buffer.
     */
    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * The buffer grows only as chunks are read, so a large prefix does not allocate its whole
     * claimed length up front. Example: a length of 20000 reads chunks of 8192, 8192 and then 3616
     * bytes, and toByteArray returns them joined in one array.
     */
    private static byte[] readInChunks(int length, InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK_SIZE);
        int remaining = length;
        while (remaining > 0) {
            // Each request is min(8192, remaining), so the last chunk is only the remainder and
            // remaining does not go below zero.
            byte[] chunk = StreamUtil.readFully(new byte[Math.min(READ_CHUNK_SIZE, remaining)], is);
            out.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
        }
        return out.toByteArray();
    }

    public static byte[] readBytes(InputStream is) throws IOException {
        return readPrefixed(BigEndianCodec.instance, is);
    }

    public static byte[] readBytesAlternate(InputStream is) throws IOException {
        return readPrefixed(LittleEndianCodec.instance, is);
    }

    /**
     * Byte order of the length prefix for this instance, fixed at construction.
     */
    private final EndianCodec order;

    public PrefixedByteArrayCodec(EndianCodec order) {
        this.order = order;
    }

    public void writeTo(byte[] bytes, OutputStream os) throws IOException {
        writePrefixed(bytes, order, os);
    }

    public byte[] parse(InputStream is) throws IOException {
        return readPrefixed(order, is);
    }
}
