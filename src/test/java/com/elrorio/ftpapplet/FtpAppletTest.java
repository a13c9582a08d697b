/*
 * Runs the FTP applet inside the example host, against an implicit-FTPS Apache FtpServer on this
 * machine that is built by SiteManagerTest.startServer. One applet is started in start() and
 * shared by every test. Its parameters give the host, the port, the user alice, the password and
 * /docs as the start directory. connect() points the local list at a folder, confirms the start
 * site, accepts the certificate and waits for the /docs listing. The tests use the EDT, lookup and
 * polling helpers from MainFrame2Test and SiteManagerTest.
 */
package com.elrorio.ftpapplet;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import static com.elrorio.ftpapplet.MainFrame2Test.all;
import static com.elrorio.ftpapplet.MainFrame2Test.click;
import static com.elrorio.ftpapplet.MainFrame2Test.onEdt;
import static com.elrorio.ftpapplet.SiteManagerTest.*;
import static org.junit.jupiter.api.Assertions.*;

/** The applet in the example host, started as the README says, against Apache FtpServer on this machine. */
class FtpAppletTest {

	/**
	 * JUnit creates this static temp directory before start() runs, and every test in the class
	 * shares it.
	 */
	@TempDir
	static File dir;
	static File root;
	static FtpServer server;
	static int port;
	static FtpApplet applet;
	/**
	 * The real home is read when the class loads, before start() changes it, so stop() can put it
	 * back.
	 */
	static String home = System.getProperty("user.home");

	@BeforeAll
	static void start() throws Exception {
		// Sets user.home before the host starts, so the applet sees the temp directory as its
		// home; stop() restores it.
		System.setProperty("user.home", dir.getPath());
		// The download test expects hello.txt to hold its own name as text.
		root = TransferTest.fill(new File(dir, "root"), "hello.txt", "docs/inner.txt");
		// The server caps each transfer at 65536 bytes per second, so these 300000 bytes take
		// about 4.6 s to download. That gives the stop test time to interrupt the download part
		// way through.
		Files.write(new File(root, "docs/slow.bin").toPath(), new byte[300000]);
		server = startServer(dir);
		// The listener is created with port 0, so the port the system actually bound is read back
		// from the listener named "default".
		port = ((DefaultFtpServer) server).getListener("default").getPort();
		// remotedir=/docs is why connect() waits for inner.txt and slow.bin rather than the root
		// files.
		applet = startHost("host=127.0.0.1", "port=" + port, "user=alice", "password=secret", "remotedir=/docs");
	}

	@AfterAll
	static void stop() throws Exception {
		System.setProperty("user.home", home);
		server.stop();
		// destroy and dispose are Swing work, so they run on the EDT after the server has stopped.
		onEdt(() -> {
			applet.destroy();
			frameOf(applet).dispose();
			return null;
		});
	}

	@Test
	void theExampleStartsTheAppletWithTheClientInItsFrame() throws Exception {
		onEdt(() -> {
			JFrame frame = frameOf(applet);
			assertTrue(applet.isShowing());
			assertEquals(900, frame.getWidth());
			// The settings treat the applet itself as the top-level container, not its host frame.
			assertSame(applet, applet.settings.getTopLevelContainer());
			assertEquals(4, applet.getJMenuBar().getComponentCount());
			assertEquals(2, all(applet, FileListPanel.class).size());
			assertEquals(1, all(applet, RemoteFileListPanel.class).size());
			assertEquals(2, all(applet, ToolbarOwner.class).size());
			for (Class<?> type : List.of(ActionButton.class, ConnectDialogButton.class, AsciiModeRadio.class, TransferPanel.class,
					ConnectButton.class, DisconnectButton.class)) {
				assertTrue(((Component) all(applet, type).get(0)).isShowing(), type.getSimpleName());
			}
			return null;
		});
		// The local list fills after the window shows, so this polls instead of asserting once.
		waitFor(() -> onEdt(() -> all(applet, FileListPanel.class).get(0).getTable().getRowCount() > 0));
	}

	@Test
	void parametersGiveTheStartSiteAndABlankOneTakesTheDefault() throws Exception {
		FtpAppletDialog dialog = open(all(applet, ConnectButton.class).get(0));
		// The values are in form() order. The user parameter is expected in the field named
		// remoteDirField.
		assertEquals(List.of("127.0.0.1", Integer.toString(port), "alice", "secret"), form(dialog));
		SiteTreeNode site = sites(all(dialog, JTree.class).get(0)).get(0);
		assertEquals(List.of("127.0.0.1", "alice", "secret"), List.of(site.getHost(), site.getUsername(), site.getPassword()));
		assertEquals(port, site.getPort());
		click(button(dialog, "cancelButton"));

		// A second host with a blank port and no password: the form falls back to port 21 and an
		// empty password.
		FtpApplet other = startHost("host=127.0.0.1", "port=", "user=bob");
		FtpAppletDialog otherDialog = open(all(other, ConnectButton.class).get(0));
		assertEquals(List.of("127.0.0.1", "21", "bob", ""), form(otherDialog));
		click(button(otherDialog, "cancelButton"));
		onEdt(() -> {
			frameOf(other).dispose();
			return null;
		});
	}

