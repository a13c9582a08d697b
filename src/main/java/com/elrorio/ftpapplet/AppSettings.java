package com.elrorio.ftpapplet;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * The client's controller, settings store and applet context in one.
 */
public class AppSettings {

	public static int controlFlag;
	public static int flowState;
	public static String alloyProperty;

	private static final int REFRESH_INTERVAL = 3000;

	private Container container;
	private Properties resources = new Properties();
	private Connection connection;
	private Color backgroundColor;
	private FileListPanel localPanel;
	private FileListPanel remotePanel;
	private PathField localPathField;
	private PathField remotePathField;
	private ToolbarOwner localToolbar;
	private ToolbarOwner remoteToolbar;
	private JPanel modePanel;
	private TransferPanel transferPanel;
	private ActionButton stopButton;
	private boolean started;
	private boolean asciiMode;
	private boolean showHiddenLocal;
	private boolean showHiddenRemote;
	private boolean uploadEnabled;
	private boolean downloadEnabled;
	private boolean deleteEnabled;
	private boolean renameEnabled;
	private boolean createDirectoryEnabled;
	private boolean transferEnabled;
	private boolean openEnabled;
	private boolean confirmOverwrite;
	private int retryCount;
	private final Timer localRefresh = new Timer(REFRESH_INTERVAL, e -> refreshLocal());
	private final Timer remoteRefresh = new Timer(REFRESH_INTERVAL, e -> refreshRemote());

	public static void centerOnScreen(Window window) {
		window.setLocationRelativeTo(null);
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

	public String getParameter(String key) {
		return connection == null ? null : connection.getParameter(key);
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
		return new Font(Font.DIALOG, Font.PLAIN, 12);
	}

	public void applyFont(JMenuItem item) {
		item.setFont(getTextFont());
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
		createDirectoryEnabled = enabled;
	}

	public void setTransferEnabled(boolean enabled) {
		transferEnabled = enabled;
	}

	public void setOpenEnabled(boolean enabled) {
		openEnabled = enabled;
	}

	public void setRetryCount(int count) {
		retryCount = count;
	}

	public void setConfirmOverwrite(boolean confirm) {
		confirmOverwrite = confirm;
	}

	public void setModePanel(JPanel panel) {
		modePanel = panel;
	}

	public void setLocalToolbar(ToolbarOwner toolbar) {
		localToolbar = toolbar;
	}

	public void setRemoteToolbar(ToolbarOwner toolbar) {
		remoteToolbar = toolbar;
	}

	public void setTransferPanel(TransferPanel panel) {
		transferPanel = panel;
	}

	public void registerButton(ActionButton button) {
		stopButton = button;
	}

	/** The local panel, and the remote one, which is a FileListPanel too. */
	public void registerLocalPanel(FileListPanel panel, ContextMenu menu) {
		if (panel instanceof ColumnLayoutDialog) {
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
		localPathField.setText(directory == null ? "" : directory.getPath());
		if (started) {
			refreshLocal();
		}
	}

	public void changeLocalDirectory(File directory) {
		setLocalDirectory(directory.isDirectory() ? directory : localPanel.getDirectory());
	}

	public void commitLocalPath() {
		changeLocalDirectory(new File(localPathField.getText()));
	}

	public void refreshLocal() {
		localPanel.startBackgroundTask();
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

	public void setAsciiMode(boolean ascii) {
		asciiMode = ascii;
	}

	/** The transfer mode that a transfer takes: ASCII, or else automatic. */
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

	// Filled by later issues: the connection and site manager, the transfers, the remote listing.

	public boolean isConnected() {
		return false;
	}

	public void showConnectDialog() {
	}

	public void connect() {
	}

	public void disconnect() {
	}

	public void upload() {
	}

	public void download() {
	}

	public void stopTransfer() {
	}

	public void makeDirectory() {
	}

	public boolean confirmUpload() {
		return false;
	}

	public boolean confirmDelete() {
		return false;
	}

	public void deleteSelected() {
	}

	public void refreshRemote() {
	}

	public void changeRemoteDirectory(String path) {
	}

	public void commitRemotePath() {
		changeRemoteDirectory(remotePathField.getText());
	}
}
