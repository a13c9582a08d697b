/*
 * Follows the same flow as the explicit FTPS factory but uses an FtpsImplicitTransfer. Host,
 * credentials and port come from the node; proxy, passive mode and the three security settings are
 * then applied from AppContext. The security settings come from the top-level settings for an
 * FtpApplet and from the FTPS options otherwise.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransferApi;
import com.elrorio.filetransfer.FtpsImplicitTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.TransferException;

public class ImplicitFtpsTransferFactory implements SessionFactory {


    public FileTransferApi openConnection(SiteTreeNode node) throws AppException {
        try {
            FtpsImplicitTransfer transfer = new FtpsImplicitTransfer(node.getHost(), node.getUsername(), node.getPassword(), node.getPort());
            configureImplicit(transfer);
            return transfer;
        } catch (Exception e) {
            // Failures while connecting or configuring are rethrown as AppException with the
            // original cause.
            throw new AppException(e);
        }
    }

    private void configureImplicit(FtpsImplicitTransfer transfer) throws Exception {
        applyProxy(transfer);
        transfer.setPassive(AppContext.settings.isPassive());
        if (AppContext.settings.getApplication() instanceof FtpApplet) {
            transfer.setSecurityMode(AppContext.settings.getSecurityMode());
            transfer.setDataChannelProtection(AppContext.settings.getDataChannelProtection());
            transfer.setCommandChannelProtection(AppContext.settings.getCommandChannelProtection());
        } else {
            transfer.setSecurityMode(AppContext.settings.getFtpsOptions().getSecurityMode());
            transfer.setDataChannelProtection(AppContext.settings.getFtpsOptions().getDataChannelProtection());
            transfer.setCommandChannelProtection(AppContext.settings.getFtpsOptions().getCommandChannelProtection());
        }
    }

    /**
     * Accepts the implicit transfer because FtpsImplicitTransfer is a subtype of FtpsTransfer;
     * with no proxy set, the transfer is left unchanged.
     */
    private void applyProxy(FtpsTransfer transfer) throws TransferException {
        if (AppContext.proxy != null)
            transfer.setProxy(AppContext.proxy, new String(AppContext.proxyPassword));
    }
}
