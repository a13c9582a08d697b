/*
 * Stand-in for the accelerated transfer server, which can't be had: a small server that serves one
 * local folder over the project's own message protocol (MessageCodec), accepting over TCP and over
 * UDT through UdtServerListener, inside TLS when a client asks for it and a key store was given.
 */
package transferserver;

import com.elrorio.b.h.socket.SocketConnection;
import com.elrorio.b.h.tls.SslContextFactory;
import com.elrorio.b.h.tls.SslContexts;
import com.elrorio.b.keystore.KeyStoreUtil;
import com.elrorio.bytes.net.Acceptor;
import com.elrorio.bytes.net.AcceptorListener;
import com.elrorio.bytes.net.Channel;
import com.elrorio.bytes.net.Connection;
import com.elrorio.bytes.net.Endpoint;
import com.elrorio.inet.protocol.Checksums;
import com.elrorio.inet.protocol.RemoteFile;
import com.elrorio.inet.protocol.messages.Message;
import com.elrorio.inet.protocol.messages.MessageChannel;
import com.elrorio.inet.protocol.messages.MessageCodec;
import com.elrorio.inet.udt.UdtServerListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFileAttributes;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class TransferServer implements AcceptorListener<Connection> {

    private static final int CHUNK = 64 * 1024;

    private final File root;
    private final String user;
    private final String password;
    private final SSLContext tls;
    private final MessageCodec codec = new MessageCodec();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private ServerSocket tcp;
    private UdtServerListener udt;

    public TransferServer(File root, String user, String password, SSLContext tls) throws IOException {
        this.root = root.getCanonicalFile();
        this.user = user;
        this.password = password;
        this.tls = tls;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 5 && args.length != 7) {
            System.err.println("usage: TransferServer <folder> <user> <password> <tcp-port> <udt-port> [<key store .p12> <store password>]");
            System.exit(2);
        }
        SSLContext tls = null;
        if (args.length == 7) {
            KeyStore keys = KeyStoreUtil.getKeyStore("PKCS12", null);
            try (InputStream in = new FileInputStream(args[5])) {
                keys.load(in, args[6].toCharArray());
            }
            tls = SslContexts.createContext("TLS", keys, args[6], new SslContextFactory(), true);
        }
        TransferServer server = new TransferServer(new File(args[0]), args[1], args[2], tls);
        System.out.println("serving " + server.root + " on TCP port " + server.startTcp(Integer.parseInt(args[3]))
                + " and UDT port " + server.startUdt(Integer.parseInt(args[4])));
    }

    public int startTcp(int port) throws IOException {
        tcp = new ServerSocket(port);
        executor.submit(() -> {
            while (!tcp.isClosed()) {
                try {
                    onConnection(null, new SocketConnection(tcp.accept()));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return tcp.getLocalPort();
    }

    public int startUdt(int port) throws Exception {
        udt = new UdtServerListener(new Endpoint(new InetSocketAddress(port)), 0, executor);
        udt.start(this);
        return udt.getLocalEndpoint().getPort();
    }

    public void stop() throws IOException {
        if (tcp != null) {
            tcp.close();
        }
        if (udt != null) {
            udt.stop();
        }
        executor.shutdownNow();
    }

    public void onConnection(Acceptor<Connection> acceptor, Connection connection) {
        executor.submit(() -> serve(connection));
    }

    public void onError(Acceptor<Connection> acceptor, Exception e) {
        if (udt.isRunning()) {
            e.printStackTrace();
        }
    }

    private void serve(Connection connection) {
        try {
            SSLEngine engine = null;
            if (connection.readByte() != 0) {
                engine = tls.createSSLEngine();
                engine.setUseClientMode(false);
            }
            Channel<Message> channel = new MessageChannel(connection, codec, engine);
            Message login = channel.receive();
            if (login.type != Message.LOGIN || login.numbers[0] != 1 || !user.equals(login.text[0])
                    || !password.equals(new String(login.data, StandardCharsets.UTF_8))) {
                channel.send(new Message(Message.ERROR, "login refused"));
                return;
            }
            channel.send(new Message(Message.OK));
            while (true) {
                Message request = channel.receive();
                try {
                    handle(request, channel);
                } catch (IOException e) {
                    channel.send(new Message(Message.ERROR, String.valueOf(e)));
                }
            }
        } catch (Exception e) {
            // the client went away, or asked for TLS from a server without a key store
        } finally {
            connection.close();
        }
    }

    private void handle(Message request, Channel<Message> channel) throws IOException {
        File file = resolve(request.text.length > 0 ? request.text[0] : "");
        switch (request.type) {
            case Message.STAT:
                channel.send(entry(existing(file)));
                break;
            case Message.LIST:
                File[] children = existing(file).listFiles();
                if (children == null) {
                    throw new IOException("not a directory: " + request.text[0]);
                }
                Arrays.sort(children);
                for (File child : children) {
                    channel.send(entry(child));
                }
                channel.send(new Message(Message.OK));
                break;
            case Message.MAKE_DIRECTORY:
                Files.createDirectory(file.toPath());
                channel.send(new Message(Message.OK));
                break;
            case Message.DELETE:
                if (request.numbers[0] != 0 && file.isDirectory()) {
                    try (Stream<Path> tree = Files.walk(file.toPath())) {
                        for (Path path : (Iterable<Path>) tree.sorted(Comparator.reverseOrder())::iterator) {
                            Files.delete(path);
                        }
                    }
                } else {
                    Files.delete(file.toPath());
                }
                channel.send(new Message(Message.OK));
                break;
            case Message.RENAME:
                Files.move(existing(file).toPath(), resolve(request.text[1]).toPath(), StandardCopyOption.REPLACE_EXISTING);
                channel.send(new Message(Message.OK));
                break;
            case Message.SET_TIME:
                existing(file).setLastModified(request.numbers[0]);
                channel.send(new Message(Message.OK));
                break;
            case Message.CHECKSUM:
                try {
                    channel.send(new Message(Message.OK, Checksums.compute(new FileInputStream(file))));
                } catch (java.security.GeneralSecurityException e) {
                    throw new IOException(e);
                }
                break;
            case Message.UNIQUE_NAME:
                String name = request.text[1];
                for (int i = 1; resolve(join(request.text[0], name)).exists(); i++) {
                    name = request.text[1] + "." + i;
                }
                channel.send(new Message(Message.OK, join(request.text[0], name)));
                break;
            case Message.DOWNLOAD:
                try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                    long offset = checkOffset(request.numbers[0], in.length());
                    in.seek(offset);
                    channel.send(new Message(Message.OK));
                    byte[] buffer = new byte[CHUNK];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        channel.send(new Message(Message.DATA, Arrays.copyOf(buffer, n)));
                    }
                }
                channel.send(new Message(Message.END));
                break;
            case Message.UPLOAD:
                try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    long offset = checkOffset(request.numbers[0], out.length());
                    out.setLength(offset);
                    out.seek(offset);
                    channel.send(new Message(Message.OK));
                    for (Message data = channel.receive(); data.type == Message.DATA; data = channel.receive()) {
                        out.write(data.data);
                    }
                }
                channel.send(new Message(Message.OK));
                break;
            default:
                throw new IOException("unknown request " + request.type);
        }
    }

    private File resolve(String path) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath())) {
            throw new IOException("outside the served folder: " + path);
        }
        return file;
    }

    private static File existing(File file) throws IOException {
        if (!file.exists()) {
            throw new IOException("no such file: " + file.getName());
        }
        return file;
    }

    private static long checkOffset(long offset, long length) throws IOException {
        if (offset < 0 || offset > length) {
            throw new IOException("offset " + offset + " is past the end, " + length);
        }
        return offset;
    }

    private static String join(String directory, String name) {
        return directory.isEmpty() ? name : directory + "/" + name;
    }

    private static Message entry(File file) throws IOException {
        PosixFileAttributes attributes = Files.readAttributes(file.toPath(), PosixFileAttributes.class);
        return new RemoteFile(file.getName(), file.isDirectory(), file.isDirectory() ? 0 : file.length(), file.lastModified(),
                attributes.owner().getName(), attributes.group().getName()).toMessage();
    }
}
