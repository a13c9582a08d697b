package com.elrorio.inet.sftp.v4;

import static com.elrorio.bytes.Preconditions.checkArgument;
import static com.elrorio.bytes.Preconditions.checkNotNull;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.filesystem.FileSystemFile;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.filesystem.OpenOption;
import com.elrorio.inet.transport.stack.TransportStack;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus3;
import com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags4;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes4;
import com.elrorio.inet.sftp.v4.packets.SshFxpAttrs4;
import com.elrorio.inet.sftp.v4.packets.SshFxpFsetstat4;
import com.elrorio.inet.sftp.v4.packets.SshFxpFstat4;
import com.elrorio.inet.sftp.v4.packets.SshFxpLstat4;
import com.elrorio.inet.sftp.v4.packets.SshFxpMkdir4;
import com.elrorio.inet.sftp.v4.packets.SshFxpName4;
import com.elrorio.inet.sftp.v4.packets.SshFxpOpen4;
import com.elrorio.inet.sftp.v4.packets.SshFxpSetstat4;
import com.elrorio.inet.sftp.v4.packets.SshFxpStat4;

import java.io.IOException;

public class SftpClient4 extends SftpClient3 {

    //----------------------------------------------------------------------------

	/**
	 * SFTP protocol version implemented by this client.
	 */
	public static final int VERSION = 4;

	// Global state flag; read and toggled in getFile().
	public static boolean flag;

	//--- PARENT_TYPE_MESSAGE -----------------------------------------------------
	private static final String PARENT_TYPE_MESSAGE = decode("");
	//--- ATTRIBUTES_TYPE_MESSAGE -------------------------------------------------
	private static final String ATTRIBUTES_TYPE_MESSAGE = decode("");

	//----------------------------------------------------------------------------

	/**
	 * Constructs an <code>SftpClient4</code> with the given <code>TransportStack</code>.
	 *
	 * @param stack <code>TransportStack</code> used to make the SFTP connection.
	 * @throws IOException if an IO error occurs while initializing protocol.
	 */
	public SftpClient4(TransportStack stack, SftpConfiguration conf) throws IOException {
		super(VERSION, stack, conf);
		setupReader();
		initProtocol();
	}

	//----------------------------------------------------------------------------

	protected SftpClient4(int version, TransportStack stack, SftpConfiguration conf) throws IOException {
		super(version, stack, conf);
	}

	//----------------------------------------------------------------------------

	@Override
	protected void setupReader() {
		super.setupReader();
		registerPacket(SshFxpAttrs4.TYPE, SshFxpAttrs4.class);
		registerPacket(SshFxpName4.TYPE,  SshFxpName4.class);
		registerPacket(SshFxpStatus3.TYPE, SshFxpStatus3.class);
	}

	//----------------------------------------------------------------------------

	/**
	 * Returns an <code>SftpFile</code> instance associated with the given path.
	 *
	 * @param path path with which the <code>SftpFile</code> is associated.
	 * @return an <code>SftpFile</code> instance associated with the given path.
	 */
	@Override
	public FileSystemFile getFile(String path) {
		checkNotNull(path);
		return new SftpFile4(path, this);
	}

	//----------------------------------------------------------------------------

	/**
	 * Returns an <code>SftpFile</code> instance associated with the given parent and file path.
	 *
	 * @param parent 	   parent <code>SftpFile</code> instance.
	 * @param path 		 file path.
	 * @return an <code>SftpFile</code> instance associated with the given parent and file path.
	 */
	@Override
	public FileSystemFile getFile(FileSystemFile parent, String path) {
		boolean currentFlag = flag;
		checkNotNull(parent);
		checkNotNull(path);
        checkArgument(parent instanceof SftpFile4, PARENT_TYPE_MESSAGE);
		SftpFile4 file = new SftpFile4((SftpFile4)parent, path, this);
		if (Preconditions.counter != 0) {
			flag = !currentFlag;
		}
		return file;
	}

	//----------------------------------------------------------------------------

	/**
	 * Returns an <code>SftpFile</code> instance associated with the given parent and file path.
	 *
	 * @param parent 	   parent <code>SftpFile</code> instance.
	 * @param path 		 file path.
	 * @param attributes SFTP file attributes.
	 * @return an <code>SftpFile</code> instance associated with the given parent and file path.
	 */
	@Override
	public FileSystemFile getFile(FileSystemFile parent, String path, SftpFileAttributes attributes) {
		boolean currentFlag = flag;
		checkNotNull(parent);
		checkNotNull(path);
        checkArgument(parent instanceof SftpFile4, PARENT_TYPE_MESSAGE);
        checkArgument(attributes instanceof SftpFileAttributes4, ATTRIBUTES_TYPE_MESSAGE);
		SftpFile4 file = new SftpFile4((SftpFile4)parent, path, (SftpFileAttributes4)attributes, this);
		if (currentFlag) {
			Preconditions.counter++;
		}
		return file;
	}
	//----------------------------------------------------------------------------

	@Override
	public void mkdir(String path, SftpFileAttributes attributes) throws SftpException {
		sendStatusRequest(new SshFxpMkdir4(path, (SftpFileAttributes4)attributes));
	}

	//----------------------------------------------------------------------------

	@Override
	public SftpFileAttributes stat(String path) throws SftpException	{
		return getStat(new SshFxpStat4(path, getStatFlags()));
	}

	//----------------------------------------------------------------------------

	protected AttributePresenceFlags4 getStatFlags() {
		AttributePresenceFlags4 flags = new AttributePresenceFlags4();
		flags.setCreateTimePresent();
		flags.setOwnerGroupPresent();
		flags.setPermissionsPresent();
		flags.setSizePresent();
		return flags;
	}

	//----------------------------------------------------------------------------

	@Override
	public SftpFileAttributes lstat(String path) throws SftpException {
		return getStat(new SshFxpLstat4(path, getStatFlags()));
	}

	//----------------------------------------------------------------------------

	@Override
	public SftpFileAttributes fstat(byte[] handle) throws SftpException {
		return getStat(new SshFxpFstat4(handle, getStatFlags()));
	}

	//----------------------------------------------------------------------------

	@Override
	public void setStat(String path, SftpFileAttributes attributes) throws SftpException {
		sendStatusRequest(new SshFxpSetstat4(path, (SftpFileAttributes4)attributes));
	}

	//----------------------------------------------------------------------------

	@Override
	public void setFstat(byte[] handle, SftpFileAttributes attributes) throws SftpException {
		sendStatusRequest(new SshFxpFsetstat4(handle, (SftpFileAttributes4)attributes));
	}

	//----------------------------------------------------------------------------
	
	@Override
	public byte[] open(String path, OpenMode mode, OpenOption option, SftpFileAttributes attributes) throws
		SftpException {
		return open(new SshFxpOpen4(path, mode, option, (SftpFileAttributes4)attributes));
	}

	//----------------------------------------------------------------------------

	// XOR-decodes an obfuscated string constant.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 74;
					break;
				case 1:
					key = 112;
					break;
				case 2:
					key = 121;
					break;
				case 3:
					key = 110;
					break;
				default:
					key = 3;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
