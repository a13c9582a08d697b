/*
 * Models the SFTP initialisation packet, which carries a protocol version instead of a request id.
 * readFrom reads only that 32-bit version, and writeTo writes the type byte and the version
 * itself, without the superclass header. accept routes the packet to the dispatcher's
 * onSshFxpInit.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SFTP initialisation request (SSH_FXP_INIT) packet.
 */
public class SshFxpInit extends SftpPacket implements Dispatchable {
    /**
     * Packet type (value = 1).
     */
    public static final int TYPE = 1;

    /**
     * SFTP version.
     */
    private final int version;

    private static final String TEXT = decode("", 17, 105, 96, 53, 75);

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
        // No request id is read, so the packet keeps whatever default id the superclass holds.
        return new SshFxpInit(SshUint32.readIntFrom(in));
    }

    /**
     * Constructor for SshFxpInit.
     *
     * @param version SFTP version.
     */
    public SshFxpInit(int version) {
        super(TYPE);
        this.version = version;
    }

    /**
     * Returns the SFTP version.
     *
     * @return the SFTP version.
     */
    public int getVersion() {
        return version;
    }

    @Override
    public void writeTo(OutputStream out, String characterEncoding) throws IOException {
        Preconditions.checkNotNull(out);

        // super.writeTo is not called, so only the type byte and the version are written; readFrom
        // mirrors this by reading just the version.
        SshByte.writeIntTo(type, out);
        SshUint32.writeIntTo(version, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpInit(this);
    }

    @Override
    public String toString() { return TEXT + version; }
}
