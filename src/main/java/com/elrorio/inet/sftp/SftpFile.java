/*
 * Represents one remote path served by an SftpClient3, building child paths by joining them to the
 * parent's path with one slash. Attributes given by a listing are kept; otherwise getAttributes
 * fetches them once with stat and caches them for the directory, size, date and permission
 * getters.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.FilePermissions;
import com.elrorio.inet.filesystem.FileSystemFile;
import com.elrorio.inet.filesystem.FileType;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;

import java.util.Date;

/**
 * A remote file: its path, and its attributes as a listing gave them or as a stat fetches them.
 */
public class SftpFile implements FileSystemFile {

    protected final String path;
    protected final SftpClient3 fileSystem;
    protected SftpFileAttributes attributes;

    public SftpFile(String path, SftpClient3 fileSystem) {
        this.path = path;
        this.fileSystem = fileSystem;
    }

    public SftpFile(SftpFile parent, String path, SftpClient3 fileSystem) {
        // Example: parent "/home" and "a.txt" give "/home/a.txt", while parent "/" gives "/a.txt"
        // without a doubled slash.
        this(parent.path.endsWith("/") ? parent.path + path : parent.path + "/" + path, fileSystem);
    }

    public SftpFile(SftpFile parent, String path, SftpFileAttributes attributes, SftpClient3 fileSystem) {
        this(parent, path, fileSystem);
        this.attributes = attributes;
    }

    public SftpClient3 getFileSystem() {
        return fileSystem;
    }

    public String getPath() {
        return path;
    }

    public String getFilename() {
        // With no slash, lastIndexOf gives -1, so the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public SftpFileAttributes getAttributes() throws SftpException {
        if (attributes == null) {
            attributes = fileSystem.stat(path);
        }
        return attributes;
    }

    public boolean isDirectory() throws SftpException {
        return getAttributes().getType() == FileType.DIRECTORY;
    }

    public long getFilesize() throws SftpException {
        return getAttributes().getSize();
    }

    public Date getDate() throws SftpException {
        // The modify time is in seconds and Date takes milliseconds, so 1000 seconds become
        // 1000000.
        return new Date(getAttributes().getModifyTime() * 1000);
    }

    public FilePermissions getPermissions() throws SftpException {
        return new FilePermissions(getAttributes().getPermissions(), this);
    }

    public boolean getSymbolicLink() {
        // Looks only at cached attributes and never calls stat, so it is false until a listing or
        // a getter has loaded them.
        return attributes != null && attributes.getType() == FileType.SYMLINK;
    }
}
