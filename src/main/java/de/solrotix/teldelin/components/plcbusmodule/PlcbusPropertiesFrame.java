/*
 * Builds a window of controls for one PLCBUS module's display and bus settings, fills the controls
 * from the shared Settings under keys prefixed with the module's address, and writes each change
 * straight to the module and to Settings. The frame listens to its own controls and also to the
 * module's moves, resizes and name changes, so the spinners and the name field follow changes made
 * elsewhere. Name and bounds edits made while this frame has focus are recorded on the Settings
 * undo manager. UndoAction and RedoAction set ignoreEvents before replaying an edit, and the
 * component and property handlers clear it after copying the replayed state into the controls.
 */
package de.solrotix.teldelin.components.plcbusmodule;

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
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import de.solrotix.teldelin.components.undo.SetBoundsEdit;
import de.solrotix.teldelin.components.undo.SetNameEdit;

/**
 * Creates a frame for the setting of the properties for a PLCBUSModule-instance.
 */
public final class PlcbusPropertiesFrame extends JFrame implements ActionListener, ComponentListener, MouseListener, PropertyChangeListener, ChangeListener, DocumentListener {
    
    /**
     * the module whose properties are edited
     */
    PLCBUSModule module;
   /**
     * current settings
     */
    Settings settings;
    /**
     * set while undoing or redoing, so changes are shown but not recorded as new edits
     */
    boolean ignoreEvents = false;
    /**
     * whether closing the window detaches the listeners from the module
     */
    boolean listenersAttached = true;
    /**
     * Module address, read once in the constructor; every per-module Settings key starts with it
     * (for example address + "FontStyle"), and the display name is stored under the bare address.
     */
    private String address;

    private JTextField nameField;
    private JSpinner fontSizeSpinner;
    private JComboBox fontStyleBox;
    private JTextField onColorField;
    private JButton onColorButton;
    private JCheckBox borderCheckBox;
    private JCheckBox transparentCheckBox;
    private JCheckBox animationCheckBox;
    private JSpinner xSpinner;
    private JSpinner ySpinner;
    private JSpinner widthSpinner;
    private JSpinner heightSpinner;
    /**
     * Text field inside the user-code spinner; applyPlcbus reads its hex text, not the spinner's
     * int value.
     */
    private JFormattedTextField plcbusCodeField;
    private JComboBox roomCombo;
    private JComboBox unitCombo;
    private JRadioButton onePhaseButton;
    private JRadioButton threePhaseButton;

    /**
     * The address is read before buildUi because every lookup there is keyed on it; the frame
     * makes itself visible at the end of construction.
     */
    public PlcbusPropertiesFrame(PLCBUSModule module, Settings settings) {
        this.module = module;
        this.settings = settings;

        address = this.module.getAddress();
        buildUi();
    }

