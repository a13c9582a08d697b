/*
 * Holds a file's name, directory flag and hidden flag, all fixed at construction, plus a size that
 * stays zero until setSize is called.
 */
package com.elrorio.ftpapplet;

public class FileEntry {
	private String name = "";
	private boolean directory = false;
	private boolean hidden = false;
	private long size = 0;

	public FileEntry(String name, boolean directory, boolean hidden) {
		this.name = name;
		this.directory = directory;
		this.hidden = hidden;
	}// constructor

	public boolean isDirectory() {
		return (directory);
	}// isDirectory

	public boolean isHidden() {
		return (hidden);
	}// isHidden

	public String getName() {
		return (name);
	}// getName

	public long getSize() {
		return (size);
	}// getSize

	public void setSize(long size) {
		this.size = size;
	}// setSize
}// FileEntry
