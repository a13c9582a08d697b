/*
 * Builds and shows the site manager dialog: a site settings panel and button bar, optionally
 * beside a site tree, all driven by one file-list model built from the settings' connection.
 * Construction runs buildLayout, which shows the dialog modally, so the constructor returns only
 * once the dialog is hidden. connectSite ends the dialog and hands the saved site and the model to
 * a new transfer thread.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JSplitPane;

public class FtpAppletDialog extends JDialog {

	protected FileTree tree;

	private SiteSettingsPanel browser;

	private SiteButtonPanel toolbar;

	private FileListModel fileSystem;

	AppSettings settings;

	private Connection connection;
	
	private boolean modal = true;

	/**
	 * The two constructors differ only in the owner type; a failure in either is printed, and the
	 * partly built dialog is kept.
	 */
	public FtpAppletDialog(AppSettings settings, JFrame owner, String title,
			boolean modal) {
		super(owner, title);
		try {
			this.settings = settings;
			connection = settings.getConnection();
			fileSystem = new DefaultFileSystem(connection);
			this.modal = modal;
			buildLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public FtpAppletDialog(AppSettings settings, Frame owner, String title, boolean modal) {
		super(owner, title);
		try {
			this.settings = settings;
			connection = settings.getConnection();
			fileSystem = new DefaultFileSystem(connection);
			this.modal = modal;
			buildLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void buildLayout() {
		try {
			// The dialog is always modal here; the modal flag is passed only to the settings
			// panel.
			setModal(true);
			getContentPane().setBackground(settings.getBackgroundColor());
			toolbar = new SiteButtonPanel(this, settings);
			browser = new SiteSettingsPanel(settings, modal, this);
			if (fileSystem.isLoaded()) {
				browser.setSelectedSite(fileSystem.getSelectedEntry());
			}
			browser.setListener(fileSystem);
			// Listeners from both panels are registered before initialize, so they receive any
			// events it raises.
			if (settings.showSiteTree()) {
				tree = new FileTree(fileSystem);
				tree.applySettings(settings.getTreeSettings());
				tree.addListener(browser.treeListener);
				tree.addListener(toolbar.treeHandler);
				tree.addListener(toolbar.treeSelectionListener);
				tree.addListener(browser.treeHandler);
				tree.initialize();
				JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
						tree, browser);
				split.setContinuousLayout(true);
				split.setOneTouchExpandable(true);
				getContentPane().setLayout(new BorderLayout());
				getContentPane().add(split);
				getContentPane().add(toolbar);
				setDefaultCloseOperation(DISPOSE_ON_CLOSE);
				tree.setBrowser(browser);
			} else {
				getContentPane().setLayout(new BorderLayout());
				getContentPane().add(browser);
				getContentPane().add(toolbar);
				setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			}
			pack();
			AppSettings.centerWindow(this);
			// For a modal dialog, setVisible blocks here until the dialog is closed.
			setVisible(true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void reload() {
		browser.clear();
	}

	public void commit() throws Exception {
		browser.saveSite();
		// Without a tree only the site is saved.
		if (tree == null)
			return;
		tree.selectSite(browser.selectedSite);
	}

	public void connectSite() {
		// The old session is closed and its state cleared before the edited site is saved and made
		// current, so the transfer thread starts with the saved site and no earlier state.
		settings.disconnect();
		settings.clearState();
		browser.saveSite();
		settings.setSite(browser.selectedSite);
		setVisible(false);
		dispose();
		settings.setFileSystem(fileSystem);
		new TransferThread(settings).start();
	}

	/**
	 * Each entry is built by XOR-ing every character of a literal with a key picked by its index
	 * modulo 5, and the result is interned.
	 */
	private static final String[] strings;
	static {
		String[] s = new String[2];
		char[] ac = "".toCharArray();
		int l = ac.length;
		for (int i = 0; l > i; i++) {
			char c = ac[i];
			char c1;
			switch (i % 5) {
			case 0:
				c1 = '\001';
				break;
			case 1:
				c1 = 'F';
				break;
			case 2:
				c1 = '\002';
				break;
			case 3:
				c1 = 'M';
				break;
			default:
				c1 = 'R';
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
				c2 = '\001';
				break;
			case 1:
				c2 = 'F';
				break;
			case 2:
				c2 = '\002';
				break;
			case 3:
				c2 = 'M';
				break;
			default:
				c2 = 'R';
				break;
			}
			ac[j] = (char) (c ^ c2);
		}
		s[1] = (new String(ac)).intern();
		strings = s;

	}
}
