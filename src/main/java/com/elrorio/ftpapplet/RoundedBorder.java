/*
 * Border for a PathField that reserves 18 pixels on every side and draws a rounded outline one
 * shade darker than the component's background.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

class RoundedBorder extends AbstractBorder {

    final PathField owner;

    RoundedBorder(PathField owner, ConstructorMarker marker) {
        this.owner = owner;
    }

    public Insets getBorderInsets(java.awt.Component c, Insets insets) {
        insets.bottom = insets.top = insets.right = insets.left = 18;
        return insets;
    }

    public void paintBorder(java.awt.Component comp, Graphics g, int x, int y, int width, int height) {
        int w = width, h = height;
        g.translate(x, y);

        g.setColor(comp.getBackground().darker());
        // The outline uses 8-pixel arcs and w - 2 by h - 2; a 100 by 20 border is drawn with width
        // 98 and height 18.
        g.drawRoundRect(0, 0, w - 2, h - 2, 8, 8);

        // ---- reset back to 0,0
        g.translate(-x, -y);
    }

    public boolean isBorderOpaque() {
        return true;
    }
}
