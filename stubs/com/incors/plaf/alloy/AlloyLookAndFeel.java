package com.incors.plaf.alloy;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Stand-in for the commercial Alloy look and feel (not served by any registry): Swing's plain
 * Metal look and feel, which ignores the properties that the client sets.
 */
public class AlloyLookAndFeel extends MetalLookAndFeel {

	public static void setProperty(String key, String value) {
	}
}
