package com.elrorio.inet.encoding;

import java.util.Base64;

/**
 * Base64 (RFC 2045) decoding of armoured text; line breaks and other characters outside the
 * alphabet are skipped.
 */
public class Base64Codec {

    public byte[] decode(char[] text) {
        return Base64.getMimeDecoder().decode(new String(text));
    }
}
