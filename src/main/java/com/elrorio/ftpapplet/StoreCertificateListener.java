/*
 * Records choice value 3 on the certificate dialog and then closes it, so the value is already set
 * when the dialog goes away.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StoreCertificateListener implements ActionListener {
    final CertificateDialog owner;
    
    StoreCertificateListener(CertificateDialog dialog) {
        owner = dialog;
    }
    
    public void actionPerformed(ActionEvent event) {
        CertificateDialog.getChoice(owner).setValue(3);
        CertificateDialog.closeDialog(owner);
    }
}
