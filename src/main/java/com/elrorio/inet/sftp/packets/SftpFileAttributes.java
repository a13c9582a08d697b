/*
 * Reads and writes the version 3 attribute block: a 32-bit flag word followed by only the fields
 * whose bits are set, in a fixed order. readFrom keeps the size, permissions and two times, and
 * reads past owner ids and extension pairs so the stream ends just after the block. writeTo sends
 * only the size, permissions and time fields and clears every other flag bit, so the flag word
 * matches what follows it. Subclasses reuse the protected fields and readExtended.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.filesystem.FileType;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File attributes of SFTP version 3: a flag word, then the fields it names.
 */
public class SftpFileAttributes {

    /**
     * Bit values of the flag word; a set bit means its field is present in the block.
     */
    public static final int SIZE = 0x01;
    public static final int UIDGID = 0x02;
    public static final int PERMISSIONS = 0x04;
    public static final int ACMODTIME = 0x08;
    public static final int EXTENDED = 0x80000000;

    public static int controlFlag;

    /**
     * The flag word as it was read; it can still hold bits such as UIDGID or EXTENDED whose fields
     * were skipped.
     */
    protected int flags;
    protected long size;
    protected int permissions;
    protected long accessTime;
    protected long modifyTime;

    public static SftpFileAttributes readFrom(InputStream in, String characterEncoding) throws IOException {
        SftpFileAttributes attrs = new SftpFileAttributes();
        // The flag word comes first because every later read depends on it; a field whose bit is
        // clear is absent from the stream and keeps its default of zero.
        attrs.flags = SshUint32.readIntFrom(in);
        if ((attrs.flags & SIZE) != 0) {
            attrs.size = SshUint64.readLongFrom(in);
        }
        if ((attrs.flags & UIDGID) != 0) {
            // Owner and group ids are read only to keep the stream aligned; they are not kept, and
            // writeTo never sends them.
            SshUint32.readLongFrom(in);
            SshUint32.readLongFrom(in);
        }
        if ((attrs.flags & PERMISSIONS) != 0) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        if ((attrs.flags & ACMODTIME) != 0) {
            // In version 3 both times are 32-bit words, read with readLongFrom into long fields.
            attrs.accessTime = SshUint32.readLongFrom(in);
            attrs.modifyTime = SshUint32.readLongFrom(in);
        }
        readExtended(attrs.flags, in);
        return attrs;
    }

    /**
     * Each extension is a name string followed by a data string, and both are discarded; a count
     * of zero or below skips the loop.
     */
    protected static void readExtended(int flags, InputStream in) throws IOException {
        if ((flags & EXTENDED) != 0) {
            for (int count = SshUint32.readIntFrom(in); count > 0; count--) {
                SshString.readValue(in);
                SshString.readValue(in);
            }
        }
    }

    public void writeTo(OutputStream out, String characterEncoding) throws IOException {
        // Example: flags 0x0F (all four field bits) become 0x0D, because UIDGID is dropped and
        // EXTENDED is dropped as well, so no ids or extension count are expected after the flag
        // word.
        int present = flags & (SIZE | PERMISSIONS | ACMODTIME);
        SshUint32.writeIntTo(present, out);
        if ((present & SIZE) != 0) {
            SshUint64.writeLongTo(size, out);
        }
        if ((present & PERMISSIONS) != 0) {
            SshUint32.writeIntTo(permissions, out);
        }
        if ((present & ACMODTIME) != 0) {
            SshUint32.writeLongTo(accessTime, out);
            SshUint32.writeLongTo(modifyTime, out);
        }
    }

    public long getSize() {
        return size;
    }

    public int getPermissions() {
        return permissions;
    }

    /**
     * Seconds since 1970.
     */
    public long getModifyTime() {
        return modifyTime;
    }

    /**
     * The kind of file that the POSIX type bits of the permissions name.
     */
    public FileType getType() {
        // Masks the four type bits of the mode. For example, 0100644 & 0170000 = 0100000 gives
        // REGULAR, and 0020000 falls to the default and gives SPECIAL. A mode with no type bits,
        // such as one from a block read without PERMISSIONS, gives UNKNOWN.
        switch (permissions & 0170000) {
            case 0100000:
                return FileType.REGULAR;
            case 0040000:
                return FileType.DIRECTORY;
            case 0120000:
                return FileType.SYMLINK;
            case 0:
                return FileType.UNKNOWN;
            default:
                return FileType.SPECIAL;
        }
    }
}
