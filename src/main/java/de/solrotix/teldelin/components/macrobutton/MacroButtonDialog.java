/*
 * Builds and shows a property editor window for one MacroButton, and applies each change at once
 * to the button and, for most properties, to the Settings store. Every stored value sits under a
 * key made of the button's address plus a suffix. When loading, a missing key gives the default;
 * when saving, several properties remove their key instead of writing a value equal to that
 * default. Data flows both ways through Swing listeners: control edits reach the button through
 * actionPerformed, stateChanged, onDocumentUpdate and chooseColorOrImage, while componentMoved,
 * componentResized and propertyChange copy the button's bounds and name back into the controls.
 * The shared updating flag and isFocused decide which direction runs, so copies into the controls
 * create no undo edits.
 */
package de.solrotix.teldelin.components.macrobutton;

import de.solrotix.teldelin.components.undo.SetBoundsEdit;
import de.solrotix.teldelin.components.undo.SetNameEdit;
import de.teldelin.utilities.Utility;
import de.solrotix.utilities.config.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.Document;

/**
 * The window is its own listener for every control, so each handler tells controls apart by
 * comparing the event source with the fields below.
 */
public final class MacroButtonDialog extends JFrame implements ActionListener,
		ComponentListener, MouseListener, PropertyChangeListener,
		ChangeListener, DocumentListener {

	/**
	 * When true, the button-to-control handlers copy values even while this window has focus, and
	 * the name and bounds handlers record no undo edit; the handlers in this class only ever clear
	 * it.
	 */
	boolean updating = false;
	/**
	 * Starts true; any text change in one of the four image path fields sets it false.
	 */
	boolean dirty = true;

	private JTextField nameField;
	private JSpinner fontSizeSpinner;
	private JComboBox fontStyleBox;
	private JCheckBox imagesCheckBox;
	/**
	 * Color swatch fields show the chosen color as their background rather than as text, so they
	 * are read-only.
	 */
	JTextField normalColorField;
	private JButton normalColorButton;
	JTextField overColorField;
	private JButton overColorButton;
	JTextField pressedColorField;
	private JButton pressedColorButton;
	JTextField disabledColorField;
	private JButton disabledColorButton;
	private JTextField normalImageField;
	private JButton normalImageButton;
	private JTextField overImageField;
	private JButton overImageButton;
	private JTextField pressedImageField;
	private JButton pressedImageButton;
	private JTextField disabledImageField;
	private JButton disabledImageButton;
	private JComboBox imageStyleBox;
	private JCheckBox imageTextCheckBox;
	private JCheckBox borderCheckBox;
	private JCheckBox transparentCheckBox;
	private JCheckBox showImageCheckBox;
	private JSpinner xSpinner;
	private JSpinner ySpinner;
	private JSpinner widthSpinner;
	private JSpinner heightSpinner;

	/**
	 * The edited button; this window listens to it for moves, resizes and name changes.
	 */
	MacroButton button;
	Settings settings;
	/**
	 * The button's address is the prefix of every settings key, and the name is read from the bare
	 * prefix itself.
	 */
	String keyPrefix;

	/**
	 * Loads the button's saved properties into the controls, lays them out, attaches listeners
	 * only after loading so the load writes nothing back, and finally shows the window.
	 */
	public MacroButtonDialog(MacroButton button, Settings settings) {
		super();

		this.button = button;
		this.settings = settings;

		keyPrefix = this.button.getAddress();

		ResourceBundle messages = this.settings.getMessages();

		this.nameField = new JTextField(this.settings.getProperty(keyPrefix, ""));

		// Range 0 to 100 in steps of 1; the initial 10 is replaced by the button's actual font
		// size before any listener is attached.
		this.fontSizeSpinner = new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));

		this.fontStyleBox = new JComboBox();

		this.normalColorField = new JTextField();
		this.normalColorField.setEditable(false);
		// Colors are stored as the decimal text of Color.getRGB, so opaque red is stored as
		// -65536, and new Color(int) drops the alpha byte when reading it back; the text NULL
		// marks a missing key.
		String normalColor = this.settings.getProperty(keyPrefix + "ButtonTextColor", "NULL");
		if (!normalColor.equals("NULL")) {
			this.normalColorField.setBackground(new Color(Integer.parseInt(normalColor)));
		} else {
			try {
				// If the look and feel has no Button.foreground, getColor returns null and getRGB
				// throws; the empty catch swallows that and leaves the field's default background.
				this.normalColorField.setBackground(new Color(UIManager.getColor("Button.foreground").getRGB()));
			} catch (Exception exc) {

			}
		}

		this.overColorField = new JTextField();
		this.overColorField.setEditable(false);
		String overColor = this.settings.getProperty(keyPrefix + "OverTextColor", "NULL");
		if (!overColor.equals("NULL")) {
			this.overColorField.setBackground(new Color(Integer.parseInt(overColor)));
		} else if (!normalColor.equals("NULL")) {
				this.overColorField.setBackground(new Color(Integer.parseInt(normalColor)));
		} else {
			try {
				this.overColorField.setBackground(new Color(UIManager.getColor("Button.foreground").getRGB()));
			} catch (Exception exc) {

			}
		}

		this.pressedColorField = new JTextField();
		this.pressedColorField.setEditable(false);
		String pressedColor = this.settings.getProperty(keyPrefix + "PressedTextColor", "NULL");
		if (!pressedColor.equals("NULL")) {
			this.pressedColorField.setBackground(new Color(Integer.parseInt(pressedColor)));
		} else if (!overColor.equals("NULL")) {
			this.pressedColorField.setBackground(new Color(Integer.parseInt(overColor)));
		} else if (!normalColor.equals("NULL")) {
			this.pressedColorField.setBackground(new Color(Integer.parseInt(normalColor)));
		} else {
			try {
				this.pressedColorField.setBackground(new Color(UIManager.getColor("Button.foreground").getRGB()));
			} catch (Exception exc) {

			}
		}

		this.disabledColorField = new JTextField();
		this.disabledColorField.setEditable(false);
		String disabledColor = this.settings.getProperty(keyPrefix + "DisabledTextColor", "NULL");
		if (!disabledColor.equals("NULL")) {
			this.disabledColorField.setBackground(new Color(Integer.parseInt(disabledColor)));
		} else {
			try {
				this.disabledColorField.setBackground(new Color(UIManager.getColor("Button.disabledText").getRGB()));
			} catch (Exception exc1) {
				try {
					this.disabledColorField.setBackground(new Color(UIManager.getColor("Button.foreground").getRGB()));
				} catch (Exception exc2) {
					
				}
			}
		}

		this.normalColorField.addKeyListener(new ResetTextColorKeyListener(this));
		this.overColorField.addKeyListener(new ResetOverColorKeyListener(this));
		this.pressedColorField.addKeyListener(new ResetPressedColorKeyListener(this));
		this.disabledColorField.addKeyListener(new ResetDisabledColorKeyListener(this));

		this.normalColorButton = new JButton("...");
		this.overColorButton = new JButton("...");
		this.pressedColorButton = new JButton("...");
		this.disabledColorButton = new JButton("...");

		this.imagesCheckBox = new JCheckBox();
		this.normalImageField = new JTextField(this.settings.getProperty(keyPrefix + "ButtonImage", ""));
		// Text edits in each path field go to the shared undo manager, so Ctrl+Z and Ctrl+Y also
		// act on typed paths.
		this.normalImageField.getDocument().addUndoableEditListener(this.settings.getUndoManager());
		this.overImageField = new JTextField(this.settings.getProperty(keyPrefix + "OverImage", ""));
		this.overImageField.getDocument().addUndoableEditListener(this.settings.getUndoManager());
		this.pressedImageField = new JTextField(this.settings.getProperty(keyPrefix + "PressedImage", ""));
		this.pressedImageField.getDocument().addUndoableEditListener(this.settings.getUndoManager());
		this.disabledImageField = new JTextField(this.settings.getProperty(keyPrefix + "DisabledImage", ""));
		this.disabledImageField.getDocument().addUndoableEditListener(this.settings.getUndoManager());
		this.imageStyleBox = new JComboBox();
		this.imageTextCheckBox = new JCheckBox();
		this.normalImageButton = new JButton("...");
		this.overImageButton = new JButton("...");
		this.pressedImageButton = new JButton("...");
		this.disabledImageButton = new JButton("...");
		
		// The tooltip shows the full path, which the 100-pixel field may cut off; onDocumentUpdate
		// keeps it current.
		this.normalImageField.setToolTipText(this.normalImageField.getText());
		this.overImageField.setToolTipText(this.overImageField.getText());
		this.pressedImageField.setToolTipText(this.pressedImageField.getText());
		this.disabledImageField.setToolTipText(this.disabledImageField.getText());
		
		// Item order matters: each index equals a java.awt.Font style constant, PLAIN 0, BOLD 1,
		// ITALIC 2 and BOLD|ITALIC 3, and actionPerformed passes the index straight to new Font.
		this.fontStyleBox.addItem(messages.getString("Property.FontStyle.Plain"));
		this.fontStyleBox.addItem(messages.getString("Property.FontStyle.Bold"));
		this.fontStyleBox.addItem(messages.getString("Property.FontStyle.Italic"));
		this.fontStyleBox.addItem(messages.getString("Property.FontStyle.BoldItalic"));

		String fontStyle = this.settings.getProperty(keyPrefix + "FontStyle", "PLAIN");

		// An unknown stored value selects nothing here, so the box keeps its first item, Plain,
		// which the default combo model selects when the first item is added.
		if (fontStyle.equals("PLAIN"))
			this.fontStyleBox.setSelectedIndex(0);
		else if (fontStyle.equals("BOLD"))
			this.fontStyleBox.setSelectedIndex(1);
		else if (fontStyle.equals("ITALIC"))
			this.fontStyleBox.setSelectedIndex(2);
		else if (fontStyle.equals("BOLDITALIC"))
			this.fontStyleBox.setSelectedIndex(3);

		// Image controls are editable only while images are on; the imagesCheckBox branch of
		// actionPerformed toggles the same set.
		boolean images = this.settings.getPropertyBoolean(keyPrefix + "Images", false);

		if (images) {
			this.imagesCheckBox.setSelected(true);

			this.normalImageField.setEnabled(true);
			this.overImageField.setEnabled(true);
			this.pressedImageField.setEnabled(true);
			this.disabledImageField.setEnabled(true);

			this.normalImageButton.setEnabled(true);
			this.overImageButton.setEnabled(true);
			this.pressedImageButton.setEnabled(true);
			this.disabledImageButton.setEnabled(true);

			this.imageStyleBox.setEnabled(true);
			this.imageTextCheckBox.setEnabled(true);
		} else {
			this.imagesCheckBox.setSelected(false);

			this.normalImageField.setEnabled(false);
			this.overImageField.setEnabled(false);
			this.pressedImageField.setEnabled(false);
			this.disabledImageField.setEnabled(false);

			this.normalImageButton.setEnabled(false);
			this.overImageButton.setEnabled(false);
			this.pressedImageButton.setEnabled(false);
			this.disabledImageButton.setEnabled(false);

			this.imageStyleBox.setEnabled(false);
			this.imageTextCheckBox.setEnabled(false);
		}

		// actionPerformed hands the selected index to setImageStyle and maps it back to these
		// names by the same order: 0 SCALED, 1 TILED, 2 ACTUAL.
		this.imageStyleBox.addItem(messages.getString("Property.ImageStyle.Scaled"));
		this.imageStyleBox.addItem(messages.getString("Property.ImageStyle.Tiled"));
		this.imageStyleBox.addItem(messages.getString("Property.ImageStyle.Actual"));

		String imageStyle = this.settings.getProperty(keyPrefix + "ImageStyle", "ACTUAL");

		if (imageStyle.equals("SCALED"))
			this.imageStyleBox.setSelectedIndex(0);
		else if (imageStyle.equals("TILED"))
			this.imageStyleBox.setSelectedIndex(1);
		else if (imageStyle.equals("ACTUAL"))
			this.imageStyleBox.setSelectedIndex(2);

		boolean imageText = this.settings.getPropertyBoolean(keyPrefix + "ImageText", true);

		if (imageText) {
			this.imageTextCheckBox.setSelected(true);
		} else {
			this.imageTextCheckBox.setSelected(false);
		}

		this.borderCheckBox = new JCheckBox();

		boolean border = this.settings.getPropertyBoolean(keyPrefix + "Border", true);

		if (border) {
			this.borderCheckBox.setSelected(true);
		} else {
			this.borderCheckBox.setSelected(false);
		}

		this.transparentCheckBox = new JCheckBox();
		this.showImageCheckBox = new JCheckBox();

		// Show image can be edited only while the button is transparent.
		boolean transparent = this.settings.getPropertyBoolean(keyPrefix + "Transparent", false);

		if (transparent) {
			this.transparentCheckBox.setSelected(true);
			this.showImageCheckBox.setEnabled(true);
		} else {
			this.transparentCheckBox.setSelected(false);
			this.showImageCheckBox.setEnabled(false);
		}

		boolean showImage = this.settings.getPropertyBoolean(keyPrefix + "ShowImage", false);

		if (showImage) {
			this.showImageCheckBox.setSelected(true);
		} else {
			this.showImageCheckBox.setSelected(false);
		}

		// A null minimum and maximum leave the spinners unbounded, so negative positions are
		// accepted; the starting 1 is overwritten right away from the button's bounds.
		this.xSpinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(1),
				null, null, Integer.valueOf(1)));
		this.ySpinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(1),
				null, null, Integer.valueOf(1)));
		this.widthSpinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(1),
				null, null, Integer.valueOf(1)));
		this.heightSpinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(1),
				null, null, Integer.valueOf(1)));

		Rectangle buttonBounds = this.button.getBounds();

		this.xSpinner.setValue(buttonBounds.x);
		this.ySpinner.setValue(buttonBounds.y);
		this.widthSpinner.setValue(buttonBounds.width);
		this.heightSpinner.setValue(buttonBounds.height);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		JPanel gridPanel = new JPanel();
		// 22 rows of two columns, one row per label and control pair added below, from Name down
		// to Height.
		gridPanel.setLayout(new GridLayout(22, 2));

		this.fontSizeSpinner.setValue(Integer.valueOf(this.button.getFont().getSize()));

		// Fields get a fixed preferred width of 100 at their natural height, and each "..." button
		// becomes a square with that height as its side.
		this.nameField.setPreferredSize(new Dimension(100, this.nameField.getPreferredSize().height));
		this.normalColorField.setPreferredSize(new Dimension(100, this.normalColorField.getPreferredSize().height));
		this.overColorField.setPreferredSize(new Dimension(100, this.overColorField.getPreferredSize().height));
		this.pressedColorField.setPreferredSize(new Dimension(100, this.pressedColorField.getPreferredSize().height));
		this.disabledColorField.setPreferredSize(new Dimension(100, this.disabledColorField.getPreferredSize().height));
		this.normalColorButton.setPreferredSize(new Dimension(this.normalColorField.getPreferredSize().height, this.normalColorField.getPreferredSize().height));
		this.overColorButton.setPreferredSize(new Dimension(this.overColorField.getPreferredSize().height, this.overColorField.getPreferredSize().height));
		this.pressedColorButton.setPreferredSize(new Dimension(this.pressedColorField.getPreferredSize().height, this.pressedColorField.getPreferredSize().height));
		this.disabledColorButton.setPreferredSize(new Dimension(this.disabledColorField.getPreferredSize().height, this.disabledColorField.getPreferredSize().height));
		this.normalImageField.setPreferredSize(new Dimension(100, this.normalImageField.getPreferredSize().height));
		this.overImageField.setPreferredSize(new Dimension(100, this.overImageField.getPreferredSize().height));
		this.pressedImageField.setPreferredSize(new Dimension(100, this.pressedImageField.getPreferredSize().height));
		this.disabledImageField.setPreferredSize(new Dimension(100, this.disabledImageField.getPreferredSize().height));
		this.normalImageButton.setPreferredSize(new Dimension(this.normalImageField.getPreferredSize().height, this.normalImageField.getPreferredSize().height));
		this.overImageButton.setPreferredSize(new Dimension(this.overImageField.getPreferredSize().height, this.overImageField.getPreferredSize().height));
		this.pressedImageButton.setPreferredSize(new Dimension(this.pressedImageField.getPreferredSize().height, this.pressedImageField.getPreferredSize().height));
		this.disabledImageButton.setPreferredSize(new Dimension(this.disabledImageField.getPreferredSize().height, this.disabledImageField.getPreferredSize().height));

		Box normalColorBox = Box.createHorizontalBox();
		normalColorBox.add(this.normalColorField);
		normalColorBox.add(this.normalColorButton);
		Box overColorBox = Box.createHorizontalBox();
		overColorBox.add(this.overColorField);
		overColorBox.add(this.overColorButton);
		Box pressedColorBox = Box.createHorizontalBox();
		pressedColorBox.add(this.pressedColorField);
		pressedColorBox.add(this.pressedColorButton);
		Box disabledColorBox = Box.createHorizontalBox();
		disabledColorBox.add(this.disabledColorField);
		disabledColorBox.add(this.disabledColorButton);
		Box normalImageBox = Box.createHorizontalBox();
		normalImageBox.add(this.normalImageField);
		normalImageBox.add(this.normalImageButton);
		Box overImageBox = Box.createHorizontalBox();
		overImageBox.add(this.overImageField);
		overImageBox.add(this.overImageButton);
		Box pressedImageBox = Box.createHorizontalBox();
		pressedImageBox.add(this.pressedImageField);
		pressedImageBox.add(this.pressedImageButton);
		Box disabledImageBox = Box.createHorizontalBox();
		disabledImageBox.add(this.disabledImageField);
		disabledImageBox.add(this.disabledImageButton);

		// The adds fill the grid row by row, label first and control second; the indented labels
		// belong to the heading row above them.
		gridPanel.add(new JLabel(messages.getString("Property.Name")));
		gridPanel.add(this.nameField);

		gridPanel.add(new JLabel(messages.getString("Property.FontPoints")));
		gridPanel.add(this.fontSizeSpinner);

		gridPanel.add(new JLabel(messages.getString("Property.FontStyle")));
		gridPanel.add(this.fontStyleBox);

		gridPanel.add(new JLabel(messages.getString("Property.FontColor")));
		gridPanel.add(new JLabel());

		gridPanel.add(new JLabel("   " + messages.getString("Property.Button.Normal")));
		gridPanel.add(normalColorBox);

		gridPanel.add(new JLabel("   " + messages.getString("Property.Button.Over")));
		gridPanel.add(overColorBox);

		gridPanel.add(new JLabel("   " + messages.getString("Property.Button.Pressed")));
		gridPanel.add(pressedColorBox);

		gridPanel.add(new JLabel("   " + messages.getString("Property.Button.Disabled")));
		gridPanel.add(disabledColorBox);

		gridPanel.add(new JLabel(messages.getString("Property.Images")));
		gridPanel.add(this.imagesCheckBox);

		gridPanel.add(new JLabel("   " + messages.getString("Property.Button.Normal")));
		gridPanel.add(normalImageBox);

		gridPanel.add(new JLabel("   " + messages.getString("Property.Button.Over")));
		gridPanel.add(overImageBox);

		gridPanel.add(new JLabel("   " + messages.getString("Property.Button.Pressed")));
		gridPanel.add(pressedImageBox);

		gridPanel.add(new JLabel("   " + messages.getString("Property.Button.Disabled")));
		gridPanel.add(disabledImageBox);

		gridPanel.add(new JLabel("   " + messages.getString("Property.ImageStyle")));
		gridPanel.add(this.imageStyleBox);

		gridPanel.add(new JLabel("   " + messages.getString("Property.ImageText")));
		gridPanel.add(this.imageTextCheckBox);

		gridPanel.add(new JLabel(messages.getString("Property.Border")));
		gridPanel.add(this.borderCheckBox);

		gridPanel.add(new JLabel(messages.getString("Property.Transparent")));
		gridPanel.add(this.transparentCheckBox);

		gridPanel.add(new JLabel("   " + messages.getString("Property.ShowImage")));
		gridPanel.add(this.showImageCheckBox);

		gridPanel.add(new JLabel(messages.getString("Property.XPos")));
		gridPanel.add(this.xSpinner);

		gridPanel.add(new JLabel(messages.getString("Property.YPos")));
		gridPanel.add(this.ySpinner);

		gridPanel.add(new JLabel(messages.getString("Property.Width")));
		gridPanel.add(this.widthSpinner);

		gridPanel.add(new JLabel(messages.getString("Property.Height")));
		gridPanel.add(this.heightSpinner);

		// Listeners attach only after every control holds its loaded value, for example the font
		// size set just above, so loading wrote nothing back to the settings or the button.
		this.addMouseListener(this);
		// The button reports moves, resizes and name changes, so the controls follow changes made
		// to it outside this window.
		this.button.addComponentListener(this);
		this.button.addPropertyChangeListener("name", this);
		this.nameField.getDocument().addDocumentListener(this);
		this.fontSizeSpinner.addChangeListener(this);
		this.fontStyleBox.addActionListener(this);
		// Double-clicking a swatch or path field opens the matching chooser through mouseClicked.
		this.normalColorField.addMouseListener(this);
		this.overColorField.addMouseListener(this);
		this.pressedColorField.addMouseListener(this);
		this.disabledColorField.addMouseListener(this);
		this.normalColorButton.addActionListener(this);
		this.overColorButton.addActionListener(this);
		this.pressedColorButton.addActionListener(this);
		this.disabledColorButton.addActionListener(this);
		this.imagesCheckBox.addActionListener(this);
		this.normalImageField.addMouseListener(this);
		// Pressing Enter in a path field fires an action event that stores the path and loads the
		// image; typing alone only updates the tooltip.
		this.normalImageField.addActionListener(this);
		this.normalImageField.getDocument().addDocumentListener(this);
		this.overImageField.addMouseListener(this);
		this.overImageField.addActionListener(this);
		this.overImageField.getDocument().addDocumentListener(this);
		this.pressedImageField.addMouseListener(this);
		this.pressedImageField.addActionListener(this);
		this.pressedImageField.getDocument().addDocumentListener(this);
		this.disabledImageField.addMouseListener(this);
		this.disabledImageField.addActionListener(this);
		this.disabledImageField.getDocument().addDocumentListener(this);
		this.normalImageButton.addActionListener(this);
		this.overImageButton.addActionListener(this);
		this.pressedImageButton.addActionListener(this);
		this.disabledImageButton.addActionListener(this);
		this.imageStyleBox.addActionListener(this);
		this.imageTextCheckBox.addActionListener(this);
		this.borderCheckBox.addActionListener(this);
		this.transparentCheckBox.addActionListener(this);
		this.showImageCheckBox.addActionListener(this);
		this.xSpinner.addChangeListener(this);
		this.ySpinner.addChangeListener(this);
		this.widthSpinner.addChangeListener(this);
		this.heightSpinner.addChangeListener(this);

		mainPanel.add(gridPanel, BorderLayout.CENTER);

		// The heading shows the button's address in bold, padded above and below by 5-pixel
		// struts.
		Box nameBox = Box.createVerticalBox();

		JLabel label = new JLabel("<html><b>" + this.keyPrefix + "<html>");
		label.setHorizontalAlignment(SwingConstants.CENTER);

		nameBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		nameBox.add(label, BorderLayout.NORTH);
		nameBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		mainPanel.add(nameBox, BorderLayout.NORTH);

		// Ctrl+Z and Ctrl+Y are bound under all three input map conditions, so they work wherever
		// focus sits in the window.
		mainPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), "undo");
		mainPanel.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), "undo");
		mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), "undo");
		mainPanel.getActionMap().put("undo", new UndoAction(this));

		mainPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK), "redo");
		mainPanel.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK), "redo");
		mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK), "redo");
		mainPanel.getActionMap().put("redo", new RedoAction(this));

		this.addWindowListener(new EditorWindowCloseListener(this));

		this.setTitle(messages.getString("Property.Title"));

		this.add(new JScrollPane(mainPanel));

		// pack sizes the window to the grid's preferred size; the scroll pane still reaches all 22
		// rows if the window is made smaller.
		this.pack();

		this.setIconImage(new ImageIcon(this.getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage());
		// The window is centred on screen, and the constructor shows it itself, so creating the
		// object is enough to open the editor.
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();

		if (source == this.fontStyleBox) {
			int selectedIndex = this.fontStyleBox.getSelectedIndex();
			String fontStyle = "";

			switch (selectedIndex) {
			case 0:
				fontStyle = "PLAIN";
				break;
			case 1:
				fontStyle = "BOLD";
				break;
			case 2:
				fontStyle = "ITALIC";
				break;
			case 3:
				fontStyle = "BOLDITALIC";
				break;
			}

			// The selected index serves as the Font style: index 3 gives style 3, Font.BOLD |
			// Font.ITALIC. The font name and size are kept.
			this.button.setFont(new Font(this.button.getFont().getName(),
					this.fontStyleBox.getSelectedIndex(), this.button.getFont().getSize()));

			// PLAIN is the default that the constructor reads back when the key is missing, so its
			// key is dropped instead of stored.
			if (fontStyle.equals("PLAIN"))
				this.settings.remove(keyPrefix + "FontStyle");
			else
				this.settings.setProperty(keyPrefix + "FontStyle", fontStyle);

			this.button.repaint();
		} else if (source == this.imagesCheckBox) {
			if (this.imagesCheckBox.isSelected()) {
				this.settings.setProperty(keyPrefix + "Images", true);

				this.normalImageField.setEnabled(true);
				this.overImageField.setEnabled(true);
				this.pressedImageField.setEnabled(true);
				this.disabledImageField.setEnabled(true);

				this.normalImageButton.setEnabled(true);
				this.overImageButton.setEnabled(true);
				this.pressedImageButton.setEnabled(true);
				this.disabledImageButton.setEnabled(true);

				this.imageStyleBox.setEnabled(true);
				this.imageTextCheckBox.setEnabled(true);
				
				// Turning images on shows the normal image at once; turning them off clears only
				// the current image and keeps the loaded images and their paths.
				this.button.setCurrentImage(this.button.buttonImage);
			} else {
				this.settings.remove(keyPrefix + "Images");

				this.normalImageField.setEnabled(false);
				this.overImageField.setEnabled(false);
				this.pressedImageField.setEnabled(false);
				this.disabledImageField.setEnabled(false);

				this.normalImageButton.setEnabled(false);
				this.overImageButton.setEnabled(false);
				this.pressedImageButton.setEnabled(false);
				this.disabledImageButton.setEnabled(false);

				this.imageStyleBox.setEnabled(false);
				this.imageTextCheckBox.setEnabled(false);
				
				this.button.setCurrentImage(null);
			}

			this.button.repaint();
		} else if (source == this.normalImageField) {
			// Empty text clears the path. Any other text is stored even if the file cannot be
			// read: ImageIO.read returns null for an unknown format and throws for a missing file,
			// and both cases leave a null image.
			if (this.normalImageField.getText().equals("")) {
				this.settings.remove(keyPrefix + "ButtonImage");
				this.button.buttonImage = null;
				this.button.setCurrentImage(this.button.buttonImage);
			} else {
				this.settings.setProperty(keyPrefix + "ButtonImage",
						this.normalImageField.getText());

				try {
					this.button.buttonImage = ImageIO.read(new File(this.normalImageField.getText()));
				} catch (Exception e) {
					this.button.buttonImage = null;
				}

				this.button.setCurrentImage(this.button.buttonImage);
			}
		} else if (source == this.overImageField) {
			// Only the normal path also sets the current image; the over, pressed and disabled
			// branches just assign the button's field.
			if (this.overImageField.getText().equals("")) {
				this.settings.remove(keyPrefix + "OverImage");
				this.button.overImage = null;
			} else {
				this.settings.setProperty(keyPrefix + "OverImage", this.overImageField.getText());

				try {
					this.button.overImage = ImageIO.read(new File(this.overImageField.getText()));
				} catch (Exception e) {
					this.button.overImage = null;
				}
			}
		} else if (source == this.pressedImageField) {
			if (this.pressedImageField.getText().equals("")) {
				this.settings.remove(keyPrefix + "PressedImage");
				this.button.pressedImage = null;
			} else {
				this.settings.setProperty(keyPrefix + "PressedImage", this.pressedImageField.getText());

				try {
					this.button.pressedImage = ImageIO.read(new File(this.pressedImageField.getText()));
				} catch (Exception e) {
					this.button.pressedImage = null;
				}
			}
		} else if (source == this.disabledImageField) {
			if (this.disabledImageField.getText().equals("")) {
				this.settings.remove(keyPrefix + "DisabledImage");
				this.button.disabledImage = null;
			} else {
				this.settings.setProperty(keyPrefix + "DisabledImage", this.disabledImageField.getText());

				try {

				this.button.disabledImage = ImageIO.read(new File(this.disabledImageField.getText()));
				} catch (Exception e) {
					this.button.disabledImage = null;
				}
			}
		} else if (source == this.imageStyleBox) {
			// The index is passed to the button first, then mapped to a name for storage; ACTUAL
			// is the default and removes the key.
			int selectedIndex = this.imageStyleBox.getSelectedIndex();

			this.button.setImageStyle(selectedIndex);

			String imageStyle = "";

			switch (selectedIndex) {
			case 0:
				imageStyle = "SCALED";
				break;
			case 1:
				imageStyle = "TILED";
				break;
			case 2:
				imageStyle = "ACTUAL";
				break;
			}
			if (!imageStyle.equals("ACTUAL"))
				this.settings.setProperty(keyPrefix + "ImageStyle", imageStyle);
			else
				this.settings.remove(keyPrefix + "ImageStyle");
		} else if (source == this.imageTextCheckBox) {
			// Showing text is the default, so only the unchecked state is stored.
			if (this.imageTextCheckBox.isSelected()) {
				this.settings.remove(keyPrefix + "ImageText");
			} else {
				this.settings.setProperty(keyPrefix + "ImageText", false);
			}

			this.button.repaint();
		} else if (source == this.borderCheckBox) {
			if (this.borderCheckBox.isSelected()) {
				this.button.setBorderPainted(true);
				this.settings.remove(keyPrefix + "Border");
			} else {
				this.button.setBorderPainted(false);
				this.settings.setProperty(keyPrefix + "Border", false);
			}
		} else if (source == this.transparentCheckBox) {
			// Transparent turns off opaque fill, content fill and border painting, and unlocks the
			// show-image box; clearing it turns all three back on.
			if (this.transparentCheckBox.isSelected()) {
				this.showImageCheckBox.setEnabled(true);
				this.button.setOpaque(false);
				this.button.setContentAreaFilled(false);
				this.button.setBorderPainted(false);

				this.settings.setProperty(keyPrefix + "Transparent", true);
			} else {
				this.showImageCheckBox.setEnabled(false);
				this.button.setOpaque(true);
				this.button.setContentAreaFilled(true);
				this.button.setBorderPainted(true);

				this.settings.remove(keyPrefix + "Transparent");
			}

			this.button.repaint();
		} else if (source == this.showImageCheckBox) {
			if (this.showImageCheckBox.isSelected()) {
				this.settings.setProperty(keyPrefix + "ShowImage", true);
			} else {
				this.settings.remove(keyPrefix + "ShowImage");
			}

			this.button.repaint();
		} else if (source == this.normalColorButton) {
			// Each "..." button passes its own field, and chooseColorOrImage picks its branch by
			// that field.
			this.chooseColorOrImage(this.normalColorField);
		} else if (source == this.overColorButton) {
			this.chooseColorOrImage(this.overColorField);
		} else if (source == this.pressedColorButton) {
			this.chooseColorOrImage(this.pressedColorField);
		} else if (source == this.disabledColorButton) {
			this.chooseColorOrImage(this.disabledColorField);
		} else if (source == this.normalImageButton) {
			this.chooseColorOrImage(this.normalImageField);
		} else if (source == this.overImageButton) {
			this.chooseColorOrImage(this.overImageField);
		} else if (source == this.pressedImageButton) {
			this.chooseColorOrImage(this.pressedImageField);
		} else if (source == this.disabledImageButton) {
			this.chooseColorOrImage(this.disabledImageField);
		}
	}

	/**
	 * Called from the "..." buttons and from double-clicks. The object passed in selects a color
	 * or image branch; any other source, such as the window itself, matches no branch and does
	 * nothing.
	 */
	private void chooseColorOrImage(Object source) {
		ResourceBundle messages = this.settings.getMessages();

		Color color;
		if (source == this.normalColorField) {
			// showDialog returns null when cancelled, and then nothing changes.
			color = JColorChooser.showDialog(this, messages.getString("ColorChooser.TextColor.Title"), this.normalColorField.getBackground());
			if (color != null) {
				this.normalColorField.setBackground(color);
				this.normalColorField.repaint();

				this.button.buttonTextColor = color;
				this.button.setForeground(color);
				this.button.repaint();

				this.settings.setProperty(keyPrefix + "ButtonTextColor", color.getRGB());

				// Swatches with no stored color of their own follow the new normal color, matching
				// the constructor's fallback chain; their settings stay unset.
				if (this.settings.getProperty(keyPrefix + "OverTextColor") == null) {
					this.overColorField.setBackground(color);
				}
				if (this.settings.getProperty(keyPrefix + "PressedTextColor") == null) {
					this.pressedColorField.setBackground(color);
				}
			}
		} else if (source == this.overColorField) {
			color = JColorChooser.showDialog(this, messages.getString("ColorChooser.TextColor.Title"), this.overColorField.getBackground());
			if (color != null) {
				this.overColorField.setBackground(color);
				this.overColorField.repaint();

				this.button.overTextColor = color;
				this.settings.setProperty(keyPrefix + "OverTextColor", color.getRGB());

				// An unset pressed swatch follows the new over color, the next link of the same
				// chain.
				if (this.settings.getProperty(keyPrefix + "PressedTextColor") == null) {
						this.pressedColorField.setBackground(color);
				}
			}
		} else if (source == this.pressedColorField) {
			color = JColorChooser.showDialog(this, messages.getString("ColorChooser.TextColor.Title"), this.pressedColorField.getBackground());
			if (color != null) {
				this.pressedColorField.setBackground(color);
				this.pressedColorField.repaint();

				this.button.pressedTextColor = color;
				this.settings.setProperty(keyPrefix + "PressedTextColor", color.getRGB());
			}
		} else if (source == this.disabledColorField) {
			color = JColorChooser.showDialog(this, messages.getString("ColorChooser.TextColor.Title"), this.disabledColorField.getBackground());
			if (color != null) {
				this.disabledColorField.setBackground(color);
				this.disabledColorField.repaint();

				this.button.disabledTextColor = color;

				// The disabled color is put on screen only while the button is disabled; otherwise
				// it is only kept on the button.
				if (!this.button.isEnabled())
					this.button.setForeground(color);
				
				this.settings.setProperty(keyPrefix + "DisabledTextColor", color.getRGB());
			}
		} else if ((source == this.normalImageField
				|| source == this.overImageField
				|| source == this.pressedImageField
				|| source == this.disabledImageField) && this.imagesCheckBox.isSelected()) {
			// Image choosing runs only while the images box is ticked.
			try {
				// The chooser opens in the working directory and accepts jpg, gif and png; a
				// SecurityException from reading that property or from the chooser shows the error
				// box below.
				JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
				fc.setDialogTitle(messages.getString("FileChooser.ButtonImage.Title"));
				fc.setFileFilter(new FileNameExtensionFilter(messages.getString("FileChooser.Image.FileNameExtension"), "jpg", "gif", "png"));

				int result = fc.showOpenDialog(this);

				if (result == JFileChooser.APPROVE_OPTION) {
					BufferedImage image = null;
					String path = "";

					try {
						// The chosen file becomes a path relative to the working directory, and
						// that relative path is both read and stored; a relative File resolves
						// against the same directory. If this step throws, the path stays empty
						// and the image null, so an empty path is written to the field and the
						// setting.
						path = Utility.findRelativePath(System.getProperty("user.dir"), fc.getSelectedFile().getPath());

						image = ImageIO.read(new File(path));
					} 
					catch (Exception e) {
						image = null;
					}

					// setText fires the document listener, which updates the tooltip, but fires no
					// action event, so the button image and the setting are assigned here
					// directly.
					if (source == this.normalImageField) {
						this.normalImageField.setText(path);
						this.button.buttonImage = image;
						this.button.setCurrentImage(this.button.buttonImage);
						this.settings.setProperty(keyPrefix + "ButtonImage", path);
					} else if (source == this.overImageField) {
						this.overImageField.setText(path);
						this.button.overImage = image;
						this.settings.setProperty(keyPrefix + "OverImage", path);
					} else if (source == this.pressedImageField) {
						this.pressedImageField.setText(path);
						this.button.pressedImage = image;
						this.settings.setProperty(keyPrefix + "PressedImage", path);
					} else if (source == this.disabledImageField) {
						this.disabledImageField.setText(path);
						this.button.disabledImage = image;
						this.settings.setProperty(keyPrefix + "DisabledImage", path);
					}
				}
			} catch (SecurityException exc) {
				JOptionPane.showMessageDialog(this.settings.getComponent(), this.settings.getMessages().getString("MessageBox.FileChosser.AppletSecurity.Message"),
						this.settings.getMessages().getString("MessageBox.FileChosser.AppletSecurity.Title"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	@Override
	public final void mouseReleased(MouseEvent e) {

	}

	@Override
	public final void mouseExited(MouseEvent e) {

	}

	@Override
	public final void mouseEntered(MouseEvent e) {

	}

	@Override
	public final void mousePressed(MouseEvent e) {

	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		Object source = e.getSource();

		if (e.getClickCount() == 2) {
			chooseColorOrImage(source);
		}
	}

	private void onDocumentUpdate(DocumentEvent e) {
		Document doc = e.getDocument();

		// Name edits count only when typed here while focused and not updating, so a setText from
		// propertyChange records nothing. The flag stays set for the name document because setText
		// fires a removal and then an insertion, and propertyChange clears it after both. Each
		// counted keystroke becomes one SetNameEdit, which holds the old name before setName runs.
		if ((doc == this.nameField.getDocument()) && isFocused() && !this.updating) {
			SetNameEdit edit = new SetNameEdit(this.button, this.button.getName(), this.nameField.getText());
			this.settings.getUndoManager().addEdit(edit);

			this.button.setName(this.nameField.getText());
		} else if (e.getDocument() == this.normalImageField.getDocument()) {
			this.normalImageField.setToolTipText(this.normalImageField.getText());
			
			this.dirty = false;
		} else if (e.getDocument() == this.overImageField.getDocument()) {
			this.overImageField.setToolTipText(this.overImageField.getText());
			
			this.dirty = false;
		} else if (e.getDocument() == this.pressedImageField.getDocument()) {
			this.pressedImageField.setToolTipText(this.pressedImageField.getText());
			
			this.dirty = false;
		} else if (e.getDocument() == this.disabledImageField.getDocument()) {
			this.disabledImageField.setToolTipText(this.disabledImageField.getText());
			
			this.dirty = false;
		}
		// An undo or redo of an image path fires no other listener that would clear the flag.
		if (doc != this.nameField.getDocument()) this.updating = false;
	}

	@Override
	public final void insertUpdate(DocumentEvent e) {
		onDocumentUpdate(e);
	}

	@Override
	public final void removeUpdate(DocumentEvent e) {
		onDocumentUpdate(e);
	}

	@Override
	public final void changedUpdate(DocumentEvent e) {

	}

	@Override
	public final void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		if (source == this.fontSizeSpinner) {
			// Integer.hashCode is the int value itself, so this reads the spinner's number: 14
			// gives a 14-point font with the same name and style.
			this.button.setFont(new Font(this.button.getFont().getName(),
					this.button.getFont().getStyle(), this.fontSizeSpinner.getValue().hashCode()));

			this.settings.setProperty(keyPrefix + "FontPoints", this.fontSizeSpinner.getValue());

			this.button.repaint();
		} else if ((source == this.xSpinner || source == this.ySpinner
				|| source == this.widthSpinner || source == this.heightSpinner)
				&& isFocused() && !this.updating) {

			// One edit is made per spinner change, built from all four current values: x stepped
			// from 10 to 11 with y 20, width 80 and height 30 gives Rectangle(11, 20, 80, 30).
			Rectangle bounds = new Rectangle(this.xSpinner.getValue().hashCode(), this.ySpinner.getValue().hashCode(),
					this.widthSpinner.getValue().hashCode(), this.heightSpinner.getValue().hashCode());
			// The old bounds are read before setBounds, so the edit holds the values it must
			// restore.
			Rectangle oldBounds = this.button.getBounds();
			SetBoundsEdit edit = new SetBoundsEdit(this.button, oldBounds, bounds, this.settings);
			this.settings.getUndoManager().addEdit(edit);

			// setBounds fires componentMoved or componentResized back here, and those copy nothing
			// because this window is focused and updating is false.
			this.button.setBounds(bounds);
			this.button.revalidate();

			this.settings.setProperty(keyPrefix + "X", bounds.x);
			this.settings.setProperty(keyPrefix + "Y", bounds.y);
			this.settings.setProperty(keyPrefix + "Width", bounds.width);
			this.settings.setProperty(keyPrefix + "Height", bounds.height);
		}
	}

	@Override
	public final void componentHidden(ComponentEvent e) {

	}

	@Override
	public final void componentMoved(ComponentEvent e) {
		if (!isFocused() || this.updating) {
			Point location = this.button.getLocation();

			this.xSpinner.setValue(location.x);
			this.ySpinner.setValue(location.y);
		}

		this.updating = false;
	}

	@Override
	public final void componentResized(ComponentEvent e) {
		// A change of size and position is reported as a resize first, so the position is copied
		// here too.
		if (!isFocused() || this.updating) {
			Dimension size = this.button.getSize();

			this.widthSpinner.setValue(size.width);
			this.heightSpinner.setValue(size.height);
			this.xSpinner.setValue(this.button.getX());
			this.ySpinner.setValue(this.button.getY());
		}

		this.updating = false;
	}

	@Override
	public final void componentShown(ComponentEvent e) {

	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		// Only the name property is registered, but it is checked anyway. A change made while this
		// window is focused and not updating came from the name field and is not copied back, so
		// the field's text is not replaced while it is being typed.
		if(e.getPropertyName().equals("name")){
			if(!isFocused() || this.updating){
				this.nameField.setText((String)e.getNewValue());
			}
		}
		
		// Clearing here, after setText has fired both document events, ends the updating state for
		// the name field.
		this.updating = false;
	}
}