    private void buildUi() {
        final ResourceBundle bundle = module.getBundle();

        // A module with no stored name gets an empty name field.
        nameField = new JTextField(settings.getProperty(address, ""));
        // The start value 10 is replaced just below by the size of the module's current font.
        fontSizeSpinner = new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));
        fontStyleBox = new JComboBox();
        roomCombo = new JComboBox();
        fontSizeSpinner.setValue(module.getCustomFont().getSize());
        fontStyleBox.addItem(bundle.getString("Property.FontStyle.Plain"));
        fontStyleBox.addItem(bundle.getString("Property.FontStyle.Bold"));
        fontStyleBox.addItem(bundle.getString("Property.FontStyle.Italic"));
        fontStyleBox.addItem(bundle.getString("Property.FontStyle.BoldItalic"));

        String fontStyle;
        // The stored style name maps to the combo index. The order Plain, Bold, Italic, BoldItalic
        // equals Font.PLAIN 0, BOLD 1, ITALIC 2 and BOLD|ITALIC 3, which actionPerformed relies on
        // when it passes the index as the Font style. An unrecognised name leaves the first added
        // item selected.
        if ((fontStyle = settings.getProperty(address + "FontStyle", "PLAIN")).equals("PLAIN")) {
            fontStyleBox.setSelectedIndex(0);
        } else if (fontStyle.equals("BOLD")) {
            fontStyleBox.setSelectedIndex(1);
        } else if (fontStyle.equals("ITALIC")) {
            fontStyleBox.setSelectedIndex(2);
        } else if (fontStyle.equals("BOLDITALIC")) {
            fontStyleBox.setSelectedIndex(3);
        }
        
        onColorField = new JTextField();
        String onColorString;
        // A stored on-colour is an RGB int written as decimal text, in the form pickOnColor stores
        // from getRGB. Without one, the swatch gets a default chosen by instance type, and a
        // dimmer also shows a note, since pickOnColor never opens the chooser for dimmers.
        if (!(onColorString = settings.getProperty(address + "OnColor", "NULL")).equals("NULL")) {
            onColorField.setBackground(new Color(Integer.parseInt(onColorString)));
        } else if (module.getInstanceType().equals("dimmer")) {
            onColorField.setBackground(Color.YELLOW);
            onColorField.setText(bundle.getString("Property.OnColor.NoChoose"));
        } else if (module.getInstanceType().equals("lamp")) {
            onColorField.setBackground(Color.YELLOW);
        } else if (module.getInstanceType().equals("shutter")) {
            onColorField.setBackground(Color.CYAN);
        } else {
            onColorField.setBackground(Color.GREEN);
        }
        // The swatch only displays the colour; it changes only through the chooser, opened from
        // the button or by a double-click.
        onColorField.setEditable(false);
        onColorButton = new JButton("...");
        // Makes the button a square as tall as the colour field.
        onColorButton.setPreferredSize(new Dimension(onColorField.getPreferredSize().height, onColorField.getPreferredSize().height));

        borderCheckBox = new JCheckBox();
        final boolean border;
        // The defaults here (border on, transparent off, animation on) match actionPerformed,
        // which removes the key for the default state and stores only the other state.
        if (border = settings.getPropertyBoolean(address + "Border", true)) {
            borderCheckBox.setSelected(true);
        }

        transparentCheckBox = new JCheckBox();
        final boolean transparent;
        if (transparent = settings.getPropertyBoolean(address + "Transparent", false)) {
            transparentCheckBox.setSelected(true);
        }

        animationCheckBox = new JCheckBox();
        final boolean animation;
        if (animation = settings.getPropertyBoolean(address + "Animation", true)) {
            animationCheckBox.setSelected(true);
        }

        // The rooms are the sixteen letters A to P, from char codes 65 to 80.
        for(int i = 0;i < 16;i++)
            roomCombo.addItem(String.valueOf((char) (i + 65)));

        unitCombo = new JComboBox();
        // The units are the text values "1" to "16", so a stored unit code such as "C12" splits
        // back into room "C" and unit "12".
        for(int i = 1;i <= 16;i++)
            unitCombo.addItem(String.valueOf(i));

        // Grouping the two phase buttons keeps at most one of them selected.
        final ButtonGroup phaseGroup = new ButtonGroup();
        onePhaseButton = new JRadioButton(bundle.getString("Property.PLCBUS.OnePhase"));
        threePhaseButton = new JRadioButton(bundle.getString("Property.PLCBUS.ThreePhase"));
        phaseGroup.add(onePhaseButton);
        phaseGroup.add(threePhaseButton);

        String houseCode , plcbusSettings;        
        // A stored entry has the form "<hex user code> <room><unit> <phase>", such as "1A B7 3",
        // as written by applyPlcbus. Without one, the global user code (default FF) and the global
        // phase are used, and room and unit stay unselected, so applyPlcbus stores nothing until
        // both are chosen.
        if((plcbusSettings = settings.getProperty(address + "PLCBUS", "NULL")).equals("NULL")) {
            houseCode = settings.getProperty("PLCBUS_UserCode", "FF");
            roomCombo.setSelectedItem(null);
            unitCombo.setSelectedItem(null);
            if (settings.getProperty("PLCBUS_Phase", "1").equals("1")) {
                onePhaseButton.setSelected(true);
            } else {
                threePhaseButton.setSelected(true);
            }
        } else {
            // The entry is expected to have three space-separated parts: "1A B7 3" gives house
            // code "1A", room "B", unit "7", and, because the phase is not "1", three-phase.
            String[] codes = plcbusSettings.split(" ");
            houseCode = codes[0];
            roomCombo.setSelectedItem(codes[1].substring(0, 1));
            unitCombo.setSelectedItem(codes[1].substring(1));
            if(codes[2].equals("1")) {
                onePhaseButton.setSelected(true);
            } else {
                threePhaseButton.setSelected(true);
            }
        }
        
        // Parses the house code as hex; "FF" gives 255, the spinner's upper bound, and text that
        // is not hex throws NumberFormatException here.
        final int userCode = Integer.valueOf(houseCode, 16).intValue();
        final JSpinner plcbusCodeSpinner = new JSpinner(new SpinnerNumberModel(userCode, 0, 255, 1));
        // The spinner's own editor field gets the hex formatter, so the user code is shown and
        // typed as hex while the model keeps an int.
        plcbusCodeField =((JSpinner.DefaultEditor) plcbusCodeSpinner.getEditor()).getTextField();
        plcbusCodeField.setFormatterFactory(new HexFormatterFactory(this));

        // These spinners have no bounds; their start value 1 is replaced by the module's current
        // bounds just below.
        xSpinner = new JSpinner(new SpinnerNumberModel(1, null, null, 1));
        ySpinner = new JSpinner(new SpinnerNumberModel(1, null, null, 1));
        widthSpinner = new JSpinner(new SpinnerNumberModel(1, null, null, 1));
        heightSpinner = new JSpinner(new SpinnerNumberModel(1, null, null, 1));
        final Rectangle bounds = module.getBounds();
        xSpinner.setValue(bounds.x);
        ySpinner.setValue(bounds.y);
        widthSpinner.setValue(bounds.width);
        heightSpinner.setValue(bounds.height);

        final JPanel frameContentPanel = new JPanel();
        frameContentPanel.setLayout(new BorderLayout());

        final JPanel detailPanel = new JPanel();
        // Sixteen rows of label and control pairs; the two phase buttons sit beside empty labels.
        detailPanel.setLayout(new GridLayout(16, 2));
        final Box fieldColorBox = Box.createHorizontalBox();

        fieldColorBox.add(onColorField);
        fieldColorBox.add(onColorButton);

        detailPanel.add(new JLabel(bundle.getString("Property.Name")));
        detailPanel.add(nameField);
        detailPanel.add(new JLabel(bundle.getString("Property.FontPoints")));
        detailPanel.add(fontSizeSpinner);
        detailPanel.add(new JLabel(bundle.getString("Property.FontStyle")));
        detailPanel.add(fontStyleBox);
        detailPanel.add(new JLabel(bundle.getString("Property.OnColor")));
        detailPanel.add(fieldColorBox);
        detailPanel.add(new JLabel(bundle.getString("Property.Border")));
        detailPanel.add(borderCheckBox);
        detailPanel.add(new JLabel(bundle.getString("Property.Transparent")));
        detailPanel.add(transparentCheckBox);
        detailPanel.add(new JLabel(bundle.getString("Property.Animation")));
        detailPanel.add(animationCheckBox);
        detailPanel.add(new JLabel(bundle.getString("Property.PLCBUS.UserCode")));
        detailPanel.add(plcbusCodeSpinner);
        detailPanel.add(new JLabel(bundle.getString("Property.PLCBUS.RoomAdr")));
        detailPanel.add(roomCombo);
        detailPanel.add(new JLabel(bundle.getString("Property.PLCBUS.UnitAdr")));
        detailPanel.add(unitCombo);
        detailPanel.add(new JLabel());
        detailPanel.add(onePhaseButton);
        detailPanel.add(new JLabel());
        detailPanel.add(threePhaseButton);
        detailPanel.add(new JLabel(bundle.getString("Property.XPos")));
        detailPanel.add(xSpinner);
        detailPanel.add(new JLabel(bundle.getString("Property.YPos")));
        detailPanel.add(ySpinner);
        detailPanel.add(new JLabel(bundle.getString("Property.Width")));
        detailPanel.add(widthSpinner);
        detailPanel.add(new JLabel(bundle.getString("Property.Height")));
        detailPanel.add(heightSpinner);

        // Listeners are attached only after every control holds its initial value, so filling the
        // controls above fires no handler and writes nothing back. The two module listeners are
        // removed again by EditorWindowAdapter when the window closes.
        module.addComponentListener(this);
        module.addPropertyChangeListener("name", this);
        nameField.getDocument().addDocumentListener(this);
        fontSizeSpinner.addChangeListener(this);
        fontStyleBox.addActionListener(this);
        onColorField.addMouseListener(this);
        onColorButton.addActionListener(this);
        borderCheckBox.addActionListener(this);
        transparentCheckBox.addActionListener(this);
        animationCheckBox.addActionListener(this);
        
        xSpinner.addChangeListener(this);
        ySpinner.addChangeListener(this);
        widthSpinner.addChangeListener(this);
        heightSpinner.addChangeListener(this);
        // The frame listens for the formatted field's committed "value" rather than the spinner,
        // so both a typed and a stepped user code reach applyPlcbus through propertyChange.
        plcbusCodeField.addPropertyChangeListener("value", this);
        roomCombo.addActionListener(this);
        unitCombo.addActionListener(this);
        onePhaseButton.addActionListener(this);
        threePhaseButton.addActionListener(this);

        frameContentPanel.add(detailPanel, BorderLayout.CENTER);

        final Box topbox = Box.createVerticalBox();
        final JLabel addressLabel = new JLabel("<html><b>" + address + "<html>");
        addressLabel.setHorizontalAlignment(SwingConstants.CENTER);
        topbox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
        topbox.add(addressLabel, BorderLayout.NORTH);
        topbox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
        frameContentPanel.add(topbox, BorderLayout.NORTH);

        // Ctrl+Z and Ctrl+Y are bound under all three focus conditions, so they reach UndoAction
        // and RedoAction wherever the focus is in the window.
        frameContentPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
        frameContentPanel.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
        frameContentPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
        frameContentPanel.getActionMap().put("undo", new UndoAction(this));
        frameContentPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
        frameContentPanel.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
        frameContentPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
        frameContentPanel.getActionMap().put("redo", new RedoAction(this));

        this.addWindowListener(new EditorWindowAdapter(this));
        this.setTitle(bundle.getString("Property.Title"));
        this.add(new JScrollPane(frameContentPanel));
        // The frame is packed before it is centred, because setLocationRelativeTo(null) centres
        // the window by its current size.
        this.pack();
        this.setIconImage((new ImageIcon(getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif"))).getImage());
        this.setLocationRelativeTo(null);
        this.setVisible(true);
    }

    /**
     * Applies the bus address to the module and to Settings only when both a room and a unit are
     * selected; otherwise it does nothing. Example: room "B", unit "7", field text "1A" and
     * three-phase give house code "1A", unit code "B7", bus number "3" and the stored entry "1A B7
     * 3".
     */
    private void applyPlcbus() {
        final Object selectedRoom;
        final Object selectedUnit;
        if (((selectedRoom = this.roomCombo.getSelectedItem()) != null) 
                && ((selectedUnit = this.unitCombo.getSelectedItem()) != null)) {
            final String unitCode = (String)selectedRoom + (String)selectedUnit;
            module.setHouseCode(plcbusCodeField.getText());
            module.setUnitCode(unitCode);
            module.setBusNumber(phaseCode());
            settings.setProperty(address + "PLCBUS", plcbusCodeField.getText() + " " + unitCode
                    + " " + phaseCode());
        }
    }

    /**
     * Returns "3" when three-phase is selected and "1" in every other case, including when neither
     * button is selected.
     */
    private String phaseCode(){
        String phase = "1";
        if(threePhaseButton.isSelected())
            phase = "3";
        return phase;
    }

    /**
     * Dispatches by event source. Every branch returns at once, and only the on-colour button
     * reaches the last check.
     */
    public final void actionPerformed(ActionEvent evt) {
        final Object source;
        if (((source = evt.getSource()) == roomCombo)
                || (source == unitCombo) 
                || (source == onePhaseButton)
                || (source == threePhaseButton)) {
            applyPlcbus();
            return;
        }

        if (source == fontStyleBox) {
            String fontStyle;
            // An index outside 0 to 3 leaves an empty style name, which is stored as it is because
            // it is not "PLAIN".
            switch (fontStyleBox.getSelectedIndex()) {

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
                default:
                    fontStyle = "";
            }
            // The combo index is used directly as the Font style constant; the font name and size
            // of the module's current font are kept.
            final Font font = new Font(module.getCustomFont().getName(), fontStyleBox.getSelectedIndex(), module.getCustomFont().getSize());
            module.setCustomFont(font);
            // The titled border is rebuilt with the new font and the name field's text as title.
            module.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), nameField.getText(), TitledBorder.CENTER, TitledBorder.TOP, font));
            // PLAIN is the default that buildUi reads, so its key is removed rather than stored.
            if (fontStyle.equals("PLAIN")) {
                settings.remove(address + "FontStyle");
            } else {
                settings.setProperty(address + "FontStyle", fontStyle);
            }
            module.repaint();
            return;
        }

        if (source == borderCheckBox) {
            // The border is on by default, so checking the box removes the key and clearing it
            // stores false; updateBorder is called afterwards in both cases.
            if (borderCheckBox.isSelected()) {
                settings.remove(address + "Border");
            } else {
                settings.setProperty(address + "Border", false);
            }
            module.updateBorder();
            return;
        }

        if (source == transparentCheckBox) {
            // Transparent means not opaque; the key is stored only when the box is checked.
            if (transparentCheckBox.isSelected()) {
                module.setOpaque(false);
                settings.setProperty(address + "Transparent", true);
            } else {
                module.setOpaque(true);
                settings.remove(address + "Transparent");
            }
            module.repaint();
            return;
        }

        if (source == animationCheckBox) {
            // Only the off state is stored, and nothing is applied to the module here.
            if (animationCheckBox.isSelected()) {
                settings.remove(address + "Animation");
            } else {
                settings.setProperty(address + "Animation", false);
            }
            return;
        }

        if ((source == onColorButton)) {
            // The field is passed as the source, so this path passes the same check as a
            // double-click on the swatch.
            pickOnColor(onColorField);
        }
    }

    /**
     * Opens a colour chooser seeded with the current swatch colour, but only for the colour field
     * and only when the module is not a dimmer. A cancelled dialog returns null and changes
     * nothing. The chosen colour is stored as its getRGB int, the form buildUi parses back, and a
     * module that is on is asked to update its on state at once.
     */
    private void pickOnColor(Object source) {
        if (source == onColorField && !module.getInstanceType().equals("dimmer")) {
            final Color onColor;
            if ((onColor = JColorChooser.showDialog(this, module.getBundle().getString("ColorChooser.OnColor.Title"), onColorField.getBackground())) != null) {
                onColorField.setBackground(onColor);
                onColorField.repaint();
                settings.setProperty(address + "OnColor", onColor.getRGB());
                if (module.isOn()) {
                    module.updateOnState();
                }   
            }
        }
    }

    public final void mouseReleased(MouseEvent evt) {
    }

    public final void mouseExited(MouseEvent evt) {
    }

    public final void mouseEntered(MouseEvent evt) {
    }

    public final void mousePressed(MouseEvent evt) {
    }

    /**
     * Only a double-click on the swatch opens the chooser; other clicks are ignored.
     */
    public final void mouseClicked(MouseEvent evt) {
        final Object source;
        if ((source = evt.getSource()) == onColorField) {
            if (evt.getClickCount() == 2) {
                pickOnColor(source);
            }
        }
    }

    /**
     * Records a name change as a SetNameEdit holding the old and new names, then renames the
     * module. This happens only while this frame has focus and no undo or redo is being replayed;
     * text set by propertyChange in those cases is therefore not recorded again. Each document
     * event becomes its own edit, so each typed character is one undo step.
     */
    private void handleNameEdit(DocumentEvent e) {
        final Document doc;
        if ((doc = e.getDocument()) == nameField.getDocument()) {
            if ((this.isFocused() == true) && !(ignoreEvents == true)) {
                final SetNameEdit edit = new SetNameEdit(module, module.getName(), nameField.getText());
                settings.getUndoManager().addEdit(edit);
                module.setName(nameField.getText());
            }
        }
    }

    public final void insertUpdate(DocumentEvent e) {
        handleNameEdit(e);
    }

    public final void removeUpdate(DocumentEvent e) {
        handleNameEdit(e);
    }

    /**
     * Attribute changes do not alter the text, so they are not name edits.
     */
    public final void changedUpdate(DocumentEvent e) {
    }

    public final void stateChanged(ChangeEvent evt) {
        final Object source;
        if ((source = evt.getSource()) == fontSizeSpinner) {
            // The hashCode of an Integer is its int value, so this reads the spinner's number: 12
            // gives a 12-point font. Size changes are applied regardless of focus and are not
            // recorded for undo.
            final Font font = new Font(module.getCustomFont().getName(), module.getCustomFont().getStyle(), fontSizeSpinner.getValue().hashCode());
            module.setCustomFont(font);
            module.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), nameField.getText(), TitledBorder.CENTER, TitledBorder.TOP, font));
            // The size is stored under FontPoints, although buildUi takes the initial size from
            // the module's font.
            settings.setProperty(address + "FontPoints", fontSizeSpinner.getValue());
            module.repaint();
        } else if ((source == xSpinner) || (source == ySpinner) || (source == widthSpinner) || (source == heightSpinner)) {
            // The guard skips spinner values set by componentMoved or componentResized while they
            // follow the module or a replay, so only the user's own steps become edits.
            if ((this.isFocused() == true) && !(ignoreEvents == true)) {
                // Builds the new bounds from all four spinners via Integer.hashCode, so one
                // changed spinner still produces a complete rectangle for the SetBoundsEdit.
                final Rectangle newBounds = new Rectangle(xSpinner.getValue().hashCode(), ySpinner.getValue().hashCode(), widthSpinner.getValue().hashCode(), heightSpinner.getValue().hashCode());
                final Rectangle oldBounds = module.getBounds();
                final SetBoundsEdit update = new SetBoundsEdit(module, oldBounds, newBounds, settings);
                settings.getUndoManager().addEdit(update);
		// Moving or resizing the module sends componentMoved or componentResized back to this
		// frame; while this frame has focus and no replay is running, those handlers leave the
		// spinners as they are.
		module.setBounds(newBounds);
                module.revalidate();
                settings.setProperty(address + "X", newBounds.x);
                settings.setProperty(address + "Y", newBounds.y);
                settings.setProperty(address + "Width", newBounds.width);
                settings.setProperty(address + "Height", newBounds.height);
            }
        }
    }

    public final void componentHidden(ComponentEvent evt) {
    }

    /**
     * Copies the module's location into the x and y spinners when the move did not come from this
     * frame: either the frame is unfocused, so the module was moved elsewhere, or an undo or redo
     * is being replayed. The spinner changes then reach stateChanged while ignoreEvents is still
     * set, so no new edit is made. The flag is cleared afterwards in every case.
     */
    public final void componentMoved(ComponentEvent evt) {
        if (!(this.isFocused() == true) || (ignoreEvents == true)) {
            final Point p = (Point) module.getLocation();
            xSpinner.setValue(p.x);
            ySpinner.setValue(p.y);
        }
        ignoreEvents = false;
    }

    /**
     * Does for width and height what componentMoved does for position, and clears ignoreEvents in
     * the same way.
     */
    public final void componentResized(ComponentEvent evt) {
        if (!(this.isFocused() == true) || (ignoreEvents == true)) {
            final Dimension d = (Dimension) module.getSize();
            widthSpinner.setValue(d.width);
            heightSpinner.setValue(d.height);
        }
        ignoreEvents = false;
    }

    public final void componentShown(ComponentEvent evt) {
    }

    /**
     * Handles two sources: the module's "name" property and the user-code field's "value". A name
     * is copied into the field only when it did not come from typing here; during a replay,
     * ignoreEvents is still set while setText runs, so handleNameEdit records nothing. A new
     * user-code value reapplies the bus address. The flag is reset at the end whatever the event.
     */
    public final void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("name")) {
            if (!(this.isFocused() == true) || (ignoreEvents == true)) {
                nameField.setText((String) evt.getNewValue());
            }
        }
        if (evt.getSource() == plcbusCodeField) {
            applyPlcbus();
        }
        ignoreEvents = false;
    }
}
