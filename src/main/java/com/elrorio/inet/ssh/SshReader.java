/*
 * Reads SSH wire types from a stream or a byte array, one value per call, in the order the caller
 * asks for them. It keeps no position of its own, so callers must read the fields in the order
 * they were written.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Reads the SSH data types (RFC 4251 section 5) from a stream; text is UTF-8.
 */
public class SshReader {

    private final InputStream in;

    public SshReader(InputStream in) {
        this.in = in;
    }

    public SshReader(byte[] data) {
        this(new ByteArrayInputStream(data));
    }

    public int readByte() throws IOException {
        return StreamUtil.readByte(in);
    }

    public boolean readBoolean() throws IOException {
        // Any nonzero byte counts as true.
        return readByte() != 0;
    }

    public long readUint32() throws IOException {
        // A long holds the full unsigned range up to 4294967295, which an int cannot.
        return SshUint32.readLongFrom(in);
    }

    public byte[] readStringAsByteArray() throws IOException {
        return SshString.readValue(in);
    }

    public String readString() throws IOException {
        return SshString.readValue(in, "UTF-8");
    }

    public BigInteger readMpint() throws IOException {
        // The bytes are read as big-endian two's complement, so a leading 0x00 keeps a value whose
        // high bit is set positive.
        return new BigInteger(readStringAsByteArray());
    }
}
