/*
 * Builds and wires the window of a two-pane FTP client: local files in one column, remote files in
 * another, transfer-mode radios, a transfer log and connect and disconnect buttons below. The same
 * construction serves a standalone JFrame started from main and an applet, whose root pane
 * receives the menu bar and content instead. buildFrame fixes the order: shared settings, the
 * user's settings file, the resource bundle, look and feel, layout, menu bar, start directory and
 * finally a Connection built from the parameter table. Most branches read the static
 * AppSettings.flowState, and all keys, property names and labels come from the static strings
 * array filled when the class loads.
 */
package com.elrorio.ftpapplet;

import com.incors.plaf.alloy.AlloyLookAndFeel;

import cz.autel.dmi.HIGConstraints;
import cz.autel.dmi.HIGLayout;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.UIManager;

/**
 * Listens to its own child controls: every action or item event is handed back to the control that
 * fired it.
 */
public class MainFrame2 extends JFrame implements ActionListener, ItemListener {

	/**
	 * Look-and-feel names that resolveLookAndFeel accepts from the user's settings; the plain
	 * alias is mapped onto the plain name, and in flow state 0 only the plain name bypasses the
	 * AlloyLookAndFeel setup.
	 */
	private static final String plainLookAndFeelName = decodeString(encodeString(""));
	private static final String plainLookAndFeelAlias = decodeString(encodeString(""));
	private static final String defaultLookAndFeelName = decodeString(encodeString(""));
	private static final String secondLookAndFeelName = decodeString(encodeString(""));
	private static final String firstLookAndFeelName = decodeString(encodeString(""));
	private static final String thirdLookAndFeelName = decodeString(encodeString(""));
	private static final String iconPath = decodeString(encodeString(""));
	
	/**
	 * Shared settings object: the applet's own when embedded, otherwise a fresh one; every panel,
	 * button and toolbar built here receives it, and this class stores the mode panel, toolbars,
	 * transfer panel, resources and connection in it.
	 */
	private AppSettings controller;
	private FileListPanel localPanel;
	private RemoteFileListPanel remotePanel;
	/**
	 * Start directory: set to strings[0] by initController, rewritten by resolveStartPath and its
	 * helpers, then stored in params and used as the local directory; null means no start
	 * directory.
	 */
	private String path;
	private String layoutMode;
    protected boolean ready = false;
	private int mode;
	private Color textColor;
	private Color accentColor;
	private Color backgroundColor;
	private boolean bottomVisible = true;
	/**
	 * Resource subdirectory used to build the bundle path in loadResources; starts as strings[6],
	 * the same string applyUserSettings uses as its settings key, and is replaced by that
	 * setting's value when it is non-empty.
	 */
	private String defaultDir = strings[6];
	
	private ActionButton stopButton;
    private ConnectDialogButton connectDialogButton;
    private ConnectButton connectButton;
    private DisconnectButton disconnectButton;
    private AutoModeRadio autoModeRadio;
    private AsciiModeRadio asciiModeRadio;
    private PathField localPathField;
    private PathField remotePathField;
    private JLabel localLabel;
    private JLabel remoteLabel;
    private ButtonGroup modeGroup;
    private TransferPanel logPanel;
    private JPanel browserPanel;
    private JPanel modePanel;
    private JPanel buttonPanel;
	
	private Properties resources;

    private boolean unusedFlag = true;
	
	private boolean modePanelVisible = true;

	private boolean remoteLabelVisible = true;
	private boolean connectVisible = true;
	private boolean disconnectVisible = true;
	/**
	 * Startup parameters; Hashtable.put rejects null values, which is why buildFrame checks path
	 * before storing it. In applet mode the applet's table replaces this empty one.
	 */
	private Hashtable params = new Hashtable();
	
	private ToolbarOwner localToolbar;
	private ToolbarOwner remoteToolbar;

	private AppMenuBar menuBar;
	
	/**
	 * Static, so a value chosen by applyUserSettings for one frame is seen by every instance.
	 */
	protected static String osPrefix = decodeString(encodeString(""));
	private String configFileName = strings[15];
	private Properties userSettings;

	/**
	 * Filled by the static block below; instance initializers such as defaultDir and
	 * configFileName index into it, which works because class initialization, this declaration and
	 * then that block, finishes before any constructor runs.
	 */
	private static final String[] strings = new String[34];
	
