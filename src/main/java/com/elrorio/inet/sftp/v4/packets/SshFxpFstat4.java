/*
 * Version 4 stat-by-handle request, which adds a word naming the attributes wanted after the
 * handle.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_FXP_FSTAT request packet of SFTP version 4: it names the attributes it asks for.
 */
public class SshFxpFstat4 extends SshFxpFstat {

    private final AttributePresenceFlags4 flags;

    public SshFxpFstat4(byte[] handle, AttributePresenceFlags4 flags) {
        super(handle);
        // flags is not null-checked; a null value fails only when writeTo calls getFlags.
        this.flags = flags;
    }

    @Override
    public void writeTo(OutputStream out, String characterEncoding) throws IOException {
        super.writeTo(out, characterEncoding);
        // The attribute word follows the handle, so the base write must come first.
        SshUint32.writeIntTo(flags.getFlags(), out);
    }
}
