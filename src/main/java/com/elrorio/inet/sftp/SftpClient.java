/*
 * Runs an SFTP session over a transport stack's input and output streams. send prefixes each
 * packet with its four-byte length and flushes it; receive reads one length-prefixed frame, looks
 * up its first byte in the readers map and calls that class's static readFrom on the rest. request
 * numbers each outgoing packet from requestId and takes the next frame read as its answer, so
 * responses are matched strictly in order; expect and the read, write and close helpers build on
 * it. setupReader or registerPacket must have filled the readers map before initProtocol, or
 * receive rejects every frame as a bad message.
 */
package com.elrorio.inet.sftp;

import com.elrorio.bytes.IoUtils;
import com.elrorio.inet.sftp.packets.SshFxpClose;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpRead;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.packets.SshFxpWrite;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus3;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.transport.stack.TransportStack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * An SFTP session on the streams of a transport stack: it frames packets, reads each response by the
 * class registered for its type, and sends one request at a time.
 */
public class SftpClient {

    protected final int version;
    protected final TransportStack stack;
    protected final SftpConfiguration configuration;

    /**
     * Maps a packet type byte to the static readFrom(InputStream, String) method of the class that
     * parses it.
     */
    private final Map<Integer, Method> readers = new HashMap<Integer, Method>();
    private final DataInputStream in;
    private final OutputStream out;
    /**
     * Last id handed out; request pre-increments it, so the first request carries 1.
     */
    private long requestId;
    /**
     * Stays 0 until initProtocol or the copying constructor sets it.
     */
    private int serverVersion;
    private PrintStream log;

    protected SftpClient(int version, TransportStack stack, SftpConfiguration configuration) {
        this.version = version;
        this.stack = stack;
        this.configuration = configuration;
        in = new DataInputStream(stack.getInputStream());
        out = stack.getOutputStream();
    }

    /**
     * Goes on with a session whose version exchange the given client made.
     */
    protected SftpClient(int version, SftpClient session) {
        this(version, session.stack, session.configuration);
        // Only the negotiated version and the log are carried over; readers starts empty and
        // requestId at 0, so ids restart and the reader table must be set up again.
        serverVersion = session.serverVersion;
        log = session.log;
    }

    protected void setupReader() {
        registerPacket(SshFxpVersion.TYPE, SshFxpVersion.class);
        registerPacket(SshFxpStatus.TYPE, SshFxpStatus.class);
        registerPacket(SshFxpHandle.TYPE, SshFxpHandle.class);
        registerPacket(SshFxpData.TYPE, SshFxpData.class);
    }

    public void registerPacket(int type, Class packetClass) {
        try {
            // readFrom is resolved once here. A class without a public readFrom(InputStream,
            // String) is refused with IllegalArgumentException, and a later registration for the
            // same type replaces the earlier one.
            readers.put(type, packetClass.getMethod("readFrom", InputStream.class, String.class));
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Sends INIT with this client's version and reads the server's VERSION.
     */
    public void initProtocol() throws IOException {
        // INIT goes out through send directly, not request, so requestId is not advanced.
        send(new SshFxpInit(version));
        SftpPacket response = receive();
        if (!(response instanceof SshFxpVersion)) {
            throw new SftpException(String.valueOf(response), SftpException.SSH_FX_BAD_MESSAGE);
        }
        serverVersion = ((SshFxpVersion) response).getVersion();
    }

    public int getServerVersion() {
        return serverVersion;
    }

    public void setLog(PrintStream log) {
        this.log = log;
    }

    public synchronized SftpPacket request(SftpPacket request) throws SftpException {
        // Synchronized so that one thread's send and receive are not interleaved with another's;
        // the answer is taken to be the next frame, and its id is not checked.
        request.setId(++requestId);
        try {
            send(request);
            return receive();
        } catch (IOException e) {
            // wrap keeps an SftpException from receive, such as an unknown type, with its status,
            // and turns any other IOException into FAILURE.
            throw SftpException.wrap(e);
        }
    }

    /**
     * Sends a request and returns its response of the given type; a STATUS in its place becomes an exception.
     */
    protected SftpPacket expect(SftpPacket request, int type) throws SftpException {
        SftpPacket response = request(request);
        if (response instanceof SshFxpStatus) {
            SshFxpStatus status = (SshFxpStatus) response;
            // A STATUS passes only when it is OK (code 0) and STATUS was the expected type.
            // Example: a WRITE answered with code 4 throws status 4, and a READ answered with OK
            // throws status 0.
            if (status.getCode() != 0 || type != SshFxpStatus.TYPE) {
                // Only a version 3 status carries a message; any other status gives an empty one.
                String message = status instanceof SshFxpStatus3 ? ((SshFxpStatus3) status).getMessage() : "";
                throw new SftpException(message, status.getCode());
            }
        } else if (response.type != type) {
            throw new SftpException(String.valueOf(response), SftpException.SSH_FX_BAD_MESSAGE);
        }
        return response;
    }

    public void sendStatusRequest(SftpPacket request) throws SftpException {
        expect(request, SshFxpStatus.TYPE);
    }

    /**
     * Reads up to {@code length} bytes at the offset; null at the end of the file.
     */
    public byte[] read(byte[] handle, long offset, int length) throws SftpException {
        try {
            return ((SshFxpData) expect(new SshFxpRead(handle, offset, length), SshFxpData.TYPE)).getData();
        } catch (SftpException e) {
            // EOF is the normal end of reading, so it becomes null; every other failure
            // propagates.
            if (e.getStatus() == SftpException.SSH_FX_EOF) {
                return null;
            }
            throw e;
        }
    }

    public void write(byte[] handle, long offset, byte[] data) throws SftpException {
        sendStatusRequest(new SshFxpWrite(handle, offset, data));
    }

    public void close(byte[] handle) throws SftpException {
        sendStatusRequest(new SshFxpClose(handle));
    }

    private void send(SftpPacket packet) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Reserves four bytes for the length, filled in once the body size is known. Example: a
        // type byte, a four-byte id and 10 field bytes make 15, so the frame is 19 bytes and its
        // prefix holds 15.
        buffer.write(new byte[4]);
        packet.writeTo(buffer, configuration.getCharset());
        byte[] frame = buffer.toByteArray();
        // putInt writes big-endian at position 0, over the reserved bytes.
        ByteBuffer.wrap(frame).putInt(frame.length - 4);
        out.write(frame);
        out.flush();
        if (log != null) {
            log.println("> " + packet);
        }
    }

    private SftpPacket receive() throws IOException {
        // The length comes first; readFully then blocks until the whole packet is in, or throws
        // EOFException if the stream ends first.
        byte[] data = new byte[SshUint32.readIntFrom(in)];
        in.readFully(data);
        // Masked so the type is looked up as 0 to 255, not as a negative byte.
        Method reader = readers.get(data[0] & 0xFF);
        if (reader == null) {
            throw new SftpException(String.valueOf(data[0] & 0xFF), SftpException.SSH_FX_BAD_MESSAGE);
        }
        SftpPacket packet;
        try {
            // Invoked with a null receiver since readFrom is static; the stream starts after the
            // type byte.
            packet = (SftpPacket) reader.invoke(null, new ByteArrayInputStream(data, 1, data.length - 1), configuration.getCharset());
        } catch (InvocationTargetException e) {
            // Rethrows what readFrom itself threw, converted by IoUtils, not the reflection
            // wrapper.
            throw IoUtils.toIOException((Exception) e.getCause());
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
        if (log != null) {
            log.println("< " + packet);
        }
        return packet;
    }
}
