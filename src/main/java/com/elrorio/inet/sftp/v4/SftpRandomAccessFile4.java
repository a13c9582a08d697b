/*
 * Opens a remote file for random access in a version 4 session. The static openHandle builds
 * attributes that mark the file as regular and sends the open request through the version 4
 * client. The public constructor passes the returned handle to the base class and records the file
 * afterwards.
 */
package com.elrorio.inet.sftp.v4;

import static com.elrorio.bytes.Preconditions.checkNotNull;

import com.elrorio.inet.filesystem.FileType;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.filesystem.OpenOption;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.SftpRandomAccessFile;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes4;

public class SftpRandomAccessFile4 extends SftpRandomAccessFile {

	//----------------------------------------------------------------------------

	 private static byte[] openHandle(SftpFile file, OpenMode mode, OpenOption option) throws SftpException {
		// All three arguments are checked before any request is sent, so a null one fails without
		// contacting the server.
		checkNotNull(file);

		checkNotNull(mode);

		checkNotNull(option);

		 // Only the type is set, so the flag word these attributes write is zero and the block is
		 // just that word plus the type byte.
		 SftpFileAttributes4 attributes = new SftpFileAttributes4();
		 attributes.setType(FileType.REGULAR);
		 
		 // The file's client is cast to SftpClient4; a file from a client of another class throws
		 // ClassCastException.
		 return ((SftpClient4)file.getFileSystem()).open(file.getPath(), mode, option, attributes);
	}

	//----------------------------------------------------------------------------

	public SftpRandomAccessFile4(SftpFile file, OpenMode mode, OpenOption option) throws SftpException {
		 // The handle must exist before the base constructor runs, which is why opening happens in
		 // a static call inside this().
		 this(openHandle(file, mode, option), file.getFileSystem());
		 this.file = file;
	}

	//----------------------------------------------------------------------------

	protected SftpRandomAccessFile4(byte[] handle, SftpClient client) {
		// Takes a handle that is already open; it sends no request.
		super(handle, client);
	}

}
