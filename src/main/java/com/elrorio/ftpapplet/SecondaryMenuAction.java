package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class SecondaryMenuAction extends ActionButtonBase implements ChangeListener {

   public SecondaryMenuAction(
    ActionListener listener, AppSettings session, String command)
   {
      super(listener, session, command);
      this.session = session;
   }

   public void onChange() {
      this.session.handleSecondaryAction();
  }
}
