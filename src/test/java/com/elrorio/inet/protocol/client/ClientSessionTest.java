/*
 * Runs a ClientSession over TLS on UDT against an in-process TransferServer holding the temp
 * folder served. It checks uploads and downloads at an offset, the checksum, file size, unique
 * naming, and refused and recursive deletes.
 */
package com.elrorio.inet.protocol.client;

import com.elrorio.b.h.tls.SslContextFactory;
import com.elrorio.b.h.tls.SslContexts;
import com.elrorio.b.h.tls.SslProtocols;
import com.elrorio.b.h.tls.TlsTest;
import com.elrorio.bytes.net.Address;
import com.elrorio.bytes.net.ConnectionSettings;
import com.elrorio.filetransfer.SecurityType;
import com.elrorio.inet.protocol.Checksums;
import com.elrorio.inet.protocol.Session;
import com.elrorio.inet.protocol.messages.MessageCodec;
import com.elrorio.inet.udt.UdtConnectionFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import transferserver.TransferServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.*;

class ClientSessionTest {

    @Test
    void tlsSessionOverUdtTransfersFromOffsets(@TempDir File served, @TempDir File keys) throws Exception {
        // The server serves the served folder for user bob with password pw, using keys that
        // TlsTest writes into keys.
        TransferServer server = new TransferServer(served, "bob", "pw",
                SslContexts.createContext("TLS", TlsTest.serverKeys(keys), "secret", new SslContextFactory(), true));
        // Port 0 lets the server pick a port, and startUdt returns the one it bound.
        int port = server.startUdt(0);
        // The client's TLS context gets no key material, only the protocol and factory.
        SessionConfig config = new SessionConfig(new UdtConnectionFactory(), new MessageCodec(), 1,
                new TlsChannelFactory(SslContexts.createContext("TLS", null, null, new SslContextFactory(), true), new SslProtocols()),
                new Credentials("bob", "pw"), SecurityType.TLS.mode, Executors.newSingleThreadExecutor(), 4096, Logger.getLogger("test"));
        Session session = new ClientSession(config, new ConnectionSettings(new Address("localhost", port), 10000));
        session.connect();

        byte[] data = new byte[100000];
        new Random(7).nextBytes(data);
        session.makeDirectory("dir");
        // The first upload writes bytes 0 to 60000; the second writes data[40000..100000) at
        // offset 40000, so the 20000 overlapping bytes are the same and the file ends as all
        // 100000 bytes of data.
        session.upload(new ByteArrayInputStream(data, 0, 60000), "dir/big.bin", 0, bytes -> { });
        session.upload(new ByteArrayInputStream(data, 40000, 60000), "dir/big.bin", 40000, bytes -> { });
        // Offset 200000 lies past the end of the 100000-byte file, so that upload must fail.
        assertThrows(IOException.class, () -> session.upload(new ByteArrayInputStream(data), "dir/big.bin", 200000, bytes -> { }));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reading from offset 30000 must return the last 70000 bytes.
        session.download("dir/big.bin", 30000, out, bytes -> { });
        assertArrayEquals(Arrays.copyOfRange(data, 30000, 100000), out.toByteArray());
        assertArrayEquals(Checksums.compute(new ByteArrayInputStream(data)), session.checksum("dir/big.bin"));
        assertEquals(100000, session.getFile("dir/big.bin").size);
        // big.bin already exists, so the unique name gets ".1" added.
        assertEquals("dir/big.bin.1", session.uniqueName("dir", "big.bin"));

        // A non-recursive delete of the non-empty folder must fail without dropping the
        // connection; the recursive one must then leave served empty.
        assertThrows(IOException.class, () -> session.delete("dir", false));
        assertTrue(session.isConnected());
        session.delete("dir", true);
        assertEquals(0, served.list().length);
        session.disconnect();
        server.stop();
    }
}
