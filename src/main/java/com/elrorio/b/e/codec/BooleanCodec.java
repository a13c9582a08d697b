package com.elrorio.b.e.codec;

import com.elrorio.util.StreamUtil;
import com.elrorio.storage.Serializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes a Boolean as one byte, 1 for true and 0 for false.
 */
public class BooleanCodec implements Serializer<Boolean> {

    public static void writeBoolean(boolean value, OutputStream os) throws IOException {
        os.write(normalize(value ? 1 : 0));
    }

    public static boolean readBoolean(InputStream is) throws IOException {
        // With lowBitBooleans set, only the low bit counts, so byte 2 reads as false and 3 as
        // true. Otherwise any non-zero byte reads as true.
        int i = normalize(StreamUtil.readByte(is));
        return (i & 1) != 0;
    }

    private static int normalize(int value) {
        return StringCodec.lowBitBooleans ? value : value != 0 ? 1 : 0;
    }

    public void writeTo(Boolean value, OutputStream os) throws IOException {
        writeBoolean(value, os);
    }

    public Boolean parse(InputStream is) throws IOException {
        return readBoolean(is) ? Boolean.TRUE : Boolean.FALSE;
    }
}
