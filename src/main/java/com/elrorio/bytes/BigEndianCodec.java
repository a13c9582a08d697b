/*
 * Reads and writes Java primitives in big-endian order, most significant byte first, at a
 * caller-given offset in a byte array. The float and double methods reuse the int and long ones on
 * the IEEE 754 bit patterns, and each write returns the target array it was given. No method
 * checks bounds itself, so a bad offset fails with Java's array index exception.
 */
package com.elrorio.bytes;

public class BigEndianCodec implements ByteCodec
{

    /**
     * Shared instance; the class has no instance fields, so one object can serve every caller.
     */
    public static ByteCodec instance = new BigEndianCodec();

    public boolean readBoolean(byte[] value, int offset)
    {
        return value[offset] != 0;
    }


    public char readChar(byte[] value, int offset)
    {
        // Masking with 0xFF stops sign extension: bytes 0x12, 0x34 give 0x1234, and 0xFF, 0x00
        // give char 0xFF00 rather than a negative value.
        return (char)(
                     ((value[offset] & 0xFF) << 8) |
                     (value[offset + 1] & 0xFF));
    }


    public short readShort(byte[] value, int offset)
    {
        // Same assembly as readChar, but the short cast turns the top bit into a sign: bytes 0xFF,
        // 0xFE read as -2.
        return (short)(
                      ((value[offset] & 0xFF) << 8) |
                      (value[offset + 1] & 0xFF));
    }


    public int readInt(byte[] value, int offset)
    {
        return ((value[offset] & 0xFF) << 24) |
               ((value[offset + 1] & 0xFF) << 16) |
               ((value[offset + 2] & 0xFF) << 8) |
               (value[offset + 3] & 0xFF);
    }


    public long readLong(byte[] value, int offset)
    {
        // Each byte is widened to long before shifting, because an int shift by 32 or more wraps
        // its shift count and would lose the upper bytes.
        return ((long)(value[offset]     & 0xFF) << 56) |
               ((long)(value[offset + 1] & 0xFF) << 48) |
               ((long)(value[offset + 2] & 0xFF) << 40) |
               ((long)(value[offset + 3] & 0xFF) << 32) |
               ((long)(value[offset + 4] & 0xFF) << 24) |
               ((long)(value[offset + 5] & 0xFF) << 16) |
               ((long)(value[offset + 6] & 0xFF) << 8) |
               (long)(value[offset + 7] & 0xFF);
    }


    public float readFloat(byte[] value, int offset)
    {
        return Float.intBitsToFloat(readInt(value, offset));
    }


    public double readDouble(byte[] value, int offset)
    {
        return Double.longBitsToDouble(readLong(value, offset));
    }


    public byte[] writeBoolean(boolean value, byte[] target, int offset)
    {
        target[offset] = (byte)(value ? 1 : 0);
        return target;
    }


    public byte[] writeChar(char value, byte[] target, int offset)
    {
        // The byte cast keeps only the low 8 bits, so 'A' (0x0041) is stored as 0x00 then 0x41.
        target[offset] = (byte)(value >>> 8);
        target[offset + 1] = (byte)value;
        return target;
    }


    public byte[] writeShort(short value, byte[] target, int offset)
    {
        target[offset] = (byte)(value >>> 8);
        target[offset + 1] = (byte)value;
        return target;
    }


    public byte[] writeInt(int value, byte[] target, int offset)
    {
        target[offset] = (byte)(value >>> 24);
        target[offset + 1] = (byte)(value >>> 16);
        target[offset + 2] = (byte)(value >>> 8);
        target[offset + 3] = (byte)value;
        return target;
    }


    public byte[] writeLong(long value, byte[] target, int offset)
    {
        target[offset] = (byte)(value >>> 56);
        target[offset + 1] = (byte)(value >>> 48);
        target[offset + 2] = (byte)(value >>> 40);
        target[offset + 3] = (byte)(value >>> 32);
        target[offset + 4] = (byte)(value >>> 24);
        target[offset + 5] = (byte)(value >>> 16);
        target[offset + 6] = (byte)(value >>> 8);
        target[offset + 7] = (byte)value;
        return target;
    }


    public byte[] writeFloat(float value, byte[] target, int offset)
    {
        // floatToIntBits folds every NaN into one canonical bit pattern, so NaN payloads do not
        // survive a round trip.
        return writeInt(Float.floatToIntBits(value), target, offset);
    }


    public byte[] writeDouble(double value, byte[] target, int offset)
    {
        return writeLong(Double.doubleToLongBits(value), target, offset);
    }
}
