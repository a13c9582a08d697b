/*
 * Represents an SFTP readlink request that carries one path. readFrom reads the request id and
 * then the path from a stream. writeTo writes the superclass data followed by the path. accept
 * passes the packet to a version-3 dispatcher. The path is fixed at construction and is checked
 * for null.
 */
package com.elrorio.inet.sftp.v3.packets;

import static com.elrorio.bytes.Preconditions.checkNotNull;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Readlink requests are used to read symlinks.
 *
 */
public class SshFxpReadlink extends SftpPacket implements Dispatchable {

    //----------------------------------------------------------------------------

    public static final int TYPE = 19;

    /**
     * Expects a uint32 request id followed by one SSH string in encoding enc. The id is set after
     * construction because the constructor takes only the path.
     */
    public static SftpPacket readFrom(InputStream in, String enc) throws IOException {
        long id 				= SshUint32.readLongFrom(in);
        SftpPacket sftpPacket 	= new SshFxpReadlink(SshString.readValue(in, enc));
        sftpPacket.setId(id);
        return sftpPacket;
    }

    //----------------------------------------------------------------------------

    private final String path;

    //--- LABEL ------------------------------------------------------------------
    private static final String LABEL = decode("");

    //----------------------------------------------------------------------------

	/**
	 * Constructs an <code>SshFxpReadlink</code> with the given source path.
	 *
	 * @param path source path.
	 */
    public SshFxpReadlink(String path) {
        super(TYPE);
        // The null check comes after super(TYPE) because Java requires the superclass call first.
        checkNotNull(path);

        this.path = path;
    }

    //----------------------------------------------------------------------------

	/**
	 * Returns the source path.
	 *
	 * @return the source path.
	 */
    public String getPath() {
        return path;
    }

    //----------------------------------------------------------------------------

    @Override
    public void writeTo(OutputStream out, String enc) throws IOException {
        // The path is appended after whatever the superclass writes, so a reader must consume the
        // superclass data before the path string.
        super.writeTo(out, enc);
        SshString.writeValue(path, enc, out);
    }

    //----------------------------------------------------------------------------

    public SftpPacket accept(PacketDispatcher handler) throws IOException {
        checkNotNull(handler);
        // The cast requires the handler to be a PacketDispatcher3; any other PacketDispatcher type
        // throws ClassCastException. The handler's result is returned unchanged.
        return ((PacketDispatcher3)handler).onSshFxpReadlink(this);
    }

    //----------------------------------------------------------------------------

    /**
     * Returns this class' string representation.
     *
     * @return This class' string representation.
     */
    @Override
	public String toString() {
        // Concatenates the label and the path with no separator added.
        return LABEL + path;
    }

    //----------------------------------------------------------------------------

    // XOR-decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // Each char at position i is XORed with a key picked by i mod 5 (107, 15, 62, 34, 82). For
        // example, position 6 uses the second key, 15. Applying the same XOR twice restores the
        // char, so the function is its own inverse.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

}
