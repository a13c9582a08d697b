package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An SFTP packet: its type and request id; subclasses add their fields.
 */
public abstract class SftpPacket {

    protected final int type;

    private long id;

    protected SftpPacket(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Writes the packet without its length: the type byte, the id, then the fields.
     */
    public void writeTo(OutputStream out, String characterEncoding) throws IOException {
        SshByte.writeIntTo(type, out);
        SshUint32.writeLongTo(id, out);
    }
}
