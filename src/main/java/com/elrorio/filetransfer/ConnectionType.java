package com.elrorio.filetransfer;

/**
 * The transport of the accelerated client.
 */
public enum ConnectionType {
    UDT,
    TCP
}
