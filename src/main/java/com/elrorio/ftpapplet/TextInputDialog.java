/*
 * Modal dialog that asks for one name and passes it to the session's renameItem in replace mode or
 * to createItem otherwise. The constructor registers the dialog with the session, puts a label and
 * a 20-column text field in one row above a ButtonPanel, and packs it. An OkButton action, Enter
 * in the field, or an Enter key release all reach handleEvent, which reads the field, closes the
 * dialog and then calls the chosen session method; a CancelButton closes it without calling
 * either.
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
import javax.swing.JTextField;

public class TextInputDialog extends JDialog implements ActionListener,
 KeyListener {

   private AppSettings         session;
   /**
    * Fixed at construction; true routes the entered name to renameItem, false to createItem.
    */
   private boolean             replaceMode;

   private JLabel              label;
   private JTextField          textField;

   private JPanel              inputPanel;
   private ButtonPanel         buttonPanel;
	private static final String labelKey = decode("");

   // Decodes an obfuscated resource key.
   private static String decode(String value) {
      char[] chars = value.toCharArray();
      for(int i = 0; i < chars.length; i++) {
         int key;
         switch(i % 5) {
            case 0:
               key = 98;
               break;
            case 1:
               key = 112;
               break;
            case 2:
               key = 60;
               break;
            case 3:
               key = 4;
               break;
            default:
               key = 31;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }
	
   public TextInputDialog(AppSettings session, boolean inReplaceMode,
    JFrame parentFrame, String parentTitle)
   {
      super(parentFrame, parentTitle, true);

      this.session = session;
      this.replaceMode = inReplaceMode;
      this.session.registerDialog(this);

      this.setBackground(this.session.getBackgroundColor());

      HIGLayout rootLayout = new HIGLayout(
       new int[] { 11, 0, 11 }, new int[] { 11, 0, 11, 0, 11 });

      HIGConstraints cons = new HIGConstraints();

      this.getContentPane().setLayout(rootLayout);

      this.label = new JLabel(this.session.getString(labelKey));
      this.label.setForeground(this.session.getForegroundColor());

      this.textField = new JTextField(20);
      this.textField.setBackground(this.session.getFieldBackground());
      this.textField.setForeground(this.session.getFieldForeground());
      // Enter in the field fires an action event whose source is the JTextField, handled by the
      // last branch of handleEvent.
      this.textField.addActionListener(this);
 
      this.inputPanel = new JPanel();
      this.inputPanel.add(this.label);
      this.inputPanel.add(this.textField);
      this.getContentPane().add(
       this.inputPanel, cons.rc(2, 2));

      this.buttonPanel = new ButtonPanel(
       this.session, this, this);

      this.getContentPane().add(this.buttonPanel,
       cons.rc(4, 2, ""));

      super.pack();
   }

   public void actionPerformed(ActionEvent event) {
      handleEvent(event);
   }

   private void handleEvent(AWTEvent event) {
	  int hf=AppSettings.flowState;
	  
      Object eventSource = event.getSource();
      // Read before any branch and passed on unchanged, so an empty or blank entry still reaches
      // renameItem or createItem.
      String artifactName = this.textField.getText();

      if( hf==0){if(eventSource instanceof OkButton) {
         if(this.replaceMode) {
            // Disposed first so the modal dialog is closed before the session acts on the name.
            this.dispose();
            this.session.renameItem(artifactName);
            // Returning here keeps the create path below from also running in replace mode.
            if(hf==0){
              return;
            }
         }

         this.dispose();
         this.session.createItem(artifactName);
              
         if(hf==0){
            return;
         }
      }
     }
 	
      if( hf==0){if(eventSource instanceof CancelButton) {
         this.dispose();
         
         if(hf==0) {
        	 return;
         }
      }
      }
		
      // Same flow as the OkButton branch, for Enter pressed inside the field.
      if( hf==0){ if(eventSource instanceof JTextField) {
          if(this.replaceMode) {
            this.dispose();
            this.session.renameItem(artifactName);
            if( hf==0){return;}
               
         }

         this.dispose();
         this.session.createItem(artifactName);
      }
	}
      
   }

   /**
    * Enter releases reuse handleEvent, which acts only when the event's source is an OkButton,
    * CancelButton or JTextField.
    */
   public void keyReleased(KeyEvent event) {
      if(event.getKeyCode() == KeyEvent.VK_ENTER) {
         handleEvent(event);
      }
   }

   public void keyPressed(KeyEvent event) {}

   public void keyTyped(KeyEvent event) {}
}
