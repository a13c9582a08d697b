package com.elrorio.ftpapplet;

class ProgressDialogTask implements Runnable {

    final ColumnLayoutDialog owner;

    ProgressDialogTask(ColumnLayoutDialog owner) {
        this.owner = owner;
    }

    public void run() {
        ColumnLayoutDialog.getTable(owner).setModel(
                ColumnLayoutDialog.getTableModelOf(owner));

        double column1 = 8.0d, column2 = 48.0d;
        double column3 = 19.0d, column4 = 25.0d;
        owner.setColumnWidths(new double[]{column1, column2, column3, column4});

        owner.applyHeaderRenderers();
    }
}
