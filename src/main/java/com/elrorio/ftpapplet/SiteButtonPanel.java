/*
 * Builds the site dialog's button bar: confirm and cancel always, plus add, remove, rename and
 * save when the settings ask for site buttons. Labels come from resource keys unmasked at class
 * load and looked up through the controller's settings, while the settings passed in style the
 * buttons. Each listener is built with this panel and reaches the controller and buttons through
 * the static accessors at the end. The tree-selection listener and root handler exist only when
 * site editing is allowed.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionListener;

/**
 * Panel of action buttons.
 */
public class SiteButtonPanel extends JPanel {

    private JButton addButton, removeButton, renameButton, saveButton, confirmButton, cancelButton;

    /**
     * Eight keys unmasked at class load; buildLayout picks them by index, for example 7 for
     * confirm and 6 for cancel.
     */
    private static final String[] labels = new String[]{
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Source of the label text and colours; the panel's own settings field only styles the
     * buttons.
     */
    private FtpAppletDialog controller;

    /**
     * Stays null unless site buttons exist and editing is allowed, so code reading it must expect
     * null.
     */
    protected RootSelectionHandler treeHandler = null;
    // ---- tree selection listener
    protected TreeSelectionListener treeSelectionListener = null;
    // ---- settings reference; for formatting
    protected AppSettings settings = null;

    // XOR-unmasks a label literal with a five-value repeating key
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            // Position 9 gives 9 % 5 = 4 and the default key 46; XOR with the same key restores
            // the original, and interning shares equal strings.
            switch (n % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    public SiteButtonPanel(FtpAppletDialog controller, AppSettings settings) {
        this.controller = controller;
        this.settings = settings;

        buildLayout();

        // Runs after buildLayout, read from the controller's settings like the button colours.
        setBackground(this.controller.settings.getBackgroundColor());
    }

    private void buildLayout() {

        confirmButton = new JButton(this.controller.settings.getText(labels[7]));
        settings.applyStyle(confirmButton);

        cancelButton = new JButton(this.controller.settings.getText(labels[6]));
        settings.applyStyle(cancelButton);

        setLayout(new BorderLayout());
        // ---- panel for the site buttons
        JPanel leftPanel = null;

        // Without site buttons the four fields stay null, so the static getters below return null
        // for them.
        if (controller.settings.hasSiteButtons()) {

            addButton = new JButton(this.controller.settings.getText(labels[1]));
            settings.applyStyle(addButton);

            removeButton = new JButton(this.controller.settings.getText(labels[4]));
            settings.applyStyle(removeButton);

            renameButton = new JButton(this.controller.settings.getText(labels[3]));
            settings.applyStyle(renameButton);

            saveButton = new JButton(this.controller.settings.getText(labels[5]));
            settings.applyStyle(saveButton);

            addButton.setBackground(this.controller.settings.getButtonBackground());
            removeButton.setBackground(this.controller.settings.getButtonBackground());
            renameButton.setBackground(this.controller.settings.getButtonBackground());
            saveButton.setBackground(this.controller.settings.getButtonBackground());

            leftPanel = new JPanel(new FlowLayout());
            leftPanel.add( addButton );
            leftPanel.add( removeButton );
            leftPanel.add( renameButton );
            leftPanel.add( saveButton );

            leftPanel.setBackground(this.controller.settings.getBackgroundColor());
            add(leftPanel);

            // Listeners are wired only when editing is allowed; otherwise the buttons show but
            // stay disabled.
            if (controller.settings.isSiteEditingAllowed()) {
                addButton.addActionListener( new AddSiteListener( this ) );
                removeButton.addActionListener( new RemoveSiteListener( this ) );
                renameButton.addActionListener(new RenameSiteListener( this ) );
                saveButton.addActionListener( new SaveSiteListener( this ) );
                // Only created here; this class adds it to no tree.
                this.treeSelectionListener = new TreeSelectionHandler( this );

                treeHandler = new ButtonDisabler( this );
            } else {

                removeButton.setEnabled( false );
                renameButton.setEnabled( false );
                saveButton.setEnabled( false );
                addButton.setEnabled( false );
            }
        }


        confirmButton.setBackground(this.controller.settings.getButtonBackground());
        cancelButton.setBackground(this.controller.settings.getButtonBackground());

        JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        rightPanel.add(confirmButton);
        rightPanel.add(cancelButton);

        rightPanel.setBackground(this.controller.settings.getBackgroundColor());
        add(rightPanel);

        // ---- add listener for cancel button
        cancelButton.addActionListener(
                new CancelActionListener( this ) );

        // ---- add listener for confirm button
        confirmButton.addActionListener(
                new ConfirmActionListener( this ) );


    }

    public FtpAppletDialog getController() {
        return (controller);
    }

    /**
     * Static form used by the listeners, which hold only this panel.
     */
    static FtpAppletDialog getController(SiteButtonPanel panel) {
        return panel.controller;
    }

    /**
     * Null when the settings give no site buttons.
     */
    static JButton getRemoveButton(SiteButtonPanel panel) {
        return panel.removeButton;
    }

    static JButton getConfirmButton(SiteButtonPanel panel) {
        return panel.confirmButton;
    }

    static JButton getSaveButton(SiteButtonPanel panel) {
        return panel.saveButton;
    }


}
