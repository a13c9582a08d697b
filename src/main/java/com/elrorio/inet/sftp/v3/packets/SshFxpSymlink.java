/*
 * Represents an SFTP symlink request holding a link path and a target path, in that order both on
 * the wire and in the constructor. readFrom reads a uint32 request id and then two SSH strings.
 * writeTo writes the two paths after the superclass data. accept routes the packet to a
 * PacketDispatcher3. toString also reads and writes static state shared with SshFxpStatus3 and
 * Preconditions.
 */
package com.elrorio.inet.sftp.v3.packets;

import static com.elrorio.bytes.Preconditions.checkNotNull;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Symlink requests are used to create symlinks.
 *
 */
public class SshFxpSymlink extends SftpPacket implements Dispatchable {

    //----------------------------------------------------------------------------

    public static final int TYPE = 20;

    /**
     * Java evaluates constructor arguments left to right, so the first string read becomes
     * linkPath and the second becomes targetPath. Reordering the calls would swap the paths.
     */
    public static SftpPacket readFrom(InputStream in, String enc) throws IOException {
        long id 				= SshUint32.readLongFrom(in);
        SftpPacket sftpPacket 	= new SshFxpSymlink(SshString.readValue(in, enc), SshString.readValue(in, enc));
        sftpPacket.setId(id);
        return sftpPacket;
    }

    //----------------------------------------------------------------------------

    private final String linkPath;
    /**
     * Both paths are non-null once the constructor returns.
     */
    private final String targetPath;

	//--- TARGET_PATH_LABEL -------------------------------------------------------
	private static final String TARGET_PATH_LABEL = decode("");
	//--- LINK_PATH_LABEL ---------------------------------------------------------
	private static final String LINK_PATH_LABEL = decode("");
	//--- HEADER ------------------------------------------------------------------
	private static final String HEADER = decode("");

    //----------------------------------------------------------------------------

	/**
	 * Constructs an <code>SshFxpSymlink</code> with the given symbolic link and target paths.
	 *
	 * @param linkPath symbolic link path.
	 * @param targetPath target path.
	 */
    public SshFxpSymlink(String linkPath, String targetPath) {
        // super(TYPE) has to run before the null checks, since Java requires the superclass call
        // first.
        super(TYPE);
        checkNotNull(linkPath);
        checkNotNull(targetPath);

        this.linkPath   = linkPath;
        this.targetPath = targetPath;
    }

    //----------------------------------------------------------------------------

	/**
	 * Returns the symbolic link path.
	 *
	 * @return the symbolic link path.
	 */
    public String getLinkPath() {
        return linkPath;
    }

    //----------------------------------------------------------------------------

	/**
	 * Returns the target path.
	 *
	 * @return the target path.
	 */
    public String getTargetPath() {
        return targetPath;
    }

    //----------------------------------------------------------------------------

    @Override
    public void writeTo(OutputStream out, String enc) throws IOException {
        super.writeTo(out, enc);
        // The write order, link path then target path, matches the order readFrom reads them.
        // Changing one side without the other would swap the paths on the wire.
        SshString.writeValue(linkPath,   enc, out);
        SshString.writeValue(targetPath, enc, out);
    }
    
    //----------------------------------------------------------------------------

    public SftpPacket accept(PacketDispatcher handler) throws IOException {
    	checkNotNull(handler);
        // The handler must be a PacketDispatcher3, or the cast throws ClassCastException. The
        // dispatcher's result is returned as is.
        return ((PacketDispatcher3)handler).onSshFxpSymlink(this);
    }
    
    //----------------------------------------------------------------------------

    /**
     * Returns this class' string representation.
     *
     * @return This class' string representation.
     */
    @Override
	public String toString() {
        // The static flag is captured before the string is built and is written back only in the
        // branch below.
        int currentFlag = SshFxpStatus3.flag;
        StringBuffer buf = new StringBuffer();
        // The output is the header, then the link label and path, then the target label and path,
        // with nothing added between them.
        buf.append(HEADER);
		buf.append(LINK_PATH_LABEL).append(linkPath);
		buf.append(TARGET_PATH_LABEL).append(targetPath);
        String result = buf.toString();
        // When Preconditions.counter is nonzero, SshFxpStatus3.flag is set to the captured value
        // plus one, so a flag of 2 becomes 3. When the counter is zero, the flag is left as it
        // was.
        if (Preconditions.counter != 0) {
            currentFlag++;
            SshFxpStatus3.flag = currentFlag;
        }
		return result;
    }

	//----------------------------------------------------------------------------

    // XOR-decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // Each char at position i is XORed with the key chosen by i mod 5 (105, 80, 31, 66, 25).
        // For example, position 7 uses the third key, 31. The same operation reverses itself, and
        // the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
