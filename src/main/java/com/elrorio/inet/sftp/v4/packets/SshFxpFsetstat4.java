package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpFsetstat;

/**
 * SSH_FXP_FSETSTAT request packet of SFTP version 4, with version 4 attributes.
 */
public class SshFxpFsetstat4 extends SshFxpFsetstat {

    public SshFxpFsetstat4(byte[] handle, SftpFileAttributes4 attrs) {
        super(handle, attrs);
    }
}
