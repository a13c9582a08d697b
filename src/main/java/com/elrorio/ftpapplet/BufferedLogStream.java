/*
 * PrintStream that collects println output in a shared buffer and hands it to the GUI in batches
 * instead of line by line. println appends under a lock and starts a zero-delay Swing timer if the
 * timer is not already running. Each timer tick starts a new UpdateTask thread, which can use the
 * package-level static helpers to drain the buffer and reach the registered text areas and the
 * timer. stopTimer halts further ticks.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.Timer;

public class BufferedLogStream extends PrintStream
		implements ActionListener {
	private Vector areas = null;
	private static String separator = decode("").isEmpty() ? null : System.getProperty(decode(""));
	private UpdateTask worker = null;
	private StringBuilder buffer = null;
	/**
	 * Guards buffer: drainBuffer swaps in a new builder while holding this lock, so a line
	 * appended during a drain lands either in the drained text or in the next batch.
	 */
	private Object lock = null;
	private AppSettings app = null;
	private Timer flushTimer = null;

	public BufferedLogStream(AppSettings app, OutputStream out, JTextArea area) {
		super(out);
		this.app = app;
		areas = new Vector();
		areas.add(area);
		worker = new UpdateTask(this);
		buffer = new StringBuilder();
		lock = new Object();
		flushTimer = new Timer(0, this);
	}// constructor

	// XOR-decodes a stored string with this class's key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 96;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 113;
					break;
				case 3:
					key = 26;
					break;
				default:
					key = 115;
					break;
			}// switch
			chars[i] = (char) (chars[i] ^ key);
		}// for
		return (new String(chars).intern());
	}// decode

	@Override
	public void println(String line) {
		synchronized (lock) {
			buffer.append(line + separator);
		}// synchronized
		// Skipping the restart while the timer runs means a burst of println calls starts it once
		// rather than resetting it on every line.
		if (flushTimer.isRunning()) {
			return;
		}//if
		flushTimer.restart();
	}// println

	private String drainBuffer() {
		String b = null;
		synchronized (lock) {
			// Returns null rather than an empty string when nothing is buffered.
			if (buffer.length() > 0) {
				b = buffer.toString();
				buffer = new StringBuilder();
			}// if
		}// synchronized
		return (b);
	}// drainBuffer

	public void stopTimer() {
		flushTimer.stop();
	}// stopTimer

	public void addArea(JTextArea area) {
		areas.add(area);
	}// addArea

	public void actionPerformed(ActionEvent e) {
		new UpdateTask(this).start();
	}// actionPerformed

	static String drain(BufferedLogStream stream) {
		return (stream.drainBuffer());
	}// drain

	static Vector getAreas(BufferedLogStream stream) {
		return (stream.areas);
	}// getAreas

	static Timer getFlushTimer(BufferedLogStream stream) {
		return (stream.flushTimer);
	}// getFlushTimer
}// BufferedLogStream
