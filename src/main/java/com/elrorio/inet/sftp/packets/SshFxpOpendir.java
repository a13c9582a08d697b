/*
 * Request that opens a directory for listing; it carries only the path.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Open a directory (SSH_FXP_OPENDIR) request packet.
 */
public class SshFxpOpendir extends SftpPacket {

    public static final int TYPE = 11;

    private final String path;

    public SshFxpOpendir(String path) {
        super(TYPE);
        Preconditions.checkNotNull(path);
        this.path = path;
    }

    @Override
    public void writeTo(OutputStream out, String characterEncoding) throws IOException {
        super.writeTo(out, characterEncoding);
        // The path is encoded with the given character encoding, unlike the raw byte handles of
        // other requests.
        SshString.writeValue(path, characterEncoding, out);
    }

    @Override
    public String toString() {
        return path;
    }
}
