/*
 * Forwards every action event unchanged to FileBrowser.handleAction, so the browser keeps all
 * dispatch logic while this object is the registered listener.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegatingActionListener implements ActionListener {
   final FileBrowser browser;

   DelegatingActionListener(FileBrowser browser) {
      this.browser = browser;
   }

   /**
    * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    */
   public void actionPerformed(ActionEvent actionEvent) {
      browser.handleAction(actionEvent);
   }

}
