/*
 * Reads and writes SSH uint32 values through IntCodec, either as a signed int or as an unsigned
 * long.
 */
package com.elrorio.inet.ssh.types;

import com.elrorio.b.e.codec.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH "uint32": four bytes, big-endian.
 */
public class SshUint32 {

    private SshUint32() {
    }

    public static long readLongFrom(InputStream in) throws IOException {
        // Masking gives 0 to 4294967295; the bytes FF FF FF FF read as -1 and become 4294967295.
        return IntCodec.readInt(in) & 0xFFFFFFFFL;
    }

    public static int readIntFrom(InputStream in) throws IOException {
        return IntCodec.readInt(in);
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        IntCodec.writeInt(value, out);
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        // The cast keeps the low 32 bits, so 4294967295 goes out as FF FF FF FF.
        IntCodec.writeInt((int) value, out);
    }
}
