package com.elrorio.ftpapplet;

class ChartInitializer implements Runnable {
    final FileListPanel chart;
    
    ChartInitializer(FileListPanel panel) {
        chart = panel;
    }
    
    public void run() {
        FileListPanel.getTableModelOf(chart).setRows(FileListPanel.getRows(chart));
        double[] colWidth = { 8.0, 48.0, 19.0, 25.0 };
        chart.setColumnWidths(colWidth);
        chart.applyHeaderRenderers();
    }
}
