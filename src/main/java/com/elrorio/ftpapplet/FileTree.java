/*
 * Puts a JTree over a FileTreeModel in a scroll pane, with the store's root on top and each site
 * one level below it. Saving, adding, removing and renaming sites update the model for display;
 * saves and removals also go through the store, whose refresh writes the file. handleRootSelection
 * calls disableControls on every handler registered with addListener.
 */
package com.elrorio.ftpapplet;

import java.awt.Font;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * The site tree of the site manager: the store's directory as root, its sites below.
 */
public class FileTree extends JScrollPane {

	private final FileListModel fileSystem;
	private final SiteTreeNode root;
	private final FileTreeModel model;
	private final JTree tree;
	private final Vector handlers = new Vector();

	public FileTree(FileListModel fileSystem) {
		this.fileSystem = fileSystem;
		root = fileSystem.getCurrentEntry();
		model = new FileTreeModel(fileSystem, root);
		tree = new JTree(model);
		tree.setEditable(true);
		tree.addTreeSelectionListener(new RootSelectionListener(this));
		setViewportView(tree);
	}

	public void applySettings(Font font) {
		tree.setFont(font);
	}

	public void addListener(TreeSelectionListener listener) {
		tree.addTreeSelectionListener(listener);
	}

	public void addListener(RootSelectionHandler handler) {
		// Null handlers are dropped so handleRootSelection never meets one.
		if (handler != null) {
			handlers.add(handler);
		}
	}

	/** Selects the store's selected site, or the root. */
	public void initialize() {
		SiteTreeNode selected = fileSystem.getSelectedEntry();
		select(selected == null ? root : selected);
	}

	public void setBrowser(SiteSettingsPanel browser) {
		model.setBrowser(browser);
	}

	/** Shows a saved site, adding it when it is new, and writes the store. */
	public void selectSite(SiteTreeNode site) throws Exception {
		// An existing site is only redrawn; a new one is appended to both the store's list and the
		// root's children, keeping both in the same order.
		if (fileSystem.getEntries().contains(site)) {
			model.nodeChanged(site);
		} else {
			fileSystem.addEntry(site);
			model.insertNodeInto(site, root, root.getChildCount());
		}
		select(site);
		fileSystem.refresh();
	}

	void addSite() {
		select(model.addNode(new SiteTreeNode().getName()));
	}

	void removeSite() throws Exception {
		SiteTreeNode site = (SiteTreeNode) tree.getSelectionPath().getLastPathComponent();
		// The root is selected before the node is removed, so the selection does not point at the
		// removed node.
		select(root);
		model.removeNode(site);
		fileSystem.refresh();
	}

	void renameSite() {
		tree.startEditingAtPath(tree.getSelectionPath());
	}

	private void select(SiteTreeNode node) {
		// Paths are at most two deep: [root] or [root, site].
		TreePath path = node == root ? new TreePath(root) : new TreePath(new Object[] { root, node });
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
	}

	static void handleRootSelection(FileTree owner) {
		for (Object handler : owner.handlers) {
			((RootSelectionHandler) handler).disableControls();
		}
	}
}
