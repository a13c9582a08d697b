package com.elrorio.inet.sftp.packets;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stat, without following symlink (SSH_FXP_LSTAT) request packet.
 */
public class SshFxpLstat extends SftpPacket implements Dispatchable {
    /**
     * Packet type (value = 7).
     */
    public static final int TYPE = 7;

    /**
     * Remote path whose status information is to be checked.
     */
    private final String path;

    private static final String TEXT = decode("", 16, 118, 62, 57, 3);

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
        SftpPacket packet = new SshFxpLstat(SshString.readValue(in, characterEncoding));
        packet.setId(id);
        return packet;
    }

    /**
     * Constructor for SshFxpLstat.
     *
     * @param path remote path whose status information is to be checked.
     */
    public SshFxpLstat(String path) {
        super(TYPE);

        Preconditions.checkNotNull(path);

        this.path = path;
    }

    /**
     * Returns the remote path whose status information is to be checked.
     *
     * @return the remote path whose status information is to be checked.
     */
    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out, String characterEncoding) throws IOException {
        super.writeTo(out, characterEncoding);
        SshString.writeValue(path, characterEncoding, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpLstat(this);
    }

    @Override
    public String toString() {
        return TEXT + path;
    }
}
