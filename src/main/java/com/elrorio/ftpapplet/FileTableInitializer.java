/*
 * Loads the panel's rows into its table model, then sets column widths and header renderers.
 */
package com.elrorio.ftpapplet;

class FileTableInitializer implements Runnable {
    final FileListPanel panel;
    
    FileTableInitializer(FileListPanel panel) {
        this.panel = panel;
    }
    
    public void run() {
        FileListPanel.getTableModelOf(panel).setRows(FileListPanel.getRows(panel));
        // Relative widths of the four columns, summing to 100.
        double[] colWidth = { 8.0, 48.0, 19.0, 25.0 };
        panel.setColumnWidths(colWidth);
        panel.applyHeaderRenderers();
    }
}
