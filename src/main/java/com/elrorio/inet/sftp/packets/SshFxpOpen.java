/*
 * Request that opens a file. It stores the path, a single flag word built from the open mode and
 * option, and the attributes to send for a new file. writeTo sends them in that order after the
 * common packet part.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.filesystem.OpenOption;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Open a file (SSH_FXP_OPEN) request packet: the path, the open flags, and the attributes of a new file.
 */
public class SshFxpOpen extends SftpPacket {

    public static final int TYPE = 3;

    private final String path;
    private final int flags;
    private final SftpFileAttributes attrs;

    public SshFxpOpen(String path, OpenMode mode, OpenOption option, SftpFileAttributes attrs) {
        super(TYPE);
        Preconditions.checkNotNull(path);
        Preconditions.checkNotNull(attrs);
        this.path = path;
        // Mode and option are not null-checked; a null for either throws NullPointerException when
        // its flags field is read. Their bits are OR-ed into one word.
        this.flags = mode.flags | option.flags;
        this.attrs = attrs;
    }

    @Override
    public void writeTo(OutputStream out, String characterEncoding) throws IOException {
        super.writeTo(out, characterEncoding);
        SshString.writeValue(path, characterEncoding, out);
        SshUint32.writeIntTo(flags, out);
        // The attribute block goes last and is written by the attributes object itself, so a
        // version 4 attributes object writes its version 4 layout here.
        attrs.writeTo(out, characterEncoding);
    }

    @Override
    public String toString() {
        return path + " " + flags;
    }
}
