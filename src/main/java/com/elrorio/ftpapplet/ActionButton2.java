package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ActionButton2 extends ConfiguredButton implements ButtonAction {
  
    public ActionButton2(ActionListener al, AppSettings toolkit, String text){
        super(al,toolkit,text);
        settings = toolkit;
    }
    public void perform(){
        settings.runAction();
    }
}
