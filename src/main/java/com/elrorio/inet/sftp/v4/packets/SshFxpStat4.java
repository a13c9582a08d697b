/*
 * Builds the SFTP version 4 SSH_FXP_STAT request: the version 4 packet carries a uint32 of
 * attribute flags after the fields the parent class writes.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_FXP_STAT request packet of SFTP version 4: it names the attributes it asks for.
 */
public class SshFxpStat4 extends SshFxpStat {

    private final AttributePresenceFlags4 flags;

    public SshFxpStat4(String path, AttributePresenceFlags4 flags) {
        super(path);
        this.flags = flags;
    }

    @Override
    public void writeTo(OutputStream out, String characterEncoding) throws IOException {
        // The parent writes its header and the path first, and the flags must come after them on
        // the wire.
        super.writeTo(out, characterEncoding);
        SshUint32.writeIntTo(flags.getFlags(), out);
    }
}
