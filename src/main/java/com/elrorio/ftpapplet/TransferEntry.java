package com.elrorio.ftpapplet;

import java.io.File;

/**
 * A row of the transfer queue: a local file to upload or a remote entry to download, its run and how far it got.
 */
public class TransferEntry {

	final Object item;
	final TransferManager manager;
	int percent;

	public TransferEntry(File file, FileTransferThread thread) {
		this(file, thread.parent);
	}

	public TransferEntry(FileEntry entry, TransferWorker worker) {
		this(entry, worker.owner);
	}

	private TransferEntry(Object item, TransferManager manager) {
		this.item = item;
		this.manager = manager;
	}

	String getName() {
		return item instanceof File ? ((File) item).getName() : ((FileEntry) item).getName();
	}

	/** Runs the transfer of this row again, on from what its target holds already. */
	public void activate() {
		manager.resume(this);
	}

	void cancel() {
		manager.cancel(item);
	}

	@Override
	public String toString() {
		return getName();
	}
}
