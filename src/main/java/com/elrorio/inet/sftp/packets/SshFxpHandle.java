/*
 * Models the SFTP response that hands an opaque file handle back to the client. readFrom reads a
 * 32-bit request id and then the handle as an SSH string, and writeTo writes the handle after the
 * superclass header. Unlike the request packets, it implements no dispatch method. toString prints
 * the handle bytes as signed decimals.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SFTP file identifier (SSH_FXP_HANDLE) response packet.
 */
public class SshFxpHandle extends SftpPacket {
    /**
     * Packet type (value = 102).
     */
    public static final int TYPE = 102;

    /**
     * File identifier.
     */
    private final byte[] handle;

    private static final String[] TEXTS = {
            decode("", 77, 99, 82, 83, 15),
            decode("", 77, 99, 82, 83, 15)
    };

    /**
     * Decodes a string stored XOR-ed with a repeating key.
     */
    private static String decode(String encoded, int... keys) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ keys[i % keys.length]);
        }
        return new String(chars).intern();
    }

    public static SftpPacket readFrom(InputStream in, String characterEncoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        return new SshFxpHandle(id, handle);
    }

    /**
     * Used only by readFrom; it goes through the public constructor so the null check still
     * applies, then records the id read from the stream.
     */
    private SshFxpHandle(long id, byte[] handle) {
        this(handle);
        setId(id);
    }

    /**
     * Constructor for SshFxpHandle.
     *
     * @param handle file identifier.
     */
    public SshFxpHandle(byte[] handle) {
        super(TYPE);

        Preconditions.checkNotNull(handle);

        // The array is stored without copying, so the caller and getHandle share it with this
        // packet.
        this.handle = handle;
    }

    /**
     * Returns the file identifier.
     *
     * @return the file identifier.
     */
    public byte[] getHandle() {
        return handle;
    }

    @Override
    public void writeTo(OutputStream out, String characterEncoding) throws IOException {
        super.writeTo(out, characterEncoding);
        SshString.writeValue(handle, out);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(TEXTS[1]);
        sb.append(TEXTS[0]);
        // Bytes are separated by single spaces with no trailing space, so {5, -1} renders as 5 -1.
        for (int i = 0; i < handle.length; i++) {
            sb.append(handle[i]);
            if (i < handle.length - 1) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }
}
