/*
 * Display item for a file listing: it holds a label, one of three type codes, width and height, an
 * optional size, a modification date and icon, and a selection flag. Items sort by label ignoring
 * case, and toString returns the label, so list renderers show it.
 */
package com.elrorio.ftpapplet;

import java.util.Date;

import javax.swing.ImageIcon;

public class FileItem implements Comparable {
	public static final int TYPE_FILE = 0;
	public static final int TYPE_DIRECTORY = 1;
	public static final int TYPE_LINK = 2;

	private int type = TYPE_FILE;
	private String label = "";
	/**
	 * Boxed so that it can stay null until setSize is called.
	 */
	private Long size;
	private Date modified;
	private int width = 0;
	private int height = 0;
	private ImageIcon icon;

	private boolean selected = false;

	public FileItem(String label, int type, int width, int height) {
		this.type = type;
		this.label = label;
		this.width = width;
		this.height = height;
		// New items start selected, even though the field's declared default is false.
		selected = true;
	}// constructor

	public boolean isSelected() {
		return (selected);
	}// isSelected

	public void setSelected(boolean selected) {
		this.selected = selected;
	}// setSelected

	public void setLabel(String label) {
		this.label = label;
	}// setLabel

	public String getLabel() {
		return (label);
	}// getLabel

	/**
	 * Not checked against the three type constants.
	 */
	public void setType(int type) {
		this.type = type;
	}// setType

	public int getType() {
		return (type);
	}// getType

	public void setWidth(int width) {
		this.width = width;
	}// setWidth

	public int getWidth() {
		return (width);
	}// getWidth

	public int getHeight() {
		return (height);
	}// getHeight

	@Override
	public String toString() {
		return (label);
	}// toString

	public Long getSize() {
		return (size);
	}// getSize

	public void setSize(Long size) {
		this.size = size;
	}// setSize

	public void setIcon(ImageIcon icon) {
		this.icon = icon;
	}// setIcon

	public ImageIcon getIcon() {
		return (icon);
	}// getIcon

	public void setModified(Date modified) {
		this.modified = modified;
	}// setModified

	public Date getModified() {
		return (modified);
	}// getModified

	/**
	 * Throws ClassCastException for an argument that is not a FileItem, and NullPointerException
	 * when either label is null; "readme" sorts before "Setup" because 'r' precedes 's' when case
	 * is ignored.
	 */
	public int compareTo(Object o) {
		FileItem fi = (FileItem) o;
		return (toString().compareToIgnoreCase(fi.toString()));
	}// compareTo
}// FileItem
