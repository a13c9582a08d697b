package com.elrorio.inet.sftp.packets;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Make a directory (SSH_FXP_MKDIR) request packet.
 */
public class SshFxpMkdir extends SftpPacket implements Dispatchable {
    /**
     * Packet type (value = 14).
     */
    public static final int TYPE = 14;

    /**
     * Remote path of directory to create.
     */
    private final String path;

    /**
     * Attributes of directory to create.
     */
    private final SftpFileAttributes attrs;

    private static final String[] TEXTS = {
            decode("", 46, 71, 109, 124, 24),
            decode("", 46, 71, 109, 124, 24),
            decode("", 46, 71, 109, 124, 24)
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
        SftpPacket packet = new SshFxpMkdir(SshString.readValue(in, characterEncoding), SftpFileAttributes.readFrom(in, characterEncoding));
        packet.setId(id);
        return packet;
    }

    /**
     * Constructor for SshFxpMkdir.
     *
     * @param path  remote path of directory to create.
     * @param attrs attributes of directory to create.
     */
    public SshFxpMkdir(String path, SftpFileAttributes attrs) {
        super(TYPE);

        Preconditions.checkNotNull(path);
        Preconditions.checkNotNull(attrs);

        this.path = path;
        this.attrs = attrs;
    }

    /**
     * Returns the remote path of the directory to create.
     *
     * @return the remote path of the directory to create.
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns the attributes of the directory to create.
     *
     * @return the attributes of the directory to create.
     */
    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String characterEncoding) throws IOException {
        super.writeTo(out, characterEncoding);
        SshString.writeValue(path, characterEncoding, out);
        attrs.writeTo(out, characterEncoding);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpMkdir(this);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(TEXTS[0]);
        sb.append(TEXTS[1]).append(path);
        sb.append(TEXTS[2]).append(attrs);
        return sb.toString();
    }
}
