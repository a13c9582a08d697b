package com.elrorio.ftpapplet;

import java.awt.Color;

public class ColorUtil {

	/** The colour of a "#rrggbb" or numeric value; null where there is none. */
	public static Color parseColor(String value) {
		try {
			return Color.decode(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
