/*
 * Builds an SSH payload in memory: each write call appends one encoded value to the buffer, and
 * toByteArray returns everything written so far. TransportClient fills one writer for each packet
 * payload, for the exchange hash input and for the shared secret.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * Writes the SSH data types (RFC 4251 section 5) to its own buffer; text is UTF-8.
 */
public class SshWriter {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** The bytes written so far. */
    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public void write(byte[] data) throws IOException {
        // Appends raw bytes with no length prefix, so it is meant for data that is already
        // encoded, such as a KEXINIT cookie or a method's own request fields.
        out.write(data);
    }

    public void writeByte(int value) throws IOException {
        SshByte.writeIntTo(value, out);
    }

    public void writeBoolean(boolean value) throws IOException {
        SshBoolean.writeBooleanTo(value, out);
    }

    public void writeUint32(long value) throws IOException {
        SshUint32.writeLongTo(value, out);
    }

    public void writeString(byte[] value) throws IOException {
        SshString.writeValue(value, out);
    }

    public void writeString(String value) throws IOException {
        SshString.writeValue(value, "UTF-8", out);
    }

    public void writeMpint(BigInteger value) throws IOException {
        // toByteArray gives the shortest two's complement form, which already has the mpint
        // layout. For example, 128 becomes 00 80 and is written as a string of length 2.
        writeString(value.toByteArray());
    }
}
