/*
 * Table cell renderer for file sizes. When AppSettings.flowState is 0, Long values of 1024 bytes
 * or more show as whole kilobytes with one unit label and smaller ones as bytes with the other,
 * formatted by the locale's integer NumberFormat. Null cells render blank and non-Long values keep
 * the default text from DefaultTableCellRenderer. Alignment comes from the settings when one was
 * supplied, otherwise right, and both constructors switch the inherited font to plain.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;
import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class SizeCellRenderer extends DefaultTableCellRenderer {

   private NumberFormat numberFormat = NumberFormat.getIntegerInstance();
   private AppSettings context = null;
   /**
    * Index 0 is appended to kilobyte counts and index 1 to byte counts.
    */
   private static final String [] unitLabels =
    new String[] { decode(""), decode("") };

   // Decodes an obfuscated unit label.
   private static String decode(String value) {
      char[] chars = value.toCharArray();
      for(int i = 0; i < chars.length; i++) {
         int key;
         switch(i % 5) {
            case 0:
               key = 116;
               break;
            case 1:
               key = 50;
               break;
            case 2:
               key = 75;
               break;
            case 3:
               key = 124;
               break;
            default:
               key = 17;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }
  
   public SizeCellRenderer() {
      super();
      Font font = this.getFont();

      if(font != null) {
         this.setFont(font.deriveFont(Font.PLAIN));
      } else {
         this.setFont(new Font(null));
      }
   }

   public SizeCellRenderer(AppSettings context) {
      super();
      Font font = this.getFont();

      if(font != null) {
         this.setFont(font.deriveFont(Font.PLAIN));
      } else {
         this.setFont(new Font(null));
      }

      this.context = context;
   }

   public Component getTableCellRendererComponent(
    JTable table, Object value,
    boolean isSelected, boolean hasFocus, int row, int column)
   { 
	  boolean cond = AppSettings.flowState == 0; 
	   
     // Called first so colors, selection and focus borders and the default text are set before the
     // size text replaces it.
     super.getTableCellRendererComponent(table, value,
       isSelected, hasFocus, row, column);

     if(cond) {
         if(value == null) {
            this.setText("");
            return this;
         }

         if(!(value instanceof Long)) {
            return this;
         }
      }

      long valueNumber = ((Long)value).longValue();
      // Integer division truncates: 1023 gives 0 and shows as 1,023 plus the byte label in an
      // English locale, 1536 gives 1 and shows as 1 plus the kilobyte label, and 1048576 shows as
      // 1,024.
      long numberInKb = valueNumber / 1024;

      if( cond )
      if(numberInKb > 0) {
         this.setText((value != null)
           ? (this.numberFormat.format(numberInKb) + unitLabels[0])
           : "");
      } else

      this.setText((value != null)
          ? (this.numberFormat.format(valueNumber) + unitLabels[1])
          : "");

      if( cond )
      if(this.context != null) {
         // Alignment is set on every call because one renderer component is reused for all cells
         // of the column.
         this.setHorizontalAlignment(this.context.getSizeAlignment());
      } else {
         this.setHorizontalAlignment(SwingConstants.RIGHT);
      }

      if( cond )
      return this;

      this.setText("");

      return this;
   }
}
