/*
 * Opens a message channel directly over the given connection with the given codec and nothing
 * layered on it; the constructor ignores both arguments, so every instance behaves the same.
 */
package com.elrorio.filetransfer;

import com.elrorio.bytes.net.Channel;
import com.elrorio.bytes.net.Connection;
import com.elrorio.inet.protocol.ChannelFactory;
import com.elrorio.inet.protocol.messages.Message;
import com.elrorio.inet.protocol.messages.MessageChannel;
import com.elrorio.inet.protocol.messages.MessageCodec;

class PlainChannelFactory implements ChannelFactory<Channel<Message>> {

    PlainChannelFactory(FileTransferClient transfer, Object unused) {
    }

    public Channel<Message> open(Connection connection, MessageCodec codec) {
        return new MessageChannel(connection, codec, null);
    }
}
