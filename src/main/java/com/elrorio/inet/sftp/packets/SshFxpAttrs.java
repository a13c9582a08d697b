/*
 * Response packet that wraps one version 3 attribute block; readFrom builds it from the bytes that
 * follow the packet type.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * File attributes (SSH_FXP_ATTRS) response packet.
 */
public class SshFxpAttrs extends SftpPacket {

    public static final int TYPE = 105;

    private final SftpFileAttributes attrs;

    /**
     * Reads the 32-bit request id before the attribute block, then sets that id on the new packet.
     */
    public static SftpPacket readFrom(InputStream in, String characterEncoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpAttrs(SftpFileAttributes.readFrom(in, characterEncoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpAttrs(SftpFileAttributes attrs) {
        super(TYPE);
        this.attrs = attrs;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }
}
