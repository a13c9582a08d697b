/*
 * Holds the whole client's state and is the hub that panels, dialogs, transfer threads and
 * factories call back into. Look and feature answers come from constant getters, text comes from
 * the resources Properties, and parameters come from the session Connection with the applet as
 * fallback. A connection goes through login, then setConnected, then refreshRemote, which lists
 * the client's directory into the remote panel and records remoteDirectory for reconnect. Upload,
 * download, rename, make-directory and delete read the selected rows, skipping the parent row, and
 * start a TransferManager, a dialog or a BulkActionThread. Certificate prompt state sits in fields
 * reached through static accessors, and clearState resets it.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.ChannelProtection;
import com.elrorio.filetransfer.FileTransferApi;
import com.elrorio.filetransfer.SecurityMode;
import com.elrorio.filetransfer.TransferException;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The client's controller, settings store and applet context in one.
 */
public class AppSettings {

	public static int controlFlag;
	public static int flowState;
	public static String alloyProperty;
	public static int guard;
	public static int flowGuard;

	/**
	 * Both refresh timers tick every 3000 ms, that is every three seconds, while they run.
	 */
	private static final int REFRESH_INTERVAL = 3000;
	private static final long RECONNECT_DELAY = 1000;

	private Container container;
	/**
	 * Starts empty, so getString returns null for every key until setResources replaces it.
	 */
	private Properties resources = new Properties();
	private Connection connection;
	private Color backgroundColor;
	private FileListPanel localPanel;
	private FileListPanel remotePanel;
	private PathField localPathField;
	private PathField remotePathField;
	private ToolbarOwner localToolbar;
	private ToolbarOwner remoteToolbar;
	private TransferPanel transferPanel;
	private boolean started;
	private boolean asciiMode;
	private boolean showHiddenLocal;
	private boolean showHiddenRemote;
	private boolean uploadEnabled;
	private boolean downloadEnabled;
	private boolean deleteEnabled;
	private boolean renameEnabled;
	private boolean transferEnabled;
	private DisconnectButton disconnectButton;
	private FileTransferApi client;
	private SiteTreeNode site;
	private FileListModel fileSystem;
	private boolean connected;
	/**
	 * Its busy flag is set by beginTask and cleared by endTask.
	 */
	private final TransferMonitor monitor = new TransferMonitor();
	/**
	 * Certificate prompt state for one connection attempt. clearState resets these four fields
	 * together, and other classes reach them only through the static accessors at the end.
	 */
	private boolean certificatePrompted;
	private int certificateDecision;
	private X509Certificate[] certificateChain;
	private CertificateDialog certificateDialog;
	/**
	 * Both timers are created stopped; the refresh-mode toggles start and stop them. Swing timers
	 * fire on the event thread, so each remote tick makes its server call there.
	 */
	private final Timer localRefresh = new Timer(REFRESH_INTERVAL, e -> refreshLocal());
	private final Timer remoteRefresh = new Timer(REFRESH_INTERVAL, e -> refreshRemote());

	public static void centerOnScreen(Window window) {
		window.setLocationRelativeTo(null);
	}

