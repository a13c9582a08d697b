/*
 * Carries the fixed settings a ClientSession reads from connect onward: how the connection is
 * opened, framed and optionally put under TLS, what the login sends, how large transfer blocks
 * are, and where messages are logged.
 */
package com.elrorio.inet.protocol.client;

import com.elrorio.bytes.net.Channel;
import com.elrorio.inet.protocol.ChannelFactory;
import com.elrorio.inet.protocol.messages.Message;
import com.elrorio.inet.protocol.messages.MessageCodec;

import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

/**
 * What a ClientSession is made of: how it connects, frames and secures its messages, who logs in,
 * and the size of its data messages.
 */
public class SessionConfig {

    public final ConnectionFactory connectionFactory;
    public final MessageCodec codec;
    public final int version;
    public final ChannelFactory<Channel<Message>> channelFactory;
    public final Credentials credentials;
    /**
     * Written as a single byte before the channel opens, so only its low eight bits reach the
     * server; for example, 258 arrives as 2.
     */
    public final int securityMode;
    /**
     * Sizes ClientSession's copy buffer and the buffer in front of upload messages.
     */
    public final int bufferSize;
    public final Logger logger;

    public SessionConfig(ConnectionFactory connectionFactory, MessageCodec codec, int version,
            ChannelFactory<Channel<Message>> channelFactory, Credentials credentials, int securityMode,
            ExecutorService executor, int bufferSize, Logger logger) {
        this.connectionFactory = connectionFactory;
        this.codec = codec;
        this.version = version;
        this.channelFactory = channelFactory;
        this.credentials = credentials;
        this.securityMode = securityMode;
        this.bufferSize = bufferSize;
        this.logger = logger;
    }
}
