/*
 * Decodes an SFTP version 4 SSH_FXP_NAME reply from a stream. readFrom takes the request id, then
 * a count, then that many pairs of a name and its version 4 attributes. The id is set on the
 * packet after it is built rather than passed to the constructor.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * File names (SSH_FXP_NAME) response packet of SFTP version 4: each name with its attributes.
 */
public class SshFxpName4 extends SshFxpName {

    public static SftpPacket readFrom(InputStream in, String characterEncoding) throws IOException {
        // The request id comes first so the caller can match this reply to its request.
        long id = SshUint32.readLongFrom(in);
        // The count sizes both arrays, so names[i] and attrs[i] always describe the same entry.
        String[] names = new String[SshUint32.readIntFrom(in)];
        SftpFileAttributes[] attrs = new SftpFileAttributes[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = SshString.readValue(in, characterEncoding);
            // Each entry's attributes follow its name directly, so the two reads must stay in this
            // order.
            attrs[i] = SftpFileAttributes4.readFrom(in, characterEncoding);
        }
        SftpPacket packet = new SshFxpName4(names, attrs);
        packet.setId(id);
        return packet;
    }

    public SshFxpName4(String[] names, SftpFileAttributes[] attrs) {
        super(names, attrs);
    }
}
