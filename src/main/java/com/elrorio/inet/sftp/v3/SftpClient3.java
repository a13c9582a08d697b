/*
 * Carries out version 3 file operations over a session. Each method builds a request packet and
 * sends it through the inherited sendStatusRequest or expect. Requests whose only reply is a
 * status go through sendStatusRequest. Requests that return data go through expect, and its reply
 * is cast to the packet class of the expected type, whose handle, attributes or names are then
 * returned. setupReader registers the status, name and attribute reply classes so that incoming
 * packets of those types can be decoded. list combines open-directory, repeated read-directory and
 * close into one call.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.filesystem.FileSystemFile;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.filesystem.OpenOption;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.sftp.packets.SshFxpOpendir;
import com.elrorio.inet.sftp.packets.SshFxpReaddir;
import com.elrorio.inet.sftp.packets.SshFxpRealpath;
import com.elrorio.inet.sftp.packets.SshFxpRemove;
import com.elrorio.inet.sftp.packets.SshFxpRename;
import com.elrorio.inet.sftp.packets.SshFxpRmdir;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus3;
import com.elrorio.inet.transport.stack.TransportStack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The file operations of SFTP version 3.
 */
public class SftpClient3 extends SftpClient {

    public static final int VERSION = 3;

    public SftpClient3(TransportStack stack, SftpConfiguration conf) throws IOException {
        // setupReader runs before initProtocol, so the version 3 reply classes are registered by
        // the time initProtocol runs.
        this(VERSION, stack, conf);
        setupReader();
        initProtocol();
    }

    protected SftpClient3(int version, TransportStack stack, SftpConfiguration conf) throws IOException {
        // Calls neither setupReader nor initProtocol; only the base constructor runs.
        super(version, stack, conf);
    }

    /**
     * Goes on in version 3 with a session whose version exchange the given client made.
     */
    public SftpClient3(SftpClient session) {
        // Unlike the stack constructor, this one registers the reply classes but does not call
        // initProtocol, so the version exchange is not repeated.
        super(VERSION, session);
        setupReader();
    }

    @Override
    protected void setupReader() {
        // Adds the version 3 status, name and attribute reply classes on top of what the base
        // class registers.
        super.setupReader();
        registerPacket(SshFxpStatus3.TYPE, SshFxpStatus3.class);
        registerPacket(SshFxpName.TYPE, SshFxpName.class);
        registerPacket(SshFxpAttrs.TYPE, SshFxpAttrs.class);
    }

    public FileSystemFile getFile(String path) {
        return new SftpFile(path, this);
    }

    public FileSystemFile getFile(FileSystemFile parent, String path) {
        // The parent is cast to SftpFile, so a FileSystemFile of any other class throws
        // ClassCastException.
        return new SftpFile((SftpFile) parent, path, this);
    }

    public FileSystemFile getFile(FileSystemFile parent, String path, SftpFileAttributes attributes) {
        return new SftpFile((SftpFile) parent, path, attributes, this);
    }

    public void mkdir(String path, SftpFileAttributes attributes) throws SftpException {
        // Returns nothing; the outcome is left to sendStatusRequest, which can throw
        // SftpException.
        sendStatusRequest(new SshFxpMkdir(path, attributes));
    }

    public SftpFileAttributes stat(String path) throws SftpException {
        // stat, lstat and fstat differ only in the request they build; all three share getStat to
        // send it and unwrap the attributes.
        return getStat(new SshFxpStat(path));
    }

    public SftpFileAttributes lstat(String path) throws SftpException {
        return getStat(new SshFxpLstat(path));
    }

    public SftpFileAttributes fstat(byte[] handle) throws SftpException {
        return getStat(new SshFxpFstat(handle));
    }

    public void setStat(String path, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpSetstat(path, attributes));
    }

    public void setFstat(byte[] handle, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpFsetstat(handle, attributes));
    }

    public byte[] open(String path, OpenMode mode, OpenOption option, SftpFileAttributes attributes) throws SftpException {
        return open(new SshFxpOpen(path, mode, option, attributes));
    }

    public byte[] open(SshFxpOpen request) throws SftpException {
        // The reply is cast to SshFxpHandle, and its handle bytes identify the open file in later
        // read, write, stat and close requests.
        return ((SshFxpHandle) expect(request, SshFxpHandle.TYPE)).getHandle();
    }

    public SftpFileAttributes getStat(SftpPacket request) throws SftpException {
        return ((SshFxpAttrs) expect(request, SshFxpAttrs.TYPE)).getAttrs();
    }

    public String realpath(String path) throws SftpException {
        // Takes only the first name of the reply; a reply with no names throws
        // ArrayIndexOutOfBoundsException.
        return ((SshFxpName) expect(new SshFxpRealpath(path), SshFxpName.TYPE)).getNames()[0];
    }

    public void rename(String oldPath, String newPath) throws SftpException {
        sendStatusRequest(new SshFxpRename(oldPath, newPath));
    }

    public void remove(String path) throws SftpException {
        sendStatusRequest(new SshFxpRemove(path));
    }

    public void rmdir(String path) throws SftpException {
        sendStatusRequest(new SshFxpRmdir(path));
    }

    /**
     * The entries of a directory, without "." and "..".
     */
    public List<SftpFile> list(SftpFile dir) throws SftpException {
        // Opens the directory first; the handle it returns is used by every read-directory request
        // and is closed in the finally block.
        byte[] handle = ((SshFxpHandle) expect(new SshFxpOpendir(dir.getPath()), SshFxpHandle.TYPE)).getHandle();
        List<SftpFile> files = new ArrayList<SftpFile>();
        try {
            // The loop has no exit of its own. It ends only when expect throws, and an
            // SftpException with status SSH_FX_EOF counts as the normal end of the listing.
            while (true) {
                SshFxpName name = (SshFxpName) expect(new SshFxpReaddir(handle), SshFxpName.TYPE);
                for (int i = 0; i < name.getNames().length; i++) {
                    if (!name.getNames()[i].equals(".") && !name.getNames()[i].equals("..")) {
                        // Each kept entry becomes a child of dir that carries the attributes from
                        // the same reply, at the same index.
                        files.add((SftpFile) getFile(dir, name.getNames()[i], name.getAttrs()[i]));
                    }
                }
            }
        } catch (SftpException e) {
            if (e.getStatus() != SftpException.SSH_FX_EOF) {
                // Any status other than end-of-file is thrown on, after the handle has been
                // closed.
                throw e;
            }
        } finally {
            // The handle is closed whether the listing ends normally or by error.
            close(handle);
        }
        return files;
    }
}
