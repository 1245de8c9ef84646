package de.solrotix;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.config.TeldeLinDefaults;
import de.solrotix.utilities.config.Settings;

import java.awt.Font;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.synth.SynthLookAndFeel;

/**
 * main class TeldeLin with applet features
 * 
 */
public class TeldeLin extends JApplet {

	/**
	 * Shared by start(), main() and loadSettings(). Stays null when neither an applet parameter
	 * nor a command-line argument names a file, and then setIniFile is never called.
	 */
	private static String iniFileName;
	private JLabel loadingLabel;
	private boolean started;

	/**
	 * init Applet
	 */
	public void init() {
		/* show loading message */
		loadingLabel = new JLabel("loading homeVisu 0%");
		loadingLabel.setFont(new Font("Arial", Font.BOLD, 18));
		loadingLabel.setHorizontalAlignment(SwingConstants.CENTER);
		loadingLabel.setVisible(true);
		// The label fills the content pane until start() swaps it for the panel. showProgress
		// writes into it, so init() must have run before start().
		getContentPane().add(loadingLabel);
		
	}

	/**
	 * start Application
	 */
	public void start() {
		Settings settings;
		TeldeLinPanel teldeLinPanel;
		
		/* panel and devices are built once and keep running across revisits */
		if (started) {return;}
		started = true;
		
		/* open IniFile,case sensitve */
		iniFileName = getParameter("iniFile");
		// The parameter is tried in four spellings and the first non-null one wins.
		if (iniFileName == null) {iniFileName = getParameter("IniFile");}
		if (iniFileName == null) {iniFileName = getParameter("InIFile");}
		if (iniFileName == null) {iniFileName = getParameter("INIFILE");}
	
		/* set Progressbar 5% : load settings */
		showProgress(5);
		// Settings are loaded before the panel exists because the TeldeLinPanel constructor takes
		// them.
		settings = loadSettings(this);
		teldeLinPanel = new TeldeLinPanel(settings);
			
		/* set Progressbar 15% : initialize Appliccation  */
		showProgress(15);
		teldeLinPanel.initialize();
			
		/* set Progressbar 100% : running Appliccation */
		showProgress(100);
		/*--- start Application *---*/
		getContentPane().remove(loadingLabel);
		// Devices start only after the panel is in the content pane and initialised.
		getContentPane().add(teldeLinPanel);	
		/*--- start devices  *---*/
		teldeLinPanel.startDevices();
	}

	/**
	 * 
	 * Set Proggress
	 * 
	 * @param progress progress
	 */
	private void showProgress(int progress) {
		loadingLabel.setText("loading homeVisu " + progress + "%");
	}

	/**
	 * loads all settings.
	 * 
	 * @param applet applet to get setting parameter or null if no applet
	 * @return Settings settings
	 */
	private static Settings loadSettings(JApplet applet) {
		Settings settings;
		String lookAndFeel;
		String synthXML;
		/* start loading settings */		
		settings = new Settings(new TeldeLinDefaults().defaults);
		// An ini file is set only when a name was given.
		if (iniFileName != null) {
			settings.setIniFile(iniFileName);
		}
		settings.setApplet(applet);		
		settings.loadSettings();		
		/* Look and Feel */
		lookAndFeel = settings.getProperty("lookAndFeel");
		// The short names metal, motif, windows, nimbus and gtk map to full class names. Any other
		// value passes on unchanged as a class name, except "synth", which is handled below.
		// getProperty must return a value here, since equals is called on it.
		if (lookAndFeel.equals("metal")) {
			lookAndFeel = "javax.swing.plaf.metal.MetalLookAndFeel";
		} else if (lookAndFeel.equals("motif")) {
			lookAndFeel = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
		} else if (lookAndFeel.equals("windows")) {
			lookAndFeel = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
		} else if (lookAndFeel.equals("nimbus")) {
			lookAndFeel = "javax.swing.plaf.nimbus.NimbusLookAndFeel";
		} else if (lookAndFeel.equals("gtk")) {
			lookAndFeel = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
		}
		/* Synth Look and Feel */
		try {
			if (lookAndFeel.equals("synth")) {
				SynthLookAndFeel synthLookAndFeel = new SynthLookAndFeel();
				// A relative path resolves against the working directory. It defaults to
				// "TeldeLin_Synth.xml".
				synthXML  = settings.getProperty("synthXML", "TeldeLin_Synth.xml");
				synthLookAndFeel.load(new File(synthXML).toURI().toURL());
				UIManager.setLookAndFeel(synthLookAndFeel);
			} else {
				UIManager.setLookAndFeel(lookAndFeel);
			}
		} catch (Exception e) {
			// A failure is only printed, and the UIManager keeps its current look and feel.
			System.out.println(e);
		}
		// Checked against whatever look and feel ended up active, including after a failure above.
		if (UIManager.getLookAndFeel().getSupportsWindowDecorations()) {			
			/* Frame and Dialog Decoration */
			JFrame.setDefaultLookAndFeelDecorated(true);
            JDialog.setDefaultLookAndFeelDecorated(true);
        }
		return settings;
	}
	
