/*
 * A transfer handler that passes every import to the context's handleImport, with importing on
 * unless an applet parameter turns it off.
 */
package com.elrorio.ftpapplet;

import javax.swing.JComponent;

public class FileDropHandler extends BaseTransferHandler {
  private static final String optionKey;
  
  
  public FileDropHandler(AppSettings context) {
    super(context);
    
    boolean on = true;
    // A missing parameter leaves importing on; any value other than "true", ignoring case, turns
    // it off.
    if (this.context.getParameter(optionKey)!=null) {
      on = Boolean.valueOf(context.getParameter(optionKey));
    }
    setImportEnabled(on);
  }

  @Override
  protected void performImport(JComponent c) {
    this.context.handleImport();
  }

  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0: mask = 102; break;
        case 1: mask = 80; break;
        case 2: mask = 125; break;
        case 3: mask = 40; break;
        default: mask = 75; break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  static {
  optionKey = decode("");
  }

}
