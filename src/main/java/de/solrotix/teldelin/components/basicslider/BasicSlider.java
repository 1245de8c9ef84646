/*
 * A Swing slider that reads its look and behaviour from a shared Settings store, using keys that
 * start with its address, and writes user changes back there. The public constructor only loads
 * the language bundle and acts as a prototype. getInstance builds the real per-address sliders,
 * which need init, or clone (which ends in init), before the settings take effect. Device state
 * events move the value, optionally animated on a background thread, and a plain mouse release
 * sends the value to a device as a command. Setting a thumb image swaps in OwnSliderUI, and in
 * config mode a popup menu offers editing, copying, orientation change and deletion.
 */
package de.solrotix.teldelin.components.basicslider;

import de.solrotix.teldelin.components.JMenuItemCopy;
import de.solrotix.teldelin.components.JMenuItemDelete;
import de.solrotix.teldelin.components.JMenuItemExport;
import de.solrotix.teldelin.components.JMenuItemInToForeground;
import de.solrotix.teldelin.components.JMenuItemInvisible;
import de.solrotix.teldelin.components.JMenuItemName;
import de.solrotix.teldelin.components.grouppanel.GroupPanel;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;
import de.solrotix.utilities.config.Settings;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;

public class BasicSlider extends JSlider implements TeldeLinComponent, StateListener, MouseListener,
		ChangeListener {

	/**
	 * Suffixes added to the address to form every per-component key. clone, delete and export walk
	 * this list, so a setting not listed here is not copied, removed or exported.
	 */
	private static final String[] settingKeys = { "Is", "Orientation", "Enable", "Visible",
			"FontPoints", "FontStyle", "Images", "BackgroundImage", "ThumbImage",
			"RolloverThumbImage", "ImageStyle", "Max", "Min", "Inverse", "Track", "Labels",
			"Ticks", "MajorTicks", "MinorTicks", "SnapToTicks", "Animation", "Transparent",
			"Border", "ShowImage", "Width", "Height", "X", "Y", "ValueCommand", "ValueControl",
			"ValueDevice", "ValueSource", "ValueListen" };

	/**
	 * Key prefix for all of this slider's settings; the bare address key holds its display name.
	 */
	String address;
	private String name;
	Settings settings;
	private ResourceBundle bundle;
	private Font labelFont;
	private BufferedImage backgroundImage = null;
	public BufferedImage thumbImage = null;
	public BufferedImage rolloverThumbImage = null;
	// 0 = scaled, 1 = tiled, 2 = actual size
	private int imageStyle = 0;
	/**
	 * Fractions used only when the background image is drawn at actual size; 0.5 centres it inside
	 * the insets.
	 */
	private float horizontalAlign = 0.5f;
	private float verticalAlign = 0.5f;
	JFrame propertiesFrame;
	JFrame valueFrame;
	/**
	 * Raw list of TeldeLinDevice objects, searched by name both to listen for state and to send
	 * commands.
	 */
	ArrayList devices;
	// the newest animation; an older one stops when another takes its place
	private volatile Thread animationThread;

	/**
	 * Loads default.lng from the classpath, then overlays components/BasicSlider_<language>.lng
	 * from the working directory. The merged Properties are stored to bytes and read back because
	 * PropertyResourceBundle only reads from a stream or reader. If any step fails, for example
	 * the language file is missing, the bundle falls back to default.lng alone, and if that also
	 * fails the bundle stays null.
	 */
	public BasicSlider(Settings settings) {
		this.settings = settings;
		String className = "BasicSlider";
		String languageFile = "components/" + className + "_"
				+ this.settings.getProperty("language") + ".lng";
		try {
			Properties defaultLanguageProperties = new Properties();
			InputStream defaultStream = this.getClass()
					.getResource(
							"/de/solrotix/teldelin/components/" + className.toLowerCase()
									+ "/default.lng").openConnection().getInputStream();
			defaultLanguageProperties.load(defaultStream);
			defaultStream.close();

			FileInputStream propertiesInputStream = new FileInputStream(languageFile);
			defaultLanguageProperties.load(propertiesInputStream);
			propertiesInputStream.close();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			defaultLanguageProperties.store(baos, "");
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			this.bundle = new PropertyResourceBundle(bais);
		} catch (Exception ex) {
			try {
				this.bundle = new PropertyResourceBundle(this.getClass()
						.getResource(
								"/de/solrotix/teldelin/components/" + className.toLowerCase()
										+ "/default.lng").openConnection()
						.getInputStream());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Used only by getInstance, so all instances share the prototype's bundle; without a stored
	 * name key the name is the address itself.
	 */
	private BasicSlider(ArrayList devices, String address, Settings settings, ResourceBundle bundle) {
		this.address = address;
		this.devices = devices;
		this.settings = settings;
		this.bundle = bundle;
		this.name = this.settings.getProperty(this.address, this.address);
		propertiesFrame = null;
	}

	@Override
	public TeldeLinComponent getInstance(ArrayList devices, String address, Settings settings) {
		return new BasicSlider(devices, address, settings, bundle);
	}

	@Override
	public String getMenuName() {
		return this.bundle.getString("Popup.Name");
	}

	public final ResourceBundle getResourceBundle() {
		return this.bundle;
	}

	@Override
	public void init() {
		this.setFocusable(false);
		this.addMouseListener(this);
		this.addChangeListener(this);
		String valueDevice;
		// Subscribes to the first device whose name equals ValueDevice; with no match, no state
		// events ever reach statePerformed.
		if (!(valueDevice = this.settings.getProperty(this.address + "ValueDevice", "NULL"))
				.equals("NULL")) {
			Iterator iterator = this.devices.iterator();
			while (iterator.hasNext()) {
				TeldeLinDevice dev;
				if ((dev = (TeldeLinDevice) iterator.next()).getName().equals(valueDevice)) {
					dev.addStateListener(this);
					break;
				}
			}
		}
		int max;
		if ((max = this.settings.getPropertyInt(this.address + "Max", "100")) != 100) {
			this.setMaximum(max);
		}
		int min;
		if ((min = this.settings.getPropertyInt(this.address + "Min", "0")) != 0) {
			this.setMinimum(min);
		}
		// The value starts at the configured minimum, e.g. Min 20 gives an initial value of 20.
		super.setValue(min);
		String orientation;
		if ((orientation = this.settings.getProperty(this.address + "Orientation", "NULL"))
				.equals("VERTICAL")) {
			this.setOrientation(JSlider.VERTICAL);
		}
		boolean ticks;
		if (ticks = this.settings.getPropertyBoolean(this.address + "Ticks", false)) {
			this.setPaintTicks(true);
		}
		// Spacings are always set, defaulting to 10 major and 5 minor, even when Ticks is off, so
		// labels can still use them.
		this.setMajorTickSpacing(this.settings.getPropertyInt(this.address + "MajorTicks", "10"));
		this.setMinorTickSpacing(this.settings.getPropertyInt(this.address + "MinorTicks", "5"));
		// createStandardLabels throws for a spacing of 0 or less, so such a MajorTicks sets no labels.
		if (this.getMajorTickSpacing() > 0) {
			this.setLabelTable(this.createStandardLabels(this.getMajorTickSpacing()));
		}
		boolean snap;
		if (snap = this.settings.getPropertyBoolean(this.address + "SnapToTicks", false)) {
			this.setSnapToTicks(true);
		} else {
			this.setSnapToTicks(false);
		}
		boolean track;
		if (!(track = this.settings.getPropertyBoolean(this.address + "Track", true))) {
			this.setPaintTrack(false);
		}
		boolean labels;
		if (labels = this.settings.getPropertyBoolean(this.address + "Labels", false)) {
			this.setPaintLabels(true);
		}
		int x = this.settings.getPropertyInt(this.address + "X", "200");
		int y = this.settings.getPropertyInt(this.address + "Y", "100");
		this.setSize(this.settings.getPropertyInt(this.address + "Width", "200"),
				this.settings.getPropertyInt(this.address + "Height", "50"));
		this.setLocation(x, y);
		boolean inverse;
		if (inverse = this.settings.getPropertyBoolean(this.address + "Inverse", false)) {
			this.setInverted(true);
		}
		int fontPoints;
		// A negative FontPoints, the default -1, keeps the slider's own font size.
		if ((fontPoints = this.settings.getPropertyInt(this.address + "FontPoints", "-1")) >= 0) {
			this.labelFont = new Font(this.getFont().getName(), this.getFont().getStyle(),
					fontPoints);
		} else {
			this.labelFont = this.getFont();
		}
		String fontStyle;
		int style = Font.PLAIN;
		// An unrecognised FontStyle text leaves style at PLAIN.
		if ((fontStyle = this.settings.getProperty(this.address + "FontStyle", "NULL")).equals(
				"PLAIN")
				|| fontStyle.equals("NULL")) {
			style = Font.PLAIN;
		} else if (fontStyle.equals("BOLD")) {
			style = Font.BOLD;
		} else if (fontStyle.equals("ITALIC")) {
			style = Font.ITALIC;
		} else if (fontStyle.equals("BOLDITALIC")) {
			style = Font.BOLD | Font.ITALIC;
		}
		this.labelFont = new Font(this.labelFont.getName(), style, this.labelFont.getSize());
		// Must follow the font setup because the border title is drawn with labelFont.
		this.updateBorder();
		boolean transparent;
		if (transparent = this.settings.getPropertyBoolean(this.address + "Transparent", false)) {
			this.setOpaque(false);
		} else {
			this.setOpaque(true);
		}
		String imageStyle;
		// Maps the text to the imageStyle numbers; the default ACTUAL gives 2, and unknown text
		// leaves the field unchanged.
		if ((imageStyle = this.settings.getProperty(this.address + "ImageStyle", "ACTUAL"))
				.equals("SCALED")) {
			this.setImageStyle(0);
		} else if (imageStyle.equals("TILED")) {
			this.setImageStyle(1);
		} else if (imageStyle.equals("ACTUAL")) {
			this.setImageStyle(2);
		}
		boolean images;
		// Images load only when Images is true. An unreadable file is ignored and that image stays
		// null, and a loaded thumb image switches the UI to OwnSliderUI.
		if (images = this.settings.getPropertyBoolean(this.address + "Images", false)) {
			String backgroundImage;
			if (!(backgroundImage = this.settings.getProperty(this.address + "BackgroundImage",
					"NULL")).equals("NULL")) {
				try {
					this.setBackgroundImage(ImageIO.read(new File(backgroundImage)));
				} catch (Exception e) {
				}
			}
			String thumbImage;
			if (!(thumbImage = this.settings
					.getProperty(this.address + "ThumbImage", "NULL")).equals("NULL")) {
				try {
					this.setThumbImage(ImageIO.read(new File(thumbImage)));
				} catch (Exception e) {
				}
			}
			String rolloverThumbImage;
			if (!(rolloverThumbImage = this.settings.getProperty(this.address
					+ "RolloverThumbImage", "NULL")).equals("NULL")) {
				try {
					this.setRolloverThumbImage(ImageIO.read(new File(rolloverThumbImage)));
				} catch (Exception e) {
				}
			}
		}
		boolean enable;
		// Enable and Visible come last, after the component is fully configured.
		if (!(enable = this.settings.getPropertyBoolean(this.address + "Enable", true))) {
			this.setEnabled(false);
		}
		boolean visible;
		if (!(visible = this.settings.getPropertyBoolean(this.address + "Visible", true))) {
			this.setVisible(false);
		}
	}

	public final void clearPropertiesFrame() {
		this.propertiesFrame = null;
	}

	public final void clearValueFrame() {
		this.valueFrame = null;
	}

	public String getAddress() {
		return this.address;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public final void setLabelFont(Font labelFont) {
		this.labelFont = labelFont;
	}

	public final Font getLabelFont() {
		return this.labelFont;
	}

	@Override
	public void setName(String name) {
		this.firePropertyChange("name", this.name, name);
		this.name = name;
		if (name == null || name.equals("")) {
			settings.remove(address);
		} else {
			settings.setProperty(address, this.name);
		}
		this.updateBorder();
	}

	/**
	 * Builds the title from the name through MessageFormat; e.g. a name "Volume {0}" with value 42
	 * shows "Volume 42". If formatting throws, for example on an unbalanced brace, the raw name is
	 * kept. When Border is false an empty border replaces the title.
	 */
	public final void updateBorder() {
		boolean border;
		if (border = this.settings.getPropertyBoolean(this.address + "Border", true)) {
			String title = this.name;
			try {
				// the name may contain a {0} placeholder for the current value
				Object[] arg = { getValue() };
				MessageFormat msgForm = new MessageFormat(this.name);
				title = msgForm.format(arg);
			} catch (Exception ex) {
			}
			TitledBorder tb = BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), title, TitledBorder.CENTER,
					TitledBorder.TOP, labelFont);
			super.setBorder(tb);
			if (!border) {
				settings.remove(address + "Border");
			}
		} else {
			super.setBorder(BorderFactory.createEmptyBorder());
			if (border) {
				settings.setProperty(address + "Border", false);
			}
		}
		this.repaint();
	}

	/**
	 * Turns the slider about its centre by swapping width and height. For example, bounds 100,50
	 * sized 200x50 become 175,-25 sized 50x200, and both keep the centre at 200,75. The new bounds
	 * are saved. Horizontal removes the Orientation key because it is the default.
	 */
	public final void changeOrientation(int orientation) {
		super.setOrientation(orientation);
		Rectangle bounds;
		bounds = this.getBounds();
		bounds.x = bounds.x + bounds.width / 2 - bounds.height / 2;
		bounds.y = bounds.y - bounds.width / 2 + bounds.height / 2;
		int temp = bounds.height;
		bounds.height = bounds.width;
		bounds.width = temp;
		this.setBounds(bounds);
		this.settings.setProperty(this.address + "X", bounds.x);
		this.settings.setProperty(this.address + "Y", bounds.y);
		this.settings.setProperty(this.address + "Width", bounds.width);
		this.settings.setProperty(this.address + "Height", bounds.height);
		if (orientation == JSlider.VERTICAL) {
			this.settings.setProperty(this.address + "Orientation", "VERTICAL");
		} else {
			this.settings.remove(this.address + "Orientation");
		}
	}

	@Override
	public void clone(String templateAddress) {
		String tempName;
		if (!(tempName = settings.getProperty(templateAddress, "NULL")).equals("NULL")) {
			this.name = tempName;
			settings.setProperty(this.address, tempName);
		}
		String property;
		for (String key : BasicSlider.settingKeys) {
			if (!(property = settings.getProperty(templateAddress + key, "NULL")).equals("NULL")) {
				settings.setProperty(this.address + key, property);
			}
		}
		this.init();
	}

	@Override
	public void delete() {
		settings.remove(this.address);
		for (String key : BasicSlider.settingKeys) {
			settings.remove(this.address + key);
		}
		((GroupPanel) this.getParent())
				.deleteComponent(this);
	}

	@Override
	public boolean export(BufferedWriter writer) {
		try {
			String value;
			if (!(value = settings.getProperty(address, "NULL")).equals("NULL")) {
				writer.write("Ex" + address + "=" + value);
				writer.newLine();
			}
			for (String key : BasicSlider.settingKeys) {
				if (!(value = settings.getProperty(address + key, "NULL")).equals("NULL")) {
					writer.write("Ex" + address + key + "=" + value);
					writer.newLine();
				}
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	@Override
	public void statePerformed(StateEvent ev) {
		String source = settings.getProperty(this.address
				+ "ValueSource", "NULL");
		String listen;
		if (ev.getSource().equals(source)
				&& !(listen = settings.getProperty(this.address + "ValueListen", "NULL")).equals(
						"NULL")) {
			String[] splittedValue = new String[17];
			splittedValue[0] = "";
			for (int i = 1; i <= 16; i++) {
				splittedValue[i] = ev.getValue(i);
			}
			int state;
			try {
				// the index of the listened value follows a five-character prefix
				state = Integer.parseInt(splittedValue[Integer
						.parseInt(listen.substring(5))]);
				final int newValue = state;
				final int oldValue = super.getValue();
				final int animation;
				// Animation scales the global animationDelay per one-unit step; e.g. a delay of 10
				// with Animation 3 waits 30 ms per step, so moving from 0 to 50 takes about 1.5 s.
				// An Animation of 0, or an unchanged value, sets the value directly.
				if ((animation = settings.getPropertyInt(this.address+ "Animation", "0")) != 0
						&& oldValue != newValue) {
					// move the thumb step by step towards the new value
					(this.animationThread = new Thread() {
						@Override
						public void run() {
							int value = oldValue;
							// The identity check ends this loop as soon as a newer event replaces
							// animationThread or the direct path clears it, so only one animation
							// moves the thumb.
							while (value != newValue && BasicSlider.this.animationThread == this) {
								if (newValue > value) {
									value++;
								} else {
									value--;
								}
								BasicSlider.super.setValue(value);
								try {
									TimeUnit.MILLISECONDS.sleep(1L * settings.getPropertyInt("animationDelay") * animation);
								} catch (InterruptedException e) {
								}
							}
						}
					}).start();
				} else {
					// Clearing the field also stops any animation still running before the direct
					// set.
					this.animationThread = null;
					super.setValue(newValue);
				}
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		this.updateBorder();
	}

	/**
	 * Shows only for a popup trigger without Ctrl or Shift and while the global configMode is
	 * true. It is called from both mousePressed and mouseReleased because platforms differ in
	 * which of these events is the popup trigger.
	 */
	private void showPopupMenu(MouseEvent e) {
		boolean popupMenu;
		if (e.isPopupTrigger() && !e.isControlDown() && !e.isShiftDown()
				&& (popupMenu = settings.getPropertyBoolean("configMode"))) {
			JPopupMenu menu = new JPopupMenu();
			JMenuItemName name = new JMenuItemName(this, settings);
			JMenuItem properties = new JMenuItem(bundle
					.getString("Popup.Properties"));
			JMenuItem setValue = new JMenuItem(bundle
					.getString("Popup.SetValue"));
			JMenuItemExport export = new JMenuItemExport(this, settings);
			JMenuItemInToForeground inCtF = new JMenuItemInToForeground(this,
					settings);
			JMenuItemCopy copy = new JMenuItemCopy(this, settings);
			JMenuItem enable = new JMenuItem(bundle.getString("Popup.Disable"));
			JMenuItemInvisible invisible = new JMenuItemInvisible(this,
					settings);
			JMenuItemDelete delete = new JMenuItemDelete(this, settings);
			ButtonGroup orientation = new ButtonGroup();
			JRadioButtonMenuItem horizontal = new JRadioButtonMenuItem(bundle
					.getString("Popup.Horizontal"));
			JRadioButtonMenuItem vertical = new JRadioButtonMenuItem(bundle
					.getString("Popup.Vertical"));
			// The item's label names the action it will take: Disable while enabled, Enable while
			// disabled.
			if (!isEnabled()) {
				enable.setText(bundle.getString("Popup.Enable"));
			}
			if (getOrientation() == SwingConstants.HORIZONTAL) {
				horizontal.setSelected(true);
			} else {
				vertical.setSelected(true);
			}
			orientation.add(horizontal);
			orientation.add(vertical);
			properties.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					// Keeps one properties window per slider and brings it back to the front on
					// later clicks; clearPropertiesFrame resets it so the next click builds a new
					// editor.
					if (propertiesFrame == null) {
						propertiesFrame = new BasicSliderEditor(
								BasicSlider.this, settings);
					} else {
						propertiesFrame.setVisible(true);
						propertiesFrame.setExtendedState(JFrame.NORMAL);
						propertiesFrame.toFront();
					}
				}
			});
			horizontal.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					changeOrientation(SwingConstants.HORIZONTAL);
				}
			});
			vertical.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					changeOrientation(SwingConstants.VERTICAL);
				}
			});
			setValue.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					// Same single-window reuse for the value dialog, reset by clearValueFrame.
					if (valueFrame == null) {
						valueFrame = new ValueFrame(
								BasicSlider.this, settings, devices);
					} else {
						valueFrame.setVisible(true);
						valueFrame.setExtendedState(JFrame.NORMAL);
						valueFrame.toFront();
					}
				}
			});
			enable.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Disabled is stored as Enable=false, and enabling removes the key because
					// true is the default.
					if (isEnabled()) {
						setEnabled(false);
						settings.setProperty(address + "Enable", false);
					} else {
						setEnabled(true);
						settings.remove(address + "Enable");
					}
				}
			});
			menu.add(name);
			menu.add(properties);
			menu.add(setValue);
			menu.addSeparator();
			menu.add(export);
			menu.add(inCtF);
			menu.add(copy);
			menu.add(enable);
			menu.add(invisible);
			menu.add(delete);
			menu.addSeparator();
			menu.add(horizontal);
			menu.add(vertical);
			menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		this.showPopupMenu(e);
		if (!e.isPopupTrigger() && !e.isControlDown() && !e.isShiftDown()) {
			// send the current value to the configured device
			new Thread() {
				@Override
				public void run() {
					String origin;
					if (!(origin = settings.getProperty(
							address + "ValueCommand", "NULL")).equals("NULL")) {
						String order = settings.getProperty(
								address + "ValueControl", "NULL");
						int controlId = -1;
						try {
							controlId = Integer.parseInt(order.substring(5));
						} catch (Exception e) {
						}
						if (controlId > 0) {
							String[] addressEntries;
							(addressEntries = origin.split(" "))[controlId - 1] = String
									.valueOf(BasicSlider.this.getValue());
							StringBuffer newAddress = new StringBuffer();
							for (String part : addressEntries) {
								newAddress.append(part + " ");
							}
							String device = settings.getProperty(
									address + "ValueDevice", "NULL");
							for (TeldeLinDevice dev : (ArrayList<TeldeLinDevice>) devices) {
								if (dev.getName().equals(device)) {
									dev.commandPerformed(newAddress.toString());
									return;
								}
							}
						}
					}
				}
			}.start();
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		this.showPopupMenu(e);
		// Also marks this slider as the current target in the shared component registry.
		this.settings.getComponents().setTarget(this);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			if (!settings.getPropertyBoolean(address + "Visible", true)) {
				settings.remove(address + "Visible");
			}
		} else {
			if (settings.getPropertyBoolean(address + "Visible", true)) {
				settings.setProperty(address + "Visible", false);
			}
		}
	}

	public final void setBackgroundImage(BufferedImage backgroundImage) {
		this.backgroundImage = backgroundImage;
		this.repaint();
	}

	/**
	 * A null image restores the look and feel's standard slider UI; an image installs OwnSliderUI
	 * so the thumb is drawn from it.
	 */
	public final void setThumbImage(BufferedImage thumbImage) {
		this.thumbImage = thumbImage;
		if (this.thumbImage == null) {
			this.setUI(UIManager.getUI(new JSlider()));
		} else {
			this.setUI(new OwnSliderUI(this, this));
		}
		this.repaint();
	}

	public final void setRolloverThumbImage(BufferedImage rolloverThumbImage) {
		this.rolloverThumbImage = rolloverThumbImage;
		this.repaint();
	}

	public final void setImageStyle(int style) {
		this.imageStyle = style;
		this.repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		boolean image = settings.getPropertyBoolean(address
				+ "ShowImage", false);
		if (!isOpaque() && !image) {
			return;
		}
		if (this.backgroundImage == null) {
			return;
		}
		switch (this.imageStyle) {
		case 0:
			this.paintScaled(g);
			break;
		case 1:
			this.paintTiled(g);
			break;
		case 2:
			Dimension size = this.getSize();
			Insets insets = this.getInsets();
			int availw = size.width - insets.left - insets.right;
			int availh = size.height - insets.top - insets.bottom;
			float x = (availw - this.backgroundImage.getWidth(null))
					* this.horizontalAlign;
			float y = (availh - this.backgroundImage.getHeight(null))
					* this.verticalAlign;
			g.drawImage(this.backgroundImage, (int) x + insets.left,
					(int) y + insets.top, this);
			break;
		default:
			this.paintScaled(g);
			break;
		}
		((BasicSliderUI) super.getUI())
				.paintThumb(g);
	}

	private void paintScaled(Graphics g) {
		Dimension size = this.getSize();
		g.drawImage(this.backgroundImage, 0, 0, size.width, size.height,
				null);
	}

	/**
	 * Repeats the image from the top-left corner in image-sized steps; e.g. a 200x50 slider with a
	 * 64x32 image draws 4 by 2 tiles, and the edge tiles are clipped.
	 */
	private void paintTiled(Graphics g) {
		Dimension size = this.getSize();
		int wimg = this.backgroundImage.getWidth(null);
		int himg = this.backgroundImage.getHeight(null);
		for (int x = 0; x < size.width; x += wimg) {
			for (int y = 0; y < size.height; y += himg) {
				g.drawImage(this.backgroundImage, x, y, null, null);
			}
		}
	}
}
