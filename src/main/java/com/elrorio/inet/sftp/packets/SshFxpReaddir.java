/*
 * Request for the next batch of entries from a directory handle; it carries only that handle.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Read directory entries (SSH_FXP_READDIR) request packet.
 */
public class SshFxpReaddir extends SftpPacket {

    public static final int TYPE = 12;

    private final byte[] handle;

    public SshFxpReaddir(byte[] handle) {
        super(TYPE);
        Preconditions.checkNotNull(handle);
        this.handle = handle;
    }

    @Override
    public void writeTo(OutputStream out, String characterEncoding) throws IOException {
        super.writeTo(out, characterEncoding);
        // The handle is sent as raw bytes, just as the open-directory reply returned it.
        SshString.writeValue(handle, out);
    }
}
