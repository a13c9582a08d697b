/*
 * Chooses a concrete session factory for each site. It looks up the node's directory value in a
 * map of class names, creates that class reflectively and delegates openConnection to it.
 */
package com.elrorio.ftpapplet;

import java.util.Map;

import com.elrorio.bytes.Preconditions;
import com.elrorio.filetransfer.FileTransferApi;

public class ProtocolTransferFactory implements SessionFactory {

    private final Map<String, String> classNames;

    public ProtocolTransferFactory(Map<String, String> classNames) {
        Preconditions.checkNotNull(classNames);
        this.classNames = classNames;
    }

    public FileTransferApi openConnection(SiteTreeNode node) throws AppException {
        try {
            SessionFactory factory = resolveFactory(node);
            return factory.openConnection(node);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    private SessionFactory resolveFactory(SiteTreeNode node) throws Exception {
        String directory = node.getDirectory();
        String className = classNames.get(directory);
        // The named class needs an accessible no-argument constructor; an unmapped key or a failed
        // load ends as an AppException from openConnection.
        return (SessionFactory) Class.forName(className).newInstance();
    }


}
