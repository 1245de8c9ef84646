/*
 * Opens a window for editing one StatusField's text, fonts, colours, images, border, transparency
 * and bounds, with one column for the normal appearance and one for the state appearance. buildUi
 * reads each setting from Settings under keys that start with the component's address. It fills
 * and enables the controls, lays them out in a 19-by-3 grid, and only then attaches listeners, so
 * the initial filling writes nothing back. A user change goes to the component only when its
 * column is the appearance currently shown, and it is stored in Settings; the key is removed when
 * the value equals its default. Name and bounds edits made while the window is focused become undo
 * edits, and component listeners copy outside changes back into the fields when the window is
 * unfocused or the updating flag is set, clearing that flag afterwards.
 */
package de.teldelin.components.statusfield;

import de.solrotix.teldelin.interfaces.DeviceStatePanel;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;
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
import java.awt.event.InputEvent;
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
import javax.swing.JToggleButton;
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
 * This class can change properties of the StatusField by using a window.
 */
public final class StatusFieldEditor extends JFrame implements ActionListener, ComponentListener, MouseListener, PropertyChangeListener, ChangeListener, DocumentListener {

    /**
     * While true, componentMoved, componentResized and the name branch of propertyChange copy the
     * component's values into the fields even if this window is focused, and the spinner and label
     * handlers record no undo edit. Those listeners, and onDocumentChange for every document
     * except the label's, set it back to false.
     */
    boolean updating = false;
    /**
     * Starts true and is set false by onDocumentChange whenever the state text or either image
     * path changes.
     */
    boolean upToDate = true;

    /**
     * Previews the component in its state or normal appearance; its selection mirrors
     * component.isStateActive() and follows outside state changes while the window is unfocused.
     */
    private JToggleButton stateToggle;
    /**
     * Switches the whole state column on or off; it is persisted under the State key and passed to
     * component.setHasState.
     */
    private JCheckBox stateActivate;

    /**
     * Each chooser holds TEXT at index 0, followed by the state device's values; a non-zero index
     * is stored as VALUE plus the index and disables the matching text field.
     */
    private JComboBox valueLabelChooser;
    private JComboBox stateValueChooser;
    private JTextField labelText;
    private JTextField stateText;

    /**
     * Each setting below comes as a pair: the plain control belongs to the normal appearance and
     * the state-prefixed one to the state appearance, and a change reaches the component only
     * while its own appearance is the one shown.
     */
    private JComboBox fontAlignmentCombo;
    private JComboBox stateFontAlignmentCombo;
    private JSpinner fontPoints;
    private JSpinner stateFontPoints;
    private JComboBox fontStyleCombo;
    private JComboBox stateFontStyleCombo;
    /**
     * Colour swatch: the current colour is held in its background, not its text, and the field is
     * not editable; the transparency handler reads the colour back from here.
     */
    JTextField fontColorField;
    private JButton fontColorButton;
    JTextField stateFontColorField;
    private JButton stateFontColorButton;
    JTextField backgroundColorField;
    private JButton backgroundColorButton;
    JTextField stateBackgroundColorField;
    private JButton stateBackgroundColorButton;

    /**
     * Master switch for background images; while it is clear, every image field, image button,
     * image style combo and image-text box is disabled.
     */
    private JCheckBox imagesCheck;
    private JTextField backgroundImageField;
    private JButton backgroundImageButton;
    private JTextField stateBackgroundImageField;
    private JButton stateBackgroundImageButton;
    private JComboBox imageStyleCombo;
    private JComboBox stateImageStyleCombo;
    private JCheckBox imageTextCheck;
    private JCheckBox stateImageTextCheck;

    /**
     * Border, transparency and show-image options for each appearance; a show-image box is enabled
     * only while its transparency box is selected.
     */
    private JCheckBox borderCheck;
    private JCheckBox stateBorderCheck;
    private JCheckBox transparentCheck;
    private JCheckBox stateTransparentCheck;
    private JCheckBox showImageCheck;
    private JCheckBox stateShowImageCheck;

    /**
     * Unbounded integer spinners that mirror the component's bounds; editing any one of them
     * applies all four together in stateChanged.
     */
    private JSpinner xSpinner;
    private JSpinner ySpinner;
    private JSpinner widthSpinner;
    private JSpinner heightSpinner;

    /**
     * The edited field; the editor also listens to it for moves, resizes, and name and state
     * changes.
     */
    StatusField component;
    /**
     * Supplies the message bundle, the shared undo manager and the store for every persisted
     * property.
     */
    Settings settings;
    /**
     * Key prefix for every property: each key is this address followed by a suffix such as Text,
     * FontStyle or StateBackgroundColor. It is also shown as the bold header of the window.
     */
    String address;

    /**
     * Creates a new StatusFieldEditor.
     *
     * @param input    the status field whose properties are to be changed
     * @param settings the settings
     */
    public StatusFieldEditor(final StatusField input, final Settings settings) {
        // The address must be read before buildUi, because every key built there starts with it;
        // buildUi ends by making the frame visible, so constructing an editor opens it.
        super();

        this.component = input;
        this.settings = settings;

        this.address = this.component.getAddress();

        buildUi();
    }

