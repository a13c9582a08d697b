/*
 * Installs the model on the remote table first, then sizes the columns and sets header renderers,
 * which need the model's columns.
 */
package com.elrorio.ftpapplet;

class RemoteTableInitializer implements Runnable {

    final RemoteFileListPanel owner;

    RemoteTableInitializer(RemoteFileListPanel owner) {
        this.owner = owner;
    }

    public void run() {
        RemoteFileListPanel.getTable(owner).setModel(
                RemoteFileListPanel.getTableModelOf(owner));

        // Four shares summing to 100, one per column.
        owner.setColumnWidths(new double[]{8.0d, 48.0d, 19.0d, 25.0d});

        owner.applyHeaderRenderers();
    }
}
