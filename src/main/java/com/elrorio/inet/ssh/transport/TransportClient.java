/*
 * Runs the client end of an SSH connection over a pair of byte streams. connect must be called
 * first: it exchanges version lines, sends a KEXINIT and runs the key exchange, after which
 * writePacket and readPacket encrypt and MAC every packet. sendMessage and receiveMessage serve
 * the layers above. sendMessage blocks on sendLock while a key exchange is in progress, and
 * receiveMessage runs a re-exchange itself when the server sends KEXINIT. Payloads become Message
 * objects through the number-to-class map filled by registerMessage, and messages that arrive
 * during an exchange wait in deferred.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.bytes.BigEndianCodec;
import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.transport.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.transport.messages.TransportDispatchable;
import com.elrorio.inet.ssh.transport.messages.TransportMessageDispatcher;
import com.elrorio.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;

/**
 * The client side of the SSH transport layer (RFC 4253): version exchange, curve25519-sha256 key
 * exchange (RFC 8731) with host key check, aes-ctr and hmac-sha2-256 packets, re-keying when the
 * server asks, and the message registry that turns payloads into {@link Message}s.
 */
public class TransportClient implements TransportMessageDispatcher {

    private static final String VERSION = "SSH-2.0-TransportClient";
    private static final int DISCONNECT = 1;
    private static final int DEBUG = 4;
    private static final int KEXINIT = 20;
    private static final int KEX_ECDH_INIT = 30;
    private static final int KEX_ECDH_REPLY = 31;
    /**
     * The largest packet_length accepted is 262144 bytes; readPacket rejects anything larger
     * before it allocates.
     */
    private static final int MAX_PACKET = 1 << 18;

    private final InputStream in;
    private final OutputStream out;
    private final AlgorithmFactory algorithms = new AlgorithmFactory();
    /**
     * Maps a message number to the class that decodes it; registering the same number again
     * replaces the earlier class.
     */
    private final Map<Integer, Class<? extends Message>> messages = new HashMap<Integer, Class<? extends Message>>();
    private final SecureRandom random = new SecureRandom();
    /**
     * Guards the send side: packet writes, the send counter, the exchanging flag and the switch to
     * new send keys.
     */
    private final Object sendLock = new Object();
    /**
     * Holds payloads numbered below KEXINIT that readKexMessage received during a key exchange;
     * receiveMessage hands them out, oldest first, before it reads the stream again.
     */
    private final LinkedList<byte[]> deferred = new LinkedList<byte[]>();

    private String serverVersion;
    /**
     * Holds the exchange hash of the first key exchange. Later exchanges keep it, and deriveKey
     * mixes it into every key.
     */
    private byte[] sessionId;
    /**
     * True from the moment KEXINIT is sent until the new send keys are in place; sendMessage waits
     * while it is set.
     */
    private boolean exchanging;
    private Cipher encryptor;
    private Cipher decryptor;
    private Mac sendMac;
    private Mac receiveMac;
    /**
     * These counters are int, so overflow wraps them modulo 2^32 like the protocol's uint32
     * counters. A key exchange never resets them.
     */
    private int sendSequence;
    private int receiveSequence;
    /**
     * The sequence number of the last packet read, reported back in SSH_MSG_UNIMPLEMENTED.
     */
    private int lastSequence;

    public TransportClient(InputStream in, OutputStream out) {
        // Both streams are buffered so a packet and its MAC go out together; writePacket flushes
        // after each packet.
        this.in = new BufferedInputStream(in);
        this.out = new BufferedOutputStream(out);
        registerMessage(SshMsgIgnore.TYPE, SshMsgIgnore.class);
        registerMessage(SshMsgUnimplemented.TYPE, SshMsgUnimplemented.class);
        registerMessage(SshMsgServiceAccept.TYPE, SshMsgServiceAccept.class);
    }

    /**
     * Exchanges versions with the server and runs the first key exchange.
     */
    public void connect() throws IOException {
        // The version line ends in CR LF; the same VERSION string, without the CR LF, goes into
        // the exchange hash.
        out.write((VERSION + "\r\n").getBytes("US-ASCII"));
        out.flush();
        serverVersion = readVersion();
        // The client's KEXINIT goes out before the server's is read. Both raw payloads are kept
        // because the exchange hash needs them.
        exchangeKeys(sendKexInit(), readKexMessage(KEXINIT));
    }

