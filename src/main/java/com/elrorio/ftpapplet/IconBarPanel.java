/*
 * Lays out a PathField and a CommitButton side by side in one HIGLayout row, with a fixed 5-wide
 * gap between them and extra width going to the field. Every button gets the class-wide ICON for
 * both of its icon arguments. ICON is loaded in the static block from a class resource whose path
 * is built one character at a time. One constructor leaves the button's enabled state untouched,
 * and the other sets it from the secure flag. The panel background comes from AppSettings.
 */
package com.elrorio.ftpapplet;

import cz.autel.dmi.HIGConstraints;
import cz.autel.dmi.HIGLayout;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class IconBarPanel extends JPanel {
    /**
     * Used in two places: the layout puts it in the stretching column, and each CommitButton
     * receives it at construction.
     */
    private PathField pathField;
    static final byte[] EMPTY_BYTES;
    private static final String ICON_RESOURCE;
    /**
     * Set once in the static block and shared by every panel, so each button shows the same image
     * in both icon slots.
     */
    static final ImageIcon ICON;
    
    public IconBarPanel(PathField field, Color buttonColor, AppSettings appSettings) {
        pathField = field;
        initLayout(buttonColor);
        setBackground(appSettings.getBackgroundColor());
    }
    
    public IconBarPanel(PathField field, Color buttonColor, AppSettings appSettings, boolean secure) {
        pathField = field;
        initLayout(buttonColor, secure);
        setBackground(appSettings.getBackgroundColor());
    }
    
    /**
     * Builds the same layout as the one-argument overload, but enables the button only when secure
     * is true.
     */
    private void initLayout(Color buttonColor, boolean secure) {
        CommitButton button = new CommitButton(pathField, ICON, ICON);
        button.setBackground(buttonColor);
        button.setEnabled(secure);
        // Column 1 holds the field, column 2 is a fixed 5-wide spacer, and column 3 holds the
        // button.
        int[] colWidth = {0, 5, 0};
        int[] rowHeight = {0};
        HIGLayout layout = new HIGLayout(colWidth, rowHeight);
        HIGConstraints constraints = new HIGConstraints();
        // HIGLayout numbers columns from 1, so weight 1 on column 1 gives all spare width to the
        // path field while the spacer and the button keep their size.
        layout.setColumnWeight(1, 1);
        setLayout(layout);
        add(pathField, constraints.rc(1, 1));
        add(button, constraints.rc(1, 3));
    }
    
    private void initLayout(Color buttonColor) {
        CommitButton button = new CommitButton(pathField, ICON, ICON);
        button.setBackground(buttonColor);
        int[] colWidth = {0, 5, 0};
        int[] rowHeight = {0};
        HIGLayout layout = new HIGLayout(colWidth, rowHeight);
        HIGConstraints constraints = new HIGConstraints();
        layout.setColumnWeight(1, 1);
        setLayout(layout);
        add(pathField, constraints.rc(1, 1));
        add(button, constraints.rc(1, 3));
    }
    
    static {
        // decode the icon resource path
        char[] chars = "".toCharArray();
        // The key for each char is chosen by its index mod 5, so the key sequence repeats every
        // five characters. For example, index 7 gives 7 % 5 = 2 and uses the case-2 key.
        for (int length = chars.length, i = 0; length > i; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0: {
                    c ^= 0x13;
                    break;
                }
                case 1: {
                    c ^= 0x1C;
                    break;
                }
                case 2: {
                    c ^= 0x7A;
                    break;
                }
                case 3: {
                    c ^= 0x0F;
                    break;
                }
                default: {
                    c ^= 0x2A;
                    break;
                }
            }
            chars[i] = c;
        }
        // Interned, so the path is the same String instance as any equal literal.
        ICON_RESOURCE = new String(chars).intern();
        EMPTY_BYTES = new byte[0];
        // getResource returns null when the path is not on the class path, and ImageIcon's URL
        // constructor then throws, so a missing resource makes class initialization fail.
        ICON = new ImageIcon(IconBarPanel.class.getResource(IconBarPanel.ICON_RESOURCE));
    }
}
