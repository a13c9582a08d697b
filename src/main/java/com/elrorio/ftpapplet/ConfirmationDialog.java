/*
 * Modal confirmation dialog that registers itself with the session, shows a label from a session
 * resource string above a ButtonPanel in a HIGLayout grid, and packs to fit. Action events and
 * Enter key releases both go through handleEvent, which dispatches on the class of the event's
 * source. An OkButton source closes the dialog and then asks the session to apply the confirmed
 * action and refresh the view; a CancelButton source only closes it.
 */
package com.elrorio.ftpapplet;

import cz.autel.dmi.HIGConstraints;
import cz.autel.dmi.HIGLayout;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConfirmationDialog extends JDialog
 implements ActionListener, KeyListener {

   private AppSettings         session;

   private JLabel              label;

   private JPanel              contentPanel, buttonPanel;
   /**
    * Resource key for the label text, computed once when the class loads.
    */
   private static final String labelKey = decode("");

   // Decodes an obfuscated resource key.
   private static String decode(String value) {
      // Each character is XORed with one of five fixed values picked by its index modulo 5, so
      // applying the routine twice restores the input; the result is interned.
      char[] chars = value.toCharArray();
      for(int i = 0; i < chars.length; i++) {
         int key;
         switch(i % 5) {
            case 0:
               key = 71;
               break;
            case 1:
               key = 106;
               break;
            case 2:
               key = 37;
               break;
            case 3:
               key = 102;
               break;
            default:
               key = 109;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   public ConfirmationDialog(AppSettings session, JFrame parentFrame,
    String parentTitle)
   {
      super(parentFrame, parentTitle, true);

      this.session = session;
      this.session.registerDialog(this);

      this.setBackground(this.session.getBackgroundColor());

      this.label = new JLabel(this.session.getString(labelKey));
      this.label.setForeground(this.session.getForegroundColor());

      // Three columns and five rows: the 11 entries pad the edges and separate the two rows, while
      // the 0 entries are the cells used below, the label at (2,2) and the buttons at (4,2).
      HIGLayout rootLayout = new HIGLayout(
       new int[] { 11, 0, 11 },
       new int[] { 11, 0, 11, 0, 11 });

      HIGConstraints cons = new HIGConstraints();

      this.contentPanel = new JPanel();
      this.contentPanel.setLayout(rootLayout);

      this.buttonPanel = new ButtonPanel(this.session, this, this);

      this.contentPanel.add(
       this.label, cons.rc(2, 2));
      this.contentPanel.add(
       this.buttonPanel, cons.rc(4, 2, ""));

      super.getContentPane().add(this.contentPanel);
      super.pack();
   }

   public void actionPerformed(ActionEvent event) {
      handleEvent(event);
   }

   private void handleEvent(AWTEvent event) {
	 int hlp=AppSettings.flowState;
      Object eventSource = event.getSource();

      boolean isMatched = eventSource instanceof OkButton;

      if(hlp==0){  if(isMatched) {
         // Disposed first, so the modal dialog is closed before applyConfirmedAction and
         // updateView run.
         this.dispose();
      
         session.applyConfirmedAction();
         session.updateView();
         
         if(hlp == 0){
           return;}
      }

      // Reached only when the source was not an OkButton, so the same flag is re-tested for
      // Cancel.
      isMatched = eventSource instanceof CancelButton;}

      if(isMatched) {
         this.dispose();
      }

   }

   public void keyPressed(KeyEvent event) {}

   /**
    * Enter is handled on release, not press, and goes through the same dispatch as a button
    * action, so what happens depends on which component is the event's source.
    */
   public void keyReleased(KeyEvent event) {
      if(event.getKeyCode() == KeyEvent.VK_ENTER) {
         handleEvent(event);
      }
   }

   public void keyTyped(KeyEvent event) {}
}
