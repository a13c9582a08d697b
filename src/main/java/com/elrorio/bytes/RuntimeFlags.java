package com.elrorio.bytes;

/**
 * Process-wide flag shared by the codecs and the keystore helpers.
 */
public class RuntimeFlags {

    public static int counter;

    private RuntimeFlags() {
    }
}
