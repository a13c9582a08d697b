/*
 * Reads and writes the version 4 attribute block: a flag word, a type byte, then the fields the
 * flags name. Times are 64-bit words, and each may be followed by a 32-bit subsecond part. The
 * file type comes from the type byte, not from permission bits. Owner, group, create time, ACL and
 * extensions are read past but not kept. Only size, permissions and the access and modify times
 * are written back.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.filesystem.FileType;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File attributes of SFTP version 4: a flag word, the file type, then the fields the flags name.
 */
public class SftpFileAttributes4 extends SftpFileAttributes {

    /**
     * Has the same value as the version 3 ACMODTIME bit, but in version 4 it marks only the access
     * time.
     */
    public static final int ACCESSTIME = 0x08;
    public static final int CREATETIME = 0x10;
    public static final int MODIFYTIME = 0x20;
    public static final int ACL = 0x40;
    public static final int OWNERGROUP = 0x80;
    public static final int SUBSECOND_TIMES = 0x100;

    /**
     * Stays UNKNOWN unless readFrom or setType sets it.
     */
    private FileType type = FileType.UNKNOWN;

    public static SftpFileAttributes readFrom(InputStream in, String characterEncoding) throws IOException {
        SftpFileAttributes4 attrs = new SftpFileAttributes4();
        int flags = SshUint32.readIntFrom(in);
        attrs.flags = flags;
        int type = StreamUtil.readByte(in);
        // A type byte from 1 to 5 maps to FileType.values()[type - 1], so 3 gives values()[2]. Any
        // other byte, such as 0 or 6, gives UNKNOWN.
        attrs.type = type >= 1 && type <= 5 ? FileType.values()[type - 1] : FileType.UNKNOWN;
        if ((flags & SIZE) != 0) {
            attrs.size = SshUint64.readLongFrom(in);
        }
        if ((flags & OWNERGROUP) != 0) {
            // Owner and group are strings in version 4, unlike the numeric ids of version 3; both
            // are read and dropped.
            SshString.readValue(in);
            SshString.readValue(in);
        }
        if ((flags & PERMISSIONS) != 0) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        // The times must be read in this order because the fields follow one another in the
        // stream. For flags 0x29 (SIZE, ACCESSTIME, MODIFYTIME), the size, access time and modify
        // time are read, and the create time is skipped by readTime returning 0.
        attrs.accessTime = readTime(flags, ACCESSTIME, in);
        // The create time is read to stay aligned but not stored.
        readTime(flags, CREATETIME, in);
        attrs.modifyTime = readTime(flags, MODIFYTIME, in);
        if ((flags & ACL) != 0) {
            SshString.readValue(in);
        }
        readExtended(flags, in);
        return attrs;
    }

    /**
     * Returns 0 without reading when the field's bit is clear. When SUBSECOND_TIMES is set, a
     * 32-bit fraction after the seconds is read and dropped, so only whole seconds are kept.
     */
    private static long readTime(int flags, int flag, InputStream in) throws IOException {
        if ((flags & flag) == 0) {
            return 0;
        }
        long seconds = SshUint64.readLongFrom(in);
        if ((flags & SUBSECOND_TIMES) != 0) {
            SshUint32.readLongFrom(in);
        }
        return seconds;
    }

    @Override
    public void writeTo(OutputStream out, String characterEncoding) throws IOException {
        // Other bits are cleared. For example, flags 0x1A5 (SIZE, PERMISSIONS, MODIFYTIME,
        // OWNERGROUP, SUBSECOND_TIMES) become 0x25, so no owner strings or subsecond parts are
        // expected.
        int present = flags & (SIZE | PERMISSIONS | ACCESSTIME | MODIFYTIME);
        SshUint32.writeIntTo(present, out);
        // Writes ordinal plus one, the reverse of the mapping in readFrom for the first five
        // FileType constants.
        SshByte.writeIntTo(type.ordinal() + 1, out);
        if ((present & SIZE) != 0) {
            SshUint64.writeLongTo(size, out);
        }
        if ((present & PERMISSIONS) != 0) {
            SshUint32.writeIntTo(permissions, out);
        }
        if ((present & ACCESSTIME) != 0) {
            SshUint64.writeLongTo(accessTime, out);
        }
        if ((present & MODIFYTIME) != 0) {
            SshUint64.writeLongTo(modifyTime, out);
        }
    }

    @Override
    public FileType getType() {
        return type;
    }

    public void setType(FileType type) {
        this.type = type;
    }
}
