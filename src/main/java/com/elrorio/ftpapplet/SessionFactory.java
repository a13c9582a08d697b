package com.elrorio.ftpapplet;

public interface SessionFactory {
   
   public com.elrorio.filetransfer.j openConnection(SiteTreeNode settings) throws AppException;
}
