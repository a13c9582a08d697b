package com.elrorio.ftpapplet;

/**
 * A row of the transfer queue; the transfers that add rows come with a later issue.
 */
public class FileEntry2 {
}
