package com.incors.plaf.alloy;

import java.util.HashMap;
import java.util.Map;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Stand-in for the commercial Alloy look and feel (not served by any registry): Swing's plain
 * Metal look and feel, with a store for the properties that the client sets before installing it.
 */
public class AlloyLookAndFeel extends MetalLookAndFeel {

	private static final Map<String, String> PROPERTIES = new HashMap<>();

	public static void setProperty(String key, String value) {
		PROPERTIES.put(key, value);
	}
}
