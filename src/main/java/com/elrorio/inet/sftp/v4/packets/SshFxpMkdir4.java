package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpMkdir;

/**
 * SSH_FXP_MKDIR request packet of SFTP version 4, with version 4 attributes.
 */
public class SshFxpMkdir4 extends SshFxpMkdir {

    public SshFxpMkdir4(String path, SftpFileAttributes4 attrs) {
        super(path, attrs);
    }
}
