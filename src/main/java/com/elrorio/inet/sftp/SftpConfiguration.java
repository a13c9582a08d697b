package com.elrorio.inet.sftp;

/**
 * Protocol options of an SFTP session: the charset of file names.
 */
public class SftpConfiguration {

    private String charset = "UTF-8";

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
}
