/*
 * Creates a file transfer API connection from a site tree node's settings, reporting failure as
 * AppException.
 */
package com.elrorio.ftpapplet;

public interface SessionFactory {
   
   public com.elrorio.filetransfer.FileTransferApi openConnection(SiteTreeNode settings) throws AppException;
}
