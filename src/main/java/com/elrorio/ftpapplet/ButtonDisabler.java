package com.elrorio.ftpapplet;

class ButtonDisabler implements RootSelectionHandler {
    final SiteButtonPanel panel;
    
    ButtonDisabler(SiteButtonPanel panel2) {
        panel = panel2;
    }
    
    @Override
    public void disableControls() {
        SiteButtonPanel.getSecondaryButton(panel).setEnabled(false);
        SiteButtonPanel.getConfirmButton(panel).setEnabled(false);
        SiteButtonPanel.getQuaternaryButton(panel).setEnabled(false);
    }
}
