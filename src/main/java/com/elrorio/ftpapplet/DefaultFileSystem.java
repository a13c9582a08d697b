/*
 * Keeps the site list in a properties file named .ftpapplet-sites in the user's home directory.
 * The constructor reads the count first, then reads the file again through a storage that knows
 * the secret keys, copying each site's bean properties in under an index prefix; refresh writes
 * them back the same way. When the start connection has a host, a site built from it goes first in
 * the list. Other methods edit only the in-memory list and root, which reach the file on the next
 * refresh.
 */
package com.elrorio.ftpapplet;

import com.elrorio.storage.FileResource;
import com.elrorio.storage.PropertiesStorage;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

/**
 * The site store: each site's fields as properties of a file in the user's home directory, its secrets through
 * Crypter.
 */
public class DefaultFileSystem implements FileListModel {

	private static final String[] SECRETS = { "password", "icon", "proxyUser" };

	private final FileResource resource = new FileResource(new File(System.getProperty("user.home"), ".ftpapplet-sites"));
	private final Crypter crypter = new Crypter();
	private final Vector entries = new Vector();
	private final SiteTreeNode root;
	private boolean loaded;

	public DefaultFileSystem(Connection connection) throws Exception {
		Properties properties = new Properties();
		int count = 0;
		if (resource.isReadable()) {
			// The count comes first because the secret key names depend on it; a file without
			// count makes parseInt throw NumberFormatException.
			count = Integer.parseInt(new PropertiesStorage(resource).read().getProperty("count"));
			properties = storage(count).read();
			loaded = true;
		}
		// Without a stored directory the root is named after the user.name system property.
		root = new SiteTreeNode(properties.getProperty("directory", System.getProperty("user.name")));
		root.setRoot(true);
		// Added before the stored sites, so getSelectedEntry returns it when present.
		if (connection.getHost() != null) {
			entries.add(new SiteTreeNode(connection));
		}
		for (int i = 0; i < count; i++) {
			SiteTreeNode site = new SiteTreeNode();
			read(properties, i + ".", site);
			// A certificate template is read only for sites whose keys include it, detected by a
			// key such as 2.template.subject.
			if (properties.containsKey(i + ".template.subject")) {
				site.setTemplate(new CertificateInfo());
				read(properties, i + ".template.", site.getTemplate());
			}
			entries.add(site);
		}
	}

	/** Writes the store. */
	public void refresh() throws Exception {
		Properties properties = new Properties();
		properties.setProperty("directory", root.getName());
		properties.setProperty("count", Integer.toString(entries.size()));
		for (int i = 0; i < entries.size(); i++) {
			SiteTreeNode site = (SiteTreeNode) entries.get(i);
			write(properties, i + ".", site);
			if (site.getTemplate() != null) {
				write(properties, i + ".template.", site.getTemplate());
			}
		}
		// The storage is rebuilt for the current size so the secret keys of every site are
		// covered.
		storage(entries.size()).write(properties);
	}

	private PropertiesStorage storage(int count) {
		// Each site index gets each secret name: with two sites, 0.password, 0.icon, 0.proxyUser,
		// 1.password, 1.icon, 1.proxyUser; e.g. i = 4 gives 4/3 = 1 and SECRETS[4%3] = icon.
		String[] keys = new String[count * SECRETS.length];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = i / SECRETS.length + "." + SECRETS[i % SECRETS.length];
		}
		return new PropertiesStorage(resource, crypter, keys);
	}

	private static void write(Properties properties, String prefix, Object bean) throws Exception {
		for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
			// Properties that fail isStored, or whose getter returns null, are not written, so
			// reading back leaves the bean's default.
			Object value = isStored(property, bean) ? property.getReadMethod().invoke(bean) : null;
			if (value != null) {
				properties.setProperty(prefix + property.getName(), value.toString());
			}
		}
	}

	private static void read(Properties properties, String prefix, Object bean) throws Exception {
		for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
			String value = properties.getProperty(prefix + property.getName());
			Class type = property.getPropertyType();
			if (value != null && isStored(property, bean)) {
				// Text is converted to the setter's type: "21" becomes Integer 21 for an int and
				// "true" a Boolean for a boolean, which invoke unboxes.
				property.getWriteMethod().invoke(bean,
						type == int.class ? Integer.valueOf(value) : type == boolean.class ? Boolean.valueOf(value) : value);
			}
		}
	}

	// the text, number and flag fields that the bean's own class reads and writes
	private static boolean isStored(PropertyDescriptor property, Object bean) {
		Class type = property.getPropertyType();
		// Comparing the setter's declaring class with the bean's exact class drops setters
		// inherited from a superclass.
		return property.getReadMethod() != null && property.getWriteMethod() != null
				&& property.getWriteMethod().getDeclaringClass() == bean.getClass()
				&& (type == String.class || type == int.class || type == boolean.class);
	}

	public void addEntry(SiteTreeNode node) {
		entries.add(node);
	}

	public void insertEntry(SiteTreeNode node, int i) {
		// An index beyond the list size throws ArrayIndexOutOfBoundsException.
		entries.insertElementAt(node, i);
	}

	public void renameEntry(SiteTreeNode node, int i, String newName) {
		((SiteTreeNode) entries.get(i)).setName(newName);
	}

	/** The root: the store's directory. */
	public SiteTreeNode getCurrentEntry() {
		return root;
	}

	public Vector getEntries() {
		return entries;
	}

	public String resolvePath(String path) {
		// Resolves against the directory holding the store file, the user's home directory:
		// keys/id becomes keys/id under it.
		return new File(resource.getFile().getParentFile(), path).getPath();
	}

	/** Whether a name is free for a site or the root. */
	public boolean isDirectory(String name) {
		// Empty names, the root's name and existing site names all count as taken: with sites a
		// and b, "c" is free but "a" is not.
		return name.length() > 0 && !name.equals(root.getName()) && findEntry(name) == null;
	}

	public void moveEntry(SiteTreeNode node, int i) {
		// The index applies to the list after removal: moving a to 2 in [a, b, c] gives [b, c, a].
		entries.remove(node);
		entries.insertElementAt(node, i);
	}

	public void removeEntry(SiteTreeNode node) {
		entries.remove(node);
	}

	public void changeDirectory(String newPath) {
		root.setName(newPath);
	}

	public SiteTreeNode findEntry(String name) {
		for (Object entry : entries) {
			// The first match in list order wins, so with duplicate names the earlier site is
			// returned.
			if (((SiteTreeNode) entry).getName().equals(name)) {
				return (SiteTreeNode) entry;
			}
		}
		return null;
	}

	public SiteTreeNode getSelectedEntry() {
		return entries.isEmpty() ? null : (SiteTreeNode) entries.get(0);
	}

	public boolean isLoaded() {
		// True only when the file was readable when this store was built.
		return loaded;
	}
}
