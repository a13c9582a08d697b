/*
 * Tests the site manager and connecting from the desktop window, against an Apache FtpServer that
 * uses implicit TLS with a freshly generated key pair. The server and one MainFrame2 are started
 * once. Before each test, user.home points at a new temp directory, so the site store starts
 * empty, and the client is disconnected. Tests reach the dialog's private buttons and fields by
 * reflection, answer the CertificateDialog by option index, and check the remote list, the site
 * tree, the path field and the properties file in user.home. startServer, connect, open, find,
 * remote and waitFor are also used by FtpAppletTest.
 */
package com.elrorio.ftpapplet;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static com.elrorio.ftpapplet.MainFrame2Test.all;
import static com.elrorio.ftpapplet.MainFrame2Test.click;
import static com.elrorio.ftpapplet.MainFrame2Test.onEdt;
import static org.junit.jupiter.api.Assertions.*;

/** The site manager and connecting from the desktop window, against Apache FtpServer on this machine. */
class SiteManagerTest {

	// certificate dialog buttons
	static final int ACCEPT = 0, STORE = 1, REJECT = 2;

	/**
	 * Shared by all tests; startServer writes the key store here and serves dir/root.
	 */
	@TempDir
	static File dir;
	static FtpServer server;
	static int port;
	static MainFrame2 frame;
	static AppSettings settings;
	static String home = System.getProperty("user.home");

	@BeforeAll
	static void start() throws Exception {
		// This must be dir/root, the home directory that startServer gives alice.
		File root = new File(dir, "root");
		assertTrue(new File(root, "docs").mkdirs());
		Files.writeString(new File(root, "hello.txt").toPath(), "hi");
		server = startServer(dir);
		port = ((DefaultFtpServer) server).getListener("default").getPort();
		frame = MainFrame2Test.startFrame(new String[0]);
		settings = ToolbarOwner.getApp(all(frame, ToolbarOwner.class).get(0));
	}

	/** Apache FtpServer with implicit FTPS on a free port; alice (password secret) at home in dir/root, 64 KB/s. */
	static FtpServer startServer(File dir) throws Exception {
		File keys = new File(dir, "keys.p12");
		// keytool creates an EC key pair with alias server and CN=localhost in a PKCS12 store
		// protected by "secret"; an exit code other than 0 fails the start.
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "server", "-keyalg", "EC", "-dname", "CN=localhost", "-storetype", "PKCS12",
				"-keystore", keys.getPath(), "-storepass", "secret").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(keys);
		ssl.setKeystorePassword("secret");
		ssl.setKeystoreType("PKCS12");
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port; callers read it back through
		// getListener("default").
		listener.setPort(0);
		listener.setSslConfiguration(ssl.createSslConfiguration());
		// Implicit SSL: TLS starts as soon as the connection opens, with no AUTH command first.
		listener.setImplicitSsl(true);
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("alice");
		user.setPassword("secret");
		user.setHomeDirectory(new File(dir, "root").getPath());
		// Write permission allows uploads; the rate permission caps both transfer directions at
		// 65536 bytes per second.
		user.setAuthorities(List.of(new WritePermission(), new TransferRatePermission(65536, 65536)));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	@BeforeEach
	void freshHome(@TempDir File userHome) throws Exception {
		// A fresh home per test keeps sites saved in one test out of the next.
		System.setProperty("user.home", userHome.getPath());
		onEdt(() -> {
			// Runs before each test, so every test starts disconnected even if the previous one
			// connected.
			settings.disconnect();
			return null;
		});
	}

	@AfterAll
	static void stop() throws Exception {
		System.setProperty("user.home", home);
		server.stop();
		onEdt(() -> {
			settings.disconnect();
			frame.dispose();
			return null;
		});
	}

	@Test
	void sitesAreEnteredRenamedEditedDeletedAndKept() throws Exception {
		FtpAppletDialog dialog = open(all(frame, MainMenuAction.class).get(0));
		JTree tree = all(dialog, JTree.class).get(0);
		// A fresh home starts with an empty site tree.
		assertEquals(0, sites(tree).size());
		click(button(dialog, "addButton"));
		fill(dialog, "127.0.0.1", port, "alice", "secret");
		click(button(dialog, "saveButton"));
		SiteTreeNode site = sites(tree).get(0);
		assertEquals(1, sites(tree).size());
		assertEquals("127.0.0.1", site.getHost());
		assertEquals(port, site.getPort());

		onEdt(() -> {
			button(dialog, "renameButton").doClick();
			// The rename button starts editing in the tree; the editor's text field is set and
			// stopEditing commits the new name.
			all(tree, JTextField.class).get(0).setText("home");
			tree.stopEditing();
			return null;
		});
		assertEquals("home", site.getName());
		onEdt(() -> {
			// The field named remoteDirField holds the site's user name, as getUsername shows
			// after reopening.
			text(dialog, "remoteDirField").setText("bob");
			return null;
		});
		click(button(dialog, "saveButton"));
		click(button(dialog, "cancelButton"));

		// a new site manager reads the store again
		FtpAppletDialog reopened = open(all(frame, ConnectButton.class).get(0));
		JTree kept = all(reopened, JTree.class).get(0);
		SiteTreeNode read = sites(kept).get(0);
		assertEquals(List.of("home", "127.0.0.1", "bob", "secret"),
				List.of(read.getName(), read.getHost(), read.getUsername(), read.getPassword()));
		assertEquals("bob", text(reopened, "remoteDirField").getText());
		// The password is kept in the store as Crypter's encryption of the text, under the key of
		// site 0.
		assertEquals(new Crypter().encrypt("secret"), store().getProperty("0.password"));
		click(button(reopened, "removeButton"));
		assertEquals(0, sites(kept).size());
		// After the site is removed, the stored count drops to 0.
		assertEquals("0", store().getProperty("count"));
		click(button(reopened, "cancelButton"));
	}

