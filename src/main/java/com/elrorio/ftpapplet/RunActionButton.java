package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/**
 * A button whose perform hands off to the settings' runAction; the constructor stores the settings
 * it was built with, so perform reaches those same settings.
 */
public class RunActionButton extends ConfiguredButton implements ButtonAction {
  
    public RunActionButton(ActionListener al, AppSettings toolkit, String text){
        super(al,toolkit,text);
        settings = toolkit;
    }
    public void perform(){
        settings.runAction();
    }
}
