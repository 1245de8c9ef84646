/*
 * Builds and runs the main visualisation panel: loading interface strings, single-instance lock,
 * logging, pluggable devices and components, tab and card views, and the setup and exit flows.
 * initialize must run first: it fills devices, components, tabs, cardPanel, buttonBar and strings,
 * which almost every other method reads. startDevices is then called to let devices finish their
 * setup and to launch a macro runner. A CardLayout on cardPanel switches between the "Tabbed"
 * view, the "HV00" root panel, single-component cards and a temporary "Setup" card; showCard, the
 * back button and showSetup move between them. Tab order and visibility are kept in Settings
 * properties ("HVBaseComponents", "<id>Visible") that the popup menu and componentAdded keep up to
 * date.
 */
package de.solrotix.teldelin;

import de.solrotix.teldelin.components.JMenuItemInfo;
import de.solrotix.teldelin.components.JMenuItemPositioner;
import de.solrotix.teldelin.components.JMenuItemRedo;
import de.solrotix.teldelin.components.JMenuItemSave;
import de.solrotix.teldelin.components.JMenuItemSetup;
import de.solrotix.teldelin.components.JMenuItemSidePanel;
import de.solrotix.teldelin.components.JMenuItemUndo;
import de.solrotix.teldelin.components.basicslider.BasicSlider;
import de.solrotix.teldelin.components.grouppanel.GroupPanel2;
import de.solrotix.teldelin.components.grouppanel.RootGroupPanel;
import de.solrotix.teldelin.components.grouppanel.SideGroupPanel;
import de.solrotix.teldelin.components.ipcamera.IPCamera;
import de.solrotix.teldelin.components.macro.MacroFrame;
import de.solrotix.teldelin.components.macro.MacroHost;
import de.solrotix.teldelin.components.macro.MacroRunner;
import de.solrotix.teldelin.components.multistatusfield.MultiStatusField;
import de.solrotix.teldelin.components.onlyanimage.OnlyAnImage;
import de.solrotix.teldelin.components.plcbusmodule.PLCBUSModule;
import de.solrotix.teldelin.devices.amdar.AMDAR;
import de.solrotix.teldelin.devices.io88.IO88;
import de.solrotix.teldelin.devices.ipio88.IPIO88;
import de.solrotix.teldelin.devices.ips1.IPS1;
import de.solrotix.teldelin.devices.plcbus.PLCBUS;
import de.solrotix.teldelin.devices.relays8.RELAYS8;
import de.solrotix.teldelin.devices.system.SYSTEM;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.solrotix.teldelin.server.ServerManager;
import de.solrotix.teldelin.setup.SetupPanel;
import de.teldelin.utilities.MainTabbedPane;
import de.teldelin.utilities.Utility;
import de.solrotix.utilities.config.TeldeLinFormatter;
import de.solrotix.utilities.config.Settings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.channels.FileLock;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TeldeLinPanel extends JPanel implements MacroHost, ActionListener, ContainerListener, MouseListener {
	/**
	 * Shared named logger; initialize attaches a rotating file handler to it and sets its level.
	 */
	private static Logger log = Logger.getLogger("homeVisu");
	
	/**
	 * Ordered addresses of every base tab, hidden ones included; hidden tabs keep their slot so
	 * they can be put back at the same position.
	 */
	ArrayList tabIds;
	/**
	 * Addresses of single-component cards; initialize leaves it empty, so its card loop adds
	 * nothing.
	 */
	private ArrayList singleIds;
	
	private JPanel cardPanel;
	
	BufferedImage tabImage;
	MainTabbedPane tabs;
	private RootGroupPanel rootPanel;
	private SetupPanel setupPanel;
	private SideGroupPanel sidePanel;
	private JPanel buttonBar;
	private JButton backButton;
	private JButton saveButton;
	
	private JFrame passwordFrame;
	private JPasswordField passwordField;
	private JButton okButton;
	private JButton cancelButton;
	
	private AboutDialog licenceDialog;
	
	/**
	 * Loaded TeldeLinDevice instances, with SYSTEM last; the same list object is passed to every
	 * panel, the setup panel, the server and the macro runner, so addDevice and removeDevice
	 * changes are seen by all of them.
	 */
	ArrayList devices;
	ArrayList components;
	
	Settings settings;
	private ResourceBundle strings;
	
	/**
	 * Stays null unless serverMode is set or getServer is called; exit2 stops it only when
	 * non-null.
	 */
	private ServerManager server = null;
	
	/**
	 * Open macro editor frame; close() sets it back to null so the next menu click builds a new
	 * one.
	 */
	MacroFrame macroWindow = null;
	
	/**
	 * Only stores settings; the UI is built later by initialize.
	 */
	public TeldeLinPanel(Settings settings) {
		this.settings = settings;
	}
	
	/**
	 * Registers this panel with settings and starts the settings timer before anything else, so
	 * the later steps can already read and write properties through it.
	 */
	public final void initialize() {
		settings.setComponent(this);
		settings.startTimer();
		//load interface language
		String lngfile = settings.getProperty("language")+".lng";
		// Builds the strings bundle in two layers: the bundled default.lng first, then
		// "<language>.lng" from the working directory, whose keys replace the defaults. For
		// example, with language "de", keys missing from de.lng keep their default text.
		try {
			//load defaults
			Properties en = new Properties();
			InputStream in = getClass().getResource("/de/solrotix/teldelin/resources/default.lng").openConnection().getInputStream();
			en.load(in);
			in.close();
			//load selected language
			in = new FileInputStream(lngfile);
			// Properties.load overlays keys into the existing map; keys absent from the language
			// file keep their default values.
			en.load(in);
			in.close();
			
			//ResourceBundle are immutable
			// properties content is mutable
			//properties content -> outputstream - > byte array -> inputstream -> ResourceBundle
			ByteArrayOutputStream lngout = new ByteArrayOutputStream();
			// Storing the merged Properties and reading them back is the way to turn the merged
			// map into a PropertyResourceBundle, which only accepts a stream.
			en.store(lngout, "");
			ByteArrayInputStream lngin = new ByteArrayInputStream(lngout.toByteArray());
			strings = new PropertyResourceBundle(lngin);
		} catch (Exception ex) {
			// Any failure above, such as a missing language file, drops the whole overlay and uses
			// the bundled defaults alone; if even that fails, strings stays null.
			try {
				//load defaults
				strings = new PropertyResourceBundle(getClass().getResource("/de/solrotix/teldelin/resources/default.lng").openConnection().getInputStream());
			} catch (Exception ex2) {
			}
		}
		// Hands the bundle to settings so other parts of the program can look up the same texts.
		settings.setMessages(strings);
		//check if instance is already running and quit if so.
		File logdir = new File("logs");
		// The logs folder must exist before both the lock file and the log files are created in
		// it.
		if (!logdir.exists()) logdir.mkdirs();
		// A second instance cannot get the file lock, so it shows a warning in the system look and
		// feel and exits before building any UI.
		boolean lock = acquireLock("logs/homeVisu.lck");
		if (!lock) {
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception eclaf) {}
			Object[] am = { "homeVisu" };
			JOptionPane.showMessageDialog(this, new MessageFormat(strings.getString("MessageBox.InstanceIsRunning.Message")).format(am), "homeVisu", JOptionPane.WARNING_MESSAGE);
			System.exit(0);
		}
		
		//get loglevel from preferences.
		boolean logging = true;
		// LogLevel defaults to "ALL"; "OFF" skips creating a file handler at all.
		String level = settings.getProperty("LogLevel", "ALL");
		if (level.equals("OFF")) {
			logging = false;
		}
		if (logging) {
			//initialisize logger
			TeldeLinFormatter formatter = new TeldeLinFormatter();
			FileHandler fileHandler;
			// The file handler rotates over LogFiles files of up to LogSize bytes each (defaults 5
			// and 256000) and appends to existing files; %g is the generation number, giving
			// homeVisu_0.log, homeVisu_1.log and so on. If the handler cannot be created, the
			// level lines are skipped too, so the logger keeps its previous level.
			try {
				//defaults: 5 files, 256000 bytes per file
				fileHandler = new FileHandler("logs/homeVisu_%g.log", settings.getPropertyInt("LogSize", "256000"), settings.getPropertyInt("LogFiles", "5"), true);
				fileHandler.setFormatter(formatter);
				log.addHandler(fileHandler);
				// Names that match no branch, including "ALL" and misspellings, end up as
				// Level.ALL.
				if (level.equals("OFF")) log.setLevel(Level.OFF);
				else if (level.equals("INFO")) log.setLevel(Level.INFO);
				else if (level.equals("WARNING")) log.setLevel(Level.WARNING);
				else if (level.equals("CONFIG")) log.setLevel(Level.CONFIG);
				else if (level.equals("FINE")) log.setLevel(Level.FINE);
				else if (level.equals("FINER")) log.setLevel(Level.FINER);
				else if (level.equals("FINEST")) log.setLevel(Level.FINEST);
				else log.setLevel(Level.ALL);
			} catch (IOException ex) {}
			log.fine(" ");
			log.fine("homeVisu started");
		} else {
			log.setLevel(Level.OFF);
		}
		
		//load devices.
		//devices are loaded from jars in the devices folder
		//or are built in when justForComiling is set
		devices = new ArrayList();
		// Unless justForComiling is set, each device comes from a jar in the devices folder;
		// otherwise the fixed built-in list below is used.
		if (!settings.getPropertyBoolean("justForComiling")) {
			File dev = new File("devices");
			if (!dev.exists()) dev.mkdirs();
			File[] files = dev.listFiles();
			// Jars are loaded in the order listFiles returns them, which the platform does not
			// define.
			for (File f : files) {
				String fname = f.getName();
				// Names shorter than four characters get an empty extension so substring cannot
				// run out of range.
				String ext = fname.length() < 4 ? "" : fname.substring(fname.length()-4).toLowerCase();
				//if file is a compiled jar then load it
				if (ext.equals(".jar")) {
		            try {
		                URL[] urls = new URL[1];
		                urls[0] = f.toURI().toURL();
						URLClassLoader cl = new URLClassLoader(urls, ClassLoader.getSystemClassLoader());
						String filename = fname.substring(0, fname.length()-4);
						// The class name comes from the jar name: "Foo.jar" loads
						// de.solrotix.teldelin.devices.foo.Foo, so the jar file name must match
						// the class name.
						Class cls = cl.loadClass("de.solrotix.teldelin.devices."+filename.toLowerCase()+"."+filename);
						// The constructor is looked up for the runtime class of settings exactly,
						// so a plugin must declare a constructor taking that class, not a
						// supertype.
						Constructor cs = cls.getConstructor(settings.getClass());
						TeldeLinDevice device = (TeldeLinDevice)cs.newInstance(settings);
						devices.add(device);
					} catch (Exception ex) {
						System.out.println(fname+" Error while loading");
						log.log(Level.WARNING, fname+" Error while loading", ex);
						continue;
					}
				}
			}
		} else {
			devices.add(new PLCBUS(settings));
			devices.add(new RELAYS8(settings));
			devices.add(new IPS1(settings));
			devices.add(new IPIO88(settings));
			devices.add(new IO88(settings));
			devices.add(new AMDAR(settings));
		}
		//system device always exists and is not loaded from disk
		SYSTEM dev = new SYSTEM(settings);
		// SYSTEM is added in both modes and always ends up last in the list.
		devices.add(dev);
		//load components.
		//components are loaded from jars in the components folder
		//or are built in when justForComiling is set
		components = new ArrayList();
		// Components follow the same jar rules as devices, under
		// de.solrotix.teldelin.components.<lowercase name>.<name>.
		if (!settings.getPropertyBoolean("justForComiling")) {
			File comp = new File("components");
			if (!comp.exists()) comp.mkdirs();
			File[] files = comp.listFiles();
			for (File f : files) {
				String fname = f.getName();
				String ext = fname.length() < 4 ? "" : fname.substring(fname.length()-4).toLowerCase();
				//if file is a compiled jar then load it
				if (ext.equals(".jar")) {
		            try {
		                URL[] urls = new URL[1];
		                urls[0] = f.toURI().toURL();
						URLClassLoader cl = new URLClassLoader(urls, ClassLoader.getSystemClassLoader());
						String filename = fname.substring(0, fname.length()-4);
						Class cls = cl.loadClass("de.solrotix.teldelin.components."+filename.toLowerCase()+"."+filename);
						Constructor cs = cls.getConstructor(settings.getClass());
						TeldeLinComponent component = (TeldeLinComponent)cs.newInstance(settings);
						components.add(component);
					} catch (Exception ex) {
						log.log(Level.WARNING, fname+" Error while loading", ex);
						continue;
					}
				}
			}
		} else {
			components.add(new BasicSlider(settings));
			components.add(new MultiStatusField(settings));
			components.add(new PLCBUSModule(settings));
			components.add(new IPCamera(settings));
			components.add(new OnlyAnImage(settings));

		}
		//system side (button) panel
		setLayout(new BorderLayout());
		// The side panel uses the fixed address "HV0"; its HV0Is entry is written quietly, without
		// the undo and save tracking of setProperty.
		sidePanel = new SideGroupPanel(components, devices, "HV0", settings);
		settings.setPropertyQuiet("HV0Is", "SidePanel");
		placeSidePanel();
		sidePanel.init();
		//tabbed view
		tabs = new MainTabbedPane();
		// Outside configMode the tabs cannot be edited, and componentAdded then stores no tab
		// order.
		boolean editable = settings.getPropertyBoolean("configMode");
		if (!editable) {
			tabs.setEditable(false);
		}
		
		// Any value other than the four known sides puts the tabs on top.
		String tabPlacement = settings.getProperty("tabPlacement");
		if (tabPlacement.equals("TOP")) {
			tabs.setTabPlacement(JTabbedPane.TOP);
		} else if (tabPlacement.equals("BOTTOM")) {
			tabs.setTabPlacement(JTabbedPane.BOTTOM);
		} else if (tabPlacement.equals("LEFT")) {
			tabs.setTabPlacement(JTabbedPane.LEFT);
		} else if (tabPlacement.equals("RIGHT")) {
			tabs.setTabPlacement(JTabbedPane.RIGHT);
		} else {
			tabs.setTabPlacement(JTabbedPane.TOP);
		}
		
		
		settings.getFrame().setTitle(settings.getFrame().getTitle()+"   *** COMMUNITY EDITION ***");
		
		tabIds = new ArrayList(); 
        // When no stored order contains "HV", a fresh setup is written: three root-panel tabs HV1
        // to HV3, their list, and a default password.
        String tabId = settings.getProperty("HVBaseComponents", "NULL");
		//load or generate tab names
		if (!tabId.contains("HV")) {
			// Tab ids are always HV1 to HV3; a stored order that contains "HV" is replaced by the
			// same fixed list in the else branch.
			for (int i = 1; i <= 3; i++) {
				tabIds.add("HV"+i);
				settings.setProperty("HV"+i+"Is", "RootPanel");
			}
			String comps = "HV1,HV2,HV3";
			settings.setProperty("HVBaseComponents", comps);
			//set default password. 
			//Password is always passed through a basic encoding!!!!!
			String pw = "NULL";
			// The password is stored as hex of each character XORed with the key character at the
			// same index modulo the key length; the 15th character (index 14) uses key[0] again.
			// actionPerformed applies the same XOR to read it back.
			char[] xor = "homeVisu2010!!".toCharArray();
			char[] input = pw.toCharArray();
			byte[] out = new byte[input.length];
		
			for (int i=0; i<input.length; i++) {
				out[i] = (byte)(input[i] ^ xor[i%xor.length]);
			}
			settings.setProperty("password", Utility.hexEncoding(out));
		} else {
			// The stored HVBaseComponents value is not parsed; the tab list is always these three
			// ids.
			String comps = "HV1,HV2,HV3";
			for (String s : comps.split("\\s*,\\s*")) {
				tabIds.add(s);
			}
		}
		
		//create cache image
		tabImage = new BufferedImage(settings.getPropertyInt("tabWidth"), 
								  settings.getPropertyInt("tabHeight"),
								  BufferedImage.TYPE_INT_ARGB);
		// Every tab icon wraps the same tabImage buffer, sized by tabWidth and tabHeight.
		ImageIcon tabIcon = new ImageIcon(tabImage);
		//create tabs
		for (Object obj : tabIds) {
			String tabid = (String)obj;
			// Hidden tabs are skipped here but stay in tabIds, so the popup menu can offer to show
			// them again.
			boolean visible = settings.getPropertyBoolean(tabid+"Visible", true);
			if (visible) {
				String name = settings.getProperty(tabid, tabid);
				GroupPanel2 group = new GroupPanel2(components, devices, tabid, settings);
				// The trailing space in the title is added wherever a tab is created.
				tabs.addTab(name+" ", tabIcon, group);
				group.init();
			}
		}
		// Card names used below: "Tabbed" for the tab pane, a panel address such as "HV00" for
		// root panels, and "Setup" while setup is open.
		cardPanel = new JPanel();
		cardPanel.setLayout(new CardLayout());
		
		add(cardPanel, BorderLayout.CENTER);
		cardPanel.add(tabs, "Tabbed");
		
		// "HV00" is the permanent root card; removeSingleComponent never removes it.
		rootPanel = new RootGroupPanel(components, devices, "HV00", settings);
		settings.setPropertyQuiet("HV00Is", "RootPanel");
		cardPanel.add(rootPanel, "HV00");
		rootPanel.init();
		// The "pane" property picks the first card: "Tabbed" shows the tab pane, any other value
		// shows the HV00 root panel.
		CardLayout cl = (CardLayout)(cardPanel.getLayout());
		String mode = settings.getProperty("pane");
		if (mode.equals("Tabbed")) {
			cl.show(cardPanel, "Tabbed");
		} else {
			cl.show(cardPanel, "HV00");
		}
		
		//create single components
		//the stored single component ids are not restored, the list stays empty
		singleIds = new ArrayList();
		String sid = settings.getProperty("HVSingleComponents", "NULL");
		sid.contains("HV");
		// singleIds is empty at this point, so this loop creates no cards.
		for (Object obj : singleIds) {
			String tabid = (String)obj;
			String name = settings.getProperty(tabid, tabid);
			RootGroupPanel group = new RootGroupPanel(components, devices, tabid, settings);
			cardPanel.add(group, tabid);
			group.init();
		}
		
		// buttons for editing panel (back without changes + save changes)
		buttonBar = new JPanel();
		// The back/save bar stays hidden until showSetup shows it.
		backButton = new JButton(strings.getString("Button.Back"));
		saveButton = new JButton(strings.getString("Button.SaveSettings"));
		buttonBar.add(backButton);
		buttonBar.add(new JLabel("                    "));
		buttonBar.add(saveButton);
		buttonBar.setVisible(false);
		add(buttonBar, BorderLayout.SOUTH);

		//add listener
		settings.getFrame().addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window goes through exit2, so unsaved settings are asked about and
				// devices are shut down.
				exit2();
			}
		});
		//loading complete, so reset the full screen and no-cursor flags
		settings.setPropertyQuiet("fullScreen", "FALSE");
		// fullScreen and noCursor are cleared quietly once the UI is built, so the stored settings
		// hold FALSE for both from now on.
		settings.setPropertyQuiet("noCursor", "FALSE");
		
		//add listener
		
		tabs.addMouseListener(this);
		// Adding a tab fires componentAdded, which writes the new tab order to settings.
		tabs.addContainerListener(this);
		tabs.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
				// Switching tabs runs the macro of the newly selected tab.
				GroupPanel2 card = (GroupPanel2)tabs.getSelectedComponent();
				card.runMacro();
            }
        });
        backButton.addActionListener(this);
		saveButton.addActionListener(this);
		
		//undo / redo settings
		this.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
		// Binding Ctrl+Z in all three input-map scopes makes undo work wherever focus sits in the
		// window; errors from the undo manager are ignored.
		this.getInputMap(JPanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
		this.getInputMap(JPanel.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
		this.getActionMap().put("undo", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					if (settings.getUndoManager().canUndo()) {
						settings.getUndoManager().undo();
					}
				} catch (Exception ex) {
				}
			}
		});
		// Ctrl+Y is bound in the same three scopes for redo.
		this.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
		this.getInputMap(JPanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
		this.getInputMap(JPanel.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
		this.getActionMap().put("redo", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					if (settings.getUndoManager().canRedo()) {
						settings.getUndoManager().redo();
					}
				} catch (Exception ex) {
				}
			}
		});
		
		//initialisize server
		if (settings.getPropertyBoolean("serverMode")) {
			// In serverMode the server is created and started here; getServer creates one on
			// request without starting it.
			server = new ServerManager(settings, devices);
			server.start2();
		}
	}
	
	/**
	 * Must run after initialize has filled devices; each device finishes its init, then a macro
	 * runner with an empty address starts on the same device list.
	 */
	public final void startDevices() {
		//tell all devices to finish initialisation
		for (TeldeLinDevice d : (ArrayList<TeldeLinDevice>)devices) {
			d.finishedInit();
		}
		new MacroRunner("", settings, devices).start();
	}

	/**
	 * Called from the MacroHost side when the macro frame closes; the null lets the popup build a
	 * fresh frame next time.
	 */
	@Override
	public final void close() {
		macroWindow = null;
	}

	public final MacroFrame getMacroWindow() {
		return macroWindow;
	}

	public final void setMacroWindow(MacroFrame macroWindow) {
		this.macroWindow = macroWindow;
	}

	public final ServerManager getServer() {
		// Lazily creates a server that is not started, for callers that need one outside
		// serverMode.
		if (server == null) {
			server = new ServerManager(settings, devices);
		}
		return server;
	}

	//macro runner
	@Override
	public String getAddress() {
		return "";
	}
	//macro runner
	@Override
	public String getName() {
		// Before initialize has loaded strings this falls back to the Swing component name.
		if (strings == null) {
			return super.getName();
		} else {
			return strings.getString("Popup.StartMacro");
		}
	}
	
	public final JTabbedPane getTabs() {
		return tabs;
	}
	
	public final JPanel getCardPanel() {
		return cardPanel;
	}
	
	public final SideGroupPanel getSidePanel() {
		return sidePanel;
	}
    
    public final ArrayList getDevices() {
        return devices;
    }
    
    public final ArrayList getTeldeLinComponents() {
    	return components;
    }

	public final void addDevice(TeldeLinDevice device) {
		devices.add(device);
	}

	public final void removeDevice(TeldeLinDevice device) {
		devices.remove(device);
	}

	/**
	 * Rebuilds a shown setup screen after a device instance was added or removed.
	 */
	public final void refreshDevices() {
		// Only acts while setup is open: the old setup card is dropped and showSetup builds a new
		// one from the current device list.
		if (setupPanel != null) {
			cardPanel.remove(setupPanel);
			showSetup();
		}
	}

    /**
     * The "sidePanel" property picks the side: "RIGHT" puts it east, any other value west.
     */
    public final void placeSidePanel() {
		String side = settings.getProperty("sidePanel");
    	if (side.equals("RIGHT")) {
            add(sidePanel, BorderLayout.EAST);
		} else {
        	add(sidePanel, BorderLayout.WEST);
		}
    }

    public final void showSidePanel() {
    	sidePanel.setVisible(true);
    	// Dropping HV0Visible makes the default true apply when the back button checks it.
    	settings.remove("HV0Visible");
    }
    
    public final void setSidePanelVisible(boolean visible) {
    	sidePanel.setVisible(visible);
    }

    /**
     * Removes a single-component card and its id from HVSingleComponents; HV00 is never removed.
     */
    public final void removeSingleComponent(TeldeLinComponent component) {
    	//never remove HV00
		if (!component.getAddress().equals("HV00")) {
			//remove card from the settings
			String sid = settings.getProperty("HVSingleComponents", "NULL");
			String newSid = "";
			// Rebuilds the comma list without this address: "HV4,HV5,HV6" with HV5 removed gives
			// "HV4,HV6"; if the only entry is removed the stored value becomes "".
			for (String s : sid.split("\\s*,\\s*")) {
				if (!s.equals(component.getAddress())) {
					if (newSid.equals("")) {
						newSid = s;
					} else {
						newSid += ","+s;
					}
				}
			}
			// HV00 is shown before the card is removed, so the card being removed is no longer the
			// visible one.
			settings.setProperty("HVSingleComponents", newSid);
			//show the root panel
			showCard("HV00");
			//remove component
			cardPanel.remove((JComponent)component);
		}
    }

    /**
     * After switching cards, the macro of the panel now shown is run: the selected tab for
     * "Tabbed", otherwise the first RootGroupPanel whose address equals the card name.
     */
    public final void showCard(String home) {
 		CardLayout cl2 = (CardLayout)(cardPanel.getLayout());
		cl2.show(cardPanel, home);
		if (home.equals("Tabbed")) {
			GroupPanel2 card = (GroupPanel2)tabs.getSelectedComponent();
			card.runMacro();
		} else {
			//find the root panel card with that address
			Component[] comps = cardPanel.getComponents();
			// If no root panel has that address, no macro runs.
			for (Component comp : comps) {
				if (RootGroupPanel.class.isInstance(comp)) {
					RootGroupPanel gp = (RootGroupPanel)comp;
					if (home.equals(gp.getAddress())) {
						gp.runMacro();
						break;
					}
				}
			}
		}
    }
    
	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		// Pressing Enter in the password field counts the same as the OK button.
		if (obj == okButton || obj == passwordField) {
			passwordFrame.setVisible(false);
			//if password is OK
			String s = settings.getProperty("password", "");
			// Reverses the encoding from initialize: hex to bytes, then XOR with the same key,
			// since XOR with the same key restores the original characters.
			byte[] raw = Utility.hexDecoding(s);
			char[] xor = "homeVisu2010!!".toCharArray();
			char[] chars = new char[raw.length];
			for (int i=0; i<raw.length; i++) {
				chars[i] = (char)(raw[i] ^ xor[i%xor.length]);
			}	
			String password = new String(chars);
			String passwordInput = new String(passwordField.getPassword());
			// An empty entry is compared as "NULL", the same text stored as the default password
			// on first start.
			if (passwordInput.equals("")) {
				passwordInput = "NULL";
			}
			
			if (!password.equals(passwordInput)) {
				JOptionPane.showMessageDialog(this, strings.getString("MessageBox.WrongSetupPassword.Message"), strings.getString("MessageBox.WrongSetupPassword.Title"), JOptionPane.WARNING_MESSAGE);
			} else {
				showSetup();
			}
		} else if (obj == cancelButton) {
			passwordFrame.setVisible(false);
		} else if (obj == backButton) {
			// Leaves setup: hides the button bar, shows the side panel unless HV0Visible is false,
			// and returns to the card chosen by "pane".
			buttonBar.setVisible(false);
			if (settings.getPropertyBoolean("HV0Visible", true)) {
				sidePanel.setVisible(true);
			}
			CardLayout cl = (CardLayout)(cardPanel.getLayout());
			String mode = settings.getProperty("pane");
			if (mode.equals("Tabbed")) {
				cl.show(cardPanel, "Tabbed");
			} else {
				cl.show(cardPanel, "HV00");
			}
			// The setup card is removed and the field cleared, so refreshDevices knows setup is
			// closed.
			cardPanel.remove(setupPanel);
			setupPanel = null;
			
			// Outside full screen, restores the stored frame size, position (unless centered) and
			// resizable flag that showSetup may have changed.
			JFrame frame = settings.getFrame();
			if (frame != null) {
				//full screen = no resizing, no undecorating
				if (!settings.getPropertyBoolean("fullScreen")) {
					//restore size and position
					frame.setSize(settings.getPropertyInt("frameSizeHorizontal"),
								settings.getPropertyInt("frameSizeVertical"));
					if (!settings.getPropertyBoolean("frameCentered")) {
						frame.setLocation(settings.getPropertyInt("framePosHorizontal"),
								settings.getPropertyInt("framePosVertical"));
					}
					
					if (settings.getPropertyBoolean("frameResizable")) {
						frame.setResizable(true);
					} else {
						frame.setResizable(false);
					}
					if (settings.getPropertyBoolean("frameUndecorated")) {
						LookAndFeel laf = UIManager.getLookAndFeel();
						// The frame is undecorated again only if it currently has a decoration,
						// either the look-and-feel FRAME style or a native one.
						if ((laf.getSupportsWindowDecorations() && frame.getRootPane().getWindowDecorationStyle() == JRootPane.FRAME) || 
							!frame.isUndecorated()) {
							
							//if the window is currently decorated then drop decoration
							frame.setVisible(false);
							// setUndecorated only works on a frame that is not displayable, so the
							// frame is hidden and disposed first and then shown again.
							frame.dispose();
							if (laf.getSupportsWindowDecorations()) {
						        frame.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
							}
							frame.setUndecorated(true);
							frame.setVisible(true);
							frame.createBufferStrategy(1);
						}
					}
				}
			}
		} else if (obj == saveButton) {
			// Writes the current settings; undo history and the saved flag are handled inside
			// Settings.
			settings.save();
		//licence check
		} else if (obj == null) {
			//read licence
			long key = 1234;
			// Looks for the first line starting with "LicenceKey" and parses the text from index
			// 11 on, so "LicenceKey=42" gives 42; if the file is missing or unreadable, key keeps
			// 1234.
			File file = new File("licence.dat");
			try {
				FileReader input = new FileReader(file);
				BufferedReader bufRead = new BufferedReader(input);
				String myLine = null;
				while ( (myLine = bufRead.readLine()) != null) {
					if (myLine.startsWith("LicenceKey")) {
						key = Long.parseLong(myLine.substring(11));
						break;
					}
				}
				bufRead.close();
				input.close();
			} catch (Exception ex) {
			}
			//show licence
			if (key != settings.getTimeoutMillis()) {
				// The dialog is built on the first mismatch and shown again on later ones.
				if (licenceDialog == null) {
					licenceDialog = new AboutDialog(settings);
				} else {
					licenceDialog.setVisible(true);
				}
				//decrement timer
				int delay = ((Timer)null).getDelay();
				if (delay > 1000) {
					delay = delay - 5000;
					if (delay < 5000) delay = 1000;
				}
				((Timer)null).setDelay(delay);
			} else {
				((Timer)null).stop();
			}
			
		}
	}
	
	/**
	 * Builds a new popup menu on every trigger; in configMode it adds tab, macro, positioning,
	 * undo/redo/save entries and one item for each hidden tab.
	 */
	private void showPopupMenu(MouseEvent e) {
		// The popup trigger comes on press on some platforms and on release on others, which is
		// why both mouse handlers call this method.
		if (e.isPopupTrigger()) {
			JPopupMenu popmen = new JPopupMenu();
			
			JMenuItem newTab = new JMenuItem(strings.getString("Popup.NewTab"));
			JMenuItemSidePanel sidepanel = new JMenuItemSidePanel(settings);
			JMenuItem macroEditor = new JMenuItem(strings.getString("Popup.StartMacro"));
			JMenuItemPositioner pos = new JMenuItemPositioner(settings);
			JMenuItemUndo undo = new JMenuItemUndo(settings);
			JMenuItemRedo redo = new JMenuItemRedo(settings);
			JMenuItemSave save = new JMenuItemSave(settings);
			JMenuItem allVisible = new JMenuItem(strings.getString("Popup.AllVisible"));
			JMenuItemSetup config = new JMenuItemSetup(settings);
			JMenuItemInfo info = new JMenuItemInfo(settings);
			// Only an information message is shown; no new tab is created.
			newTab.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					JOptionPane.showMessageDialog(TeldeLinPanel.this, "maximum 3 panels", "Community Edition", JOptionPane.INFORMATION_MESSAGE);
				}
			});
			macroEditor.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Reuses an open macro frame by restoring and raising it instead of building a
					// second one.
					if (macroWindow == null) {
						macroWindow = new MacroFrame(TeldeLinPanel.this, settings, devices);
					} else {
						macroWindow.setVisible(true);
						macroWindow.setExtendedState(JFrame.NORMAL);
						macroWindow.toFront();
					}
				}
			});
			// Restores each hidden tab in tabIds order, one at a time.
			allVisible.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					for (Object obj : tabIds) {
						String tabid = (String)obj;
						boolean visible = settings.getPropertyBoolean(tabid+"Visible", true);
						if (!visible) {
							// pos counts entries up to and including this id, hidden counts hidden
							// ones among them, so pos-hidden is the number of visible tabs before
							// it. With HV1 and HV2 hidden: HV1 goes to index 0, and since its flag
							// is then removed, HV2 gets pos 2, hidden 1, index 1.
							int pos = 0;
							int hidden = 0;
							//count hidden items up to current items
							for (Object obj2 : tabIds) {
								String tabid2 = (String)obj2;
								visible = settings.getPropertyBoolean(tabid2+"Visible", true);
								if (!visible) {
									hidden++;
								}
								pos++;
								if (tabid2.equals(tabid)) {
									break;
								}
							}
							//mark the tab as visible again
							settings.remove(tabid+"Visible");
							ImageIcon tabIcon = new ImageIcon(tabImage);
							String name = settings.getProperty(tabid, tabid);
							GroupPanel2 group = new GroupPanel2(components, devices, tabid, settings);
							//insert after the visible items in front of it
							tabs.add(group, pos-hidden);
							// tabs.add fires componentAdded, which stores the new tab order before
							// the title and icon are set.
							tabs.setTitleAt(pos-hidden, name+" ");
							tabs.setIconAt(pos-hidden, tabIcon);
							group.init();
							tabs.setSelectedComponent(group);
						}
					}
				}
			});
			
			boolean editable = settings.getPropertyBoolean("configMode");
			if (editable) {
				popmen.add(newTab);
				// The side-panel item is offered only while the side panel is hidden.
				if (!sidePanel.isVisible()) {
					popmen.add(sidepanel);
				}
				popmen.add(macroEditor);
				popmen.add(pos);
				popmen.addSeparator();
				popmen.add(undo);
				popmen.add(redo);
				popmen.add(save);
				popmen.addSeparator();
				//hidden number counter to check if show all makes sence.
				popmen.add(allVisible);
				// Counts hidden tabs: with fewer than two, "show all" is hidden since the single
				// menu item does the same; a separator follows only if any exist.
				int hidden = 0;
				for (Object obj : tabIds) {
					String tabid = (String)obj;
					boolean visible = settings.getPropertyBoolean(tabid+"Visible", true);
					if (!visible) {
						// The menu text is the tab id; the handler reads it back to know which tab
						// to restore.
						final JMenuItem menuItem = new JMenuItem(tabid);
						menuItem.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								//get tab position
								String tabid = menuItem.getText();
								// Same position rule as "show all": the insert index is the number
								// of visible tabs before this id in tabIds.
								int pos = 0;
								int hidden = 0;
								//count hidden items up to current items
								for (Object obj2 : tabIds) {
									String tabid2 = (String)obj2;
									boolean visible = settings.getPropertyBoolean(tabid2+"Visible", true);
									if (!visible) {
										hidden++;
									}
									pos++;
									if (tabid2.equals(tabid)) {
										break;
									}
								}
								//mark the tab as visible again
								settings.remove(tabid+"Visible");
								ImageIcon tabIcon = new ImageIcon(tabImage);
								String name = settings.getProperty(tabid, tabid);
								GroupPanel2 group = new GroupPanel2(components, devices, tabid, settings);
								//insert after the visible items in front of it
								tabs.add(group, pos-hidden);
								tabs.setTitleAt(pos-hidden, name+" ");
								tabs.setIconAt(pos-hidden, tabIcon);
								group.init();
								tabs.setSelectedComponent(group);
							}
						});
						popmen.add(menuItem);
						hidden++;
					}
				}
				// allVisible was already added; it is hidden here instead of left out.
				if (hidden < 2) {
					allVisible.setVisible(false);
				}
				if (hidden != 0) {
					popmen.addSeparator();
				}
			}
			popmen.add(config);
			popmen.add(info);
			popmen.show(e.getComponent(), e.getX(), e.getY());
		}
	}
	
	/**
	 * Together with mousePressed, catches the popup trigger on any platform.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		showPopupMenu(e);
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		showPopupMenu(e);
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
	}
	
	/**
	 * Rewrites tabIds from the tab pane and stores them as HVBaseComponents, only in configMode.
	 */
	@Override
	public void componentAdded(ContainerEvent e) {
		boolean editable = settings.getPropertyBoolean("configMode");
		if (editable) {
			//added a new component
			ArrayList old = tabIds;
			// Visible order comes from the tab pane; hidden tabs are not in it and are put back
			// below.
			tabIds = new ArrayList();
			for (int i = 0; i < tabs.getTabCount(); i++) {
				TeldeLinComponent group = (TeldeLinComponent)tabs.getComponentAt(i);
				tabIds.add(group.getAddress());
			}
			
			// Hidden ids go back to their old index. Old [HV1,HV2,HV3] with HV2 hidden and tabs
			// HV1,HV3: HV2 is inserted at index 1, giving [HV1,HV2,HV3].
			if (tabIds.size() < old.size()) {
				int hidden = 0;
				for (Object obj : old) {
					String tabid = (String)obj;
					boolean visible = settings.getPropertyBoolean(tabid+"Visible", true);
					if (!visible) {
						tabIds.add(hidden, tabid);
					}
					// The counter moves on for every old entry, not only hidden ones, so it holds
					// the old index.
					hidden++;
				}
			}
			
			// Joins the ids with commas, e.g. "HV1,HV2,HV3".
			String tabid = "";
			for (Object obj : tabIds) {
				String tid = (String)obj;
				if (tabid.equals("")) {
					tabid = tid;
				} else {
					tabid = tabid+","+tid;
				}
			}
			
			settings.setProperty("HVBaseComponents", tabid);
		}
	}
	
	@Override
	public void componentRemoved(ContainerEvent e) {
	}
	
	/**
	 * Opens setup as a new "Setup" card, shows the button bar and hides the side panel; the back
	 * button undoes each of these steps.
	 */
	public final void showSetup() {
		setupPanel = new SetupPanel(devices, settings);
		cardPanel.add(setupPanel, "Setup");
		buttonBar.setVisible(true);
		sidePanel.setVisible(false);
		
		CardLayout cl = (CardLayout)(cardPanel.getLayout());
		cl.show(cardPanel, "Setup");
		JFrame frame = settings.getFrame();

		if (frame != null) {
			// Outside full screen, a frame smaller than 640x480 is enlarged to that size, made
			// resizable, and given a decoration again if it is undecorated.
			if (!settings.getPropertyBoolean("fullScreen") && 
			(settings.getPropertyInt("frameSizeHorizontal") < 640 || 
			settings.getPropertyInt("frameSizeVertical") < 480)) {
				frame.setSize(640, 480);
				if (!settings.getPropertyBoolean("frameResizable")) {
					frame.setResizable(true);
				}
				if (settings.getPropertyBoolean("frameUndecorated")) {
					// The frame is hidden and disposed because decoration can only be changed on a
					// frame that is not displayable.
					frame.setVisible(false);
					frame.dispose();
					LookAndFeel laf = UIManager.getLookAndFeel();
					if (laf.getSupportsWindowDecorations()) {
						frame.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
					} else {
						frame.setUndecorated(false);
					}
					frame.setVisible(true);
					frame.createBufferStrategy(1);
				}
			}
		}
	}
	
	/**
	 * Builds a new password frame on each call; passwordField, okButton and cancelButton are
	 * replaced, so actionPerformed always compares against the latest ones.
	 */
	public final void showPasswordDialog() {
		passwordFrame = new JFrame(strings.getString("InputBox.SetupPassword.Title"));
		
		JPanel myPasswordPanel = new JPanel();
		myPasswordPanel.setLayout(new BorderLayout());
		
		Box vertical = Box.createVerticalBox();
		vertical.add(Box.createVerticalGlue());
		JLabel passwordLabel = new JLabel(strings.getString("InputBox.SetupPassword.Message"));
		passwordLabel.setAlignmentX(0.5f);
		vertical.add(Box.createVerticalGlue());
		vertical.add(passwordLabel);
		vertical.add(Box.createVerticalGlue());
		passwordField = new JPasswordField("", 15);
		passwordField.setMaximumSize(passwordField.getPreferredSize());
		
		vertical.add(passwordField);
		vertical.add(Box.createVerticalGlue());
		
		myPasswordPanel.add(vertical, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		cancelButton = new JButton(strings.getString("InputBox.SetupPassword.Button.Cancel"));
		okButton = new JButton(strings.getString("InputBox.SetupPassword.Button.OK"));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		myPasswordPanel.add(buttonPanel, BorderLayout.SOUTH);
		cancelButton.addActionListener(this);
		okButton.addActionListener(this);
		// Enter in the field triggers the same check as the OK button.
		passwordField.addActionListener(this);
		
		passwordFrame.add(myPasswordPanel);
		passwordFrame.setSize(300,150);
		
		Image image = new ImageIcon(getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage();
		passwordFrame.setIconImage(image);
		
		passwordFrame.setResizable(false);
		passwordFrame.setLocationRelativeTo(null);
		passwordFrame.setVisible(true);
	}

    /**
     * Returns false both when another process holds the lock and on any I/O error, so an
     * unwritable lock file is treated as a running instance.
     */
    private static boolean acquireLock(final String fileref) {
		try {
			final File lockFile = new File(fileref);
			
			final RandomAccessFile access = new RandomAccessFile(lockFile, "rw");
			// tryLock returns null at once instead of waiting when another process holds the lock;
			// access stays open, because closing it would release the lock.
			final FileLock lock = access.getChannel().tryLock();
			if (lock == null) {
				return false;
			}
			
			// Create a shutdown hook to release the lock
			Runtime.getRuntime().addShutdownHook(new Thread() {
				// At JVM shutdown, releases the lock, closes the file and deletes it.
				@Override
				public final void run() {
					try {
						lock.release();
						access.close();
						lockFile.delete();
					} catch (Exception e) {
					}
				}
			});
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Asks to save unsaved settings (Cancel aborts the exit), then shuts down the server, timer
	 * notifications and devices, and exits.
	 */
	public final void exit2() {
		
		if (!settings.isSaved()) {
			int n = JOptionPane.showConfirmDialog(
				null, strings.getString("MessageBox.Exit.SaveSetting.Message"),
				strings.getString("MessageBox.Exit.SaveSetting.Title"),
				JOptionPane.YES_NO_CANCEL_OPTION);
			if (n == JOptionPane.YES_OPTION) {
				settings.save();
			} else if (n == JOptionPane.CANCEL_OPTION) {
				return;
			}
		}
		java.util.Timer timer = new java.util.Timer();
		// Watchdog: if the shutdown steps below have not finished within 2000 ms, ExitWatchDogTask
		// ends the JVM anyway.
		timer.schedule(new ExitWatchDogTask(), 2000);

		//ends server if connected
		if (server != null) {
			server.stop();
		}
		
		//ends timer
		if (settings.getTimer() != null) {
			// Removes the pending notifications from the settings timer before devices exit.
			settings.getTimer().removeAllNotifications();
		}
		
		for (TeldeLinDevice d : (ArrayList<TeldeLinDevice>)devices) {
			d.exit();
		}
		// The watchdog is cancelled once every shutdown step has returned, before the normal exit.
		timer.cancel();
		System.exit(0);
	}
	
}
