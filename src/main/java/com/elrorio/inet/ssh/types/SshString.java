/*
 * Reads and writes SSH strings either as raw bytes or as text in a named charset. The text forms
 * convert with CharsetUtil and go through the byte forms, which hand the length prefix to
 * PrefixedByteArrayCodec.
 */
package com.elrorio.inet.ssh.types;

import com.elrorio.b.e.codec.PrefixedByteArrayCodec;
import com.elrorio.bytes.CharsetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH "string": a uint32 length, then that many bytes (RFC 4251 section 5).
 */
public class SshString {

    private SshString() {
    }

    public static byte[] readValue(InputStream in) throws IOException {
        return PrefixedByteArrayCodec.readBytes(in);
    }

    public static String readValue(InputStream in, String charset) throws IOException {
        return CharsetUtil.newString(readValue(in), charset);
    }

    public static void writeValue(byte[] value, OutputStream out) throws IOException {
        PrefixedByteArrayCodec.writeBytes(value, out);
    }

    /**
     * The length prefix counts encoded bytes, not characters.
     */
    public static void writeValue(String value, String charset, OutputStream out) throws IOException {
        writeValue(CharsetUtil.getBytes(value, charset), out);
    }
}
