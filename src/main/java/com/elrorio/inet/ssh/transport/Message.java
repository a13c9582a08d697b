package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.types.SshByte;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An SSH message: its number, then the payload that a subclass writes after it.
 */
public abstract class Message {

    protected int type;

    protected Message(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void writeTo(OutputStream out) throws IOException {
        SshByte.writeIntTo(type, out);
    }

    public void writeTo(SshWriter out) throws IOException {
        out.writeByte(type);
    }
}