    /**
     * Runs in three phases: read each setting and configure the controls, place them in the grid,
     * then register listeners. Listeners are attached only after every initial value is set, so
     * filling the controls triggers no handler and writes nothing to the settings or the
     * component.
     */
    private void buildUi() {
        final ResourceBundle messages = this.settings.getMessages();

        this.stateToggle = new JToggleButton(messages.getString("Property.StateField.Button.ToggleState"));
        this.stateActivate = new JCheckBox();
        this.stateActivate.setText(messages.getString("Property.StateField.Button.activate"));
        this.valueLabelChooser = new JComboBox();
        this.stateValueChooser = new JComboBox();
        // The normal label text defaults to the address itself, and the state text defaults to
        // empty.
        this.labelText = new JTextField(this.settings.getProperty(this.address + "Text", this.address));
        this.stateText = new JTextField(this.settings.getProperty(this.address + "StateText", ""));

        // Typing in the state text and both image path fields goes straight into the shared undo
        // manager as document edits. The label text is not registered, because onDocumentChange
        // records its changes as a SetNameEdit instead.
        this.stateText.getDocument().addUndoableEditListener(this.settings.getUndoManager());

        this.fontAlignmentCombo = new JComboBox();
        this.stateFontAlignmentCombo = new JComboBox();
        this.fontPoints = new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));
        this.stateFontPoints = new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));
        this.fontStyleCombo = new JComboBox();
        this.stateFontStyleCombo = new JComboBox();

        this.imagesCheck = new JCheckBox();
        this.backgroundImageField = new JTextField(this.settings.getProperty(this.address + "BackgroundImage", ""));
        this.backgroundImageField.getDocument().addUndoableEditListener(this.settings.getUndoManager());
        this.stateBackgroundImageField = new JTextField(this.settings.getProperty(this.address + "StateBackgroundImage", ""));
        this.stateBackgroundImageField.getDocument().addUndoableEditListener(this.settings.getUndoManager());
        this.imageStyleCombo = new JComboBox();
        this.stateImageStyleCombo = new JComboBox();
        this.imageTextCheck = new JCheckBox();
        this.stateImageTextCheck = new JCheckBox();

        this.fontColorButton = new JButton("...");
        this.stateFontColorButton = new JButton("...");
        this.backgroundColorButton = new JButton("...");
        this.stateBackgroundColorButton = new JButton("...");
        this.backgroundImageButton = new JButton("...");
        this.stateBackgroundImageButton = new JButton("...");

        // Tooltips show the full path, which can be wider than the 100-pixel field;
        // onDocumentChange keeps them current as the path changes.
        this.backgroundImageField.setToolTipText(this.backgroundImageField.getText());
        this.stateBackgroundImageField.setToolTipText(this.stateBackgroundImageField.getText());

        String temp;
        // Defaults to false, so a component without the State key starts with its state column
        // disabled by the block after the position spinners.
        if (this.settings.getPropertyBoolean(this.address + "State", false)) {
            this.stateActivate.setSelected(true);
        } else {
            this.stateActivate.setSelected(false);
        }

        // TEXT is always index 0 in both choosers, so index 0 means fixed text and any higher
        // index names a device value.
        this.valueLabelChooser.addItem("TEXT");
        this.stateValueChooser.addItem("TEXT");
        // NULL marks that no state source is configured. When a source is set, the state device's
        // panel is pointed at it before its value list is read, and the same list goes into both
        // choosers, so an index means the same value in each. With a null device only TEXT is
        // offered.
        final String stateSource = this.settings.getProperty(this.address + "StateSource", "NULL");
        if (!stateSource.equals("NULL")) {
            final TeldeLinDevice statedev = this.component.getStateDevice();
            if (statedev != null) {
                final DeviceStatePanel statepane = statedev.getStatePanel();
                statepane.setStateListener(stateSource);
                final String[] list = statepane.getValueList();
                for (final String element : list) {
                    this.valueLabelChooser.addItem(element);
                    this.stateValueChooser.addItem(element);
                }
            }
        }

        // A stored value looks like VALUE3: substring(5) drops the five letters of VALUE and
        // selects index 3. A malformed number or an index past the list end throws and is ignored,
        // which leaves TEXT, the first item added, selected.
        temp = this.settings.getProperty(this.address + "LabelChoose", "TEXT");
        if (temp.equals("TEXT")) {
            this.valueLabelChooser.setSelectedIndex(0);
        } else {
            try {
                this.valueLabelChooser.setSelectedIndex(Integer.parseInt(temp.substring(5)));
            } catch (final Exception e) {
            }
        }

        // The state chooser follows the same VALUE-plus-index format under its own
        // StateLabelChoose key.
        temp = this.settings.getProperty(this.address + "StateLabelChoose", "TEXT");
        if (temp.equals("TEXT")) {
            this.stateValueChooser.setSelectedIndex(0);
        } else {
            try {
                this.stateValueChooser.setSelectedIndex(Integer.parseInt(temp.substring(5)));
            } catch (final Exception e) {
            }
        }

        // Combo order fixes the index mapping used in actionPerformed: 0 CENTER, 1 LEFT, 2 RIGHT.
        // An unknown stored string matches no branch and keeps the automatically selected first
        // entry, CENTER.
        this.fontAlignmentCombo.addItem(messages.getString("Property.FontAlignment.Center"));
        this.fontAlignmentCombo.addItem(messages.getString("Property.FontAlignment.Left"));
        this.fontAlignmentCombo.addItem(messages.getString("Property.FontAlignment.Right"));
        temp = this.settings.getProperty(this.address + "FontAlignment", "CENTER");
        if (temp.equals("CENTER")) {
            this.fontAlignmentCombo.setSelectedIndex(0);
        } else if (temp.equals("LEFT")) {
            this.fontAlignmentCombo.setSelectedIndex(1);
        } else if (temp.equals("RIGHT")) {
            this.fontAlignmentCombo.setSelectedIndex(2);
        }

        this.stateFontAlignmentCombo.addItem(messages.getString("Property.FontAlignment.Center"));
        this.stateFontAlignmentCombo.addItem(messages.getString("Property.FontAlignment.Left"));
        this.stateFontAlignmentCombo.addItem(messages.getString("Property.FontAlignment.Right"));
        temp = this.settings.getProperty(this.address + "StateFontAlignment", "CENTER");
        if (temp.equals("CENTER")) {
            this.stateFontAlignmentCombo.setSelectedIndex(0);
        } else if (temp.equals("LEFT")) {
            this.stateFontAlignmentCombo.setSelectedIndex(1);
        } else if (temp.equals("RIGHT")) {
            this.stateFontAlignmentCombo.setSelectedIndex(2);
        }

        // The index order matches the AWT Font style constants, PLAIN 0, BOLD 1, ITALIC 2 and BOLD
        // plus ITALIC 3, which lets actionPerformed pass the selected index directly as the style
        // of a new Font.
        this.fontStyleCombo.addItem(messages.getString("Property.FontStyle.Plain"));
        this.fontStyleCombo.addItem(messages.getString("Property.FontStyle.Bold"));
        this.fontStyleCombo.addItem(messages.getString("Property.FontStyle.Italic"));
        this.fontStyleCombo.addItem(messages.getString("Property.FontStyle.BoldItalic"));
        temp = this.settings.getProperty(this.address + "FontStyle", "PLAIN");
        if (temp.equals("PLAIN")) {
            this.fontStyleCombo.setSelectedIndex(0);
        } else if (temp.equals("BOLD")) {
            this.fontStyleCombo.setSelectedIndex(1);
        } else if (temp.equals("ITALIC")) {
            this.fontStyleCombo.setSelectedIndex(2);
        } else if (temp.equals("BOLDITALIC")) {
            this.fontStyleCombo.setSelectedIndex(3);
        }

        this.stateFontStyleCombo.addItem(messages.getString("Property.FontStyle.Plain"));
        this.stateFontStyleCombo.addItem(messages.getString("Property.FontStyle.Bold"));
        this.stateFontStyleCombo.addItem(messages.getString("Property.FontStyle.Italic"));
        this.stateFontStyleCombo.addItem(messages.getString("Property.FontStyle.BoldItalic"));
        temp = this.settings.getProperty(this.address + "StateFontStyle", "PLAIN");
        if (temp.equals("PLAIN")) {
            this.stateFontStyleCombo.setSelectedIndex(0);
        } else if (temp.equals("BOLD")) {
            this.stateFontStyleCombo.setSelectedIndex(1);
        } else if (temp.equals("ITALIC")) {
            this.stateFontStyleCombo.setSelectedIndex(2);
        } else if (temp.equals("BOLDITALIC")) {
            this.stateFontStyleCombo.setSelectedIndex(3);
        }

        // A stored colour is the signed integer from Color.getRGB, for example -16777216 for
        // opaque black, and it parses back with Integer.parseInt; new Color(int) ignores the alpha
        // byte. Without a stored colour the swatch shows the look-and-feel text colour, and a null
        // from UIManager throws inside the try and leaves the field's default background.
        this.fontColorField = new JTextField();
        this.fontColorField.setEditable(false);
        temp = this.settings.getProperty(this.address + "TextColor", "NULL");
        if (!temp.equals("NULL")) {
            this.fontColorField.setBackground(new Color(Integer.parseInt(temp)));
        } else {
            try {
                this.fontColorField.setBackground(new Color(UIManager.getColor("TextField.foreground").getRGB()));
            } catch (final Exception e) {
            }
        }

        // The state text colour uses the same encoding and the same look-and-feel fallback under
        // its StateTextColor key.
        this.stateFontColorField = new JTextField();
        this.stateFontColorField.setEditable(false);
        temp = this.settings.getProperty(this.address + "StateTextColor", "NULL");
        if (!temp.equals("NULL")) {
            this.stateFontColorField.setBackground(new Color(Integer.parseInt(temp)));
        } else {
            try {
                this.stateFontColorField.setBackground(new Color(UIManager.getColor("TextField.foreground").getRGB()));
            } catch (final Exception e) {
            }
        }

        this.backgroundColorField = new JTextField();
        this.backgroundColorField.setEditable(false);
        // The background fallback tries TextField.inactiveBackground first and reaches
        // Panel.background only when that lookup throws, for example because the key yields null.
        temp = this.settings.getProperty(this.address + "BackgroundColor", "NULL");
        if (!temp.equals("NULL")) {
            this.backgroundColorField.setBackground(new Color(Integer.parseInt(temp)));
        } else {
            try {
                this.backgroundColorField.setBackground(new Color(UIManager.getColor("TextField.inactiveBackground").getRGB()));
            } catch (final Exception e1) {
                try {
                    this.backgroundColorField.setBackground(new Color(UIManager.getColor("Panel.background").getRGB()));
                } catch (final Exception e2) {
                }
            }
        }

        this.stateBackgroundColorField = new JTextField();
        this.stateBackgroundColorField.setEditable(false);
        temp = this.settings.getProperty(this.address + "StateBackgroundColor", "NULL");
        if (!temp.equals("NULL")) {
            this.stateBackgroundColorField.setBackground(new Color(Integer.parseInt(temp)));
        } else {
            try {
                this.stateBackgroundColorField.setBackground(new Color(UIManager.getColor("TextField.inactiveBackground").getRGB()));
            } catch (final Exception e1) {
                try {
                    this.stateBackgroundColorField.setBackground(new Color(UIManager.getColor("Panel.background").getRGB()));
                } catch (final Exception e2) {
                }
            }
        }

        this.fontColorField.addKeyListener(new ForegroundResetKeyListener(this));
        this.stateFontColorField.addKeyListener(new StateForegroundResetKeyListener(this));
        this.backgroundColorField.addKeyListener(new BackgroundResetKeyListener(this));
        this.stateBackgroundColorField.addKeyListener(new StateBackgroundResetKeyListener(this));

        // The state image controls enabled here are only provisional: the block after the position
        // spinners disables every state control again when the state column is off, so it must run
        // after this one.
        if (this.settings.getPropertyBoolean(this.address + "Images", false)) {
            this.imagesCheck.setSelected(true);
            this.backgroundImageField.setEnabled(true);
            this.stateBackgroundImageField.setEnabled(true);
            this.backgroundImageButton.setEnabled(true);
            this.stateBackgroundImageButton.setEnabled(true);
            this.imageStyleCombo.setEnabled(true);
            this.stateImageStyleCombo.setEnabled(true);
            this.imageTextCheck.setEnabled(true);
            this.stateImageTextCheck.setEnabled(true);
        } else {
            this.imagesCheck.setSelected(false);
            this.backgroundImageField.setEnabled(false);
            this.stateBackgroundImageField.setEnabled(false);
            this.backgroundImageButton.setEnabled(false);
            this.stateBackgroundImageButton.setEnabled(false);
            this.imageStyleCombo.setEnabled(false);
            this.stateImageStyleCombo.setEnabled(false);
            this.imageTextCheck.setEnabled(false);
            this.stateImageTextCheck.setEnabled(false);
        }

        this.imageStyleCombo.addItem(messages.getString("Property.ImageStyle.Scaled"));
        this.imageStyleCombo.addItem(messages.getString("Property.ImageStyle.Tiled"));
        this.imageStyleCombo.addItem(messages.getString("Property.ImageStyle.Actual"));
        // Index order is SCALED 0, TILED 1, ACTUAL 2; ACTUAL is the default, and the same index is
        // later passed to setImageStyle unchanged.
        temp = this.settings.getProperty(this.address + "ImageStyle", "ACTUAL");
        if (temp.equals("SCALED")) {
            this.imageStyleCombo.setSelectedIndex(0);
        } else if (temp.equals("TILED")) {
            this.imageStyleCombo.setSelectedIndex(1);
        } else if (temp.equals("ACTUAL")) {
            this.imageStyleCombo.setSelectedIndex(2);
        }

        this.stateImageStyleCombo.addItem(messages.getString("Property.ImageStyle.Scaled"));
        this.stateImageStyleCombo.addItem(messages.getString("Property.ImageStyle.Tiled"));
        this.stateImageStyleCombo.addItem(messages.getString("Property.ImageStyle.Actual"));
        temp = this.settings.getProperty(this.address + "StateImageStyle", "ACTUAL");
        if (temp.equals("SCALED")) {
            this.stateImageStyleCombo.setSelectedIndex(0);
        } else if (temp.equals("TILED")) {
            this.stateImageStyleCombo.setSelectedIndex(1);
        } else if (temp.equals("ACTUAL")) {
            this.stateImageStyleCombo.setSelectedIndex(2);
        }

        // Image text and border both default to true; their keys are written only as false and are
        // removed when the box is ticked again.
        if (this.settings.getPropertyBoolean(this.address + "ImageText", true)) {
            this.imageTextCheck.setSelected(true);
        } else {
            this.imageTextCheck.setSelected(false);
        }

        if (this.settings.getPropertyBoolean(this.address + "StateImageText", true)) {
            this.stateImageTextCheck.setSelected(true);
        } else {
            this.stateImageTextCheck.setSelected(false);
        }

        this.borderCheck = new JCheckBox();
        if (this.settings.getPropertyBoolean(this.address + "Border", true)) {
            this.borderCheck.setSelected(true);
        } else {
            this.borderCheck.setSelected(false);
        }

        this.stateBorderCheck = new JCheckBox();
        if (this.settings.getPropertyBoolean(this.address + "StateBorder", true)) {
            this.stateBorderCheck.setSelected(true);
        } else {
            this.stateBorderCheck.setSelected(false);
        }

        this.transparentCheck = new JCheckBox();
        this.showImageCheck = new JCheckBox();
        // A show-image box is usable only while its appearance is transparent; actionPerformed
        // keeps this rule when transparency is toggled.
        if (this.settings.getPropertyBoolean(this.address + "Transparent", false)) {
            this.transparentCheck.setSelected(true);
            this.showImageCheck.setEnabled(true);
        } else {
            this.transparentCheck.setSelected(false);
            this.showImageCheck.setEnabled(false);
        }

        this.stateTransparentCheck = new JCheckBox();
        this.stateShowImageCheck = new JCheckBox();
        if (this.settings.getPropertyBoolean(this.address + "StateTransparent", false)) {
            this.stateTransparentCheck.setSelected(true);
            this.stateShowImageCheck.setEnabled(true);
        } else {
            this.stateTransparentCheck.setSelected(false);
            this.stateShowImageCheck.setEnabled(false);
        }

        // The show-image selection is restored even when the box stays disabled, so re-enabling
        // transparency brings back the earlier choice.
        if (this.settings.getPropertyBoolean(this.address + "ShowImage", false)) {
            this.showImageCheck.setSelected(true);
        } else {
            this.showImageCheck.setSelected(false);
        }

        if (this.settings.getPropertyBoolean(this.address + "StateShowImage", false)) {
            this.stateShowImageCheck.setSelected(true);
        } else {
            this.stateShowImageCheck.setSelected(false);
        }

        // No minimum or maximum and a step of 1; the initial 1 is replaced at once by the
        // component's current bounds.
        this.xSpinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(1), null, null, Integer.valueOf(1)));
        this.ySpinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(1), null, null, Integer.valueOf(1)));
        this.widthSpinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(1), null, null, Integer.valueOf(1)));
        this.heightSpinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(1), null, null, Integer.valueOf(1)));
        final Rectangle r = this.component.getBounds();
        this.xSpinner.setValue(r.x);
        this.ySpinner.setValue(r.y);
        this.widthSpinner.setValue(r.width);
        this.heightSpinner.setValue(r.height);

        // With the state column switched off, every state control is disabled, including any that
        // the images and transparency blocks above enabled.
        if (!this.stateActivate.isSelected()) {
            this.stateValueChooser.setEnabled(false);
            this.stateText.setEnabled(false);
            this.stateFontAlignmentCombo.setEnabled(false);
            this.stateFontPoints.setEnabled(false);
            this.stateFontStyleCombo.setEnabled(false);
            this.stateFontColorField.setEnabled(false);
            this.stateBackgroundColorField.setEnabled(false);
            this.stateBackgroundImageField.setEnabled(false);
            this.stateFontColorButton.setEnabled(false);
            this.stateBackgroundColorButton.setEnabled(false);
            this.stateBackgroundImageButton.setEnabled(false);
            this.stateImageStyleCombo.setEnabled(false);
            this.stateImageTextCheck.setEnabled(false);

            this.stateBorderCheck.setEnabled(false);
            this.stateTransparentCheck.setEnabled(false);
            this.stateShowImageCheck.setEnabled(false);
        }

        // A device value replaces the typed text, so each text field is disabled while its chooser
        // is away from TEXT.
        if (this.valueLabelChooser.getSelectedIndex() != 0) {
            this.labelText.setEnabled(false);
        }
        if (this.stateValueChooser.getSelectedIndex() != 0) {
            this.stateText.setEnabled(false);
        }

        final JPanel mainPanel = new JPanel();

        mainPanel.setLayout(new BorderLayout());

        final JPanel gridPanel = new JPanel();
        // 19 rows of three cells: label, normal control, state control. There are 15 property rows
        // and 4 position rows; any change to the add order below must keep exactly three cells per
        // row, or every later control moves into the wrong column.
        gridPanel.setLayout(new GridLayout(19, 3));

        // These initial values come from the component rather than the settings: the toggle
        // reflects the current state, and the point spinners take the sizes of the normal and
        // state fonts.
        this.stateToggle.setSelected(this.component.isStateActive());

        fontPoints.setValue(this.component.getNormalFont().getSize());
        stateFontPoints.setValue(this.component.getStateFont().getSize());

        // The preferred width is fixed at 100 pixels and the natural height is kept, so a long
        // text or path cannot widen the grid, whose cells all take the largest preferred size.
        this.labelText.setPreferredSize(new Dimension(100, this.labelText.getPreferredSize().height));
        this.stateText.setPreferredSize(new Dimension(100, this.stateText.getPreferredSize().height));
        this.fontColorField.setPreferredSize(new Dimension(100, this.fontColorField.getPreferredSize().height));
        this.stateFontColorField.setPreferredSize(new Dimension(100, this.stateFontColorField.getPreferredSize().height));
        this.backgroundColorField.setPreferredSize(new Dimension(100, this.backgroundColorField.getPreferredSize().height));
        this.stateBackgroundColorField.setPreferredSize(new Dimension(100, this.stateBackgroundColorField.getPreferredSize().height));
        this.backgroundImageField.setPreferredSize(new Dimension(100, this.backgroundImageField.getPreferredSize().height));
        this.stateBackgroundImageField.setPreferredSize(new Dimension(100, this.stateBackgroundImageField.getPreferredSize().height));

        // Each button is made square, with an edge equal to a field's preferred height, so it
        // matches the row height.
        this.fontColorButton.setPreferredSize(new Dimension(this.stateFontColorField.getPreferredSize().height, this.stateFontColorField.getPreferredSize().height));
        this.stateFontColorButton.setPreferredSize(new Dimension(this.stateFontColorField.getPreferredSize().height, this.stateFontColorField.getPreferredSize().height));
        this.backgroundColorButton.setPreferredSize(new Dimension(this.backgroundColorField.getPreferredSize().height, this.backgroundColorField.getPreferredSize().height));
        this.stateBackgroundColorButton.setPreferredSize(new Dimension(this.stateBackgroundColorField.getPreferredSize().height, this.stateBackgroundColorField.getPreferredSize().height));
        this.backgroundImageButton.setPreferredSize(new Dimension(this.backgroundImageField.getPreferredSize().height, this.backgroundImageField.getPreferredSize().height));
        this.stateBackgroundImageButton.setPreferredSize(new Dimension(this.stateBackgroundImageField.getPreferredSize().height, this.stateBackgroundImageField.getPreferredSize().height));

        // Each swatch or path field and its button share one grid cell inside a horizontal box.
        final Box fontColorBox = Box.createHorizontalBox();
        fontColorBox.add(this.fontColorField);
        fontColorBox.add(this.fontColorButton);
        final Box stateFontColorBox = Box.createHorizontalBox();
        stateFontColorBox.add(this.stateFontColorField);
        stateFontColorBox.add(this.stateFontColorButton);
        final Box backgroundBox = Box.createHorizontalBox();
        backgroundBox.add(this.backgroundColorField);
        backgroundBox.add(this.backgroundColorButton);
        final Box stateBackgroundBox = Box.createHorizontalBox();
        stateBackgroundBox.add(this.stateBackgroundColorField);
        stateBackgroundBox.add(this.stateBackgroundColorButton);
        final Box imageBox = Box.createHorizontalBox();
        imageBox.add(this.backgroundImageField);
        imageBox.add(this.backgroundImageButton);
        final Box stateImageBox = Box.createHorizontalBox();
        stateImageBox.add(this.stateBackgroundImageField);
        stateImageBox.add(this.stateBackgroundImageButton);

        // First row: an empty cell in the label column, then the preview toggle and the state
        // activation box.
        gridPanel.add(Box.createHorizontalGlue());
        gridPanel.add(this.stateToggle);
        gridPanel.add(this.stateActivate);
        gridPanel.add(new JLabel(messages.getString("Property.Value")));
        gridPanel.add(this.valueLabelChooser);
        gridPanel.add(this.stateValueChooser);
        gridPanel.add(new JLabel("   " + messages.getString("Property.Text")));
        gridPanel.add(this.labelText);
        gridPanel.add(this.stateText);
        gridPanel.add(new JLabel(messages.getString("Property.FontAlignment")));
        gridPanel.add(this.fontAlignmentCombo);
        gridPanel.add(this.stateFontAlignmentCombo);
        gridPanel.add(new JLabel(messages.getString("Property.FontPoints")));
        gridPanel.add(fontPoints);
        gridPanel.add(stateFontPoints);
        gridPanel.add(new JLabel(messages.getString("Property.FontStyle")));
        gridPanel.add(this.fontStyleCombo);
        gridPanel.add(this.stateFontStyleCombo);
        gridPanel.add(new JLabel(messages.getString("Property.FontColor")));
        gridPanel.add(fontColorBox);
        gridPanel.add(stateFontColorBox);
        gridPanel.add(new JLabel(messages.getString("Property.BackgroundColor")));
        gridPanel.add(backgroundBox);
        gridPanel.add(stateBackgroundBox);
        // The images switch has no state counterpart, so glue fills the state column of its row.
        gridPanel.add(new JLabel(messages.getString("Property.Images")));
        gridPanel.add(this.imagesCheck);
        gridPanel.add(Box.createHorizontalGlue());
        gridPanel.add(new JLabel("   " + messages.getString("Property.Image")));
        gridPanel.add(imageBox);
        gridPanel.add(stateImageBox);
        gridPanel.add(new JLabel("   " + messages.getString("Property.ImageStyle")));
        gridPanel.add(this.imageStyleCombo);
        gridPanel.add(this.stateImageStyleCombo);
        gridPanel.add(new JLabel("   " + messages.getString("Property.ImageText")));
        gridPanel.add(this.imageTextCheck);
        gridPanel.add(this.stateImageTextCheck);
        gridPanel.add(new JLabel(messages.getString("Property.Border")));
        gridPanel.add(this.borderCheck);
        gridPanel.add(this.stateBorderCheck);
        gridPanel.add(new JLabel(messages.getString("Property.Transparent")));
        gridPanel.add(this.transparentCheck);
        gridPanel.add(this.stateTransparentCheck);
        gridPanel.add(new JLabel("   " + messages.getString("Property.ShowImage")));
        gridPanel.add(this.showImageCheck);
        gridPanel.add(this.stateShowImageCheck);

        // Position and size have no state variant; glue fills the third column of each of the last
        // four rows.
        gridPanel.add(new JLabel(messages.getString("Property.XPos")));
        gridPanel.add(this.xSpinner);
        gridPanel.add(Box.createHorizontalGlue());
        gridPanel.add(new JLabel(messages.getString("Property.YPos")));
        gridPanel.add(this.ySpinner);
        gridPanel.add(Box.createHorizontalGlue());
        gridPanel.add(new JLabel(messages.getString("Property.Width")));
        gridPanel.add(this.widthSpinner);
        gridPanel.add(Box.createHorizontalGlue());
        gridPanel.add(new JLabel(messages.getString("Property.Height")));
        gridPanel.add(this.heightSpinner);
        gridPanel.add(Box.createHorizontalGlue());

        // assign listeners to the components
        this.component.addComponentListener(this);
        // Only these two property names reach propertyChange, which handles exactly these two.
        this.component.addPropertyChangeListener("name", this);
        this.component.addPropertyChangeListener("state", this);
        this.stateToggle.addActionListener(this);
        this.stateActivate.addActionListener(this);
        this.valueLabelChooser.addActionListener(this);
        this.stateValueChooser.addActionListener(this);
        // The label and state texts are watched through their documents, so every keystroke
        // reaches onDocumentChange, not just Enter.
        this.labelText.getDocument().addDocumentListener(this);
        this.stateText.getDocument().addDocumentListener(this);
        this.fontAlignmentCombo.addActionListener(this);
        this.stateFontAlignmentCombo.addActionListener(this);
        // Spinners report through stateChanged, while combos, check boxes, buttons and Enter in an
        // image field report through actionPerformed.
        this.fontPoints.addChangeListener(this);
        this.stateFontPoints.addChangeListener(this);
        this.fontStyleCombo.addActionListener(this);
        this.stateFontStyleCombo.addActionListener(this);
        // Swatch and image fields get mouse listeners so that a double-click opens the matching
        // chooser through mouseClicked.
        this.fontColorField.addMouseListener(this);
        this.stateFontColorField.addMouseListener(this);
        this.backgroundColorField.addMouseListener(this);
        this.stateBackgroundColorField.addMouseListener(this);
        this.imagesCheck.addActionListener(this);
        this.backgroundImageField.addMouseListener(this);
        // An image field has an action listener, fired by Enter, that loads the typed path, and a
        // document listener that only refreshes its tooltip.
        this.backgroundImageField.addActionListener(this);
        this.backgroundImageField.getDocument().addDocumentListener(this);
        this.stateBackgroundImageField.addMouseListener(this);
        this.stateBackgroundImageField.addActionListener(this);
        this.stateBackgroundImageField.getDocument().addDocumentListener(this);
        this.fontColorButton.addActionListener(this);
        this.stateFontColorButton.addActionListener(this);
        this.backgroundColorButton.addActionListener(this);
        this.stateBackgroundColorButton.addActionListener(this);
        this.backgroundImageButton.addActionListener(this);
        this.stateBackgroundImageButton.addActionListener(this);
        this.imageStyleCombo.addActionListener(this);
        this.stateImageStyleCombo.addActionListener(this);
        this.imageTextCheck.addActionListener(this);
        this.stateImageTextCheck.addActionListener(this);
        this.borderCheck.addActionListener(this);
        this.stateBorderCheck.addActionListener(this);
        this.transparentCheck.addActionListener(this);
        this.stateTransparentCheck.addActionListener(this);
        this.showImageCheck.addActionListener(this);
        this.stateShowImageCheck.addActionListener(this);
        this.xSpinner.addChangeListener(this);
        this.ySpinner.addChangeListener(this);
        this.widthSpinner.addChangeListener(this);
        this.heightSpinner.addChangeListener(this);

        mainPanel.add(gridPanel, BorderLayout.CENTER);

        // add the address header
        final Box buttonBox = Box.createVerticalBox();
        final JLabel label = new JLabel("<html><b>" + this.address + "<html>");
        label.setHorizontalAlignment(JLabel.CENTER);
        buttonBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
        buttonBox.add(label, BorderLayout.NORTH);
        buttonBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
        mainPanel.add(buttonBox, BorderLayout.NORTH);

        // add keyboard shortcuts for undo and redo
        mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
        mainPanel.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
        mainPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
        mainPanel.getActionMap().put("undo", new UndoAction(this));
        mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
        mainPanel.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
        mainPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
        mainPanel.getActionMap().put("redo", new RedoAction(this));

        this.addWindowListener(new StatusFieldWindowAdapter(this));

        // set up the frame
        this.setTitle(messages.getString("Property.Title"));

        // The scroll pane keeps the whole grid reachable when the window is smaller than the grid;
        // pack sizes the frame to the grid's preferred size before it is placed.
        this.add(new JScrollPane(mainPanel));

        this.pack();

        this.setIconImage(new ImageIcon(
                getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage());

        // Passing null centres the frame on the screen; making it visible last means it appears
        // already packed and positioned.
        this.setLocationRelativeTo(null);
        this.setVisible(true);
    }

    // ActionListener Methods

    @Override
    public final void actionPerformed(final ActionEvent e) {
        // One handler serves every combo, check box, button and image-field Enter, and chooses its
        // branch by the identity of the event source.
        final Object source = e.getSource();

        if (source == this.stateToggle) {
            // After switching appearance, the text of the newly shown side is copied into the
            // stored text, but only when the state column is on and that side's chooser is at
            // TEXT; otherwise the stored text is left unchanged.
            this.component.setStateActive(this.stateToggle.isSelected());

            if (this.stateActivate.isSelected()) {
                if (this.component.isStateActive()) {
                    if (this.stateValueChooser.getSelectedIndex() == 0) {
                        this.component.setStoredText(this.stateText.getText());
                    }
                } else {
                    if (this.valueLabelChooser.getSelectedIndex() == 0) {
                        this.component.setStoredText(this.labelText.getText());
                    }
                }
            }

            component.updateDisplay(false);
        } else if (source == this.stateActivate) {
            // Turning the state column off disables all its controls, forces the component back to
            // its normal appearance, resyncs the toggle and refreshes with updateDisplay(true);
            // the return skips the enabling path below.
            if (!this.stateActivate.isSelected()) {
                this.component.setHasState(false);
                this.settings.setProperty(this.address + "State", false);

                this.stateValueChooser.setEnabled(false);
                this.stateText.setEnabled(false);
                this.stateFontAlignmentCombo.setEnabled(false);
                this.stateFontPoints.setEnabled(false);
                this.stateFontStyleCombo.setEnabled(false);
                this.stateFontColorField.setEnabled(false);
                this.stateBackgroundColorField.setEnabled(false);
                this.stateBackgroundImageField.setEnabled(false);
                this.stateFontColorButton.setEnabled(false);
                this.stateBackgroundColorButton.setEnabled(false);
                this.stateBackgroundImageButton.setEnabled(false);
                this.stateImageStyleCombo.setEnabled(false);
                this.stateImageTextCheck.setEnabled(false);
                this.stateBorderCheck.setEnabled(false);
                this.stateTransparentCheck.setEnabled(false);
                this.stateShowImageCheck.setEnabled(false);

                this.component.setStateActive(false);
                this.stateToggle.setSelected(this.component.isStateActive());

                this.component.updateDisplay(true);

                return;
            }
            // Turning it on re-enables the state controls with the same dependencies as buildUi:
            // show-image only when state transparency is on, and image controls only when images
            // are on. The display is refreshed only if the state appearance is already showing.
            this.component.setHasState(true);
            this.settings.setProperty(this.address + "State", true);
            this.stateValueChooser.setEnabled(true);
            this.stateText.setEnabled(true);
            this.stateFontAlignmentCombo.setEnabled(true);
            this.stateFontPoints.setEnabled(true);
            this.stateFontStyleCombo.setEnabled(true);
            this.stateFontColorField.setEnabled(true);
            this.stateBackgroundColorField.setEnabled(true);
            this.stateFontColorButton.setEnabled(true);
            this.stateBackgroundColorButton.setEnabled(true);

            this.stateBorderCheck.setEnabled(true);
            this.stateTransparentCheck.setEnabled(true);
            if (this.stateTransparentCheck.isSelected()) {
                this.stateShowImageCheck.setEnabled(true);
            }

            if (this.imagesCheck.isSelected()) {
                this.stateBackgroundImageField.setEnabled(true);
                this.stateBackgroundImageButton.setEnabled(true);
                this.stateImageStyleCombo.setEnabled(true);
                this.stateImageTextCheck.setEnabled(true);
            }

            if (this.component.isStateActive()) {
                component.updateDisplay(false);
            }
        } else if (source == this.valueLabelChooser) {
            // The cast holds because every item added in buildUi is a String. TEXT removes the key
            // so the default applies; otherwise the index is stored, for example VALUE2 for the
            // third entry.
            final String selected = (String) this.valueLabelChooser.getSelectedItem();
            if (!selected.equals("TEXT")) {
                this.labelText.setEnabled(false);
                this.settings.setProperty(this.address + "LabelChoose", "VALUE" + this.valueLabelChooser.getSelectedIndex());
            } else {
                this.labelText.setEnabled(true);
                this.settings.remove(this.address + "LabelChoose");
            }
        } else if (source == this.stateValueChooser) {
            final String selected = (String) this.stateValueChooser.getSelectedItem();
            if (!selected.equals("TEXT")) {
                this.stateText.setEnabled(false);
                this.settings.setProperty(this.address + "StateLabelChoose", "VALUE" + this.stateValueChooser.getSelectedIndex());
            } else {
                this.stateText.setEnabled(true);
                this.settings.remove(this.address + "StateLabelChoose");
            }
        } else if (source == this.fontAlignmentCombo) {
            // Combo indices map back to the stored names in the order buildUi added them; a
            // missing selection gives an empty name.
            final int comboindex = this.fontAlignmentCombo.getSelectedIndex();
            String prop = "";
            switch (comboindex) {
                case 0:
                    prop = "CENTER";
                    break;
                case 1:
                    prop = "LEFT";
                    break;
                case 2:
                    prop = "RIGHT";
                    break;
                default:
                    prop = "";
            }

            if (!this.component.isStateActive()) {
                // Shifting left by one turns the combo index into the SwingConstants value: 0
                // gives 0 (CENTER), 1 gives 2 (LEFT), 2 gives 4 (RIGHT).
                this.component.setHorizontalAlignment(comboindex << 1);
            }
            this.component.repaint();
            // CENTER is the default, so it is stored by removing the key rather than by writing
            // it.
            if (!prop.equals("CENTER")) {
                this.settings.setProperty(this.address + "FontAlignment", prop);
            } else {
                this.settings.remove(this.address + "FontAlignment");
            }
        } else if (source == this.stateFontAlignmentCombo) {
            final int comboindex = this.stateFontAlignmentCombo.getSelectedIndex();
            String prop = "";
            switch (comboindex) {
                case 0:
                    prop = "CENTER";
                    break;
                case 1:
                    prop = "LEFT";
                    break;
                case 2:
                    prop = "RIGHT";
                    break;
                default:
                    prop = "";
            }

            if (this.component.isStateActive()) {
                // The state alignment uses the same shift, but it is applied only while the state
                // appearance is showing.
                this.component.setHorizontalAlignment(comboindex << 1);
            }
            this.component.repaint();
            if (!prop.equals("CENTER")) {
                this.settings.setProperty(this.address + "StateFontAlignment", prop);
            } else {
                this.settings.remove(this.address + "StateFontAlignment");
            }
        } else if (source == this.fontStyleCombo) {
            final int comboindex = this.fontStyleCombo.getSelectedIndex();
            String prop = "";
            switch (comboindex) {
                case 0:
                    prop = "PLAIN";
                    break;
                case 1:
                    prop = "BOLD";
                    break;
                case 2:
                    prop = "ITALIC";
                    break;
                case 3:
                    prop = "BOLDITALIC";
                    break;
                default:
                    prop = "";
            }

            // The combo index is used directly as the Font style, and the name and size come from
            // the current normal font; index 3 with a 12-point font gives a bold italic 12-point
            // font of the same family. The visible font changes only while the normal appearance
            // is showing.
            this.component.setNormalFont(new Font(component.getNormalFont().getName(), this.fontStyleCombo.getSelectedIndex(), component.getNormalFont().getSize()));
            if (!this.component.isStateActive()) {
                component.setFont(this.component.getNormalFont());
            }
            component.repaint();

            if (!prop.equals("PLAIN")) {
                this.settings.setProperty(this.address + "FontStyle", prop);
            } else {
                this.settings.remove(this.address + "FontStyle");
            }
        } else if (source == this.stateFontStyleCombo) {
            final int comboindex = this.stateFontStyleCombo.getSelectedIndex();
            String prop = "";
            switch (comboindex) {
                case 0:
                    prop = "PLAIN";
                    break;
                case 1:
                    prop = "BOLD";
                    break;
                case 2:
                    prop = "ITALIC";
                    break;
                case 3:
                    prop = "BOLDITALIC";
                    break;
                default:
                    prop = "";
            }

            // The state font is rebuilt the same way from the current state font, and becomes the
            // visible font only while the state appearance is showing.
            this.component.setStateFont(new Font(component.getStateFont().getName(), this.stateFontStyleCombo.getSelectedIndex(), component.getStateFont().getSize()));
            if (this.component.isStateActive()) {
                component.setFont(this.component.getStateFont());
            }
            component.repaint();

            if (!prop.equals("PLAIN")) {
                this.settings.setProperty(this.address + "StateFontStyle", prop);
            } else {
                this.settings.remove(this.address + "StateFontStyle");
            }
        } else if (source == this.imagesCheck) {
            // Enabling images always turns on the normal image controls, turns on the state ones
            // only when the state column is on, and shows the image of whichever appearance is
            // active. Disabling turns all of them off and clears the current image, but keeps the
            // paths in the fields and in the settings.
            if (this.imagesCheck.isSelected()) {
                this.settings.setProperty(this.address + "Images", true);
                this.backgroundImageField.setEnabled(true);
                this.backgroundImageButton.setEnabled(true);
                this.imageStyleCombo.setEnabled(true);
                this.imageTextCheck.setEnabled(true);

                if (this.stateActivate.isSelected()) {
                    this.stateBackgroundImageField.setEnabled(true);
                    this.stateBackgroundImageButton.setEnabled(true);
                    this.stateImageStyleCombo.setEnabled(true);
                    this.stateImageTextCheck.setEnabled(true);
                }

                if (this.component.isStateActive()) {
                    this.component.setCurrentImage(this.component.stateBackgroundImage);
                } else {
                    this.component.setCurrentImage(this.component.backgroundImage);
                }
            } else {
                this.settings.remove(this.address + "Images");
                this.backgroundImageField.setEnabled(false);
                this.stateBackgroundImageField.setEnabled(false);
                this.stateBackgroundImageButton.setEnabled(false);
                this.backgroundImageButton.setEnabled(false);
                this.imageStyleCombo.setEnabled(false);
                this.stateImageStyleCombo.setEnabled(false);
                this.imageTextCheck.setEnabled(false);
                this.stateImageTextCheck.setEnabled(false);

                component.setCurrentImage((BufferedImage) null);
            }
            component.repaint();
        } else if (source == this.backgroundImageField) {
            // Enter in the path field: an empty path removes the setting and drops the loaded
            // image. Otherwise the file is read; ImageIO.read returns null for a format it cannot
            // decode and any exception also leaves null, yet the typed path is stored either way.
            if (this.backgroundImageField.getText().equals("")) {
                this.settings.remove(this.address + "BackgroundImage");
                this.component.backgroundImage = null;
            } else {
                try {
                    this.component.backgroundImage = ImageIO.read(new File(this.backgroundImageField.getText()));
                } catch (final Exception exe) {
                    this.component.backgroundImage = null;
                }

                // The freshly loaded image becomes the visible one only while the normal
                // appearance is showing.
                if (!this.component.isStateActive()) {
                    component.setCurrentImage(this.component.backgroundImage);
                }

                this.settings.setProperty(this.address + "BackgroundImage", this.backgroundImageField.getText());
            }
        } else if (source == this.stateBackgroundImageField) {
            // The state path follows the same rules, and its image is shown only while the state
            // appearance is active.
            if (this.stateBackgroundImageField.getText().equals("")) {
                this.settings.remove(this.address + "StateBackgroundImage");
                this.component.stateBackgroundImage = null;
            } else {
                try {
                    this.component.stateBackgroundImage = ImageIO.read(new File(this.stateBackgroundImageField.getText()));
                } catch (final Exception exe) {
                    this.component.stateBackgroundImage = null;
                }

                if (this.component.isStateActive()) {
                    component.setCurrentImage(this.component.stateBackgroundImage);
                }

                this.settings.setProperty(this.address + "StateBackgroundImage", this.stateBackgroundImageField.getText());
            }
        } else if (source == this.imageStyleCombo) {
            final int comboindex = this.imageStyleCombo.getSelectedIndex();
            String prop = "";
            switch (comboindex) {
                case 0:
                    prop = "SCALED";
                    break;
                case 1:
                    prop = "TILED";
                    break;
                case 2:
                    prop = "ACTUAL";
                    break;
                default:
                    prop = "";
            }

            // The index goes to setImageStyle unchanged, in combo order: 0 scaled, 1 tiled, 2
            // actual. ACTUAL is the default and is stored by removing the key.
            if (!this.component.isStateActive()) {
                this.component.setImageStyle(comboindex);
            }
            if (!prop.equals("ACTUAL")) {
                this.settings.setProperty(this.address + "ImageStyle", prop);
            } else {
                this.settings.remove(this.address + "ImageStyle");
            }
        } else if (source == this.stateImageStyleCombo) {
            final int comboindex = this.stateImageStyleCombo.getSelectedIndex();
            String prop = "";
            switch (comboindex) {
                case 0:
                    prop = "SCALED";
                    break;
                case 1:
                    prop = "TILED";
                    break;
                case 2:
                    prop = "ACTUAL";
                    break;
                default:
                    prop = "";
            }

            if (this.component.isStateActive()) {
                this.component.setImageStyle(comboindex);
            }
            if (!prop.equals("ACTUAL")) {
                this.settings.setProperty(this.address + "StateImageStyle", prop);
            } else {
                this.settings.remove(this.address + "StateImageStyle");
            }
        } else if (source == this.imageTextCheck) {
            // Ticked is the default, so the key is written only as false; only a repaint follows,
            // and no setter on the component is called.
            if (this.imageTextCheck.isSelected()) {
                this.settings.remove(this.address + "ImageText");
            } else {
                this.settings.setProperty(this.address + "ImageText", false);
            }
            component.repaint();
        } else if (source == this.stateImageTextCheck) {
            if (this.stateImageTextCheck.isSelected()) {
                this.settings.remove(this.address + "StateImageText");
            } else {
                this.settings.setProperty(this.address + "StateImageText", false);
            }
            component.repaint();
        } else if (source == this.borderCheck) {
            // Border on borrows the look-and-feel border of a fresh JTextField, and off sets no
            // border. The component is changed only while the normal appearance is showing, but
            // the setting is always written.
            if (this.borderCheck.isSelected()) {
                if (!this.component.isStateActive()) {
                    this.component.setBorder(new JTextField().getBorder());
                }
                this.settings.remove(this.address + "Border");
            } else {
                if (!this.component.isStateActive()) {
                    this.component.setBorder(null);
                }
                this.settings.setProperty(this.address + "Border", false);
            }
        } else if (source == this.stateBorderCheck) {
            if (this.stateBorderCheck.isSelected()) {
                if (this.component.isStateActive()) {
                    this.component.setBorder(new JTextField().getBorder());
                }
                this.settings.remove(this.address + "StateBorder");
            } else {
                if (this.component.isStateActive()) {
                    this.component.setBorder(null);
                }
                this.settings.setProperty(this.address + "StateBorder", false);
            }
        } else if (source == this.transparentCheck) {
            // Transparent clears opacity and background; turning it off restores opacity and takes
            // the colour back from the background swatch, which always holds the last chosen or
            // loaded colour.
            if (this.transparentCheck.isSelected()) {
                if (!this.component.isStateActive()) {
                    this.component.setOpaque(false);
                    this.component.setBackground(null);
                }
                this.showImageCheck.setEnabled(true);
                this.settings.setProperty(this.address + "Transparent", true);
            } else {
                if (!this.component.isStateActive()) {
                    this.component.setOpaque(true);
                    this.component.setBackground(this.backgroundColorField.getBackground());
                }
                this.showImageCheck.setEnabled(false);
                this.settings.remove(this.address + "Transparent");
            }
            component.repaint();
        } else if (source == this.stateTransparentCheck) {
            if (this.stateTransparentCheck.isSelected()) {
                if (this.component.isStateActive()) {
                    this.component.setOpaque(false);
                    this.component.setBackground(null);
                }
                this.stateShowImageCheck.setEnabled(true);
                this.settings.setProperty(this.address + "StateTransparent", true);
            } else {
                if (this.component.isStateActive()) {
                    this.component.setOpaque(true);
                    this.component.setBackground(this.stateBackgroundColorField.getBackground());
                }
                this.stateShowImageCheck.setEnabled(false);
                this.settings.remove(this.address + "StateTransparent");
            }
            component.repaint();
        } else if (source == this.showImageCheck) {
            // Show-image defaults to false, so the key exists only while the box is ticked.
            if (this.showImageCheck.isSelected()) {
                this.settings.setProperty(this.address + "ShowImage", true);
            } else {
                this.settings.remove(this.address + "ShowImage");
            }
            component.repaint();
        } else if (source == this.stateShowImageCheck) {
            if (this.stateShowImageCheck.isSelected()) {
                this.settings.setProperty(this.address + "StateShowImage", true);
            } else {
                this.settings.remove(this.address + "StateShowImage");
            }
            component.repaint();
        } else if (source == this.fontColorButton) {
            // Each button and a double-click on its field lead to the same picker.
            this.pickColorOrImage(this.fontColorField);
        } else if (source == this.stateFontColorButton) {
            this.pickColorOrImage(this.stateFontColorField);
        } else if (source == this.backgroundColorButton) {
            this.pickColorOrImage(this.backgroundColorField);
        } else if (source == this.stateBackgroundColorButton) {
            this.pickColorOrImage(this.stateBackgroundColorField);
        } else if (source == this.backgroundImageButton) {
            this.pickColorOrImage(this.backgroundImageField);
        } else if (source == this.stateBackgroundImageButton) {
            this.pickColorOrImage(this.stateBackgroundImageField);
        }
    }

    /**
     * This method opens a JColorChooser or JFileChooser to pick the color or
     * image
     *
     * @param target defines for which part the image or color should be selected
     */
    private void pickColorOrImage(final Object target) {
        // The colour chooser starts from the swatch's current background and returns null on
        // cancel, in which case nothing changes. A chosen colour updates the swatch, updates the
        // component only if its appearance is showing, and is stored as its getRGB integer.
        if (target == this.fontColorField) {
            final Color c = JColorChooser.showDialog(this, this.settings.getMessages().getString("ColorChooser.TextColor.Title"), this.fontColorField.getBackground());
            if (c != null) {
                this.fontColorField.setBackground(c);
                this.fontColorField.repaint();

                if (!this.component.isStateActive()) {
                    this.component.setForeground(c);
                }

                this.settings.setProperty(this.address + "TextColor", c.getRGB());
                component.repaint();
            }
        } else if (target == this.stateFontColorField) {
            // The state text colour reuses the text colour dialog title; only the target swatch,
            // the key and the appearance check differ.
            final Color c = JColorChooser.showDialog(this, this.settings.getMessages().getString("ColorChooser.TextColor.Title"), this.stateFontColorField.getBackground());
            if (c != null) {
                this.stateFontColorField.setBackground(c);
                this.stateFontColorField.repaint();

                if (this.component.isStateActive()) {
                    this.component.setForeground(c);
                }

                this.settings.setProperty(this.address + "StateTextColor", c.getRGB());
                component.repaint();
            }
        } else if (target == this.backgroundColorField) {
            final Color c = JColorChooser.showDialog(this, this.settings.getMessages().getString("ColorChooser.Background.Title"), this.backgroundColorField.getBackground());
            if (c != null) {
                this.backgroundColorField.setBackground(c);
                this.backgroundColorField.repaint();

                if (!this.component.isStateActive()) {
                    this.component.setBackground(c);
                }

                this.settings.setProperty(this.address + "BackgroundColor", c.getRGB());
                component.repaint();
            }
        } else if (target == this.stateBackgroundColorField) {
            final Color c = JColorChooser.showDialog(this, this.settings.getMessages().getString("ColorChooser.Background.Title"), this.stateBackgroundColorField.getBackground());
            if (c != null) {
                this.stateBackgroundColorField.setBackground(c);
                this.stateBackgroundColorField.repaint();

                if (this.component.isStateActive()) {
                    this.component.setBackground(c);
                }

                this.settings.setProperty(this.address + "StateBackgroundColor", c.getRGB());
                component.repaint();
            }
        } else if ((target == this.backgroundImageField || target == this.stateBackgroundImageField) && this.imagesCheck.isSelected()) {
            try {
                final ResourceBundle messages = this.settings.getMessages();
                // The chooser starts in the working directory and lists jpg, gif and png files;
                // the filter only limits what is listed.
                final JFileChooser fileChooser = new JFileChooser(System.getProperty("user.dir"));
                fileChooser.setDialogTitle(messages.getString("FileChooser.Background.Title"));

                fileChooser.setFileFilter(new FileNameExtensionFilter(messages.getString("FileChooser.Image.FileNameExtension"), new String[]{"jpg", "gif", "png"}));

                final int chooserValue = fileChooser.showOpenDialog(this);

                if (chooserValue == JFileChooser.APPROVE_OPTION) {
                    String chosenFile = "";
                    BufferedImage temp;
                    try {
                        // The selected path is converted with Utility.findRelativePath against the
                        // working directory, and that converted path is the one read, shown in the
                        // field and stored. If conversion or reading throws, the image is null.
                        chosenFile = Utility.findRelativePath(System.getProperty("user.dir"), fileChooser.getSelectedFile().getPath());
                        temp = ImageIO.read(new File(chosenFile));
                    } catch (final Exception exe) {
                        temp = null;
                    }

                    if (target == this.backgroundImageField) {
                        // setText also fires the field's document listener, which updates the
                        // tooltip and adds the change to the undo history.
                        this.backgroundImageField.setText(chosenFile);
                        this.component.backgroundImage = temp;
                        if (!this.component.isStateActive()) {
                            component.setCurrentImage(temp);
                        }
                        this.settings.setProperty(this.address + "BackgroundImage", chosenFile);
                    } else if (target == this.stateBackgroundImageField) {
                        this.stateBackgroundImageField.setText(chosenFile);
                        this.component.stateBackgroundImage = temp;
                        if (this.component.isStateActive()) {
                            component.setCurrentImage(temp);
                        }
                        this.settings.setProperty(this.address + "StateBackgroundImage", chosenFile);
                    }
                }
            } catch (final SecurityException exe) {
                // A SecurityException raised while creating or showing the chooser is reported in
                // an error dialog on the settings component, and nothing is changed.
                JOptionPane.showMessageDialog(this.settings.getComponent(), this.settings.getMessages().getString("MessageBox.FileChosser.AppletSecurity.Message"), this.settings.getMessages().getString("MessageBox.FileChosser.AppletSecurity.Title"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    // MouseListener Methods

    @Override
    public final void mouseReleased(final MouseEvent e) {
    }

    @Override
    public final void mouseExited(final MouseEvent e) {
    }

    @Override
    public final void mouseEntered(final MouseEvent e) {
    }

    @Override
    public final void mousePressed(final MouseEvent e) {
    }

    @Override
    public final void mouseClicked(final MouseEvent e) {
        // Only an exact double-click opens a chooser; a triple-click reports a count of 3 and is
        // ignored. The source is always one of the six fields that received this listener.
        final Object target = e.getSource();
        if (e.getClickCount() == 2) {
            this.pickColorOrImage(target);
        }
    }

    // DocumentListener Methods

    private void onDocumentChange(final DocumentEvent e) {
        // Shared by insertUpdate and removeUpdate, so a setText that replaces text runs it twice,
        // once for the removal and once for the insertion.
        final Document changedDocument = e.getDocument();

        // A label edit becomes a SetNameEdit holding the old name and the new text, and the name
        // is set only while this window has focus and no update is running. Text copied in by
        // propertyChange fails that test, so the name is not set again and no second undo edit is
        // made.
        if (changedDocument == this.labelText.getDocument() && this.isFocused() && !this.updating) {
            final de.solrotix.teldelin.components.undo.SetNameEdit undo = new de.solrotix.teldelin.components.undo.SetNameEdit(component, component.getName(), this.labelText.getText());
            this.settings.getUndoManager().addEdit(undo);

            this.component.setName(this.labelText.getText());
        } else if (changedDocument == this.stateText.getDocument()) {
            // The state text is pushed to the component only while the state appearance is
            // showing, but it is stored on every change, including when it becomes empty.
            if (this.component.isStateActive()) {
                this.component.setStoredText(this.stateText.getText());
                this.component.setText(this.stateText.getText());
            }

            this.settings.setProperty(this.address + "StateText", this.stateText.getText());
            this.upToDate = false;
        } else if (changedDocument == this.backgroundImageField.getDocument()) {
            this.backgroundImageField.setToolTipText(this.backgroundImageField.getText());
            this.upToDate = false;
        } else if (changedDocument == this.stateBackgroundImageField.getDocument()) {
            this.stateBackgroundImageField.setToolTipText(this.stateBackgroundImageField.getText());
            this.upToDate = false;
        }
        // An undo or redo of these fields fires no other listener that would clear the flag.
        if (changedDocument != this.labelText.getDocument()) this.updating = false;
    }

    @Override
    public final void insertUpdate(final DocumentEvent e) {
        this.onDocumentChange(e);
    }

    @Override
    public final void removeUpdate(final DocumentEvent e) {
        this.onDocumentChange(e);
    }

    @Override
    public final void changedUpdate(final DocumentEvent e) {
    }

    // ChangeListener Methods

    @Override
    public final void stateChanged(final ChangeEvent e) {
        final Object source = e.getSource();
        // The spinner checks are separate ifs rather than else-ifs, but a ChangeEvent has a single
        // source, so at most one block runs.
        if (source == this.fontPoints) {
            // An Integer's hashCode is its int value, so this reads the spinner's number; 14
            // builds a 14-point font with the current name and style. The size is stored on every
            // change.
            this.component.setNormalFont(new Font(component.getNormalFont().getName(), component.getNormalFont().getStyle(), fontPoints.getValue().hashCode()));
            this.settings.setProperty(this.address + "FontPoints", fontPoints.getValue());

            if (!this.component.isStateActive()) {
                component.setFont(this.component.getNormalFont());
            }

            component.repaint();
        }
        if (source == this.stateFontPoints) {
            this.component.setStateFont(new Font(component.getStateFont().getName(), component.getStateFont().getStyle(), stateFontPoints.getValue().hashCode()));
            this.settings.setProperty(this.address + "StateFontPoints", stateFontPoints.getValue());

            if (this.component.isStateActive()) {
                component.setFont(this.component.getStateFont());
            }

            component.repaint();
        }
        // A bounds change becomes an undo edit only when a spinner changes in the focused window
        // with no update running. componentMoved and componentResized set the spinners only when
        // unfocused or updating, so those echoes fail this test and are not applied back to the
        // component.
        if ((source == this.xSpinner || source == this.ySpinner || source == this.widthSpinner || source == this.heightSpinner) && this.isFocused() && !this.updating) {
            // All four spinners are read together, so changing only x still sends the current
            // size: x 40 with bounds (10, 20, 100, 30) gives (40, 20, 100, 30).
            final Rectangle newValue = new Rectangle(xSpinner.getValue().hashCode(), ySpinner.getValue().hashCode(), widthSpinner.getValue().hashCode(), heightSpinner.getValue().hashCode());
            final Rectangle oldValue = this.component.getBounds();
            final de.solrotix.teldelin.components.undo.SetBoundsEdit undo = new de.solrotix.teldelin.components.undo.SetBoundsEdit(component, oldValue, newValue, this.settings);
            this.settings.getUndoManager().addEdit(undo);

            // setBounds fires componentMoved or componentResized on this editor; with focus held
            // and updating false, they leave the spinners alone and only clear the flag.
            this.component.setBounds(newValue);
            this.component.revalidate();

            // All four coordinates are stored under separate keys on every change, even when only
            // one of them moved.
            this.settings.setProperty(this.address + "X", newValue.x);
            this.settings.setProperty(this.address + "Y", newValue.y);
            this.settings.setProperty(this.address + "Width", newValue.width);
            this.settings.setProperty(this.address + "Height", newValue.height);
        }
    }

    // ComponentListener Methods

    @Override
    public final void componentHidden(final ComponentEvent e) {
    }

    @Override
    public final void componentMoved(final ComponentEvent e) {
        // Moves made while this window is unfocused, and any move during an update, are copied
        // into the x and y spinners; the flag is cleared after every move.
        if (!this.isFocused() || this.updating) {
            final Point r = this.component.getLocation();
            this.xSpinner.setValue(r.x);
            this.ySpinner.setValue(r.y);
        }
        this.updating = false;
    }

    @Override
    public final void componentResized(final ComponentEvent e) {
        // This follows the same rule as componentMoved, applied to width and height. A change of
        // size and position is reported as a resize first, so the position is copied here too.
        if (!this.isFocused() || this.updating) {
            final Dimension r = this.component.getSize();
            this.widthSpinner.setValue(r.width);
            this.heightSpinner.setValue(r.height);
            this.xSpinner.setValue(this.component.getX());
            this.ySpinner.setValue(this.component.getY());
        }
        this.updating = false;
    }

    @Override
    public final void componentShown(final ComponentEvent e) {
    }

    // PropertyChange Methods

    @Override
    public final void propertyChange(final PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("name")) {
            // The name is copied into the label field under the same rule as the moves; the
            // resulting setText runs onDocumentChange, which skips the label branch for the same
            // reason.
            if (!this.isFocused() || this.updating) {
                this.labelText.setText((String) evt.getNewValue());
            }
        }

        if (evt.getPropertyName().equals("state")) {
            // The toggle follows outside state changes only while the window is unfocused;
            // setSelected fires no ActionEvent, so actionPerformed is not called back.
            if (!this.isFocused()) {
                this.stateToggle.setSelected(((Boolean) evt.getNewValue()
                        ).booleanValue());
            }
        }

        // The flag is cleared after every observed property change, including the name change for
        // which onDocumentChange leaves it set.
        this.updating = false;
    }

}
