/*
 * Version 4 stat-by-path request that does not follow links, which adds a word naming the
 * attributes wanted after the path.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_FXP_LSTAT request packet of SFTP version 4: it names the attributes it asks for.
 */
public class SshFxpLstat4 extends SshFxpLstat {

    private final AttributePresenceFlags4 flags;

    public SshFxpLstat4(String path, AttributePresenceFlags4 flags) {
        super(path);
        // flags is not null-checked; a null value fails only when writeTo calls getFlags.
        this.flags = flags;
    }

    @Override
    public void writeTo(OutputStream out, String characterEncoding) throws IOException {
        super.writeTo(out, characterEncoding);
        // The attribute word follows the path; for example, asking for size and permissions sends
        // 0x05.
        SshUint32.writeIntTo(flags.getFlags(), out);
    }
}
