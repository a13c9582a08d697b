/*
 * A configured button that, when notified through onChange, tells the AppSettings it was built
 * with to apply its changes.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ConfiguredCommandButton extends ConfiguredButton implements ChangeListener {

    public ConfiguredCommandButton(ActionListener listener, AppSettings settings, String text) {
        super(listener, settings, text);
    }

    public void onChange() {
        settings.applyChanges();
    }


}
