/*
 * Request that reads a range of an open file: the handle, a 64-bit start offset and a 32-bit byte
 * count.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Read from a file (SSH_FXP_READ) request packet.
 */
public class SshFxpRead extends SftpPacket {

    public static final int TYPE = 5;

    private final byte[] handle;
    private final long offset;
    private final int length;

    public SshFxpRead(byte[] handle, long offset, int length) {
        super(TYPE);
        Preconditions.checkNotNull(handle);
        this.handle = handle;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public void writeTo(OutputStream out, String characterEncoding) throws IOException {
        super.writeTo(out, characterEncoding);
        // The order is fixed: raw handle bytes, then the offset as an unsigned 64-bit value, then
        // the length as a 32-bit word.
        SshString.writeValue(handle, out);
        SshUint64.writeLongTo(offset, out);
        SshUint32.writeIntTo(length, out);
    }

    @Override
    public String toString() {
        // The handle bytes are left out, so the text shows only the range.
        return offset + " " + length;
    }
}
