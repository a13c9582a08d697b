package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.filesystem.OpenOption;
import com.elrorio.inet.sftp.packets.SshFxpOpen;

/**
 * SSH_FXP_OPEN request packet of SFTP version 4, with version 4 attributes.
 */
public class SshFxpOpen4 extends SshFxpOpen {

    public SshFxpOpen4(String path, OpenMode mode, OpenOption option, SftpFileAttributes4 attrs) {
        super(path, mode, option, attrs);
    }
}