	private FtpApplet applet;

	/**
	 * Standalone entry used by main: titled with strings[16], then sized, centred and shown by
	 * buildFrame.
	 */
	public MainFrame2() {
		super(strings[16]);
		buildFrame();
	}

	/** The applet's client: the same panels, built into the applet with its settings and parameters. */
	MainFrame2(FtpApplet applet) {
		// Set before buildFrame, which tests applet to choose the settings object and the root
		// pane to fill.
		this.applet = applet;
		params = applet.params;
		buildFrame();
	}

	private void buildFrame() {
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		controller = applet == null ? new AppSettings() : applet.settings;
		// initController must run first: it loads the user settings that initLookAndFeel reads and
		// the resources that the buttons, labels and menu bar take their text from.
		initController();
		initLookAndFeel();
		// In applet mode the applet's root pane receives the menu bar and main panel instead of
		// this frame.
		RootPaneContainer root = applet == null ? this : applet;
		controller.setContainer((Container) root);
		JPanel mainPanel = new JPanel();
		buildLayout(mainPanel);
		menuBar = new AppMenuBar(controller, resources);
		root.getRootPane().setJMenuBar(menuBar);
		root.getContentPane().add(mainPanel);
		// The start path is resolved after layout and before the Connection exists, so the value
		// stored under strings[23] is the final one Connection sees in params.
		resolveStartPath();
		if (path != null) params.put(strings[23], path);
		Connection conn = new Connection(params);
		controller.setConnection(conn);
		// In flow state 0 an applet returns before setVisible; the standalone frame starts the
		// controller, takes a 900 by 600 size and its icon, and is centred before being shown.
		if (AppSettings.flowState == 0) {
			if (path != null) {
				controller.setLocalDirectory(new File(path));
			}
			if (applet != null) return;
			controller.start();
			setSize(new Dimension(900, 600));
			setIconImage(new ImageIcon(MainFrame2.class.getResource(iconPath)).getImage());
			AppSettings.centerOnScreen(this);
		}
		this.setVisible(true);
	}

	/**
	 * Fixes the controller's defaults (every file operation enabled, three retries, overwrite
	 * confirmation) and the background colour before any component is built.
	 */
	private void initController() {
		controller.setUploadEnabled(true);
		controller.setDownloadEnabled(true);
		controller.setDeleteEnabled(true);
		controller.setRenameEnabled(true);
		controller.setCreateDirectoryEnabled(true);
		controller.setRetryCount(3);
		controller.setConfirmOverwrite(true);
		backgroundColor = ColorUtil.parseColor(strings[1]);
		controller.setBackgroundColor(backgroundColor);
		// Settings come first because loadResources calls applyUserSettings, which reads
		// userSettings and may change defaultDir.
		loadUserSettings();
		loadResources();
		// Assigned last, so resolveStartPath later sees strings[0] unless something else changed
		// it; that branch swaps it for the system property with the same name.
		path = strings[0];
	}

