/*
 * Reads tag bytes, lengths and big integers from a length-prefixed byte layout, so format classes
 * can walk a decoded key body. Each call consumes bytes from the wrapped stream, so callers must
 * read in the body's exact order.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.bytes.Preconditions;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {

    private static final String errorMessage = "".intern();
    private final DataInputStream stream;

    public DataReader(InputStream stream) {
        Preconditions.checkNotNull(stream);

        this.stream = new DataInputStream(stream);
    }

    public int readByte() throws IOException {
        // The mask gives an unsigned value from 0 to 255 instead of a sign-extended negative byte.
        return stream.readByte() & 0xFF;
    }

    public BigInteger readBigInteger() throws IOException {
        int length = readLength();
        try {
            byte[] data = new byte[length];
            stream.readFully(data);

            // BigInteger reads the bytes as big-endian two's complement, so a leading byte with
            // its top bit set gives a negative value.
            return new BigInteger(data);
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    public int readLength() throws IOException {
        // A first byte below 0x80 is the length itself. Otherwise its low seven bits count the
        // bytes that follow and hold the length big-endian, so 0x82 0x01 0x00 gives 256.
        int length = readByte();
        if ((length & 0x80) != 0) {
            int value = 0;
            int counter = length % 128;
            while (counter > 0) {
                value = (value << 8) | readByte();
                counter--;
            }

            length = value;
        }

        return length;
    }
}
