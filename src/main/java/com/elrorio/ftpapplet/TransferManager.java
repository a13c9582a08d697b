package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * One run of transfers on a connection of its own: uploads through a FileTransferThread, downloads through a
 * TransferWorker. It answers their questions, and refreshes the list they wrote to when they end.
 */
public class TransferManager {

	private static final Object[] ANSWERS = { "Overwrite", "Skip", "Overwrite all" };

	private final AppSettings settings;
	private final boolean upload;
	private final Vector files;
	private final long offset;
	private boolean allConfirmed;
	private boolean failed;
	private boolean stopped;
	private FileTransferThread uploader;
	private TransferWorker downloader;

	/** The files are Files to upload or FileEntries to download; a positive offset resumes them. */
	TransferManager(AppSettings settings, boolean upload, Vector files, long offset) {
		this.settings = settings;
		this.upload = upload;
		this.files = files;
		this.offset = offset;
		allConfirmed = offset > 0;
	}

	void start() {
		settings.transfers.add(this);
		Vector targets = settings.listedNames(upload);
		if (upload) {
			uploader = new FileTransferThread(this, this, files, targets);
			uploader.setLogArea(settings.getQueue().getLogArea());
			uploader.start();
		} else {
			downloader = new TransferWorker(this, this, files, targets);
			downloader.showProgress(settings.getQueue().getLogArea());
			downloader.start();
		}
	}

	void stop() {
		stopped = true;
		if (upload) {
			uploader.addAllPaths();
		} else {
			downloader.markAllDone();
		}
	}

	void cancel(Object item) {
		if (upload) {
			uploader.addCompletedPath(((File) item).getAbsolutePath());
		} else {
			downloader.markDone(((FileEntry) item).getName());
		}
	}

	void resume(TransferEntry entry) {
		long done = 0;
		if (upload) {
			try {
				done = settings.getClient().getFileSize(entry.getName());
			} catch (Exception e) {
				// nothing of it on the server yet
			}
		} else {
			done = new File(settings.getLocalDirectory(), entry.getName()).length();
		}
		Vector again = new Vector();
		again.add(entry.item);
		new TransferManager(settings, upload, again, done).start();
	}

	void restart() {
		new TransferManager(settings, upload, files, 0).start();
	}

	static AppSettings getSettings(TransferManager manager) {
		return manager.settings;
	}

	static boolean isInList(TransferManager manager, File file, Vector names) {
		return names.contains(file.getName());
	}

	static boolean isInList(TransferManager manager, FileEntry entry, Vector names) {
		return names.contains(entry.getName());
	}

	/** 0 overwrites, 1 skips, 2 overwrites this and all the others. */
	static int askConfirmation(TransferManager manager, File file, int count) {
		return ask(manager, file.getName());
	}

	static int askConfirmation(TransferManager manager, FileEntry entry, int count) {
		return ask(manager, entry.getName());
	}

	private static int ask(TransferManager manager, String name) {
		int[] answer = { -1 };
		try {
			SwingUtilities.invokeAndWait(() -> answer[0] = JOptionPane.showOptionDialog(
					manager.settings.getTopLevelContainer(), name, null, JOptionPane.DEFAULT_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, ANSWERS, ANSWERS[0]));
		} catch (Exception e) {
			// unanswered: skipped
		}
		return answer[0] < 0 ? 1 : answer[0];
	}

	static long getOffset(TransferManager manager) {
		return manager.offset;
	}

	/** Folders go to the engine's tree transfers (AppSettings.isMultiThreaded), so none come here. */
	static void handleDirectory(TransferManager manager, File directory) {
	}

	static boolean isDeleteAfterTransfer(TransferManager manager) {
		return false;
	}

	static void transferFinished(TransferManager manager) {
		AppSettings settings = manager.settings;
		settings.transfers.remove(manager);
		SwingUtilities.invokeLater(manager.upload ? settings::refreshRemote : settings::refreshLocal);
		if (manager.failed && !manager.stopped) {
			settings.showMessage(null, null);
		}
	}

	void transferFailed() {
		failed = true;
	}

	boolean isAllConfirmed() {
		return allConfirmed;
	}

	void setAllConfirmed(boolean confirmed) {
		allConfirmed = confirmed;
	}

	/** One connection a run: the parallel transfers that more would take are never started. */
	int getThreadCount() {
		return 1;
	}

	void startThreads(int count) {
	}

	void finishThreads(int count) {
	}
}