	@Test
	void okConnectsAndShowsTheStartDirectory() throws Exception {
		connect(port, "secret", ACCEPT);
		waitFor(() -> remote().containsAll(List.of("docs", "hello.txt")));
		// With no start directory given, the remote path shows "/".
		assertEquals("/", onEdt(() -> pathField().getText()));
		assertTrue(all(frame, DisconnectButton.class).get(0).isEnabled());
	}

	@Test
	void theCertificateIsAskedOnceAndNotAgainOnceStored() throws Exception {
		// Rejecting the certificate ends in an error message and no connection.
		connect(port, "secret", REJECT);
		closeMessage();
		assertFalse(settings.isConnected());
		connect(port, "secret", STORE);
		waitFor(() -> remote().contains("hello.txt"));
		// Storing the certificate puts a template on the site node.
		assertNotNull(settings.getSiteNode().getTemplate());

		// Passing -1 answers no dialog; a stored certificate must let the connection through with
		// no dialog shown.
		connect(port, "secret", -1);
		waitFor(() -> settings.isConnected() && remote().contains("hello.txt"));
		assertNull(find(CertificateDialog.class));
	}

	@Test
	void aStoredCertificateMatchesOnlyItselfNotAnotherWithTheSameFields() throws Exception {
		File keys = new File(dir, "other.p12");
		// A second key pair with the same CN, made the same way, gives a different certificate
		// with matching fields.
		assertEquals(0, new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
				"-alias", "server", "-keyalg", "EC", "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore",
				keys.getPath(), "-storepass", "secret").inheritIO().start().waitFor());
		CertificateInfo trusted = new CertificateInfo(certificate(new File(dir, "keys.p12")));
		CertificateInfo other = new CertificateInfo(certificate(keys));
		// Even with the serial number copied over, other must not match, so matching compares more
		// than the serial number and the names.
		other.setSerialNumber(trusted.getSerialNumber());
		assertTrue(trusted.matches(new CertificateInfo(certificate(new File(dir, "keys.p12")))));
		assertFalse(trusted.matches(other));
	}

	static X509Certificate certificate(File keys) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream input = new FileInputStream(keys)) {
			store.load(input, "secret".toCharArray());
		}
		return (X509Certificate) store.getCertificate("server");
	}

	@Test
	void aRemovedSiteLeavesTheTreeModelAndTheOneOfTheSameNameStays() throws Exception {
		// A store built on an empty connection table, with no dialog involved.
		DefaultFileSystem store = new DefaultFileSystem(new Connection(new Hashtable()));
		FileTreeModel model = new FileTreeModel(store, store.getCurrentEntry());
		SiteTreeNode first = model.addNode("a");
		SiteTreeNode site = model.addNode("a");
		// Two sites named "a": removing the second reports 1 and detaches it, while the first
		// stays in both the store and the tree.
		assertEquals(1, model.removeNode(site));
		assertNull(site.getParent());
		assertEquals(List.of(first), store.getEntries());
		assertEquals(1, store.getCurrentEntry().getChildCount());
	}

	@Test
	void disconnectClosesTheConnectionAndClearsTheRemoteList() throws Exception {
		connect(port, "secret", ACCEPT);
		waitFor(() -> remote().contains("hello.txt"));
		click(all(frame, DisconnectButton.class).get(0));
		assertFalse(settings.isConnected());
		assertNull(settings.getClient());
		assertEquals(List.of(), remote());
		assertEquals("", onEdt(() -> pathField().getText()));
		assertFalse(all(frame, DisconnectButton.class).get(0).isEnabled());
	}

	@Test
	void aWrongPasswordOrNoServerShowsTheErrorAndTheWindowStaysUsable() throws Exception {
		connect(port, "wrong", ACCEPT);
		// Alice with a wrong password gets an error containing the server's 530 reply.
		assertTrue(closeMessage().contains("530"));
		assertFalse(settings.isConnected());
		int closed;
		// The socket is bound and then closed, so its port is very likely free with nothing
		// listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		connect(closed, "secret", -1);
		assertFalse(closeMessage().isEmpty());
		// After both failures, a normal connect still works in the same window.
		connect(port, "secret", ACCEPT);
		waitFor(() -> remote().contains("hello.txt"));
	}

	/** Opens the site manager, enters the site (a new one when there is none) and presses OK; answers a certificate. */
	static void connect(int serverPort, String password, int answer) throws Exception {
		FtpAppletDialog dialog = open(all(frame, ConnectButton.class).get(0));
		// Adds a site only when the tree is empty; otherwise fill overwrites the fields of the
		// site the dialog is showing.
		if (sites(all(dialog, JTree.class).get(0)).isEmpty()) {
			click(button(dialog, "addButton"));
		}
		fill(dialog, "127.0.0.1", serverPort, "alice", password);
		click(button(dialog, "confirmButton"));
		// A negative answer means no certificate dialog is expected, and none is waited for.
		if (answer >= 0) {
			waitFor(() -> find(CertificateDialog.class) != null);
			CertificateDialog certificate = find(CertificateDialog.class);
			click((AbstractButton) CertificateDialog.getChoice(certificate).getOptions()[answer]);
		}
	}

	static FtpAppletDialog open(AbstractButton button) throws Exception {
		// invokeLater lets the test thread go on: a click that shows a modal dialog does not
		// return until the dialog closes, so onEdt would block here.
		SwingUtilities.invokeLater(button::doClick);
		waitFor(() -> find(FtpAppletDialog.class) != null);
		return find(FtpAppletDialog.class);
	}

	static void fill(FtpAppletDialog dialog, String host, int serverPort, String user, String password) throws Exception {
		onEdt(() -> {
			text(dialog, "serverField").setText(host);
			text(dialog, "portField").setText(Integer.toString(serverPort));
			// The user name goes into the field named remoteDirField.
			text(dialog, "remoteDirField").setText(user);
			text(dialog, "sitePasswordField").setText(password);
			return null;
		});
	}

	/** Waits for the error message, closes it and gives its text. */
	static String closeMessage() throws Exception {
		waitFor(() -> message() != null);
		return onEdt(() -> {
			JOptionPane pane = message();
			// Setting the pane's value dismisses it; the message is read before returning.
			pane.setValue(JOptionPane.OK_OPTION);
			return String.valueOf(pane.getMessage());
		});
	}

	static JOptionPane message() {
		for (Window window : Window.getWindows()) {
			// Certificate dialogs are skipped, so only other windows holding a JOptionPane count
			// as messages.
			if (window.isShowing() && !(window instanceof CertificateDialog) && !all(window, JOptionPane.class).isEmpty()) {
				return all(window, JOptionPane.class).get(0);
			}
		}
		return null;
	}

	static <T> T find(Class<T> type) {
		for (Window window : Window.getWindows()) {
			// Returns the first showing window of the type, or null when none is showing.
			if (type.isInstance(window) && window.isShowing()) {
				return type.cast(window);
			}
		}
		return null;
	}

	static AbstractButton button(FtpAppletDialog dialog, String name) throws Exception {
		return (AbstractButton) field(all(dialog, SiteButtonPanel.class).get(0), name);
	}

	static JTextComponent text(FtpAppletDialog dialog, String name) throws Exception {
		return (JTextComponent) field(all(dialog, SiteSettingsPanel.class).get(0), name);
	}

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, so the names must
		// be declared there, not inherited.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static List<SiteTreeNode> sites(JTree tree) throws Exception {
		return onEdt(() -> {
			List<SiteTreeNode> sites = new ArrayList<>();
			// Only the root's direct children are read; each is cast to SiteTreeNode.
			for (int i = 0; i < tree.getModel().getChildCount(tree.getModel().getRoot()); i++) {
				sites.add((SiteTreeNode) tree.getModel().getChild(tree.getModel().getRoot(), i));
			}
			return sites;
		});
	}

	static Properties store() throws Exception {
		Properties properties = new Properties();
		// Reads the site store in the current user.home; the read fails if nothing has been saved
		// there yet.
		try (FileInputStream input = new FileInputStream(new File(System.getProperty("user.home"), ".ftpapplet-sites"))) {
			properties.load(input);
		}
		return properties;
	}

	static PathField pathField() {
		return all(frame, PathField.class).stream().filter(PathField::isPathMode).findFirst().get();
	}

	static List<String> remote() throws Exception {
		return remote(frame);
	}

	/** The names in the remote list of a window or applet. */
	static List<String> remote(Container root) throws Exception {
		return onEdt(() -> {
			List<String> labels = new ArrayList<>();
			RemoteFileListPanel panel = all(root, RemoteFileListPanel.class).get(0);
			// Names are read from column 1, starting at row 1. Row 0 is left out; in the local
			// list it holds the parent entry. A table with at most one row gives an empty list.
			for (int row = 1; row < panel.getTable().getRowCount(); row++) {
				labels.add(panel.getTable().getValueAt(row, 1).toString());
			}
			return labels;
		});
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Waits up to 20 s, polling every 50 ms, for the slower network steps.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}
}