    /**
     * Asks for a service and waits until the server accepts it.
     */
    public void requestService(String name) throws IOException {
        sendMessage(new SshMsgServiceRequest(name));
        // The first message that receiveMessage passes up must be the accept; anything else fails
        // the request.
        Message reply = receiveMessage();
        if (!(reply instanceof SshMsgServiceAccept)) {
            throw new TransportException("Service " + name + " not accepted");
        }
    }

    /**
     * Decodes messages of the given number with the class's static readFrom(SshReader); a message
     * registered as {@link SshMsgUnknown} is handed on raw.
     */
    public void registerMessage(int type, Class<? extends Message> messageClass) {
        messages.put(type, messageClass);
    }

    public void sendMessage(Message msg) throws IOException {
        SshWriter payload = new SshWriter();
        msg.writeTo(payload);
        // Waiting inside the lock stops application packets from going out under the old keys once
        // KEXINIT is sent. wait releases the lock so exchangeKeys can finish and call notifyAll.
        synchronized (sendLock) {
            while (exchanging) {
                try {
                    sendLock.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            writePacket(payload.toByteArray());
        }
    }

    /**
     * The next message for the layers above; key re-exchange, ignore, debug and unknown messages
     * are handled here.
     */
    public Message receiveMessage() throws IOException {
        while (true) {
            // Deferred payloads come first so that messages received during a key exchange keep
            // their order.
            byte[] payload = deferred.isEmpty() ? readPayload() : deferred.removeFirst();
            int type = payload[0] & 0xFF;
            // A server KEXINIT starts a re-exchange: the client answers with its own KEXINIT, and
            // the loop goes on under the new keys.
            if (type == KEXINIT) {
                exchangeKeys(sendKexInit(), payload);
                continue;
            }
            Message msg = decode(type, payload);
            // TransportDispatchable messages hand themselves to this dispatcher through accept. A
            // true result means the message was handled here, so only other messages reach the
            // caller.
            if (!(msg instanceof TransportDispatchable) || !((TransportDispatchable) msg).accept(this)) {
                return msg;
            }
            if (msg instanceof SshMsgUnknown) {
                // The sequence number is masked to its unsigned 32-bit value, so a wrapped
                // negative int is still reported correctly.
                sendMessage(new SshMsgUnimplemented(lastSequence & 0xFFFFFFFFL));
            }
        }
    }

    public boolean onSshMsgIgnore(SshMsgIgnore msg) {
        return true;
    }

    public boolean onSshMsgUnknown(SshMsgUnknown msg) {
        // Returns true only for numbers with no registration. A number registered as SshMsgUnknown
        // therefore reaches the caller instead of being answered as unimplemented.
        return !messages.containsKey(msg.getType());
    }

    public byte[] getSessionId() {
        return sessionId;
    }

    /**
     * Tells the server that the client closes the connection.
     */
    public void disconnect() throws IOException {
        SshWriter payload = new SshWriter();
        // The payload is the message number, a uint32 reason code, then a description and a
        // language tag, both empty. It goes straight to writePacket, so it does not wait for a key
        // exchange to finish.
        payload.writeByte(DISCONNECT);
        payload.writeUint32(11);
        payload.writeString("");
        payload.writeString("");
        writePacket(payload.toByteArray());
    }

    /**
     * Skips any lines before the version line. Reaching end of stream, or a line longer than 256
     * characters, ends the search with an error.
     */
    private String readVersion() throws IOException {
        while (true) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != '\n') {
                if (c < 0 || line.length() > 255) {
                    throw new TransportException("No SSH version line from the server");
                }
                if (c != '\r') {
                    line.append((char) c);
                }
            }
            String version = line.toString();
            // SSH-1.99 marks a server that also speaks 2.0, so it is accepted too.
            if (version.startsWith("SSH-2.0-") || version.startsWith("SSH-1.99-")) {
                return version;
            }
            // Any other SSH- line names a protocol version this client cannot speak.
            if (version.startsWith("SSH-")) {
                throw new TransportException("Unsupported protocol " + version);
            }
        }
    }

