/*
 * Property window for one group panel: name, font, background color and image, image placement,
 * border, transparency and position or size. Each change is applied to the panel at once and
 * written to Settings under keys built from the panel's address. The constructor loads the stored
 * values and builds a form whose rows depend on whether the panel is a side, root or other group
 * panel. Only then does it register itself as listener on every control and on the panel. Name and
 * bounds changes are also recorded as undo edits; the component and property callbacks copy
 * changes made outside the dialog, or by undo and redo, back into the fields without recording
 * them again.
 */
package de.solrotix.teldelin.components.grouppanel;

import de.solrotix.teldelin.components.undo.SetBoundsEdit;
import de.solrotix.teldelin.components.undo.SetNameEdit;
import de.solrotix.teldelin.components.undo.SetSidePanelWidthEdit;
import de.teldelin.utilities.Utility;
import de.solrotix.utilities.config.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Paint;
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
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.Document;

/**
 * Dialog to change the properties of a group panel.
 *
 */
public final class GroupPanelDialog extends JFrame implements ActionListener,
		ComponentListener, MouseListener, PropertyChangeListener, ChangeListener, DocumentListener {
	
	/**
	 * Set by UndoAction and RedoAction just before the undo manager runs, so that listener
	 * callbacks caused by the undo or redo update the fields without recording new edits. The
	 * component, name and image path listeners clear it after handling one event.
	 */
	boolean suppressEvents = false;
	/**
	 * Starts true and is set false by every text change of the image path in
	 * handleNameOrImageEdit.
	 */
	boolean imageEdited = true;
	
	private JTextField nameField;
	private JSpinner fontSizeSpinner;
	private JComboBox fontStyleCombo;
	private JCheckBox backgroundCheckBox;
	/**
	 * Package-visible so ColorResetKeyListener can reset it. Not editable; its background color is
	 * the shown value, read back when the background is switched on.
	 */
	JTextField colorField;
	private JButton colorButton;
	private JTextField imageField;
	private JButton imageButton;
	private JComboBox imageStyleCombo;
	private JSpinner horizontalSpinner;
	private JSpinner verticalSpinner;
	private JCheckBox borderCheckBox;
	private JCheckBox transparentCheckBox;
	private JCheckBox showImageCheckBox;
	private JSpinner xSpinner;
	private JSpinner ySpinner;
	private JSpinner widthSpinner;
	private JSpinner heightSpinner;

	/** The {@link GroupPanel} to control. */
	GroupPanel groupPanel;
	/** The {@link Settings} object for easy property access. */
	Settings settings;
	/** The prefix for property values. */
	String propertyPrefix;
	
	/**
	 * Constructs a new dialog {@link JFrame} to change the properties of a group panel.
	 */
	public GroupPanelDialog(GroupPanel groupPanel, Settings anySettings) {
		this.groupPanel = groupPanel;
		this.settings = anySettings;
		// Every settings key below is this address plus a suffix, e.g. address +
		// "BackgroundColor".
		propertyPrefix = groupPanel.getAddress();
		
		ResourceBundle messages = settings.getMessages();
		
		nameField = new JTextField(groupPanel.getName());
		
		fontSizeSpinner = new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));
		fontSizeSpinner.setValue(groupPanel.getFont2().getSize());
		
		fontStyleCombo = new JComboBox();
		fontStyleCombo.addItem(messages.getString("Property.FontStyle.Plain"));
		fontStyleCombo.addItem(messages.getString("Property.FontStyle.Bold"));
		fontStyleCombo.addItem(messages.getString("Property.FontStyle.Italic"));
		fontStyleCombo.addItem(messages.getString("Property.FontStyle.BoldItalic"));
		// The combo order matches the Font style constants PLAIN 0, BOLD 1, ITALIC 2, BOLD|ITALIC
		// 3, so the font style int is used directly as index.
		fontStyleCombo.setSelectedIndex(groupPanel.getFont2().getStyle());
		
		colorField = new JTextField();
		colorField.setEditable(false);
		int backgroundColor = 0;
		String property;
		if (!(property = settings.getProperty(propertyPrefix + "BackgroundColor", "NULL")).equals("NULL")) {
			backgroundColor = Integer.parseInt(property);
			colorField.setBackground(new Color(backgroundColor));
		} else
			try {
				// UIManager.getColor returns null for an unknown key, making getRGB throw; the
				// field then keeps its default background.
				colorField.setBackground(new Color(UIManager.getColor("Panel.background").getRGB()));
			} catch (Exception err) {
			}
		colorField.addKeyListener(new ColorResetKeyListener(this));

		colorButton = new JButton("...");

		imageField = new JTextField(settings.getProperty(propertyPrefix + "BackgroundImage", ""));
		// Path typing is recorded in the shared undo manager, so Ctrl+Z can revert it; the image
		// listener clears suppressEvents after such an undo.
		imageField.getDocument().addUndoableEditListener(settings.getUndoManager());
		imageField.setToolTipText(imageField.getText());
		imageButton = new JButton("...");

		backgroundCheckBox = new JCheckBox();
		imageStyleCombo = new JComboBox();

		boolean property2;
		// The Background flag enables or disables all five background controls together; a missing
		// key counts as off.
		if (property2 = settings.getPropertyBoolean(propertyPrefix + "Background", false)) {
			backgroundCheckBox.setSelected(true);
			colorField.setEnabled(true);
			colorButton.setEnabled(true);
			imageField.setEnabled(true);
			imageButton.setEnabled(true);
			imageStyleCombo.setEnabled(true);
		} else {
			backgroundCheckBox.setSelected(false);
			colorField.setEnabled(false);
			colorButton.setEnabled(false);
			imageField.setEnabled(false);
			imageButton.setEnabled(false);
			imageStyleCombo.setEnabled(false);
		}

		imageStyleCombo.addItem(messages.getString("Property.ImageStyle.Scaled"));
		imageStyleCombo.addItem(messages.getString("Property.ImageStyle.Tiled"));
		imageStyleCombo.addItem(messages.getString("Property.ImageStyle.Actual"));
		
		String property3;
		// Any other stored value leaves the first item selected, because addItem selected it when
		// the combo was empty.
		if ((property3 = settings.getProperty(propertyPrefix + "BackgroundStyle",
				"SCALED")).equals("SCALED"))
			imageStyleCombo.setSelectedIndex(0);
		else if (property3.equals("TILED"))
			imageStyleCombo.setSelectedIndex(1);
		else if (property3.equals("ACTUAL"))
			imageStyleCombo.setSelectedIndex(2);

		// Image position as a percentage 0..100, default 50; stateChanged scales it by 0.01, so 50
		// becomes 0.5f.
		horizontalSpinner = new JSpinner(new SpinnerNumberModel(settings.getPropertyInt(propertyPrefix + "BackgroundImageX", "50"), 0, 100, 1));
		verticalSpinner = new JSpinner(new SpinnerNumberModel(settings.getPropertyInt(propertyPrefix + "BackgroundImageY", "50"), 0, 100, 1));

		borderCheckBox = new JCheckBox();
		if (property2 = settings.getPropertyBoolean(propertyPrefix + "Border",
				true)) {
			borderCheckBox.setSelected(true);
		} else
			borderCheckBox.setSelected(false);
		
		transparentCheckBox = new JCheckBox();
		showImageCheckBox = new JCheckBox();
		// Show image only matters for a transparent panel, so its enabled state follows the
		// Transparent flag.
		if (property2 = settings.getPropertyBoolean(propertyPrefix + "Transparent", false)) {
			transparentCheckBox.setSelected(true);
			showImageCheckBox.setEnabled(true);
		} else {
			transparentCheckBox.setSelected(false);
			showImageCheckBox.setEnabled(false);
		}
		if (property2 = settings.getPropertyBoolean(propertyPrefix + "ShowImage", false)) {
			showImageCheckBox.setSelected(true);
		} else {
			showImageCheckBox.setSelected(false);
		}
		
		// Unbounded models with step 1; the start value 1 is replaced by the panel's bounds just
		// below.
		xSpinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(1), null, null, Integer.valueOf(1)));
		ySpinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(1), null, null, Integer.valueOf(1)));
		widthSpinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(1), null, null, Integer.valueOf(1)));
		heightSpinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(1), null, null, Integer.valueOf(1)));
		
		Rectangle bounds = groupPanel.getBounds();
		xSpinner.setValue(bounds.x);
		ySpinner.setValue(bounds.y);
		widthSpinner.setValue(bounds.width);
		heightSpinner.setValue(bounds.height);
		
		JPanel shellPanel = new JPanel();
		shellPanel.setLayout(new BorderLayout());
		
		JPanel mainPanel = new JPanel();
		
		if (SideGroupPanel.class.isInstance(groupPanel)) {
			// Eleven label/field rows are common to all panels. A side panel adds Width (12 rows);
			// other non-root panels add show image, X, Y, width and height (16 rows).
			mainPanel.setLayout(new GridLayout(12, 2));
		} else if (RootGroupPanel.class.isInstance(groupPanel)) {
			mainPanel.setLayout(new GridLayout(11, 2));
		} else {
			mainPanel.setLayout(new GridLayout(16, 2));
		}
		
		// The position spinners only apply to the ACTUAL style (index 2) and only while the
		// background is on.
		if (imageStyleCombo.getSelectedIndex() == 2 && imageStyleCombo.isEnabled()) {
			horizontalSpinner.setEnabled(true);
			verticalSpinner.setEnabled(true);
		} else {
			horizontalSpinner.setEnabled(false);
			verticalSpinner.setEnabled(false);
		}
		
		// Fixes the text fields at 100 pixels wide and makes the two "..." buttons square at the
		// field height.
		nameField.setPreferredSize(new Dimension(100, nameField.getPreferredSize().height));
		colorField.setPreferredSize(new Dimension(100, colorField.getPreferredSize().height));
		imageField.setPreferredSize(new Dimension(100, imageField.getPreferredSize().height));
		colorButton.setPreferredSize(new Dimension(colorField.getPreferredSize().height, colorField.getPreferredSize().height));
		imageButton.setPreferredSize(new Dimension(imageField.getPreferredSize().height, imageField.getPreferredSize().height));
		
		Box colorBox = Box.createHorizontalBox();
		colorBox.add(colorField);
		colorBox.add(colorButton);
		
		Box imageBox = Box.createHorizontalBox();
		imageBox.add(imageField);
		imageBox.add(imageButton);
		
		mainPanel.add(new JLabel(messages.getString("Property.Name")));
		mainPanel.add(nameField);
		mainPanel.add(new JLabel(messages.getString("Property.FontPoints")));
		mainPanel.add(fontSizeSpinner);
		mainPanel.add(new JLabel(messages.getString("Property.FontStyle")));
		mainPanel.add(fontStyleCombo);
		mainPanel.add(new JLabel(messages.getString("Property.Background")));
		mainPanel.add(backgroundCheckBox);
		mainPanel.add(new JLabel("   " + messages.getString("Property.Color")));
		mainPanel.add(colorBox);
		mainPanel.add(new JLabel("   " + messages.getString("Property.Image")));
		mainPanel.add(imageBox);
		mainPanel.add(new JLabel("   " + messages.getString("Property.ImageStyle")));
		mainPanel.add(imageStyleCombo);
		mainPanel.add(new JLabel("   " + messages.getString("Property.Horizontal")));
		mainPanel.add(horizontalSpinner);
		mainPanel.add(new JLabel("   " + messages.getString("Property.Vertical")));
		mainPanel.add(verticalSpinner);
		mainPanel.add(new JLabel(messages.getString("Property.Border")));
		mainPanel.add(borderCheckBox);
		mainPanel.add(new JLabel(messages.getString("Property.Transparent")));
		mainPanel.add(transparentCheckBox);
		if (SideGroupPanel.class.isInstance(groupPanel)) {
			mainPanel.add(new JLabel(messages.getString("Property.Width")));
			mainPanel.add(widthSpinner);
		} else if (!RootGroupPanel.class.isInstance(groupPanel)) {
			mainPanel.add(new JLabel("   " + messages.getString("Property.ShowImage")));
			mainPanel.add(showImageCheckBox);
			mainPanel.add(new JLabel(messages.getString("Property.XPos")));
			mainPanel.add(xSpinner);
			mainPanel.add(new JLabel(messages.getString("Property.YPos")));
			mainPanel.add(ySpinner);
			mainPanel.add(new JLabel(messages.getString("Property.Width")));
			mainPanel.add(widthSpinner);
			mainPanel.add(new JLabel(messages.getString("Property.Height")));
			mainPanel.add(heightSpinner);
		}
		
		// Listeners are attached only after all initial values are set, so filling the controls
		// above fires no handler and writes no settings.
		groupPanel.addComponentListener(this);
		// Only "name" changes reach propertyChange.
		groupPanel.addPropertyChangeListener("name", this);
		nameField.getDocument().addDocumentListener(this);
		fontSizeSpinner.addChangeListener(this);
		fontStyleCombo.addActionListener(this);
		backgroundCheckBox.addActionListener(this);
		colorField.addMouseListener(this);
		colorButton.addActionListener(this);
		imageField.addActionListener(this);
		imageField.addMouseListener(this);
		imageField.getDocument().addDocumentListener(this);
		imageButton.addActionListener(this);
		imageStyleCombo.addActionListener(this);
		horizontalSpinner.addChangeListener(this);
		verticalSpinner.addChangeListener(this);
		borderCheckBox.addActionListener(this);
		transparentCheckBox.addActionListener(this);
		showImageCheckBox.addActionListener(this);
		xSpinner.addChangeListener(this);
		ySpinner.addChangeListener(this);
		widthSpinner.addChangeListener(this);
		heightSpinner.addChangeListener(this);
		
		shellPanel.add(mainPanel, BorderLayout.CENTER);
		
		Box labelBox = Box.createVerticalBox();
		JLabel titleLabel = new JLabel("<html><b>" + propertyPrefix + "<html>");
		titleLabel.setHorizontalAlignment(JLabel.CENTER);
		// The Box stacks its children in add order, giving a 5-pixel gap above and below the
		// title.
		labelBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		labelBox.add(titleLabel, BorderLayout.NORTH);
		labelBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);

		shellPanel.add(labelBox, BorderLayout.NORTH);
		
		// Ctrl+Z is bound in all three input maps so undo works wherever the focus is inside the
		// window.
		shellPanel.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), "undo");
		shellPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), "undo");
		shellPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), "undo");
		shellPanel.getActionMap().put("undo", new UndoAction(this));
		
		shellPanel.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK), "redo");
		shellPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK), "redo");
		shellPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK), "redo");
		shellPanel.getActionMap().put("redo", new RedoAction(this));
		
		// The close listener receives this dialog.
		addWindowListener(new GroupPanelCloseListener(this));

		setTitle(messages.getString("Property.Title"));
		add(new JScrollPane(shellPanel));
		pack();
		
		setIconImage(new ImageIcon(getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage());
		setLocationRelativeTo(null);
		setVisible(true);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		Object source;
		if ((source = e.getSource()) == fontStyleCombo) {
			int index = fontStyleCombo.getSelectedIndex();
			
			String style = "";
			switch (index) {
				case 0 : style = "PLAIN";
					break;
				case 1 : style = "BOLD";
					break;
				case 2 : style = "ITALIC";
					break;
				case 3 : style = "BOLDITALIC";
					break;
			}
			groupPanel.setFont2(new Font(groupPanel.getFont2().getName(),
					fontStyleCombo.getSelectedIndex(), groupPanel.getFont2()
							.getSize()));
			groupPanel.updateBorder();
			
			// Plain is stored too: a root panel without the key shows a bold title.
			settings.setProperty(propertyPrefix + "FontStyle", style);
		} else if (source == backgroundCheckBox) {
			if (!backgroundCheckBox.isSelected()) {
				settings.remove(propertyPrefix + "Background");
				colorField.setEnabled(false);
				imageField.setEnabled(false);
				colorButton.setEnabled(false);
				imageButton.setEnabled(false);
				imageStyleCombo.setEnabled(false);
				if (imageStyleCombo.getSelectedIndex() == 2) {
					horizontalSpinner.setEnabled(false);
					verticalSpinner.setEnabled(false);
				}
				groupPanel.setBackgroundPaint((Paint) null);
				groupPanel.setBackgroundImage((BufferedImage) null);
			} else {
				settings.setProperty(propertyPrefix + "Background",
						true);
				colorField.setEnabled(true);
				imageField.setEnabled(true);
				colorButton.setEnabled(true);
				imageButton.setEnabled(true);
				imageStyleCombo.setEnabled(true);
				if (imageStyleCombo.getSelectedIndex() == 2) {
					horizontalSpinner.setEnabled(true);
					verticalSpinner.setEnabled(true);
				}

				// Re-applies whatever color the field shows: the stored color or the look-and-feel
				// default.
				groupPanel.setBackgroundPaint(colorField.getBackground());
				// A path that cannot be read clears the panel image, but the path is still stored.
				if (!imageField.getText().equals("")) {
					try {
						groupPanel.setBackgroundImage(ImageIO.read(new File(imageField
								.getText())));
					} catch (Exception err) {
						groupPanel.setBackgroundImage((BufferedImage) null);
					}
					settings.setProperty(propertyPrefix + "BackgroundImage",
							imageField.getText());
				}
			}
		} else if (source == imageField) {
			// Fires when Enter is pressed in the path field; an empty path removes the key and the
			// image.
			if (imageField.getText().equals("")) {
				settings.remove(propertyPrefix + "BackgroundImage");
				groupPanel.setBackgroundImage((BufferedImage) null);
			} else {
				try {
					groupPanel.setBackgroundImage(ImageIO
							.read(new File(imageField.getText())));
				} catch (Exception err) {
					groupPanel.setBackgroundImage((BufferedImage) null);
				}
				settings.setProperty(propertyPrefix + "BackgroundImage",
						imageField.getText());
			}
		} else if (source == imageStyleCombo) {
			int index = imageStyleCombo.getSelectedIndex();
			// The panel takes the same index order as the combo: 0 scaled, 1 tiled, 2 actual.
			groupPanel.setBackgroundStyle(index);

			String style = "";
			switch (index) {
				case 0 :
					style = "SCALED";
					horizontalSpinner.setEnabled(false);
					verticalSpinner.setEnabled(false);
					break;
				case 1 :
					style = "TILED";
					horizontalSpinner.setEnabled(false);
					verticalSpinner.setEnabled(false);
					break;
				case 2 :
					style = "ACTUAL";
					horizontalSpinner.setEnabled(true);
					verticalSpinner.setEnabled(true);
					break;
			}

			if (!style.equals("SCALED"))
				settings.setProperty(propertyPrefix + "BackgroundStyle",
						style);
			else
				settings.remove(propertyPrefix + "BackgroundStyle");
		} else if (source == borderCheckBox) {
			// Border defaults to true, so only false is written.
			if (borderCheckBox.isSelected())
				settings.remove(propertyPrefix + "Border");
			else
				settings.setProperty(propertyPrefix + "Border", false);
			groupPanel.updateBorder();
		} else if (source == transparentCheckBox) {
			// Transparent defaults to false, so only true is written; the panel's opacity is the
			// inverse of the box.
			if (transparentCheckBox.isSelected()) {
				showImageCheckBox.setEnabled(true);
				groupPanel.setOpaque(false);
				settings.setProperty(propertyPrefix + "Transparent", true);
			} else {
				showImageCheckBox.setEnabled(false);
				groupPanel.setOpaque(true);
				settings.remove(propertyPrefix + "Transparent");
			}
			groupPanel.repaint();
		} else if (source == showImageCheckBox) {
			if (showImageCheckBox.isSelected())
				settings.setProperty(propertyPrefix + "ShowImage", true);
			else
				settings.remove(propertyPrefix + "ShowImage");
			
			groupPanel.repaint();
		} else if (source == colorButton) {
			openBackgroundChooser(colorField);
		} else if (source == imageButton) {
			openBackgroundChooser(imageField);
		}
	}

	/**
	 * Called from the "..." buttons and from double-clicks; it does nothing unless the background
	 * box is checked. Any source other than the two fields is ignored.
	 */
	private void openBackgroundChooser(Object source) {
		if (source == colorField) {
			if (backgroundCheckBox.isSelected()) {
				Color color;
				// JColorChooser returns null on cancel, which leaves the field, panel and settings
				// unchanged.
				if ((color = JColorChooser.showDialog(GroupPanelDialog.this, settings
						.getMessages().getString(
								"ColorChooser.Background.Title"), colorField
						.getBackground())) != null) {
					colorField.setBackground(color);
					colorField.repaint();

					groupPanel.setBackgroundPaint(color);
					settings.setProperty(propertyPrefix + "BackgroundColor",
							color.getRGB());
				}
			}
		} else if (source == imageField) {
			if (backgroundCheckBox.isSelected())
				try {
					ResourceBundle messages = settings.getMessages();
					JFileChooser fileChooser = new JFileChooser(System
							.getProperty("user.dir"));
					fileChooser.setDialogTitle(messages
							.getString("FileChooser.Background.Title"));

					FileNameExtensionFilter imageFilter = new FileNameExtensionFilter(
							messages
									.getString("FileChooser.Image.FileNameExtension"),
							"jpg", "gif", "png");
					
					fileChooser.setFileFilter(imageFilter);
					
					if (fileChooser.showOpenDialog(GroupPanelDialog.this) == JFileChooser.APPROVE_OPTION) {
						BufferedImage image = null;
						String relativePath;
						try {
							// The image is read from the same relative path that is stored. A
							// relative File resolves against user.dir, so the saved value matches
							// what was loaded.
							relativePath = Utility.findRelativePath(System
									.getProperty("user.dir"), fileChooser
									.getSelectedFile().getPath());
							// Setting the text also runs the document listener, which updates the
							// tooltip and clears imageEdited.
							imageField.setText(relativePath);
							
							groupPanel.setBackgroundImage(ImageIO
									.read(new File(relativePath)));
							settings.setProperty(propertyPrefix
									+ "BackgroundImage", relativePath);
						} catch (Exception err) {
							groupPanel.setBackgroundImage((BufferedImage) null);
						}
					}
				} catch(SecurityException e) {
					// A SecurityException from creating or showing the chooser is reported in a
					// message box instead of changing anything.
					JOptionPane.showMessageDialog(settings.getComponent(), settings.getMessages().getString("MessageBox.FileChosser.AppletSecurity.Message"), settings.getMessages().getString("MessageBox.FileChosser.AppletSecurity.Title"), JOptionPane.ERROR_MESSAGE);
				}
		}
	}
	
	@Override
	public final void mouseReleased(MouseEvent arg0) {
	}

	@Override
	public final void mouseExited(MouseEvent arg0) {
	}

	@Override
	public final void mouseEntered(MouseEvent arg0) {
	}

	@Override
	public final void mousePressed(MouseEvent arg0) {
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		Object source = e.getSource();
		// Double-clicks on the color or image field open the matching chooser.
		if (e.getClickCount() == 2)
			openBackgroundChooser(source);
	}

	/**
	 * Handles text changes of both documents; name edits are forwarded to the panel, image path
	 * edits are not.
	 */
	private void handleNameOrImageEdit(DocumentEvent e) {
		Document changedDocument;
		if ((changedDocument = e.getDocument()) == nameField.getDocument()) {
			if (isFocused() && !suppressEvents) {	// == der Text wurde direkt geändert
				// und nicht nur das Undo/Redo-Feature verwendet
				SetNameEdit edit = new SetNameEdit(groupPanel, groupPanel.getName(), nameField.getText());
				settings.getUndoManager().addEdit(edit);

				groupPanel.setName(nameField.getText());
			}
		} else if (changedDocument == imageField.getDocument()) {
			// The panel image is not reloaded here; that happens on Enter (actionPerformed) or
			// through the file chooser.
			imageField.setToolTipText(imageField.getText());
			imageEdited = false;
			// Ends the suppression started by an undo or redo that changed the path text.
			suppressEvents = false;
		}
	}
	
	@Override
	public final void insertUpdate(DocumentEvent e) {
		handleNameOrImageEdit(e);
	}

	@Override
	public final void removeUpdate(DocumentEvent e) {
		handleNameOrImageEdit(e);
	}

	@Override
	public final void changedUpdate(DocumentEvent e) {
	}
	
	@Override
	public final void stateChanged(ChangeEvent e) {
		Object source;
		if ((source = e.getSource()) == fontSizeSpinner) { // Font-Größe
			groupPanel.setFont2(new Font(groupPanel.getFont2().getName(),
					groupPanel.getFont2().getStyle(), fontSizeSpinner
							.getValue().hashCode()));
			settings.setProperty(propertyPrefix + "FontPoints",
					fontSizeSpinner.getValue());
			groupPanel.updateBorder();
		} else if (source == horizontalSpinner) {
			// A spinner value of 50 gives 0.5f, the middle of the range.
			groupPanel.setBackgroundImageX(horizontalSpinner.getValue()
					.hashCode() * 0.01f);
			settings.setProperty(propertyPrefix + "BackgroundImageX",
					horizontalSpinner.getValue());
		} else if (source == verticalSpinner) {
			groupPanel.setBackgroundImageY(verticalSpinner.getValue()
					.hashCode() * 0.01f);
			settings.setProperty(propertyPrefix + "BackgroundImageY",
					verticalSpinner.getValue());
		} else if (source == xSpinner || source == ySpinner
				|| source == widthSpinner || source == heightSpinner) {
			// Spinner changes made by componentMoved or componentResized happen while the dialog
			// is unfocused or suppressEvents is still set, so they are skipped here and produce no
			// edits.
			if (isFocused() && !suppressEvents) { // == diese Ereignisse
				// wurden direkt durch Benutzeraktion
				// ausgelöst
				if (SideGroupPanel.class.isInstance(groupPanel)) {
					// A side panel only changes its preferred width; the height is kept and the
					// new width is stored.
					Dimension oldPreferredSize = groupPanel.getPreferredSize();
					Dimension newPreferredSize = new Dimension(widthSpinner
							.getValue().hashCode(), oldPreferredSize.height);

					SetSidePanelWidthEdit edit = new SetSidePanelWidthEdit(
							groupPanel, oldPreferredSize, newPreferredSize,
							settings);
					settings.getUndoManager().addEdit(edit);

					groupPanel.setPreferredSize(newPreferredSize);

					settings.setProperty(propertyPrefix + "Width",
							newPreferredSize.width);
				} else {
					Rectangle newBounds, oldBounds;
					newBounds = new Rectangle(xSpinner.getValue().hashCode(),
							ySpinner.getValue().hashCode(), widthSpinner
									.getValue().hashCode(), heightSpinner
									.getValue().hashCode());
					// Old bounds are read before setBounds so the edit can restore them.
					oldBounds = groupPanel.getBounds();

					SetBoundsEdit edit = new SetBoundsEdit(groupPanel,
							oldBounds, newBounds, settings);
					settings.getUndoManager().addEdit(edit);

					// setBounds fires componentMoved or componentResized. Those leave the spinners
					// unchanged because the dialog is focused, but they do clear suppressEvents.
					groupPanel.setBounds(newBounds);
					
					settings.setProperty(propertyPrefix + "X", newBounds.x);
					settings.setProperty(propertyPrefix + "Y", newBounds.y);
					settings.setProperty(propertyPrefix + "Width",
							newBounds.width);
					settings.setProperty(propertyPrefix + "Height",
							newBounds.height);
				}
				// Revalidates so the layout picks up the new preferred size or bounds.
				groupPanel.revalidate();
			}
		}
	}

	@Override
	public final void componentHidden(ComponentEvent e) {
	}

	@Override
	public final void componentMoved(ComponentEvent e) {
		// Syncs the spinners when the panel moved outside the dialog or through undo. Each
		// setValue re-enters stateChanged, which must still see the flag set, so the flag is
		// cleared only afterwards.
		if (!isFocused() || suppressEvents) { // == das Ereignis wird nicht
			// direkt durch Nutzeraktion
			// ausgelöst
			Point pos = groupPanel.getLocation();
			xSpinner.setValue(pos.x);
			ySpinner.setValue(pos.y);
		}
		suppressEvents = false;
	}

	@Override
	public final void componentResized(ComponentEvent e) {
		// A change of size and position is reported as a resize first, and this event clears the
		// flag, so the position is synced here too.
		if (!isFocused() || suppressEvents) {
			Dimension size = groupPanel.getSize();
			widthSpinner.setValue(size.width);
			heightSpinner.setValue(size.height);
			xSpinner.setValue(groupPanel.getX());
			ySpinner.setValue(groupPanel.getY());
		}
		suppressEvents = false;
	}

	@Override
	public final void componentShown(ComponentEvent e) {
	}

	@Override
	public final void propertyChange(PropertyChangeEvent arg0) {
		if (arg0.getPropertyName().equals("name")) {
			// setText fires the name document listener, which records nothing because the dialog
			// is unfocused or suppressEvents is set.
			if (!this.isFocused() || suppressEvents) // == das Ereignis wird
				// nicht direkt durch
				// Nutzeraktion ausgelöst
				nameField.setText((String) arg0.getNewValue());
		}
		// Cleared on every name change, including ones made while the dialog is focused.
		suppressEvents = false;
	}
}