	/**
	 * add all Jars in directory to classpath
	 * 
	 * @param name directory path
	 */
    private static void addJarsFromDirectory(String name) {
		File dir;
		ClassLoader sysloader;
		
		sysloader = Thread.currentThread().getContextClassLoader();
		dir = new File(name);
        if (!(dir.exists() && dir.isDirectory())) {return;}
        // Nothing is added when the directory is missing or the loader is not a URLClassLoader.
        if (!(sysloader instanceof URLClassLoader)) {return;}
        try {
			// addURL is protected, so it is reached by reflection with setAccessible.
			Method method = URLClassLoader.class.getDeclaredMethod("addURL", 
					new Class[]{URL.class});
			method.setAccessible(true);
			/* add jars to classpath */
			if (method != null) {
				for (File file : dir.listFiles()) {
					// The ".jar" match ignores case. A jar that fails is printed and the loop goes
					// on with the next one.
					if (!file.getName().toLowerCase().endsWith(".jar")) {continue;}
					try {
						method.invoke(sysloader,new Object[]{file.toURI().toURL()});
					} catch (Exception e) {
						e.printStackTrace();
					}				
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * start main application
	 * 
	 * @param args arguments 
	 */
	public static void main(String[] args) {
		/* start iniFile  */
		if (args.length > 0) {iniFileName = args[0];}
		// The frame is built on the Event-Dispatching-Thread through AppStarter.
		SwingUtilities.invokeLater(new AppStarter());
	}

	/**
	 * create frame and start application, called on the Event-Dispatching-Thread
	 */
	static void createAndShowFrame() {
		Settings settings;
		JFrame frame;
		TeldeLinPanel teldeLinPanel;		

		/* add jars in folders to classpath */
		addJarsFromDirectory("libs");
		addJarsFromDirectory("devices");
		addJarsFromDirectory("components");
		/* create frame */
		frame = new JFrame("homeVisu by n·w·s");
		/* start loading settings */
		settings = loadSettings(null);
		settings.setFrame(frame);
		/* create teldeLinPanel and initialize */		
		teldeLinPanel = new TeldeLinPanel(settings);
		// The window close button does nothing by default.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.getContentPane().add(teldeLinPanel);
		// The panel is initialised after it joins the frame and before the frame is sized.
		teldeLinPanel.initialize();
		/* set frame properties */
		frame.setSize(settings.getPropertyInt("frameSizeHorizontal"), 
				settings.getPropertyInt("frameSizeVertical"));
		/* set frame position */
		if (settings.getPropertyBoolean("frameCentered")) {
			frame.setLocationRelativeTo(null);
		} else {
			frame.setLocation(settings.getPropertyInt("framePosHorizontal"), 
					settings.getPropertyInt("framePosVertical"));
		}
		if (!(settings.getPropertyBoolean("frameResizable"))) {
			frame.setResizable(false);
		}
		// Both keys are forced to FALSE whatever the ini file says.
		settings.setPropertyQuiet("frameAlwaysOnTop", "FALSE");
		settings.setPropertyQuiet("frameUndecorated", "FALSE");
		frame.setIconImage(new ImageIcon(TeldeLin.class.getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage());
		// Devices start only once the frame is visible.
		frame.setVisible(true);
		/*--- start devices *---*/
		teldeLinPanel.startDevices();
	}
	
}
