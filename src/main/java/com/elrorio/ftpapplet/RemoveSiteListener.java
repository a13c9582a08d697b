/*
 * Asks the site tree to remove the selected site. Any failure is shown in a dialog whose text is a
 * resource string, looked up by a key unmasked once at class load, followed by the exception
 * message.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class RemoveSiteListener implements ActionListener {
   final SiteButtonPanel panel;
   /**
    * Unmasked once when the class loads and reused by every click.
    */
   private static final String errorKey = decode("");

   // Decodes an obfuscated resource key.
   private static String decode(String value) {
      char[] chars = value.toCharArray();
      for(int i = 0; i < chars.length; i++) {
         int key;
         // The key cycles by position: index 7 gives 7 % 5 = 2, so that char is XORed with 5.
         switch(i % 5) {
            case 0:
               key = 16;
               break;
            case 1:
               key = 100;
               break;
            case 2:
               key = 5;
               break;
            case 3:
               key = 90;
               break;
            default:
               key = 30;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      // Interned, so equal keys share one String instance.
      return new String(chars).intern();
   }
   
   RemoveSiteListener(SiteButtonPanel panel) {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent event) {
      try {
         SiteButtonPanel.getController(panel).tree.removeSite();
      } catch(Exception ex) {
         JOptionPane.showMessageDialog(SiteButtonPanel.getController(panel), SiteButtonPanel.getController(panel).settings.getString(errorKey) + " " + ex.getMessage());
      }

   }

}
