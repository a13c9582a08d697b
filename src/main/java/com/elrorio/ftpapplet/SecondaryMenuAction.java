/*
 * Configured button whose onChange notification is routed to the settings' handleSecondaryAction;
 * the constructor also sets the inherited settings field to the given session.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class SecondaryMenuAction extends ConfiguredButton implements ChangeListener {

   public SecondaryMenuAction(
    ActionListener listener, AppSettings session, String command)
   {
      super(listener, session, command);
      this.settings = session;
   }

   public void onChange() {
      this.settings.handleSecondaryAction();
  }
}