	public static void centerWindow(Window window) {
		centerOnScreen(window);
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public Container getTopLevelContainer() {
		return container;
	}

	public void setResources(Properties resources) {
		this.resources = resources;
	}

	public String getString(String key) {
		return resources.getProperty(key);
	}

	public String getText(String key) {
		return getString(key);
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public void updateConnection(Connection connection) {
		this.connection = connection;
	}

	public String getSetting(String key) {
		return getParameter(key);
	}

	/** The session's parameter, or else in the applet the applet's. */
	public String getParameter(String key) {
		String value = connection == null ? null : connection.getParameter(key);
		// Falls back only when the session has no value or no session is set, and only inside an
		// applet. Example: with no connection and a JFrame container, every key gives null.
		return value == null && container instanceof Applet ? ((Applet) container).getParameter(key) : value;
	}

	public String getProperty(String key) {
		return getParameter(key);
	}

	public void setBackgroundColor(Color color) {
		backgroundColor = color;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public Color getPanelBackground() {
		return getBackgroundColor();
	}

	public Color getLabelColor() {
		return getForegroundColor();
	}

	public Color getForegroundColor() {
		return null;
	}

	public Color getButtonBackground() {
		return null;
	}

	public Color getButtonForeground() {
		return null;
	}

	public Color getFieldBackground() {
		return null;
	}

	public Color getFieldForeground() {
		return null;
	}

	public Color getGridColor() {
		return null;
	}

	public Color getSelectionBackgroundColor() {
		return null;
	}

	public Color getSelectionForegroundColor() {
		return null;
	}

	public Color getHighlightColor() {
		return null;
	}

	public Font getTextFont() {
		// A new 12-point plain font on each call; getTitleFont derives its bold form from it.
		return new Font(Font.DIALOG, Font.PLAIN, 12);
	}

	public Font getTitleFont() {
		return getTextFont().deriveFont(Font.BOLD);
	}

	public void applyFont(JMenuItem item) {
		item.setFont(getTextFont());
	}

	public void applyStyle(Component component) {
		component.setFont(getTextFont());
	}

	public void register(Component component) {
		applyStyle(component);
	}

	public int getTableHeight() {
		return 200;
	}

	public int getTransferPanelHeight() {
		return 120;
	}

	public boolean showTransferLog() {
		return true;
	}

	public boolean isToolbarVisible() {
		return true;
	}

	public boolean isPopupEnabled() {
		return true;
	}

	/** The site manager: its tree, site buttons and form rows, all shown except the unbuilt auth panel. */
	public boolean showSiteTree() {
		return true;
	}

	public Font getTreeSettings() {
		return getTextFont();
	}

	public boolean hasSiteButtons() {
		return true;
	}

	public boolean isSiteEditingAllowed() {
		return true;
	}

	public int getMinimumWidth() {
		return 400;
	}

	public boolean isCompact() {
		return false;
	}

	public boolean isBoldTitle() {
		return true;
	}

	public boolean showServerRow() {
		return true;
	}

	public boolean showPortRow() {
		return true;
	}

	public boolean showRemoteDirRow() {
		return true;
	}

	public boolean showPasswordRow() {
		return true;
	}

	public boolean showAnonymousRow() {
		return true;
	}

	public boolean showPassive() {
		return true;
	}

	public boolean showTransferType() {
		return true;
	}

	public boolean showModeLabel() {
		return true;
	}

	public boolean showKeyPathRow() {
		return true;
	}

	public boolean showKeyFileRow() {
		return true;
	}

	public boolean showKeyPathCheckRow() {
		return true;
	}

	public boolean showProxyPanel() {
		return true;
	}

	public boolean showModePanel() {
		return true;
	}

	public boolean showAuthPanel() {
		return false;
	}

	public boolean isHostEnabled() {
		return true;
	}

	public boolean isInputEnabled() {
		return true;
	}

	public boolean isPassiveEnabled() {
		return true;
	}

	public boolean isAnonymousEnabled() {
		return true;
	}

	public boolean isTransferTypeEnabled() {
		return true;
	}

	public boolean isKeyPathEnabled() {
		return false;
	}

	/** No transfer type is set. */
	public String getTransferType() {
		return "";
	}

	/** The FTPS settings: passive, TLS, both channels private. */
	public boolean isPassive() {
		return true;
	}

	public Object getApplication() {
		return container;
	}

	public AppSettings getFtpsOptions() {
		return this;
	}

	public SecurityMode getSecurityMode() {
		return SecurityMode.TLS;
	}

	public ChannelProtection getDataChannelProtection() {
		return ChannelProtection.PRIVATE;
	}

	public ChannelProtection getCommandChannelProtection() {
		return ChannelProtection.PRIVATE;
	}

	public int getSizeAlignment() {
		return SwingConstants.RIGHT;
	}

	public void setUploadEnabled(boolean enabled) {
		uploadEnabled = enabled;
	}

	public void setDownloadEnabled(boolean enabled) {
		downloadEnabled = enabled;
	}

	public void setDeleteEnabled(boolean enabled) {
		deleteEnabled = enabled;
	}

	public void setRenameEnabled(boolean enabled) {
		renameEnabled = enabled;
	}

	public void setCreateDirectoryEnabled(boolean enabled) {
	}

	public void setTransferEnabled(boolean enabled) {
		transferEnabled = enabled;
		// Component 0 of each toolbar follows the flag, so setLocalToolbar and setRemoteToolbar
		// must both have run before this is called.
		localToolbar.getComponent(0).setEnabled(enabled);
		remoteToolbar.getComponent(0).setEnabled(enabled);
	}

	public void setOpenEnabled(boolean enabled) {
	}

	public void setRetryCount(int count) {
	}

	public void setConfirmOverwrite(boolean confirm) {
	}

	public void setModePanel(JPanel panel) {
	}

	public void setLocalToolbar(ToolbarOwner toolbar) {
		localToolbar = toolbar;
		// A toolbar registered after setTransferEnabled still picks up the current state.
		toolbar.getComponent(0).setEnabled(transferEnabled);
	}

	public void setRemoteToolbar(ToolbarOwner toolbar) {
		remoteToolbar = toolbar;
		toolbar.getComponent(0).setEnabled(transferEnabled);
	}

	public void setTransferPanel(TransferPanel panel) {
		transferPanel = panel;
	}

	public void registerButton(ActionButton button) {
	}

	public void setDisconnectButton(DisconnectButton button) {
		disconnectButton = button;
	}

	/** The local panel, and the remote one, which is a FileListPanel too. */
	public void registerLocalPanel(FileListPanel panel, ContextMenu menu) {
		// The runtime type picks the slot. The menu argument is not kept, and registering a second
		// panel of the same kind replaces the first.
		if (panel instanceof RemoteFileListPanel) {
			remotePanel = panel;
		} else {
			localPanel = panel;
		}
	}

	public void setLocalPathField(PathField field) {
		localPathField = field;
	}

	public void setRemotePathField(PathField field) {
		remotePathField = field;
	}

	public void start() {
		started = true;
		refreshLocal();
	}

	public void setLocalDirectory(File directory) {
		localPanel.setDirectory(directory);
		// A null directory shows an empty path, but the panel still receives the null.
		localPathField.setText(directory == null ? "" : directory.getPath());
		// Before start no listing runs; start performs the first one.
		if (started) {
			refreshLocal();
		}
	}

	public void changeLocalDirectory(File directory) {
		// A path that is not an existing directory keeps the panel where it is and resets the
		// field to that panel's path. Example: typing a file's name into the path field shows the
		// current directory again.
		setLocalDirectory(directory.isDirectory() ? directory : localPanel.getDirectory());
	}

	public void commitLocalPath() {
		changeLocalDirectory(new File(localPathField.getText()));
	}

	public void refreshLocal() {
		localPanel.startBackgroundTask();
	}

	public void showLocalPanel() {
		localPanel.setVisible(true);
	}

	public void hideLocalPanel() {
		localPanel.setVisible(false);
	}

	public void setRemoteOnly(boolean remoteOnly) {
	}

	public void activateLocalList() {
		remotePanel.getTable().clearSelection();
	}

	public boolean isShowHiddenLocal() {
		return showHiddenLocal;
	}

	public void toggleHiddenLocal() {
		showHiddenLocal = !showHiddenLocal;
		refreshLocal();
	}

	public void toggleHiddenRemote() {
		showHiddenRemote = !showHiddenRemote;
		refreshRemote();
	}

	public void toggleSelectionModeLocal() {
		toggleSelectionMode(localPanel.getTable());
	}

	public void toggleSelectionModeRemote() {
		toggleSelectionMode(remotePanel.getTable());
	}

	private static void toggleSelectionMode(JTable table) {
		// Flips between single and multiple-interval selection. Any other mode, such as
		// single-interval, counts as not single and becomes single.
		boolean single = table.getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION;
		table.setSelectionMode(single ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	public void toggleRefreshModeLocal() {
		toggle(localRefresh);
	}

	public void toggleRefreshModeRemote() {
		toggle(remoteRefresh);
	}

	private static void toggle(Timer timer) {
		if (timer.isRunning()) {
			timer.stop();
		} else {
			timer.start();
		}
	}

	/** ASCII goes to the transfers as their mode parameter; automatic sets none. */
	public void setAsciiMode(boolean ascii) {
		asciiMode = ascii;
		if (connection != null) {
			// Both transfer kinds get the parameter: ASCII sets their ASCII value, and automatic
			// removes it by setting null. With no connection only the field changes.
			connection.setParameter(FileTransferThread.strings[3], ascii ? FileTransferThread.strings[6] : null);
			connection.setParameter(TransferWorker.STRINGS[9], ascii ? TransferWorker.STRINGS[1] : null);
		}
	}

	/** The mode the radios chose: ASCII, or else automatic. */
	public boolean isAsciiMode() {
		return asciiMode;
	}

	public boolean canUpload() {
		return uploadEnabled;
	}

	public void uploadSelected() {
		upload();
	}

	public void handleImport() {
		download();
	}

	public void shutdown() {
		disconnect();
	}

	public void showMessage(String message, String title) {
		// The title may be null, as every caller here passes. The dialog blocks until it is
		// dismissed.
		JOptionPane.showMessageDialog(container, message, title, JOptionPane.ERROR_MESSAGE);
	}

	/** Connect: the site manager, whose OK starts a TransferThread. */
	public void showConnectDialog() {
		new FtpAppletDialog(this, JOptionPane.getFrameForComponent(container), null, true);
	}

	public void connect() {
		showConnectDialog();
	}

	public void clearState() {
		// Decision 0 means none, so the next connection attempt prompts again.
		certificatePrompted = false;
		certificateDecision = 0;
		certificateChain = null;
		certificateDialog = null;
	}

	public void setSite(SiteTreeNode site) {
		this.site = site;
	}

	public SiteTreeNode getSiteNode() {
		return site;
	}

	public SiteTreeNode getLoginInfo() {
		return site;
	}

	/** Keeps the site manager's store, and writes it with the site that OK saved. */
	public void setFileSystem(FileListModel fileSystem) {
		this.fileSystem = fileSystem;
		// Setting the store writes it at once; storeCertificate later writes through the same
		// store.
		saveSites();
	}

	private void saveSites() {
		try {
			// Failures are printed and swallowed, so a failed save never stops the caller.
			fileSystem.refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Connects a client for the site; an error is shown and gives false. */
	public boolean login(SiteTreeNode site) {
		// Set before the factory runs, since the FTPS factories read the session's settings from
		// AppContext.
		AppContext.settings = this;
		try {
			// Failures in either creation or connect land in the catch, which nulls client, so
			// getClient and disconnect never see a half-made client.
			client = TransferFactory.create(site);
			client.connect();
			return true;
		} catch (Exception e) {
			client = null;
			showMessage(e.getMessage(), null);
			return false;
		}
	}

	public FileTransferApi getClient() {
		return client;
	}

	public TransferMonitor getTransferMonitor() {
		return monitor;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
		// The disconnect button must already be set; its enabled state always follows the flag.
		disconnectButton.setEnabled(connected);
	}

	public boolean isConnected() {
		return connected;
	}

	public void setDirectoryMode(boolean directoryMode) {
	}

	public void onConnected() {
	}

	public void disconnect() {
		if (client != null) {
			try {
				client.disconnect();
			} catch (TransferException e) {
				e.printStackTrace();
			}
			// The client is dropped even when disconnect throws. The remote list and path are then
			// cleared, and setConnected disables the disconnect button.
			client = null;
		}
		remotePanel.clearRows();
		remotePathField.setText("");
		setConnected(false);
	}

	// The transfers, and what their threads and dialogs ask of the settings.

	final Vector<TransferManager> transfers = new Vector<TransferManager>();
	private String remoteDirectory;
	private JDialog dialog;
	private boolean confirmed;

	public void upload() {
		Vector files = new Vector();
		for (FileItem item : selection(localPanel)) {
			// Each path is built from the local panel's current directory and the row's label.
			files.add(new File(localPanel.getDirectory(), item.getLabel()));
		}
		startTransfer(true, files);
	}

	public void download() {
		Vector entries = new Vector();
		for (FileItem item : selection(remotePanel)) {
			// Each remote entry carries its name and directory flag; the third argument is false
			// for every one.
			entries.add(new FileEntry(item.getLabel(), item.getType() == FileItem.TYPE_DIRECTORY, false));
		}
		startTransfer(false, entries);
	}

	private void startTransfer(boolean upload, Vector files) {
		// Nothing happens when disconnected, when nothing is selected, or when that direction is
		// disabled. Example: a download with only the parent row selected gives an empty vector
		// and starts nothing.
		if (connected && !files.isEmpty() && (upload ? uploadEnabled : downloadEnabled)) {
			new TransferManager(this, upload, files, 0).start();
		}
	}

	/** The selected rows of a list, less its parent row. */
	private static Vector<FileItem> selection(FileListPanel panel) {
		Vector<FileItem> items = new Vector<FileItem>();
		for (int row : panel.getTable().getSelectedRows()) {
			// Column 1 of the model holds the row's FileItem.
			FileItem item = (FileItem) panel.getTableModel().getValueAt(row, 1);
			// The parent row is recognised by its label alone; selecting only it gives an empty
			// result.
			if (!item.getLabel().equals(FileListPanel.getParentLabel())) {
				items.add(item);
			}
		}
		return items;
	}

	/** The names a list shows: where a transfer asks before it overwrites. */
	Vector listedNames(boolean remote) {
		Vector names = new Vector();
		FileTableModel model = (remote ? remotePanel : localPanel).getTableModel();
		for (int row = 0; row < model.getRowCount(); row++) {
			names.add(((FileItem) model.getValueAt(row, 1)).getLabel());
		}
		return names;
	}

	public void stopTransfer() {
		// Iterates an array snapshot, so the vector may change while transfers stop.
		for (Object transfer : transfers.toArray()) {
			((TransferManager) transfer).stop();
		}
	}

	/** The calls of RunActionButton, ConfiguredCommandButton and SecondaryMenuAction: no control of the window is one of them, and nothing says what they run. */
	public void runAction() {
	}

	public void applyChanges() {
	}

	public void handleSecondaryAction() {
	}

	public void makeDirectory() {
		if (connected) {
			// showDialog shows whichever dialog registered last, so the new dialog must have
			// registered itself while being constructed. The flag chooses make-directory (false)
			// or rename (true).
			new TextInputDialog(this, false, frame(), null);
			showDialog();
		}
	}

	public void rename() {
		if (!selection(remotePanel).isEmpty()) {
			new TextInputDialog(this, true, frame(), null);
			showDialog();
		}
	}

	public void createItem(String name) {
		try {
			client.makeDir(name);
		} catch (TransferException e) {
			showMessage(e.getMessage(), null);
		}
		// The listing is refreshed even after a failure, so the panel matches the server either
		// way.
		refreshRemote();
	}

	public void renameItem(String name) {
		try {
			// Renames the first selected remote row; rename only opens its dialog when the
			// selection is non-empty.
			client.rename(selection(remotePanel).get(0).getLabel(), name);
		} catch (TransferException e) {
			showMessage(e.getMessage(), null);
		}
		refreshRemote();
	}

	public boolean confirmUpload() {
		new ConfirmDialog(this, false, frame(), null);
		return showDialog();
	}

	public boolean confirmDelete() {
		if (selection(remotePanel).isEmpty()) {
			return false;
		}
		// Deletion is confirmed only when at least one remote row other than the parent is
		// selected; otherwise the answer is false without a dialog.
		new ConfirmationDialog(this, frame(), null);
		return showDialog();
	}

	public void registerDialog(JDialog dialog) {
		this.dialog = dialog;
	}

	/** Shows the dialog registered last, over the window; true if it was confirmed. */
	private boolean showDialog() {
		// The flag is cleared first, so only a continueAction or applyConfirmedAction call made
		// while the dialog is up makes this return true.
		confirmed = false;
		dialog.setLocationRelativeTo(container);
		dialog.setVisible(true);
		return confirmed;
	}

	private JFrame frame() {
		// Outside a JFrame, such as in an applet, dialogs get a null owner.
		return container instanceof JFrame ? (JFrame) container : null;
	}

	public void continueAction() {
		confirmed = true;
	}

	public void applyConfirmedAction() {
		confirmed = true;
	}

	public void reloadOpenFolder() {
		refreshLocal();
	}

	public void updateView() {
		container.repaint();
	}

	public void deleteSelected() {
		new BulkActionThread(this, remotePanel.getTableModel(), remotePanel.getTable().getSelectedRows()).start();
	}

	public void beginTask() {
		monitor.busy = true;
	}

	public void endTask() {
		monitor.busy = false;
	}

	public void logMessage(String message) {
		transferPanel.appendLog(message);
	}

	public void setStatus(String status) {
		logMessage(status);
	}

	public long getReconnectDelay() {
		return RECONNECT_DELAY;
	}

	/** Connects the site again, in the directory it showed. */
	public boolean reconnect() throws TransferException {
		// A failed login has already shown its error. On success the server is sent back to the
		// directory recorded by the last successful listing.
		if (!login(site)) {
			return false;
		}
		client.changeDir(remoteDirectory);
		return true;
	}

	/** No listings are cached: each refresh asks the server. */
	public Map getListingCache() {
		return null;
	}

	public PathField getPathField() {
		return remotePathField;
	}

	public void refreshListing(boolean force) {
		// Queued onto the Swing event thread, whichever thread asks; the force flag does not
		// change what happens.
		SwingUtilities.invokeLater(this::refreshRemote);
	}

	/** The selection is gone with the files: what it enabled is disabled. */
	public void operationCompleted() {
		setTransferEnabled(false);
		setRenameEnabled(false);
		setDeleteEnabled(false);
	}

	public void openRemoteDirectory(String name) {
		// Any name other than the parent label is passed to changeDir as it stands.
		if (!name.equals(FileListPanel.getParentLabel())) {
			changeRemoteDirectory(name);
			return;
		}
		try {
			client.changeDirUp();
		} catch (TransferException e) {
			showMessage(e.getMessage(), null);
		}
		refreshRemote();
	}

	public void activateRemoteList() {
		localPanel.getTable().clearSelection();
	}

	public File getLocalDirectory() {
		return localPanel.getDirectory();
	}

	public TransferPanel getQueue() {
		return transferPanel;
	}

	public TransferPanel getConsole() {
		return transferPanel;
	}

	public boolean isSslEnabled() {
		return false;
	}

	public boolean isSslForced() {
		return false;
	}

	/** The SFTP line end: none set. */
	public String getLineEndingMode() {
		return "";
	}

	/** The transfers' timeout: 0 keeps the client's own. */
	public int getBufferSize() {
		return 0;
	}

	public boolean isExtendedModeEnabled() {
		return false;
	}

	public String getNetworkInterface() {
		return null;
	}

	public String getInitCommand() {
		return null;
	}

	/** The protocol of the site: its name is the key the site stores it under; no client certificate. */
	public AppSettings getProtocol() {
		return this;
	}

	public String getName() {
		return site.getDirectory();
	}

	public boolean isClientAuth() {
		return false;
	}

	public KeyStore.PrivateKeyEntry getClientCertificate() {
		return null;
	}

	/** The remote directory shown, where transfers start. */
	public String getCharset() {
		return remoteDirectory;
	}

	public boolean isMultiThreaded() {
		return true;
	}

	/** A folder's transfer: one thread, no size check, no temporary suffix. */
	public int getDirectoryMode() {
		return 1;
	}

	public boolean getFileMode() {
		return false;
	}

	public String getRemoteDirectory() {
		return "";
	}

	public boolean isTransferEnabled() {
		return transferEnabled;
	}

	public boolean isDeleteEnabled() {
		return deleteEnabled;
	}

	public boolean isRenameEnabled() {
		return renameEnabled;
	}

	/** Lists the remote side on connect, unless the site opens a path: openPath lists that one. */
	public void refreshRemoteView() {
		// A null or empty subtitle means no start path, so the current directory is listed here.
		if (site.getSubtitle() == null || site.getSubtitle().length() == 0) {
			refreshRemote();
		}
	}

	/** Lists the client's directory into the remote panel, and shows its path. */
	public void refreshRemote() {
		if (!connected) {
			return;
		}
		try {
			Vector rows = new Vector();
			// The parent row always comes first, so a listing of n entries gives n+1 rows.
			rows.add(new FileItem(FileListPanel.getParentLabel(), FileItem.TYPE_DIRECTORY, 0, 0));
			for (Enumeration entries = client.listDirectory(); entries.hasMoreElements();) {
				com.elrorio.filetransfer.FileEntry entry = (com.elrorio.filetransfer.FileEntry) entries.nextElement();
				FileItem item = new FileItem(entry.getName(), entry.isDirectory() ? FileItem.TYPE_DIRECTORY
						: FileItem.TYPE_FILE, rows.size(), 0);
				if (!entry.isDirectory()) {
					// Directories keep the size the FileItem was built with, 0.
					item.setSize(entry.getSize());
				}
				item.setModified(entry.getModifiedDate());
				rows.add(item);
			}
			remotePanel.setRows(rows);
			// The path is read after the listing and only when everything succeeded; on a failure
			// the old rows and path stay in place.
			remoteDirectory = client.getCurrentDirectory();
			remotePathField.setText(remoteDirectory);
		} catch (TransferException e) {
			showMessage(e.getMessage(), null);
		}
	}

	public void openPath(String path) {
		changeRemoteDirectory(path);
	}

	public void changeRemoteDirectory(String path) {
		try {
			client.changeDir(path);
		} catch (TransferException e) {
			showMessage(e.getMessage(), null);
		}
		refreshRemote();
	}

	public void commitRemotePath() {
		changeRemoteDirectory(remotePathField.getText());
	}

	static boolean isCertificatePrompted(AppSettings settings) {
		return settings.certificatePrompted;
	}

	static void setCertificatePrompted(AppSettings settings, boolean prompted) {
		settings.certificatePrompted = prompted;
	}

	/** 0 none, 1 accepted, 3 accepted and to be stored with the site. */
	static int getCertificateDecision(AppSettings settings) {
		return settings.certificateDecision;
	}

	static void setCertificateDecision(AppSettings settings, int decision) {
		settings.certificateDecision = decision;
	}

	static void setCertificateChain(AppSettings settings, Certificate[] chain) {
		// Copies into an X509Certificate array. An element of another type throws
		// ArrayStoreException, and a null chain throws NullPointerException.
		settings.certificateChain = Arrays.copyOf(chain, chain.length, X509Certificate[].class);
	}

	static X509Certificate[] getCertificateChain(AppSettings settings) {
		return settings.certificateChain;
	}

	static void setCertificateDialog(AppSettings settings, CertificateDialog dialog) {
		settings.certificateDialog = dialog;
	}

	static CertificateDialog getCertificateDialog(AppSettings settings) {
		return settings.certificateDialog;
	}

	static void storeCertificate(AppSettings settings) {
		// Stores the first certificate of the chain, the server's own, on the current site and
		// then writes the site store. A chain and a site must already be set.
		settings.site.setTemplate(new CertificateInfo(settings.certificateChain[0]));
		settings.saveSites();
	}

	static FileTransferApi getFileTransfer(AppSettings settings) {
		return settings.client;
	}
}
