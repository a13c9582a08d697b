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
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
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
	public static int guard;
	public static int flowGuard;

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
	private DisconnectButton disconnectButton;
	private FileTransferApi client;
	private SiteTreeNode site;
	private FileListModel fileSystem;
	private boolean connected;
	private boolean remoteOnly;
	private boolean directoryMode;
	private final TransferMonitor monitor = new TransferMonitor();
	private boolean certificatePrompted;
	private int certificateDecision;
	private X509Certificate[] certificateChain;
	private CertificateDialog certificateDialog;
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

	/** The applet's parameter in the applet, else the start parameter. */
	public String getParameter(String key) {
		if (container instanceof Applet) {
			return ((Applet) container).getParameter(key);
		}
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

	public void setDisconnectButton(DisconnectButton button) {
		disconnectButton = button;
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

	public void showLocalPanel() {
		localPanel.setVisible(true);
	}

	public void hideLocalPanel() {
		localPanel.setVisible(false);
	}

	public void setRemoteOnly(boolean remoteOnly) {
		this.remoteOnly = remoteOnly;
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

	public void showMessage(String message, String title) {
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
		saveSites();
	}

	private void saveSites() {
		try {
			fileSystem.refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Connects a client for the site; an error is shown and gives false. */
	public boolean login(SiteTreeNode site) {
		AppContext.settings = this;
		try {
			client = TransferFactory.create(site);
			client.disconnect();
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
		disconnectButton.setEnabled(connected);
	}

	public boolean isConnected() {
		return connected;
	}

	public void setDirectoryMode(boolean directoryMode) {
		this.directoryMode = directoryMode;
	}

	public void onConnected() {
	}

	public void disconnect() {
		if (client != null) {
			try {
				client.abort();
			} catch (TransferException e) {
				e.printStackTrace();
			}
			client = null;
		}
		remotePanel.clearRows();
		remotePathField.setText("");
		setConnected(false);
	}

	// Filled by later issues: the transfers.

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

	public void refreshRemoteView() {
		refreshRemote();
	}

	/** Lists the client's directory into the remote panel, and shows its path. */
	public void refreshRemote() {
		if (!connected) {
			return;
		}
		try {
			Vector rows = new Vector();
			rows.add(new FileItem(FileListPanel.getParentLabel(), FileItem.TYPE_DIRECTORY, 0, 0));
			for (Enumeration entries = client.listDirectory(); entries.hasMoreElements();) {
				com.elrorio.filetransfer.FileEntry entry = (com.elrorio.filetransfer.FileEntry) entries.nextElement();
				FileItem item = new FileItem(entry.getName(), entry.isDirectory() ? FileItem.TYPE_DIRECTORY
						: FileItem.TYPE_FILE, rows.size(), 0);
				if (!entry.isDirectory()) {
					item.setSize(entry.getSize());
				}
				item.setModified(entry.getModifiedDate());
				rows.add(item);
			}
			remotePanel.setRows(rows);
			remotePathField.setText(client.getCurrentDirectory());
		} catch (TransferException e) {
			showMessage(e.getMessage(), null);
		}
	}

	public void openPath(String path) {
		changeRemoteDirectory(path);
	}

	public void changeRemoteDirectory(String path) {
		try {
			client.setCharset(path);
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
		settings.site.setTemplate(new CertificateInfo(settings.certificateChain[0]));
		settings.saveSites();
	}

	static FileTransferApi getFileTransfer(AppSettings settings) {
		return settings.client;
	}
}
