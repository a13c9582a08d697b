/*
 * Serializes a single byte: writing passes the value to the stream, and reading casts the int from
 * StreamUtil.readByte back to a signed byte.
 */
package com.elrorio.b.e.codec;

import com.elrorio.util.StreamUtil;
import com.elrorio.storage.Serializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteCodec implements Serializer<Byte> {

    public static void writeByte(byte value, OutputStream os) throws IOException {
        os.write(value);
    }

    public static byte readByte(InputStream is) throws IOException {
        // The cast keeps only the low eight bits of the int, so an int of 255 becomes -1.
        return (byte) StreamUtil.readByte(is);
    }

    public void writeTo(Byte value, OutputStream os) throws IOException {
        writeByte(value, os);
    }

    public Byte parse(InputStream is) throws IOException {
        return readByte(is);
    }
}
