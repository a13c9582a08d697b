package com.elrorio.inet.cookie;

/**
 * A control connection that a data transfer reports its end to.
 */
public interface FtpSession {

    void finishTransfer() throws CookieException;
}
