package com.elrorio.inet.sftp.packets;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stat, by file identifier (SSH_FXP_FSTAT) request packet.
 */
public class SshFxpFstat extends SftpPacket implements Dispatchable {
    /**
     * Packet type (value = 8).
     */
    public static final int TYPE = 8;

    /**
     * File identifier of the file to be stated.
     */
    private final byte[] handle;

    private static final String[] TEXTS = {
            decode("", 97, 100, 56, 1, 85),
            decode("", 97, 100, 56, 1, 85)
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
        SftpPacket packet = new SshFxpFstat(handle);
        packet.setId(id);
        return packet;
    }

    /**
     * Constructor for SshFxpFstat.
     *
     * @param handle file identifier of the file to be stated.
     */
    public SshFxpFstat(byte[] handle) {
        super(TYPE);

        Preconditions.checkNotNull(handle);

        this.handle = handle;
    }

    /**
     * Returns the file identifier of the file to be stated.
     *
     * @return the file identifier of the file to be stated.
     */
    public byte[] getHandle() {
        return handle;
    }

    @Override
    public void writeTo(OutputStream out, String characterEncoding) throws IOException {
        super.writeTo(out, characterEncoding);
        SshString.writeValue(handle, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpFstat(this);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(TEXTS[1]);
        sb.append(TEXTS[0]);
        for (int i = 0; i < handle.length; i++) {
            sb.append(handle[i]);
            if (i < handle.length - 1) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }
}
