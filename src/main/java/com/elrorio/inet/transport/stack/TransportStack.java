package com.elrorio.inet.transport.stack;

import com.elrorio.inet.ssh.util.SshParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The layers under an SFTP client: socket, SSH transport, authentication, a session channel and
 * the "sftp" subsystem, whose data streams it hands on.
 */
public class TransportStack {

    protected final SshParameters parameters;
    protected InputStream inputStream;
    protected OutputStream outputStream;

    public TransportStack(SshParameters parameters) {
        this.parameters = parameters;
    }

    /**
     * Opens every layer within the given time; afterwards the streams carry the subsystem's data.
     */
    public void connect(long timeoutMillis) throws IOException {
        throw new IOException("SSH transport not yet in the build");
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public boolean isConnected() {
        return inputStream != null;
    }

    public void close() {
    }
}
