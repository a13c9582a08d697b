/*
 * Response packet that lists names, each paired with a version 3 attribute block. The names and
 * attrs arrays share indexes, so attrs[i] describes names[i].
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * File names (SSH_FXP_NAME) response packet: each name with its long form and its attributes.
 */
public class SshFxpName extends SftpPacket {

    public static final int TYPE = 104;

    private final String[] names;
    private final SftpFileAttributes[] attrs;

    public static SftpPacket readFrom(InputStream in, String characterEncoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The count word sizes both arrays; a count of zero gives empty arrays and skips the loop.
        String[] names = new String[SshUint32.readIntFrom(in)];
        SftpFileAttributes[] attrs = new SftpFileAttributes[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = SshString.readValue(in, characterEncoding);
            // Reads the long listing form of each entry and discards it, so only the short name
            // and its attributes are kept.
            SshString.readValue(in);
            attrs[i] = SftpFileAttributes.readFrom(in, characterEncoding);
        }
        SftpPacket packet = new SshFxpName(names, attrs);
        packet.setId(id);
        return packet;
    }

    public SshFxpName(String[] names, SftpFileAttributes[] attrs) {
        super(TYPE);
        this.names = names;
        this.attrs = attrs;
    }

    public String[] getNames() {
        return names;
    }

    public SftpFileAttributes[] getAttrs() {
        return attrs;
    }

    @Override
    public String toString() {
        // Shows only the names; attributes are left out of the text.
        return Arrays.toString(names);
    }
}
