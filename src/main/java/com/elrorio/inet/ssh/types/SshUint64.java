/*
 * Reads and writes SSH uint64 values through LongCodec; values of 2^63 and above come back as
 * negative longs with the same bits.
 */
package com.elrorio.inet.ssh.types;

import com.elrorio.b.e.codec.LongCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH "uint64": eight bytes, big-endian.
 */
public class SshUint64 {

    private SshUint64() {
    }

    public static long readLongFrom(InputStream in) throws IOException {
        return LongCodec.readLong(in);
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        LongCodec.writeLong(value, out);
    }
}
