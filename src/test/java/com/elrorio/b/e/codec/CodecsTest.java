/*
 * Checks the serializers in this package through their Serializer interface. The tests write
 * values to byte streams and parse them back in both byte orders, and they cover length prefixes,
 * input that ends too early, and static settings shared between codecs.
 */
package com.elrorio.b.e.codec;

import com.elrorio.bytes.BigEndianCodec;
import com.elrorio.bytes.RuntimeFlags;
import com.elrorio.storage.Serializer;
import com.elrorio.util.LittleEndianCodec;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class CodecsTest {

    /**
     * Captures everything one writeTo call emits, so the tests can compare exact byte sequences.
     */
    private static <T> byte[] write(Serializer<T> codec, T value) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        codec.writeTo(value, out);
        return out.toByteArray();
    }

    @Test
    void serializersRoundTripInBothByteOrders() throws Exception {
        // 0x01020304 makes the order visible: big-endian emits 1,2,3,4 and little-endian emits the
        // reverse.
        byte[] big = write(new IntCodec(BigEndianCodec.instance), 0x01020304);
        byte[] little = write(new IntCodec(LittleEndianCodec.instance), 0x01020304);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, big);
        assertArrayEquals(new byte[]{4, 3, 2, 1}, little);
        assertEquals(0x01020304, new IntCodec(LittleEndianCodec.instance).parse(new ByteArrayInputStream(little)));
        assertArrayEquals(new byte[]{0x34, 0x12}, write(new ShortCodec(LittleEndianCodec.instance), (short) 0x1234));
        assertEquals(-2L, new LongCodec(LittleEndianCodec.instance).parse(new ByteArrayInputStream(write(new LongCodec(LittleEndianCodec.instance), -2L))));

        ShortPrefixedByteArrayCodec prefixed = new ShortPrefixedByteArrayCodec(LittleEndianCodec.instance);
        byte[] encoded = write(prefixed, new byte[]{9, 8, 7});
        // A two-byte little-endian length comes before the payload: 3 is encoded as 03 00,
        // followed by 9,8,7.
        assertArrayEquals(new byte[]{3, 0, 9, 8, 7}, encoded);
        assertArrayEquals(new byte[]{9, 8, 7}, prefixed.parse(new ByteArrayInputStream(encoded)));

        StringCodec strings = new StringCodec(BigEndianCodec.instance, "UTF-8");
        // A non-ASCII character makes the UTF-8 round trip cover a multi-byte encoding.
        assertEquals("h\u00e9", strings.parse(new ByteArrayInputStream(write(strings, "h\u00e9"))));
        assertEquals(Boolean.TRUE, new BooleanCodec().parse(new ByteArrayInputStream(write(new BooleanCodec(), true))));
    }

    @Test
    void shortInputEndsTheRead() {
        // Five bytes are fewer than a long's eight. The second input declares a 4-byte payload
        // with the big-endian prefix 0,0,0,4 but supplies only one byte, so each parse must end
        // with EOFException and not return partial data.
        assertThrows(EOFException.class, () -> new LongCodec(BigEndianCodec.instance).parse(new ByteArrayInputStream(new byte[5])));
        assertThrows(EOFException.class, () -> new PrefixedByteArrayCodec(BigEndianCodec.instance).parse(new ByteArrayInputStream(new byte[]{0, 0, 0, 4, 1})));
    }

    @Test
    void booleanReadsKeepTheirSettingAcrossWrites() throws Exception {
        // lowBitBooleans is static. The finally block therefore sets it, and RuntimeFlags.counter,
        // back to false and zero, so the rest of the run does not see this test's settings.
        StringCodec.lowBitBooleans = true;
        try {
            ShortCodec.writeShort((short) 1, new ByteArrayOutputStream());
            IntCodec.writeInt(1, new ByteArrayOutputStream());
            // With the flag set, byte 2 must read as false, so only its lowest bit counts. The two
            // writes before the read must leave the setting in place.
            assertFalse(BooleanCodec.readBoolean(new ByteArrayInputStream(new byte[]{2})));
        } finally {
            StringCodec.lowBitBooleans = false;
            RuntimeFlags.counter = 0;
        }
    }

    @Test
    void anArrayTooLongForAShortPrefixIsRefusedUnwritten() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 40000 is above Short.MAX_VALUE (32767). The test expects IOException with nothing
        // written, so the length check has to come before any prefix byte.
        assertThrows(IOException.class, () -> ShortPrefixedByteArrayCodec.writeBytes(new byte[40000], out));
        assertEquals(0, out.size());
    }
}
