/*
 * Serialises a Message into a stream and back, field by field in one fixed order, with texts as
 * UTF-8 through StringCodec. MessageChannel calls write and then flushes, and read takes exactly
 * one message from the stream.
 */
package com.elrorio.inet.protocol.messages;

import com.elrorio.b.e.codec.ByteCodec;
import com.elrorio.b.e.codec.LongCodec;
import com.elrorio.b.e.codec.PrefixedByteArrayCodec;
import com.elrorio.b.e.codec.ShortCodec;
import com.elrorio.b.e.codec.StringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes and reads messages: the type byte, the texts and the numbers each behind a count, then
 * the data behind its length, all big-endian.
 */
public class MessageCodec {

    private static final String CHARSET = "UTF-8";

    public void write(Message message, OutputStream out) throws IOException {
        ByteCodec.writeByte((byte) message.type, out);
        // Counts go out as 16-bit shorts, so a message with up to 32767 texts or numbers
        // round-trips as written.
        ShortCodec.writeShort((short) message.text.length, out);
        for (String text : message.text) {
            StringCodec.writeString(text, CHARSET, out);
        }
        ShortCodec.writeShort((short) message.numbers.length, out);
        for (long number : message.numbers) {
            LongCodec.writeLong(number, out);
        }
        PrefixedByteArrayCodec.writeBytes(message.data, out);
    }

    public Message read(InputStream in) throws IOException {
        // Reads in exactly the order write used, so any change to one side needs the same change
        // on the other.
        int type = ByteCodec.readByte(in);
        String[] text = new String[ShortCodec.readShort(in)];
        for (int i = 0; i < text.length; i++) {
            text[i] = StringCodec.readString(CHARSET, in);
        }
        long[] numbers = new long[ShortCodec.readShort(in)];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = LongCodec.readLong(in);
        }
        return new Message(type, text, numbers, PrefixedByteArrayCodec.readBytes(in));
    }
}
