/*
 * Builds a window that edits one IP camera component's settings and writes each change into a
 * shared Settings store as soon as a control fires, using the camera's address as the key prefix.
 * The constructor loads stored values or defaults into the controls and enables or disables the
 * dependent controls. Only then does it register the frame as listener on the controls and on the
 * camera. Edits flow through actionPerformed, documentChanged, caretUpdate and stateChanged, and
 * most of them remove a key instead of storing it when the value equals its default. The position
 * and size spinners work both ways: focused edits move the camera and record an undoable edit,
 * while moves made elsewhere are copied back by componentMoved and componentResized.
 */
package de.solrotix.teldelin.components.ipcamera;

import de.solrotix.teldelin.components.undo.SetBoundsEdit;
import de.teldelin.utilities.Utility;
import de.solrotix.utilities.config.Settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * <p>Dies ist das Konfigurations-Fenster fuer IP-Kameras.</p>
 */
public final class CameraSettingsFrame extends JFrame implements ActionListener, ComponentListener, MouseListener, CaretListener, ChangeListener, DocumentListener {
	
	/**
	 * While true, stateChanged ignores the bounds spinners, and componentMoved and
	 * componentResized copy the camera bounds into the spinners even when this frame has focus;
	 * the code here only ever resets it to false.
	 */
	boolean suppressUpdates = false;
	/**
	 * Starts true and is set false only by text and password edits, not by spinner, radio or
	 * checkbox changes; CameraWindowListener detaches this frame from the camera on close only
	 * while it is still true.
	 */
	boolean settingsSaved = true;

	private JRadioButton mjpgRadio;
	private JRadioButton jpgRadio;
	private JTextField mjpgUrlField;
	private JTextField jpgUrlField;
	private JLabel mjpgUrlLabel;
	private JLabel jpgUrlLabel;
	private JSpinner frameRateSpinner;
	private JLabel frameRateLabel;
	private JSpinner reconnectTimeSpinner;
	private JLabel reconnectTimeLabel;
	private JSpinner reconnectTriesSpinner;
	private JLabel reconnectTriesLabel;
	private JCheckBox authCheckBox;
	private JTextField userField;
	private JPasswordField passwordField;
	private JLabel userLabel;
	private JLabel passwordLabel;
	private JSpinner httpTimeoutSpinner;
	private JLabel httpTimeoutLabel;
	private JCheckBox doubleClickCheckBox;
	private JComboBox imageStyleCombo;
	private JSpinner offsetXSpinner;
	private JSpinner offsetYSpinner;
	private JLabel offsetXLabel;
	private JLabel offsetYLabel;
	private JSpinner xPosSpinner;
	private JSpinner yPosSpinner;
	private JSpinner widthSpinner;
	private JSpinner heightSpinner;

	/**
	 * Package-visible so that CameraWindowListener can remove this frame as the camera's component
	 * listener and reset the camera's properties frame.
	 */
	IPCamera camera;
	Settings settings;
	/**
	 * The camera address is prepended to every settings key, so with address A the frame rate
	 * lives under A + "FrameRate" and several cameras can share one Settings store.
	 */
	private String keyPrefix;

