/*
 * Declares an empty JFrame subclass with no added fields or behaviour.
 */
package com.elrorio.ftpapplet;

import javax.swing.JFrame;

public class MainFrame extends JFrame {
}
