package com.elrorio.ftpapplet;

class RemoteTableInitializer implements Runnable {

    final RemoteFileListPanel owner;

    RemoteTableInitializer(RemoteFileListPanel owner) {
        this.owner = owner;
    }

    public void run() {
        RemoteFileListPanel.getTable(owner).setModel(
                RemoteFileListPanel.getTableModelOf(owner));

        double column1 = 8.0d, column2 = 48.0d;
        double column3 = 19.0d, column4 = 25.0d;
        owner.setColumnWidths(new double[]{column1, column2, column3, column4});

        owner.applyHeaderRenderers();
    }
}
