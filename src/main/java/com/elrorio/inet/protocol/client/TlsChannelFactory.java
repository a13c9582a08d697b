/*
 * Builds the message channel of a ClientSession over an SSLEngine that the given SSLContext
 * creates for the connection's remote host and port. SslProtocols configures the engine before the
 * channel takes it over.
 */
package com.elrorio.inet.protocol.client;

import com.elrorio.b.h.tls.SslProtocols;
import com.elrorio.bytes.net.Channel;
import com.elrorio.bytes.net.Connection;
import com.elrorio.inet.protocol.ChannelFactory;
import com.elrorio.inet.protocol.messages.Message;
import com.elrorio.inet.protocol.messages.MessageChannel;
import com.elrorio.inet.protocol.messages.MessageCodec;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * Opens the messages of a session inside a TLS client session.
 */
public class TlsChannelFactory implements ChannelFactory<Channel<Message>> {

    private final SSLContext context;
    private final SslProtocols protocols;

    public TlsChannelFactory(SSLContext context, SslProtocols protocols) {
        this.context = context;
        this.protocols = protocols;
    }

    public Channel<Message> open(Connection connection, MessageCodec codec) {
        // Host and port are passed as the peer hints that JSSE uses for session reuse.
        SSLEngine engine = context.createSSLEngine(connection.getRemoteEndpoint().getHost(), connection.getRemoteEndpoint().getPort());
        protocols.configureEngine(engine);
        return new MessageChannel(connection, codec, engine);
    }
}
