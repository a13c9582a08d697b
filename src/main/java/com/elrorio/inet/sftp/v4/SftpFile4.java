/*
 * Remote file bound to a version 4 client. Each constructor only forwards to SftpFile, and its
 * parameter types keep a version 4 file from being built with a parent, client or attributes of
 * another version.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes4;

/**
 * A remote file of an SFTP version 4 session.
 */
public class SftpFile4 extends SftpFile {

    public SftpFile4(String path, SftpClient4 fileSystem) {
        super(path, fileSystem);
    }

    public SftpFile4(SftpFile4 parent, String path, SftpClient4 fileSystem) {
        super(parent, path, fileSystem);
    }

    public SftpFile4(SftpFile4 parent, String path, SftpFileAttributes4 attributes, SftpClient4 fileSystem) {
        super(parent, path, attributes, fileSystem);
    }
}
