package com.elrorio.util;

/**
 * Reads and writes multi-byte integers in one byte order.
 */
public interface EndianCodec {
    short readShort(byte[] src, int offset);

    int readInt(byte[] src, int offset);

    long readLong(byte[] src, int offset);

    byte[] writeShort(short value, byte[] target, int offset);

    byte[] writeInt(int value, byte[] target, int offset);

    byte[] writeLong(long value, byte[] target, int offset);
}
