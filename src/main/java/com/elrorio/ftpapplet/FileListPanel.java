/*
 * Lists the files of one local directory in a four-column Swing table and keeps the action flags
 * in AppSettings in step with the selection. The constructor builds the model, header renderer,
 * context menu and drop handler, then wraps the table in a scroll pane. Rows arrive through
 * setRows and are loaded on the event thread by FileTableInitializer. Mouse presses and clicks run
 * handleActivation to enable or disable transfer, delete, rename and open, and a double click
 * calls openSelected, which moves into a folder entry or uploads a file. Most methods branch on
 * AppSettings.controlFlag and follow a different path when it is nonzero.
 */
package com.elrorio.ftpapplet;

import java.awt.AWTEvent;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Scrollbar;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class FileListPanel extends BasePanel implements MouseListener {

    private ContextMenu popupMenu;
    /**
     * Folder being listed. openSelected resolves entry names against it and uses its parent for
     * the go-up entry.
     */
    private File directory;
    private ToolBar toolbarPanel;
    private AppSettings settings;
    private JScrollPane scrollPane;
    private JTable table;
    /**
     * Null until configureTable creates it, which is why configureTable must run before the
     * constructor hands this to the scroll pane.
     */
    private FileDropHandler transferHandler = null;
    private SizeCellRenderer navigator;
    private HeaderRenderer headerRenderer;
    private String dateColumnTitle;
    private String sizeColumnTitle;
    private String nameColumnTitle;
    private String typeColumnTitle;
    private FileTableModel tableModel;
    /**
     * Last value given to setRows, null after clearRows; read through getRows.
     */
    private Vector rows;

    /**
     * Index 0 is the go-up entry label, 1 to 4 are text keys for the type, date, name and size
     * titles, and 5 to 7 are property names for vertical lines, horizontal lines and the grid.
     */
    private static final String[] strings;

    // decodes the obfuscated string table
    static {
        String[] values = new String[8];
        char[] chars = "".toCharArray();
        // Character i is XORed with 88, 73, 76, 82 or 112 for i % 5 from 0 to 4, so index 6 uses
        // 73. All eight entries share this sequence.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 112;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        values[0] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 112;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        values[1] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 112;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        values[2] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 112;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        values[3] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 112;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        values[4] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 112;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        values[5] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 112;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        values[6] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 112;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        values[7] = new String(chars).intern();
        strings = values;
    }

    /**
     * Order matters here. Titles go onto the model before FileTable is built over it, the header
     * listener receives the table before it is attached, and configureTable creates the drop
     * handler the scroll pane receives later.
     */
    public FileListPanel(AppSettings appSettings, Properties pMenuValues) {
        super(appSettings);
        settings = appSettings;
        setLayout(new GridLayout(1, 0));

        navigator = new SizeCellRenderer(appSettings);
        toolbarPanel = new ToolBar(appSettings);

        tableModel = new FileTableModel();
        headerRenderer = new HeaderRenderer(appSettings);
        loadColumnTitles();
        table = new FileTable(this, tableModel);
        tableModel.getHeaderListener().setTable(table);
        tableModel.getHeaderListener().setRenderer(headerRenderer);
        table.getTableHeader().addMouseListener(tableModel.getHeaderListener());
        popupMenu = new ContextMenu("", pMenuValues, appSettings, this instanceof RemoteFileListPanel);
        configureTable();
        applyHeaderRenderers();
        appSettings.registerLocalPanel(this, this.popupMenu);
        table.addKeyListener(new FileTableKeyHandler(this));
        table.setIntercellSpacing(new Dimension(0, 0));
        applyTableAppearance();

        scrollPane = new JScrollPane(table);
        scrollPane.setTransferHandler(this.transferHandler);

        table.setPreferredScrollableViewportSize(new Dimension(200, this.settings.getTableHeight()));
        // The table's parent is the viewport only once the JScrollPane wraps it. Listening on the
        // viewport makes clicks in the empty area below the rows reach this panel.
        table.getParent().setBackground(Color.WHITE);
        table.getParent().addMouseListener(this);

        add(scrollPane);
        initComponents();
    }

    /**
     * Loading is deferred to FileTableInitializer on the Swing event thread, so table updates
     * happen there even when this is called from another thread.
     */
    public void setRows(Vector newRows) {
        rows = newRows;
        SwingUtilities.invokeLater(new FileTableInitializer(this));
    }

    public void setDirectory(File dir) {
        directory = dir;
    }

    public File getDirectory() {
        return directory;
    }

    /**
     * Assumes at least four columns. refreshTable calls it again after a structure change, so the
     * current columns carry the shared renderer.
     */
    public void applyHeaderRenderers() {
        table.getColumnModel().getColumn(0).setHeaderRenderer(headerRenderer);
        table.getColumnModel().getColumn(1).setHeaderRenderer(headerRenderer);
        table.getColumnModel().getColumn(2).setHeaderRenderer(headerRenderer);
        table.getColumnModel().getColumn(3).setHeaderRenderer(headerRenderer);
    }

    /**
     * Splits the panel's preferred width among the columns by weight. The first loop sums one
     * weight per column, and the second sets width times weight over sum. Weights 8, 48, 19 and 25
     * with width 400 give a total of 100 and widths 32, 192, 76 and 100. The array needs an entry
     * for every column.
     */
    public void setColumnWidths(double[] weights) {
        int flag = AppSettings.controlFlag;
        Dimension preferredSize = getPreferredSize();
        double total = 0.0D;
        int column = 0;

        while (true) {
            if (column < table.getColumnModel().getColumnCount()) {
                total += weights[column];
                ++column;
                if (flag != 0) {
                    break;
                }
                continue;
            }

            // Restarts the index so the width loop begins at column 0.
            column = 0;
            break;
        }

        while (column < table.getColumnModel().getColumnCount()) {
            table.getColumnModel().getColumn(column).setPreferredWidth((int) ((double) preferredSize.width * (weights[column] / total)));
            ++column;
            if (flag != 0) {
                break;
            }
        }

    }

    public JTable getTable() {
        return table;
    }

    public FileTableModel getTableModel() {
        return tableModel;
    }

    /**
     * With controlFlag zero, a single click runs handleActivation and a double click opens the
     * entry. mousePressed has already run handleActivation for the same click.
     */
    public void mouseClicked(MouseEvent event) {
        int flag = AppSettings.controlFlag;
        if (flag == 0 && event.getClickCount() == 1) {
            handleActivation(event);
            return;
        }
        if (event.getClickCount() == (flag == 0 ? 2 : 1)) {
            openSelected(event);
        }
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
        handleActivation(event);
    }

    /**
     * The flags are updated for the current selection before the menu appears, so its items match
     * it.
     */
    public void mouseReleased(MouseEvent event) {
        if (SwingUtilities.isRightMouseButton(event)) {
            updateSelection();
            showPopup(event);
        }

    }

    /**
     * Any exception from creating or starting the LoadTask is ignored.
     */
    public void startBackgroundTask() {
        try {
            (new LoadTask(settings, this)).start();
        } catch (Exception e) {
        }

    }

    /**
     * Takes item.getWidth() as the row index and removes only that row from the selection.
     */
    public void deselectRow(FileItem item) {
        table.getSelectionModel().removeSelectionInterval(item.getWidth(), item.getWidth());
    }

    /**
     * Stores null as the row set and still schedules FileTableInitializer.
     */
    public void clearRows() {
        setRows((Vector) null);
    }

    protected Adjustable createScrollbar(int orientation) {
        Scrollbar scrollbar = new Scrollbar(orientation);
        return scrollbar;
    }

    /**
     * Only settings that are present are applied, so missing ones keep the table defaults. The
     * highlight colour comes after the selection background and wins when both exist. The vertical
     * and horizontal line properties follow the grid property and override it for their direction.
     * Boolean.valueOf is true only for the text true, in any case.
     */
    private void applyTableAppearance() {
        Color background = settings.getBackgroundColor();
        int flag = AppSettings.controlFlag;
        if (flag != 0) {
            if (background != null) {
                table.setSelectionBackground(background);
            }
            table.setShowHorizontalLines(Boolean.valueOf(settings.getProperty(strings[7])));
            return;
        }

        if (background != null) {
            table.setBackground(settings.getBackgroundColor());
        }

        Color foreground = settings.getForegroundColor();
        if (foreground != null) {
            table.setForeground(settings.getForegroundColor());
        }

        Color gridColor = settings.getGridColor();
        if (gridColor != null) {
            table.setGridColor(gridColor);
        }

        Color selectionBackground = settings.getSelectionBackgroundColor();
        if (selectionBackground != null) {
            table.setSelectionBackground(selectionBackground);
        }

        Color selectionForeground = settings.getSelectionForegroundColor();
        if (selectionForeground != null) {
            table.setSelectionForeground(selectionForeground);
        }
        selectionBackground = settings.getHighlightColor();
        if (selectionBackground != null) {
            table.setSelectionBackground(selectionBackground);
        }

        String value = settings.getProperty(strings[7]);
        if (value != null) {
            table.setShowGrid(Boolean.valueOf(settings.getProperty(strings[7])));
        }

        value = settings.getProperty(strings[5]);
        if (value != null) {
            table.setShowVerticalLines(Boolean.valueOf(settings.getProperty(strings[5])));
        }

        value = settings.getProperty(strings[6]);
        if (value != null) {
            table.setShowHorizontalLines(Boolean.valueOf(settings.getProperty(strings[6])));
        }
    }

    private void setActionsEnabled(boolean enabled) {
        settings.setTransferEnabled(enabled);
        settings.setDeleteEnabled(enabled);
        settings.setRenameEnabled(enabled);
        settings.setDeleteEnabled(enabled);
    }

    private void applySelectionOptions(boolean enabled) {
        settings.setOpenEnabled(enabled);
    }

    /**
     * Columns 0 to 3 receive the name, size, type and date titles, which are also cached for the
     * static getters.
     */
    protected void loadColumnTitles() {
        nameColumnTitle = settings.getText(strings[3]);
        sizeColumnTitle = settings.getText(strings[4]);
        typeColumnTitle = settings.getText(strings[1]);
        dateColumnTitle = settings.getText(strings[2]);
        tableModel.setColumnName(nameColumnTitle, 0);
        tableModel.setColumnName(sizeColumnTitle, 1);
        tableModel.setColumnName(typeColumnTitle, 2);
        tableModel.setColumnName(dateColumnTitle, 3);
    }

    /**
     * Reloads the titles and rebuilds the structure, then reapplies percentage widths and the
     * header renderers, which must come after the structure change. Finally the menu labels are
     * refreshed.
     */
    protected void refreshTable() {
        nameColumnTitle = settings.getText(strings[3]);
        sizeColumnTitle = settings.getText(strings[4]);
        typeColumnTitle = settings.getText(strings[1]);
        dateColumnTitle = settings.getText(strings[2]);
        tableModel.setColumnName(nameColumnTitle, 0);
        tableModel.setColumnName(sizeColumnTitle, 1);
        tableModel.setColumnName(typeColumnTitle, 2);
        tableModel.setColumnName(dateColumnTitle, 3);
        tableModel.fireTableStructureChanged();// to set column headers and sizes
        setColumnWidths(new double[]{8.0D, 48.0D, 19.0D, 25.0D});
        applyHeaderRenderers();
        popupMenu.refreshLabels();
    }

    /**
     * Enables dragging through a FileDropHandler, allows multiple interval selection (mode 2), and
     * sends table mouse events to this panel.
     */
    private void configureTable() {
        table.setDragEnabled(true);
        transferHandler = new FileDropHandler(settings);
        table.setTransferHandler(transferHandler);
        table.setAutoResizeMode(32);
        table.setSelectionMode(2);
        table.addMouseListener(this);
    }

    /**
     * Uses only the first selected row, reading its FileItem from column 1. A type 1 entry is
     * treated as a folder: its label is resolved against directory, or, for the go-up label, the
     * parent is chosen. At a root, where getParent is null, the directory stays the same.
     */
    protected void openSelected(AWTEvent event) {
        int flag = AppSettings.controlFlag;
        if (table.isEnabled()) {
            int selectedRow = table.getSelectedRow();
            if (selectedRow >= 0) {
                FileItem item = (FileItem) tableModel.getValueAt(selectedRow, 1);
                int itemType = item.getType();
                if (flag == 0 && itemType == 1) {
                    File target;
                    if (!item.getLabel().equals(strings[0])) {
                        target = new File(directory, item.getLabel());
                        settings.setLocalDirectory(target);
                    } else {
                        String parent = directory.getParent();
                        if (parent == null) {
                            target = directory;
                        } else {
                            target = new File(parent);
                        }

                        settings.setLocalDirectory(target);
                    }
                    return;
                }

                // From here itemType holds 1 or 0 for each check in turn. A type 0 entry is
                // uploaded only when connected, when uploads are allowed, and when confirmUpload
                // returns true.
                if (flag == 0) {
                    itemType = item.getType();
                    if (itemType != 0) {
                        return;
                    }

                    itemType = settings.isConnected() ? 1 : 0;
                    if (itemType == 0) {
                        return;
                    }

                    itemType = settings.canUpload() ? 1 : 0;
                    if (itemType == 0) {
                        return;
                    }

                    itemType = settings.confirmUpload() ? 1 : 0;
                }

                if (itemType != 0) {
                    settings.uploadSelected();
                }
            }
        }
    }

    /**
     * For the first selected row, the go-up entry disables transfer, delete and rename, and any
     * other entry enables them. Open is enabled for a type 0 entry only when one row is selected.
     * Other types disable it, and with several rows the open flag is left unchanged.
     */
    protected void updateSelection() {
        int flag = AppSettings.controlFlag;
        int selectedRow = table.getSelectedRow();
        if (selectedRow >= 0) {
            FileItem fileItem = (FileItem) tableModel.getValueAt(selectedRow, 1);
            if (flag == 0) {
                if (!fileItem.getLabel().equals(strings[0])) {
                    setActionsEnabled(true);
                } else {
                    setActionsEnabled(false);
                }
            } else {
                setActionsEnabled(false);
            }

            int itemType = fileItem.getType();
            if (flag != 0) {
                if (itemType == 1) {
                    applySelectionOptions(true);
                    applySelectionOptions(false);
                }
                return;
            }

            if (itemType == 0) {
                if (this.table.getSelectedRowCount() == 1) {
                    applySelectionOptions(true);
                }
                return;
            }

            applySelectionOptions(false);
        }
    }

    /**
     * Does nothing while the table is disabled. Otherwise it marks the local list active and sets
     * flags by selection count: with 3 rows, transfer, delete and rename are on and open is off;
     * with one row, updateSelection decides; with none, all are off.
     */
    private void handleActivation(AWTEvent event) {
        int flag = AppSettings.controlFlag;
        int count;
        if (flag == 0) {
            if (!table.isEnabled()) {
                return;
            }
            refreshSettings();
            count = table.getSelectedRowCount();
            if (count > 1) {
                setActionsEnabled(true);
                applySelectionOptions(false);
                return;
            }
        } else {
            count = table.isEnabled() ? 1 : 0;
        }
        if (count == 1) {
            updateSelection();
            if (flag == 0) {
                return;
            }
        }

        setActionsEnabled(false);
        applySelectionOptions(false);
    }//handleActivation

    /**
     * Shows the menu at the mouse position only for a right-button event on an enabled table, and
     * only when settings allow popups.
     */
    private void showPopup(MouseEvent event) {
        int flag = AppSettings.controlFlag;
        if (table.isEnabled()) {
            if (flag != 0 || SwingUtilities.isRightMouseButton(event)) {
                if (flag != 0 || settings.isPopupEnabled()) {
                    popupMenu.show(event.getComponent(), event.getX(), event.getY());
                }
            }
        }
    }

    /**
     * Protected hook run on each activation; here it marks the local list as the active one.
     */
    protected void refreshSettings() {
        settings.activateLocalList();
    }

    /**
     * This and the static methods below give other classes in the package access to private fields
     * and to openSelected.
     */
    static String getParentLabel() {
        return strings[0];
    }

    static JTable getTable(FileListPanel panel) {
        return panel.table;
    }

    static String getTypeColumnTitle(FileListPanel panel) {
        return panel.typeColumnTitle;
    }

    static SizeCellRenderer getNavigator(FileListPanel panel) {
        return panel.navigator;
    }

    static String getDateColumnTitle(FileListPanel panel) {
        return panel.dateColumnTitle;
    }

    static ToolBar getToolbarPanel(FileListPanel panel) {
        return panel.toolbarPanel;
    }

    static AppSettings getSettings(FileListPanel panel) {
        return panel.settings;
    }

    static void openSelectedFor(FileListPanel panel, AWTEvent event) {
        panel.openSelected(event);
    }

    static Vector getRows(FileListPanel panel) {
        return panel.rows;
    }

    static FileTableModel getTableModelOf(FileListPanel panel) {
        return panel.tableModel;
    }
}
