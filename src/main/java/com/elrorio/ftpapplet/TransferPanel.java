/*
 * Shows file transfers as a table with percentage bars above a read-only log, in a vertical split.
 * Callers feed it through addTransfer, the progress updaters and completeTransfer, which all
 * forward to the table model, and through appendLog or getStream for log text. Right-clicking the
 * table while a row is selected, or the log while it has text, opens a popup menu. Those menu
 * items are labelled and matched by entries of the static strings table. The package-level static
 * getters give listener classes in this package access to the private components.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransferProgressEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

public class TransferPanel extends BasePanel {

	/**
	 * The application settings.
	 */
	private AppSettings settings = null;

	/**
	 * The table component.
	 */
	private JTable table = null;

	/**
	 * The split pane component.
	 */
	private JSplitPane splitPane = null;

	/**
	 * The table model.
	 */
	private TransferTableModel tableModel = null;

	/**
	 * The table popup menu.
	 */
	private TransferPopupMenu tablePopupMenu = null;

	/**
	 * The log popup menu.
	 */
	private JPopupMenu logPopupMenu = null;

	/**
	 * The log area.
	 */
	private JTextArea logArea = null;

	/**
	 * Label and property-name table, six slots filled the same way by the static block below.
	 * Slots 1 and 2 label the log menu, slots 3 to 5 label the table menu, and slot 0 names a
	 * system property used by appendLog.
	 */
	private static final String[] strings;

	static {
		String[] s = new String[6];
		// The key cycles through five values, so characters at index i and i + 5 are XOR-ed with
		// the same key before the result is interned.
		char[] ac = "".toCharArray();
		int l = ac.length;
		for (int i = 0; l > i; i++) {
			char c = ac[i];
			char c1;
			switch (i % 5) {
			case 0:
				c1 = '\023';
				break;

			case 1:
				c1 = 'H';
				break;

			case 2:
				c1 = '0';
				break;

			case 3:
				c1 = '8';
				break;

			default:
				c1 = 'c';
				break;
			}
			ac[i] = (char) (c ^ c1);
		}

		s[0] = (new String(ac)).intern();
		ac = "".toCharArray();
		l = ac.length;
		for (int j = 0; l > j; j++) {
			char c = ac[j];
			char c2;
			switch (j % 5) {
			case 0:
				c2 = '\023';
				break;

			case 1:
				c2 = 'H';
				break;

			case 2:
				c2 = '0';
				break;

			case 3:
				c2 = '8';
				break;

			default:
				c2 = 'c';
				break;
			}
			ac[j] = (char) (c ^ c2);
		}

		s[1] = (new String(ac)).intern();
		ac = "".toCharArray();
		l = ac.length;
		for (int k = 0; l > k; k++) {
			char c = ac[k];
			char c3;
			switch (k % 5) {
			case 0:
				c3 = '\023';
				break;

			case 1:
				c3 = 'H';
				break;

			case 2:
				c3 = '0';
				break;

			case 3:
				c3 = '8';
				break;

			default:
				c3 = 'c';
				break;
			}
			ac[k] = (char) (c ^ c3);
		}

		s[2] = (new String(ac)).intern();
		ac = "".toCharArray();
		l = ac.length;
		for (int i1 = 0; l > i1; i1++) {
			char c = ac[i1];
			char c4;
			switch (i1 % 5) {
			case 0:
				c4 = '\023';
				break;

			case 1:
				c4 = 'H';
				break;

			case 2:
				c4 = '0';
				break;

			case 3:
				c4 = '8';
				break;

			default:
				c4 = 'c';
				break;
			}
			ac[i1] = (char) (c ^ c4);
		}

		s[3] = (new String(ac)).intern();
		ac = "".toCharArray();
		l = ac.length;
		for (int j1 = 0; l > j1; j1++) {
			char c = ac[j1];
			char c5;
			switch (j1 % 5) {
			case 0:
				c5 = '\023';
				break;

			case 1:
				c5 = 'H';
				break;

			case 2:
				c5 = '0';
				break;

			case 3:
				c5 = '8';
				break;

			default:
				c5 = 'c';
				break;
			}
			ac[j1] = (char) (c ^ c5);
		}

		s[4] = (new String(ac)).intern();
		ac = "".toCharArray();
		l = ac.length;
		for (int k1 = 0; l > k1; k1++) {
			char c = ac[k1];
			char c6;
			switch (k1 % 5) {
			case 0:
				c6 = '\023';
				break;

			case 1:
				c6 = 'H';
				break;

			case 2:
				c6 = '0';
				break;

			case 3:
				c6 = '8';
				break;

			default:
				c6 = 'c';
				break;
			}
			ac[k1] = (char) (c ^ c6);
		}

		s[5] = (new String(ac)).intern();
		strings = s;

	}

	/**
	 * Action router used for popup action events.
	 * 
	 */
	class ActionRouter implements ActionListener {
		/**
		 * Matches the command against the table popup labels: slots 5 and 3 both ask the popup
		 * menu for its server, slot 4 cancels, and any other command is ignored.
		 */
		public void actionPerformed(ActionEvent e) {
			boolean bSearch = e.getActionCommand().equals(strings[5]);
			if (bSearch) {
				getTablePopupMenu(TransferPanel.this).getServer();
				return;
			}
			bSearch = e.getActionCommand().equals(strings[3]);
			if (bSearch) {
				getTablePopupMenu(TransferPanel.this).getServer();
				return;
			}
			bSearch = e.getActionCommand().equals(strings[4]);
			if (bSearch) {
				getTablePopupMenu(TransferPanel.this).cancel();
				return;
			}
		}
	}

	/**
	 * Class to handle mouse events on the table.
	 * 
	 */
	class TableMouseHandler extends MouseAdapter {

		private JTable table;

		public TableMouseHandler(JTable table) {
			this.table = table;
		}

		public void mouseClicked(MouseEvent e) {
			// Only a right-click (button 3) made while a row is selected opens the menu, at the
			// click point within the table.
			if (e.getSource() == table && table.getSelectedRow() != -1) {
				if (e.getButton() == MouseEvent.BUTTON3) {
					getTablePopupMenu(TransferPanel.this).show(table, e.getX(),
							e.getY());
				}
			}
		}
	}

	/**
	 * Class to listen to mouse events for view in the log panel.
	 * 
	 */
	class PopupMenuHandler extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			if (e.getSource() == getLogAreaOf(TransferPanel.this)) {
				// The menu is not shown while the log is empty, since there is nothing to clear or
				// copy.
				if (e.getButton() == MouseEvent.BUTTON3
						&& getLogAreaOf(TransferPanel.this).getText().length() > 0) {
					getLogPopupMenu(TransferPanel.this).show(
							getLogAreaOf(TransferPanel.this), e.getX(),
							e.getY());
				}
			}
		}
	}

	/**
	 * Class to listen to an action event on a popup menu.
	 * 
	 */
	class PopupActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String action = e.getActionCommand();
			// Slot 2 empties the log; slot 1 places the whole log text on the system clipboard.
			boolean bClear = action.equals(strings[2]);

			if (bClear) {
				getLogAreaOf(TransferPanel.this).setText("");
				return;
			}
			bClear = action.equals(strings[1]);
			if (bClear) {
				StringSelection contents = new StringSelection(
						getLogAreaOf(TransferPanel.this).getText());
				Clipboard clipboard = Toolkit.getDefaultToolkit()
						.getSystemClipboard();
				clipboard.setContents(contents, null);
				return;
			}
		}
	}

	/**
	 * Class to render the progress indicator.
	 * 
	 */
	class ProgressCellRenderer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			BarGraph component = new BarGraph();
			int percentage = 0;
			// String values are trimmed, parsed as a double and truncated, so " 42.9 " draws 42%;
			// text that does not parse leaves 0%. Any other value must be an Integer.
			if (value instanceof String) {
				String stringValue = ((String) value).trim();
				try {
					Double doubleValue = new Double(stringValue);
					percentage = doubleValue.intValue();
				} catch (NumberFormatException e) {
				}
			} else {
				percentage = ((Integer) value).intValue();
			}
			String text = percentage + "%"; //$NON-NLS-1$
			component.setPercent(percentage, text);
			component.setBackground(settings.getBackgroundColor());
			component.setForeground(settings.getBackgroundColor());
			return component;
		}
	}

	public TransferPanel(final AppSettings settings) {
		super(settings);
		setLayout(new GridLayout(1, 0));
		this.settings = settings;
		// Both log menu items share one listener and use their label as action command, so each
		// command string equals the displayed text.
		ActionListener actionListener = new CopyActionListener(this, null);
		logPopupMenu = new JPopupMenu();
		JMenuItem item = new JMenuItem(strings[2]);
		settings.applyFont(item);
		item.setActionCommand(strings[2]);
		item.addActionListener(actionListener);
		logPopupMenu.add(item);

		item = new JMenuItem(strings[1]);
		item.setActionCommand(strings[1]);
		settings.applyFont(item);
		item.addActionListener(actionListener);
		logPopupMenu.add(item);
		// createTablePanel and createLogPanel run here and assign tableModel, tablePopupMenu and
		// logArea, so no update or log method can be used before this line.
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, createTablePanel(),
				createLogPanel());
		splitPane.setOneTouchExpandable(true);
		// With the log shown, the divider splits the configured height in half, so 300 puts it at
		// 150. Otherwise it sits at the full height with zero size, which hides the log.
		if (settings.showTransferLog()) {
			splitPane.setDividerLocation(settings.getTransferPanelHeight() / 2);
		} else {
			splitPane.setDividerLocation(settings.getTransferPanelHeight());
			splitPane.setDividerSize(0);
		}
		add(splitPane);
		// Keeps the natural width but fixes the preferred height to the configured panel height.
		setPreferredSize(new Dimension(getPreferredSize().width, settings
				.getTransferPanelHeight()));
		initComponents();
	}

	/**
	 * Appends the specified string to the actual transfer log.
	 * 
	 * @param log
	 *            The string to append.
	 */
	public void appendLog(String log) {
		// When slot 0 is non-empty, the text is followed by the system property it names. The
		// caret then moves to the end so the newest text scrolls into view.
		logArea.append(log + (strings[0].isEmpty() ? null : System.getProperty(strings[0])));
		logArea.setCaretPosition(logArea.getDocument().getLength());
	}

	/** A stream whose lines go to the log. */
	public PrintStream getStream() {
		// Each call returns a new stream over its own byte buffer, writing into the same log area.
		return new BufferedLogStream(settings, new ByteArrayOutputStream(), logArea);
	}

	/**
	 * Gets the text area containing the log.
	 * 
	 * @return the text area containing the log
	 */
	public JTextArea getLogArea() {
		return logArea;
	}

	/**
	 * Creates the log panel component.
	 * 
	 * @return the log panel component
	 */
	private JComponent createLogPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1, 0));

		logArea = new JTextArea();
		logArea.setFont(settings.getTextFont());
		// Long log lines scroll horizontally because wrapping is off.
		logArea.setLineWrap(false);
		logArea.setVisible(true);
		logArea.setEditable(false);
		logArea.setWrapStyleWord(true);
		// Two listeners are attached: the inner handler and the package-level one that is given
		// this panel.
		logArea.addMouseListener(new PopupMenuHandler());
		logArea.addMouseListener(new com.elrorio.ftpapplet.PopupMenuHandler(this));

		JScrollPane scroller = new JScrollPane(logArea);
		scroller.setBorder(BorderFactory.createEmptyBorder());
		panel.add(scroller);
		return panel;
	}

	/**
	 * Creates the table panel component.
	 * 
	 * @return the table panel component
	 */
	private JComponent createTablePanel() {
		tableModel = new TransferTableModel(this);
		table = new JTable(tableModel);
		table.addMouseListener(new TableMouseHandler(table));
		table.addMouseListener(new com.elrorio.ftpapplet.TableMouseHandler(this, table));
		table.setRowSelectionAllowed(true);
		// Single selection keeps the popup actions on exactly one row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tablePopupMenu = new TransferPopupMenu(TransferPanel.this);
		// These items get no explicit action command, so Swing reports their label text as the
		// command, which is what the router compares against.
		JMenuItem item = new JMenuItem(strings[5]);
		settings.applyFont(item);
		com.elrorio.ftpapplet.ActionRouter actionRouter = new com.elrorio.ftpapplet.ActionRouter(this, null);
		item.addActionListener(actionRouter);
		tablePopupMenu.add(item);

		item = new JMenuItem(strings[3]);
		settings.applyFont(item);
		item.addActionListener(actionRouter);
		tablePopupMenu.add(item);

		item = new JMenuItem(strings[4]);
		settings.applyFont(item);
		item.addActionListener(actionRouter);
		tablePopupMenu.add(item);
		ProgressCellRenderer progressRenderer = new ProgressCellRenderer();
		// Columns 0 and 1 get the progress renderer, so the table model must have at least two
		// columns, each holding Integer or numeric String values.
		int i = 0;
		do {
			if (i >= 2)
				break;
			table.getColumnModel().getColumn(i).setCellRenderer(
					progressRenderer);
			i++;

		} while (true);
		JScrollPane scroller = new JScrollPane(table);
		scroller.setBorder(BorderFactory.createEmptyBorder());
		return scroller;
	}

	/**
	 * Clears the rows in the table.
	 */
	public void clearRows() {
		tableModel.clearRows();
	}

	/**
	 * Adds a new transfer to the table.
	 * 
	 * @param entry
	 *            The transfer info.
	 */
	public void addTransfer(TransferEntry entry) {
		tableModel.addTransfer(entry);
	}

	public void reloadRows() {
		tableModel.reloadRows();
	}

	/**
	 * Completes the current transfer.
	 */
	public void completeTransfer() {
		tableModel.completeTransfer();
	}

	/**
	 * Updates the data transfer progress of a local file.
	 * 
	 * @param e
	 *            The progress event.
	 * @param f
	 *            The file being transferred.
	 * @param offset
	 *            The byte count added to the event's counts.
	 * @param progressPercent
	 *            Passed on to the table model.
	 */
	public void updateFileProgress(FileTransferProgressEvent e, File f,
			long offset, int progressPercent) {
		// The offset is added to both counts before the percentage is taken. For example, 100 of
		// 300 bytes with offset 100 gives 200 of 400, and 20000 / 400 = 50. The division is
		// integer division on longs, and a zero total reports 100.
		long totalBytes = e.getTotalBytes() + offset;
		long bytesCompleted = e.getBytes() + offset;
		double percent = totalBytes == 0 ? 100 : (bytesCompleted * 100) / totalBytes;
		tableModel.updateFileProgress(totalBytes, bytesCompleted, (int) percent,
				f, progressPercent);
	}

	/**
	 * Updates the data transfer progress of a remote entry.
	 * 
	 * @param e
	 *            The progress event.
	 * @param entry
	 *            The entry being transferred.
	 * @param offset
	 *            The byte count added to the event's counts.
	 * @param progressPercent
	 *            Passed on to the table model.
	 */
	public void updateRemoteProgress(FileTransferProgressEvent e,
			FileEntry entry, long offset, int progressPercent) {
		// Same arithmetic as updateFileProgress, applied to a remote entry.
		long totalBytes = e.getTotalBytes() + offset;
		long bytesCompleted = e.getBytes() + offset;
		double percent = totalBytes == 0 ? 100 : (bytesCompleted * 100) / totalBytes;
		tableModel.updateRemoteProgress(totalBytes, bytesCompleted, (int) percent,
				entry, progressPercent);
	}

	/**
	 * These static accessors let the listener classes reach the private fields of a given panel.
	 */
	static TransferPopupMenu getTablePopupMenu(TransferPanel transferpanel) {
		return transferpanel.tablePopupMenu;
	}

	static JPopupMenu getLogPopupMenu(TransferPanel transferpanel) {
		return transferpanel.logPopupMenu;
	}

	static JTextArea getLogAreaOf(TransferPanel transferpanel) {
		return transferpanel.logArea;
	}

	static TransferTableModel getTableModel(TransferPanel transferpanel) {
		return transferpanel.tableModel;
	}
}
