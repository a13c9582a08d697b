/*
 * Configures an FTP transfer for TLS by setting fields on the inherited connection, and rebuilds
 * that connection's TLS context whenever one of its inputs changes. The constructor builds a
 * context at once, so a connection has one from the start. setSecurityMode, setClientCertificate
 * and enableClientAuth each rebuild the context from connection.auth and the client key fields.
 * The two channel protection setters record their choice and, when already connected, apply it at
 * once. A failure there, like a failure building the context, comes back as a TransferException.
 */
package com.elrorio.filetransfer;

import com.elrorio.b.h.tls.SslContexts;
import com.elrorio.b.keystore.KeyStoreUtil;
import com.elrorio.inet.d.CertificateCheck;

import java.net.URI;
import java.security.KeyStore;

/**
 * FileTransferApi over FTPS: FTP whose control connection turns to TLS after AUTH.
 */
public class FtpsTransfer extends FtpTransfer {

    private KeyStore.PrivateKeyEntry clientCertificate;
    private boolean clientAuth;

    public FtpsTransfer(String host, String user, String password, int port) {
        super(host, user, password, port);
        try {
            createContext();
        } catch (TransferException e) {
            // A constructor cannot throw the checked TransferException, so a failed first context
            // build surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public void setSecurityMode(SecurityMode mode) throws TransferException {
        // The enum name, TLS or SSL, is stored before the rebuild because createContext passes
        // connection.auth to the context it builds.
        connection.auth = mode.name();
        createContext();
    }

    public void setDataChannelProtection(ChannelProtection protection) throws TransferException {
        connection.protectData = protection == ChannelProtection.PRIVATE;
        if (isConnected()) {
            try {
                connection.protect(connection.protectData);
            } catch (Exception e) {
                throw new TransferException(e);
            }
        }
    }

    public void setCommandChannelProtection(ChannelProtection protection) throws TransferException {
        connection.clearCommand = protection == ChannelProtection.CLEAR;
        // Only a switch to clear is pushed to a live connection; asking for private while
        // connected just records the flag.
        if (isConnected() && connection.clearCommand) {
            try {
                connection.clearCommandChannel();
            } catch (Exception e) {
                throw new TransferException(e);
            }
        }
    }

    /**
     * Connects through a proxy: http://user@host:port (HTTP CONNECT) or socks://user@host:port (SOCKS 5).
     */
    public void setProxy(URI proxy, String password) throws TransferException {
        // A URI without a host or an explicit port gives null or -1 here; both are refused, with
        // the URI text as the message.
        if (proxy.getHost() == null || proxy.getPort() < 0) {
            throw new TransferException(proxy.toString());
        }
        setProxyHost(proxy.getHost(), proxy.getPort());
        setProxyType(proxy.getScheme());
        setProxyAuthentication(proxy.getUserInfo(), password);
    }

    /**
     * The server certificate check: it sees the control connection's TLS session, and its refusal ends the connection.
     */
    public void setCertificateCheck(CertificateCheck check) {
        connection.certificateCheck = check;
    }

    public void setClientCertificate(KeyStore.PrivateKeyEntry certificate) throws TransferException {
        clientCertificate = certificate;
        createContext();
    }

    public void enableClientAuth() throws TransferException {
        clientAuth = true;
        createContext();
    }

    // the server certificate is left to the certificate check
    private void createContext() throws TransferException {
        try {
            // Each rebuild loads a fresh key store, so only the current client fields decide
            // whether a client key is present.
            KeyStore keys = KeyStoreUtil.loadKeyStore(KeyStore.getDefaultType(), "", null);
            // The key is added only once both enableClientAuth and setClientCertificate have run,
            // in either order, since each rebuilds; it is stored under the alias client with an
            // empty password.
            if (clientAuth && clientCertificate != null) {
                keys.setKeyEntry("client", clientCertificate.getPrivateKey(), new char[0], clientCertificate.getCertificateChain());
            }
            connection.tls = SslContexts.createContext(connection.auth, keys, "", SslContexts.factory, true);
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }
}
