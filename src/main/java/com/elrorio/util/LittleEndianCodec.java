/*
 * Implements EndianCodec with the least significant byte first. Every read and write goes through
 * one of two shared helpers that take the width in bytes (2, 4 or 8), and the static instance lets
 * callers share a single object.
 */
package com.elrorio.util;

public class LittleEndianCodec implements EndianCodec {

    public static EndianCodec instance = new LittleEndianCodec();

    public short readShort(byte[] value, int offset) {
        return (short) readBytes(value, offset, 2);
    }

    public int readInt(byte[] value, int offset) {
        return (int) readBytes(value, offset, 4);
    }

    public long readLong(byte[] value, int offset) {
        return readBytes(value, offset, 8);
    }

    public byte[] writeShort(short value, byte[] dest, int offset) {
        return writeBytes(value, dest, offset, 2);
    }

    public byte[] writeInt(int value, byte[] dest, int offset) {
        return writeBytes(value, dest, offset, 4);
    }

    public byte[] writeLong(long value, byte[] dest, int offset) {
        return writeBytes(value, dest, offset, 8);
    }

    /**
     * Walks from the highest-addressed byte down, shifting earlier bytes up, so {4,3,2,1} gives
     * 0x01020304. The 0xFF mask stops sign extension, and the narrowing casts in readShort and
     * readInt keep only the low bits, so signed values come back intact.
     */
    private static long readBytes(byte[] value, int offset, int length) {
        long result = 0;
        for (int i = length - 1; i >= 0; i--) {
            result = (result << 8) | (value[offset + i] & 0xFF);
        }
        return result;
    }

    /**
     * Byte i receives bits 8i to 8i+7, lowest first, so -2 written with width 4 gives FE FF FF FF.
     * The array is changed in place and returned; an offset too close to the end throws only after
     * the earlier bytes are written.
     */
    private static byte[] writeBytes(long value, byte[] dest, int offset, int length) {
        for (int i = 0; i < length; i++) {
            dest[offset + i] = (byte) (value >>> (8 * i));
        }
        return dest;
    }
}
