/*
 * Request that asks the server to resolve a path to its canonical form; it carries only the path.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Canonical path (SSH_FXP_REALPATH) request packet.
 */
public class SshFxpRealpath extends SftpPacket {

    public static final int TYPE = 16;

    private final String path;

    public SshFxpRealpath(String path) {
        super(TYPE);
        Preconditions.checkNotNull(path);
        this.path = path;
    }

    @Override
    public void writeTo(OutputStream out, String characterEncoding) throws IOException {
        super.writeTo(out, characterEncoding);
        // The path is encoded with the given character encoding after the common packet part.
        SshString.writeValue(path, characterEncoding, out);
    }

    @Override
    public String toString() {
        return path;
    }
}
