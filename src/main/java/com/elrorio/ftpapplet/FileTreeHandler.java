/*
 * On root selection it empties the site panel's fields, disables its normal and proxy fields and
 * marks the root as selected.
 */
package com.elrorio.ftpapplet;

class FileTreeHandler implements RootSelectionHandler {

    final SiteSettingsPanel panel;

    FileTreeHandler(SiteSettingsPanel panel) {
        this.panel = panel;
    }

    public void disableControls() {
        SiteSettingsPanel.clearAllFieldsFor(panel);
        SiteSettingsPanel.applyFieldsEnabled(panel, false);
        SiteSettingsPanel.applyProxyFieldsEnabled(panel, false);
        SiteSettingsPanel.setRootSelectedFor(panel, true);
    }
}