	/**
	 * In flow state 0 any name other than the plain one is passed to AlloyLookAndFeel as a
	 * property before that look and feel is installed; the plain name, or any name in another
	 * state, goes to UIManager as a class name. Failures are printed and startup continues.
	 */
	private void initLookAndFeel() {
		int state = AppSettings.flowState;
		try {
			String lafName = resolveLookAndFeel(userSettings.getProperty(strings[25]));
			
			if (state == 0) {
                if(!lafName.equals(plainLookAndFeelName)) {
                	AlloyLookAndFeel.setProperty(strings[26], AppSettings.alloyProperty);
                    AlloyLookAndFeel.setProperty(strings[24], lafName);
                    UIManager.setLookAndFeel(new AlloyLookAndFeel());
                    if (state == 0) {
                    	return;
                    }
                } 
			}
			UIManager.setLookAndFeel(lafName);
		} catch(Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * In flow state 0 null gives the default, the first, second, third and default names pass
	 * through, the plain alias becomes the plain name and anything else falls back to the default;
	 * an unrecognised value yields defaultLookAndFeelName. In other states the value is returned
	 * as given, null included.
	 */
	private String resolveLookAndFeel(String lafName) {
	        int state = AppSettings.flowState;
	      if (state == 0) {
	        if(lafName == null)
	            {return defaultLookAndFeelName;
	            }
			if (!lafName.equals(firstLookAndFeelName)) {
				if (!lafName.equals(secondLookAndFeelName)) {
					if (!lafName.equals(thirdLookAndFeelName)) {
						if (!lafName.equals(defaultLookAndFeelName)) {
							if (lafName.equals(plainLookAndFeelAlias)) {
								lafName = plainLookAndFeelName;
							} else {
								lafName = defaultLookAndFeelName;
							}
						}
					}
				}
			}
		}
		return lafName;
	}

	/**
	 * Builds every component and places it: the browse area in row 2 of the main panel, the mode
	 * radios in row 4, the transfer log in row 6 and the button bar in row 8, all in the middle
	 * column of createMainLayout.
	 */
	private void buildLayout(JPanel mainPanel) {
		int state = AppSettings.flowState;

		HIGLayout browserLayout = createSingleColumnLayout();
		HIGConstraints constraints = new HIGConstraints();
		mainPanel.setLayout(createMainLayout());
		mainPanel.setBackground(backgroundColor);
		int[] columns = new int[] {};
		int[] rows = new int[] {};
		HIGLayout contentLayout = new HIGLayout(columns, rows);
		// Columns 2 and 6 hold the local and remote sides and row 5 their file lists, so these
		// weights give the lists the spare width and height; column 4 between them holds
		// browserPanel.
		contentLayout.setColumnWeight(2, 1);
		contentLayout.setColumnWeight(6, 1);
		contentLayout.setRowWeight(5, 1);
		browserPanel=new JPanel();
		browserPanel.setLayout(browserLayout);
		// Stop and connect-dialog buttons share one column, at rows 2 and 4, and sit between the
		// two file lists.
		stopButton =new ActionButton(this, controller, resources.getProperty(strings[18]));
		connectDialogButton = new ConnectDialogButton(this, controller, resources.getProperty(strings[20]));
		browserPanel.add(stopButton, constraints.rc(2, 1));
		browserPanel.add(connectDialogButton, constraints.rc(4, 1));
		browserPanel.setBackground(backgroundColor);
		localPanel = new FileListPanel(controller, resources);
		// Path fields get the mode argument only in flow state 0 with a non-zero mode; the boolean
		// marks the remote field.
		if (state == 0 && mode != 0) {
			localPathField = new PathField(controller, this, mode, false);
		} else {
			localPathField = new PathField(controller, this, false);
		}
		localLabel = new JLabel(resources.getProperty(strings[13]));
        localLabel.setForeground(textColor);
		remotePanel = new RemoteFileListPanel(controller, resources);
		if (state == 0 && mode != 0) {
			remotePathField = new PathField(controller, this, mode, true);
		} else {
			remotePathField = new PathField(controller, this, true);
		}
     remoteLabel = new JLabel(resources.getProperty(strings[12]));
     remoteLabel.setForeground(textColor);
     modePanel = new JPanel();
     // Both radios join one ButtonGroup, so selecting one deselects the other; they are added to
     // the panel ascii first.
     modeGroup = new ButtonGroup();
     autoModeRadio = new AutoModeRadio(this, controller, modeGroup);
     asciiModeRadio = new AsciiModeRadio(this, controller, modeGroup);
     modeGroup.add(autoModeRadio);
     modeGroup.add(asciiModeRadio);
     modePanel.add(asciiModeRadio);
     modePanel.add(autoModeRadio);
     // In flow state 0 the ascii radio starts selected only when layoutMode matches strings[19]
     // ignoring case; every other path selects the auto radio.
     if (state == 0) {
    	 if(layoutMode != null) {
    		 if(state != 0) {
    			 modeGroup.setSelected(autoModeRadio.getModel(), true);
        	 } else {
		    	 if (layoutMode.equalsIgnoreCase(strings[19])) {
					 modeGroup.setSelected(asciiModeRadio.getModel(), true);
					 if(state != 0) {
						modeGroup.setSelected(autoModeRadio.getModel(), true);
					}
		         } else {
		        	 modeGroup.setSelected(autoModeRadio.getModel(), true);
				 }
        	 }
	      } else {
	    	  modeGroup.setSelected(autoModeRadio.getModel(), true);
	      }
     } else {
    	 modeGroup.setSelected(autoModeRadio.getModel(), true);
     }

	 controller.setModePanel(modePanel);
	 connectButton = new ConnectButton(this, controller, resources.getProperty(strings[14]));
	 connectButton.setVisible(connectVisible);
     disconnectButton = new DisconnectButton(this, controller, resources.getProperty(strings[10]));
     // Starts disabled because the Connection is created only later in buildFrame.
     disconnectButton.setEnabled(false);
     disconnectButton.setVisible(disconnectVisible);
     localToolbar = new ToolbarOwner(true, controller);
	 controller.setLocalToolbar(localToolbar);
     remoteToolbar = new ToolbarOwner(false, controller);
     controller.setRemoteToolbar(remoteToolbar);
     // createButtonLayout reads the connect and disconnect buttons' visibility, so it must come
     // after both are built and their visibility set.
     HIGLayout buttonLayout = createButtonLayout();
	 buttonPanel = new JPanel();
     buttonPanel.setLayout(buttonLayout);
     // foo is the next button column: buttons go to odd columns 1, 3 and so on, leaving the even
     // columns between them as gaps, matching the array createButtonLayout builds.
     int foo = 1;
	 boolean e = connectButton.isVisible();
     if (state == 0) {
    	 if (e) {
			 buttonPanel.add(connectButton, constraints.rc(1,foo));
		     foo += 2;
	     }
		 // Outside flow state 0, e keeps the connect button's visibility, so that flag decides
		 // whether the disconnect button is added.
		 e = disconnectButton.isVisible();
      }
     if (e) {
		 buttonPanel.add(disconnectButton, constraints.rc(1,foo));
	     foo += 2;
	 }
	 // new Boolean(String) is true only for "true" in any case, so any other value of the
	 // strings[17] parameter hides the button bar; in flow state 0 the bar keeps its default
	 // visibility when the parameter is absent.
	 if (state != 0 || controller.getParameter(strings[17]) != null) {
		 try {
			 bottomVisible = new Boolean(controller.getParameter(strings[17])).booleanValue();
		 } catch (Exception e1) {
			 bottomVisible = true;
		 } finally {
			 buttonPanel.setVisible(bottomVisible);
		 }
	 }
	 JPanel browsePanel = new JPanel();
	 browsePanel.setBackground(controller.getBackgroundColor());
     browsePanel.setLayout(contentLayout);
     layoutContent(browsePanel, constraints);
     // browsePanel sits in the middle column, the one createMainLayout gives all spare width.
     mainPanel.add(browsePanel, constraints.rc(2, 2));
     if (state == 0) {
    	if (modePanelVisible) {
			modePanel.setBackground(backgroundColor);
        	mainPanel.add(modePanel, constraints.rc(4, 2, ""));
        }
	    logPanel = new TransferPanel(controller);
	    mainPanel.add(logPanel, constraints.rc(6, 2));
	 }
	 controller.setTransferPanel(logPanel);
     mainPanel.add(buttonPanel, constraints.rc(8, 2));
		
	}

	/**
	 * One column, used by browserPanel, whose rows are addressed as 2 and 4.
	 */
	private HIGLayout createSingleColumnLayout() {
		int[] mainColumns = new int[] { 0 };
		int[] mainRows = new int[] {};
		return new HIGLayout(mainColumns, mainRows);
	}

	/**
	 * Three columns with the middle one weighted, and row 2, where browsePanel sits, weighted, so
	 * the browse area takes the extra space when the window is resized.
	 */
	private HIGLayout createMainLayout() {
		int[] columns = new int[] { 5, 0, 5 };
		int[] rows = new int[] {};
		HIGLayout layout = new HIGLayout(columns, rows);
		layout.setColumnWeight(2, 1);
		layout.setRowWeight(2, 1);
		return layout;
	}

	/**
	 * Sizes the button bar to the visible buttons. In flow state 0 each visible button counts once
	 * and n buttons need 2n-1 columns, clamped to at least 1. Traced: both buttons visible gives 3
	 * columns {-3, 0, -1}, one gives {0}, none gives -1 clamped to 1, also {0}. Button columns
	 * hold negative entries naming another button column, gap columns hold 0, there is a single
	 * row, and every odd column gets weight 1.
	 */
	private HIGLayout createButtonLayout() {
		int state = AppSettings.flowState;
		int numberOfButtons = 0;
		
		boolean flag = connectButton.isVisible();
		if (state == 0) {
			if (flag) {
				numberOfButtons++;
			}
       
			flag = disconnectButton.isVisible();
		}

		if (state == 0) {
			if (flag) {
				numberOfButtons++;
			}

			// one column per button with a gap column between neighbours
			numberOfButtons = numberOfButtons * 2 - 1;
		}

		int length = numberOfButtons;
		if (state == 0) {
			if (length <= 0) {
				length = 1;
			}
		}

		int[] array = new int[length];
		int[] a = array;
		if (state == 0) {
			if (a == null) {
				int[] columns = new int[] { 0 };

				return new HIGLayout(array, columns);
			} 
			a = array;
		} 

		length = a.length;
		if (state == 0) {
			if (length == 1) {
				array[0] = 0;
			}

			length = array.length;
		}

		if (state == 0) {
			if (length == 3) {
				array[0] = -3;
				array[1] = 0;
				array[2] = -1;
			}

			length = array.length;
		}

		// The five- and seven-column patterns follow the same rule: each button column names
		// another button column and each gap is 0.
		if (state == 0) {
			if (length == 5) {
				array[0] = -5;
				array[1] = 0;
				array[2] = -1;
				array[3] = 0;
				array[4] = -3;
			}

			length = array.length;
		}

		if (state == 0) {
			if (length == 7) {
				array[0] = -7;
				array[1] = 0;
				array[2] = -1;
				array[3] = 0;
				array[4] = -3;
				array[5] = 0;
				array[6] = -5;
			}

			length = array.length;
		}

		int count = length;
		if (state == 0) {
			count = 1;
		}

		int[] columns = new int[count];
		columns[0] = 0;
		HIGLayout layout = new HIGLayout(array, columns);
		int x = 1;
		if (state == 0) {
			// Weights columns 1, 3, 5 and so on up to the array length, so spare width is shared
			// equally by the button columns while gaps get none.
			while (x <= array.length) {
				HIGLayout layout2 = layout;

				if (state != 0) {
					return layout2;
				}
				
				layout.setColumnWeight(x, 1);

				x += 2;
				if (state != 0) {
					break;
				}
			}
		}

		return layout;
	}

	/**
	 * The strings[33] parameter decides whether both sides show; when it is missing in flow state
	 * 0 they do. Toolbars are added under the lists only when the controller reports them visible.
	 */
	private void layoutContent(JPanel browsePanel, HIGConstraints constraints) {
		int state = AppSettings.flowState;

		boolean localRemotePanelsVisible = true;
		String propertyValue = controller.getParameter(strings[33]);

		if (state == 0) {
			if (propertyValue != null) {
				localRemotePanelsVisible = new Boolean(controller.getParameter(strings[33])).booleanValue();
			}
		} else {
			localRemotePanelsVisible = new Boolean(propertyValue).booleanValue();
		}

		IconBarPanel localPathPanel = new IconBarPanel(this.localPathField, this.accentColor, this.controller);
		IconBarPanel remotePathPanel = new IconBarPanel(this.remotePathField, this.accentColor, this.controller);

		boolean c = localRemotePanelsVisible;
		boolean b = false;

		if (state == 0) {
			if (c) {
				browsePanel.add(localLabel, constraints.rc(2, 2));
				browsePanel.add(localPathPanel, constraints.rc(3, 2));
				browsePanel.add(localPanel, constraints.rc(5, 2));

				b = controller.isToolbarVisible();

				if (state == 0) {
					if (b) {
						browsePanel.add(localToolbar, constraints.rc(7, 2));
					}

					browsePanel.add(remoteLabel, constraints.rc(2, 6));
					browsePanel.add(remotePathPanel, constraints.rc(3, 6));
					remotePathPanel.setVisible(remoteLabelVisible);
					browsePanel.add(remotePanel, constraints.rc(5, 6));
				}

				if (state == 0) {
					b = controller.isToolbarVisible();

					if (state == 0) {
						if (b) {
							browsePanel.add(remoteToolbar, constraints.rc(7, 6));
						}

						// browserPanel goes between the two lists, in column 4 of row 5, and the
						// method returns so the single-side layout below is skipped.
						browsePanel.add(browserPanel, constraints.rc(5, 4, ""));
						return;
					}
				}
			}

			// With the remote side hidden, the local label, path and list span five columns, 2 to
			// 6, taking the space of the middle and remote columns.
			browsePanel.add(localLabel, constraints.rcwh(2, 2, 5, 1));
			browsePanel.add(localPathPanel, constraints.rcwh(3, 2, 5, 1));
	
			if (state != 0) {
				browsePanel.add(localToolbar, constraints.rc(7, 2));

				return;
			} 

			browsePanel.add(localPanel, constraints.rcwh(5, 2, 5, 1));
			c = controller.isToolbarVisible();
		} 

		// In flow state 0 c now holds the toolbar flag, so the local toolbar goes under the list
		// only when the controller shows toolbars.
		if (c) {
			browsePanel.add(localToolbar, constraints.rc(7, 2));
		}
	}

	/**
	 * The event source must implement ChangeListener; each control that registers this frame
	 * reacts through its own onChange, and any other source throws ClassCastException.
	 */
	public void actionPerformed(ActionEvent e) {
		((ChangeListener) e.getSource()).onChange();
	}

	/**
	 * Same dispatch for item events, such as a radio changing selection.
	 */
	public void itemStateChanged(ItemEvent e) {
		((ChangeListener) e.getSource()).onChange();
	}

	/**
	 * Re-reads the visible texts through controller.getString with the same keys used at build
	 * time, so labels, buttons, menus, tables and toolbars follow a change of resources. Only
	 * valid after buildFrame has created all of these.
	 */
	protected void refreshText() {
		localLabel.setText(controller.getString(strings[13]));
		remoteLabel.setText(controller.getString(strings[12]));
		menuBar.refreshMenus();
		remotePanel.refreshLabels();
		localPanel.refreshTable();
		connectButton.setText(controller.getString(strings[14]));
		disconnectButton.setText(controller.getString(strings[10]));
		autoModeRadio.setText(controller.getString(strings[11]));
		localToolbar.refreshButtons();
		remoteToolbar.refreshButtons();
	}

	/**
	 * In flow state 0 a null path stays null; the OS property named by strings[32] is read
	 * lowercased, skipped for an empty key because System.getProperty rejects one. For systems
	 * matching strings[27] or strings[30], strings[28] becomes property strings[0] plus property
	 * strings[29] plus strings[31] if that file exists, else property strings[0] alone; elsewhere
	 * strings[28] clears the path. A path equal to strings[0] becomes that property's value, and
	 * updatePath then trims the result.
	 */
	private void resolveStartPath() {
		int state = AppSettings.flowState; 
		String temp = path;

		if (state == 0) {
			if (temp == null) {
				return;
			}

			temp = strings[32].isEmpty() ? null : System.getProperty(strings[32]).toLowerCase();
		}

		String OS = temp;
		boolean alt;

		if (state == 0) {
			if (OS != null) {
				if (OS.startsWith(strings[27])) {
					alt = this.path.equals(strings[28]);

					if (alt) {
						try {
							this.path = System.getProperty(strings[0]) + System.getProperty(strings[29]) + strings[31];
							File file = new File(this.path);

							if (!file.exists()) {
								this.path = System.getProperty(strings[0]);
							}
						} catch (Exception ex) {
							this.path = System.getProperty(strings[0]);
						}
					} else if (this.path.equals(strings[0])) {
						this.path = System.getProperty(strings[0]);
					}

					updatePath(OS);
					return;
				}

				if (OS.startsWith(strings[30])) {
					alt = this.path.equals(strings[28]);

					if (alt) {
						try {
							this.path = System.getProperty(strings[0]) + System.getProperty(strings[29]) + strings[31];

							File testFile = new File(this.path);

							if (!testFile.exists()) {
								this.path = System.getProperty(strings[0]);
							}
						} catch (Exception e) {
							this.path = System.getProperty(strings[0]);
						}
					} else if (this.path.equals(strings[0])) {
						this.path = System.getProperty(strings[0]);
					}

					updatePath(OS);
					return;
				}
			}

			alt = this.path.equals(strings[28]);
		} else {
			alt = OS.equals(strings[28]);
		}

		if (state == 0) {
			if (alt) {
				this.path = null;
				updatePath(OS);
				return;
			}

			alt = this.path.equals(strings[0]);
		} 

		if (alt) {
			this.path = System.getProperty(strings[0]);
		}

		updatePath(OS);
	}

	/**
	 * Drops a trailing character from the path. In flow state 0 paths longer than one character
	 * that end with either tested suffix go on; otherwise only a two-character path on a system
	 * matching strings[27] does. A null OS drops the last character directly, a system matching
	 * strings[27] hands the path to trimPath, and any other drops the last character.
	 */
	private void updatePath(String OS) {
		int state = AppSettings.flowState;
		boolean needsTrim = false;

		if (state == 0) {
			if (this.path != null && this.path.length() > 1) {
				needsTrim = this.path.endsWith("") || this.path.endsWith("");
			}

			if (!needsTrim) {
				if (OS == null || !OS.startsWith(strings[27])) {
					return;
				}

				if (this.path == null || this.path.length() != 2 || !this.path.endsWith("")) {
					return;
				}
			}

			if (OS == null) {
				this.path =  this.path.substring(0, this.path.length() - 1);
				return;
			}
		} else if (this.path.length() == 0) {
			return;
		}
			
		if (OS.startsWith(strings[27])) {
			trimPath();
			if (state == 0) {
				return;
			}
		}
		
		this.path =  this.path.substring(0, this.path.length() - 1);
	}

	/**
	 * In flow state 0 a two-character path ending with the tested suffix gets that suffix
	 * appended; otherwise paths of three characters or fewer stay as they are, and longer ones
	 * lose their last character unless the test below holds.
	 */
	private void trimPath() {
		int state = AppSettings.flowState;
		int pathLength = path.length();
		int minLength = 2;

		if (state == 0) {
			if (this.path.length() == 2) {
				if (this.path.endsWith("")) {
				    this.path = this.path + "";
				    return;
				}
				pathLength = path.length();
			}
			minLength = 3;
		}

		if (state == 0) {
			if (pathLength <= minLength) {
				return;
			}

			// the path is left alone when the second to last character is ':'
			pathLength = path.charAt(this.path.length() - 2);
			minLength = 58;
		}

		// pathLength and minLength were reused above for a character and the code it is compared
		// with, so in flow state 0 this single test is the character check, while in other states
		// it compares the length with 2.
		if (pathLength == minLength) {
			return;
		}

		this.path = this.path.substring(0, this.path.length() - 1);
	}

	/**
	 * Standalone start; the constructor builds and shows the frame.
	 */
	public static void main(String[] args) {
		new MainFrame2();
	}

	/**
	 * applyUserSettings runs first because it can replace defaultDir, the middle of the bundle
	 * path strings[2] + defaultDir + strings[3]. Any failure, including a missing bundle making
	 * getResource return null, falls back to the bundle at strings[4], loaded into resources; if
	 * that fails too the trace is printed.
	 */
	private void loadResources() {
		try {
			applyUserSettings();
			resources = new Properties();
			try (InputStream in = MainFrame2.class.getResource(strings[2] + defaultDir + strings[3]).openStream()) {
				resources.load(in);
			}
			controller.setResources(resources);
		} catch (Exception e) {
			try {
				try (InputStream in = MainFrame2.class.getResource(strings[4]).openStream()) {
					resources.load(in);
				}
				controller.setResources(resources);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Reads the properties file configFileName from the home directory in flow state 0 when it
	 * exists; a read error is printed and leaves whatever was loaded. userSettings is never null
	 * afterwards, which initLookAndFeel and applyUserSettings rely on.
	 */
	private void loadUserSettings() {
		userSettings = new Properties();
		// When getHomeDirectory returns null, File(String, String) treats configFileName as a path
		// on its own.
		File file = new File(getHomeDirectory(), configFileName);

		if (AppSettings.flowState == 0) {
			if (file.exists()) {
				try {
					try (FileInputStream in = new FileInputStream(file)) {
						userSettings.load(in);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the system property named by strings[0], skipping the lookup when that key is empty
	 * since System.getProperty rejects an empty key. In flow state 0 a null or empty value is
	 * replaced by the property named by strings[21].
	 */
	private String getHomeDirectory() {
		int state = AppSettings.flowState;
		String home = strings[0].isEmpty() ? null : System.getProperty(strings[0]);
		String result = home;

		if (state == 0) {
			if (result == null) {
				result = strings[21].isEmpty() ? null : System.getProperty(strings[21]);
				home = result;
			} else if (result.equals(""))
			{
				result = System.getProperty(strings[21]);
				home = result;
			}

			result = home;
		}
		return result;
	}

	/**
	 * In flow state 0 a missing or empty strings[6] setting changes nothing; otherwise it becomes
	 * defaultDir, osPrefix becomes strings[7] when the value ends with strings[5], and strings[9]
	 * when it ends with strings[8], the second test winning if both match.
	 */
	private void applyUserSettings() {
		int state = AppSettings.flowState;

		// This local shadows the field of the same name; only the assignment to this.defaultDir
		// changes the field.
		String defaultDir = (String) userSettings.get(strings[6]);
		String dir = defaultDir;
		if (state == 0) {
			if (dir == null) {
				return;
			}

			dir = defaultDir;
		}

		int length = dir.length();

		if (state == 0) {
			if (length > 0) {
				this.defaultDir = defaultDir;
				length = defaultDir.endsWith(strings[5]) ? 1 : 0;
				
			} else {
				return;
			}
		}

		String odd;

		if (state == 0) {
			if (length != 0) {
				osPrefix = strings[7];
	
				if (state != 0) {
					 return;
				}
			} else {
				odd = defaultDir;

			    if (state != 0) {
				    osPrefix = odd;
				    return;
			    }
			}

			length = defaultDir.endsWith(strings[8]) ? 1 : 0;
		}

		if (length == 0) {
			return;
		}

		odd = strings[9];
		osPrefix = odd;
	}
	
    static {
		strings[0]= decodeString(encodeString(""));
		strings[1]= decodeString(encodeString(""));
		strings[2]= decodeString(encodeString(""));
		strings[3]= decodeString(encodeString(""));
		strings[4]= decodeString(encodeString(""));
		strings[5]= decodeString(encodeString(""));
		strings[6]= decodeString(encodeString(""));
		strings[7]= decodeString(encodeString(""));
		strings[8]= decodeString(encodeString(""));
		strings[9]= decodeString(encodeString(""));
		strings[10]= decodeString(encodeString(""));
		strings[11]= decodeString(encodeString(""));
		strings[12]= decodeString(encodeString(""));
		strings[13]= decodeString(encodeString(""));
		strings[14]= decodeString(encodeString(""));
		strings[15]= decodeString(encodeString(""));
		strings[16]= decodeString(encodeString(""));
		strings[17]= decodeString(encodeString(""));
		strings[18]= decodeString(encodeString(""));
		strings[19]= decodeString(encodeString(""));
		strings[20]= decodeString(encodeString(""));
		strings[21]= decodeString(encodeString(""));
		strings[22]= decodeString(encodeString(""));
		strings[23]= decodeString(encodeString(""));
		strings[24]= decodeString(encodeString(""));
		strings[25]= decodeString(encodeString(""));
		strings[26]= decodeString(encodeString(""));
		strings[27]= decodeString(encodeString(""));
		strings[28]= decodeString(encodeString(""));
		strings[29]= decodeString(encodeString(""));
		strings[30]= decodeString(encodeString(""));
		strings[31]= decodeString(encodeString(""));
		strings[32]= decodeString(encodeString(""));
		strings[33]= decodeString(encodeString(""));
	}
	
	// reverses the position-dependent XOR applied to the string constants
	private static String decodeString(char[] chars) {
        // Works in place on the given array: each char is XORed with one of five keys chosen by
        // its index modulo 5, so the key sequence repeats every five characters.
        for (int i = 0; chars.length > i; i++){
			chars[i] ^= (char)((char)i % 5 != 0 ? (char)i % 5 != 1 ? (char)i % 5 != 2 ? (char)i % 5 != 3 ? 0x60 : 0x2d : 0x67 : 0xe : 0x5c);
		}
		// intern() makes equal decoded constants share one String instance.
		return new String(chars).intern();
	}
	/**
	 * Turns text into a new char array for decodeString; only a one-character string is altered
	 * first, by XOR of its single character with 0x60.
	 */
	private static char[] encodeString(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x60;
		return chars;
	}

}
