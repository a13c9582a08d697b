/*
 * Starts the desktop client once through MainFrame2.main and drives it on the EDT through its
 * components: path fields, table mouse events, toolbar buttons, radios and menu items. The shared
 * settings come from the first ToolbarOwner. Exiting and closing the window are checked in a child
 * JVM running Probe, whose exit code must be 0. The static helpers startFrame, onEdt, all and
 * click are also used by FtpAppletTest and SiteManagerTest.
 */
package com.elrorio.ftpapplet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/** The desktop client as main starts it, acted on through its components on the EDT. */
class MainFrame2Test {

	/**
	 * One window is shared by all tests, so a test that changes the local directory or a toggle
	 * leaves that state for the next one.
	 */
	private static MainFrame2 frame;
	private static AppSettings settings;

	@BeforeAll
	static void start() throws Exception {
		frame = startFrame(new String[0]);
		// Takes the settings object from the first ToolbarOwner found in a depth-first search of
		// the frame.
		settings = ToolbarOwner.getApp(all(frame, ToolbarOwner.class).get(0));
	}

	@Test
	void startOpensTheWindowWithItsParts() throws Exception {
		onEdt(() -> {
			assertTrue(frame.isShowing());
			assertEquals(900, frame.getWidth());
			assertEquals(600, frame.getHeight());
			assertEquals(4, frame.getJMenuBar().getComponentCount());
			assertEquals(1, all(frame, RemoteFileListPanel.class).size());
			assertEquals(2, all(frame, FileListPanel.class).size());
			assertEquals(2, all(frame, PathField.class).size());
			assertEquals(2, all(frame, CommitButton.class).size());
			for (Class<?> type : Arrays.asList(ActionButton.class, ConnectDialogButton.class, AsciiModeRadio.class,
					AutoModeRadio.class, TransferPanel.class, ConnectButton.class, DisconnectButton.class)) {
				assertTrue(((Component) all(frame, type).get(0)).isShowing(), type.getSimpleName());
			}
			// Before any connection, the Disconnect button is disabled.
			assertFalse(all(frame, DisconnectButton.class).get(0).isEnabled());
			return null;
		});
		// with the start path blank, the local list starts at the file system roots
		waitFor(() -> labels().contains(File.listRoots()[0].getPath()));
	}

	@Test
	void browsesLocalFiles(@TempDir File dir) throws Exception {
		File sub = new File(dir, "sub");
		assertTrue(sub.mkdir());
		Files.writeString(new File(sub, "inner.txt").toPath(), "x");
		File file = new File(dir, "a.txt");
		Files.writeString(file.toPath(), "hello");
		// The dot file is left out of the expected listing below, so hidden files stay out of the
		// list until button 1 is used.
		Files.writeString(new File(dir, ".secret").toPath(), "");

		// The field not in path mode is the local one, and its action loads the typed directory.
		PathField field = all(frame, PathField.class).stream().filter(f -> !f.isPathMode()).findFirst().get();
		onEdt(() -> {
			field.setText(dir.getPath());
			field.postActionEvent();
			return null;
		});
		// Expected order: the parent entry, then the folder, then the file.
		waitFor(() -> labels().equals(Arrays.asList(FileListPanel.getParentLabel(), "sub", "a.txt")));
		onEdt(() -> {
			JTable table = localTable();
			// Row 2 is a.txt. Column 2 holds its size as a Long ("hello" is 5 bytes), and column 3
			// holds its modification time as a Date.
			assertEquals(5L, table.getValueAt(2, 2));
			assertEquals(new Date(file.lastModified()), table.getValueAt(2, 3));
			assertEquals(dir.getPath(), field.getText());
			return null;
		});

		// Row 1 is "sub"; a double click opens it. Row 0, the parent entry, then goes back up.
		doubleClick(1);
		waitFor(() -> labels().equals(Arrays.asList(FileListPanel.getParentLabel(), "inner.txt")));
		doubleClick(0);
		waitFor(() -> labels().contains("a.txt"));

		// The commit button is looked up beside the field, in the same parent container, so it
		// applies the field's text.
		CommitButton commit = all(field.getParent(), CommitButton.class).get(0);
		onEdt(() -> {
			field.setText(sub.getPath());
			commit.doClick();
			return null;
		});
		waitFor(() -> labels().contains("inner.txt"));

		List<ToolbarButton> buttons = all(all(frame, ToolbarOwner.class).get(0), ToolbarButton.class);
		Files.writeString(new File(sub, "b.txt").toPath(), "");
		// Button 3 reloads the list, so b.txt, written after the last listing, appears.
		click(buttons.get(3));
		waitFor(() -> labels().contains("b.txt"));
		Files.writeString(new File(sub, ".hidden").toPath(), "");
		// Button 1 makes hidden files such as .hidden show.
		click(buttons.get(1));
		waitFor(() -> labels().contains(".hidden"));
		click(buttons.get(2));
		// After button 2, the local table allows only single selection.
		assertEquals(ListSelectionModel.SINGLE_SELECTION, onEdt(() -> localTable().getSelectionModel().getSelectionMode()));
		click(buttons.get(4));
		Files.writeString(new File(sub, "c.txt").toPath(), "");
		// After button 4, c.txt shows up without any other click, so the list picks up new files
		// by itself.
		waitFor(() -> labels().contains("c.txt"));
		click(buttons.get(4));
	}

