/*
 * Handles the add-site action of the site button panel. It asks the panel's controller tree to add
 * a site, then reloads the controller. Any failure is shown in a message dialog over the
 * controller, with a resource string in front of the exception message.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class AddSiteListener implements ActionListener {
   final SiteButtonPanel panel;
   private static final String errorKey = decode("");

   // Decodes an obfuscated resource key.
   private static String decode(String value) {
      // Each character is XORed with one of five fixed keys chosen by its position modulo 5.
      // Position 0 uses 23, position 1 uses 22, and the cycle starts again at position 5. The
      // result is interned.
      char[] chars = value.toCharArray();
      for(int i = 0; i < chars.length; i++) {
         int key;
         switch(i % 5) {
            case 0:
               key = 23;
               break;
            case 1:
               key = 22;
               break;
            case 2:
               key = 59;
               break;
            case 3:
               key = 57;
               break;
            default:
               key = 48;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }
   
   AddSiteListener(SiteButtonPanel panel) {
      this.panel = panel;
   }

   /**
    * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    */
   public void actionPerformed(ActionEvent e) {
      try {
         SiteButtonPanel.getController(panel).tree.addSite();
         // Reload runs only after addSite succeeds; an exception from either call skips the rest
         // and goes to the dialog.
         SiteButtonPanel.getController(panel).reload();
      } catch(Exception ex) {
         JOptionPane.showMessageDialog(SiteButtonPanel.getController(panel), SiteButtonPanel.getController(panel).settings.getString(errorKey) + " " + ex.getMessage());
      }
   }

}
