/*
 * Builds the flag word that version 4 stat requests use to name the attributes they want. Each
 * setter ORs in one bit, so calling a setter twice has no further effect. For example,
 * setSizePresent plus setOwnerGroupPresent gives 0x01 | 0x80 = 0x81.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SftpFileAttributes;

/**
 * The attributes that an SFTP version 4 stat request asks for.
 */
public class AttributePresenceFlags4 {

    private int flags;

    public void setCreateTimePresent() {
        flags |= SftpFileAttributes4.CREATETIME;
    }

    public void setOwnerGroupPresent() {
        flags |= SftpFileAttributes4.OWNERGROUP;
    }

    public void setPermissionsPresent() {
        // Uses the version 3 constants because permissions and size keep the same bits in version
        // 4.
        flags |= SftpFileAttributes.PERMISSIONS;
    }

    public void setSizePresent() {
        flags |= SftpFileAttributes.SIZE;
    }

    public int getFlags() {
        return flags;
    }
}
