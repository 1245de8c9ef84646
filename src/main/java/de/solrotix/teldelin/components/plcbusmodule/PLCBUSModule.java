/*
 * Shows one device on a PLCBUS power-line bus as a Swing panel with a state label, on/off buttons,
 * brighten/dim buttons and a slider, arranged in one of five modes (dimmer, lamp, relay, shutter,
 * scene). The public constructor only loads the localized texts and acts as a factory: getInstance
 * builds a panel per address that looks up the bus device, and init must run next to build the
 * widgets and read its settings, all stored under keys prefixed by the address. Button, slider and
 * double-click events each start an ActionTask thread that sends a bus command and updates the
 * display only if the send succeeds. Bus state events reach statePerformed, which filters them by
 * house code and unit or scene address and may start fade animations on their own threads. The
 * keys in settingKeys are copied, exported and deleted together.
 */
package de.solrotix.teldelin.components.plcbusmodule;

import de.solrotix.teldelin.components.JMenuItemCopy;
import de.solrotix.teldelin.components.JMenuItemDelete;
import de.solrotix.teldelin.components.JMenuItemExport;
import de.solrotix.teldelin.components.JMenuItemInToForeground;
import de.solrotix.teldelin.components.JMenuItemInvisible;
import de.solrotix.teldelin.components.JMenuItemName;
import de.solrotix.teldelin.components.grouppanel.GroupPanel;
import de.solrotix.teldelin.devices.plcbus.PLCBUS;
import de.solrotix.teldelin.devices.plcbus.panels.DimSetupFrame;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;
import de.solrotix.utilities.config.Settings;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PLCBUSModule extends JPanel
    implements
	TeldeLinComponent,
	StateListener,
	ActionListener,
	MouseListener {

    /**
     * Suffixes appended to the address to form this component's settings keys; clone, delete and
     * export walk this array, so a new per-address setting is only copied, exported and removed if
     * its suffix is listed here.
     */
    private static final String[] settingKeys = new String[]{"Is", "Instance",
	"DimmerStep", "LabelButtonOn", "LabelButtonOff", "OnColor", "Visible",
	"FontPoints", "FontStyle", "Transparent", "Border", "Width", "Height",
	"X", "Y", "PLCBUS", "SceneAddresses", "Animation"};

    /**
     * Prefix of every settings key of this component; the bare address key holds the displayed
     * label, and the factory instance built by the public constructor leaves it null.
     */
    String address;

    // Komponentendaten
    String houseCode;
    /**
     * Null unless init finds a stored bus address; every ActionTask branch and statePerformed
     * check unitCode for null before touching the bus.
     */
    String unitCode;
    /**
     * Third token of the stored PLCBUS value, passed along with house and unit code in every bus
     * call.
     */
    String busNumber;
    String label;
    /**
     * Whether the panel currently shows the device as on; for a shutter, updateOnState and
     * updateOffState leave it unchanged.
     */
    boolean stateOn;
    /**
     * Shared settings store; reads use "NULL" or another default as the value for an absent key.
     */
    Settings settings;
    /**
     * Built once by the public constructor; getInstance hands the same bundle to every panel it
     * creates.
     */
    private ResourceBundle bundle; // Auswahl der Lokalisation
    /**
     * Brightness on the slider's 0 to 100 scale, starting at 100; it is the target of the fade-in
     * animation. dimSpeed, starting at 3, is sent with presetDim and multiplies the animation
     * delay per step.
     */
    int dimLevel; // aktueller Status-Level (wird verwendet um Helligkeit
	    // einzustellen)
    int dimSpeed; // aktuelle Dimmer-Geschwindigkeit
    /**
     * One of "dimmer", "lamp", "relay", "shutter" or "scene", mirrored in the address + "Instance"
     * setting by the show methods.
     */
    String instance;
    private Font font;
    /**
     * Set false while an on, off or slider action is being sent, so statePerformed drops the bus's
     * own status reply for that command.
     */
    boolean eventsEnabled;

    // Bedienelemente
    JLabel stateLabel;
    /**
     * Placed in the same grid cell as stateLabel; the show methods keep only one of the two
     * visible.
     */
    private JLabel sceneLabel;
    JButton onButton;
    JButton brightenButton;
    JSlider dimSlider;
    JButton stopButton;
    private JLabel infoLabel;
    JButton dimButton;
    JButton offButton;

    // Frames
    JFrame propertiesFrame;
    /**
     * Cached editor windows, reused by the popup menu; clearSceneFrame and clearPropertiesFrame
     * reset them so the next menu choice builds a fresh frame.
     */
    JFrame sceneFrame;
    JFrame setupFrame;

    /**
     * Extra unit codes whose bus events statePerformed treats as its own, filled by
     * loadSceneAddresses.
     */
    private ArrayList sceneAddresses;
    /**
     * Stays null when no device named "PLCBUS" is in the module list; init then returns at once
     * and no widgets exist.
     */
    PLCBUS bus;

    /**
     * Factory constructor: address, widgets and bus stay unset, only the texts are loaded. The
     * defaults come from the classpath and the language file from the working directory; if either
     * step throws, the bundle is rebuilt from the defaults alone, and if that also fails it stays
     * null.
     */
    public PLCBUSModule(Settings settings) {
	this.settings = settings;

	// Sprachdatei laden
	String className = "PLCBUSModule";
	// Relative path built from the global "language" setting, resolved against the current working
	// directory rather than the classpath.
	String langFileName = "components/" + className + "_"
		+ this.settings.getProperty("language") + ".lng";
	try {
	    // default-Datei laden
	    Properties properties = new Properties();
	    URL url = getClass().getResource(
		    "/de/solrotix/teldelin/components/"
			    + className.toLowerCase() + "/resources/default.lng");
	    // The defaults are loaded first so that keys in the language file overwrite them, while
	    // keys it lacks keep their default text.
	    InputStream defaultIn = url.openConnection().getInputStream();
	    try {
		properties.load(defaultIn);
	    } finally {
		defaultIn.close();
	    }
	    // Wenn vorhanden spezielle Sprache laden
	    FileInputStream in = new FileInputStream(langFileName);
	    // A missing language file throws out of the constructor above and lands in the fallback
	    // branch below.
	    try {
		properties.load(in);
	    } finally {
		in.close();
	    }
	    // umwandeln in InputStream
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // PropertyResourceBundle is built from a stream, so the merged Properties are written to
	    // bytes and read back.
	    properties.store(baos, "");
	    ByteArrayInputStream bais = new ByteArrayInputStream(baos
		    .toByteArray());
	    // Eigenschaften speichern
	    this.bundle = new PropertyResourceBundle(bais);
	} catch (Exception fileEx) {
	    // Fehler beim Laden der Sprache -> nur "defaults" laden
	    try {
		// Fallback: same default resource, read directly into the bundle.
		URL url = getClass()
			.getResource(
				"/de/solrotix/teldelin/components/"
					+ className.toLowerCase() + "/resources/default.lng");
		InputStream is = url.openConnection().getInputStream();
		this.bundle = new PropertyResourceBundle(is);
	    } catch (Exception defEx) {
		// defaults auch nicht ladbar
	    }
	}
    }

    /**
     * Per-address constructor used by getInstance; the display starts off at level 100 with speed
     * 3, and the widgets are built later by init.
     */
    private PLCBUSModule(ArrayList moduleArrayList, String moduleAddress,
	    Settings settings, ResourceBundle bundle) {
	this.address = moduleAddress;
	this.settings = settings;
	this.bundle = bundle;
	// With no stored label the address itself is shown as the title.
	this.label = this.settings.getProperty(this.address, this.address);
	this.stateOn = false;
	this.dimLevel = 100;
	this.dimSpeed = 3;
	this.eventsEnabled = true;
	this.propertiesFrame = null;
	this.setupFrame = null;
	this.bus = null;

	// Andere Geräte durchsuchen um PLCBUS-Modul zu finden
	Iterator iter = moduleArrayList.iterator();
	// Only the first device whose name is exactly "PLCBUS" is used; any later ones are ignored.
	while (iter.hasNext()) {
	    TeldeLinDevice device = (TeldeLinDevice) iter.next();
	    if (device.getName().equals("PLCBUS")) {
		this.bus = (PLCBUS) device;
		// erstes gefundenes PLCBUS-Modul verwenden
		return;
	    }
	}
    }

    /* Implementation der TeldeLinComponent-Schnittstelle */
    public TeldeLinComponent getInstance(ArrayList moduleArrayList,
	    String moduleAddress, Settings settings) {
	// Each new panel shares this factory's bundle instead of loading the language files again.
	return new PLCBUSModule(moduleArrayList, moduleAddress, settings,
		bundle);
    }

    /**
     * Text for this component type in the program's menus, taken from the localized bundle.
     */
    public String getMenuName() {
	return bundle.getString("Popup.Name");
    }

    public final ResourceBundle getBundle() {
	return bundle;
    }

    /**
     * Builds and wires all widgets and applies the stored mode, size, position, bus address, scene
     * addresses, transparency and visibility. It must run before any show or update method or
     * statePerformed, since they use the widgets it creates; clone calls it again after copying
     * settings.
     */
    public void init() {
	// Keine Initialisierung wenn kein PLCBUS-Modul gefunden wurde
	if (bus == null) {
	    return;
	}

	// Schriftart bestimmen
	int fontSize = settings.getPropertyInt(address + "FontPoints", "-1");
	// A FontPoints value of -1 (the default) keeps the panel's own font size; for example 14 gives
	// a 14-point font with the panel font's name and style.
	if (fontSize >= 0) {
	    // Schriftgröße individuell
	    font = new Font(getFont().getName(), getFont().getStyle(),
		    fontSize);
	} else {
	    // Standard-Schriftart
	    font = getFont();
	}
	// Unknown style texts leave Font.PLAIN; BOLDITALIC adds the constants, 1 + 2 = 3, which Font
	// reads as bold italic.
	String fontStylePropText = settings.getProperty(address + "FontStyle",
		"PLAIN");
	int fontStyle = Font.PLAIN;
	if (fontStylePropText.equals("PLAIN")) {
	    fontStyle = Font.PLAIN;
	} else if (fontStylePropText.equals("BOLD")) {
	    fontStyle = Font.BOLD;
	} else if (fontStylePropText.equals("ITALIC")) {
	    fontStyle = Font.ITALIC;
	} else if (fontStylePropText.equals("BOLDITALIC")) {
	    fontStyle = Font.BOLD + Font.ITALIC;
	}
	// The chosen style replaces the style from the size step, keeping name and size.
	font = new Font(font.getName(), fontStyle, font.getSize());

	// Layout
	setLayout(new GridBagLayout());

	// Rand einrichten
	updateBorder();

	// Texte
	stateLabel = new JLabel("  ");
	// The label must be opaque or the background colors set by updateOnState would not be painted.
	stateLabel.setOpaque(true);
	stateLabel.setFont(new Font("Arial", Font.BOLD, 18));
	stateLabel.setHorizontalAlignment(SwingConstants.CENTER);
	sceneLabel = new JLabel("  ");
	sceneLabel.setFont(new Font("Arial", Font.BOLD, 24));
	sceneLabel.setVisible(false);

	// Schaltflächen
	onButton = new JButton("");
	offButton = new JButton("");
	// The stop button and info label are hidden until a show method decides the mode.
	stopButton = new JButton(bundle
		.getString("PLCBUSModule.Button.Stop"));
	stopButton.setVisible(false);
	infoLabel = new JLabel(" ");
	infoLabel.setVisible(false);
	// Icon file names can be overridden by global settings keys; they are looked up in this
	// component's resources folder.
	ImageIcon upArrow = new ImageIcon(getClass().getResource(
		"/de/solrotix/teldelin/components/plcbusmodule/resources/"
			+ settings.getProperty("labelButtonBrightGifFile",
				"upArrow.gif")));
	brightenButton = new JButton(upArrow);
	ImageIcon downArrow = new ImageIcon(getClass()
		.getResource(
			"/de/solrotix/teldelin/components/plcbusmodule/resources/"
				+ settings.getProperty("labelButtonDimGifFile",
					"downArrow.gif")));
	dimButton = new JButton(downArrow);

	// Schieberegler
	dimSlider = new JSlider(JSlider.VERTICAL, 0, 100, 0);

	// Größe der Elemente setzen
	stateLabel.setPreferredSize(new Dimension(160, 40));
	// The slider, created vertical over 0 to 100 to match dimLevel, gets a fixed preferred size
	// and a 160 by 40 state label above it.
	dimSlider.setPreferredSize(new Dimension(100, 50));

	// Constraints
	GridBagConstraints gridBagConstr = new GridBagConstraints();

	// Elemente platzieren //
	gridBagConstr.weightx = 100; // alle Elemente bekommen maximal die
				    // gleiche Fläche
				    // innerhalb der Spalte
	gridBagConstr.weighty = 0;
	// Rows from top: 0 state or scene label, 1 on, 2 brighten, 3 slider or stop button or info
	// label, 4 dim, 5 off; the show methods make one component per shared cell visible.
	gridBagConstr.fill = GridBagConstraints.BOTH;
	gridBagConstr.anchor = GridBagConstraints.CENTER;
	// Text
	addComponent(stateLabel, gridBagConstr, 0, 0, 5, 1);
	// Row 0 gets no extra height (weighty 0); from here on weighty 100 lets the buttons share the
	// spare height.
	addComponent(sceneLabel, gridBagConstr, 0, 0, 5, 1);
	gridBagConstr.weighty = 100;
	// Taster
	addComponent(onButton, gridBagConstr, 0, 1, 5, 1);
	addComponent(offButton, gridBagConstr, 0, 5, 5, 1);

	// Schieberegler
	gridBagConstr.fill = GridBagConstraints.VERTICAL;
	// The slider only stretches vertically so it keeps its narrow width in the five-column row.
	addComponent(dimSlider, gridBagConstr, 0, 3, 5, 1);
	gridBagConstr.fill = GridBagConstraints.BOTH;
	// Stop button and info label get 10-pixel top and bottom insets; the arrow buttons after them
	// get 5 and 10.
	gridBagConstr.insets = new Insets(10, 0, 10, 0);
	addComponent(stopButton, gridBagConstr, 0, 3, 5, 1);
	addComponent(infoLabel, gridBagConstr, 0, 3, 5, 1);
	gridBagConstr.insets = new Insets(5, 10, 5, 10);
	// Taster
	addComponent(brightenButton, gridBagConstr, 1, 2, 3, 1);
	// The arrow buttons start in column 1 and span 3 columns, so they are narrower than the
	// full-width rows.
	addComponent(dimButton, gridBagConstr, 1, 4, 3, 1);

	// Tasten-/Mausaktivitäten
	addMouseListener(this);
	// The panel, the state label, the on/off buttons and the slider listen for mouse events: popup
	// menus, double-click status request and slider release.
	stateLabel.addMouseListener(this);
	onButton.addMouseListener(this);
	offButton.addMouseListener(this);
	onButton.addActionListener(this);
	offButton.addActionListener(this);
	brightenButton.addActionListener(this);
	dimButton.addActionListener(this);
	stopButton.addActionListener(this);
	dimSlider.addMouseListener(this);
	// Registers statePerformed for all bus status events; filtering by address happens there.
	bus.addStateListener(this);

	// Buttons sollen keinen Fokus bekommen
	stateLabel.setFocusable(false);
	// None of the controls take keyboard focus.
	onButton.setFocusable(false);
	offButton.setFocusable(false);
	brightenButton.setFocusable(false);
	dimButton.setFocusable(false);
	stopButton.setFocusable(false);
	dimSlider.setFocusable(false);

	// Darstellung auf den gespeicherten Typ einstellen
	instance = settings.getProperty(address + "Instance", "NULL");
	// A first run stores "dimmer" as the mode; an unknown stored value calls no show method, so
	// the widgets stay as created above, with empty on/off texts.
	if (instance.equals("NULL")) {
	    settings.setProperty(address + "Instance", "dimmer");
	    showDimmer();
	} else {
	    if (instance.equals("dimmer")) {
		showDimmer();
	    } else if (instance.equals("lamp")) {
		showLamp();
	    } else if (instance.equals("relay")) {
		showRelay();
	    } else if (instance.equals("shutter")) {
		showShutter();
	    } else if (instance.equals("scene")) {
		showScene();
	    }
	}

	// Position und Größe am Desktop bestimmen
	int posX = settings.getPropertyInt(address + "X", "200");
	// Defaults place the panel at 200, 150 with a size of 80 by 220.
	int posY = settings.getPropertyInt(address + "Y", "150");
	int width = settings.getPropertyInt(address + "Width", "80");
	int heigth = settings.getPropertyInt(address + "Height", "220");
	setSize(width, heigth);
	setLocation(posX, posY);

	// Adresse des Geräts auf dem PLCBUS bestimmen
	String busAddress = settings.getProperty(address + "PLCBUS", "NULL");
	// The stored bus address is house code, unit code and bus number separated by spaces; for
	// example "A 3 1" gives houseCode "A", unitCode "3" and busNumber "1".
	if (!busAddress.equals("NULL")) {
	    String[] tmp = busAddress.split(" ");
	    houseCode = tmp[0];
	    unitCode = tmp[1];
	    busNumber = tmp[2];
	} else {
	    // Without a stored bus address all three codes are null, which disables every bus command
	    // and status event.
	    houseCode = null;
	    unitCode = null;
	    busNumber = null;
	}

	// Abhängige Geräteadressen einlesen
	sceneAddresses = new ArrayList();
	// The list must exist before loadSceneAddresses, which only clears and fills it.
	loadSceneAddresses();

	// Gespeicherter Transparenz-Status
	boolean transparent = settings.getPropertyBoolean(address
		+ "Transparent", false);
	// Transparent panels let the parent show through behind the controls.
	if (transparent) {
	    setOpaque(false);
	} else {
	    setOpaque(true);
	}

	// Gespeicherte Sichtbarkeit
	boolean visible = settings.getPropertyBoolean(address + "Visible", true);
	// Hiding goes through the overridden setVisible, which keeps the Visible setting in step.
	if (!visible) {
	    setVisible(false);
	}

    }

    /**
     * Sets position and horizontal span on the shared constraints object; fill, weights and insets
     * set earlier stay in effect, and the height argument is not used, gridheight always being 1.
     */
    private void addComponent(Component comp,
	    GridBagConstraints gridBagConstr, int x, int y, int width,
	    int height) {
	gridBagConstr.gridx = x;
	gridBagConstr.gridy = y;
	gridBagConstr.gridwidth = width;
	gridBagConstr.gridheight = 1;
	add(comp, gridBagConstr);
    }

    /**
     * Rebuilds sceneAddresses from the semicolon-separated setting; clearing first means repeated
     * calls do not add duplicates.
     */
    public final void loadSceneAddresses() {
	sceneAddresses.clear();
	String propSceneAddresses = settings.getProperty(address
		+ "SceneAddresses", "NULL");
	if (!propSceneAddresses.equals("NULL")) {
	    // Whitespace around semicolons is dropped: "3; 5 ;7" gives "3", "5" and "7".
	    String[] tmp = propSceneAddresses.split("\\s*;\\s*");
	    for (String text1 : tmp)
		// Liste füllen
		sceneAddresses.add(text1);
	}
    }

    // Darstellung des dimmbaren Geräts
    public final void showDimmer() {
	// Gerätetyp
	instance = "dimmer";
	// The show methods write the mode back only when it differs; init stores an Instance value
	// before any show method runs, so this lookup has a value.
	if (!settings.getProperty(address + "Instance").equals("dimmer")) {
	    settings.setProperty(address + "Instance", "dimmer");
	}

	// Komponenten zur Darstellung verwenden
	stateLabel.setVisible(true);
	// Dimmer mode shows every control except the scene label, stop button and info label.
	sceneLabel.setVisible(false);
	brightenButton.setVisible(true);
	dimSlider.setVisible(true);
	stopButton.setVisible(false);
	infoLabel.setVisible(false);
	dimButton.setVisible(true);
	offButton.setVisible(true);

	// Texte der Tasten
	onButton.setText(settings.getProperty(address + "LabelButtonOn",
		bundle.getString("PLCBUSModule.Button.On")));
	// A per-address label replaces the localized default text.
	offButton.setText(settings.getProperty(address + "LabelButtonOff",
		bundle.getString("PLCBUSModule.Button.Off")));

	// Icons
	onButton.setIcon(null);
	// Icons are cleared in case the panel was in shutter mode before.
	offButton.setIcon(null);
    }

    // Darstellung des einfachen Leuchtmittels
    public final void showLamp() {
	// Gerätetyp
	instance = "lamp";
	// Lamp mode hides all dimming controls; the visible info label keeps row 3 occupied.
	if (!settings.getProperty(address + "Instance").equals("lamp")) {
	    settings.setProperty(address + "Instance", "lamp");
	}

	// Komponenten zur Darstellung verwenden
	stateLabel.setVisible(true);
	sceneLabel.setVisible(false);
	// Relay mode shows exactly the same controls as lamp mode; only the stored mode differs.
	brightenButton.setVisible(false);
	dimSlider.setVisible(false);
	stopButton.setVisible(false);
	infoLabel.setVisible(true);
	dimButton.setVisible(false);
	offButton.setVisible(true);

	// Texte der Tasten
	onButton.setText(settings.getProperty(address + "LabelButtonOn",
		bundle.getString("PLCBUSModule.Button.On")));
	offButton.setText(settings.getProperty(address + "LabelButtonOff",
		bundle.getString("PLCBUSModule.Button.Off")));

	// Icons
	onButton.setIcon(null);
	offButton.setIcon(null);
    }

    // Darstellung des Relais
    public final void showRelay() {
	// Gerätetyp
	instance = "relay";
	// Relay is recorded separately so updateOnState can pick its default color.
	if (!settings.getProperty(address + "Instance").equals("relay")) {
	    settings.setProperty(address + "Instance", "relay");
	}

	// Komponenten zur Darstellung verwenden
	stateLabel.setVisible(true);
	sceneLabel.setVisible(false);
	brightenButton.setVisible(false);
	dimSlider.setVisible(false);
	stopButton.setVisible(false);
	infoLabel.setVisible(true);
	dimButton.setVisible(false);
	offButton.setVisible(true);

	// Texte der Tasten
	onButton.setText(settings.getProperty(address + "LabelButtonOn",
		bundle.getString("PLCBUSModule.Button.On")));
	offButton.setText(settings.getProperty(address + "LabelButtonOff",
		bundle.getString("PLCBUSModule.Button.Off")));

	// Icons
	onButton.setIcon(null);
	offButton.setIcon(null);
    }

    // Darstellung des Rollladens
    public final void showShutter() {
	// Gerätetyp
	instance = "shutter";
	// Shutter mode uses the arrow buttons for step up and step down and shows the stop button.
	if (!settings.getProperty(address + "Instance").equals("shutter")) {
	    settings.setProperty(address + "Instance", "shutter");
	}

	// Komponenten zur Darstellung verwenden
	stateLabel.setVisible(true);
	sceneLabel.setVisible(false);
	// brightenButton and dimButton send step commands followed by stop for this mode in
	// ActionTask.
	brightenButton.setVisible(true);
	dimSlider.setVisible(false);
	stopButton.setVisible(true);
	infoLabel.setVisible(false);
	dimButton.setVisible(true);
	dimButton.setVisible(true);
	offButton.setVisible(true);

	// Texte der Tasten
	onButton.setText(settings.getProperty(address + "LabelButtonOn"));
	// Shutter buttons have no localized default; with no stored label the text comes from the
	// settings lookup without a default and the buttons rely on the icons below.
	offButton.setText(settings.getProperty(address + "LabelButtonOff"));

	// Icons
	ImageIcon upArrow = new ImageIcon(getClass()
		.getResource(
			"/de/solrotix/teldelin/components/plcbusmodule/resources/"
				+ settings.getProperty("labelButtonUpGifFile",
					"upArrowEnd.gif")));
	// The on and off buttons get end-position arrow icons, file names overridable by global
	// settings keys.
	onButton.setIcon(upArrow);
	ImageIcon downArrow = new ImageIcon(getClass()
		.getResource(
			"/de/solrotix/teldelin/components/plcbusmodule/resources/"
				+ settings.getProperty("labelButtonDownGifFile",
					"downArrowEnd.gif")));
	offButton.setIcon(downArrow);
    }

    // Darstellung der Szene
    public final void showScene() {
	// Gerätetyp
	instance = "scene";
	// Scene mode swaps the state label for the large scene label and uses scene texts on the
	// buttons.
	if (!settings.getProperty(address + "Instance").equals("scene")) {
	    settings.setProperty(address + "Instance", "scene");
	}

	// Komponenten zur Darstellung verwenden
	stateLabel.setVisible(false);
	// In scene mode the on and off buttons send sceneOn and sceneOff rather than switch commands.
	sceneLabel.setVisible(true);
	brightenButton.setVisible(false);
	dimSlider.setVisible(false);
	stopButton.setVisible(false);
	infoLabel.setVisible(true);
	dimButton.setVisible(false);
	offButton.setVisible(true);

	// Texte der Tasten
	onButton.setText(settings.getProperty(address + "LabelButtonOn",
		bundle.getString("PLCBUSModule.Button.SceneOn")));
	offButton.setText(settings.getProperty(address + "LabelButtonOff",
		bundle.getString("PLCBUSModule.Button.SceneOff")));

	// Icons
	onButton.setIcon(null);
	offButton.setIcon(null);
    }

    /**
     * Paints the on state; it does nothing while the panel is hidden. All modes except shutter
     * also set stateOn.
     */
    public final void updateOnState() {
	if (isVisible()) {
	    // Beim Rollladen ändert die Meldung den Status nicht
	    if (!instance.equals("shutter")) {
		// For a shutter an on message only changes the display, not the stored state.
		stateOn = true;
	    }
	    Color color = null;
	    // Dimmer schaltbare Geräte
	    if (instance.equals("dimmer")) {
		// A dimmer's color follows the slider: value 0 gives RGB 255, 155, 100 and value 100 gives
		// 255, 255, 0; the 0 to 100 slider range keeps every component within 0 to 255.
		stateLabel.setText(bundle.getString("PLCBUSModule.State.On"));
		color = new Color(255, 155 + dimSlider.getValue(),
			100 - dimSlider.getValue());
		// Normale nicht schaltbare Geräte
	    } else {
		// Other modes use the stored OnColor if present, otherwise a default per mode: yellow for
		// lamp, cyan for shutter, green for relay and scene.
		String colorCode = settings.getProperty(address + "OnColor",
			"NULL");
		if (!colorCode.equals("NULL")) {
		    // OnColor is stored as a decimal integer that Color reads as packed RGB.
		    color = new Color(Integer.parseInt(colorCode));
		}
		// Lampe
		if (instance.equals("lamp")) {
		    stateLabel.setText(bundle.getString("PLCBUSModule.State.On"));
		    if (color == null) {
			color = Color.YELLOW;
		    }
		    // Rollladen
		} else if (instance.equals("shutter")) {
		    stateLabel.setText(bundle
			    .getString("PLCBUSModule.State.ShutterOpen"));
		    if (color == null) {
			color = Color.CYAN;
		    }
		    // Relais und Szene
		} else {
		    stateLabel.setText(bundle.getString("PLCBUSModule.State.On"));
		    if (color == null) {
			color = Color.GREEN;
		    }
		}
	    }
	    stateLabel.setBackground(color);
	    // A darker shade of the on color gives the etched border its shadow line.
	    Color darkBorder = color.darker();
	    // With borders enabled the title border is redrawn in the on color; otherwise an empty
	    // border is set.
	    boolean border = settings.getPropertyBoolean(address + "Border",
		    true);
	    if (border) {
		setBorder(BorderFactory.createTitledBorder(BorderFactory
			.createEtchedBorder(color, darkBorder), label,
			TitledBorder.CENTER,
			TitledBorder.TOP, font));
		if (!border) {
		    settings.remove(address + "Border");
		}
	    } else {
		setBorder(BorderFactory.createEmptyBorder());
		if (border) {
		    settings.setProperty(address + "Border", false);
		}
	    }
	    repaint();
	}
    }

    /**
     * Paints the off state; like updateOnState it does nothing while hidden.
     */
    public final void updateOffState() {
	if (isVisible()) {
	    // Rollladen-Info-Meldung ignorieren
	    if (!instance.equals("shutter")) {
		stateOn = false;
	    }
	    // The slider always returns to 0 in the off state, whatever dimLevel holds.
	    dimSlider.setValue(0);
	    stateLabel.setText(bundle.getString("PLCBUSModule.State.Off"));
	    stateLabel.setBackground(UIManager.getColor(new JLabel()));
	    // Restores the neutral title border that replaces the colored one from updateOnState.
	    updateBorder();
	}
    }

    /**
     * Called when the properties window closes, so the next menu choice creates a new one.
     */
    public final void clearPropertiesFrame() {
	propertiesFrame = null;
    }

    /**
     * Called when the scene editor closes, so the next menu choice creates a new one.
     */
    public final void clearSceneFrame() {
	sceneFrame = null;
    }

    /**
     * Font used for the border title; updateBorder and updateOnState read it.
     */
    public final void setCustomFont(Font font) {
	this.font = font;
    }

    public final Font getCustomFont() {
	return font;
    }

    public String getAddress() {
	return address;
    }

    /**
     * The setters change the in-memory bus address only; they do not write the PLCBUS setting.
     */
    public final void setHouseCode(String code) {
	houseCode = code;
    }

    public final void setUnitCode(String code) {
	unitCode = code;
    }

    public final void setBusNumber(String code) {
	busNumber = code;
    }

    /**
     * Reflects the display state, which may lag the device during animations.
     */
    public final boolean isOn() {
	return stateOn;
    }

    public final String getInstanceType() {
	return instance;
    }

    /**
     * Listeners get the old and the new label because the event fires before label changes.
     */
    @Override
    public void setName(String name) {
	firePropertyChange("name", label, name);
	label = name;
	// A null or empty name removes the key, so a later panel built for this address shows the
	// address as its title.
	if (name == null || name.equals("")) {
	    settings.remove(address);
	} else {
	    settings.setProperty(address, label);
	}
	// The title border is redrawn to show the new label.
	updateBorder();
    }

    @Override
    public String getName() {
	return label;
    }

    /* Modulspezifische Funktionen */

    public final void updateBorder() {
	// Border defaults to true when the key is absent.
	boolean border = settings.getPropertyBoolean(address + "Border", true);
	// Border
	if (border) {
	    setBorder(BorderFactory.createTitledBorder(BorderFactory
		    .createEtchedBorder(), label,
		    TitledBorder.CENTER,
		    TitledBorder.TOP, font));
	    if (!border) {
		settings.remove(address + "Border");
	    }
	} else {
	    setBorder(BorderFactory.createEmptyBorder());
	    if (border) {
		settings.setProperty(address + "Border", false);
	    }
	}
	repaint();
    }

    /**
     * Only the on and off button labels are persisted; text set on any other button is not saved.
     */
    public final void setButtonLabel(JButton button, String labelText) {
	button.setText(labelText);
	if (button == onButton) {
	    settings.setProperty(address + "LabelButtonOn", labelText);
	}
	if (button == offButton) {
	    settings.setProperty(address + "LabelButtonOff", labelText);
	}
    }

    private void setSliderValue(int value) {
	dimSlider.setValue(value);
    }

    /**
     * Copies the label and every listed setting that exists under copyAddress to this panel's
     * address, keeping this panel's own values for keys copyAddress lacks, then runs init to apply
     * them.
     */
    public void clone(String copyAddress) {
	// Bezeichnungen sichern
	String label = settings.getProperty(copyAddress, "NULL");
	if (!label.equals("NULL")) {
	    this.label = label;
	    settings.setProperty(address, label);
	}
	// Alle Einträge in der Setup-Datei
	for (String element : settingKeys) {
	    // "NULL" marks a key absent at the source, which is then skipped.
	    String setting = settings.getProperty(copyAddress + element, "NULL");
	    if (!setting.equals("NULL")) {
		settings.setProperty(address + element, setting);
	    }
	}
	// Erscheinungsbild anpassen
	init();
	return;
    }

    /**
     * Removes the label key and every listed setting, then asks the parent to drop the panel; the
     * parent must be a GroupPanel or the cast throws.
     */
    public void delete() {
	settings.remove(address);
	for (String setting : settingKeys) {
	    settings.remove(address + setting);
	}
	// Komponente entfernen
	((GroupPanel) getParent()).deleteComponent(this);
	return;
    }

    /**
     * Writes one line per stored key as "Ex" + key + "=" + value, for example address "M1" with
     * Width 80 writes "ExM1Width=80". Any exception returns false, leaving lines already written
     * in the writer.
     */
    public boolean export(BufferedWriter writer) {
	try {
	    String exportText = settings.getProperty(address, "NULL");
	    if (!exportText.equals("NULL")) {
		writer.write("Ex" + address + "=" + exportText);
		writer.newLine();
	    }
	    for (String element : settingKeys) {
		exportText = settings.getProperty(address + element, "NULL");
		if (!exportText.equals("NULL")) {
		    writer.write("Ex" + address + element + "=" + exportText);
		    writer.newLine();
		}
	    }
	} catch (Exception fileError) {
	    return false;
	}
	return true;
    }

    /**
     * Steps the slider one unit per pause of animationDelay times dimSpeed milliseconds; with
     * delay 10 and speed 3, fading in to 100 takes 99 steps of 30 ms. It runs on the calling
     * thread, an ActionTask or a thread from statePerformed, and synchronizes on the panel like
     * the brighten and dim steps.
     */
    private synchronized void animateDim(boolean on) {
	boolean animation = settings.getPropertyBoolean(address + "Animation",
		true);
	// Licht dimmen bis Wunschhelligkeit erreicht ist (bzw. Fenster ganz
	// öffnen)
	if (on) {
	    if (animation) {
		// Fade-in runs from 1 up to dimLevel; the do-while always takes at least one step.
		int level = 1;
		int targetLevel = dimLevel;
		setSliderValue(level);
		updateOnState();
		do {
		    try {
			TimeUnit.MILLISECONDS.sleep(settings
				.getPropertyInt("animationDelay")
				* dimSpeed);
		    } catch (InterruptedException i) {
		    }
		    setSliderValue(++level);
		    updateOnState();
		} while (level < targetLevel);
	    } else {
		// Without animation the slider jumps straight to dimLevel.
		setSliderValue(dimLevel);
		updateOnState();
	    }
	    // Licht ausschalten/schließen
	} else {
	    if (animation) {
		// Fade-out starts one below dimLevel and counts down to 0.
		int luxLevel = dimLevel - 1;
		setSliderValue(luxLevel);
		updateOnState();
		// updateOnState sets stateOn to true for non-shutter modes, so it is reset right after the
		// first step as well.
		stateOn = false;
		do {
		    try {
			TimeUnit.MILLISECONDS.sleep(settings
				.getPropertyInt("animationDelay")
				* dimSpeed);
		    } catch (InterruptedException i) {
		    }
		    setSliderValue(--luxLevel);
		    updateOnState();
		    // Nach jedem Schritt muß 'stateOn' false bleiben
		    stateOn = false;
		} while (luxLevel > 0);
	    }
	    // Darstellung: Das Licht/Fenster gilt erst beim Erreichen des
	    // Level 0 als ausgeschaltet/geschlossen
	    updateOffState();
	}
    }

    /* Implementation der Listener-Schnittstellen */
    private static class ActionTask extends Thread {
	/**
	 * The AWT event that started this task; run dispatches on its source.
	 */
	private AWTEvent event;
	private PLCBUSModule module;

	/**
	 * Each event gets its own thread, started by the constructor, so bus round trips and animation
	 * pauses run off the event dispatch thread; creating the task is all a caller does.
	 */
	public ActionTask(PLCBUSModule module, AWTEvent event) {
	    super();
	    this.module = module;
	    this.event = event;
	    start();
	}

	/**
	 * Exactly one of the branches below is taken per event source; for every branch that sends, a
	 * failed send leaves the display unchanged.
	 */
	public void run() {
	    Object source = event.getSource();
	    // Aktion für Licht heller (einschalten, heller dimmen)
	    if (source == module.brightenButton) {
		// Without a configured unit code no command is sent.
		if (module.unitCode != null) {
		    // Shutter: a brighten (upward) command is followed by stop, so the shutter moves one
		    // step; the display only changes if both sends succeed.
		    if (module.instance.equals("shutter")) {
			// Aufwärts-Befehl senden
			boolean ok = module.bus.brightenUnit(module.houseCode, module.unitCode, 3,
				module.busNumber);
			if (ok) {
			    // Stop senden
			    ok = module.bus.stopDimming(module.houseCode, module.unitCode,
				    module.busNumber);
			}
			if (!ok) {
			    return;
			}
			module.updateOnState();
		    } else {
			// DimmerStep defaults to 10; the new level is clamped at 100, so 40 becomes 50 and 95
			// becomes 100.
			int dimStep = module.settings.getPropertyInt(module.address
				+ "DimmerStep", "10");
			// Locking the panel keeps a level step from running during an animateDim call or
			// another step.
			synchronized (module) {
			int newLevel;
			if (module.dimLevel + dimStep >= 100) {
			    newLevel = 100;
			} else {
			    newLevel = module.dimLevel + dimStep;
			}
			boolean dimmed = module.bus.presetDim(module.houseCode,
				module.unitCode, newLevel, module.dimSpeed,
				module.busNumber);
			// dimLevel and the slider change only after the bus accepts the preset.
			if (dimmed) {
			    module.dimLevel = newLevel;
			    module.dimSlider.setValue(module.dimLevel);
			    module.updateOnState();
			} else {
			    return;
			}
			}
		    }
		}
		// Aktion für Licht dunkler (ausschalten, dunkler dimmen)
	    } else if (source == module.dimButton) {
		// Mirror of the brighten branch: shutters step down and stop, dimmers lower the level.
		if (module.unitCode != null) {
		    if (module.instance.equals("shutter")) {
			// Abwärts-Befehl senden
			boolean ok = module.bus.dimUnit(module.houseCode, module.unitCode, 3,
				module.busNumber);
			if (ok) {
			    // Stop senden
			    ok = module.bus.stopDimming(module.houseCode, module.unitCode,
				    module.busNumber);
			}
			if (!ok) {
			    return;
			}
			module.updateOffState();
		    } else {
			int dimStep = module.settings.getPropertyInt(module.address
				+ "DimmerStep", "10");
			synchronized (module) {
			int newLevel;
			// The level is clamped at 0, so 5 with step 10 becomes 0.
			if (module.dimLevel - dimStep <= 0) {
			    newLevel = 0;
			} else {
			    newLevel = module.dimLevel - dimStep;
			}
			boolean dimmed = module.bus.presetDim(module.houseCode,
				module.unitCode, newLevel, module.dimSpeed,
				module.busNumber);
			if (dimmed) {
			    module.dimLevel = newLevel;
			    module.dimSlider.setValue(module.dimLevel);
			    // Reaching level 0 shows the off state instead of a dark on state.
			    if (module.dimLevel != 0) {
				module.updateOnState();
			    } else {
				module.updateOffState();
			    }
			} else {
			    return;
			}
			}
		    }
		}
		// Aktion für Licht ein (erkennt den Gerätetyp des Zielgeräts,
		// um richtigen Befehl zu senden und Visualisierung zu
		// steuern)
	    } else if (source == module.onButton) {
		if (module.unitCode != null) {
		    // Scene commands do not change the display here; the display changes only when
		    // statePerformed receives a status event for the address.
		    if (module.instance.equals("scene")) {
			module.bus.sceneOn(module.houseCode, module.unitCode,
				module.busNumber);
		    } else {
			// Statusmeldungen während der Tasteraktion ignorieren
			module.eventsEnabled = false;
			// PLCBUS-Nachricht senden
			boolean on = module.bus.switchOn(module.houseCode,
				module.unitCode, module.busNumber);
			// Darstellung aktualisieren
			if (on) {
			    // A dimmer switching from off fades in; stateOn is set first so the state reads as
			    // on during the fade. Other modes, or an already-on dimmer, update at once.
			    if (module.instance.equals("dimmer")
				    && !module.stateOn) {
				module.stateOn = true;
				module.animateDim(true);
			    } else {
				module.updateOnState();
			    }
			}
			// Meldungen wieder bearbeiten
			module.eventsEnabled = true;
		    }
		}
		// Aktion für Licht aus (erkennt den Gerätetyp des Zielgeräts,
		// um richtigen Befehl zu senden und Visualisierung zu
		// steuern)
	    } else if (source == module.offButton) {
		// Scene off sends sceneOff and, as with sceneOn, leaves the display to status events.
		if (module.unitCode != null) {
		    if (module.instance.equals("scene")) {
			module.bus.sceneOff(module.houseCode, module.unitCode,
				module.busNumber);
		    } else {
			// Statusmeldungen während der Tasteraktion ignorieren
			module.eventsEnabled = false;
			// A dimmer that is on fades out; any other case shows the off state directly.
			boolean off = module.bus.switchOff(module.houseCode,
				module.unitCode, module.busNumber);
			if (off) {
			    if (module.instance.equals("dimmer")
				    && module.stateOn) {
				module.stateOn = false;
				module.animateDim(false);
			    } else {
				module.updateOffState();
			    }
			}
			// Re-enabled only after animateDim has returned on this thread, so status events stay
			// ignored for the whole fade.
			module.eventsEnabled = true;
		    }
		}
		// Aktion für Rollladen-Stop
	    } else if (source == module.stopButton) {
		// A successful stop shows the shutter's off state.
		if (module.unitCode != null) {
		    boolean on = module.bus.stopDimming(module.houseCode, module.unitCode,
			    module.busNumber);
		    if (on) {
			module.updateOffState();
		    }
		}
		// Aktion für Statusabfrage durch Doppelklick
	    } else if (source == module.stateLabel) {
		// Double-click on the state label asks the device for its status; the reply arrives later
		// through statePerformed.
		if (module.unitCode != null) {
		    module.bus.requestStatus(module.houseCode, module.unitCode,
			    module.busNumber);
		}
	    }
	    // Aktion für Dimm-Steuerung über Schieberegler
	    if (source == module.dimSlider) {
		// Sent on slider release; this is a separate if rather than part of the else-if chain
		// above because the slider is not an action source.
		if (module.unitCode != null) {
		    module.eventsEnabled = false;
		    // The slider's current value is sent as the preset level with the current speed.
		    boolean dimmed = module.bus.presetDim(module.houseCode, module.unitCode,
			    module.dimSlider.getValue(), module.dimSpeed,
			    module.busNumber);
		    // dimLevel follows the slider only if the bus accepted the preset; 0 shows the off
		    // state.
		    if (dimmed) {
			module.dimLevel = module.dimSlider.getValue();
			if (module.dimLevel > 0) {
			    module.updateOnState();
			} else {
			    module.updateOffState();
			}
		    }
		    module.eventsEnabled = true;
		}
	    }
	}
    }

    /**
     * Every button action event is handed to a new ActionTask thread.
     */
    public void actionPerformed(ActionEvent ae) {
	new ActionTask(this, ae);
    }

    /**
     * Opens a configuration popup for the on button, the off button or the panel background; only
     * a popup trigger without Ctrl or Shift while the global configMode setting is true qualifies.
     */
    private void showPopupMenu(MouseEvent me) {
	Object source = me.getSource();
	// Called from both mousePressed and mouseReleased, since AWT platforms report the popup
	// trigger on one or the other.
	if (me.isPopupTrigger() && !me.isControlDown() && !me.isShiftDown()
		&& settings.getPropertyBoolean("configMode")) {
	    // Konfigurationsmenu für die Taster öffnen
	    if (source == onButton) {
		final JPopupMenu menu = new JPopupMenu();
		// Eingabe der Beschriftung
		final JTextField field = new JTextField(onButton.getText(), 20);
		// Each insert or removal saves the whole field text through setButtonLabel, so the label
		// is stored while typing; Enter closes the menu.
		field.setEditable(true);
		menu.add(field);
		field.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			// PopupMenu schließen
			menu.setVisible(false);
		    }
		});
		field.getDocument().addDocumentListener(
			new DocumentListener() {
			    public void changedUpdate(DocumentEvent arg0) {
				// Keine Aktion
			    }
			    public void removeUpdate(DocumentEvent arg0) {
				setButtonLabel(onButton, field.getText());
			    }
			    public void insertUpdate(DocumentEvent arg0) {
				setButtonLabel(onButton, field.getText());
			    }
			});
		// The menu opens at the click position on the component that got the event.
		menu.show(me.getComponent(), me.getX(), me.getY());
	    }
	    if (source == offButton) {
		final JPopupMenu menu = new JPopupMenu();
		// Eingabe der Beschriftung
		final JTextField field = new JTextField(offButton.getText(), 20);
		field.setEditable(true);
		menu.add(field);
		field.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			// PopupMenu schließen
			menu.setVisible(false);
		    }
		});
		field.getDocument().addDocumentListener(
			new DocumentListener() {
			    public void changedUpdate(DocumentEvent arg0) {
				// Keine Aktion
			    }
			    public void removeUpdate(DocumentEvent arg0) {
				setButtonLabel(offButton, field.getText());
			    }
			    public void insertUpdate(DocumentEvent arg0) {
				setButtonLabel(offButton, field.getText());
			    }
			});
		menu.show(me.getComponent(), me.getX(), me.getY());
	    }
	    // Background menu: name, properties, scene addresses, dim setup and step size, general
	    // actions, then the mode choice.
	    if (source == this) {
		final JPopupMenu menu = new JPopupMenu();
		// Dimmer-Schrittweite
		final JSpinner spinner = new JSpinner(new SpinnerNumberModel(
			settings.getPropertyInt(address + "DimmerStep", "10"),
			0, 100, 1));
		// The spinner above runs 0 to 100 in steps of 1, starting from the stored DimmerStep
		// (default 10).
		JMenuItemName menuItemName = new JMenuItemName(this, settings);
		final JMenuItem menuItemProperties = new JMenuItem(bundle
			.getString("Popup.Properties"));
		final JMenuItem menuItemSceneAddresses = new JMenuItem(bundle
			.getString("Popup.SceneAddresses"));
		final JMenuItem menuItemDimSetup = new JMenuItem(bundle
			.getString("Popup.SetupDim"));
		JMenuItemExport menuItemExport = new JMenuItemExport(this, settings);
		JMenuItemInToForeground menuItemToForeground = new JMenuItemInToForeground(
			this, settings);
		JMenuItemCopy menuItemCopy = new JMenuItemCopy(this, settings);
		JMenuItemInvisible menuItemInvisible = new JMenuItemInvisible(
			this, settings);
		JMenuItemDelete menuItemDelete = new JMenuItemDelete(this, settings);
		ButtonGroup buttonGroup = new ButtonGroup();
		final JRadioButtonMenuItem menuItemDimmer = new JRadioButtonMenuItem(
			bundle.getString("Popup.Dimmer"));
		final JRadioButtonMenuItem menuItemLamp = new JRadioButtonMenuItem(
			bundle.getString("Popup.Lamp"));
		final JRadioButtonMenuItem menuItemRelay = new JRadioButtonMenuItem(
			bundle.getString("Popup.Relay"));
		final JRadioButtonMenuItem menuItemShutter = new JRadioButtonMenuItem(
			bundle.getString("PopupShutter"));
		final JRadioButtonMenuItem menuItemScene = new JRadioButtonMenuItem(
			bundle.getString("Popup.Scene"));
		// Preselects the radio item of the current mode.
		if (instance.equals("dimmer")) {
		    menuItemDimmer.setSelected(true);
		} else if (instance.equals("lamp")) {
		    menuItemLamp.setSelected(true);
		} else if (instance.equals("relay")) {
		    menuItemRelay.setSelected(true);
		} else if (instance.equals("shutter")) {
		    menuItemShutter.setSelected(true);
		} else if (instance.equals("scene")) {
		    menuItemScene.setSelected(true);
		}
		// The group keeps only one mode item selected at a time.
		buttonGroup.add(menuItemDimmer);
		buttonGroup.add(menuItemLamp);
		buttonGroup.add(menuItemRelay);
		buttonGroup.add(menuItemShutter);
		buttonGroup.add(menuItemScene);
		menuItemProperties.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
			// An existing properties window is reused: shown, restored from minimized and brought
			// to front.
			if (propertiesFrame == null) {
			    propertiesFrame = new PlcbusPropertiesFrame(
				    PLCBUSModule.this, settings);
			} else {
			    propertiesFrame.setVisible(true);
			    propertiesFrame.setExtendedState(Frame.NORMAL);
			    propertiesFrame.toFront();
			}
		    }
		});
		menuItemSceneAddresses.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
			if (sceneFrame == null) {
			    sceneFrame = new SceneEditorFrame(PLCBUSModule.this,
				    settings);
			} else {
			    sceneFrame.setVisible(true);
			    sceneFrame.setExtendedState(Frame.NORMAL);
			    sceneFrame.toFront();
			}
		    }
		});
		menuItemDimSetup.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
			// The dim setup window is rebuilt once it is disposed (no longer displayable); an
			// exception while building it is swallowed and setupFrame stays as it was.
			if (setupFrame == null || !setupFrame.isDisplayable()) {
			    try {
				setupFrame = new DimSetupFrame(address,
					label, houseCode, unitCode,
					busNumber, String
						.valueOf(dimLevel), String
						.valueOf(dimSpeed), settings,
					bus);
			    } catch (Exception exception) {
			    }
			} else {
			    setupFrame.setVisible(true);
			    setupFrame.setExtendedState(Frame.NORMAL);
			    setupFrame.toFront();
			}
		    }
		});
		spinner.addChangeListener(new ChangeListener() {
		    public void stateChanged(ChangeEvent ce) {
			// For an Integer, hashCode equals its value, so a step of 10, the default, removes the
			// key instead of storing it.
			if (spinner.getValue().hashCode() == 10) {
			    settings.remove(address + "DimmerStep");
			} else {
			    settings.setProperty(address + "DimmerStep", spinner
				    .getValue());
			}
		    }
		});
		menuItemDimmer.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
			showDimmer();
		    }
		});
		menuItemLamp.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
			showLamp();
		    }
		});
		menuItemRelay.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
			showRelay();
		    }
		});
		menuItemShutter.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
			showShutter();
		    }
		});
		menuItemScene.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
			showScene();
		    }
		});
		// Row holding the step-size caption and spinner, added to the menu only in dimmer mode.
		Box display = Box.createHorizontalBox();
		display.add(Box.createHorizontalStrut(10));
		display.add(new JLabel(bundle
			.getString("Popup.DimmerStep")));
		display.add(Box.createHorizontalStrut(4));
		display.add(spinner);
		display.add(Box.createHorizontalStrut(5));
		menu.add(menuItemName);
		menu.add(menuItemProperties);
		// The scene address editor is offered in every mode except scene mode.
		if (!instance.equals("scene")) {
		    menu.add(menuItemSceneAddresses);
		}
		if (instance.equals("dimmer")) {
		    menu.add(menuItemDimSetup);
		    menu.add(display);
		    // Dim setup needs a full bus address; without one the item stays visible but disabled.
		    if (houseCode == null || unitCode == null
			    || busNumber == null) {
			menuItemDimSetup.setEnabled(false);
		    }
		}
		menu.addSeparator();
		menu.add(menuItemExport);
		menu.add(menuItemToForeground);
		menu.add(menuItemCopy);
		menu.add(menuItemInvisible);
		menu.add(menuItemDelete);
		menu.addSeparator();
		menu.add(menuItemDimmer);
		menu.add(menuItemLamp);
		menu.add(menuItemRelay);
		menu.add(menuItemShutter);
		menu.add(menuItemScene);
		menu.show(me.getComponent(), me.getX(), me.getY());
	    }
	}
    }

    /**
     * Releasing the slider starts the preset command, so dragging alone sends nothing to the bus.
     */
    public void mouseReleased(MouseEvent me) {
	Object source = me.getSource();
	showPopupMenu(me);
	// Dimmerwert setzen wenn der Schieberegler losgelassen wurde
	if (source == dimSlider) {
	    new ActionTask(this, me);
	}
    }

    public void mouseExited(MouseEvent me) {
	// Keine Aktion
    }

    public void mouseEntered(MouseEvent me) {
	// Keine Aktion
    }

    public void mousePressed(MouseEvent me) {
	showPopupMenu(me);
    }

    /**
     * A double click on the state label starts a status request through ActionTask.
     */
    public void mouseClicked(MouseEvent me) {
	Object source;
	if ((source = me.getSource()) == stateLabel) {
	    // Statusabfrage bei Doppelklick
	    if (me.getClickCount() == 2) {
		new ActionTask(this, me);
	    }
	}
    }

    // Initialisierung/Synchronisation des Sichtbarkeitsparameters
    @Override
    public void setVisible(boolean aFlag) {
	// Mirrors visibility in the Visible setting: shown removes the key (its default is true),
	// hidden stores false.
	super.setVisible(aFlag);
	if (aFlag) {
	    boolean visible = settings.getPropertyBoolean(address + "Visible",
		    true);
	    if (!visible) {
		settings.remove(address + "Visible");
	    }
	} else {
	    boolean visible = settings.getPropertyBoolean(address + "Visible",
		    true);
	    if (visible) {
		settings.setProperty(address + "Visible", false);
	    }
	}
    }

    /**
         * Diese Methode passt die Darstellung des Geräts entsprechend der
         * StateEvents an.
         */
    public void statePerformed(StateEvent stateEvent) {
	// Reagiert nur auf Nachrichten der eigenen Adresse oder einer der
	// Szenen-Adressen, und nur wenn gerade keine Tasteraktion läuft.
	String[] tmp;
	// Handles a status event only while the panel is visible, has a unit code and no button action
	// is running. The source is split on dashes with optional spaces, so "A - 3 - ON" gives "A",
	// "3" and "ON"; the house code must match and the unit must be this panel's or a scene
	// address.
	if (unitCode != null && eventsEnabled && isVisible()
		&& (tmp = stateEvent.getSource().split("\\s*-\\s*")).length >= 3
		&& tmp[0].equals(houseCode)
		&& (tmp[1].equals(unitCode) || sceneAddresses
			.contains(tmp[1]))) {
	    // Alle Geräte: Ein- und Ausschalten
	    if (tmp[2].equals("ON")) {
		// Nachricht ist "ON" & Log weist TRUE auf
		if (stateEvent.getState()) {
		    // Gerät: fade-in Effekt (Animation)
		    if (instance.equals("dimmer") && !stateOn) {
			// stateOn is set before the thread starts, so a repeated ON event does not start a
			// second fade-in.
			stateOn = true;
			// Animation runs on its own thread so statePerformed returns without waiting for the
			// fade.
			new Thread() {
			    public void run() {
				animateDim(true);
			    }
			}.start();
		    } else if (!stateOn) {
			updateOnState();
		    }
		    // Nachricht ist "ON" & Log weist FALSE auf
		} else {
		    // Gerät: fade-out Effekt (Animation)
		    if (instance.equals("dimmer") && stateOn) {
			// A dimmer that is on fades out; other modes switch to off directly, and only when
			// they were on.
			stateOn = false;
			new Thread() {
			    public void run() {
				animateDim(false);
			    }
			}.start();
		    } else if (stateOn) {
			updateOffState();
		    }
		}
		// Dimmer: Ein- und Ausschalten
	    } else if ((instance.equals("dimmer") || instance.equals("lamp"))
		    && tmp[2].equals("LIGHTON")) {
		// Nachricht ist "LIGHTON" & Log weist TRUE auf
		if (stateEvent.getState()) {
		    // Gerät: fade-in Effekt (Animation)
		    if (instance.equals("dimmer") && !stateOn) {
			// LIGHTON is only handled in dimmer and lamp mode; for other modes it matches no
			// branch and is ignored.
			stateOn = true;
			new Thread() {
			    public void run() {
				animateDim(true);
			    }
			}.start();
			// Gerät: Sofortige Visualisierung des Ein-Status
		    } else if (!stateOn) {
			updateOnState();
		    }
		    // Nachricht ist "LIGHTON" & Log weist FALSE auf
		} else {
		    // Gerät: fade-out Effekt (Animation)
		    if (instance.equals("dimmer") && stateOn) {
			stateOn = false;
			new Thread() {
			    public void run() {
				animateDim(false);
			    }
			}.start();
			// Gerät: Sofortige Visualisierung des Aus-Status
		    } else if (stateOn) {
			updateOffState();
		    }
		}
		// Nachricht ist "DIMSTATE" & Log weist Wert an Position 1 auf
	    } else if (tmp[2].equals("DIMSTATE")) {
		// Nachricht ist "DIMSTATE" & Log weist TRUE auf
		if (stateEvent.getState()) {
		    // Gerät: fade-in Effekt (Animation)
		    if (instance.equals("dimmer") && !stateOn) {
			// A DIMSTATE event with state true turns the display on, then applies the reported
			// level and speed.
			stateOn = true;
			new Thread() {
			    public void run() {
				animateDim(true);
			    }
			}.start();
		    } else if (!stateOn) {
			updateOnState();
		    }
		    // Gerät: dimmen
		    try {
			// Value 1 is the level and value 2 the speed; if the level fails to parse, slider and
			// speed stay unchanged.
			dimLevel = Integer.parseInt(stateEvent.getValue(1));
			dimSlider.setValue(dimLevel);
			updateOnState();
			// Speed is read last, so a bad speed value still leaves the new level applied.
			dimSpeed = Integer.parseInt(stateEvent.getValue(2));
		    } catch (Exception e) {
			System.out.println("can not parse integer PLCBUSModule");
		    }
		    // Nachricht ist "DIMSTATE" & Log weist FALSE auf
		} else {
		    // Gerät: fade-out Effekt (Animation)
		    if (instance.equals("dimmer") && stateOn) {
			stateOn = false;
			new Thread() {
			    public void run() {
				animateDim(false);
			    }
			}.start();
		    } else if (stateOn) {
			updateOffState();
		    }
		}
	    }
	}
    }
}
