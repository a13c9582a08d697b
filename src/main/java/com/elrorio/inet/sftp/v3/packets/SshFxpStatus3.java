package com.elrorio.inet.sftp.v3.packets;

import static com.elrorio.bytes.Preconditions.checkNotNull;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus3 extends SshFxpStatus {

    //----------------------------------------------------------------------------

    public static SftpPacket readFrom(InputStream in, String enc) throws IOException {
        long id 				 = SshUint32.readLongFrom(in);
        SftpPacket sftpPacket = new SshFxpStatus3(SshUint32.readIntFrom(in), SshString.readValue(in, enc), SshString.readValue(in, enc));
        sftpPacket.setId(id);
        return sftpPacket;
    }

    //----------------------------------------------------------------------------

    protected final String message;
    protected final String languageTag;

    // Global state flag; read by toString() of the SFTP packets and updated by SshFxpSymlink.toString().
    public static int flag;

    //--- MESSAGE_LABEL -----------------------------------------------------------
    private static final String MESSAGE_LABEL = decode("");
    //--- LANGUAGE_TAG_LABEL ------------------------------------------------------
    private static final String LANGUAGE_TAG_LABEL = decode("");

    //----------------------------------------------------------------------------

    /**
     * Constructs an <code>SshFxpStatus3</code> with the given status code, error message, and language
     * tag.
     *
     * @param statusCode the status code.
     * @param message 	the error message associated with the error status.
     * @param languageTag 	a language tag.
     */
	public SshFxpStatus3(int statusCode, String message, String languageTag) {
        super(statusCode);
        checkNotNull(message);
		checkNotNull(languageTag);

        this.message = message;
        this.languageTag = languageTag;
    }

    //----------------------------------------------------------------------------

    /**
     * Returns the error message.
	 *
	 * @return the error message.
     */
    public String getMessage() {
        return message;
    }

    //----------------------------------------------------------------------------

    /**
	 * Return the language tag.
	 *
	 * @return the language tag.
     */
	public String getLanguageTag() {
		return languageTag;
	}

	//----------------------------------------------------------------------------

    @Override
    public void writeTo(OutputStream out, String enc) throws IOException {
        super.writeTo(out, enc);
        SshString.writeValue(message, enc, out);
		SshString.writeValue(languageTag, enc, out);
    }

    //----------------------------------------------------------------------------

    /**
     * Returns this class' string representation.
     *
     * @return This class' string representation.
     */
    @Override
	public String toString() {
        int currentFlag = SshFxpStatus3.flag;
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        buf.append(MESSAGE_LABEL).append(message);
        buf.append(LANGUAGE_TAG_LABEL).append(languageTag).append("");
        String result = buf.toString();
        if (currentFlag != 0) {
            Preconditions.counter++;
        }
		return result;
    }

	//----------------------------------------------------------------------------

    // XOR-decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
