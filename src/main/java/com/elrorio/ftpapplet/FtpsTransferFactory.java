/*
 * Opens an FTPS session for a site node. It builds an FtpsTransfer from the node's host,
 * credentials and port, then applies the shared proxy and passive mode from AppContext. Last it
 * sets the security mode and both channel protections. Those three values come from the top-level
 * settings when the running application is an FtpApplet, and from the FTPS options otherwise.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransferApi;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.TransferException;

public class FtpsTransferFactory implements SessionFactory {

    public FileTransferApi openConnection(SiteTreeNode node) throws AppException {
        try {
            FtpsTransfer transfer = new FtpsTransfer(
                    node.getHost(), node.getUsername(), node.getPassword(), node.getPort());
            configure(transfer);
            return transfer;
        } catch (Exception e) {
            // Any failure in construction or configuration reaches the caller as an AppException
            // wrapping the cause.
            throw new AppException(e);
        }
    }

    private void configure(FtpsTransfer transfer) throws Exception {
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

    private void applyProxy(FtpsTransfer transfer) throws TransferException {
        if (AppContext.proxy != null)
            transfer.setProxy(AppContext.proxy, new String(AppContext.proxyPassword));
    }
}
