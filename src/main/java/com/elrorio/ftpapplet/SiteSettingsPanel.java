/*
 * Builds and drives a Swing form for editing one saved connection: server, port, remote directory,
 * password, transfer mode and type, optional key rows, an authentication block, a proxy panel and
 * a mode panel, each shown only when AppSettings allows it. The constructor lays everything out
 * once from the AppSettings connection. After that, tree selections flow through
 * onTreeSelectionChanged into loadSite, which copies a SiteTreeNode into the controls, and
 * saveSite copies the controls back into selectedSite. refreshFields runs whenever the transfer
 * mode changes: it resets default ports, shows or hides rows, resizes the form and picks the mode
 * or proxy panel, remembering the previous entry in lastMode. The protocolLabels table translates
 * between combo entries and the protocol strings stored on nodes.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * The panel which allows the user to change settings for a site.
 */
public class SiteSettingsPanel
        extends JPanel
        implements ItemListener {
    /**
     * Connection taken from options at construction; it supplies the starting text of the fields
     * and the values updateAuthFields copies in, and tree selections never replace it.
     */
    private Connection        site;
    private AppSettings options;
    /**
     * Keys are the transfer-mode combo entries and values are the protocol strings stored on a
     * node through setDirectory. Filled in createTransferModeBox, read value-to-key by
     * selectTransferMode and key-to-value by saveSite.
     */
    private Hashtable protocolLabels = new Hashtable();
    private JCheckBox         anonymousCheckBox;
    private JCheckBox         passiveCheckBox;
    private JLabel            userLabel;
    private JComboBox         authModeBox;
    private JLabel            hostLabel;
    private JLabel            portLabel;
    private JTextField        userField;
    private JPasswordField    passwordField;
    private JComboBox         transferModeBox;
    private JLabel            proxyModeLabel;
    private JLabel            serverLabel;
    private JLabel            passwordLabel;
    private JLabel            typeLabel;
    private JLabel            userNameLabel;
    private JLabel            remoteDirLabel;
    private JPasswordField    sitePasswordField;
    private JTextField        serverField;
    private JTextField        portField;
    private JTextField        userNameField;
    private JTextField        remotePortField;
    private JTextField        remoteDirField;
    private JComboBox         transferTypeBox;
    /**
     * Set through setListener; saveSite calls findEntry on it when it looks up a bookmark, so it
     * must be set before a save reaches that step.
     */
    private FileListModel     listener;
    /**
     * When false, createTransferModeBox hides the transfer-mode combo and its label regardless of
     * the other options.
     */
    private boolean           advanced;
    /**
     * treeListener and treeHandler are built in addListeners with this panel; nothing in this
     * class registers them on a tree.
     */
    protected TreeSelectionListener treeListener;
    protected RootSelectionHandler treeHandler;
    /**
     * The node saveSite writes into. layoutComponents replaces the null start with a fresh
     * SiteTreeNode so updateAuthFields has a node during construction; loadSite and
     * setSelectedSite later swap it, and setSelectedSite may put null back, which is why several
     * methods test for null.
     */
    protected SiteTreeNode selectedSite  = null;
    /**
     * True while the tree root is selected and the fields are disabled; it stops repeated root
     * selections from disabling again and tells loadSite to re-enable the fields.
     */
    private boolean rootSelected     = false;
    private JLabel proxyLabel;
    private JTextField proxyField;
    private JButton proxyButton;
    private JPasswordField proxyPasswordField;
    private JLabel proxyPasswordLabel;
    private JCheckBox proxyCheckBox;
    private JCheckBox proxyAuthCheckBox;
    private JComboBox modeBox;
    private JLabel modeLabel;
    private JLabel encryptionLabel;
    private JTextField keyField;
    private JButton browseButton;
    private JLabel keyLabel;
    private JTextField privateKeyField;
    private JCheckBox keyPathCheckBox;
    private JTextField keyPathField;
    private JButton keyPathButton;
    private JPanel proxyPanel;
    private JPanel modePanel;
    private JPanel formPanel;
    private JPanel keyPanel;
    /**
     * One GridBagConstraints reused for every form row; each add resets gridx, gridy and weightx,
     * while fill stays HORIZONTAL. GridBagLayout copies the constraints on add, so later changes
     * do not move rows already added.
     */
    private GridBagConstraints constraints               = null;
    /**
     * Packed by resizeForm so the window follows each height change of the form.
     */
    private FtpAppletDialog dialog  = null;
    /**
     * Transfer-mode entry as of the end of the last refreshFields call. Starting empty means the
     * first selection of a type-row mode counts as a change and grows the form.
     */
    private String lastMode         = "";

    /**
     * Each entry is decoded once when the class loads. The code refers to entries only by index,
     * so the order here is part of the behaviour: inserting an entry shifts every later index used
     * below.
     */
    static final String[] labels = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * xor-decodes an encoded label
     */
    private static String decode(String encoded) {
        // Each character is xored with a key picked by its position modulo 5 from a fixed cycle of
        // five keys; for position 7, 7 % 5 = 2 selects 29. Xor undoes itself, so running decode on
        // its own output returns the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance; the comparisons in this class
        // still use equals, so they do not depend on it.
        return new String(chars).intern();
    }

    /**
     * constructor
     */
    public SiteSettingsPanel(AppSettings options, boolean advanced,
                             FtpAppletDialog dialog) {
        // The three values must be stored before layoutComponents runs, since layout reads
        // options, advanced and, through site, the connection.
        this.dialog     = dialog;
        this.options    = options;
        this.advanced   = advanced;

        // The connection is read once here; it seeds the initial field texts and is consulted
        // again only by updateAuthFields and refreshFields.
        site = options.getConnection();
        setBackground(this.options.getPanelBackground());

        layoutComponents();
    }

    /**
     * layout the components in the panel
     */
    private void layoutComponents() {
        // The guard value is read once; the blocks that follow build the optional rows and panels
        // only while it is 0.
        int guard = AppSettings.guard;

        //master panel
        JPanel panel = new JPanel();
        // BoxLayout on the Y axis stacks the form, proxy, mode and key panels top to bottom in the
        // order they are added.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        //setup key panel
        keyPanel = new JPanel();

        //setup proxy panel
        proxyPanel = new JPanel();

        //setup mode panel
        modePanel = new JPanel();

        //set background:master panel
        panel.setBackground(options.getPanelBackground());
        panel.setOpaque(true);

        proxyPanel.setBackground(options.getPanelBackground());
        proxyPanel.setOpaque(true);

        modePanel.setBackground(options.getPanelBackground());
        modePanel.setOpaque(true);

        //build form panel
        selectedSite    = new SiteTreeNode();
        formPanel       = new JPanel(new GridBagLayout());
        formPanel.setBackground(options.getPanelBackground());
        formPanel.setOpaque(true);
        // Fill HORIZONTAL stretches every form control across its cell; the weights set per cell
        // decide how extra width is shared.
        constraints     = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;

        // Server: { serverField } { portField}
        createServerLabel();
        createServerField();
        createPortField();

        // Row 0 columns get weights .5, 1 and .25, so spare width splits 2:4:1; with 70 spare
        // pixels the label, field and port cells gain 20, 40 and 10.
        constraints.gridx   = 0;
        constraints.gridy   = 0;
        constraints.weightx = .5;
        formPanel.add(serverLabel,constraints);

        constraints.gridx   = 1;
        constraints.gridy   = 0;
        constraints.weightx = 1;
        formPanel.add(serverField,constraints);

        constraints.gridx   = 2;
        constraints.gridy   = 0;
        constraints.weightx = .25;
        formPanel.add(portField,constraints);

        // Remote Dir: { remoteDirField } { anonymousCheckBox}
        createRemoteDirLabel();
        createRemoteDirField();
        createAnonymousCheckBox();

        constraints.gridx   = 0;
        constraints.gridy   = 1;
        constraints.weightx = .5;
        formPanel.add(remoteDirLabel,constraints);

        constraints.gridx   = 1;
        constraints.gridy   = 1;
        constraints.weightx = 1;
        formPanel.add(remoteDirField,constraints);

        constraints.gridx   = 2;
        constraints.gridy   = 1;
        constraints.weightx = .25;
        formPanel.add(anonymousCheckBox,constraints);

        // Password: { pass field }  { passive check }
        createPasswordLabel();
        createPasswordField();
        createPassiveCheckBox();

        constraints.gridx   = 0;
        constraints.gridy   = 2;
        constraints.weightx = .5;
        formPanel.add(passwordLabel,constraints);

        constraints.gridx   = 1;
        constraints.gridy   = 2;
        constraints.weightx = 1;
        formPanel.add(sitePasswordField,constraints);

        constraints.gridx   = 2;
        constraints.gridy   = 2;
        constraints.weightx = .25;
        formPanel.add(passiveCheckBox,constraints);
        // Type  label: {type box}
        createTypeLabel();
        createTransferTypeBox();

        // The type row is added with gridy 4 before the mode row with gridy 3; GridBagLayout
        // places cells by gridy, not by add order, so the mode row still appears above the type
        // row.
        constraints.gridx   = 0;
        constraints.gridy   = 4;
        constraints.weightx = .5;
        formPanel.add(typeLabel,constraints);

        constraints.gridx   = 1;
        constraints.gridy   = 4;
        constraints.weightx = 1;
        formPanel.add(transferTypeBox,constraints);

        //transfer mode box
        createModeLabel();
        createTransferModeBox();

        constraints.gridx   = 0;
        constraints.gridy   = 3;
        constraints.weightx = .5;
        formPanel.add(proxyModeLabel,constraints);

        constraints.gridx   = 1;
        constraints.gridy   = 3;
        constraints.weightx = 1;
        formPanel.add(transferModeBox,constraints);
        constraints.gridx   = 2;
        constraints.gridy   = 3;
        constraints.weightx = .25;
        // A rigid area 100 wide and half the combo height fills column 2 of row 3, so that column
        // keeps its width even though row 3 has no check box.
        formPanel.add(Box.createRigidArea(new Dimension(100,
                                                        transferModeBox.getPreferredSize().height /
                                                        2)),
                      constraints);

        //show key path row?
        boolean show = options.showKeyPathRow();

        // Each optional block asks options whether to show its row, and show is recomputed for the
        // next block inside the previous guard block before being reused.
        if (guard == 0) {
            if (show) {

                //keypath label / label: { keypath field } { browse }
                createKeyPathLabel();
                createKeyPathControls();

                // The key path row sits at gridy 5; its browse button gets weight .5 in column 2,
                // unlike the .25 used in the rows above.
                constraints.gridx   = 0;
                constraints.gridy   = 5;
                constraints.weightx = .5;
                formPanel.add(encryptionLabel,constraints);

                constraints.gridx   = 1;
                constraints.gridy   = 5;
                constraints.weightx = 1;
                formPanel.add(keyField,constraints);

                constraints.gridx   = 2;
                constraints.gridy   = 5;
                constraints.weightx = .5;
                formPanel.add(browseButton,constraints);

            }

            //show key file row?
            show = options.showKeyFileRow();
        }

        if (guard == 0) {
            if (show) {

                //keyfile label / label: { privkey field }
                createKeyFileLabel();
                createKeyFileField();

                // The key file row has only a label and a field, leaving column 2 of gridy 6
                // empty.
                constraints.gridx   = 0;
                constraints.gridy   = 6;
                constraints.weightx = .5;
                formPanel.add(keyLabel,constraints);

                constraints.gridx   = 1;
                constraints.gridy   = 6;
                constraints.weightx = 1;
                formPanel.add(privateKeyField,constraints);

            }

            //display key path check row?
            show = options.showKeyPathCheckRow();
        }

        if (guard == 0) {
            if (show) {

                //build panel controls
                createKeyControls();

                // The key path check row puts its check box in the label column and its button in
                // column 2 at gridy 7.
                constraints.gridx   = 0;
                constraints.gridy   = 7;
                constraints.weightx = .5;
                formPanel.add(keyPathCheckBox,constraints);

                constraints.gridx   = 1;
                constraints.gridy   = 7;
                constraints.weightx = 1;
                formPanel.add(keyPathField,constraints);

                constraints.gridx   = 2;
                constraints.gridy   = 7;
                constraints.weightx = .5;
                formPanel.add(keyPathButton,constraints);

            }

            // The form goes in first so it stays on top. The connection fields are built next and
            // addListeners comes after, because addListeners attaches to authModeBox; the stored
            // auth mode is therefore selected before AuthModeItemListener is registered.
            panel.add(formPanel, labels[17]);

            //build connection fields
            createConnectionFields();

            //add listeners
            addListeners();

            //build proxy panel
            createProxyFields();

            //build mode panel
            createModeControls();

            //show proxy panel?
            show = options.showProxyPanel();
        }

        // The proxy and mode controls exist from this point whether or not their panels are shown,
        // so refreshFields, loadSite and saveSite can set them even when the panel is hidden.
        if (guard == 0) {
            if (show) {

                //layout proxy panel
                layoutProxyPanel();

                //add proxy panel
                panel.add(proxyPanel);

                //show proxy panel
                proxyPanel.setVisible(true);

            }

            //show mode panel?
            show = options.showModePanel();
        }

        // The mode panel is laid out and added only when options allow it; otherwise it stays an
        // empty panel that is never placed on screen.
        if (guard == 0) {
            if (show) {
                //layout mode panel
                layoutModePanel();

                //add mode panel
                panel.add(modePanel);

                //show mode panel
                modePanel.setVisible(true);

            }

            //show key panel?
            show = options.showAuthPanel();
        }

        // keyPanel gets no children in this class, so when added it contributes only the border
        // applyBorders gives it.
        if (guard == 0) {
            if (show) {
                panel.add(keyPanel);
            }
            add(panel, labels[17]);
        }

        //adjust panel width...
        int value = options.isCompact() ? 1 : 0;
        int width;

        // Chooses the form width. Compact mode uses the minimum width; otherwise, when the proxy
        // panel is shown, its preferred width raised to the minimum; otherwise the form's own
        // preferred width raised to the minimum. With a minimum of 400, a proxy width of 350 gives
        // 400 and a form width of 520 gives 520. Only the width is fixed after this; the height
        // keeps its preferred value and resizeForm adjusts it later.
        measure: {
            if (guard == 0) {
                if (value == 1) {
                    width = options.getMinimumWidth();
                    if (guard == 0) {
                        break measure;
                    }
                }
                value = options.showProxyPanel() ? 1 : 0;
            }
            if (guard == 0) {
                if (value != 0) {
                    int proxyWidth = proxyPanel.getPreferredSize().width;
                    if (guard == 0) {
                        if (proxyWidth < options.getMinimumWidth()) {
                            width = options.getMinimumWidth();
                            if (guard == 0) {
                                break measure;
                            }
                        }
                        proxyWidth = proxyPanel.getPreferredSize().width;
                    }
                    width = proxyWidth;
                    if (guard == 0) {
                        break measure;
                    }
                }
                value = formPanel.getPreferredSize().width;
            }
            if (guard == 0) {
                if (value < options.getMinimumWidth()) {
                    width = options.getMinimumWidth();
                    if (guard != 0) {
                        value = formPanel.getPreferredSize().width;
                        width = value;
                    }
                } else {
                    value = formPanel.getPreferredSize().width;
                    width = value;
                }
            } else {
                width = value;
            }
        }

        //set new width
        formPanel.setPreferredSize(new Dimension(width,
                                                 formPanel.getPreferredSize().
                                                 height));

        //select the connection's transfer mode
        selectTransferMode(options.getConnection().getProtocol());

        //adjust components properly
        refreshFields();

        //setup borders
        applyBorders();

    }

    /**
     * create proxy panel
     */
    private void createProxyFields() {
        //setup fields
        proxyField = new JTextField();

        options.register(proxyField);

        proxyPasswordField = new JPasswordField();

        options.register(proxyPasswordField);

        //setup labels
        proxyLabel = new JLabel(options.getString(labels[40]));

        options.register(proxyLabel);

        proxyPasswordLabel = new JLabel(options.getString(labels[39]));

        options.register(proxyPasswordLabel);

        //setup proxy button
        proxyButton = new JButton(options.getString(labels[37]));

        options.register(proxyButton);
        // The browse listener receives this panel; the package-level accessors at the end of the
        // class reach the proxy controls from a panel instance.
        proxyButton.addActionListener(new BrowseButtonListener(this));

        //create proxy listener
        ProxyToggleListener listener = new ProxyToggleListener(this, null);

        //setup checkboxes
        proxyAuthCheckBox = new JCheckBox(options.getString(labels[38]));

        options.register(proxyAuthCheckBox);

        proxyCheckBox = new JCheckBox(options.getString(labels[36]));

        options.register(proxyCheckBox);
        // The proxy toggle reacts to action events, which fire on user clicks but not on
        // setSelected calls, so refreshFields and loadProxySettings set the enabled states
        // themselves whenever they tick or untick this box.
        proxyCheckBox.addActionListener(listener);

        //set backgrounds
        proxyAuthCheckBox.setBackground(options.getPanelBackground());
        proxyCheckBox.setBackground(options.getPanelBackground());

        // Give the fields a fixed size
        proxyField.setPreferredSize(new Dimension(180, 22));
        // Both proxy inputs get a fixed 180 by 22 size because FlowLayout uses preferred sizes and
        // a column-less JTextField would otherwise be very narrow.
        proxyPasswordField.setPreferredSize(new Dimension(180, 22));
        // Make the proxy password label as wide as the proxy label
        // so they will layout nicely
        proxyPasswordLabel.setPreferredSize(new Dimension(proxyLabel.getPreferredSize().width, proxyPasswordLabel.getPreferredSize().height));

        //clear fields from previous use
        clearProxyFields();

        //disable fields to start
        setProxyFieldsEnabled(false);
    }

    /**
     * create mode controls
     */
    private void createModeControls() {
        //build combo box args
        String[] args = {
                labels[31], labels[30], labels[29]
        };

        //setup modeBox
        modeBox = new JComboBox(args);

        //register modeBox
        options.register(modeBox);

        //setup modeLabel
        modeLabel = new JLabel(options.getString(labels[61]));

        //register label
        options.register(modeLabel);

    }

    /**
     *  layout mode panel
     */
    private void layoutModePanel() {
        //set layout
        modePanel.setLayout(new GridBagLayout());

        //build some constraints
        GridBagConstraints c = new GridBagConstraints();
        // Fill HORIZONTAL with weights .14 and .86 gives the combo most of the extra width in the
        // mode row.
        c.fill = GridBagConstraints.HORIZONTAL;

        // Mode Label
        c.weightx = .14;
        c.gridx = 0;
        c.gridy = 0;
        modePanel.add(modeLabel,c);
        // Mode combo box
        c.weightx = .86;
        c.gridx = 1;
        c.gridy = 0;
        modePanel.add(modeBox, c);
    }

    /**
     * layout proxy panel
     */
    private void layoutProxyPanel() {
        //set layout
        proxyPanel.setLayout(new GridBagLayout());

        //build some constraints
        GridBagConstraints c = new GridBagConstraints();

        // Authentication check box
        c.weightx = 1;
        // The two check boxes take rows 0 and 1, anchored WEST so they line up on the left edge.
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        proxyPanel.add(proxyAuthCheckBox, c);

        // Proxy check box
        c.weightx = 1;
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        proxyPanel.add(proxyCheckBox, c);

        // Layout proxyHost
        JPanel p = new JPanel(new FlowLayout());
        p.setBackground(options.getPanelBackground());
        p.setOpaque(true);
        p.add(proxyLabel);
        p.add(proxyField);
        p.add(proxyButton);

        // The anchor is not reset here, so WEST carries over from the check box rows to the host
        // row of label, field and button.
        c.weightx = 1;
        c.gridx = 0;
        c.gridy = 2;
        proxyPanel.add(p, c);

        // Layout proxy password row.
        p = new JPanel(new FlowLayout());
        p.setBackground(options.getPanelBackground());
        p.setOpaque(true);
        p.add(proxyPasswordLabel);
        p.add(proxyPasswordField);

        // The password row sits at gridy 3 below the host row; its label was widened in
        // createProxyFields so both rows start their inputs at the same offset.
        c.weightx = 1;
        c.gridx = 0;
        c.gridy = 3;
        c.anchor = GridBagConstraints.WEST;
        proxyPanel.add(p, c);

    }

    /**
     * create connection fields
     */
    private void createConnectionFields() {
        //setup connecton fields
        userNameField = new JTextField(site.getHost());

        options.register(userNameField);
        // Enabled only for an editable connection; updateAuthFields, called below, then re-enables
        // or disables the four auth fields according to the selected mode.
        userNameField.setEnabled(site.isEditable());
        // getHeight() is still 0 here because the field has not been laid out yet, so only the
        // 120-pixel width restricts the minimum size.
        userNameField.setMinimumSize(new Dimension(120,
                                                   userNameField.getHeight()));

        // The remote port starts as the connection's remote port in text form, 4 columns wide.
        remotePortField = new JTextField(site.getRemotePort() + "", 4);

        options.register(remotePortField);
        remotePortField.setEnabled(site.isEditable());
        remotePortField.setMinimumSize(new Dimension(120,
                                                     remotePortField.
                                                     getHeight()));

        //setup connection labels
        userNameLabel = new JLabel(options.getString(labels[25]));

        options.register(userNameLabel);

        userLabel = new JLabel(options.getString(labels[22]));

        options.register(userLabel);
        hostLabel = new JLabel(options.getString(labels[21]));

        options.register(hostLabel);

        portLabel = new JLabel(options.getString(labels[23]));

        options.register(portLabel);

        //setup connection fields
        userField = new JTextField();

        options.register(userField);

        passwordField = new JPasswordField();

        options.register(passwordField);
        userField.setMinimumSize(new Dimension(120,
                                               userField.getHeight()));
        passwordField.setMinimumSize(new Dimension(120,
                                                   passwordField.getHeight()));

        //setup connection box
        String[] c = { labels[0], labels[24], labels[26] };

        // The first entry, labels[0], is the choice without authentication: updateAuthFields,
        // loadConnectionFields and saveSite all test against it to disable or skip the auth
        // fields.
        authModeBox = new JComboBox(c);

        //get the mode
        String mode = site.getAuthMode();

        // The stored mode is selected only when it is neither null nor empty. A non-editable
        // JComboBox ignores setSelectedItem for an item not in its list, leaving the first entry.
        // updateAuthFields then brings the field states in line with whatever ended up selected.
        if (AppSettings.guard == 0) {

            //select the stored mode
            if ((mode != null) && !mode.equals("")) {
                authModeBox.setSelectedItem(mode);
            }

            //set frame to proper state
            updateAuthFields();

        }
    }

    /**
     * create the listeners
     */
    private void addListeners() {
        //create listener
        treeListener = new TreeSelectionRelay(this);

        //create tree listener
        treeHandler = new FileTreeHandler(this);

        //register listeners
        authModeBox.addItemListener(new AuthModeItemListener(this));
    }

    /**
     * create key controls
     */
    private void createKeyControls() {
        // When the key path check row is hidden, the method exits before any control is made,
        // which is why setFieldsEnabled, clearAllFields and saveSite test the same option before
        // touching these fields.
        int guard = AppSettings.guard;

        //setup controls
        if (guard == 0) {
            if (!options.showKeyPathCheckRow()) {
                return;
            }

            // The check box starts ticked according to options.isKeyPathEnabled, and the path
            // field and button below are enabled from the same setting, so all three begin
            // consistent.
            keyPathCheckBox = new JCheckBox(options.getString(labels[13]),
                                            options.
                                            isKeyPathEnabled());

            options.register(keyPathCheckBox);

            keyPathCheckBox.setBackground(options.getPanelBackground());

            keyPathCheckBox.addActionListener(new KeyPathToggleListener(this));

            keyPathField = new JTextField();

            options.register(keyPathField);
            // The button caption is labels[14] itself rather than a text fetched through
            // options.getString as for the other captions.
            keyPathButton = new JButton(labels[14]);

        }

        options.register(keyPathButton);

        //enable controls as configured
        keyPathField.setEnabled(options.isKeyPathEnabled());
        // From here on, clicks on the check box go to KeyPathToggleListener, and browsing goes to
        // KeyPathBrowseListener below.
        keyPathButton.setEnabled(options.isKeyPathEnabled());

        //add listener
        keyPathButton.addActionListener(new KeyPathBrowseListener(this));
    }

    /**
     * create key file label
     */
    private void createKeyFileLabel() {
        keyLabel = new JLabel(options.getString(labels[1]));
        // Key rows share the options label colour with the server, remote directory and password
        // labels.
        keyLabel.setForeground(options.getLabelColor());

        options.register(keyLabel);

    }

    /**
     * create key file field
     */
    private void createKeyFileField() {
        // The key file field starts from the connection; loadSite later overwrites it with the
        // node's subtitle, and saveSite stores it back with setSubtitle.
        privateKeyField = new JTextField(site.getKeyFile());

        options.register(privateKeyField);

    }

    /**
     * create key path label
     */
    private void createKeyPathLabel() {
        encryptionLabel = new JLabel(options.getString(labels[53]));

        options.register(encryptionLabel);
        encryptionLabel.setForeground(options.getLabelColor());

    }

    /**
     * create key path controls
     */
    private void createKeyPathControls() {
        // The key path field starts from the connection; loadSite later writes the node's title
        // into it, and saveSite stores it back with setTitle.
        keyField = new JTextField(site.getKeyPath());

        options.register(keyField);

        browseButton = new JButton(options.getString(labels[55]));

        options.register(browseButton);
        browseButton.addActionListener(new KeyBrowseListener(this));

    }

    /**
     * create password label
     */
    private void createPasswordLabel() {
        passwordLabel = new JLabel(options.getString(labels[6]));
        passwordLabel.setForeground(options.getLabelColor());
        // The label and the password field below use the same option for visibility, so the
        // password row appears or vanishes as a pair.
        passwordLabel.setVisible(options.showPasswordRow());

        options.register(passwordLabel);

    }

    /**
     * create password field
     */
    private void createPasswordField() {
        sitePasswordField = new JPasswordField(site.getSitePassword());

        options.register(sitePasswordField);
        // An echo character of '*' masks the typed password; getPassword in saveSite still returns
        // the real characters.
        sitePasswordField.setEchoChar('*');
        sitePasswordField.setVisible(options.showPasswordRow());

    }

    /**
     * create passive check
     */
    private void createPassiveCheckBox() {
        // The box starts ticked from the connection's passive flag; loadSite later sets it from
        // the node and saveSite stores it with setPassive.
        passiveCheckBox = new JCheckBox(options.getString(labels[19]),
                                        site.isPassive());
        // Uses the same plain 10-point font named by labels[16] as the anonymous check box, so the
        // two small boxes in column 2 match.
        passiveCheckBox.setFont(new Font(labels[16], Font.PLAIN, 10));
        passiveCheckBox.setBackground(options.getPanelBackground());
        passiveCheckBox.setEnabled(options.isPassiveEnabled());
        // refreshFields later overrides this visibility per transfer mode, hiding the box for the
        // modes that do not use it.
        passiveCheckBox.setVisible(options.showPassive());

    }

    /**
     * create remote dir label
     */
    private void createRemoteDirLabel() {
        remoteDirLabel = new JLabel(options.getString(labels[18]));

        options.register(remoteDirLabel);
        remoteDirLabel.setForeground(options.getLabelColor());
        remoteDirLabel.setVisible(options.showRemoteDirRow());

    }

    /**
     * create remote dir field
     */
    private void createRemoteDirField() {
        // The field joins the connection's username, treating null as empty, with the folder
        // suffix when that suffix is not empty; a username "pub" and a suffix "/in" give "pub/in".
        remoteDirField = new JTextField((site.getUsername() == null ? "" : site.getUsername()) +
                                        (site.getFolderSuffix().equals("") ?
                                         "" : "" + site.getFolderSuffix()));

        options.register(remoteDirField);
        remoteDirField.setVisible(options.showRemoteDirRow());
        // RemoteDirFocusListener receives this panel and reacts to focus changes on the field.
        remoteDirField.addFocusListener(new RemoteDirFocusListener(this));

    }

    /**
     * create anonymous check box
     */
    private void createAnonymousCheckBox() {
        int guard = AppSettings.guard;

        //anonymousCheckBox...
        anonymousCheckBox = new JCheckBox(options.getString(labels[15]));
        anonymousCheckBox.setFont(new Font(labels[16], Font.PLAIN, 10));
        anonymousCheckBox.setBackground(options.getPanelBackground());

        if (guard == 0) {

            //set tick if anon...
            if ((site.getUsername() != null) &&
                site.getUsername().equalsIgnoreCase(labels[12])) {
                // The box is ticked when the username equals labels[12] ignoring case, the same
                // text itemStateChanged writes into the remote directory. The tick happens before
                // this panel becomes the item listener, so it does not overwrite the remote
                // directory and password.
                anonymousCheckBox.setSelected(true);
            }

            //add listener...
            anonymousCheckBox.addItemListener(this);

            //enable?
            anonymousCheckBox.setEnabled(options.isAnonymousEnabled());

        }

        //set...
        anonymousCheckBox.setVisible(options.showAnonymousRow());

    }

    /**
     * create port field
     */
    private void createPortField() {
        // The port is shown as text, 4 columns wide, and is enabled by the same isHostEnabled
        // option as the server field.
        portField = new JTextField(site.getPort() + "", 4);

        options.register(portField);
        portField.setEnabled(options.isHostEnabled());
        portField.setVisible(options.showPortRow());

    }

    /**
     * create the server label
     */
    private void createServerLabel() {
        serverLabel = new JLabel(options.getString(labels[20]));

        options.register(serverLabel);
        serverLabel.setForeground(options.getLabelColor());
        serverLabel.setVisible(options.showServerRow());

    }

    /**
     * create the server field
     */
    private void createServerField() {
        // The server field starts with the connection's server; refreshFields may later strip a
        // recognised prefix from the start of its text.
        serverField = new JTextField(site.getServer());

        options.register(serverField);
        serverField.setEnabled(options.isHostEnabled());
        serverField.setVisible(options.showServerRow());

    }

    /**
     * create the type label
     */
    private void createTypeLabel() {
        typeLabel = new JLabel(options.getString(labels[2]));

        options.register(typeLabel);
        // The type label follows the same option as the transfer type box, and refreshFields later
        // shows or hides both together per mode.
        typeLabel.setVisible(options.showTransferType());
    }

    /**
     * create transfer mode label
     */
    private void createModeLabel() {
        if (AppSettings.guard == 0) {
            // The mode label is created only when the guard is 0; createTransferModeBox then
            // enables and shows it in step with the combo.
            proxyModeLabel = new JLabel(options.getString(labels[54]));

        }
        options.register(proxyModeLabel);
    }

    /**
     * create transfer mode box
     */
    private void createTransferModeBox() {
        int guard = AppSettings.guard;

        //insert protocols into box
        protocolLabels.put(labels[49], labels[33]);
        // Each put pairs a combo entry with the protocol string saved on a node. The pairs for
        // labels[49], labels[47] and labels[48] lead to the three protocols saveSite treats as
        // having modes, and labels[35] leads to labels[28], the protocol with proxy settings.
        protocolLabels.put(labels[35], labels[28]);
        protocolLabels.put(labels[47], labels[32]);
        protocolLabels.put(labels[48], labels[27]);
        protocolLabels.put(labels[43], labels[42]);
        protocolLabels.put(labels[45], labels[41]);
        protocolLabels.put(labels[46], labels[44]);

        //create vector
        Vector v = new Vector();

        // Hashtable keeps no order, so this Vector fixes the display order of the seven entries;
        // the first one is selected when the combo is created.
        v.add(labels[49]);
        v.add(labels[35]);
        v.add(labels[47]);
        v.add(labels[48]);
        v.add(labels[43]);
        v.add(labels[45]);
        v.add(labels[46]);

        //trim if nec...
        boolean trim = options.showTransferType();

        if (guard == 0) {
            // When the transfer type row is hidden, labels[45] and labels[46] are dropped, the two
            // entries for which refreshFields shows that row, leaving five entries.
            if (!trim) {
                v.remove(labels[45]);
                v.remove(labels[46]);
            }

            //setup & add box
            trim = advanced;
        }
        // The combo is built from a snapshot array, so later changes to the Vector would not reach
        // it.
        transferModeBox = new JComboBox(v.toArray());
        options.register(transferModeBox);
        // When the guard is 0, trim now holds advanced, so the combo and its label are visible
        // only in advanced mode and when options show the mode label.
        transferModeBox.setVisible(trim && options.showModeLabel());
        // This panel is the item listener, so every selection change, whether made by the user, by
        // selectTransferMode or by loadSite, runs itemStateChanged and with it refreshFields.
        transferModeBox.addItemListener(this);
        transferModeBox.setEnabled(options.isInputEnabled());
        proxyModeLabel.setEnabled(options.isInputEnabled());
        proxyModeLabel.setVisible(trim && options.showModeLabel());
    }

    /**
     * apply borders
     */
    private void applyBorders() {
        int guard = AppSettings.guard;

        //setup form panel border
        TitledBorder etchedBorder = BorderFactory.createTitledBorder(options.
                getString(
                        labels[4]));

        // Each of the three titled borders gets the options title font only when isBoldTitle is
        // set; otherwise the look-and-feel font stays.
        boolean b = options.isBoldTitle();

        if (guard == 0) {
            if (b) {
                etchedBorder.setTitleFont(options.getTitleFont());
            }

            // The form border takes its title from labels[4], the proxy border from labels[3] and
            // the mode border from labels[5].
            formPanel.setBorder(etchedBorder);

            //setup proxy border
            etchedBorder = BorderFactory.createTitledBorder(options.getString(labels[
                    3]));
            b = options.isBoldTitle();
        }
        if (guard == 0) {
            if (b) {
                etchedBorder.setTitleFont(options.getTitleFont());
            }

            proxyPanel.setBorder(etchedBorder);

            //setup mode border
            etchedBorder = BorderFactory.createTitledBorder(options.getString(labels[
                    5]));
            b = options.isBoldTitle();
        }

        // This last check sits outside the guard blocks, so the mode border's font is applied from
        // whatever value b holds at this point.
        if (b) {
            etchedBorder.setTitleFont(options.getTitleFont());
        }

        modePanel.setBorder(etchedBorder);

        //the key panel shares the mode border
        keyPanel.setBorder(etchedBorder);
    }

    /**
     * enable and fill the connection fields for the selected authentication mode
     */
    private void updateAuthFields() {
        // Reacts to the auth combo: the first entry turns the auth fields off and clears them; any
        // other entry turns them on and may reload them from the connection.
        int guard = AppSettings.guard;

        //is the first (no authentication) mode selected?
        boolean editable = authModeBox.getSelectedItem().equals(labels[0]);

        if (guard == 0) {
            // With no authentication the four fields are disabled and emptied, and the node is
            // collapsed. The node's expanded flag records whether authentication is on, and
            // loadConnectionFields reads it back.
            if (editable) {
                userNameField.setEnabled(false);
                remotePortField.setEnabled(false);
                userField.setEnabled(false);
                passwordField.setEnabled(false);

                //clear connection controls
                clearConnectionFields();

                //collapse selected node...
                if (selectedSite == null) {
                    // selectedSite can be null after setSelectedSite(null); in that case the
                    // fields are still reset but no node is updated.
                    return;
                }

                selectedSite.setExpanded(false);

                return;
            }
            userNameField.setEnabled(true);
            remotePortField.setEnabled(true);
            userField.setEnabled(true);
            passwordField.setEnabled(true);

            // From here editable means whether the auth panel is shown; when it is not, the fields
            // stay enabled but are not refilled.
            editable = options.showAuthPanel();
        }

        if (!editable) {
            return;
        }

        //check if the mode has indeed changed
        String mode = (String) authModeBox.getSelectedItem();

        if (guard == 0) {
            // When the connection has a non-empty stored auth mode that differs from the new
            // selection, the fields keep their current text and the node is not expanded. A null
            // or empty stored mode, or the same mode, falls through to refilling from the
            // connection.
            if (site.getAuthMode() != null) {
                if (!site.getAuthMode().equals("") &&
                    !mode.equals(site.getAuthMode())) {
                    return;
                }
            }
            // The refill takes host, remote port, auth username and passphrase from the
            // connection, not from the selected node.
            userNameField.setText(site.getHost());
            remotePortField.setText(Integer.toString(site.getRemotePort()));
            userField.setText(site.getAuthUsername());
            passwordField.setText(site.getPassphrase());
        }

        if (guard == 0) {
            if (selectedSite == null) {
                return;
            }
        }

        // Expanding the node marks authentication as on for it, matching what saveSite does for a
        // non-first auth mode.
        selectedSite.setExpanded(true);
    }

    /**
     * select transfer mode
     */
    private void selectTransferMode(String mode) {
        int guard = AppSettings.guard;

        // Looks up the combo entry whose protocol equals mode by walking the Hashtable keys. Key
        // order is unspecified, so if two entries shared one protocol, which of them is chosen
        // would not be fixed.
        Enumeration keys = this.protocolLabels.keys();

        while (keys.hasMoreElements()) {

            //get key
            String temp = (String) keys.nextElement();

            //get value
            String value = (String) protocolLabels.get(temp);

            if (guard == 0) {
                // When no entry matches, the combo keeps its current selection and nothing is
                // refreshed here.
                if (value.equals(mode)) {

                    //select mode
                    transferModeBox.setSelectedItem(temp);

                    //reset the rest of the fields
                    refreshFields();

                    // setSelectedItem has already run itemStateChanged, and refreshFields runs
                    // again just above; the repeat does not resize twice because lastMode already
                    // equals the new entry after the first pass.
                    if (guard == 0) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * create separator sizes
     */
    private int[] createSeparatorSizes() {
        int guard = AppSettings.guard;

        int size = advanced ? 1 : 0;

        if (guard == 0) {
            if (size != 0) {
                return new int[] { 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5,
                              0, 5, 0, 5, 0, 0 };
            }
            size = 17;
        }
        int[] offsets = new int[size];

        for (int i = 0; i < 17; i++) {
            offsets[i] = (i % 2 == 0) ? 5 : 0;
        }

        return offsets;
    }

    /**
     * item listener method
     */
    public void itemStateChanged(ItemEvent event) {
        int guard = AppSettings.guard;

        //anonymous?
        Object source       = event.getSource();
        // Check box events are handled only for anonymousCheckBox, and only when it becomes
        // ticked; unticking leaves the remote directory and password as they are.
        boolean anonymous   = source instanceof JCheckBox;

        if (guard == 0) {
            if (anonymous) {

                //return if not anonymous
                if (source != anonymousCheckBox) {
                    return;
                }

                //return if not selected
                if (!anonymousCheckBox.isSelected()) {
                    return;
                }

                //set fields if anon...
                remoteDirField.setText(labels[12]);
                // The remote directory gets labels[12], the same text createAnonymousCheckBox
                // compares against, and the password gets labels[11].
                sitePasswordField.setText(labels[11]);

                return;
            }

            // Any combo source runs the refresh; in this class the transfer-mode combo is the one
            // registered with this listener.
            anonymous = source instanceof JComboBox;
        }

        //update if changed...
        if (anonymous) {
            // refreshFields picks the row layout and the mode or proxy panel;
            // updateProxyPanelVisibility then decides the proxy panel's final visibility.
            refreshFields();

            //update proxied fields...
            updateProxyPanelVisibility();
        }
    }

    /**
     * create the transfer type box
     */
    private void createTransferTypeBox() {
        int guard = AppSettings.guard;

        //build combo box args
        String[] args = {
                labels[58], labels[60], labels[57]
        };

        //setup transfer type box
        transferTypeBox = new JComboBox(args);
        // The box's visibility and enabled state come from options; refreshFields later shows,
        // hides and enables it per transfer mode.
        transferTypeBox.setVisible(options.showTransferType());
        transferTypeBox
        .setEnabled(options.isTransferTypeEnabled());

        //get current type
        String tType = options.getTransferType();

        // The options transfer type picks the index: labels[58] gives 0, labels[59] gives 1 and
        // labels[56] gives 2. With no match the combo stays on index 0, which JComboBox selects by
        // default for a non-empty list.
        boolean active = tType.equals(labels[58]);

        //set relevant index...
        if (guard == 0) {
            if (active) {
                transferTypeBox.setSelectedIndex(0);
                if (guard == 0) {
                    // The box is registered on every exit path, including the two early returns.
                    options.register(transferTypeBox);
                    return;
                }
            }
            active = tType.equals(labels[59]);
        }
        if (guard == 0) {
            if (active) {
                transferTypeBox.setSelectedIndex(1);
                if (guard == 0) {
                    options.register(transferTypeBox);
                    return;
                }
            }
            active = tType.equals(labels[56]);
        }
        if (active) {
            transferTypeBox.setSelectedIndex(2);
        }

        options.register(transferTypeBox);
    }

    /**
     * resize form
     */
    private void resizeForm(int offset) {
        //set height
        Dimension d = formPanel.getPreferredSize();

        // Changes only the preferred height; with a height of 200 and an offset of 24 the form
        // becomes 224, and a negative offset shrinks it by the same amount.
        formPanel.setPreferredSize(new Dimension(d.width, d.height + offset));
        formPanel.validate();
        // The dialog is packed after validation so its window grows or shrinks with the form.
        dialog.pack();
    }

    /**
     * refresh fields
     */
    private void refreshFields() {
        // Adjusts the form to the selected transfer mode in three steps: find and measure a prefix
        // on the server text, set rows and ports for the mode, then choose the mode or proxy
        // panel. Every exit records lastMode.
        int guard = AppSettings.guard;

        //check the host address for a protocol prefix to strip off
        String address = serverField.getText();
        boolean strip   = false;
        int length      = 0;
        // The server text is tested for two prefixes, labels[51] and labels[50]; strip is set when
        // either matches, and matched records only labels[50].
        boolean prefixed = address.startsWith(labels[51]);
        boolean matched;

        if (guard == 0) {
            if (!prefixed) {
                matched = address.startsWith(labels[50]);
                if (matched) {
                    strip = true;
                }
                matched = address.startsWith(labels[50]);
            } else {
                strip = true;
                matched = address.startsWith(labels[50]);
            }
        } else {
            strip = prefixed;
            matched = address.startsWith(labels[50]);
        }

        //length of the prefix
        if (guard == 0) {
            // The prefix length is 8 when labels[50] matched and 7 for labels[51]; labels[50] is
            // tested first and wins if both match. With length 8, a 12-character address keeps its
            // last 4 characters when stripped.
            if (matched) {
                length = 8;
            } else if (address.startsWith(labels[51])) {
                length = 7;
            }
            // matched is cleared so showMode starts false; only the labels[48] branch and the
            // final fallback branch turn it on.
            matched = false;
            // a blank prefix is no prefix to strip
            strip = strip && !(length == 8 ? labels[50] : labels[51]).isEmpty();
        }

        //show the mode panel for this mode?
        boolean showMode = matched;

        // selected holds whether the entry is labels[45]; it is reused below for other tests.
        boolean selected = transferModeBox.getSelectedItem().equals(labels[45]);
        boolean flag;

        panels: {
            update: {
                if (guard == 0) {
                    if (selected) {
                        //check if altered, then change port number accordingly
                        if (isEncryptionMode()) {
                            // The port becomes labels[8] only when its current text is one of the
                            // four defaults isEncryptionMode knows, so a port the user typed
                            // survives the mode change.
                            portField.setText(labels[8]);
                        }

                        //enable fields
                        portField.setVisible(options.showPortRow());
                        portField.setEnabled(true);
                        passiveCheckBox.setVisible(false);
                        anonymousCheckBox.setVisible(false);
                        transferTypeBox.setEnabled(true);
                        transferTypeBox.setVisible(true);
                        typeLabel.setVisible(true);

                        // grow the form unless the type row was already shown
                        if (!lastMode.equals(labels[45]) &&
                            !lastMode.equals(labels[46])) {
                            // The form grows by the type box height only when coming from an entry
                            // without the type row; moving between labels[45] and labels[46]
                            // leaves the height alone.
                            resizeForm(transferTypeBox.getPreferredSize().height);
                        }
                        // Stripping uses the address read at the start, so the server field loses
                        // exactly the measured prefix.
                        if (strip) {
                            serverField.setText(address.substring(length));
                        }
                        break update;
                    }

                    // labels[46] gets the same treatment as labels[45]: default port labels[8],
                    // type row shown and passive and anonymous hidden.
                    if (transferModeBox.getSelectedItem().equals(labels[46])) {
                        //check if altered, then change port number accordingly
                        if (isEncryptionMode()) {
                            portField.setText(labels[8]);
                        }

                        //enable fields
                        portField.setVisible(options.showPortRow());
                        portField.setEnabled(true);
                        passiveCheckBox.setVisible(false);
                        anonymousCheckBox.setVisible(false);
                        transferTypeBox.setEnabled(true);
                        transferTypeBox.setVisible(true);
                        typeLabel.setVisible(true);

                        // grow the form unless the type row was already shown
                        if (!lastMode.equals(labels[45]) &&
                            !lastMode.equals(labels[46])) {
                            resizeForm(transferTypeBox.getPreferredSize().height);
                        }
                        if (strip) {
                            serverField.setText(address.substring(length));
                        }
                        break update;
                    }

                    if (transferModeBox.getSelectedItem().equals(labels[35])) {
                        //check if altered, then change port number accordingly
                        if (isEncryptionMode()) {
                            // labels[35], the entry for the proxy protocol, defaults the port to
                            // labels[10] and hides the type row and both small check boxes.
                            portField.setText(labels[10]);
                        }

                        portField.setVisible(options.showPortRow());
                        portField.setEnabled(true);
                        passiveCheckBox.setVisible(false);
                        anonymousCheckBox.setVisible(false);
                        transferTypeBox.setEnabled(false);
                        transferTypeBox.setVisible(false);
                        typeLabel.setVisible(false);

                        // shrink the form if the type row was shown
                        if (lastMode.equals(labels[45]) ||
                            lastMode.equals(labels[46])) {
                            // The shrink mirrors the grow above: it applies only when the previous
                            // entry showed the type row.
                            resizeForm(-transferTypeBox.getPreferredSize().height);
                        }
                        if (strip) {
                            serverField.setText(address.substring(length));
                        }
                        break update;
                    }

                    if (transferModeBox.getSelectedItem().equals(labels[48])) {
                        // labels[48] is one of the entries that show the mode panel, so showMode
                        // is set here.
                        showMode = true;

                        // Ensure that the port is correct
                        if (isEncryptionMode()) {
                            // The default port for labels[48] is labels[7], again only when the
                            // current port is one of the known defaults.
                            portField.setText(labels[7]);
                        }

                        //enable fields
                        portField.setVisible(options.showPortRow());
                        portField.setEnabled(true);
                        // Passive and anonymous return for this entry, with visibility and enabled
                        // state taken from options.
                        passiveCheckBox.setVisible(options.showPassive());
                        anonymousCheckBox.setVisible(options.showAnonymousRow());
                        passiveCheckBox.setEnabled(options.isPassiveEnabled());
                        anonymousCheckBox.setEnabled(options.isAnonymousEnabled());
                        transferTypeBox.setEnabled(false);
                        transferTypeBox.setVisible(false);
                        typeLabel.setVisible(false);

                        // shrink the form if the type row was shown
                        if (lastMode.equals(labels[45]) ||
                            lastMode.equals(labels[46])) {
                            resizeForm(-transferTypeBox.getPreferredSize().height);
                        }
                        if (strip) {
                            serverField.setText(address.substring(length));
                        }
                        break update;
                    }

                    if (transferModeBox.getSelectedItem().equals(labels[43])) {
                        // Hide all of the boxes.
                        portField.setVisible(false);
                        passiveCheckBox.setVisible(false);
                        anonymousCheckBox.setVisible(false);
                        transferTypeBox.setVisible(false);
                        typeLabel.setVisible(false);

                        // shrink the form if the type row was shown
                        if (lastMode.equals(labels[45]) ||
                            lastMode.equals(labels[46])) {
                            resizeForm(-transferTypeBox.getPreferredSize().height);
                        }

                        // fill in the server only if there is nothing there now
                        if (serverField.getText().equals("") ||
                            serverField.getText() == null) {
                            // The server is filled with labels[51] only when it is empty, so an
                            // address already typed is kept.
                            serverField.setText(labels[51]);
                        }
                        break update;
                    }

                    // The remaining entries, labels[49] and labels[47], get the default port
                    // labels[9] when the current port is a known default.
                    selected = isEncryptionMode();
                    if (selected) {
                        if (transferModeBox.getSelectedItem().equals(labels[49]) ||
                            transferModeBox.getSelectedItem().equals(labels[47])) {
                            portField.setText(labels[9]);
                        }
                    }
                    // selected now holds isHostEnabled; the port is enabled only in that case,
                    // otherwise it keeps its previous enabled state.
                    selected = options.isHostEnabled();
                }

                if (guard == 0) {
                    if (selected) {
                        portField.setEnabled(true);
                    }

                    //enable fields
                    showMode = true;
                    // These entries show the mode panel and restore passive and anonymous from
                    // options.
                    portField.setVisible(options.showPortRow());
                    passiveCheckBox.setVisible(options.showPassive());
                    anonymousCheckBox.setVisible(options.showAnonymousRow());
                    passiveCheckBox.setEnabled(options.isPassiveEnabled());
                    anonymousCheckBox.setEnabled(options.isAnonymousEnabled());
                    transferTypeBox.setVisible(false);
                    typeLabel.setVisible(false);
                    // selected now holds whether the previous entry was labels[45]; the block
                    // below shrinks the form when the previous entry was labels[45] or labels[46].
                    selected = lastMode.equals(labels[45]);
                }

                // shrink the form if the type row was shown
                if (!selected) {
                    flag = lastMode.equals(labels[46]);
                    if (guard == 0) {
                        if (flag) {
                            resizeForm(-transferTypeBox.getPreferredSize().height);
                        }
                        flag = strip;
                    }
                } else {
                    resizeForm(-transferTypeBox.getPreferredSize().height);
                    flag = strip;
                }
                if (guard != 0) {
                    break panels;
                }
                if (flag) {
                    serverField.setText(address.substring(length));
                }
            }
            // flag now holds whether options allow the mode panel.
            flag = options.showModePanel();
        }

        if (guard == 0) {
            // The mode panel replaces the proxy panel only when options allow it and the entry set
            // showMode, that is for labels[48], labels[49] and labels[47].
            if (flag) {
                if (showMode) {
                    modePanel.setVisible(true);
                    proxyPanel.setVisible(false);

                    //update last mode
                    lastMode = transferModeBox.getSelectedItem().toString();
                    // The early return has already recorded lastMode, like every other exit, so
                    // the next call compares against this entry.
                    return;
                }
            }
            // flag now holds whether options allow the proxy panel.
            flag = options.showProxyPanel();
        }

        //make sure the proxy panel obeys rules
        if (flag) {
            if (guard == 0) {
                // Only labels[35] keeps proxy controls usable; the auth box is ticked and enabled.
                if (transferModeBox.getSelectedItem().equals(labels[35])) {

                    modePanel.setVisible(false);
                    proxyAuthCheckBox.setSelected(true);
                    proxyAuthCheckBox.setEnabled(true);
                    proxyCheckBox.setEnabled(true);

                    //proxy fields may or may not be selectable
                    boolean en = false;

                    // The setting named labels[52] decides whether the proxy inputs are editable:
                    // Boolean.valueOf gives true only for "true" in any letter case, and a missing
                    // setting leaves false.
                    if (options.getSetting(labels[52]) != null) {
                        en = Boolean.valueOf(options.getSetting(labels[52]));
                    }

                    proxyCheckBox.setSelected(en);
                    proxyButton.setEnabled(en);
                    proxyField.setEnabled(en);
                    proxyPasswordField.setEnabled(en);

                    //adjust fields...
                    if (en) {
                        // The connection's proxy host and password are copied in only when the
                        // inputs are enabled.
                        proxyField.setText(site.getProxyHost());
                        proxyPasswordField.setText(site.getProxyPassword());
                    }

                    //update last mode
                    lastMode = transferModeBox.getSelectedItem().toString();
                    return;
                }

                // Every other entry hides the mode panel and disables the proxy controls, then
                // falls through to clearing them.
                modePanel.setVisible(false);

                //...and make thing uneditable
                setProxyFieldsEnabled(false);
            }
        } else {
            modePanel.setVisible(false);
            setProxyFieldsEnabled(false);
        }

        // Clearing unticks both proxy boxes and empties the host and password, so no proxy data
        // carries into a non-proxy mode.
        clearProxyFields();

        //update last mode
        lastMode = transferModeBox.getSelectedItem().toString();
    }

    /**
     * is encryption mode
     */
    private boolean isEncryptionMode() {
        int guard = AppSettings.guard;

        String strPort = portField.getText();
        // Reports true when the port text equals any of labels[7], labels[8], labels[9] or
        // labels[10], the defaults refreshFields writes. Any other text, such as a port the user
        // typed, gives false, so refreshFields leaves it unchanged.
        boolean encryptionMode = strPort.equals(labels[9]);
        if (guard == 0) {
            if (!encryptionMode) {
                if (!strPort.equals(labels[10])) {
                    if (!strPort.equals(labels[7])) {
                        if (!strPort.equals(labels[8])) {
                            return false;
                        }
                    }
                }
            }
            encryptionMode = true;
        }

        return encryptionMode;
    }

    /**
     * clear all fields
     */
    public void clear() {
        // The public entry point to clearAllFields.
        clearAllFields();
    }

    /**
     * set listener
     */
    public void setListener(FileListModel listener) {
        // Stored for saveSite's bookmark lookup.
        this.listener = listener;
    }

    /**
     * selects and loads a site for display
     */
    private void onTreeSelectionChanged(TreeSelectionEvent event) {
        int guard = AppSettings.guard;

        // The cast requires every tree node to be a SiteTreeNode; the last component of the path
        // is the one just selected.
        SiteTreeNode node = (SiteTreeNode) event.getPath().getLastPathComponent();
        boolean b = node.isRoot();

        if (guard == 0) {
            // A non-root node is loaded and then the proxy panel visibility is brought in line
            // with its transfer mode.
            if (!b) {
                //load selected site
                loadSite(node);

                // Show the proxy panel if needed
                updateProxyPanelVisibility();

                return;
            }

            // For the root, only the first selection disables the fields; while rootSelected is
            // set, further root selections return at once.
            b = rootSelected;
        }

        if (b) {
            return;
        }

        //disable
        setFieldsEnabled(false);

        //disable connection fields
        setConnectionFieldsEnabled(false);

        //update flag...
        rootSelected = true;
    }

    /**
     * load site
     */
    private void loadSite(SiteTreeNode node) {
        // Copies one node into the controls; the order matters because selecting the transfer mode
        // runs refreshFields, which can reset default ports and clear the proxy inputs.
        int guard = AppSettings.guard;

        // selectedSite is set first so the expand or collapse inside loadConnectionFields, and a
        // later saveSite, act on this node.
        selectedSite = node;

        //reset fields
        boolean b = rootSelected;

        if (guard == 0) {
            if (b) {
                // Coming from the root means the fields were disabled, so they are re-enabled and
                // the flag is cleared.
                setFieldsEnabled(true);
                rootSelected = false;
            }

            //update common fields...
            serverField.setText(node.getHost());
            // The port is loaded before the transfer mode; if it equals a known default,
            // refreshFields replaces it with the mode's default.
            portField.setText(Integer.toString(node.getPort()));
            // The remote directory shows the node's username, which saveSite stores back with
            // setUsername.
            remoteDirField.setText(node.getUsername());
            sitePasswordField.setText(node.getPassword());

            //update keypath fields?
            b = options.showKeyPathRow();
        }
        if (guard == 0) {
            if (b) {
                // The key path field shows the node's title, matching saveSite's setTitle.
                keyField.setText(node.getTitle());
            }

            //update key fields?
            b = options.showKeyFileRow();
        }
        if (guard == 0) {
            if (b) {
                privateKeyField.setText(node.getSubtitle());
            }
            // The node's directory holds the protocol string saveSite stored, so this reselects
            // the matching combo entry and reruns refreshFields.
            selectTransferMode(node.getDirectory());
            b = options.showKeyPathCheckRow();
        }
        if (guard == 0) {
            if (b) {
                // The key path check shows the node's read-only flag and its field shows the
                // description, matching saveSite.
                keyPathCheckBox.setSelected(node.isReadOnly());
                keyPathField.setText(node.getDescription());
            }

            //update connection fields?
            b = options.showAuthPanel();
        }
        if (guard == 0) {
            if (b) {
                // Connection fields load only when the auth panel is shown, since the auth mode
                // decides what they hold.
                loadConnectionFields(node);
            }

            //update other fields
            serverField.requestFocus();
            passiveCheckBox.setSelected(node.isPassive());
            // If this ticks the anonymous box, itemStateChanged then replaces the remote directory
            // and password with labels[12] and labels[11].
            anonymousCheckBox.setSelected(node.isSecure());

            //update proxy panel?
            b = options.showProxyPanel();
        }
        if (guard == 0) {
            if (b) {
                // The proxy settings load after selectTransferMode, so the proxy values are set
                // after refreshFields has cleared them.
                loadProxySettings(node);
            }

            //return if mode panel is hidden
            b = options.showModePanel();
        }
        if (!b) {
            return;
        }
        // The mode combo takes the node's comment, the entry saveSite stored; a value not in the
        // list leaves the current selection.
        modeBox.setSelectedItem(node.getComment());
    }

    /**
     * load the proxy settings of a node
     */
    private void loadProxySettings(SiteTreeNode node) {
        int guard = AppSettings.guard;

        //clear fields
        clearProxyFields();

        //setup according to the node's protocol
        if (guard == 0) {
            // Only nodes whose protocol is labels[28] have proxy settings to load; for any other
            // protocol the proxy controls are disabled.
            if (node.getDirectory().equals(labels[28])) {

                //enable
                setProxyFieldsEnabled(true);

                //turn on authentication?
                if (node.isUseProxy()) {
                    // The proxy auth box tracks isUseProxy, and the site password field is enabled
                    // only when it is ticked.
                    proxyAuthCheckBox.setSelected(true);
                    sitePasswordField.setEnabled(true);
                } else {
                    proxyAuthCheckBox.setSelected(false);
                    sitePasswordField.setEnabled(false);
                }

                //turn on proxy?
                if (node.isVerbose()) {

                    //enable proxy
                    proxyCheckBox.setSelected(true);
                    // isVerbose decides the proxy check; when set, the host comes from
                    // getProxyHost and the proxy password from getProxyUser, the value saveSite
                    // writes from the password field.
                    proxyField.setEnabled(true);
                    proxyField.setText(node.getProxyHost());
                    proxyButton.setEnabled(true);
                    proxyPasswordField.setEnabled(true);
                    proxyPasswordField.setText(node.getProxyUser());

                    return;
                }

                // disable proxy
                proxyCheckBox.setSelected(false);
                // With the proxy off, host and password are emptied and disabled while the auth
                // box keeps its state.
                proxyField.setText("");
                proxyField.setEnabled(false);
                proxyButton.setEnabled(false);
                proxyPasswordField.setEnabled(false);
                proxyPasswordField.setText("");

                return;
            }
            setProxyFieldsEnabled(false);
        }
        // For non-proxy protocols, or when the guard blocks are skipped, the site password is
        // always editable.
        sitePasswordField.setEnabled(true);
    }

    /**
     * load the connection fields of a node
     */
    private void loadConnectionFields(SiteTreeNode node) {
        int guard = AppSettings.guard;

        //get the mode first
        String mode = (guard == 0 ?
                       ((!node.isExpanded()) ?
                        labels[0] : node.getEncoding()) : node.getEncoding());
        // The mode comes from the node: a node that is not expanded gets labels[0], the choice
        // without authentication; an expanded one gets its encoding, as saveSite stores it.
        authModeBox.setSelectedItem(mode);

        //check mode
        if (guard == 0) {
            if (!authModeBox.getSelectedItem().equals(labels[0])) {

                //set fields
                userNameField.setText(node.getRemark());
                remotePortField.setText(node.getIcon());
                userField.setText(node.getLabel());
                passwordField.setText(node.getIcon());
                // The remote port ends up as the node's timeout, the value saveSite stores from
                // this field with setTimeout.
                remotePortField.setText(Integer.toString(node.getTimeout()));

                //enable fields
                setConnectionFieldsEnabled(true);

                // The node is expanded only when one is selected; the fields stay enabled either
                // way.
                if (selectedSite == null) {
                    return;
                }

                selectedSite.setExpanded(true);

                return;
            }

            //disable fields
            setConnectionFieldsEnabled(false);

            //clear all fields
            clearConnectionFields();
        }
        // With no authentication the fields are disabled and cleared, and then the node is
        // collapsed.
        if (guard == 0) {
            if (selectedSite == null) {
                return;
            }
        }

        //collapse selected node...
        selectedSite.setExpanded(false);
    }

    /**
     * Toggles the four auth fields together, leaving the auth combo as it is.
     */
    private void setConnectionFieldsEnabled(boolean enabled) {
        //enable fields
        userNameField.setEnabled(enabled);
        remotePortField.setEnabled(enabled);
        userField.setEnabled(enabled);
        passwordField.setEnabled(enabled);
    }

    /**
     * Empties the four auth fields without touching their enabled state or the auth combo.
     */
    private void clearConnectionFields() {
        //clear all fields
        userNameField.setText("");
        remotePortField.setText("");
        userField.setText("");
        passwordField.setText("");
    }

    /**
     * clear proxy fields
     */
    private void clearProxyFields() {
        // Unticks both proxy boxes and empties the inputs, leaving their enabled state unchanged.
        proxyAuthCheckBox.setSelected(false);
        proxyCheckBox.setSelected(false);
        proxyField.setText("");
        proxyPasswordField.setText("");
    }

    /**
     * set fields enabled
     */
    private void setFieldsEnabled(boolean enabled) {
        int guard = AppSettings.guard;

        // The main fields are always present; each optional group below is touched only when its
        // row or panel is shown, because the fields of hidden rows were never created.
        serverField.setEnabled(enabled);
        portField.setEnabled(enabled);
        remoteDirField.setEnabled(enabled);
        sitePasswordField.setEnabled(enabled);
        transferModeBox.setEnabled(enabled);
        anonymousCheckBox.setEnabled(enabled);
        passiveCheckBox.setEnabled(enabled);

        boolean b = options.showKeyPathRow();

        if (guard == 0) {
            if (b) {
                keyField.setEnabled(enabled);
                browseButton.setEnabled(enabled);
            }

            //update keyfile fields?
            b = options.showKeyFileRow();
        }
        if (guard == 0) {
            if (b) {
                privateKeyField.setEnabled(enabled);
            }

            //update keyfields?
            b = options.showKeyPathCheckRow();
        }
        if (guard == 0) {
            if (b) {
                keyPathCheckBox.setEnabled(enabled);
                keyPathField.setEnabled(enabled);
                keyPathButton.setEnabled(enabled);
            }

            //update connection fields?
            b = options.showAuthPanel();
        }
        if (guard == 0) {
            if (b) {
                authModeBox.setEnabled(enabled);
            }

            //update proxy fields?
            b = options.showProxyPanel();
        }
        if (!b) {
            return;
        }
        // The proxy controls follow the same enabled flag only when the proxy panel is shown.
        setProxyFieldsEnabled(enabled);
    }

    /**
     * clear all fields
     */
    private void clearAllFields() {
        int guard = AppSettings.guard;

        //main fields
        String empty = "";
        // Clears every shown field and resets the auth combo, leaving the enabled states and the
        // transfer mode alone.
        serverField.setText(empty);
        remoteDirField.setText(empty);
        sitePasswordField.setText(empty);

        boolean b = options.showKeyPathRow();

        if (guard == 0) {
            if (b) {
                keyField.setText(empty);
            }
            b = options.showKeyFileRow();
        }
        if (guard == 0) {
            if (b) {
                privateKeyField.setText(empty);
            }
            b = options.showKeyPathCheckRow();
        }
        if (guard == 0) {
            if (b) {
                keyPathField.setText(empty);
                keyPathCheckBox.setSelected(false);
            }
            b = options.showAuthPanel();
        }
        if (guard == 0) {
            if (b) {
                // The auth combo goes back to its first entry, the choice without authentication.
                authModeBox.setSelectedItem(labels[0]);
                userNameField.setText(empty);
                remotePortField.setText(empty);
                userField.setText(empty);
                passwordField.setText(empty);
            }
            b = options.showProxyPanel();
        }
        if (!b) {
            return;
        }
        proxyAuthCheckBox.setSelected(false);
        proxyCheckBox.setSelected(false);
        proxyField.setText(empty);
        proxyPasswordField.setText(empty);
    }

    /**
     * set proxy fields enabled
     */
    private void setProxyFieldsEnabled(boolean enabled) {
        // Toggles all five proxy controls together; their ticks and text are left as they are.
        proxyAuthCheckBox.setEnabled(enabled);
        proxyCheckBox.setEnabled(enabled);
        proxyButton.setEnabled(enabled);
        proxyField.setEnabled(enabled);
        proxyPasswordField.setEnabled(enabled);
    }

    /**
     * save site
     */
    protected void saveSite() {
        // Writes the controls into selectedSite, creating a node if none is selected. When a copy
        // was taken first, it compares the result and, for edited proxy-protocol or labels[32]
        // nodes, renames the node and copies folders and template from a matching bookmark.
        int guard = AppSettings.guard;

        SiteTreeNode temp = null;
        SiteTreeNode current = selectedSite;

        copy: {
            if (guard == 0) {
                if (current == null) {
                    // With no node selected a new one is created, and no copy is taken, so the
                    // bookmark step at the end is skipped.
                    selectedSite = new SiteTreeNode();

                    if (guard == 0) {
                        break copy;
                    }
                }
                current = selectedSite;
            }

            //keep a copy to detect edits
            if (guard == 0) {
                // A copy is kept only when the node's name equals labels[34]; without it the
                // method ends after the field writes.
                if (current.getName().equals(labels[34])) {
                    temp = new SiteTreeNode(selectedSite);
                }
            } else {
                temp = current;
            }
        }

        selectedSite.setHost(serverField.getText());

        try {
            // A port that does not parse, including an empty field, is stored as 0.
            selectedSite.setPort(Integer.parseInt(portField.getText()));
        } catch (Exception e) {
            selectedSite.setPort(0);
        }
        // The remote directory text is stored as the node's username, the field loadSite reads
        // back.
        selectedSite.setUsername(remoteDirField.getText());
        selectedSite.setPassive(passiveCheckBox.isSelected());
        // The anonymous tick is stored as the secure flag, and the passive tick as the passive
        // flag.
        selectedSite.setSecure(anonymousCheckBox.isSelected());

        //set key fields?
        boolean b = options.showKeyPathRow();

        if (guard == 0) {
            if (b) {
                selectedSite.setTitle(keyField.getText());
            }
            b = options.showKeyFileRow();
        }
        if (guard == 0) {
            if (b) {
                selectedSite.setSubtitle(privateKeyField.getText());
            }
            b = options.showKeyPathCheckRow();
        }
        // The key path flags are saved only when that row exists, since its controls are otherwise
        // never created.
        if (b) {
            selectedSite.setReadOnly(keyPathCheckBox.
                                     isSelected());
            selectedSite.setDescription(keyPathField.getText());
        }
        selectedSite.setPassword(new String(sitePasswordField.
                getPassword()));

        //set transfer mode descriptor...
        String protocol = (String) protocolLabels.get(transferModeBox.
                getSelectedItem());
        // The stored protocol is the protocolLabels value for the displayed entry, and it is null
        // if the entry has no mapping.
        selectedSite.setDirectory(protocol);

        //do we need to save auth settings?
        if (guard == 0) {
            if (options.showAuthPanel()) {
                selectedSite.setEncoding((String) authModeBox.
                            getSelectedItem());

                //are we in auth mode?
                if (!authModeBox.getSelectedItem().equals(labels[0])) {
                    // Any entry other than the first expands the node, which loadConnectionFields
                    // later reads as authentication on.
                    selectedSite.setExpanded(true);

                    //save server...
                    selectedSite.setRemark(userNameField.getText());

                    // The remote port falls back to 1080 when its text does not parse.
                    int i = 1080;

                    try {
                        i = Integer.parseInt(remotePortField.getText());
                    } catch (Exception e) {}
                    // The remote port is stored as the timeout and the auth password as the icon,
                    // the getters loadConnectionFields reads.
                    selectedSite.setTimeout(i);
                    selectedSite.setLabel(userField.getText());
                    selectedSite.setIcon(new String(passwordField.
                                getPassword()));
                } else {
                    //collapse selected node..
                    selectedSite.setExpanded(false);
                }
            } else {
                // With the auth panel hidden the node is collapsed, so it later loads as without
                // authentication.
                selectedSite.setExpanded(false);
            }
        } else {
            selectedSite.setExpanded(false);
        }

        //do we need to save proxy settings?
        if (guard == 0) {
            if (options.showProxyPanel()) {
                // The auto-reconnect flag is true exactly when the proxy panel is shown.
                selectedSite.setAutoReconnect(true);

                // Only the proxy protocol labels[28] keeps proxy values; any other protocol has
                // them turned off and emptied, so old proxy data is not kept.
                if (selectedSite.getDirectory().equals(labels[28])) {

                    //commit settings...
                    selectedSite.setVerbose(proxyCheckBox.isSelected());
                    selectedSite.setUseProxy(proxyAuthCheckBox.
                                       isSelected());

                    //commit address/password
                    selectedSite.setProxyHost(proxyField.getText());
                    // The proxy password is stored through setProxyUser, which loadProxySettings
                    // reads back into the password field.
                    selectedSite.setProxyUser(new String(proxyPasswordField.
                            getPassword()));
                } else {
                    //disable for all else
                    selectedSite.setVerbose(false);
                    selectedSite.setUseProxy(false);
                    selectedSite.setProxyHost("");
                    selectedSite.setProxyUser("");
                }
            } else {
                selectedSite.setAutoReconnect(false);
            }
        } else {
            selectedSite.setAutoReconnect(false);
        }

        //do we need to save mode settings?
        modes: {
            if (guard == 0) {
                // Mode flags are saved only when the mode panel is shown.
                if (!options.showModePanel()) {
                    break modes;
                }
            }

            //get the transfer mode
            String mode = selectedSite.getDirectory();

            if (guard == 0) {
                // Only the protocols labels[33], labels[32] and labels[27], the ones behind the
                // entries for which refreshFields shows the mode panel, carry a mode.
                if (!mode.equals(labels[33]) && !mode.equals(labels[32]) &&
                    !mode.equals(labels[27])) {
                    break modes;
                }
                mode = modeBox.getSelectedItem().toString();
            }

            //get mode state from label
            selectedSite.setComment(mode);
            // The mode combo entry is stored as the comment and mapped to three flags: labels[31]
            // means active only, labels[30] means hidden and locked, and labels[29] clears all
            // three.
            b = mode.equals(labels[31]);

            if (guard == 0) {
                if (b) {
                    selectedSite.setHidden(false);
                    selectedSite.setLocked(false);
                    selectedSite.setActive(true);

                    break modes;
                }
                b = mode.equals(labels[30]);
            }
            if (guard == 0) {
                if (b) {
                    selectedSite.setActive(false);
                    selectedSite.setHidden(true);
                    selectedSite.setLocked(true);

                    break modes;
                }
                b = mode.equals(labels[29]);
            }
            if (b) {
                selectedSite.setActive(false);
                selectedSite.setHidden(false);
                selectedSite.setLocked(false);
            }
        }

        //check temp node here
        if (guard == 0) {
            // Without a copy there is nothing to compare, so the save ends here.
            if (temp == null) {
                return;
            }
        }

        // An unchanged node needs no bookmark update.
        b = temp.isSameSite(selectedSite);

        //return if no edits made
        if (guard == 0) {
            if (b) {
                return;
            }
            b = selectedSite.getDirectory().equals(labels[28]);
        }
        if (!b) {
            // Only the protocols labels[28] and labels[32] continue to the bookmark lookup.
            if (!selectedSite.getDirectory().equals(labels[32])) {
                return;
            }
        }

        //look up the matching entry by host and port
        String key = selectedSite.getHost() + "" + selectedSite.getPort();
        // The key is the host followed by the port, so host "srv" with port 21 gives "srv21"; the
        // node is also renamed to this key.
        SiteTreeNode bookmark = listener.findEntry(key);
        selectedSite.setName(key);

        if (guard == 0) {
            if (bookmark != null) {
                // A matching bookmark supplies the folders and template; otherwise the folders are
                // reset and the template is cleared.
                selectedSite.parseFolders(bookmark.getFoldersAsString());
                selectedSite.setTemplate(bookmark.getTemplate());
                return;
            }

            // Reset the folders
            selectedSite.parseFolders("");
        }
        selectedSite.setTemplate(null);
    }

    /**
     * show/hide the proxy panel
     */
    private void updateProxyPanelVisibility() {
        int guard = AppSettings.guard;

        JPanel panel = this;

        if (guard == 0) {
            // proxyPanel is null before layoutComponents creates it, so calls made that early do
            // nothing.
            if (proxyPanel == null) {
                return;
            }

            //show proxy panel?
            if (options.showProxyPanel()) {
                // The panel is shown only when options allow it and the entry is labels[35]; every
                // other case hides it.
                if (transferModeBox.getSelectedItem().equals(labels[35])) {
                    proxyPanel.setVisible(true);

                    return;
                }
            }
            panel = proxyPanel;
        }

        // Hide the panel
        panel.setVisible(false);
    }

    /**
     * sets the selected site
     */
    public void setSelectedSite(SiteTreeNode site) {
        // Accepts null; updateAuthFields and loadConnectionFields then skip the expand step, and
        // saveSite creates a fresh node.
        selectedSite = site;
    }

    /**
     * request focus for the server field
     */
    protected void requestServerFocus() {
        // Gives keyboard focus to the server field, as loadSite does after loading a node.
        serverField.requestFocus();
    }

    /**
     * get proxy field
     */
    static JTextField getProxyField(SiteSettingsPanel panel) {
        // These static package-level helpers expose private controls and methods of a given panel
        // to other classes in the package.
        return panel.proxyField;
    }

    /**
     * get proxy button
     */
    static JButton getProxyButton(SiteSettingsPanel panel) {
        return panel.proxyButton;
    }

    /**
     * get proxy password field
     */
    static JPasswordField getProxyPasswordField(SiteSettingsPanel panel) {
        return panel.proxyPasswordField;
    }

    /**
     * tree selection changed
     */
    static void onTreeSelectionFor(SiteSettingsPanel panel, TreeSelectionEvent event) {
        // Forwards an event to the panel's private selection handler, which loads a site or
        // handles a root selection.
        panel.onTreeSelectionChanged(event);
    }

    /**
     * get listener
     */
    static FileListModel getListener(SiteSettingsPanel panel) {
        return panel.listener;
    }

    /**
     * set root selected
     */
    static boolean setRootSelectedFor(SiteSettingsPanel panel, boolean selected) {
        // Sets the flag without enabling or disabling fields, which changes whether the next root
        // selection disables them and whether loadSite re-enables them; the argument is returned
        // unchanged.
        panel.rootSelected = selected;

        return selected;
    }

    /**
     * set fields enabled
     */
    static void applyFieldsEnabled(SiteSettingsPanel panel, boolean enabled) {
        // Runs the same option-aware enabling as a root selection or loadSite.
        panel.setFieldsEnabled(enabled);
    }

    /**
     * set connection fields enabled
     */
    static void applyProxyFieldsEnabled(SiteSettingsPanel panel, boolean enabled) {
        panel.setConnectionFieldsEnabled(enabled);
    }

    /**
     * clear all fields
     */
    static void clearAllFieldsFor(SiteSettingsPanel panel) {
        panel.clearAllFields();
    }

    /**
     * get port field
     */
    static JTextField getPortField(SiteSettingsPanel panel) {
        return panel.portField;
    }

    /**
     * get proxy panel
     */
    static JPanel getProxyPanel(SiteSettingsPanel panel) {
        return panel.proxyPanel;
    }

    /**
     * get mode panel
     */
    static JPanel getModePanel(SiteSettingsPanel panel) {
        return panel.modePanel;
    }

    /**
     * update auth fields
     */
    static void updateAuthFieldsFor(SiteSettingsPanel panel) {
        // Runs updateAuthFields for the current auth combo selection.
        panel.updateAuthFields();
    }

    /**
     * get key path check box
     */
    static JCheckBox getKeyPathCheckBox(SiteSettingsPanel panel) {
        return panel.keyPathCheckBox;
    }

    /**
     * get key path field
     */
    static JTextField getKeyPathFieldFor(SiteSettingsPanel panel) {
        return panel.keyPathField;
    }

    /**
     * get key path button
     */
    static JButton getKeyPathButton(SiteSettingsPanel panel) {
        return panel.keyPathButton;
    }

    /**
     * get key field
     */
    static JTextField getKeyField(SiteSettingsPanel panel) {
        return panel.keyField;
    }

    /**
     * get anonymous check box
     */
    static JCheckBox getAnonymousCheckBox(SiteSettingsPanel panel) {
        return panel.anonymousCheckBox;
    }

}
