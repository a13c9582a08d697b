/*
 * Image filter that halves every pixel's alpha and keeps its colour.
 */
package com.elrorio.ftpapplet;

import java.awt.image.RGBImageFilter;

class TranslucentFilter
		extends RGBImageFilter {
	final ImageOwner owner;

	public TranslucentFilter(ImageOwner owner) {
		super();
		this.owner = owner;
		canFilterIndexColorModel = true;
	}// constructor

	@Override
	public int filterRGB(int x, int y, int rgb) {
		// Keeps the RGB bits and sets alpha a to (a+1)>>1, so 255 becomes 128 and 1 stays 1.
		return ((rgb & 0xffffff) | (((rgb >>> 24) + 1) >> 1 << 24));
	}// filterRGB

}// TranslucentFilter
