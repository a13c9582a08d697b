/*
 * Background thread that moves log lines from a shared queue into a JTextArea. run drains the
 * queue once. Each line that starts with the error or the warning prefix is swapped for a fixed
 * replacement, then added to a StringBuilder. The buffer is pushed to the text area in batches of
 * five, and any remainder is flushed once the queue is seen empty. This applies while
 * AppSettings.flowGuard is 0. The running flag is volatile so other threads can poll isRunning
 * during the drain.
 */
package com.elrorio.ftpapplet;

import java.util.Queue;

import javax.swing.JTextArea;

public class LogWriter extends Thread {
    /**
     * Filled elsewhere; this thread only checks and removes from it and never waits for new lines.
     */
    private final Queue<String> queue;
    private final JTextArea textArea;
    /**
     * Holds translated lines that have not yet reached the text area; it is emptied together with
     * the pendingLines reset.
     */
    private final StringBuilder buffer;
    /**
     * Volatile because isRunning is meant to be read from threads other than this one.
     */
    private volatile boolean running;
    /**
     * Counts the lines now in buffer. It is only changed from run's call chain, and it is reset to
     * 0 on every flush.
     */
    private int pendingLines;
    final AppSettings owner;
    private static final String WARNING_PREFIX;
    private static final String WARNING_REPLACEMENT;
    private static final String ERROR_REPLACEMENT;
    private static final String ERROR_PREFIX;
    private static final String NEWLINE = "\n";
    private static final int MAX_PENDING_LINES = 5;
    
    /**
     * Only stores the collaborators; nothing is read or written until start runs run on the new
     * thread.
     */
    public LogWriter(AppSettings settings, Queue source, JTextArea area) {
        super();
        owner = settings;
        queue = source;
        textArea = area;
        buffer = new StringBuilder();
    }
    
    /**
     * The order is required: running is set before any draining and cleared only after the final
     * flush, so isRunning stays true until every drained line has reached the text area.
     */
    @Override
    public void run() {
        initialize();
        drainQueue();
        finish();
    }
    
    public boolean isRunning() {
        return running;
    }
    
    private void initialize() {
        running = true;
        pendingLines = 0;
    }
    
    /**
     * Removes and appends lines until the queue is seen empty. With flowGuard 0 the loop repeats;
     * otherwise it ends after at most one line.
     */
    private void drainQueue() {
        int flowGuard = AppSettings.flowGuard;
        do {
            // Checked before remove because Queue.remove throws NoSuchElementException on an empty
            // queue.
            if (!queue.isEmpty()) {
                appendLine(translateLine(queue.remove()));
            } else {
                break;
            }
            if (flowGuard == 0) {
                continue;
            }
        } while (flowGuard == 0);
    }
    
    private void finish() {
        // show lines still waiting in the buffer
        if (pendingLines > 0) {
            flushToTextArea();
        }
        running = false;
    }
    
    /**
     * Returns ERROR_REPLACEMENT for a line starting with ERROR_PREFIX, WARNING_REPLACEMENT for one
     * starting with WARNING_PREFIX, and otherwise the line unchanged. When flowGuard is nonzero
     * the warning test is skipped, and an error-prefix match yields WARNING_REPLACEMENT instead.
     */
    private String translateLine(String line) {
        int flowGuard = AppSettings.flowGuard;
        // Tested first, so a line that starts with both prefixes is treated by the error rule.
        boolean result = line.startsWith(ERROR_PREFIX);
        if (flowGuard == 0) {
            if (result) {
                return ERROR_REPLACEMENT;
            }
            result = line.startsWith(WARNING_PREFIX);
        }
        if (result) {
            return WARNING_REPLACEMENT;
        }
        return line;
    }
    
    private void appendLine(String line) {
        buffer.append(line).append(NEWLINE);
        ++pendingLines;
        LogWriter writer = this;
        if (AppSettings.flowGuard == 0) {
            if (writer.pendingLines != MAX_PENDING_LINES) {
                return;
            }
            writer = this;
        }
        writer.flushToTextArea();
    }
    
    /**
     * Sends the whole buffer in a single append call, so the text area is updated once per batch
     * rather than once per line.
     */
    private void flushToTextArea() {
        String text = buffer.toString();
        textArea.append(text);
        pendingLines = 0;
        // setLength(0) empties the builder but keeps its capacity for the next batch.
        buffer.setLength(0);
    }
    
    static {
        // decode the line prefixes and their replacements
        char[] chars = "".toCharArray();
        // This and the three loops after it all use the same five keys, picked by index mod 5.
        for (int length = chars.length, i = 0; length > i; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0: {
                    c ^= 0x6;
                    break;
                }
                case 1: {
                    c ^= 0x47;
                    break;
                }
                case 2: {
                    c ^= 0x13;
                    break;
                }
                case 3: {
                    c ^= 0x1B;
                    break;
                }
                default: {
                    c ^= 0x4B;
                    break;
                }
            }
            chars[i] = c;
        }
        // The four results are interned and assigned in order: WARNING_PREFIX here, then
        // ERROR_REPLACEMENT, ERROR_PREFIX and WARNING_REPLACEMENT, each from its own literal.
        WARNING_PREFIX = new String(chars).intern();
        chars = "".toCharArray();
        for (int length = chars.length, j = 0; length > j; ++j) {
            char c = chars[j];
            switch (j % 5) {
                case 0: {
                    c ^= 0x6;
                    break;
                }
                case 1: {
                    c ^= 0x47;
                    break;
                }
                case 2: {
                    c ^= 0x13;
                    break;
                }
                case 3: {
                    c ^= 0x1B;
                    break;
                }
                default: {
                    c ^= 0x4B;
                    break;
                }
            }
            chars[j] = c;
        }
        ERROR_REPLACEMENT = new String(chars).intern();
        chars = "".toCharArray();
        for (int length = chars.length, k = 0; length > k; ++k) {
            char c = chars[k];
            switch (k % 5) {
                case 0: {
                    c ^= 0x6;
                    break;
                }
                case 1: {
                    c ^= 0x47;
                    break;
                }
                case 2: {
                    c ^= 0x13;
                    break;
                }
                case 3: {
                    c ^= 0x1B;
                    break;
                }
                default: {
                    c ^= 0x4B;
                    break;
                }
            }
            chars[k] = c;
        }
        ERROR_PREFIX = new String(chars).intern();
        chars = "".toCharArray();
        for (int length = chars.length, l = 0; length > l; ++l) {
            char c = chars[l];
            switch (l % 5) {
                case 0: {
                    c ^= 0x6;
                    break;
                }
                case 1: {
                    c ^= 0x47;
                    break;
                }
                case 2: {
                    c ^= 0x13;
                    break;
                }
                case 3: {
                    c ^= 0x1B;
                    break;
                }
                default: {
                    c ^= 0x4B;
                    break;
                }
            }
            chars[l] = c;
        }
        WARNING_REPLACEMENT = new String(chars).intern();
    }
}
