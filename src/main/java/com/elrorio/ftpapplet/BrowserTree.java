/*
 * A JTree over the given model that keeps its FileBrowser owner and asks for a 200 by 250 pixel
 * viewport.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

class BrowserTree extends JTree {
	final FileBrowser owner;

	BrowserTree(FileBrowser owner, TreeModel dtm) {
		super(dtm);
		this.owner = owner;
	}// constructor

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return (new Dimension(200, 250));
	}// getPreferredScrollableViewportSize
}// BrowserTree
