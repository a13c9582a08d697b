package com.elrorio.bytes;

public interface ByteCodec {
  boolean readBoolean(byte[] src, int offset);

  char readChar(byte[] src, int offset);

  short readShort(byte[] src, int offset);

  int readInt(byte[] src, int offset);

  long readLong(byte[] src, int offset);

  float readFloat(byte[] src, int offset);

  double readDouble(byte[] src, int offset);

  byte[] writeBoolean(boolean value, byte[] src, int offset);

  byte[] writeChar(char value, byte[] src, int offset);

  byte[] writeShort(short value, byte[] src, int offset);

  byte[] writeInt(int value, byte[] src, int offset);

  byte[] writeLong(long value, byte[] src, int offset);

  byte[] writeFloat(float value, byte[] src, int offset);

  byte[] writeDouble(double value, byte[] src, int offset);
}
