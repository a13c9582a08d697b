/*
 * Tree node that carries one site's connection settings and displays the site's name in a tree.
 * The settings are host, port, directory, credentials, proxy, flags and a set of folder names.
 * Nodes can be built from every field, from a name plus defaults, as a copy of another node, or
 * from a Connection. The copy gets a new folder set but shares the CertificateInfo object. Folders
 * can be loaded from one string and joined back into one. The static block builds the string
 * defaults before any constructor can read them.
 */
package com.elrorio.ftpapplet;

import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

public class SiteTreeNode extends DefaultMutableTreeNode {
    private static final String DEFAULT_DIRECTORY;
    /**
     * Port given to nodes built from a name alone; 21 is the standard FTP control port.
     */
    private static final int DEFAULT_PORT = 21;
    private static final int DEFAULT_TIMEOUT = 1080;
    private static final String DEFAULT_HOST;
    private static final String DEFAULT_USER;

    /**
     * toString returns this value, so it is the text the tree displays. It is also one of the four
     * fields isSameSite compares.
     */
    private String name;
    private String host;
    private int port;
    private String directory;
    private boolean passive;
    private boolean secure;
    private String username;
    private String password;
    private String proxyHost;
    private String proxyUser;
    private boolean useProxy;
    private boolean verbose;
    private boolean autoReconnect;
    /**
     * Returned as is by getFolders, so any change a caller makes to that set changes this node.
     */
    private Set<String> folders;
    /**
     * Holds the CertificateInfo passed in as cert. Copies made by the copy constructor share this
     * same object.
     */
    private CertificateInfo template;
    private boolean expanded;
    private String remark;
    private int timeout;
    private String encoding;
    private String label;
    private String icon;
    private boolean favorite;
    /**
     * Backs the isRoot override, so root status comes from this flag rather than from whether the
     * node has a parent.
     */
    private boolean root;
    private String title;
    private String subtitle;
    private boolean readOnly;
    private String description;
    private boolean active;
    private boolean hidden;
    private boolean locked;
    private String comment;
    /**
     * Slot 0 is the separator that getFoldersAsString writes between folder names. Slot 1 is the
     * default name used by the no-argument and Connection constructors.
     */
    private static final String[] DEFAULT_STRINGS;

