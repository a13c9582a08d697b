package com.elrorio.ftpapplet;

class ButtonDisabler implements RootSelectionHandler {
    final SiteButtonPanel panel;
    
    ButtonDisabler(SiteButtonPanel panel2) {
        panel = panel2;
    }
    
    @Override
    public void disableControls() {
        SiteButtonPanel.getRemoveButton(panel).setEnabled(false);
        SiteButtonPanel.getConfirmButton(panel).setEnabled(false);
        SiteButtonPanel.getSaveButton(panel).setEnabled(false);
    }
}
