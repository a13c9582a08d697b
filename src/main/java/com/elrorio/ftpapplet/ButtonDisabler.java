/*
 * Implements RootSelectionHandler by turning off the remove, confirm and save buttons of the
 * SiteButtonPanel given at construction, through that panel's static accessors.
 */
package com.elrorio.ftpapplet;

class ButtonDisabler implements RootSelectionHandler {
    final SiteButtonPanel panel;
    
    ButtonDisabler(SiteButtonPanel buttonPanel) {
        panel = buttonPanel;
    }
    
    @Override
    public void disableControls() {
        SiteButtonPanel.getRemoveButton(panel).setEnabled(false);
        SiteButtonPanel.getConfirmButton(panel).setEnabled(false);
        SiteButtonPanel.getSaveButton(panel).setEnabled(false);
    }
}
