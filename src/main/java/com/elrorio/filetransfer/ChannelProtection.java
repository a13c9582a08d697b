package com.elrorio.filetransfer;

/**
 * Whether an FTPS channel runs encrypted or in the clear.
 */
public enum ChannelProtection {
    PRIVATE, CLEAR
}
