package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File transfer data (SSH_FXP_DATA) response packet.
 */
public class SshFxpData extends SftpPacket {
    /**
     * Packet type (value = 103).
     */
    public static final int TYPE = 103;

    /**
     * File contents read.
     */
    private final byte[] data;

    private static final String TEXT = decode("", 35, 34, 92, 93, 110);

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
        byte[] data = SshString.readValue(in);
        return new SshFxpData(id, data);
    }

    private SshFxpData(long id, byte[] data) {
        this(data);
        setId(id);
    }

    /**
     * Constructor for SshFxpData.
     *
     * @param data file contents read.
     */
    public SshFxpData(byte[] data) {
        this(data, 0, data.length);
    }

    /**
     * Constructor for SshFxpData.
     *
     * @param data   file contents read.
     * @param offset offset in {@code data} to start copying from.
     * @param length length of data to copy from {@code data}.
     */
    public SshFxpData(byte[] data, int offset, int length) {
        super(TYPE);

        this.data = new byte[length];
        System.arraycopy(data, offset, this.data, 0, this.data.length);
    }

    /**
     * Returns the file contents read.
     *
     * @return the file contents read.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out, String characterEncoding) throws IOException {
        super.writeTo(out, characterEncoding);
        SshString.writeValue(data, out);
    }

    @Override
    public String toString() {
        return TEXT;
    }
}