    /**
     * Builds and sends KEXINIT, then returns its exact payload bytes, which exchangeKeys hashes as
     * the client's init.
     */
    private byte[] sendKexInit() throws IOException {
        byte[] cookie = new byte[16];
        random.nextBytes(cookie);

        SshWriter payload = new SshWriter();
        payload.writeByte(KEXINIT);
        payload.write(cookie);
        // There are ten name-lists in protocol order: key exchange, host key, cipher and MAC for
        // each direction, compression for each direction, then two empty language lists.
        String[] lists = {AlgorithmFactory.KEY_EXCHANGE, AlgorithmFactory.HOST_KEYS, AlgorithmFactory.CIPHERS,
                AlgorithmFactory.CIPHERS, AlgorithmFactory.MACS, AlgorithmFactory.MACS, AlgorithmFactory.COMPRESSION,
                AlgorithmFactory.COMPRESSION, "", ""};
        for (int i = 0; i < lists.length; i++) {
            payload.writeString(lists[i]);
        }
        // The list is followed by first_kex_packet_follows, set to false, and the reserved uint32.
        payload.writeBoolean(false);
        payload.writeUint32(0);

        synchronized (sendLock) {
            // The flag is set under the lock before the packet goes out, so no sendMessage can
            // slip in after the KEXINIT.
            exchanging = true;
            writePacket(payload.toByteArray());
        }
        return payload.toByteArray();
    }

