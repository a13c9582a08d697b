/*
 * Carries one protocol message as four public final parts, which MessageCodec writes and reads in
 * order and which ClientSession mostly builds through the shorter constructors. The type constants
 * name requests, replies and transfer messages. The convenience constructors fill the parts they
 * leave out with empty arrays rather than null.
 */
package com.elrorio.inet.protocol.messages;

import java.util.Arrays;

/**
 * One message of the transfer protocol: a type, texts (paths, names), numbers (offsets, sizes,
 * times) and data.
 */
public class Message {

    public static final int LOGIN = 1;
    public static final int OK = 2;
    public static final int ERROR = 3;
    public static final int STAT = 4;
    public static final int LIST = 5;
    public static final int ENTRY = 6;
    public static final int MAKE_DIRECTORY = 7;
    public static final int DELETE = 8;
    public static final int RENAME = 9;
    public static final int SET_TIME = 10;
    public static final int CHECKSUM = 11;
    public static final int UNIQUE_NAME = 12;
    public static final int DOWNLOAD = 13;
    public static final int UPLOAD = 14;
    public static final int DATA = 15;
    public static final int END = 16;

    /**
     * Shared empty arrays for left-out parts; the codec writes them as zero counts and zero-length
     * data.
     */
    private static final long[] NO_NUMBERS = new long[0];
    private static final byte[] NO_DATA = new byte[0];

    public final int type;
    public final String[] text;
    public final long[] numbers;
    public final byte[] data;

    public Message(int type, String[] text, long[] numbers, byte[] data) {
        this.type = type;
        this.text = text;
        this.numbers = numbers;
        this.data = data;
    }

    /**
     * Varargs, so new Message(END) carries no text at all and a rename carries two texts.
     */
    public Message(int type, String... text) {
        this(type, text, NO_NUMBERS, NO_DATA);
    }

    public Message(int type, String text, long number) {
        this(type, new String[]{text}, new long[]{number}, NO_DATA);
    }

    public Message(int type, byte[] data) {
        this(type, new String[0], NO_NUMBERS, data);
    }

    @Override
    public String toString() {
        // Shows the data only by its length, so a logged LOGIN message gives the password's byte
        // count and not its bytes.
        return type + " " + Arrays.toString(text) + " " + Arrays.toString(numbers) + " " + data.length;
    }
}
