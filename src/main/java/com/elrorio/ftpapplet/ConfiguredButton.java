/*
 * Button whose colours come from AppSettings and whose listeners are attached at construction; the
 * settings are kept for subclasses to use later.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JButton;

public class ConfiguredButton extends JButton {

    protected AppSettings settings;

    public ConfiguredButton(ActionListener listener, AppSettings settings, String text) {
        super(text);
        this.settings = settings;
        addActionListener(listener);

        // These constructors read the colours only once, when the button is built.
        setBackground(settings.getButtonBackground());
        setForeground(settings.getButtonForeground());
    }

    public ConfiguredButton(ActionListener listener, KeyListener kl,
                            AppSettings settings, String text) {
        this(listener, settings, text);
        addKeyListener(kl);
    }
}