    /**
     * Stores every argument exactly as given, with no checks or copies, so the folders set and the
     * cert object stay shared with the caller.
     */
    public SiteTreeNode(String name, String host, int port, String directory, boolean passive, boolean secure, String username,
                        String password, String proxyHost, String proxyUser, boolean useProxy, boolean verbose, boolean autoReconnect,
                        Set<String> folders, CertificateInfo cert, boolean expanded, String remark, int timeout, String encoding,
                        String label, String icon, boolean favorite, boolean root, String title, String subtitle, boolean readOnly,
                        String description, boolean active, boolean hidden, boolean locked, String comment) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.directory = directory;
        this.passive = passive;
        this.secure = secure;
        this.username = username;
        this.password = password;
        this.proxyHost = proxyHost;
        this.proxyUser = proxyUser;
        this.useProxy = useProxy;
        this.verbose = verbose;
        this.autoReconnect = autoReconnect;
        this.folders = folders;
        template = cert;
        this.expanded = expanded;
        this.remark = remark;
        this.timeout = timeout;
        this.encoding = encoding;
        this.label = label;
        this.icon = icon;
        this.favorite = favorite;
        this.root = root;
        this.title = title;
        this.subtitle = subtitle;
        this.readOnly = readOnly;
        this.description = description;
        this.active = active;
        this.hidden = hidden;
        this.locked = locked;
        this.comment = comment;
    }

    /**
     * Fills in defaults: port 21, timeout 1080, passive, useProxy, readOnly and active on, and the
     * other flags off. It also creates a new empty folder set. directory takes DEFAULT_DIRECTORY,
     * encoding takes DEFAULT_HOST and comment takes DEFAULT_USER. Every other reference is null.
     */
    public SiteTreeNode(String name) {
        this(name,
                null,
                DEFAULT_PORT,
                SiteTreeNode.DEFAULT_DIRECTORY,
                true,
                false,
                null,
                null,
                null,
                null,
                true,
                false,
                false,
                new HashSet<String>(),
                null,
                false,
                null,
                DEFAULT_TIMEOUT,
                SiteTreeNode.DEFAULT_HOST,
                null,
                null,
                false,
                false,
                null,
                null,
                true,
                null,
                true,
                false,
                false,
                SiteTreeNode.DEFAULT_USER
        );
    }

    /**
     * Uses DEFAULT_STRINGS[1] as the name, then applies the name-only defaults.
     */
    public SiteTreeNode() {
        this(DEFAULT_STRINGS[1]);
    }

    /**
     * Copies the folder set into a new HashSet, so adding folders to either node leaves the other
     * unchanged. template and the string fields are shared references. A null folder set on node
     * makes the HashSet constructor throw.
     */
    public SiteTreeNode(SiteTreeNode node) {
        this(node.name,
                node.host,
                node.port,
                node.directory,
                node.passive,
                node.secure,
                node.username,
                node.password,
                node.proxyHost,
                node.proxyUser,
                node.useProxy,
                node.verbose,
                node.autoReconnect,
                new HashSet<String>(node.folders),
                node.template,
                node.expanded,
                node.remark,
                node.timeout,
                node.encoding,
                node.label,
                node.icon,
                node.favorite,
                node.root,
                node.title,
                node.subtitle,
                node.readOnly,
                node.description,
                node.active,
                node.hidden,
                node.locked,
                node.comment
        );
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * The name is DEFAULT_STRINGS[1] when the connection has a host and empty otherwise, and
     * favorite is true exactly when there is a host. directory falls back to DEFAULT_DIRECTORY
     * when hasDirectory is false. autoReconnect and root are false, the folder set starts empty,
     * template is null and description is empty.
     */
    public SiteTreeNode(Connection connection) {
        this(connection.getHost() != null ? DEFAULT_STRINGS[1] : "",
                connection.getHost(),
                connection.getPort(),
                (connection.hasDirectory() ? connection.getDirectory() : SiteTreeNode.DEFAULT_DIRECTORY),
                connection.isPassive(),
                connection.isSecure(),
                connection.getUsername(),
                connection.getPassword(),
                connection.getProxyHost(),
                connection.getProxyUser(),
                connection.isUseProxy(),
                connection.isVerbose(),
                false,
                new HashSet<String>(),
                null,
                connection.isExpanded(),
                connection.getRemark(),
                connection.getTimeout(),
                connection.getEncoding(),
                connection.getLabel(),
                connection.getIcon(),
                connection.getHost() != null,
                false,
                connection.getTitle(),
                connection.getSubtitle(),
                connection.isReadOnly(),
                "",
                connection.isActive(),
                connection.isHidden(),
                connection.isLocked(),
                connection.getComment()
        );
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public boolean isPassive() {
        return passive;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String host) {
        proxyHost = host;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public void setProxyUser(String user) {
        proxyUser = user;
    }

    public boolean isUseProxy() {
        return useProxy;
    }

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public Set<String> getFolders() {
        return folders;
    }

    /**
     * Takes the caller's set without copying it. A null here makes addFolder and the copy
     * constructor throw.
     */
    public void setFolders(Set<String> folders) {
        this.folders = folders;
    }

    /**
     * Replaces the folder set with the trimmed pieces of str, split using the pattern in the
     * literal, and equal pieces collapse into one entry. With a nonzero flowGuard only the first
     * piece is kept.
     */
    public void parseFolders(String str) {
        int flowGuard = AppSettings.flowGuard;
        // A null str throws here, before the old set is replaced, so a failed call leaves the
        // folders unchanged.
        String[] parts = str.split("");
        folders = new HashSet<String>();
        for (String child : parts) {
            folders.add(child.trim());
            if (flowGuard != 0) {
                break;
            }
        }
    }

    /**
     * Joins the folders in the set's iteration order, which HashSet does not fix. For {a, b} it
     * gives a, separator, b, and an empty set gives an empty string. With a nonzero flowGuard it
     * returns the first name it meets, or an empty string when there is none.
     */
    public String getFoldersAsString() {
        int flowGuard = AppSettings.flowGuard;
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (String tempChild : this.folders) {
            if (flowGuard != 0) {
                return tempChild;
            }
            String child = tempChild;
            if (flowGuard == 0) {
                // count++ > 0 is false only for the first name, so the separator goes between
                // names and never leads the result.
                if (count++ > 0) {
                    builder.append(DEFAULT_STRINGS[0]);
                }
                builder.append(child);
            }
            if (flowGuard != 0) {
                break;
            }
        }
        return builder.toString();
    }

    /**
     * Adds to the current set, so a duplicate name is ignored.
     */
    public void addFolder(String folder) {
        folders.add(folder);
    }

    public CertificateInfo getTemplate() {
        return template;
    }

    /**
     * Any copy later made from this node shares the certificate object set here.
     */
    public void setTemplate(CertificateInfo certificate) {
        template = certificate;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Overrides the tree-position check and returns only the stored root flag.
     */
    @Override
    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Matches on name, host, port and directory only; every other setting is ignored. If this
     * node's name, host or directory is null, the result is false even when node has the same
     * null. A null node throws only once this node's name is non-null.
     */
    public boolean isSameSite(SiteTreeNode node) {
        return name != null && name.equals(node.name)
                && host != null && host.equals(node.host)
                && port == node.port
                && directory != null && directory.equals(node.directory);
    }

    /**
     * JTree shows a node by calling toString, so the site's name is the label.
     */
    @Override
    public String toString() {
        return name;
    }

    static {
        // decode the default string constants
        DEFAULT_STRINGS = new String[2];
        // Each of the five loops XORs every char with one of the same five keys, chosen by index
        // mod 5. The interned results fill DEFAULT_DIRECTORY, DEFAULT_USER, DEFAULT_HOST and the
        // two DEFAULT_STRINGS slots, in that order.
        char[] chars = "".toCharArray();
        for (int length = chars.length, i = 0; length > i; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0: {
                    c ^= 0xD;
                    break;
                }
                case 1: {
                    c ^= 0x1B;
                    break;
                }
                case 2: {
                    c ^= 0x61;
                    break;
                }
                case 3: {
                    c ^= 0x74;
                    break;
                }
                default: {
                    c ^= 0x5A;
                    break;
                }
            }
            chars[i] = c;
        }
        DEFAULT_DIRECTORY = new String(chars).intern();
        chars = "".toCharArray();
        for (int length = chars.length, i = 0; length > i; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0: {
                    c ^= 0xD;
                    break;
                }
                case 1: {
                    c ^= 0x1B;
                    break;
                }
                case 2: {
                    c ^= 0x61;
                    break;
                }
                case 3: {
                    c ^= 0x74;
                    break;
                }
                default: {
                    c ^= 0x5A;
                    break;
                }
            }
            chars[i] = c;
        }
        DEFAULT_USER = new String(chars).intern();
        chars = "".toCharArray();
        for (int length = chars.length, i = 0; length > i; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0: {
                    c ^= 0xD;
                    break;
                }
                case 1: {
                    c ^= 0x1B;
                    break;
                }
                case 2: {
                    c ^= 0x61;
                    break;
                }
                case 3: {
                    c ^= 0x74;
                    break;
                }
                default: {
                    c ^= 0x5A;
                    break;
                }
            }
            chars[i] = c;
        }
        DEFAULT_HOST = new String(chars).intern();
        chars = "".toCharArray();
        for (int length = chars.length, i = 0; length > i; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0: {
                    c ^= 0xD;
                    break;
                }
                case 1: {
                    c ^= 0x1B;
                    break;
                }
                case 2: {
                    c ^= 0x61;
                    break;
                }
                case 3: {
                    c ^= 0x74;
                    break;
                }
                default: {
                    c ^= 0x5A;
                    break;
                }
            }
            chars[i] = c;
        }
        // Slot 0 becomes the folder separator that getFoldersAsString writes.
        DEFAULT_STRINGS[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int length = chars.length, j = 0; length > j; ++j) {
            char c = chars[j];
            switch (j % 5) {
                case 0: {
                    c ^= 0xD;
                    break;
                }
                case 1: {
                    c ^= 0x1B;
                    break;
                }
                case 2: {
                    c ^= 0x61;
                    break;
                }
                case 3: {
                    c ^= 0x74;
                    break;
                }
                default: {
                    c ^= 0x5A;
                    break;
                }
            }
            chars[j] = c;
        }
        // Slot 1 becomes the default name for the no-argument constructor and for Connection nodes
        // that have a host.
        DEFAULT_STRINGS[1] = new String(chars).intern();
    }
}
