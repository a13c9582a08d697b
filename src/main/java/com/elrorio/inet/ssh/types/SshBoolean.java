/*
 * Writes SSH booleans as a single byte, 1 for true and 0 for false, either through the shared TRUE
 * and FALSE instances or through the static writer.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH "boolean": one byte, 0 is false.
 */
public class SshBoolean {

    public static final SshBoolean TRUE = new SshBoolean(true);
    public static final SshBoolean FALSE = new SshBoolean(false);

    private final boolean value;

    private SshBoolean(boolean value) {
        this.value = value;
    }

    public void writeTo(OutputStream out) throws IOException {
        writeBooleanTo(value, out);
    }

    public static void writeBooleanTo(boolean value, OutputStream out) throws IOException {
        out.write(value ? 1 : 0);
    }
}
