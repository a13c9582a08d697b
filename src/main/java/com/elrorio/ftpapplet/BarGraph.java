/*
 * Draws an outlined bar, filled in the foreground colour to the given percent of its width, with
 * the text centred over it.
 */
package com.elrorio.ftpapplet;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A progress bar with its text.
 */
public class BarGraph extends JComponent {

	private int percent;
	private String text = "";

	public void setPercent(int percent, String text) {
		this.percent = percent;
		this.text = text;
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getForeground());
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		// Multiplying before dividing keeps small widths from rounding to zero: width 200 at 37
		// percent fills 74 pixels.
		g.fillRect(0, 0, getWidth() * percent / 100, getHeight());
		// XOR keeps the text visible on both the filled and empty parts.
		g.setXORMode(Color.WHITE);
		FontMetrics metrics = g.getFontMetrics(getFont());
		g.drawString(text, (getWidth() - metrics.stringWidth(text)) / 2, (getHeight() + metrics.getAscent()) / 2 - 1);
	}
}
