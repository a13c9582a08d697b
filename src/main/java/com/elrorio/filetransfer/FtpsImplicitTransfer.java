package com.elrorio.filetransfer;

/**
 * FileTransferApi over implicit FTPS: the control connection is under TLS from its first byte.
 */
public class FtpsImplicitTransfer extends FtpsTransfer {

    public FtpsImplicitTransfer(String host, String user, String password, int port) {
        super(host, user, password, port);
        connection.implicit = true;
    }
}
