/*
 * Decides whether to accept a server's SSL certificate and keeps the outcome in the shared
 * AppSettings. showCertificate marks the session as prompted and records the peer chain. It then
 * either accepts the chain from the known-certificate store or opens a dialog on it, and
 * isAccepted reads the decision back. Both methods are synchronized on the handler.
 */
package com.elrorio.ftpapplet;

import javax.net.ssl.SSLSession;

/**
 * The certificate handler class.
 *
 */
class CertificateHandler implements com.elrorio.inet.d.CertificateCheck {

	/**
	 * Known certificate to compare against; when null, every chain that is still undecided goes to
	 * the dialog.
	 */
	final CertificateInfo store;

	final AppSettings settings;
    
    CertificateHandler(AppSettings settings, CertificateInfo store) {
        this.settings = settings;
        this.store = store;
    }

    /**
     * Implements the non-interactive method for authenticating the SSL
     * session.
     *
     * @return true to accept; false to reject
     */
    public synchronized boolean isAccepted() {
        // Accept outright only when a prompt has happened and its decision is 1.
        boolean bAccept = AppSettings.isCertificatePrompted(settings);
        
        if (bAccept) {
            bAccept = AppSettings.getCertificateDecision(settings) == 1;
        }
        
        if (!bAccept) {
            boolean certificateUserAccepted = AppSettings.isCertificatePrompted(settings);
            if (certificateUserAccepted) {
                // Decision 3 also accepts, and it also saves the certificate through the settings.
                certificateUserAccepted = (AppSettings.getCertificateDecision(settings) == 3);
                if (certificateUserAccepted) {
                    AppSettings.storeCertificate(settings);
                }
            }
            bAccept = certificateUserAccepted;
        }
        
        return bAccept;
    }

    /**
     * Implements the interactive call for authenticating the SSL session.
     *
     * @param session
     */
    public synchronized void showCertificate(SSLSession session) {
        try {
            AppSettings.setCertificatePrompted(settings, true);
            // A non-zero decision means the session was already resolved, so the stored chain and
            // any dialog are left as they are.
            if (AppSettings.getCertificateDecision(settings) != 0) {
                return;
            }
            AppSettings.setCertificateChain(settings, session.getPeerCertificates());
            if (store != null) {
                boolean bAccept = checkStore(store);
                if (bAccept) {
                    return;
                }
            }
            MainFrame frame = new MainFrame();
            AppSettings.setCertificateDialog(settings, new CertificateDialog(settings,
                    AppSettings.getCertificateChain(settings)[0], frame));
            AppSettings.centerWindow(AppSettings.getCertificateDialog(settings));
            AppSettings.getCertificateDialog(settings).setVisible(true);
        } catch (Exception e) {
            try {
                AppSettings.getFileTransfer(settings).disconnect();
            } catch (com.elrorio.filetransfer.TransferException te) {
                te.printStackTrace();
            }
        }

    }
    
    /**
     * A match against the stored certificate sets decision 1 and skips the dialog.
     */
    private boolean checkStore(CertificateInfo store) {
        boolean bExists = store.matches(new CertificateInfo(AppSettings.getCertificateChain(settings)[0]));
        if (bExists) {
            AppSettings.setCertificateDecision(settings, 1);
        }
        return bExists;
    }
}