    private void exchangeKeys(byte[] clientInit, byte[] serverInit) throws IOException {
        // Skips the message number and the 16-byte cookie: 1 + 16 = 17.
        SshReader init = new SshReader(new ByteArrayInputStream(serverInit, 17, serverInit.length - 17));
        // The result is not kept because both offered key exchange names run the same
        // curve25519-sha256 steps below.
        negotiate(AlgorithmFactory.KEY_EXCHANGE, init.readString());
        String hostKeyAlgorithm = negotiate(AlgorithmFactory.HOST_KEYS, init.readString());
        // The third list is client-to-server, so it picks the send cipher; the fourth list picks
        // the receive cipher.
        String sendCipher = negotiate(AlgorithmFactory.CIPHERS, init.readString());
        String receiveCipher = negotiate(AlgorithmFactory.CIPHERS, init.readString());
        // Only hmac-sha2-256 and none are offered here, so these calls only confirm that the
        // server supports them.
        negotiate(AlgorithmFactory.MACS, init.readString());
        negotiate(AlgorithmFactory.MACS, init.readString());
        negotiate(AlgorithmFactory.COMPRESSION, init.readString());
        negotiate(AlgorithmFactory.COMPRESSION, init.readString());

        try {
            KeyPair ephemeral = KeyPairGenerator.getInstance("X25519").generateKeyPair();
            byte[] encoded = ephemeral.getPublic().getEncoded();
            // The raw 32-byte X25519 public key is the tail of its X.509 encoding.
            byte[] clientPublic = Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length);

            SshWriter request = new SshWriter();
            request.writeByte(KEX_ECDH_INIT);
            request.writeString(clientPublic);
            // This packet goes through writePacket directly, because sendMessage would wait on the
            // exchanging flag.
            writePacket(request.toByteArray());

            // readKexMessage defers non-exchange messages and fails on any other key exchange
            // number.
            SshReader reply = new SshReader(readKexMessage(KEX_ECDH_REPLY));
            reply.readByte();
            byte[] hostKey = reply.readStringAsByteArray();
            byte[] serverPublic = reply.readStringAsByteArray();
            byte[] signature = reply.readStringAsByteArray();
            // The server key must be 32 bytes to fit the template below.
            if (serverPublic.length != 32) {
                throw new TransportException("Bad curve25519 key from the server");
            }

            // The client's own X.509 encoding serves as a template: putting the server's 32 bytes
            // in its place gives an encoding the JDK can decode.
            System.arraycopy(serverPublic, 0, encoded, encoded.length - 32, 32);
            KeyAgreement agreement = KeyAgreement.getInstance("X25519");
            agreement.init(ephemeral.getPrivate());
            agreement.doPhase(KeyFactory.getInstance("X25519").generatePublic(new X509EncodedKeySpec(encoded)), true);
            SshWriter secret = new SshWriter();
            // The shared secret K is written as a positive mpint. k keeps its length prefix,
            // because the hash and deriveKey both use K in that form.
            secret.writeMpint(new BigInteger(1, agreement.generateSecret()));
            byte[] k = secret.toByteArray();

            // The exchange hash input follows RFC 8731 order: both version lines without CR LF,
            // both KEXINIT payloads, the host key blob, both public keys, then K.
            SshWriter exchange = new SshWriter();
            exchange.writeString(VERSION);
            exchange.writeString(serverVersion);
            exchange.writeString(clientInit);
            exchange.writeString(serverInit);
            exchange.writeString(hostKey);
            exchange.writeString(clientPublic);
            exchange.writeString(serverPublic);
            exchange.write(k);
            byte[] h = MessageDigest.getInstance("SHA-256").digest(exchange.toByteArray());

            KeyFormat format = algorithms.getKeyFormat(hostKeyAlgorithm);
            // The server's signature over H must verify against the host key blob before any new
            // key is used.
            if (!format.verify(h, signature, format.parse(hostKey))) {
                throw new TransportException("The server's host key signature does not verify");
            }
            // Only the first exchange sets the session id; later re-keys keep it.
            if (sessionId == null) {
                sessionId = h;
            }

            SshWriter newKeys = new SshWriter();
            new SshMsgNewKeys().writeTo(newKeys);
            // NEWKEYS is the last packet sent under the old keys. The send cipher and MAC are
            // switched inside the same lock, and only then are waiting senders released.
            synchronized (sendLock) {
                writePacket(newKeys.toByteArray());
                // Letters follow RFC 4253 section 7.2: A and B are the IVs, C and D the cipher
                // keys, E and F the MAC keys; the first of each pair is for client to server.
                encryptor = algorithms.createCipher(sendCipher, Cipher.ENCRYPT_MODE, deriveKey(k, h, 'C'), deriveKey(k, h, 'A'));
                sendMac = algorithms.createMac(deriveKey(k, h, 'E'));
                exchanging = false;
                sendLock.notifyAll();
            }

            // Receive keys change only after the server's NEWKEYS, the last packet the server
            // sends under the old keys.
            readKexMessage(SshMsgNewKeys.TYPE);
            decryptor = algorithms.createCipher(receiveCipher, Cipher.DECRYPT_MODE, deriveKey(k, h, 'D'), deriveKey(k, h, 'B'));
            receiveMac = algorithms.createMac(deriveKey(k, h, 'F'));
        } catch (GeneralSecurityException e) {
            throw new TransportException(e.getMessage());
        }
    }

    /** One SHA-256 block covers every key and IV the offered algorithms need (RFC 4253 section 7.2). */
    private byte[] deriveKey(byte[] k, byte[] h, char letter) throws GeneralSecurityException {
        // The digest is SHA-256 of K, H, the letter and the session id, 32 bytes in all.
        // createCipher and createMac take what they need from its front, for example 16 bytes for
        // an aes128-ctr key.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(k);
        digest.update(h);
        digest.update((byte) letter);
        digest.update(sessionId);
        return digest.digest();
    }

    /**
     * The client's list sets the preference: each of its names is checked in order against the
     * server's list, and the first match wins. For example, client aes128-ctr,aes256-ctr against
     * server aes256-ctr,aes128-ctr gives aes128-ctr.
     */
    private static String negotiate(String client, String server) throws TransportException {
        String[] offered = server.split(",");
        String[] names = client.split(",");
        for (int i = 0; i < names.length; i++) {
            if (Arrays.asList(offered).contains(names[i])) {
                return names[i];
            }
        }
        throw new TransportException("No algorithm in common with " + server);
    }

    /**
     * Returns the next payload with the given number. Other numbers from KEXINIT up end the
     * exchange with an error, IGNORE is dropped, and lower numbers are kept in deferred.
     */
    private byte[] readKexMessage(int type) throws IOException {
        while (true) {
            byte[] payload = readPayload();
            int received = payload[0] & 0xFF;
            if (received == type) {
                return payload;
            }
            if (received >= KEXINIT) {
                throw new TransportException("Message " + received + " during key exchange");
            }
            if (received != SshMsgIgnore.TYPE) {
                deferred.add(payload);
            }
        }
    }

    /**
     * Calls the registered class's static readFrom(SshReader) by reflection, on a reader that
     * starts after the message number. Unregistered numbers, and those registered as
     * SshMsgUnknown, become SshMsgUnknown holding the payload without its number byte.
     */
    private Message decode(int type, byte[] payload) throws IOException {
        Class<? extends Message> messageClass = messages.get(type);
        if (messageClass == null || messageClass == SshMsgUnknown.class) {
            return new SshMsgUnknown(type, Arrays.copyOfRange(payload, 1, payload.length));
        }
        try {
            SshReader reader = new SshReader(new ByteArrayInputStream(payload, 1, payload.length - 1));
            return (Message) messageClass.getMethod("readFrom", SshReader.class).invoke(null, reader);
        } catch (InvocationTargetException e) {
            // An IOException thrown by readFrom is rethrown as itself; any other failure becomes a
            // TransportException.
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new TransportException(String.valueOf(e.getCause()));
        } catch (ReflectiveOperationException e) {
            throw new TransportException(e.toString());
        }
    }

    /**
     * A DISCONNECT ends the connection with a TransportException carrying the server's
     * description, which follows the reason code. DEBUG messages are dropped.
     */
    private byte[] readPayload() throws IOException {
        while (true) {
            byte[] payload = readPacket();
            if (payload[0] == DISCONNECT) {
                SshReader reader = new SshReader(payload);
                reader.readByte();
                reader.readUint32();
                throw new TransportException(reader.readString());
            }
            if (payload[0] != DEBUG) {
                return payload;
            }
        }
    }

    private byte[] readPacket() throws IOException {
        // Reads one block first, 8 bytes before encryption and the 16-byte AES block after,
        // because packet_length sits in it and is encrypted as well.
        int blockSize = decryptor == null ? 8 : 16;
        byte[] first = StreamUtil.readFully(new byte[blockSize], in);
        if (decryptor != null) {
            first = decryptor.update(first);
        }
        int length = BigEndianCodec.instance.readInt(first, 0);
        // The total length must be a whole number of blocks and cover at least the first block.
        // For example, length 28 under AES gives 32 bytes, a multiple of 16.
        if (length < blockSize - 4 || length > MAX_PACKET || (length + 4) % blockSize != 0) {
            throw new TransportException("Bad packet length " + length);
        }
        // The copy keeps the decrypted first block and sizes the array for the rest, which is read
        // and decrypted into place after it.
        byte[] packet = Arrays.copyOf(first, length + 4);
        if (packet.length > blockSize) {
            byte[] rest = StreamUtil.readFully(new byte[packet.length - blockSize], in);
            System.arraycopy(decryptor != null ? decryptor.update(rest) : rest, 0, packet, blockSize, rest.length);
        }
        if (receiveMac != null) {
            // The MAC covers the sequence number and the plaintext packet, and it follows the
            // ciphertext unencrypted.
            receiveMac.update(BigEndianCodec.instance.writeInt(receiveSequence, new byte[4], 0));
            byte[] expected = receiveMac.doFinal(packet);
            if (!MessageDigest.isEqual(expected, StreamUtil.readFully(new byte[expected.length], in))) {
                throw new TransportException("MAC error");
            }
        }
        // The counter moves on for every packet, both before and after keys are set.
        lastSequence = receiveSequence++;
        int padding = packet[4] & 0xFF;
        // The padding must leave at least one payload byte, since the payload length is length
        // minus padding minus 1. For example, length 28 with padding 6 gives payload bytes 5 to
        // 25, 21 bytes.
        if (padding + 1 >= length) {
            throw new TransportException("Bad padding length " + padding);
        }
        return Arrays.copyOfRange(packet, 5, length + 4 - padding);
    }

    private void writePacket(byte[] payload) throws IOException {
        synchronized (sendLock) {
            int blockSize = encryptor == null ? 8 : 16;
            // The padding makes 4 + 1 + payload + padding a multiple of the block and must be at
            // least 4 bytes. For a 21-byte payload in 16-byte blocks: 16 - 26 % 16 = 6, a 32-byte
            // packet. A 10-byte payload gives 1, raised to 17, again 32 bytes.
            int padding = blockSize - (payload.length + 5) % blockSize;
            if (padding < 4) {
                padding += blockSize;
            }
            byte[] packet = new byte[payload.length + 5 + padding];
            // packet_length does not count its own 4 bytes.
            BigEndianCodec.instance.writeInt(packet.length - 4, packet, 0);
            packet[4] = (byte) padding;
            System.arraycopy(payload, 0, packet, 5, payload.length);
            byte[] pad = new byte[padding];
            random.nextBytes(pad);
            System.arraycopy(pad, 0, packet, 5 + payload.length, padding);

            byte[] mac = null;
            if (sendMac != null) {
                // The MAC is computed over the sequence number and the plaintext before
                // encryption, then sent after the ciphertext.
                sendMac.update(BigEndianCodec.instance.writeInt(sendSequence, new byte[4], 0));
                mac = sendMac.doFinal(packet);
            }
            out.write(encryptor != null ? encryptor.update(packet) : packet);
            if (mac != null) {
                out.write(mac);
            }
            out.flush();
            // The counter advances after each packet written, unencrypted ones and KEXINIT
            // included.
            sendSequence++;
        }
    }
}
