/*
 * Drives the desktop window end to end against an in-process FTP server. One server and one frame
 * are started for the whole class and connected through the site manager. Each test then lays out
 * a remote folder under root and a fresh local folder, points both lists at them with show, and
 * works the UI through toolbar buttons, popup items, synthetic mouse and key events, and dialogs.
 * Swing is touched only through onEdt or invokeLater, and outcomes are polled with waitFor because
 * transfers run in the background. The frame, settings and transfer queue are shared by all tests,
 * so each test works in a folder name of its own.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransferProgressEvent;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import static com.elrorio.ftpapplet.MainFrame2Test.all;
import static com.elrorio.ftpapplet.MainFrame2Test.click;
import static com.elrorio.ftpapplet.MainFrame2Test.onEdt;
import static com.elrorio.ftpapplet.SiteManagerTest.find;
import static com.elrorio.ftpapplet.SiteManagerTest.waitFor;
import static org.junit.jupiter.api.Assertions.*;

/** Remote browsing and transfers in the desktop window, connected through the site manager to Apache FtpServer. */
class TransferTest {

	/**
	 * JUnit creates this directory once for the class because the field is static. It holds root,
	 * every local folder made by localFolder, and it serves as user.home while the tests run.
	 */
	@TempDir
	static File dir;
	/**
	 * Remote paths map onto this folder, for example "/b" onto root/b, which is what show relies
	 * on when it counts a remote folder's entries.
	 */
	static File root;
	static FtpServer server;
	static MainFrame2 frame;
	static AppSettings settings;
	/**
	 * Captured when the class loads, before start changes the property, so stop can put it back.
	 */
	static String home = System.getProperty("user.home");

	/**
	 * The steps run in this order: root must exist before the server starts, the site manager
	 * helpers need the frame before connect, and waiting for the path field to read "/" keeps
	 * every test from starting before the first remote listing is in.
	 */
	@BeforeAll
	static void start() throws Exception {
		root = new File(dir, "root");
		// Asserting mkdir rather than mkdirs fails the setup if root is already there, which would
		// mean the temp directory is not fresh.
		assertTrue(root.mkdir());
		server = SiteManagerTest.startServer(dir);
		frame = MainFrame2Test.startFrame(new String[0]);
		settings = ToolbarOwner.getApp(all(frame, ToolbarOwner.class).get(0));
		// The static helpers taken from SiteManagerTest (pathField, connect, message,
		// closeMessage) work on its frame field, so that field is pointed at this window.
		SiteManagerTest.frame = frame;
		System.setProperty("user.home", dir.getPath());
		// The server binds a port of its own, so the port is read back from its "default"
		// listener; "secret" and ACCEPT are passed on to SiteManagerTest.connect.
		SiteManagerTest.connect(((DefaultFtpServer) server).getListener("default").getPort(), "secret", SiteManagerTest.ACCEPT);
		waitFor(() -> onEdt(SiteManagerTest.pathField()::getText).equals("/"));
	}

	@AfterAll
	static void stop() throws Exception {
		System.setProperty("user.home", home);
		// The client disconnects and the frame is disposed on the event thread before the server
		// is stopped underneath it.
		onEdt(() -> {
			settings.disconnect();
			frame.dispose();
			return null;
		});
		server.stop();
	}

