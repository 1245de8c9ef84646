package de.solrotix.teldelin.components.multistatusfield;

import de.solrotix.teldelin.components.JMenuItemCopy;
import de.solrotix.teldelin.components.JMenuItemDelete;
import de.solrotix.teldelin.components.JMenuItemExport;
import de.solrotix.teldelin.components.JMenuItemInToForeground;
import de.solrotix.teldelin.components.JMenuItemInvisible;
import de.solrotix.teldelin.components.JMenuItemName;
import de.teldelin.components.statusfield.StatusField;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;
import de.solrotix.utilities.config.Settings;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * component for handling and display of multiple device states that have their
 * own label in this component
 */
public class MultiStatusField extends StatusField implements StateListener,
        MouseListener {

    /**
     * resource bundle of this component for localization support
     */
    private ResourceBundle bundle;

    StateFrame stateFrame = null;

    /**
     * constructor for parameterless creation as instance used as prototype
     * 
     * @param settings
     *            settings of this application
     */
    public MultiStatusField(final Settings settings) {
        // The prototype keeps the settings so it can read the language property; the bundle it
        // loads here is passed on to every instance made by getInstance.
        this.settings = settings;
        // component has to handle the language bundle on it's own
        final String langPath = "components/"
                + "MultiStatusField" + "_"
                + settings.getProperty(
                        "language")
                + ".lng";
        // Loading is layered: the bundled defaults come first, then the language file under the
        // working directory overrides any keys it defines. Any exception, including a missing
        // language file, skips to the catch and drops the defaults loaded so far.
        try {
            final Properties props = new Properties();
            // Properties for use
            final String defaultPath = "/de/solrotix/teldelin/components/multistatusfield/default.lng";
            // load default properties
            final URL url = super.getClass().getResource(defaultPath);

            final InputStream defaultStream = url.openConnection().getInputStream();
            try {
                props.load(defaultStream);
            } finally {
                defaultStream.close();
            }
            // overwrite options that are specified in properties on
            // harddrive
            final FileInputStream fis = new FileInputStream(langPath);
            props.load(fis);
            fis.close();
            // PropertyResourceBundle can only be built from a stream, so the merged Properties are
            // written out and read back. This round trip turns the merged map into a bundle.
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            props.store(output, "");
            final ByteArrayInputStream input = new ByteArrayInputStream(output
                    .toByteArray());
            bundle = new PropertyResourceBundle(input);
        } catch (final Exception ex) {
            // language file not available - use bundled resources
            try {
                // The fallback reads the same default.lng alone. If this also fails, bundle stays
                // null and every later bundle lookup throws a NullPointerException.
                final URL url = super
                        .getClass()
                        .getResource(
                                "/de/solrotix/teldelin/components/multistatusfield/default.lng");
                bundle = new PropertyResourceBundle(url.openConnection()
                        .getInputStream());
            } catch (final Exception ex1) {
                // ignore
            }
        }

    }

    /**
     * constructor for creation by <code>getInstance()</code> of this class
     * 
     * @param devices
     *            list of devices the field is connected to
     * @param address
     *            the name of the field
     * @param settings
     *            reference to current settings
     * @param bundle
     *            resource bundle for localization
     */
    private MultiStatusField(final ArrayList devices, final String address, final Settings settings, final ResourceBundle bundle) {
        // Instances do not load a bundle of their own; they use the one the prototype handed over.
        this.address = address;
        this.devices = devices;
        this.settings = settings;
        this.bundle = bundle;
        // Seventeen slots cover the placeholders {0} to {16}. All of them show "?" until the first
        // matching state event supplies values; for example a Text of "Temp {3}" shows "Temp ?".
        final String[] initsArray = new String[17];
        for (int i = 0; i <= 16; i++) {
            initsArray[i] = "?";
        }
        // The pattern is read from the key made of the field name plus "Text". When that key is
        // absent, the name itself is used as the pattern.
        final MessageFormat messageFormat = new MessageFormat(this.settings
                .getProperty(this.address + "Text", this.address));
        this.text = messageFormat.format(initsArray);
        // TODO set initial value depending on actual state of
        // StateListeners / no actual possibility to get state!

        // setting names of the options that should be copied
        // on copy process if copy option is choosen
        propertySuffixes = new String[] { "Is", "Visible",
                "State", "Text", "StateText", "LabelChoose", "StateLabelChoose",
                "FontAlignment", "StateFontAlignment", "FontPoints",
                "StateFontPoints", "FontStyle", "StateFontStyle", "TextColor",
                "StateTextColor", "BackgroundColor",
                "StateBackgroundColor", "Images", "BackgroundImage",
                "StateBackgroundImage", "ImageStyle",
                "StateImageStyle", "ImageText", "StateImageText", "Transparent",
                "StateTransparent", "ShowImage", "StateShowImage", "Border",
                "StateBorder", "Width", "Height",
                "X", "Y",
                "StateList" };
    }

    /**
     * creates an instance
     * 
     * @param devices
     *            list of devices the field is connected to
     * @param address
     *            the name of the field
     * @param settings
     *            reference to current settings
     * @return a new instance of <code>MultiStatusField</code>
     */
    public TeldeLinComponent getInstance(final ArrayList devices,
            final String address, final Settings settings) {
        // Each new field shares this prototype's bundle, so its language is fixed when the
        // prototype is created.
        return new MultiStatusField(devices, address, settings, bundle);
    }

    /**
     * returning language-dependend name of this component for the properties
     * popup menu
     * 
     * @return language-dependent component name
     */
    public String getMenuName() {
        return bundle.getString("Popup.Name");
    }

    /**
     * @return the bundle
     */
    public final ResourceBundle a() {
        return bundle;
    }

    /**
     * perform initialization of this MultiStatusField
     * 
     */
    @Override
    public void init() {
        super.init();
        // check if device states shall be listened to and listen
        final String stateList = settings
                .getProperty(address + "StateList", "NULL");
        if (!stateList.equals("NULL")) {
            // Entries are "device: state" pairs separated by semicolons, with any whitespace
            // around the separator. For example, "Lamp: on ; Pump: !running" gives "Lamp: on" and
            // "Pump: !running".
            final String[] states = stateList.split("\\s*;\\s*");
            final ArrayList devicesWithListener = new ArrayList();
            for (final String state : states) {
                // The device name is everything before the first ": ". An entry without ": " makes
                // substring throw StringIndexOutOfBoundsException.
                final String stateDeviceName = state.substring(0, state.indexOf(": "));
                // Several entries may name the same device, but init subscribes each device at
                // most once.
                if (!devicesWithListener.contains(stateDeviceName)) {
                    devicesWithListener.add(stateDeviceName);
                    for (final Iterator it = devices.iterator(); it.hasNext();) {
                        final TeldeLinDevice device = (TeldeLinDevice) it
                                .next();
                        if (device.getName().equals(stateDeviceName)) {
                            device.addStateListener(this);
                            // Only the first device with a matching name is subscribed. A name
                            // that matches no device in devices is passed over silently.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * clears internal reference to state frame (used if state frame is closed)
     */
    public final void clearStateFrame() {
        stateFrame = null;
    }

    /**
     * overrides default implementation to set fields label to specified value
     * and show in different color for the case state is true
     * 
     * @param event
     *            the <code>StateEvent</code> received (in this case triggered by
     *            some device this field listens to)
     */
    @Override
    public synchronized void statePerformed(final StateEvent event) {
        // get the list of states
        final String stateList = settings
                .getProperty(address + "StateList", "NULL");
        // Every entry is checked against the event, so one event can match several entries. The
        // text is recomputed for each match and the last match wins.
        if (!stateList.equals("NULL")) {
            final String[] states = stateList.split("\\s*;\\s*");
            // check if event was caused by one of the states listed
            event.getState();
            final String deviceName = event.getDevice().getName();
            for (final String checkState : states) {
                boolean negation = false;
                // This parsing must match the "device: [!]state" format that StateFrame writes.
                final String checkDevice = checkState.substring(0, checkState.indexOf(": "));
                String checkStateName = checkState.substring(checkState.indexOf(": ") + 2);
                // A "!" right after ": " marks negation. For example, "Pump: !running" matches the
                // state "running" and inverts its value.
                if (checkStateName.startsWith("!")) {
                    negation = true;
                    checkStateName = checkStateName.substring(1);
                }
                if (deviceName.equals(checkDevice)
                        && event.getSource().equals(checkStateName)) {
                    // state listened to found - set field to state
                    if (event.getState()) {
                        // set state true for setting state properties
                        stateActive = true;
                    } else {
                        stateActive = false;
                    }
                    // negation: invert state
                    if (negation) {
                        stateActive = !stateActive;
                    }
                    final String labelOption;
                    final String text;
                    // The state texts are used only when hasState is set and the possibly inverted state
                    // is true. Otherwise stateActive is forced to false, so listeners see the default state.
                    if (hasState && stateActive) {
                        labelOption = settings.getProperty(
                                address + "StateLabelChoose",
                                "TEXT");
                        text = settings.getProperty(address + "StateText", "");
                    } else {
                        // reset state indicator on setting default properties
                        stateActive = false;
                        labelOption = settings.getProperty(address
                                + "LabelChoose", "TEXT");
                        text = settings.getProperty(address + "Text", "");
                    }
                    // create initial parameters
                    final String[] initsArray = new String[17];
                    initsArray[0] = "";
                    // TODO bei ? im Feld Ausgänge mit ? belegen
                    for (int i = 1; i <= 16; i++) {
                        initsArray[i] = event.getValue(i);
                    }
                    // set dynamic message of this component
                    if (labelOption.equals("TEXT")) {
                        final MessageFormat messageFormat = new MessageFormat(
                                text);
                        final String[] initsArray2 = initsArray;
                        this.text = messageFormat.format(initsArray2);
                    } else {
                        int selParam = 0;
                        try {
                            // Characters from index 5 onward of the label option are read as a
                            // slot number. If parsing fails, selParam stays 0 and the label
                            // becomes the empty slot 0.
                            selParam = Integer.parseInt(labelOption
                                    .substring(5));
                        } catch (final Exception ex) {
                            // TODO implement errorEvent() method in
                            // components and use here
                            System.out
                                    .println("can not parse integer MultiStatusField "
                                            + labelOption.substring(5));
                        }
                        this.text = initsArray[selParam];
                    }
                    // notify listeners of the changed state
                    firePropertyChange("state", null, stateActive);
                    // broadcast this event
                    updateDisplay(false);
                }
            }
        }

    }

    /**
     * shows the configuration popup menu if the event is a popup trigger in
     * config mode
     * 
     * @param event
     *            the mouse event received
     */
    private void showPopup(final MouseEvent event) {
        // according to current mode and clicking mouse button
        if (event.isPopupTrigger()) {
            // open standard popup menu if shift or control is not
            // pressed
            if (event.isControlDown() || event.isShiftDown()) {
                // A popup trigger with Ctrl or Shift held is ignored, and no menu opens.
                return; // breaks and ignores event
            }
            // The configuration menu exists only in config mode; otherwise the trigger does
            // nothing.
            final boolean configMode = settings
                    .getPropertyBoolean("configMode");
            if (configMode) {
                // popup menu
                final JPopupMenu popupMenu = new JPopupMenu();
                // item to change name dynamically - disabled most of the time
                final JMenuItemName menuItemName = new JMenuItemName(this, settings);
                // Menu item for properties dialog opening
                final JMenuItem menuShowProperties = new JMenuItem(bundle
                        .getString("Popup.Properties"));
                // Menu item for opening of set state dialog
                final JMenuItem menuSetState = new JMenuItem(bundle
                        .getString("Popup.SetState"));
                // menu item for exporting of this instance to device log
                final JMenuItemExport menuItemExport = new JMenuItemExport(this,
                        settings);
                // menu item for bringing this instance to foreground to see
                // funktionality
                final JMenuItemInToForeground menuItemTry = new JMenuItemInToForeground(
                        this, settings);
                // menu item for copying this instance
                final JMenuItemCopy menuItemCopy = new JMenuItemCopy(this, settings);
                // menu item for setting this instance invisible
                final JMenuItemInvisible menuItemInvisible = new JMenuItemInvisible(
                        this, settings);
                // menu item for removal of this component
                final JMenuItemDelete menuItemDelete = new JMenuItemDelete(this,
                        settings);
                // name choice only if text "TEXT"
                final String labelOption = settings.getProperty(address
                        + "LabelChoose", "TEXT");
                // Renaming only makes sense when the label is the formatted text. When a single
                // value slot is shown instead, the name item is disabled.
                if (!labelOption.equals("TEXT")) {
                    menuItemName.setEnabled(false);
                }
                // listener for properties
                menuShowProperties.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        if (propertiesWindow == null) {
                            propertiesWindow = new de.teldelin.components.statusfield.StatusFieldEditor(
                                    MultiStatusField.this, settings);
                        } else {
                            propertiesWindow.setVisible(true);
                            propertiesWindow.setExtendedState(Frame.NORMAL);
                            propertiesWindow.toFront();
                        }
                    }
                });
                // listener for set state dialog
                menuSetState.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        // A field has at most one StateFrame. Closing it calls clearStateFrame, so
                        // the next menu choice builds a new frame instead of re-showing the
                        // disposed one.
                        if (stateFrame == null) {
                            stateFrame = new StateFrame(MultiStatusField.this, settings, devices);
                        } else {
                            stateFrame.setVisible(true);
                            stateFrame.setExtendedState(Frame.NORMAL);
                            stateFrame.toFront();
                        }
                    }
                });
                // create popup menu
                popupMenu.add(menuItemName);
                popupMenu.add(menuShowProperties);
                popupMenu.add(menuSetState);
                popupMenu.addSeparator();
                popupMenu.add(menuItemExport);
                popupMenu.add(menuItemTry);
                popupMenu.add(menuItemCopy);
                popupMenu.add(menuItemInvisible);
                popupMenu.add(menuItemDelete);
                // show popup menu at click location
                popupMenu.show(event.getComponent(), event.getX(), event.getY());
            }
        }

    }

    /**
     * shows popup menu according to current mode
     */
    public void mouseReleased(final MouseEvent event) {
        // Platforms differ on whether press or release reports isPopupTrigger, so both handlers
        // call showPopup.
        showPopup(event);
    }

    /**
     * does nothing by default - may be overriden in subclasses
     */
    public void mouseExited(final MouseEvent event) {
    }

    /**
     * does nothing by default - may be overriden in subclasses
     */
    public void mouseEntered(final MouseEvent event) {
    }

    /**
     * shows popup menu according to current mode
     */
    public void mousePressed(final MouseEvent event) {
        showPopup(event);
    }

    /**
     * does nothing by default - may be overriden in subclasses
     */
    public void mouseClicked(final MouseEvent event) {
    }
    
}
