package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpSetstat;

/**
 * SSH_FXP_SETSTAT request packet of SFTP version 4, with version 4 attributes.
 */
public class SshFxpSetstat4 extends SshFxpSetstat {

    public SshFxpSetstat4(String path, SftpFileAttributes4 attrs) {
        super(path, attrs);
    }
}
