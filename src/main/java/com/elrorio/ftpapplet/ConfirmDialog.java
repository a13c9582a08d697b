/*
 * Modal confirmation dialog that shows one localized message above a ButtonPanel, laid out on a
 * HIGLayout grid. The constructor registers the dialog with the AppSettings controller, takes its
 * colors from it and packs the window. Button actions and Enter key releases both go to
 * handleEvent. There an OkButton disposes the dialog and then calls reloadOpenFolder or
 * continueAction, as the constructor flag chose, and a CancelButton only disposes it.
 */
package com.elrorio.ftpapplet;

import cz.autel.dmi.HIGConstraints;
import cz.autel.dmi.HIGLayout;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConfirmDialog extends JDialog implements ActionListener, KeyListener{
    
    /**
     * The AppSettings that supplies strings and colors and receives the follow-up call after OK.
     */
    private AppSettings controller;
    private JLabel messageLabel;
    private JPanel contentPanel;
    private JPanel buttonPanel;
    /**
     * Chooses the OK follow-up: true reloads the open folder, false calls continueAction.
     */
    private boolean reloadOnClose;
    /**
     * Resource key built by decode and looked up with getString to get the label text.
     */
    private static final String labelKey = decode("");
    ImageIcon icon;

    /**
     * XORs each character with a mask picked by index % 5; indexes 1 and 3 share mask 15, so index
     * 8 (8 % 5 = 3) also uses 15.
     */
    private static String decode(String encoded){
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++){
            int mask;
            switch(i % 5){
                case 0: mask = 122; break;
                case 1: mask = 15; break;
                case 2: mask = 83; break;
                case 3: mask = 15; break;
                default: mask = 50; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public ConfirmDialog(AppSettings anApplet,boolean reloadOpenFolder, JFrame aFrame, String title){
        // The true argument makes the dialog modal, so the caller's setVisible(true) blocks until
        // handleEvent disposes it.
        super(aFrame,title,true);
        controller = anApplet;
        reloadOnClose = reloadOpenFolder;
        this.controller.registerDialog(this);
        this.setBackground(controller.getBackgroundColor());

        // create label
        messageLabel = new JLabel(anApplet.getString(labelKey));
        messageLabel.setForeground(anApplet.getForegroundColor());


        // Columns and rows 2 and 4 hold the components, with fixed 11-unit gaps around them; the
        // label sits at row 2, column 2 and the buttons at row 4, column 2.
        int[] colFormat = new int[]{11, 0, 11};
        int[] rowFormat = new int[]{11, 0, 11, 0, 11};
        HIGLayout grid = new HIGLayout(colFormat, rowFormat);
        HIGConstraints higc = new HIGConstraints();

        // create panel to hold label
        contentPanel = new JPanel();
        contentPanel.setLayout(grid);

        // button panel reporting its events to this dialog
        buttonPanel = new ButtonPanel(anApplet,this,this);

        // add items to panel grid
        contentPanel.add(messageLabel,higc.rc(2,2));
        contentPanel.add(buttonPanel,higc.rc(4,2,""));


        // add panel to dialog window
        this.getContentPane().add(contentPanel);
        // pack sizes the window from the grid's preferred sizes, so it must come after the panel
        // is added.
        this.pack();
    }
    
    public void actionPerformed(ActionEvent ev){
        handleEvent(ev);
    }
    
    /**
     * Only releasing Enter counts, and the source-type check in handleEvent means the key event
     * must come from an OK or Cancel button; Enter on any other component does nothing.
     */
    public void keyReleased(KeyEvent ev){
        int keyCode = ev.getKeyCode();
        if(keyCode == KeyEvent.VK_ENTER){
            handleEvent(ev);
        }
    }
    
    public void keyPressed(KeyEvent e){
    }
    
    public void keyTyped(KeyEvent e){
    }
    
    /**
     * Dispatches on the class of the event source; events from any other source are ignored.
     */
    private void handleEvent(AWTEvent ev){
        Object source = ev.getSource();
        if (source instanceof OkButton){
            if(reloadOnClose){
                // The dialog is disposed before the controller call in both OK branches, so it is
                // already closed when the reload or continuation starts.
                this.dispose();
                this.controller.reloadOpenFolder();
            }else{
                this.dispose();
                this.controller.continueAction();

            }
        }else if(source instanceof CancelButton){
            this.dispose();
        }
    }

}
