package com.elrorio.ftpapplet;

import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The data model for the file tree.
 * 
 */
public class FileTreeModel extends DefaultTreeModel {

	/** The file system. */
	private FileListModel fileSystem;

	/** Root object. */
	private SiteTreeNode rootNode;

	/** The root's children. */
	private Vector children;

	/** The file browser. */
	private SiteSettingsPanel browser;

	/**
	 * Instantiate a new tree model.
	 * 
	 * @param fileSystem
	 *            the model whose entries become the root's children
	 * @param root
	 *            the root node
	 */
	public FileTreeModel(FileListModel fileSystem, SiteTreeNode root) {
		super(root);
		this.fileSystem = fileSystem;
		children = this.fileSystem.getEntries();
		rootNode = root;
		insertChildren();
	}

	private void insertChildren() {
		int i = 0;

		do {
			if (i >= children.size())
				break;
			insertNodeInto((SiteTreeNode) children.get(i), rootNode, rootNode
					.getChildCount());
			i++;
		} while (true);
	}

	// **************************************************************************
	// TreeModel Members
	// **************************************************************************

	/**
	 * Gets the child of the given node at the given index.
	 * 
	 * @param parent
	 *            Parent.
	 * @param index
	 *            Sibling index.
	 * @return child
	 */
	@Override
	public Object getChild(Object parent, int index) {
		Object retObj = null;
		String name = ((SiteTreeNode) parent).getName();
		if (name.equals(rootNode.getName()))
			retObj = children.get(index);
		return retObj;
	}

	/**
	 * Determines the number of children.
	 * 
	 * @param sibling
	 *            Node.
	 * @return count
	 */
	@Override
	public int getChildCount(Object sibling) {
		int count = 0;
		String name = ((SiteTreeNode) sibling).getName();
		if (name.equals(rootNode.getName()))
			count = children.size();
		return count;
	}

	/**
	 * Returns the index of the given child.
	 * 
	 * @param parent
	 *            Parent.
	 * @param child
	 *            Child.
	 * @return index
	 */
	@Override
	public int getIndexOfChild(Object parent, Object child) {
		int nIndex = -1;
		String sName = ((SiteTreeNode) parent).getName();
		if (sName.equals(rootNode.getName())) {
			String nodeName = ((SiteTreeNode) child).getName();
			for (int i = 0; i < children.size(); i++) {
				boolean bFound = ((SiteTreeNode) children.get(i)).getName()
						.equals(nodeName);
				if (bFound) {
					nIndex = i;
					break;
				}
			}
		}
		return nIndex;
	}

	/**
	 * Returns the root of this file system model.
	 * 
	 * @return root
	 */
	@Override
	public Object getRoot() {
		return rootNode;
	}

	/**
	 * Determines whether or not the given object is a leaf node.
	 * 
	 * @param node
	 *            Node.
	 * @return true if the node is a leaf; false otherwise
	 */
	@Override
	public boolean isLeaf(Object node) {
		boolean bLeaf = false;
		String name = ((SiteTreeNode) node).getName();
		if (name.equals(rootNode.getName()))
			bLeaf = false;
		else
			bLeaf = true;
		return bLeaf;
	}

	/**
	 * Overrides this method to allow changes to the file system model.
	 * 
	 * @param path
	 *            The path to the edited node
	 * @param newValue
	 *            The new name of the node
	 */
	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		SiteTreeNode node = (SiteTreeNode) path.getLastPathComponent();
		boolean isFavorite = node.isFavorite();
		int index = -1;
		if (isFavorite)
			return;
		index = indexOfName(node.getName());
		String newDir = newValue.toString();
		boolean bArg = index >= 0 && fileSystem.isDirectory(newDir);
		if (bArg) {
			try {
				fileSystem.renameEntry(node, index, newDir);
				node.setName(newDir);
				fileSystem.refresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			boolean bRoot = rootNode.getName().equals(node.getName());
			if (bRoot) {
				bArg = fileSystem.isDirectory(newDir);
				if (bArg) {
					try {
						fileSystem.changeDirectory(newDir);
						rootNode.setName(newDir);
						fileSystem.refresh();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		browser.requestServerFocus();
	}

	/**
	 * Adds a new node below the root node.
	 * 
	 * @param name
	 *            The name of the node to add
	 */
	public SiteTreeNode addNode(String name) {
		int index = children.size();
		SiteTreeNode node = new SiteTreeNode();
		node.setName(name);
		children.add(node);
		insertNodeInto(node, rootNode, rootNode.getChildCount());
		return node;
	}

	/**
	 * Removes the specified node from the root's children.
	 * 
	 * @param node
	 *            The node to remove
	 */
	public int removeNode(SiteTreeNode node) {
		int nIndex = -1;
		nIndex = children.indexOf(node);
		children.remove(nIndex);
		removeNodeFromParent(node);
		return nIndex;
	}

	/**
	 * Gets the index of the given name in the model.
	 * 
	 * @param name
	 *            The name of the node to find
	 * @return index If found, the index of the node; otherwise, -1
	 */
	public int indexOfName(String name) {
		int nIndex = -1;
		for (int i = 0; i < children.size(); i++) {
			SiteTreeNode child = (SiteTreeNode) children.get(i);
			boolean bFound = child.getName().equals(name);
			if (bFound) {
				nIndex = i;
				break;
			}
		}
		return nIndex;
	}

	/**
	 * Implements the setter for the browser property.
	 * 
	 * @param browser
	 *            The new browser value
	 */
	protected void setBrowser(SiteSettingsPanel browser) {
		this.browser = browser;
	}
}