	@Test
	void browsesTheServer() throws Exception {
		// Each file's content is its base name, so "sub/x.txt" holds "x.txt".
		File folder = remoteFolder("b", "a.txt", "z.txt", "sub/x.txt");
		PathField field = SiteManagerTest.pathField();
		// Setting the text and firing the field's action is the same as typing a path and pressing
		// Enter.
		onEdt(() -> {
			field.setText("/b/sub");
			field.postActionEvent();
			return null;
		});
		waitFor(() -> names(remote()).contains("x.txt"));
		// The parent row moves one level up, from /b/sub to /b, which the path field must then
		// show.
		doubleClick(remote(), FileListPanel.getParentLabel());
		waitFor(() -> names(remote()).contains("sub"));
		assertEquals("/b", onEdt(field::getText));

		// The file is written straight to disk after the listing, so it can only show up after the
		// click on remote toolbar component 3 that follows.
		Files.writeString(new File(folder, "new.txt").toPath(), "");
		click(tool(false, 3));
		waitFor(() -> names(remote()).contains("new.txt"));
		// The first click on the name header sorts ascending with the parent row on top; the
		// second click reverses every row, parent row included.
		sortByName();
		String parent = FileListPanel.getParentLabel();
		assertEquals(List.of(parent, "a.txt", "new.txt", "sub", "z.txt"), names(remote()));
		sortByName();
		assertEquals(List.of("z.txt", "sub", "new.txt", "a.txt", parent), names(remote()));
	}

	@Test
	void uploadsFilesAndAFolderTree() throws Exception {
		File folder = remoteFolder("u");
		File local = localFolder("a.txt", "b.txt", "c.txt", "e.txt", "tree/sub/d.txt");
		// show waits until both lists have loaded, so the selections below find their rows.
		show("/u", local);

		// Each upload below takes a different route: the toolbar button, popup item 0, a drop on
		// the remote table, and a double-click.
		select(local(), "a.txt");
		click(tool(true, 0));
		select(local(), "b.txt", "c.txt");
		click(popupItem(local(), 0));
		select(local(), "tree");
		TransferHandler handler = remote().getTable().getTransferHandler();
		// The StringSelection is empty; the test expects the drop to upload what is selected in
		// the local list, here the tree folder.
		onEdt(() -> handler.importData(new TransferHandler.TransferSupport(remote().getTable(), new StringSelection(""))));
		// invokeLater, not onEdt, is used so that this thread stays free to find and confirm the
		// ConfirmDialog the double-click brings up.
		SwingUtilities.invokeLater(() -> doubleClickNow(local(), "e.txt"));
		ok(ConfirmDialog.class);

		for (String name : List.of("a.txt", "b.txt", "c.txt", "e.txt", "tree/sub/d.txt")) {
			// The check uses endsWith because fill writes only the base name: "tree/sub/d.txt"
			// holds "d.txt".
			waitFor(() -> new File(folder, name).isFile() && name.endsWith(Files.readString(new File(folder, name).toPath())));
		}
		waitFor(() -> names(remote()).containsAll(List.of("a.txt", "b.txt", "c.txt", "e.txt", "tree")));
		// The whole tree folder shows up as a single queue row, "tree 100", beside the rows for
		// single files.
		waitFor(() -> queue().contains("tree 100") && queue().containsAll(List.of("a.txt 100", "b.txt 100", "e.txt 100")));
	}

