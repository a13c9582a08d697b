/*
 * Asks the site tree to rename the selected site, and reports any exception with a resource string
 * followed by the exception message.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class RenameSiteListener implements ActionListener{
    final SiteButtonPanel source;
    private static final String messageKey = decode("");
    
    RenameSiteListener(SiteButtonPanel buttonPanel) {
        source = buttonPanel;
    }

    private static String decode(String encoded){
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++){
            int mask;
            // Index 3 gives 3 % 5 = 3 and mask 16; XORing again with the same mask restores the
            // char.
            switch(i % 5){
                case 0: mask = 113; break;
                case 1: mask = 66; break;
                case 2: mask = 52; break;
                case 3: mask = 16; break;
                default: mask = 18; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
    
    public void actionPerformed(ActionEvent ev){
        try{
            SiteButtonPanel.getController(source).tree.renameSite();
        }catch(Exception ex){
            // The dialog is parented to the controller and shows the resource text, a space, then
            // the exception's message.
            JOptionPane.showMessageDialog(SiteButtonPanel.getController(source),SiteButtonPanel.getController(source).settings.getString(messageKey)+ " "+ ex.getMessage());
        }
    }
}
