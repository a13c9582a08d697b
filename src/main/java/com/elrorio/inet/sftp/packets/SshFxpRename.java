/*
 * Request that renames a path; both paths are checked for null when the packet is built.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Rename a file (SSH_FXP_RENAME) request packet.
 */
public class SshFxpRename extends SftpPacket {

    public static final int TYPE = 18;

    private final String oldPath;
    private final String newPath;

    public SshFxpRename(String oldPath, String newPath) {
        super(TYPE);
        Preconditions.checkNotNull(oldPath);
        Preconditions.checkNotNull(newPath);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    @Override
    public void writeTo(OutputStream out, String characterEncoding) throws IOException {
        super.writeTo(out, characterEncoding);
        // The old path must come before the new one; swapping the two writes would rename in the
        // opposite direction.
        SshString.writeValue(oldPath, characterEncoding, out);
        SshString.writeValue(newPath, characterEncoding, out);
    }

    @Override
    public String toString() {
        // Shows both paths, old first, separated by a space.
        return oldPath + " " + newPath;
    }
}