	@Test
	void connectsBrowsesAndTransfersOverTheAppletsFtpsSettings() throws Exception {
		File local = TransferTest.fill(Files.createTempDirectory(dir.toPath(), "local").toFile(), "up.txt");
		connect(local);
		assertTrue(AppContext.settings.getApplication() instanceof FtpApplet);
		// The field in path mode belongs to the remote side; setting it to "/" and firing its
		// action moves the remote list to the server root.
		PathField remotePath = all(applet, PathField.class).stream().filter(PathField::isPathMode).findFirst().get();
		onEdt(() -> {
			remotePath.setText("/");
			remotePath.postActionEvent();
			return null;
		});
		waitFor(() -> remote(applet).contains("hello.txt"));
		TransferTest.select(all(applet, RemoteFileListPanel.class).get(0), "hello.txt");
		// tool(false) is the first button of the remote toolbar. With hello.txt selected on the
		// remote side, it downloads the file into the local folder.
		click(tool(false));
		waitFor(() -> new File(local, "hello.txt").isFile() && Files.readString(new File(local, "hello.txt").toPath()).equals("hello.txt"));
		TransferTest.select(all(applet, FileListPanel.class).get(0), "up.txt");
		// The local toolbar's first button uploads up.txt into the server root.
		click(tool(true));
		waitFor(() -> new File(root, "up.txt").isFile() && remote(applet).contains("up.txt"));
		assertEquals("up.txt", Files.readString(new File(root, "up.txt").toPath()));
	}

	@Test
	void stopAndDestroyCloseTheConnectionAndEndTheTransfers() throws Exception {
		File local = Files.createTempDirectory(dir.toPath(), "local").toFile();
		connect(local);
		TransferTest.select(all(applet, RemoteFileListPanel.class).get(0), "slow.bin");
		click(tool(false));
		// Waits until more than 20000 of the 300000 bytes have arrived, so stop and destroy hit a
		// running transfer.
		waitFor(() -> new File(local, "slow.bin").length() > 20000);
		onEdt(() -> {
			applet.stop();
			applet.destroy();
			return null;
		});
		waitFor(() -> applet.settings.transfers.isEmpty());
		// A file shorter than 300000 bytes shows the download was ended, not finished.
		assertTrue(new File(local, "slow.bin").length() < 300000);
		assertFalse(applet.settings.isConnected());
		assertNull(applet.settings.getClient());
		assertEquals(List.of(), remote(applet));
	}

	/** Shows the local folder; Connect, OK on the start site, accept the certificate: the start directory is listed. */
	static void connect(File local) throws Exception {
		onEdt(() -> {
			// The local directory is set first, so downloads in the calling test land in that
			// folder.
			applet.settings.changeLocalDirectory(local);
			return null;
		});
		FtpAppletDialog dialog = open(all(applet, ConnectButton.class).get(0));
		click(button(dialog, "confirmButton"));
		waitFor(() -> find(CertificateDialog.class) != null);
		// The certificate dialog's options are indexed with SiteManagerTest's constants; ACCEPT is
		// 0.
		click((AbstractButton) CertificateDialog.getChoice(find(CertificateDialog.class)).getOptions()[ACCEPT]);
		waitFor(() -> remote(applet).containsAll(List.of("inner.txt", "slow.bin")));
	}

	/**
	 * Picks the ToolbarOwner whose local flag matches the argument and returns its first child as
	 * a button.
	 */
	static ToolbarButton tool(boolean local) {
		return (ToolbarButton) all(applet, ToolbarOwner.class).stream().filter(o -> ToolbarOwner.isLocal(o) == local)
				.findFirst().get().getComponent(0);
	}

	static List<String> form(FtpAppletDialog dialog) throws Exception {
		return onEdt(() -> {
			List<String> values = new ArrayList<>();
			// The order here fixes the order of the returned list, and the assertions compare
			// against that order.
			for (String name : List.of("serverField", "portField", "remoteDirField", "sitePasswordField")) {
				values.add(text(dialog, name).getText());
			}
			return values;
		});
	}

	static JFrame frameOf(FtpApplet applet) {
		return (JFrame) SwingUtilities.getWindowAncestor(applet);
	}

	/** Runs the example host as the README does and gives its applet once the client is built. */
	static FtpApplet startHost(String... args) throws Exception {
		// Frame.getFrames is read right after main returns. The search runs backward from the last
		// frame, so with several hosts open the last-listed frame that holds an applet wins.
		AppletHost.main(args);
		Frame[] frames = Frame.getFrames();
		return onEdt(() -> {
			for (int i = frames.length - 1; ; i--) {
				if (!all(frames[i], FtpApplet.class).isEmpty()) {
					return all(frames[i], FtpApplet.class).get(0);
				}
			}
		});
	}
}
