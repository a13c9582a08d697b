package com.elrorio.ftpapplet;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Moves the lines a BufferedLogStream holds into its text areas; with none left, it stops the stream's timer.
 */
class UpdateTask extends Thread {

	private final BufferedLogStream stream;

	UpdateTask(BufferedLogStream stream) {
		this.stream = stream;
	}

	@Override
	public void run() {
		final String text = BufferedLogStream.drain(stream);
		if (text == null) {
			BufferedLogStream.getFlushTimer(stream).stop();
			return;
		}
		SwingUtilities.invokeLater(() -> {
			for (Object area : BufferedLogStream.getAreas(stream)) {
				((JTextArea) area).append(text);
			}
		});
	}
}
