package com.elrorio.ftpapplet;

class ButtonDisabler implements FileTree2 {
    final ButtonPanel2 panel;
    
    ButtonDisabler(ButtonPanel2 panel2) {
        panel = panel2;
    }
    
    @Override
    public void disableControls() {
        ButtonPanel2.getSecondaryButton(panel).setEnabled(false);
        ButtonPanel2.getConfirmButton(panel).setEnabled(false);
        ButtonPanel2.getQuaternaryButton(panel).setEnabled(false);
    }
}
