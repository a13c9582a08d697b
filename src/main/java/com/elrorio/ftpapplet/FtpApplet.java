package com.elrorio.ftpapplet;

import javax.swing.JApplet;

/**
 * The applet variant of the client.
 */
public class FtpApplet extends JApplet {
}