	/**
	 * <p>Erzeugt ein neues CameraSettingsFrame Objekt.</p>
	 * 
	 * @param camera - das IP-Kamera Element
	 * @param settings - die Settings Objekt
	 */
	public CameraSettingsFrame(IPCamera camera, Settings settings) {
		this.camera = camera;
		this.settings = settings;
		this.keyPrefix = this.camera.getAddress();

		ResourceBundle rb = this.camera.getResourceBundle();

		mjpgRadio = new JRadioButton();
		jpgRadio = new JRadioButton();
		ButtonGroup group = new ButtonGroup();
		group.add(mjpgRadio);
		group.add(jpgRadio);

		mjpgUrlField = new JTextField(this.settings.getProperty(this.keyPrefix + "MJPGURL", "http://ip-address/axis-cgi/mjpg/video.cgi?resolution=320x240"));
		// Each text document feeds the shared undo manager, so the Ctrl+Z and Ctrl+Y bindings
		// below undo typing as well as bounds edits.
		mjpgUrlField.getDocument().addUndoableEditListener(this.settings.getUndoManager());
		jpgUrlField = new JTextField(this.settings.getProperty(this.keyPrefix + "JPGURL", "http://ip-address/axis-cgi/jpg/image.cgi?resolution=320x240"));
		jpgUrlField.getDocument().addUndoableEditListener(this.settings.getUndoManager());
		// The fields are given a preferred width of 100 pixels below, so the tooltip is where a
		// long URL can be read in full.
		mjpgUrlField.setToolTipText(mjpgUrlField.getText());
		jpgUrlField.setToolTipText(jpgUrlField.getText());

		// The frame rate range is 1 to 10 with default 5 when the key is absent; reconnect time,
		// reconnect tries and HTTP timeout have a minimum of 1 and no maximum because the bound is
		// null.
		frameRateSpinner = new JSpinner(new SpinnerNumberModel(this.settings.getPropertyInt(this.keyPrefix + "FrameRate", "5"), 1, 10, 1));
		reconnectTimeSpinner = new JSpinner(new SpinnerNumberModel(this.settings.getPropertyInt(this.keyPrefix + "ReconnectTime", "3"), 1, null, 1));
		reconnectTriesSpinner = new JSpinner(new SpinnerNumberModel(this.settings.getPropertyInt(this.keyPrefix + "ReconnectTries", "10"), 1, null, 1));
		httpTimeoutSpinner = new JSpinner(new SpinnerNumberModel(this.settings.getPropertyInt(this.keyPrefix + "HTTPTimeout", "10"), 1, null, 1));

		authCheckBox = new JCheckBox();
		if (this.settings.getPropertyBoolean(this.keyPrefix + "Authorisation", false))
			authCheckBox.setSelected(true);
		// "NULL" marks an absent key and gives an empty field; any other value goes through
		// Utility.hexDecoding and becomes a String in the platform charset, the reverse of the
		// Utility.hexEncoding calls in documentChanged and caretUpdate.
		String base64 = this.settings.getProperty(this.keyPrefix + "User", "NULL");	

		String base64Encoded = (base64.equals("NULL")) ? "" : new String(Utility.hexDecoding(base64));
		userField = new JTextField(base64Encoded);
		userField.getDocument().addUndoableEditListener(this.settings.getUndoManager());
		base64 = this.settings.getProperty(this.keyPrefix + "Password", "NULL");	
		base64Encoded = (base64.equals("NULL")) ? "" : new String(Utility.hexDecoding(base64));
		passwordField = new JPasswordField(base64Encoded);
		passwordField.getDocument().addUndoableEditListener(this.settings.getUndoManager());

		doubleClickCheckBox = new JCheckBox();
		// The default is true, so the box starts checked when the key is missing, which matches
		// actionPerformed removing the key on check.
		if (this.settings.getPropertyBoolean(this.keyPrefix + "DoppleClick", true))
			doubleClickCheckBox.setSelected(true);

		imageStyleCombo = new JComboBox();
		imageStyleCombo.addItem(rb.getString("Property.ImageStyle.Scaled"));
		imageStyleCombo.addItem(rb.getString("Property.ImageStyle.Actual"));
		// Offsets have no minimum or maximum, so negative offsets are allowed.
		offsetXSpinner = new JSpinner(new SpinnerNumberModel(this.settings.getPropertyInt(this.keyPrefix + "OffsetX", "0"), null, null, 1));
		offsetYSpinner = new JSpinner(new SpinnerNumberModel(this.settings.getPropertyInt(this.keyPrefix + "OffsetY", "0"), null, null, 1));

		// These start at 1 and are overwritten with the camera's current bounds; because the
		// change listeners are added further down, filling them here triggers no stateChanged and
		// no undo edit.
		xPosSpinner = new JSpinner(new SpinnerNumberModel(1, null, null, 1));
		yPosSpinner = new JSpinner(new SpinnerNumberModel(1, null, null, 1));
		widthSpinner = new JSpinner(new SpinnerNumberModel(1, null, null, 1));
		heightSpinner = new JSpinner(new SpinnerNumberModel(1, null, null, 1));

		Rectangle bounds = this.camera.getBounds();
		xPosSpinner.setValue(bounds.x);
		yPosSpinner.setValue(bounds.y);
		widthSpinner.setValue(bounds.width);
		heightSpinner.setValue(bounds.height);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		JPanel propertiesPanel = new JPanel();
		// Twenty rows of two columns hold the 40 components added below as label and control
		// pairs, with one row of two empty labels as a spacer.
		propertiesPanel.setLayout(new GridLayout(20, 2));

		mjpgUrlField.setPreferredSize(new Dimension(100, mjpgUrlField.getPreferredSize().height));
		jpgUrlField.setPreferredSize(new Dimension(100, jpgUrlField.getPreferredSize().height));
		userField.setPreferredSize(new Dimension(100, userField.getPreferredSize().height));
		passwordField.setPreferredSize(new Dimension(100, passwordField.getPreferredSize().height));

		mjpgUrlLabel = new JLabel(rb.getString("Property.MJPGURL"));
		jpgUrlLabel = new JLabel(rb.getString("Property.JPGURL"));
		frameRateLabel = new JLabel(rb.getString("Property.FrameRate"));
		reconnectTimeLabel = new JLabel(rb.getString("Property.ReconnectTime"));
		reconnectTriesLabel = new JLabel(rb.getString("Property.ReconnectTries"));
		userLabel = new JLabel(rb.getString("Property.User"));
		passwordLabel = new JLabel(rb.getString("Property.Password"));
		httpTimeoutLabel = new JLabel(rb.getString("Property.HTTPTimeout"));
		offsetXLabel = new JLabel("   " + rb.getString("Property.OffsetX"));
		offsetYLabel = new JLabel("   " + rb.getString("Property.OffsetY"));

		propertiesPanel.add(new JLabel(rb.getString("Property.MJPG")));
		propertiesPanel.add(mjpgRadio);
		propertiesPanel.add(mjpgUrlLabel);
		propertiesPanel.add(mjpgUrlField);
		propertiesPanel.add(new JLabel(rb.getString("Property.JPG")));
		propertiesPanel.add(jpgRadio);
		propertiesPanel.add(jpgUrlLabel);
		propertiesPanel.add(jpgUrlField);
		propertiesPanel.add(frameRateLabel);
		propertiesPanel.add(frameRateSpinner);
		propertiesPanel.add(new JLabel());
		propertiesPanel.add(new JLabel());
		propertiesPanel.add(reconnectTimeLabel);
		propertiesPanel.add(reconnectTimeSpinner);
		propertiesPanel.add(reconnectTriesLabel);
		propertiesPanel.add(reconnectTriesSpinner);
		propertiesPanel.add(new JLabel(rb.getString("Property.Authorisation")));
		propertiesPanel.add(authCheckBox);
		propertiesPanel.add(userLabel);
		propertiesPanel.add(userField);
		propertiesPanel.add(passwordLabel);
		propertiesPanel.add(passwordField);
		propertiesPanel.add(httpTimeoutLabel);
		propertiesPanel.add(httpTimeoutSpinner);
		propertiesPanel.add(new JLabel(rb.getString("Property.DoppleClick")));
		propertiesPanel.add(doubleClickCheckBox);
		propertiesPanel.add(new JLabel(rb.getString("Property.ImageStyle")));
		propertiesPanel.add(imageStyleCombo);
		propertiesPanel.add(offsetXLabel);
		propertiesPanel.add(offsetXSpinner);
		propertiesPanel.add(offsetYLabel);
		propertiesPanel.add(offsetYSpinner);
		propertiesPanel.add(new JLabel(rb.getString("Property.XPos")));
		propertiesPanel.add(xPosSpinner);
		propertiesPanel.add(new JLabel(rb.getString("Property.YPos")));
		propertiesPanel.add(yPosSpinner);
		propertiesPanel.add(new JLabel(rb.getString("Property.Width")));
		propertiesPanel.add(widthSpinner);
		propertiesPanel.add(new JLabel(rb.getString("Property.Height")));
		propertiesPanel.add(heightSpinner);

		// MJPGStream defaults to true; the frame rate controls are enabled only together with the
		// JPG option, both here and in actionPerformed.
		boolean mjpg = this.settings.getPropertyBoolean(this.keyPrefix + "MJPGStream", true);
		if (mjpg) {
			mjpgRadio.setSelected(true);
			jpgUrlField.setEnabled(false);
			jpgUrlLabel.setEnabled(false);
			frameRateLabel.setEnabled(false);
			frameRateSpinner.setEnabled(false);
		} else {
			jpgRadio.setSelected(true);
			mjpgUrlField.setEnabled(false);
			mjpgUrlLabel.setEnabled(false);
		}
		if (!authCheckBox.isSelected()) {
			userField.setEnabled(false);
			userLabel.setEnabled(false);
			passwordField.setEnabled(false);
			passwordLabel.setEnabled(false);
		}
		// The HTTP timeout spinner always starts disabled and can only be enabled by
		// double-clicking its label, which mouseClicked toggles.
		httpTimeoutSpinner.setEnabled(false);

		// "SCALED" selects index 0 and disables the offsets, and "ACTUAL" selects index 1; any
		// other stored text leaves the combo on its first item, which the default model selects on
		// the first add, while the offsets stay enabled.
		String imageStyle = this.settings.getProperty(this.keyPrefix + "ImageStyle", "SCALED");
		if (imageStyle.equals("SCALED")) {
			imageStyleCombo.setSelectedIndex(0); 
			offsetXSpinner.setEnabled(false);
			offsetYSpinner.setEnabled(false);
			offsetXLabel.setEnabled(false);
			offsetYLabel.setEnabled(false);
		} else if (imageStyle.equals("ACTUAL"))
			imageStyleCombo.setSelectedIndex(1);

		// Listening on the camera lets componentMoved and componentResized mirror moves made
		// outside this window; CameraWindowListener removes the listener again on close.
		this.camera.addComponentListener(this);

		// Listeners are registered only after every control holds its loaded value, so the setup
		// above writes nothing back into the settings.
		mjpgRadio.addActionListener(this);
		jpgRadio.addActionListener(this);
		mjpgUrlField.getDocument().addDocumentListener(this);
		jpgUrlField.getDocument().addDocumentListener(this);
		frameRateSpinner.addChangeListener(this);
		reconnectTimeSpinner.addChangeListener(this);
		reconnectTriesSpinner.addChangeListener(this);
		authCheckBox.addActionListener(this);
		userField.getDocument().addDocumentListener(this);
		// The password uses a caret listener rather than a document listener, so caretUpdate
		// rewrites it on every caret move as well as on typing.
		passwordField.addCaretListener(this);
		httpTimeoutSpinner.addChangeListener(this);
		// Of the mouse callbacks, only mouseClicked does anything, and only for this label.
		httpTimeoutLabel.addMouseListener(this);
		doubleClickCheckBox.addActionListener(this);
		imageStyleCombo.addActionListener(this);
		offsetXSpinner.addChangeListener(this);
		offsetYSpinner.addChangeListener(this);
		xPosSpinner.addChangeListener(this);
		yPosSpinner.addChangeListener(this);
		widthSpinner.addChangeListener(this);
		heightSpinner.addChangeListener(this);

		mainPanel.add(propertiesPanel, BorderLayout.CENTER);

		Box vb = Box.createVerticalBox();
		JLabel label = new JLabel("<html><b>" + this.keyPrefix + "<html>");
		label.setHorizontalAlignment(SwingConstants.CENTER);

		vb.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		vb.add(label, BorderLayout.NORTH);
		vb.add(Box.createVerticalStrut(5), BorderLayout.NORTH);

		mainPanel.add(vb, BorderLayout.NORTH);

		// Tastenkombination fuer Rueckgaengig
		mainPanel.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
		// The same keystroke is bound in all three input maps so that undo works whether the
		// panel, one of its children, or anything else in the window has focus.
		mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
		mainPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
		mainPanel.getActionMap().put("undo", new UndoAction(this));

		mainPanel.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
		mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
		mainPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
		mainPanel.getActionMap().put("redo", new RedoAction(this));

		// Closing the window is handled by CameraWindowListener, which depends on settingsSaved
		// and the package-visible camera field.
		this.addWindowListener(new CameraWindowListener(this));

		setTitle(rb.getString("Property.Title"));
		this.add(new JScrollPane(mainPanel));
		// The frame is packed, centred on screen by passing null, and shown right away, so
		// constructing it is enough to display it.
		this.pack();
		this.setIconImage(new ImageIcon(this.getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage());
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}
	
	/**
	 * <p>
	 * Action Performed fuer die Propertyfelder der IP-Kamera Komponente.
	 * </p>
	 */
	public final void actionPerformed(ActionEvent e) {

		// The source is matched by identity against each control; sources that match none of them
		// are ignored.
		Object object = e.getSource();

		if (object == mjpgRadio) {
			mjpgUrlField.setEnabled(true);
			mjpgUrlLabel.setEnabled(true);
			jpgUrlField.setEnabled(false);
			jpgUrlLabel.setEnabled(false);
			frameRateLabel.setEnabled(false);
			frameRateSpinner.setEnabled(false);

			// MJPG is the default mode, so choosing it removes the key while choosing JPG stores
			// false.
			settings.remove(this.keyPrefix + "MJPGStream");
		} else if (object == jpgRadio) {
			jpgUrlField.setEnabled(true);
			jpgUrlLabel.setEnabled(true);
			frameRateLabel.setEnabled(true);
			frameRateSpinner.setEnabled(true);
			mjpgUrlField.setEnabled(false);
			mjpgUrlLabel.setEnabled(false);

			settings.setProperty(this.keyPrefix + "MJPGStream", false);
		} else if (object == authCheckBox) {
			if (authCheckBox.isSelected()) {
				userField.setEnabled(true);
				userLabel.setEnabled(true);
				passwordField.setEnabled(true);
				passwordLabel.setEnabled(true);
				settings.setProperty(this.keyPrefix + "Authorisation", true);
			} else {
				userField.setEnabled(false);
				userLabel.setEnabled(false);
				passwordField.setEnabled(false);
				passwordLabel.setEnabled(false);
				// Authorisation defaults to false, so unchecking removes the key rather than
				// storing false.
				settings.remove(this.keyPrefix + "Authorisation");
			}
		} else if (object == doubleClickCheckBox) {
			if (doubleClickCheckBox.isSelected()) {
				settings.remove(this.keyPrefix + "DoppleClick");
			} else
				settings.setProperty(this.keyPrefix + "DoppleClick", false);
		} else if (object == imageStyleCombo) {
			// Index 0 maps to the stored text "SCALED" and camera style 0, and index 1 maps to
			// "ACTUAL" and camera style 2.
			int selectedIndex = imageStyleCombo.getSelectedIndex();

			String selectedStyle = "";
			switch (selectedIndex) {
			case 0:
				selectedStyle = "SCALED";
				camera.setImageStyle(0);
				offsetXSpinner.setEnabled(false);
				offsetYSpinner.setEnabled(false);
				offsetXLabel.setEnabled(false);
				offsetYLabel.setEnabled(false);
				break;
			case 1:
				selectedStyle = "ACTUAL";
				camera.setImageStyle(2);
				offsetXSpinner.setEnabled(true);
				offsetYSpinner.setEnabled(true);
				offsetXLabel.setEnabled(true);
				offsetYLabel.setEnabled(true);
				break;
			}
			// SCALED is the default and is removed; if no item is selected the index is -1, no
			// case runs, and an empty style string is stored.
			if (selectedStyle.equals("SCALED"))
				settings.remove(this.keyPrefix + "ImageStyle");
			else {
				settings.setProperty(this.keyPrefix + "ImageStyle", selectedStyle);
			}
		}
	}

	public final void mouseReleased(MouseEvent e) {
	}

	public final void mouseExited(MouseEvent e) {
	}

	public final void mouseEntered(MouseEvent e) {
	}

	public final void mousePressed(MouseEvent e) {
	}

	/**
	 * <p>
	 * DoubleClick Editierfunktion fuer die IP-Kamera Komponente.
	 * </p>
	 */
	public final void mouseClicked(MouseEvent e) {
		Object object = e.getSource();

		// Only a click count of exactly 2 acts, so a triple click with count 3 does not toggle the
		// spinner again.
		if (e.getClickCount() == 2) {
			if (object == httpTimeoutLabel) {
				if (httpTimeoutSpinner.isEnabled())
					httpTimeoutSpinner.setEnabled(false);
				else
					httpTimeoutSpinner.setEnabled(true);
			} 
		}
	}

	/**
	 * <p>
	 * Aenderungen in den Feldern werden sofort uebernommen.
	 * </p>
	 * 
	 * @param e - DocumentEvent
	 */
	private void documentChanged(DocumentEvent e) {
		// Shared by insertUpdate and removeUpdate; the event's document is matched by identity
		// against each field's document.
		Document doc = e.getDocument();

		if (doc == mjpgUrlField.getDocument()) {
			// The whole field text is written on every insert or removal, so the store always
			// holds the current text and the tooltip follows it.
			settings.setProperty(this.keyPrefix + "MJPGURL", mjpgUrlField.getText());
			mjpgUrlField.setToolTipText(mjpgUrlField.getText());
			settingsSaved = false;
		} else if (doc == jpgUrlField.getDocument()) {
			settings.setProperty(this.keyPrefix + "JPGURL", jpgUrlField.getText());
			jpgUrlField.setToolTipText(jpgUrlField.getText());
			settingsSaved = false;
		} else if (doc == userField.getDocument()) {
			// The user name is stored as Utility.hexEncoding of its platform-charset bytes, which
			// the constructor reverses with Utility.hexDecoding.
			settings.setProperty(this.keyPrefix + "User", Utility.hexEncoding(userField.getText().getBytes()));
			settingsSaved = false;
		} 
		// An undo or redo of these fields fires no other listener that would clear the flag.
		suppressUpdates = false;
	}

	public final void insertUpdate(DocumentEvent e) { 
		documentChanged(e);
	}
	
	public final void removeUpdate(DocumentEvent e) {
		documentChanged(e);
	}

	/**
	 * Plain text fields report text changes through insertUpdate and removeUpdate, and attribute
	 * changes arriving here are ignored.
	 */
	public final void changedUpdate(DocumentEvent e) {
	}

	/**
	 * <p>
	 * Aenderungen im Passwortfeld werden sofort uebernommen.
	 * </p>
	 * 
	 * @param e - CaretEvent
	 */
	public final void caretUpdate(CaretEvent e) {
		Object object = e.getSource();

		if (object == passwordField) {
			// A caret move without any text change also lands here, so the password is rewritten
			// and settingsSaved is cleared even when nothing was edited.
			String password = new String(passwordField.getPassword());
			settings.setProperty(this.keyPrefix + "Password", Utility.hexEncoding(password.getBytes()));
			settingsSaved = false;
		}
	}

	/**
	 * <p>
	 * StateChanged
	 * </p>
	 */
	public final void stateChanged(ChangeEvent e) {
		Object object = e.getSource();

		// Bounds spinners act only while this frame has focus, because componentMoved and
		// componentResized set the spinners from the camera while it is unfocused, and those
		// updates must not be recorded as new edits.
		if (object == xPosSpinner || object == yPosSpinner || object == widthSpinner || object == heightSpinner) {
			if (isFocused()) {
				if (suppressUpdates)
					return;

				// An Integer's hashCode is its int value, so a spinner showing 120 gives 120 here.
				Rectangle newBounds = new Rectangle(xPosSpinner.getValue().hashCode(), yPosSpinner.getValue().hashCode(),
						widthSpinner.getValue().hashCode(), heightSpinner.getValue().hashCode());

				// The old bounds are read before setBounds so that SetBoundsEdit can restore them,
				// and the edit is registered before the camera is changed.
				Rectangle oldBounds = camera.getBounds();

				SetBoundsEdit undoableEdit = new SetBoundsEdit(camera, oldBounds, newBounds, settings);
				settings.getUndoManager().addEdit(undoableEdit);

				camera.setBounds(newBounds);
				camera.revalidate();

				// Unlike the other keys, position and size are written on every change with no
				// default removed.
				settings.setProperty(this.keyPrefix + "X", newBounds.x);
				settings.setProperty(this.keyPrefix + "Y", newBounds.y);
				settings.setProperty(this.keyPrefix + "Width", newBounds.width);
				settings.setProperty(this.keyPrefix + "Height", newBounds.height);			
			}
		} else if (object == frameRateSpinner) {
			// The spinner value is stored, read back as an int for the camera, and the key is
			// removed when its text equals the default "5"; a rate of 7 stays stored as "7".
			settings.setProperty(this.keyPrefix + "FrameRate", frameRateSpinner.getValue().hashCode());
			camera.setFrameRate(settings.getPropertyInt(this.keyPrefix + "FrameRate"));

			String frameRate = settings.getProperty(this.keyPrefix + "FrameRate");
			if (frameRate.equals("5"))
				settings.remove(this.keyPrefix + "FrameRate");
		} else if (object == reconnectTimeSpinner) {
			// Reconnect time, reconnect tries and HTTP timeout are only stored here and not passed
			// to the camera; each is removed when it equals its constructor default.
			settings.setProperty(this.keyPrefix + "ReconnectTime", reconnectTimeSpinner.getValue().hashCode());

			String reconnectTime = settings.getProperty(this.keyPrefix + "ReconnectTime");
			if (reconnectTime.equals("3"))
				settings.remove(this.keyPrefix + "ReconnectTime");
		} else if (object == reconnectTriesSpinner) {
			settings.setProperty(this.keyPrefix + "ReconnectTries", reconnectTriesSpinner.getValue().hashCode());

			String reconnectTries = settings.getProperty(this.keyPrefix + "ReconnectTries");
			if (reconnectTries.equals("10"))
				settings.remove(this.keyPrefix + "ReconnectTries");
		} else if (object == httpTimeoutSpinner) {
			settings.setProperty(this.keyPrefix + "HTTPTimeout", httpTimeoutSpinner.getValue().hashCode());

			String httpTimeout = settings.getProperty(this.keyPrefix + "HTTPTimeout");
			if (httpTimeout.equals("10"))
				settings.remove(this.keyPrefix + "HTTPTimeout");
		} else if (object == offsetXSpinner) {
			// The offset is stored, applied to the camera, and removed again when it equals the
			// default "0".
			settings.setProperty(this.keyPrefix + "OffsetX", offsetXSpinner.getValue().hashCode());
			camera.setOffsetX(settings.getPropertyInt(this.keyPrefix + "OffsetX"));

			if (settings.getProperty(this.keyPrefix + "OffsetX").equals("0"))
				settings.remove(this.keyPrefix + "OffsetX");
		} else if (object == offsetYSpinner) {
			settings.setProperty(this.keyPrefix + "OffsetY", offsetYSpinner.getValue().hashCode());
			camera.setOffsetY(settings.getPropertyInt(this.keyPrefix + "OffsetY"));

			if (settings.getProperty(this.keyPrefix + "OffsetY").equals("0"))
				settings.remove(this.keyPrefix + "OffsetY");
		}
	}

	/**
	 * <p>
	 * ComponentHidden.
	 * </p>
	 */
	public final void componentHidden(ComponentEvent e) {
	}

	/**
	 * <p>
	 * ComponentShown.
	 * </p>
	 */
	public final void componentShown(ComponentEvent e) {
	}

	/**
	 * <p>
	 * ComponentMoved.
	 * </p>
	 */
	public final void componentMoved(ComponentEvent e) {
		// The spinners copy the camera position when the move came from outside this frame or
		// suppressUpdates is set; the stateChanged calls this causes do nothing unless this frame
		// has focus and suppressUpdates has already been cleared.
		if (!isFocused() || suppressUpdates == true) {
			Point position = camera.getLocation();
			xPosSpinner.setValue(position.x);
			yPosSpinner.setValue(position.y);
		}
		// The flag is cleared after every move, so a single set value covers at most one component
		// event.
		suppressUpdates = false;
	}

	/**
	 * <p>
	 * ComponentResized.
	 * </p>
	 */
	public final void componentResized(ComponentEvent e) {
		// A change of size and position is reported as a resize first, so the position is copied
		// here too.
		if (!isFocused() || suppressUpdates == true) {
			// Width and height are copied the same way as the position, under the same focus and
			// suppressUpdates condition.
			Dimension size = camera.getSize();
			widthSpinner.setValue(size.width);
			heightSpinner.setValue(size.height);
			xPosSpinner.setValue(camera.getX());
			yPosSpinner.setValue(camera.getY());
		}
		// Cleared here as in componentMoved, so a resize reported before the move uses up the
		// flag.
		suppressUpdates = false;
	}
}