	@Test
	void radiosSetTheTransferMode() throws Exception {
		assertFalse(settings.isAsciiMode());
		click(all(frame, AsciiModeRadio.class).get(0));
		assertTrue(settings.isAsciiMode());
		click(all(frame, AutoModeRadio.class).get(0));
		assertFalse(settings.isAsciiMode());
	}

	@Test
	void menuItemsActAndExitEndsTheProgram() throws Exception {
		Component[] items = frame.getJMenuBar().getComponents();
		assertTrue(items[3] instanceof CloseAppButton);
		// Only items 1 and 2 are clicked here. Item 3 is the exit, which is pressed only inside
		// the child JVM.
		for (int i = 1; i < 3; i++) {
			click((AbstractButton) items[i]);
		}
		assertEquals(0, runProbe("exit"));
	}

	@Test
	void theLogMenuOpensOnThePopupTriggerAtRelease() throws Exception {
		TransferPanel panel = all(frame, TransferPanel.class).get(0);
		onEdt(() -> {
			JTextArea log = panel.getLogArea();
			// A release with button 3 and the popup-trigger flag set must open the log menu; it is
			// hidden again so it does not stay open for later tests.
			log.dispatchEvent(new MouseEvent(log, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
			assertTrue(TransferPanel.getLogPopupMenu(panel).isVisible());
			TransferPanel.getLogPopupMenu(panel).setVisible(false);
			return null;
		});
	}

	@Test
	void closingTheWindowEndsTheProgram() throws Exception {
		assertEquals(0, runProbe("close"));
	}

	/** Started in its own JVM: opens the window, then clicks the exit item or closes the window. */
	static class Probe {
		public static void main(String[] args) throws Exception {
			MainFrame2 frame = startFrame(new String[0]);
			// invokeLater queues the action behind the EDT work that startFrame's call to main has
			// already queued.
			SwingUtilities.invokeLater(() -> {
				if (args[0].equals("exit")) {
					((AbstractButton) frame.getJMenuBar().getComponent(3)).doClick();
				} else {
					frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
				}
			});
		}
	}

	private static int runProbe(String action) throws Exception {
		// The child uses this JVM's java binary and class path; inheritIO lets its output show in
		// the test log.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Probe.class.getName(), action).inheritIO().start();
		// If the child is still running after 60 seconds, the program did not end on its own, and
		// the test fails.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the program did not end");
		return process.exitValue();
	}

	static MainFrame2 startFrame(String[] args) throws Exception {
		MainFrame2.main(args);
		Frame[] frames = Frame.getFrames();
		// The search runs backward from the last frame; if no frame is a MainFrame2, it fails with
		// an AssertionError.
		for (int i = frames.length - 1; i >= 0; i--) {
			if (frames[i] instanceof MainFrame2) {
				return (MainFrame2) frames[i];
			}
		}
		throw new AssertionError("no window");
	}

	private static JTable localTable() {
		// RemoteFileListPanel is a FileListPanel too, so the remote panel is filtered out to get
		// the local table.
		return all(frame, FileListPanel.class).stream().filter(p -> !(p instanceof RemoteFileListPanel))
				.findFirst().get().getTable();
	}

	private static List<String> labels() throws Exception {
		return onEdt(() -> {
			List<String> labels = new ArrayList<>();
			for (int row = 0; row < localTable().getRowCount(); row++) {
				// Column 1 holds each row's label.
				labels.add(localTable().getValueAt(row, 1).toString());
			}
			return labels;
		});
	}

	private static void doubleClick(int row) throws Exception {
		onEdt(() -> {
			JTable table = localTable();
			table.setRowSelectionInterval(row, row);
			// A two-click BUTTON1 event inside the selected row. For example, row 1 with a
			// 16-pixel row height gets y = 18.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					5, table.getRowHeight() * row + 2, 2, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	static void click(AbstractButton button) throws Exception {
		onEdt(() -> {
			button.doClick();
			return null;
		});
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Waits up to 10 s, polling every 50 ms; a timeout reports the local list's current
		// labels.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end, "timed out; the list shows " + labels());
			Thread.sleep(50);
		}
	}

	static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		// invokeAndWait blocks until the task has run and throws an Error if called on the EDT
		// itself, so callers must be off the EDT. A checked exception from the task is wrapped in
		// a RuntimeException, and invokeAndWait then rethrows it wrapped again.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}

	/**
	 * A depth-first, pre-order search of the descendants, not including root. A match is still
	 * searched inside, so nested matches are all returned in tree order.
	 */
	static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}
}
