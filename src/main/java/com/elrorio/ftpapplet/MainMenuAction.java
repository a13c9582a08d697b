/*
 * Configured button that, when notified through ChangeListener.onChange, asks the shared settings
 * to show the connect dialog.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class MainMenuAction extends ConfiguredButton implements ChangeListener {

   public MainMenuAction(ActionListener listener, AppSettings session, String command) {
      super(listener, session, command);
   }

   public void onChange() {
      this.settings.showConnectDialog();
   }

}