	@Test
	void downloadsIntoTheLocalFolderAndResumesAnInterruptedDownload() throws Exception {
		File folder = remoteFolder("d", "f.txt", "g.txt", "h.txt");
		// 200000 seeded random bytes give a file large enough to stop partway through and still
		// check byte for byte.
		byte[] big = new byte[200000];
		new Random(1).nextBytes(big);
		Files.write(new File(folder, "big.bin").toPath(), big);
		File local = localFolder();
		show("/d", local);

		select(remote(), "f.txt");
		click(tool(false, 0));
		select(remote(), "g.txt");
		click(popupItem(remote(), 0));
		select(remote(), "h.txt");
		onEdt(() -> local().getTable().getTransferHandler().importData(
				new TransferHandler.TransferSupport(local().getTable(), new StringSelection(""))));
		for (String name : List.of("f.txt", "g.txt", "h.txt")) {
			waitFor(() -> new File(local, name).isFile() && Files.readString(new File(local, name).toPath()).equals(name));
		}
		waitFor(() -> names(local()).containsAll(List.of("f.txt", "g.txt", "h.txt")));

		doubleClick(remote(), "big.bin");
		File copy = new File(local, "big.bin");
		// Once more than 20000 bytes have arrived, the first ActionButton stops the run and the
		// test waits until no transfers remain.
		waitFor(() -> copy.length() > 20000);
		click(all(frame, ActionButton.class).get(0));
		waitFor(() -> settings.transfers.isEmpty());
		long kept = copy.length();
		assertTrue(kept < big.length, "stopped at " + kept);
		// The queue row of big.bin is found so the double-click below can land inside it at y =
		// rowHeight * row + 2.
		int row = queue().indexOf(queue().stream().filter(r -> r.startsWith("big.bin")).findFirst().get());
		onEdt(() -> {
			JTable table = all(settings.getQueue(), JTable.class).get(0);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, table.getRowHeight() * row + 2,
					2, false, MouseEvent.BUTTON1));
			return null;
		});
		waitFor(() -> queue().contains("big.bin 100"));
		// After the double-click the whole file must match, and the log must show a REST at the
		// size left by the stop, proving the download resumed rather than started over.
		assertArrayEquals(big, Files.readAllBytes(copy.toPath()));
		assertTrue(settings.getQueue().getLogArea().getText().contains("REST " + kept));
	}

	@Test
	void anExistingTargetAsksOverwriteSkipOrAll() throws Exception {
		remoteFolder("o", "p.txt", "q.txt", "r.txt");
		File local = localFolder();
		for (String name : List.of("p.txt", "q.txt", "r.txt")) {
			// Each local file holds "old", so every download below hits an existing target and
			// asks.
			Files.writeString(new File(local, name).toPath(), "old");
		}
		show("/o", local);
		File p = new File(local, "p.txt");

		select(remote(), "p.txt");
		click(tool(false, 0));
		// Choice 1 skips: the transfer ends and p.txt still holds "old".
		answer(1);
		waitFor(() -> settings.transfers.isEmpty());
		assertEquals("old", Files.readString(p.toPath()));
		click(tool(false, 0));
		// Choice 0 overwrites, so p.txt takes the remote content "p.txt".
		answer(0);
		waitFor(() -> Files.readString(p.toPath()).equals("p.txt"));

		select(remote(), "q.txt", "r.txt");
		click(tool(false, 0));
		// Choice 2 answers for both selected files at once; there is only one answer call, and
		// both q.txt and r.txt end up overwritten.
		answer(2);
		waitFor(() -> settings.transfers.isEmpty());
		assertEquals("r.txt", Files.readString(new File(local, "r.txt").toPath()));
		assertEquals("q.txt", Files.readString(new File(local, "q.txt").toPath()));
	}

	@Test
	void deletesRenamesAndMakesRemoteFolders() throws Exception {
		File folder = remoteFolder("x", "gone.txt", "old.txt", "keep.txt", "also.txt");
		show("/x", localFolder());

		select(remote(), "gone.txt", "also.txt");
		// The Delete key release is posted with invokeLater so this thread can confirm the
		// ConfirmationDialog it raises.
		SwingUtilities.invokeLater(() -> {
			JTable table = remote().getTable();
			table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		});
		ok(ConfirmationDialog.class);
		waitFor(() -> !new File(folder, "gone.txt").exists() && !new File(folder, "also.txt").exists());
		waitFor(() -> !names(remote()).contains("gone.txt") && names(remote()).contains("keep.txt"));

		select(remote(), "old.txt");
		// Popup item 3 opens the name dialog for the selected file; type then closes it through
		// its OK button.
		SwingUtilities.invokeLater(popupItem(remote(), 3)::doClick);
		type("new.txt", false);
		waitFor(() -> new File(folder, "new.txt").isFile() && !new File(folder, "old.txt").exists());

		// Remote toolbar component 6 opens the same dialog; this time the name is confirmed with
		// Enter.
		SwingUtilities.invokeLater(tool(false, 6)::doClick);
		type("made", true);
		waitFor(() -> new File(folder, "made").isDirectory() && names(remote()).containsAll(List.of("made", "new.txt")));
	}

	@Test
	void stopsADownloadAndClearsTheQueueAndTheLog() throws Exception {
		File folder = remoteFolder("s");
		// 300000 zero bytes make a download long enough to stop midway with remote toolbar
		// component 5.
		Files.write(new File(folder, "slow.bin").toPath(), new byte[300000]);
		File local = localFolder();
		show("/s", local);

		select(remote(), "slow.bin");
		click(tool(false, 0));
		waitFor(() -> new File(local, "slow.bin").length() > 20000);
		click(tool(false, 5));
		waitFor(() -> settings.transfers.isEmpty());
		assertTrue(new File(local, "slow.bin").length() < 300000);
		// The log must already record the RETR command before it is cleared below.
		waitFor(() -> onEdt(settings.getQueue().getLogArea()::getText).contains("RETR slow.bin"));

		JTable table = all(settings.getQueue(), JTable.class).get(0);
		onEdt(() -> {
			table.setRowSelectionInterval(0, 0);
			// A right click on the selected first row prepares the queue popup, and its first item
			// is expected to empty the queue.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 2, 1, false, MouseEvent.BUTTON3));
			((JMenuItem) TransferPanel.getTablePopupMenu(settings.getQueue()).getComponent(0)).doClick();
			return null;
		});
		waitFor(() -> queue().isEmpty());

		onEdt(() -> {
			JComponent log = settings.getQueue().getLogArea();
			// The first item of the log popup must leave the log area empty.
			log.dispatchEvent(new MouseEvent(log, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON3));
			((JMenuItem) TransferPanel.getLogPopupMenu(settings.getQueue()).getComponent(0)).doClick();
			assertEquals("", settings.getQueue().getLogArea().getText());
			return null;
		});
	}

	@Test
	void asciiAndAutoModesReachTheTransferAndTheSelectionEnablesTheActions() throws Exception {
		File folder = remoteFolder("m");
		File local = localFolder();
		// "a\r\nb" is 4 bytes; the ASCII upload must arrive as 3, and the auto-mode upload of the
		// same content as all 4.
		Files.writeString(new File(local, "ascii.txt").toPath(), "a\r\nb");
		Files.writeString(new File(local, "auto.txt").toPath(), "a\r\nb");
		show("/m", local);

		click(all(frame, AsciiModeRadio.class).get(0));
		select(local(), "ascii.txt");
		click(tool(true, 0));
		waitFor(() -> new File(folder, "ascii.txt").length() == 3);
		click(all(frame, AutoModeRadio.class).get(0));
		select(local(), "auto.txt");
		click(tool(true, 0));
		waitFor(() -> new File(folder, "auto.txt").length() == 4);

		waitFor(() -> names(remote()).contains("auto.txt"));
		// With only the parent row selected, the remote transfer button must be disabled.
		select(remote(), FileListPanel.getParentLabel());
		assertFalse(onEdt(tool(false, 0)::isEnabled));
		select(remote(), "auto.txt");
		assertTrue(onEdt(() -> tool(false, 0).isEnabled() && tool(true, 0).isEnabled()));
		onEdt(() -> {
			JTable table = remote().getTable();
			table.setRowSelectionInterval(0, 0);
			// A popup-trigger release on row 0 must leave the transfer button and popup items 0
			// and 4 disabled, and the popup that opens is hidden afterwards.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 2, 1, true, MouseEvent.BUTTON3));
			return null;
		});
		assertFalse(tool(false, 0).isEnabled());
		JMenuItem transfer = popupItem(remote(), 0);
		assertFalse(transfer.isEnabled() || popupItem(remote(), 4).isEnabled());
		onEdt(() -> {
			transfer.getParent().setVisible(false);
			return null;
		});
	}

	@Test
	void aFailedTransferIsShownOnceItEnds() throws Exception {
		File folder = remoteFolder("f", "lost.txt");
		show("/f", localFolder());
		// The file is deleted after it was listed, so the download that follows must fail.
		assertTrue(new File(folder, "lost.txt").delete());

		select(remote(), "lost.txt");
		click(tool(false, 0));
		waitFor(() -> SiteManagerTest.message() != null);
		// The failed row stays in the queue at 0 percent, and the error message appears once the
		// run ends.
		assertTrue(queue().contains("lost.txt 0"));
		SiteManagerTest.closeMessage();
	}

	@Test
	void anEmptyFilesProgressAndALogLineOnTheUiThreadGoThrough() throws Exception {
		onEdt(() -> {
			TransferPanel queue = settings.getQueue();
			// All sizes are zero, and the progress calls must handle that without an exception.
			FileTransferProgressEvent none = new FileTransferProgressEvent(this, "e", "/", 0, 0, 0);
			queue.updateFileProgress(none, new File("e"), 0, 1);
			queue.updateRemoteProgress(none, new FileEntry("e", false, false), 0, 1);
			JTextArea log = queue.getLogArea();
			// With the caret at the end, appending a line must keep it at the new end, so the log
			// keeps scrolling.
			log.setCaretPosition(log.getDocument().getLength());
			queue.appendLog("line");
			assertEquals(log.getDocument().getLength(), log.getCaretPosition());
			return null;
		});
	}

	@Test
	void aTransferThatCannotBeMadeFailsItsRun() throws Exception {
		show("/", localFolder("n.txt"));
		SiteTreeNode site = settings.getSiteNode();
		String protocol = site.getDirectory();
		// The site's directory is set to "none" so the upload cannot be made; finally restores it
		// so later tests are not affected.
		site.setDirectory("none");
		try {
			select(local(), "n.txt");
			click(tool(true, 0));
			SiteManagerTest.closeMessage();
		} finally {
			site.setDirectory(protocol);
		}
		// The failed run must still leave the transfer list empty.
		waitFor(() -> settings.transfers.isEmpty());
	}

	static File remoteFolder(String name, String... files) throws Exception {
		File folder = new File(root, name);
		return fill(folder, files);
	}

	static File localFolder(String... files) throws Exception {
		return fill(Files.createTempDirectory(dir.toPath(), "local").toFile(), files);
	}

	static File fill(File folder, String... files) throws Exception {
		// mkdirs returns false for a folder that already exists, hence the isDirectory fallback.
		assertTrue(folder.mkdirs() || folder.isDirectory());
		for (String name : files) {
			File file = new File(folder, name);
			file.getParentFile().mkdirs();
			// lastIndexOf returns -1 when the name has no '/', so the whole name is kept: "a.txt"
			// holds "a.txt" and "tree/sub/d.txt" holds "d.txt".
			Files.writeString(file.toPath(), name.substring(name.lastIndexOf('/') + 1));
		}
		return folder;
	}

	static void show(String remotePath, File local) throws Exception {
		onEdt(() -> {
			settings.changeRemoteDirectory(remotePath);
			settings.changeLocalDirectory(local);
			return null;
		});
		// Each list shows one row more than the folder has entries, for the parent row; for a
		// remote folder with three files the wait ends at four rows.
		waitFor(() -> names(local()).size() == local.list().length + 1 && names(local()).containsAll(Arrays.asList(local.list()))
				&& names(remote()).size() == new File(root, remotePath).list().length + 1);
	}

	static FileListPanel local() {
		// The remote list is also a FileListPanel, so it has to be filtered out to find the local
		// list.
		return all(frame, FileListPanel.class).stream().filter(p -> !(p instanceof RemoteFileListPanel)).findFirst().get();
	}

	static RemoteFileListPanel remote() {
		return all(frame, RemoteFileListPanel.class).get(0);
	}

	static List<String> names(FileListPanel panel) throws Exception {
		return onEdt(() -> labels(panel));
	}

	/**
	 * Reads the table model directly, so it must run on the event thread; names wraps it for
	 * callers off that thread.
	 */
	static List<String> labels(FileListPanel panel) {
		List<String> labels = new ArrayList<>();
		for (int row = 0; row < panel.getTable().getRowCount(); row++) {
			labels.add(panel.getTableModel().getValueAt(row, 1).toString());
		}
		return labels;
	}

	/** The queue's rows: name and percent. */
	static List<String> queue() throws Exception {
		return onEdt(() -> {
			List<String> rows = new ArrayList<>();
			TransferTableModel model = TransferPanel.getTableModel(settings.getQueue());
			for (int row = 0; row < model.getRowCount(); row++) {
				// Column 2 holds the name and column 0 the percent, so a finished row reads as
				// "a.txt 100".
				rows.add(model.getValueAt(row, 2) + " " + model.getValueAt(row, 0));
			}
			return rows;
		});
	}

	/** Selects the rows as a click does. */
	static void select(FileListPanel panel, String... labels) throws Exception {
		onEdt(() -> {
			JTable table = panel.getTable();
			table.clearSelection();
			for (String label : labels) {
				int row = labels(panel).indexOf(label);
				table.addRowSelectionInterval(row, row);
			}
			// After the selection is set, a plain single click is sent so the panel's click
			// handling sees it.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 2, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	static void doubleClick(FileListPanel panel, String label) throws Exception {
		onEdt(() -> {
			doubleClickNow(panel, label);
			return null;
		});
	}

	static void doubleClickNow(FileListPanel panel, String label) {
		JTable table = panel.getTable();
		int row = labels(panel).indexOf(label);
		table.setRowSelectionInterval(row, row);
		// y = rowHeight * row + 2 puts the click two pixels into the wanted row; the click count
		// of 2 makes it a double-click.
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, table.getRowHeight() * row + 2,
				2, false, MouseEvent.BUTTON1));
	}

	/**
	 * code is the component index in the local or remote toolbar, so for example tool(false, 0) is
	 * the remote toolbar's first button.
	 */
	static ToolbarButton tool(boolean local, int code) {
		ToolbarOwner owner = all(frame, ToolbarOwner.class).stream().filter(o -> ToolbarOwner.isLocal(o) == local)
				.findFirst().get();
		return (ToolbarButton) owner.getComponent(code);
	}

	/** An item of a list's popup, enabled as a right click on the selection leaves it. */
	static JMenuItem popupItem(FileListPanel panel, int index) throws Exception {
		// popupMenu is read through reflection with setAccessible.
		java.lang.reflect.Field field = FileListPanel.class.getDeclaredField("popupMenu");
		field.setAccessible(true);
		ContextMenu menu = (ContextMenu) field.get(panel);
		onEdt(() -> {
			// Showing the menu on the table is what updates which items are enabled before one is
			// returned.
			menu.show(panel.getTable(), 5, 5);
			return null;
		});
		return (JMenuItem) menu.getComponent(index);
	}

	static void sortByName() throws Exception {
		onEdt(() -> {
			JComponent header = remote().getTable().getTableHeader();
			// Five pixels into the header above column 1 falls on the name column.
			int x = remote().getTable().getCellRect(0, 1, true).x + 5;
			header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	static <T extends JDialog> void ok(Class<T> type) throws Exception {
		waitFor(() -> find(type) != null);
		click(all(find(type), OkButton.class).get(0));
	}

	/** Types a name into the name dialog; Enter in its field, or its OK button. */
	static void type(String name, boolean enter) throws Exception {
		waitFor(() -> find(TextInputDialog.class) != null);
		TextInputDialog dialog = find(TextInputDialog.class);
		JTextField field = all(dialog, JTextField.class).get(0);
		onEdt(() -> {
			field.setText(name);
			if (enter) {
				field.postActionEvent();
			} else {
				all(dialog, OkButton.class).get(0).doClick();
			}
			return null;
		});
	}

	/** Answers the overwrite question: 0 overwrite, 1 skip, 2 all. */
	static void answer(int choice) throws Exception {
		// The wait goes on until the pane has its options, since the answer is picked from them by
		// index.
		waitFor(() -> SiteManagerTest.message() != null && SiteManagerTest.message().getOptions() != null);
		onEdt(() -> {
			JOptionPane pane = SiteManagerTest.message();
			pane.setValue(pane.getOptions()[choice]);
			return null;
		});
	}
}
