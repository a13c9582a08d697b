/*
 * Models the SFTP request that sets attributes on a file named by an opaque handle. readFrom reads
 * a 32-bit request id, then the handle as an SSH string, then the attributes, and writeTo emits
 * handle and attributes after the superclass header in that same order. accept routes the packet
 * to the dispatcher's onSshFxpFsetstat, whose return value becomes the reply. toString joins fixed
 * text with the handle bytes and the attributes.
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
 * Set file attributes (SSH_FXP_FSETSTAT) request packet.
 */
public class SshFxpFsetstat extends SftpPacket implements Dispatchable {
    /**
     * Packet type (value = 10).
     */
    public static final int TYPE = 10;

    /**
     * File identifier.
     */
    private final byte[] handle;

    /**
     * File attributes.
     */
    private final SftpFileAttributes attrs;

    /**
     * toString uses entries 0 and 1 before the handle bytes and entry 2 before the attributes.
     */
    private static final String[] TEXTS = {
            decode("", 30, 30, 70, 74, 25),
            decode("", 30, 30, 70, 74, 25),
            decode("", 30, 30, 70, 74, 25)
    };

    /**
     * Decodes a string stored XOR-ed with a repeating key.
     */
    private static String decode(String encoded, int... keys) {
        // Each char is XORed with a key taken by cycling through keys, so with five keys index 7
        // uses keys[2]; a non-empty string with no keys would throw ArithmeticException from i %
        // 0.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ keys[i % keys.length]);
        }
        return new String(chars).intern();
    }

    public static SftpPacket readFrom(InputStream in, String characterEncoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, characterEncoding);
        // The id is set after construction because the public constructor takes only the handle
        // and attributes.
        SftpPacket packet = new SshFxpFsetstat(handle, attrs);
        packet.setId(id);
        return packet;
    }

    /**
     * Constructor for SshFxpFsetstat.
     *
     * @param handle file identifier.
     * @param attrs  file attributes.
     */
    public SshFxpFsetstat(byte[] handle, SftpFileAttributes attrs) {
        super(TYPE);

        Preconditions.checkNotNull(handle);
        Preconditions.checkNotNull(attrs);

        // Both values are kept by reference, not copied, so changes the caller makes to the handle
        // array later show up in this packet and in getHandle.
        this.handle = handle;
        this.attrs = attrs;
    }

    /**
     * Returns the file identifier.
     *
     * @return the file identifier.
     */
    public byte[] getHandle() {
        return handle;
    }

    /**
     * Returns the file attributes.
     *
     * @return the file attributes.
     */
    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String characterEncoding) throws IOException {
        super.writeTo(out, characterEncoding);
        SshString.writeValue(handle, out);
        attrs.writeTo(out, characterEncoding);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpFsetstat(this);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(TEXTS[0]);
        sb.append(TEXTS[1]);
        // Each byte prints as a signed decimal with one space between bytes and none at the end,
        // so the handle {1, -2, 10} renders as 1 -2 10.
        for (int i = 0; i < handle.length; i++) {
            sb.append(handle[i]);
            if (i < handle.length - 1) {
                sb.append(' ');
            }
        }
        sb.append(TEXTS[2]).append(attrs);
        return sb.toString();
    }
}
