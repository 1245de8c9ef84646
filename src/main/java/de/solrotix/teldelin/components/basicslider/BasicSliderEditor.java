/*
 * Builds a property window for one BasicSlider and keeps the slider, its persisted Settings
 * entries and the window's controls in step. The constructor reads each stored value under keys
 * made of the slider's address plus a suffix, fills the controls, then attaches this object as the
 * single listener for every control and for the slider's move, resize and name events. User edits
 * flow through actionPerformed, stateChanged and the document callbacks, which change the slider
 * and write or remove the matching key. Position, size and name also flow back from the slider
 * into the spinners and the name field, guarded by isFocused() and the updating flag. Bounds and
 * name changes are recorded as undoable edits in the settings' undo manager.
 */
package de.solrotix.teldelin.components.basicslider;

import de.solrotix.teldelin.components.undo.SetBoundsEdit;
import de.solrotix.teldelin.components.undo.SetNameEdit;
import de.teldelin.utilities.Utility;
import de.solrotix.utilities.config.Settings;

import java.awt.BorderLayout;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.Document;

/**
 * Slider Editor
 */
public final class BasicSliderEditor extends JFrame implements ActionListener, ComponentListener, MouseListener,
        PropertyChangeListener, ChangeListener, DocumentListener {

    /**
     * One-shot flag. While set, slider events are copied into the fields even if this window has
     * focus, and field events are not written back. componentMoved, componentResized,
     * propertyChange and the image path listener reset it to false.
     */
    boolean updating = false;

    /**
     * Starts true and is set false by handleDocumentChange whenever the text of any of the three
     * image path fields changes.
     */
    boolean tooltipsCurrent = true;

    private JSpinner maxSpinner;

    private JSpinner minSpinner;

    private JTextField nameField;

    private JSpinner fontPointsSpinner;

    private JComboBox fontStyleCombo;

    private JCheckBox imagesCheckBox;

    private JTextField backgroundImageField;

    private JButton backgroundBrowseButton;

    private JTextField thumbImageField;

    private JButton thumbBrowseButton;

    private JTextField rolloverThumbImageField;

    private JButton rolloverBrowseButton;

    private JComboBox imageStyleCombo;

    private JCheckBox imageTextCheckBox;

    private JCheckBox inverseCheckBox;

    private JCheckBox ticksCheckBox;

    private JCheckBox trackCheckBox;

    private JCheckBox labelsCheckBox;

    private JSpinner majorTicksSpinner;

    private JSpinner minorTicksSpinner;

    private JCheckBox snapToTicksCheckBox;

    private JSpinner animationSpinner;

    private JCheckBox borderCheckBox;

    /**
     * showImageCheckBox is enabled only while transparentCheckBox is selected, both at
     * construction and in actionPerformed.
     */
    private JCheckBox transparentCheckBox, showImageCheckBox;

    private JSpinner xSpinner;

    private JSpinner ySpinner;

    private JSpinner widthSpinner;

    private JSpinner heightSpinner;

    /**
     * The edited slider; its address, resource bundle, bounds, label font and name are read from
     * it, and every control change is applied to it.
     */
    BasicSlider slider;

    /**
     * Store for all persisted values; every key used here is address followed by a fixed suffix,
     * and the same object supplies the undo manager and message texts.
     */
    Settings settings;

    /**
     * Key prefix for this slider. For an address A the maximum is stored under A + "Max" and the
     * name under A itself.
     */
    private String address;


    /**
     * The constructor
     *
     * @param slider
     *            The slider
     * @param config
     *            The configuration
     */
    public BasicSliderEditor(final BasicSlider slider, final Settings config) {

        // The fields are assigned first because every later step reads address, the bundle or the
        // slider.
        this.slider = slider;
        settings = config;
        address = this.slider.getAddress();
        ResourceBundle mp = this.slider.getResourceBundle();

        // The default is passed as a string, so with no stored value the maximum is 100 and the
        // minimum 0; the null bounds leave both spinners unlimited.
        maxSpinner = new JSpinner(new SpinnerNumberModel(config.getPropertyInt(address + "Max", "100"), null, null, 1));
        minSpinner = new JSpinner(new SpinnerNumberModel(config.getPropertyInt(address + "Min", "0"), null, null, 1));

        // The name is kept under the bare address key with no suffix, and an empty text is used
        // when none is stored.
        nameField = new JTextField(config.getProperty(address, ""));

        // The initial 10 is a placeholder; the value is replaced by the slider's current label
        // font size before the window is shown, and the range stays 0 to 100.
        fontPointsSpinner = new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));
        fontStyleCombo = new JComboBox();
        imagesCheckBox = new JCheckBox();

        backgroundImageField = new JTextField(config.getProperty(address + "BackgroundImage", ""));
        // Registering the undo manager on each image path document makes typing in these fields
        // undoable as plain text edits, separate from the name and bounds edits.
        backgroundImageField.getDocument().addUndoableEditListener(config.getUndoManager());

        thumbImageField = new JTextField(config.getProperty(address + "ThumbImage", ""));
        thumbImageField.getDocument().addUndoableEditListener(config.getUndoManager());

        rolloverThumbImageField = new JTextField(config.getProperty(address + "RolloverThumbImage", ""));
        rolloverThumbImageField.getDocument().addUndoableEditListener(config.getUndoManager());

        imageStyleCombo = new JComboBox();
        imageTextCheckBox = new JCheckBox();
        backgroundBrowseButton = new JButton("...");
        thumbBrowseButton = new JButton("...");
        rolloverBrowseButton = new JButton("...");

        // Each tooltip shows the full path, since the fields are only 100 pixels wide;
        // handleDocumentChange keeps it current afterwards.
        backgroundImageField.setToolTipText(backgroundImageField.getText());
        thumbImageField.setToolTipText(thumbImageField.getText());
        rolloverThumbImageField.setToolTipText(rolloverThumbImageField.getText());

        // The item order is the index mapping used later: 0 plain, 1 bold, 2 italic, 3 bold
        // italic.
        fontStyleCombo.addItem(mp.getString("Property.FontStyle.Plain"));
        fontStyleCombo.addItem(mp.getString("Property.FontStyle.Bold"));
        fontStyleCombo.addItem(mp.getString("Property.FontStyle.Italic"));
        fontStyleCombo.addItem(mp.getString("Property.FontStyle.BoldItalic"));

        // Any stored value other than the four names leaves the combo on its first item, which the
        // default model selects automatically when the first item is added.
        String font = config.getProperty(address + "FontStyle", "PLAIN");
        if (font.equals("PLAIN")) {
            fontStyleCombo.setSelectedIndex(0);
        } else if (font.equals("BOLD")) {
            fontStyleCombo.setSelectedIndex(1);
        } else if (font.equals("ITALIC")) {
            fontStyleCombo.setSelectedIndex(2);
        } else if (font.equals("BOLDITALIC")) {
            fontStyleCombo.setSelectedIndex(3);
        }

        // With images off, every image control is disabled so paths can only be edited after the
        // box is ticked in actionPerformed.
        boolean images = config.getPropertyBoolean(address + "Images", false);
        if (!images) {
            imagesCheckBox.setSelected(false);
            backgroundImageField.setEnabled(false);
            thumbImageField.setEnabled(false);
            rolloverThumbImageField.setEnabled(false);
            imageStyleCombo.setEnabled(false);
            imageTextCheckBox.setEnabled(false);
            backgroundBrowseButton.setEnabled(false);
            thumbBrowseButton.setEnabled(false);
            rolloverBrowseButton.setEnabled(false);
        } else {
            imagesCheckBox.setSelected(true);
        }

        // The order is again the index mapping, 0 scaled, 1 tiled, 2 actual, and the same index is
        // passed to setImageStyle.
        imageStyleCombo.addItem(mp.getString("Property.ImageStyle.Scaled"));
        imageStyleCombo.addItem(mp.getString("Property.ImageStyle.Tiled"));
        imageStyleCombo.addItem(mp.getString("Property.ImageStyle.Actual"));

        // ACTUAL is the default, and actionPerformed removes the key rather than storing it when
        // ACTUAL is chosen.
        String imageStyle = config.getProperty(address + "ImageStyle", "ACTUAL");

        if (imageStyle.equals("SCALED")) {
            imageStyleCombo.setSelectedIndex(0);
        } else if (imageStyle.equals("TILED")) {
            imageStyleCombo.setSelectedIndex(1);
        } else if (imageStyle.equals("ACTUAL")) {
            imageStyleCombo.setSelectedIndex(2);
        }

        // Track and ImageText default to true, while Inverse, Labels, SnapToTicks and Ticks
        // default to false; the check boxes simply mirror the stored boolean.
        boolean imageText = config.getPropertyBoolean(address + "ImageText", true);
        if (imageText) {
            imageTextCheckBox.setSelected(true);
        } else {
            imageTextCheckBox.setSelected(false);
        }

        inverseCheckBox = new JCheckBox();
        boolean inverse = config.getPropertyBoolean(address + "Inverse", false);
        if (inverse) {
            inverseCheckBox.setSelected(true);
        } else {
            inverseCheckBox.setSelected(false);
        }

        trackCheckBox = new JCheckBox();
        boolean track = config.getPropertyBoolean(address + "Track", true);
        if (track) {
            trackCheckBox.setSelected(true);
        } else {
            trackCheckBox.setSelected(false);
        }

        labelsCheckBox = new JCheckBox();
        boolean labels = config.getPropertyBoolean(address + "Labels", false);
        if (labels) {
            labelsCheckBox.setSelected(true);
        } else {
            labelsCheckBox.setSelected(false);
        }

        // Tick spacings have a lower limit of 0 and no upper limit, so a zero spacing can reach
        // the slider and the label code must guard against it.
        majorTicksSpinner = new JSpinner(new SpinnerNumberModel(config.getPropertyInt(address + "MajorTicks", "10"),
                0, null, 1)); // interval setzen

        minorTicksSpinner = new JSpinner(new SpinnerNumberModel(config.getPropertyInt(address + "MinorTicks", "5"), 0,
                null, 1)); // interval setzen

        snapToTicksCheckBox = new JCheckBox();
        boolean snap = config.getPropertyBoolean(address + "SnapToTicks", false);
        if (snap) {
            snapToTicksCheckBox.setSelected(true);
        } else {
            snapToTicksCheckBox.setSelected(false);
        }

        // Animation is limited to 0 to 100; stateChanged only stores it and never applies it to
        // the slider.
        animationSpinner = new JSpinner(new SpinnerNumberModel(config.getPropertyInt(address + "Animation", "0"), 0,
                100, 1));

        ticksCheckBox = new JCheckBox();
        // Without ticks, the spacing spinners and the snap box are disabled, matching what the
        // ticks branch of actionPerformed does at run time.
        boolean ticks = config.getPropertyBoolean(address + "Ticks", false);

        if (ticks) {
            ticksCheckBox.setSelected(true);
        } else {
            ticksCheckBox.setSelected(false);
            majorTicksSpinner.setEnabled(false);
            minorTicksSpinner.setEnabled(false);
            snapToTicksCheckBox.setEnabled(false);
        }

        borderCheckBox = new JCheckBox();
        boolean border = config.getPropertyBoolean(address + "Border", true);
        if (border) {
            borderCheckBox.setSelected(true);
        } else {
            borderCheckBox.setSelected(false);
        }

        transparentCheckBox = new JCheckBox();
        showImageCheckBox = new JCheckBox();

        // The transparent flag decides whether the show image box can be used; its own selection
        // is read separately just below.
        boolean t = config.getPropertyBoolean(address + "Transparent", false);

        if (t) {
            transparentCheckBox.setSelected(true);
            showImageCheckBox.setEnabled(true);
        } else {
            transparentCheckBox.setSelected(false);
            showImageCheckBox.setEnabled(false);
        }

        t = config.getPropertyBoolean(address + "ShowImage", false);
        if (t) {
            showImageCheckBox.setSelected(true);
        } else {
            showImageCheckBox.setSelected(false);
        }

        // The bounds spinners start at 1 with no limits and are then set from the slider's current
        // bounds; no listener is attached yet, so this writes nothing back.
        xSpinner = new JSpinner(new SpinnerNumberModel(1, null, null, 1));
        ySpinner = new JSpinner(new SpinnerNumberModel(1, null, null, 1));
        widthSpinner = new JSpinner(new SpinnerNumberModel(1, null, null, 1));
        heightSpinner = new JSpinner(new SpinnerNumberModel(1, null, null, 1));

        Rectangle bounds = this.slider.getBounds();
        xSpinner.setValue(bounds.x);
        ySpinner.setValue(bounds.y);
        widthSpinner.setValue(bounds.width);
        heightSpinner.setValue(bounds.height);

        // GUI entwickeln

        JPanel container = new JPanel();
        container.setLayout(new BorderLayout());

        JPanel labelValuePanel = new JPanel();
        // 25 rows of two columns hold the 25 label and value pairs added below; adding or removing
        // a pair means changing the row count.
        labelValuePanel.setLayout(new GridLayout(25, 2));

        // Taking the size from the slider keeps the spinner and the drawn font equal even though
        // FontPoints is not read here.
        fontPointsSpinner.setValue(this.slider.getLabelFont().getSize());

        nameField.setPreferredSize(new Dimension(100, nameField.getPreferredSize().height));
        backgroundImageField.setPreferredSize(new Dimension(100, backgroundImageField.getPreferredSize().height));
        thumbImageField.setPreferredSize(new Dimension(100, thumbImageField.getPreferredSize().height));
        rolloverThumbImageField.setPreferredSize(new Dimension(100, rolloverThumbImageField.getPreferredSize().height));
        // Each browse button is made square, its width set to its own preferred height.
        backgroundBrowseButton.setPreferredSize(new Dimension(backgroundBrowseButton.getPreferredSize().height,
                backgroundBrowseButton.getPreferredSize().height));
        thumbBrowseButton.setPreferredSize(new Dimension(thumbBrowseButton.getPreferredSize().height, thumbBrowseButton
                .getPreferredSize().height));
        rolloverBrowseButton.setPreferredSize(new Dimension(rolloverBrowseButton.getPreferredSize().height,
                rolloverBrowseButton.getPreferredSize().height));

        Box backgroundBox = Box.createHorizontalBox();
        backgroundBox.add(backgroundImageField);
        backgroundBox.add(backgroundBrowseButton);

        Box thumbBox = Box.createHorizontalBox();
        thumbBox.add(thumbImageField);
        thumbBox.add(thumbBrowseButton);

        Box rolloverBox = Box.createHorizontalBox();
        rolloverBox.add(rolloverThumbImageField);
        rolloverBox.add(rolloverBrowseButton);

        labelValuePanel.add(new JLabel(mp.getString("Property.Name")));
        labelValuePanel.add(nameField);

        labelValuePanel.add(new JLabel(mp.getString("Property.FontPoints")));
        labelValuePanel.add(fontPointsSpinner);

        labelValuePanel.add(new JLabel(mp.getString("Property.FontStyle")));
        labelValuePanel.add(fontStyleCombo);

        labelValuePanel.add(new JLabel(mp.getString("Property.Maximum")));
        labelValuePanel.add(maxSpinner);
        labelValuePanel.add(new JLabel(mp.getString("Property.Minimum")));
        labelValuePanel.add(minSpinner);

        labelValuePanel.add(new JLabel(mp.getString("Property.Inverse")));
        labelValuePanel.add(inverseCheckBox);
        labelValuePanel.add(new JLabel(mp.getString("Property.Track")));
        labelValuePanel.add(trackCheckBox);
        labelValuePanel.add(new JLabel(mp.getString("Property.Labels")));
        labelValuePanel.add(labelsCheckBox);

        labelValuePanel.add(new JLabel(mp.getString("Property.Ticks")));
        labelValuePanel.add(ticksCheckBox);

        // The three leading spaces indent labels of controls that depend on the row above them.
        labelValuePanel.add(new JLabel("   " + mp.getString("Property.MajorTicks")));
        labelValuePanel.add(majorTicksSpinner);
        labelValuePanel.add(new JLabel("   " + mp.getString("Property.MinorTicks")));
        labelValuePanel.add(minorTicksSpinner);
        labelValuePanel.add(new JLabel("   " + mp.getString("Property.SnapToTicks")));
        labelValuePanel.add(snapToTicksCheckBox);
        labelValuePanel.add(new JLabel(mp.getString("Property.Animation")));
        labelValuePanel.add(animationSpinner);

        labelValuePanel.add(new JLabel(mp.getString("Property.Images")));
        labelValuePanel.add(imagesCheckBox);

        labelValuePanel.add(new JLabel("   " + mp.getString("Property.Background")));
        labelValuePanel.add(backgroundBox);

        labelValuePanel.add(new JLabel("   " + mp.getString("Property.Thumb")));
        labelValuePanel.add(thumbBox);

        labelValuePanel.add(new JLabel("   " + mp.getString("Property.RolloverThumb")));
        labelValuePanel.add(rolloverBox);

        labelValuePanel.add(new JLabel("   " + mp.getString("Property.ImageStyle")));
        labelValuePanel.add(imageStyleCombo);

        labelValuePanel.add(new JLabel(mp.getString("Property.Border")));
        labelValuePanel.add(borderCheckBox);
        labelValuePanel.add(new JLabel(mp.getString("Property.Transparent")));
        labelValuePanel.add(transparentCheckBox);

        labelValuePanel.add(new JLabel("   " + mp.getString("Property.ShowImage")));
        labelValuePanel.add(showImageCheckBox);

        labelValuePanel.add(new JLabel(mp.getString("Property.XPos")));
        labelValuePanel.add(xSpinner);
        labelValuePanel.add(new JLabel(mp.getString("Property.YPos")));
        labelValuePanel.add(ySpinner);
        labelValuePanel.add(new JLabel(mp.getString("Property.Width")));
        labelValuePanel.add(widthSpinner);
        labelValuePanel.add(new JLabel(mp.getString("Property.Height")));
        labelValuePanel.add(heightSpinner);

        // Listeners are attached only after every control holds its initial value; attached
        // earlier, calls such as setSelectedIndex would fire actionPerformed and write defaults
        // back into the settings.
        this.slider.addComponentListener(this);

        // Only the "name" property is observed, so propertyChange never sees other property names.
        this.slider.addPropertyChangeListener("name", this);

        maxSpinner.addChangeListener(this);
        minSpinner.addChangeListener(this);

        nameField.getDocument().addDocumentListener(this);
        fontPointsSpinner.addChangeListener(this);
        fontStyleCombo.addActionListener(this);
        imagesCheckBox.addActionListener(this);
        backgroundImageField.addMouseListener(this);
        backgroundImageField.addActionListener(this);
        backgroundImageField.getDocument().addDocumentListener(this);
        backgroundBrowseButton.addActionListener(this);
        thumbImageField.addMouseListener(this);
        thumbImageField.addActionListener(this);
        thumbImageField.getDocument().addDocumentListener(this);
        thumbBrowseButton.addActionListener(this);
        rolloverThumbImageField.addMouseListener(this);
        rolloverThumbImageField.addActionListener(this);
        rolloverThumbImageField.getDocument().addDocumentListener(this);
        rolloverBrowseButton.addActionListener(this);
        imageStyleCombo.addActionListener(this);
        imageTextCheckBox.addActionListener(this);
        inverseCheckBox.addActionListener(this);
        trackCheckBox.addActionListener(this);
        labelsCheckBox.addActionListener(this);
        ticksCheckBox.addActionListener(this);
        majorTicksSpinner.addChangeListener(this);
        minorTicksSpinner.addChangeListener(this);
        snapToTicksCheckBox.addActionListener(this);
        animationSpinner.addChangeListener(this);
        borderCheckBox.addActionListener(this);
        transparentCheckBox.addActionListener(this);
        showImageCheckBox.addActionListener(this);
        xSpinner.addChangeListener(this);
        ySpinner.addChangeListener(this);
        widthSpinner.addChangeListener(this);
        heightSpinner.addChangeListener(this);

        container.add(labelValuePanel, BorderLayout.CENTER);

        Box labelBox = Box.createVerticalBox();

        // HTML markup renders the address in bold as a centred heading above the grid.
        JLabel label = new JLabel("<html><b>" + address + "<html>");
        label.setHorizontalAlignment(SwingConstants.CENTER);

        labelBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
        labelBox.add(label, BorderLayout.NORTH);
        labelBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);

        container.add(labelBox, BorderLayout.NORTH);

        // Mit Tastaturkürzeln ausstatten
        container.getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), "undo");
        container.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), "undo");
        container.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), "undo");
        // Ctrl+Z and Ctrl+Y are bound under all three input map conditions of the container, so
        // the shortcuts reach the actions wherever focus is inside the window.
        container.getActionMap().put("undo", new UndoAction(this));

        container.getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK), "redo");
        container.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK), "redo");
        container.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK), "redo");
        container.getActionMap().put("redo", new RedoAction(this));

        // The window listener receives this editor, and the window is packed, given its icon,
        // centred on the screen and shown before the constructor returns.
        this.addWindowListener(new SliderWindowCloseListener(this));
        this.setTitle(mp.getString("Property.Title"));
        this.add(new JScrollPane(container));
        this.pack();
        // The icon is loaded as a class path resource relative to the root, not from the working
        // directory.
        this.setIconImage(new ImageIcon(getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif"))
                .getImage());
        this.setLocationRelativeTo(null);// Fensterposition
        this.setVisible(true); // Fenster sichtbar machen.
    }


    /** {@inheritDoc} */
    @Override
    public final void actionPerformed(final ActionEvent actionEvent) {

        // Sources are compared by identity against the fields, so each branch belongs to exactly
        // one control.
        Object source = actionEvent.getSource();

        if (source == fontStyleCombo) {

            int selectedIndex = fontStyleCombo.getSelectedIndex();
            String style = "";
            switch (selectedIndex) {
                case 0:
                    style = "PLAIN";
                    break;
                case 1:
                    style = "BOLD";
                    break;
                case 2:
                    style = "ITALIC";
                    break;
                case 3:
                    style = "BOLDITALIC";
                    break;
                default:
                    break;
            }

            // The combo index is used directly as the Font style: Font.PLAIN is 0, BOLD 1, ITALIC
            // 2, and 3 equals BOLD plus ITALIC. Choosing "Bold Italic" gives index 3, style string
            // BOLDITALIC and a bold italic font of the same name and size.
            slider.setLabelFont(new Font(slider.getLabelFont().getName(), fontStyleCombo.getSelectedIndex(), slider
                    .getLabelFont().getSize()));
            // The default plain style is not stored; removing the key lets the constructor fall
            // back to PLAIN on the next load.
            if (style.equals("PLAIN")) {
                settings.remove(address + "FontStyle");
            } else {
                settings.setProperty(address + "FontStyle", style);
            }

            slider.updateBorder();

        } else if (source == imagesCheckBox) {

            // Ticking images stores the flag and immediately tries all three stored paths, so
            // previously entered images reappear without retyping.
            if (imagesCheckBox.isSelected()) {

                settings.setProperty(address + "Images", true);

                // Each image is loaded on its own; a missing file or unreadable format leaves only
                // that image null and does not stop the others.
                try {
                    slider.setBackgroundImage(ImageIO.read(new File(backgroundImageField.getText())));
                } catch (Exception e) {
                    slider.setBackgroundImage((BufferedImage) null);
                }
                try {
                    slider.setThumbImage(ImageIO.read(new File(thumbImageField.getText())));
                } catch (Exception e) {
                    slider.setThumbImage(null);
                }
                try {
                    slider.setRolloverThumbImage(ImageIO.read(new File(rolloverThumbImageField.getText())));
                } catch (Exception e) {
                    slider.setRolloverThumbImage(null);
                }

                backgroundImageField.setEnabled(true);
                thumbImageField.setEnabled(true);
                rolloverThumbImageField.setEnabled(true);
                backgroundBrowseButton.setEnabled(true);
                thumbBrowseButton.setEnabled(true);
                rolloverBrowseButton.setEnabled(true);
                imageStyleCombo.setEnabled(true);
                imageTextCheckBox.setEnabled(true);

            } else {

                // Unticking removes the key instead of storing false, since false is the default.
                settings.remove(address + "Images");

                slider.setThumbImage(null);
                slider.setBackgroundImage((BufferedImage) null);

                backgroundImageField.setEnabled(false);
                thumbImageField.setEnabled(false);
                rolloverThumbImageField.setEnabled(false);
                backgroundBrowseButton.setEnabled(false);
                thumbBrowseButton.setEnabled(false);
                rolloverBrowseButton.setEnabled(false);
                imageStyleCombo.setEnabled(false);
                imageTextCheckBox.setEnabled(false);

            }

            slider.repaint();

        } else if (source == backgroundImageField) {

            // An empty path removes the key and clears the image. This branch runs when Enter is
            // pressed in the field, not on every keystroke.
            if (backgroundImageField.getText().equals("")) {
                settings.remove(address + "BackgroundImage");
                slider.setBackgroundImage((BufferedImage) null);
            } else {
                try {
                    slider.setBackgroundImage(ImageIO.read(new File(backgroundImageField.getText())));
                } catch (Exception exception) {
                    slider.setBackgroundImage((BufferedImage) null);
                }
                // The path is stored even when reading failed, so the text the user entered
                // survives a later reload.
                settings.setProperty(address + "BackgroundImage", backgroundImageField.getText());
            }

        } else if (source == thumbImageField) {

            if (thumbImageField.getText().equals("")) {
                settings.remove(address + "ThumbImage");
                slider.setThumbImage(null);
            } else {
                try {
                    slider.setThumbImage(ImageIO.read(new File(thumbImageField.getText())));
                } catch (Exception exception) {
                    slider.setThumbImage(null);
                }
                settings.setProperty(address + "ThumbImage", thumbImageField.getText());
            }

        } else if (source == rolloverThumbImageField) {

            if (rolloverThumbImageField.getText().equals("")) {
                settings.remove(address + "RolloverThumbImage");
                slider.setRolloverThumbImage(null);
            } else {
                try {
                    slider.setRolloverThumbImage(ImageIO.read(new File(rolloverThumbImageField.getText())));
                } catch (Exception exception) {
                    slider.setRolloverThumbImage(null);
                }
                settings.setProperty(address + "RolloverThumbImage", rolloverThumbImageField.getText());
            }

        } else if (source == backgroundBrowseButton) {

            // The three browse buttons share chooseImage, which receives the text field as the
            // target.
            chooseImage(backgroundImageField);

        } else if (source == thumbBrowseButton) {

            chooseImage(thumbImageField);

        } else if (source == rolloverBrowseButton) {

            chooseImage(rolloverThumbImageField);

        } else if (source == imageStyleCombo) {

            int selectedIndex = imageStyleCombo.getSelectedIndex();
            // The index is handed to the slider unchanged; the string below exists only for
            // storage.
            slider.setImageStyle(selectedIndex);

            String style = "";
            switch (selectedIndex) {
                case 0:
                    style = "SCALED";
                    break;
                case 1:
                    style = "TILED";
                    break;
                case 2:
                    style = "ACTUAL";
                    break;
                default:
                    break;
            }
            // Storing everything except ACTUAL keeps the settings free of the default value.
            if (!style.equals("ACTUAL")) {
                settings.setProperty(address + "ImageStyle", style);
            } else {
                settings.remove(address + "ImageStyle");
            }
        } else if (source == imageTextCheckBox) {

            @SuppressWarnings("unused")
            boolean t = imageTextCheckBox.isSelected();

            slider.repaint();

        } else if (source == inverseCheckBox) {

            if (inverseCheckBox.isSelected()) {
                settings.setProperty(address + "Inverse", true);
                slider.setInverted(true);
            } else {
                settings.remove(address + "Inverse");
                slider.setInverted(false);
            }

        } else if (source == trackCheckBox) {

            // Track defaults to true, so this key is the reverse of most others: selected removes
            // it and unselected stores false.
            if (trackCheckBox.isSelected()) {
                settings.remove(address + "Track");
                slider.setPaintTrack(true);
            } else {
                settings.setProperty(address + "Track", false);
                slider.setPaintTrack(false);
            }

        } else if (source == labelsCheckBox) {

            if (labelsCheckBox.isSelected()) {

                settings.setProperty(address + "Labels", true);
                // The label spacing comes from the stored MajorTicks value with default 10, and
                // labels are built only for a positive spacing, because the spinner also allows 0.
                if (settings.getPropertyInt(address + "MajorTicks", "10") > 0) {
                    slider.setLabelTable(slider.createStandardLabels(settings.getPropertyInt(address + "MajorTicks", "10")));
                }
                slider.setPaintLabels(true);

            } else {

                settings.remove(address + "Labels");

                slider.setPaintLabels(false);

            }

        } else if (source == ticksCheckBox) {

            // Selecting ticks both turns on tick painting and enables the controls that only
            // matter with ticks; unselecting reverses both.
            if (ticksCheckBox.isSelected()) {

                settings.setProperty(address + "Ticks", true);
                slider.setPaintTicks(true);
                majorTicksSpinner.setEnabled(true);
                minorTicksSpinner.setEnabled(true);
                snapToTicksCheckBox.setEnabled(true);

            } else {

                settings.remove(address + "Ticks");
                slider.setPaintTicks(false);
                majorTicksSpinner.setEnabled(false);
                minorTicksSpinner.setEnabled(false);
                snapToTicksCheckBox.setEnabled(false);

            }

        } else if (source == snapToTicksCheckBox) {

            if (snapToTicksCheckBox.isSelected()) {

                settings.setProperty(address + "SnapToTicks", true);
                slider.setSnapToTicks(true);

            } else {

                settings.remove(address + "SnapToTicks");
                slider.setSnapToTicks(false);

            }

        } else if (source == borderCheckBox) {

            // Border defaults to true, so only the unselected state is stored; the setting is
            // written before updateBorder is called.
            if (borderCheckBox.isSelected()) {
                settings.remove(address + "Border");
            } else {
                settings.setProperty(address + "Border", false);
            }
            slider.updateBorder();

        } else if (source == transparentCheckBox) {

            // Transparent means non opaque, so the parent shows through; the show image option is
            // only offered in that state.
            if (transparentCheckBox.isSelected()) {
                showImageCheckBox.setEnabled(true);
                slider.setOpaque(false);
                settings.setProperty(address + "Transparent", true);
            } else {
                showImageCheckBox.setEnabled(false);
                slider.setOpaque(true);
                settings.remove(address + "Transparent");
            }
            slider.repaint();

        } else if (source == showImageCheckBox) {

            // ShowImage is only stored and the slider repainted; no property of the slider is set
            // here.
            if (showImageCheckBox.isSelected()) {
                settings.setProperty(address + "ShowImage", true);
            } else {
                settings.remove(address + "ShowImage");
            }

            slider.repaint();

        }

    }


    /** {@inheritDoc} */
    @Override
    public final void stateChanged(final ChangeEvent changeEvent) {

        // Spinner values are Integer objects, and Integer.hashCode returns the int value itself,
        // so each hashCode() below reads the spinner's number.
        Object source = changeEvent.getSource();

        if (source == fontPointsSpinner) {

            // For a spinner value of 12 the new font keeps the current name and style and gets
            // size 12.
            slider.setLabelFont(new Font(slider.getLabelFont().getName(), slider.getLabelFont().getStyle(),
                    fontPointsSpinner.getValue().hashCode()));

            // The spinner's Integer is passed straight to setProperty, unlike the boolean stores
            // in actionPerformed.
            settings.setProperty(address + "FontPoints", fontPointsSpinner.getValue());

            slider.updateBorder();

        } else if (source == maxSpinner) {

            // The value is stored and then applied; the minimum and maximum spinners are
            // independent and not compared with each other.
            settings.setProperty(address + "Max", maxSpinner.getValue());
            slider.setMaximum(maxSpinner.getValue().hashCode());

        } else if (source == minSpinner) {

            settings.setProperty(address + "Min", minSpinner.getValue());
            slider.setMinimum(minSpinner.getValue().hashCode());

        } else if (source == majorTicksSpinner) {

            settings.setProperty(address + "MajorTicks", majorTicksSpinner.getValue());
            // With labels on, the label table is rebuilt for the new major spacing; a spacing of 0
            // changes the tick spacing but leaves the old labels.
            slider.setMajorTickSpacing(majorTicksSpinner.getValue().hashCode());
            if (labelsCheckBox.isSelected() && majorTicksSpinner.getValue().hashCode() > 0) {
                slider.setLabelTable(slider.createStandardLabels(majorTicksSpinner.getValue().hashCode()));
            }

        } else if (source == minorTicksSpinner) {

            settings.setProperty(address + "MinorTicks", minorTicksSpinner.getValue());
            slider.setMinorTickSpacing(minorTicksSpinner.getValue().hashCode());

        } else if (source == animationSpinner) {

            // Animation is only persisted; nothing in this class reads it back.
            settings.setProperty(address + "Animation", animationSpinner.getValue());

        } else if ((source == xSpinner || source == ySpinner || source == widthSpinner || source == heightSpinner)
                && isFocused() && !updating) {

            // This branch runs only for edits made in this focused window while updating is false,
            // so bounds copied in by the component callbacks never create an edit or loop back.
            Rectangle newBounds = new Rectangle(xSpinner.getValue().hashCode(), ySpinner.getValue().hashCode(),
                    widthSpinner.getValue().hashCode(), heightSpinner.getValue().hashCode());
            Rectangle oldBounds = slider.getBounds();

            // The old bounds are taken from the slider before setBounds, so undoing restores the
            // exact previous rectangle. Each spinner step makes its own edit.
            SetBoundsEdit bounds = new SetBoundsEdit(slider, oldBounds, newBounds, settings);
            settings.getUndoManager().addEdit(bounds);

            // setBounds fires componentMoved or componentResized, but with the window focused and
            // updating false those callbacks leave the spinners alone.
            slider.setBounds(newBounds);
            slider.revalidate();

            // All four values are stored on every change, even when only one spinner moved.
            settings.setProperty(address + "X", newBounds.x);
            settings.setProperty(address + "Y", newBounds.y);
            settings.setProperty(address + "Width", newBounds.width);
            settings.setProperty(address + "Height", newBounds.height);

        }

    }


    /** {@inheritDoc} */
    @Override
    public final void componentHidden(final ComponentEvent componentEvent) {
    }


    /** {@inheritDoc} */
    @Override
    public final void componentMoved(final ComponentEvent componentEvent) {

        // Spinners are refreshed only when the slider was moved from outside this window, or when
        // updating is set. In either case the stateChanged guard ignores the resulting spinner
        // events. updating is a one-shot flag: every component, name and image path event clears it.
        if (!isFocused() || updating) {
            Point location = slider.getLocation();
            xSpinner.setValue(location.x);
            ySpinner.setValue(location.y);
        }
        // Cleared unconditionally, so one slider event consumes the flag whether or not the
        // spinners were refreshed.
        updating = false;
    }


    /** {@inheritDoc} */
    @Override
    public final void componentResized(final ComponentEvent componentEvent) {

        // A change of size and position is reported as a resize first, so the position is copied
        // here too.
        if (!isFocused() || updating) {
            Dimension size = slider.getSize();
            widthSpinner.setValue(size.width);
            heightSpinner.setValue(size.height);
            xSpinner.setValue(slider.getX());
            ySpinner.setValue(slider.getY());
        }
        // Same one-shot reset as componentMoved.
        updating = false;
    }


    /** {@inheritDoc} */
    @Override
    public final void componentShown(final ComponentEvent componentEvent) {
    }


    /** {@inheritDoc} */
    @Override
    public final void propertyChange(final PropertyChangeEvent propertyChangeEvent) {

        // The name check is kept although only "name" is registered, so any other event still
        // clears the flag.
        if (propertyChangeEvent.getPropertyName().equals("name")) {
            if (!isFocused() || updating) {
                // The new value is cast to String, and the text is replaced only for changes made
                // outside this window or while updating; handleDocumentChange then skips recording
                // an edit for it.
                nameField.setText((String) propertyChangeEvent.getNewValue());
            }
        }

        updating = false;

    }


    /**
     * Wählt ein Bild für das ausgewählte Feld aus
     *
     * @param source
     *            The selected field
     */
    private void chooseImage(final Object source) {

        // The bundle provides the dialog title and filter text.
        ResourceBundle mp = slider.getResourceBundle();

        try {
            // The chooser opens only for one of the three image fields and only while images are
            // enabled; any other source, such as a double click elsewhere, does nothing.
            if ((source == backgroundImageField || source == thumbImageField || source == rolloverThumbImageField)
                    && imagesCheckBox.isSelected()) {
                // The dialog starts in the working directory and lists only jpg, gif and png
                // files.
                JFileChooser fileChooser = new JFileChooser(System.getProperty("user.dir"));
                fileChooser.setDialogTitle(mp.getString("FileChooser.Image.Title"));
                fileChooser.setFileFilter(new FileNameExtensionFilter(mp.getString("FileChooser.Image.FileNameExtension"),
                        "jpg", "gif", "png"));
                // Cancelling or closing the dialog returns before any field, image or setting is
                // touched.
                int result = fileChooser.showOpenDialog(this);
                if (result != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                // path starts empty, so if making the path relative throws, the field and the
                // stored value become empty and the image null.
                String path = "";
                BufferedImage image = null;
                try {
                    // The chosen file is turned into a path relative to the working directory with
                    // Utility.findRelativePath, and the image is read through that relative path.
                    path = Utility.findRelativePath(System.getProperty("user.dir"), fileChooser.getSelectedFile()
                            .getPath());
                    image = ImageIO.read(new File(path));
                } catch (Exception e) {
                    image = null;
                }

                // setText fires the document listener, which updates the tooltip; it does not fire
                // an action event, so the image and the setting are updated here directly.
                if (source == backgroundImageField) {

                    backgroundImageField.setText(path);
                    slider.setBackgroundImage(image);
                    settings.setProperty(address + "BackgroundImage", path);

                } else if (source == thumbImageField) {

                    thumbImageField.setText(path);
                    slider.setThumbImage(image);
                    settings.setProperty(address + "ThumbImage", path);

                } else if (source == rolloverThumbImageField) {

                    rolloverThumbImageField.setText(path);
                    slider.setRolloverThumbImage(image);
                    settings.setProperty(address + "RolloverThumbImage", path);

                }
            }

        } catch (SecurityException e) {

            // A SecurityException from the chooser or the working directory lookup is reported in
            // an error dialog whose texts come from the settings' message bundle.
            JOptionPane.showMessageDialog(settings.getComponent(), settings.getMessages().getString(
                    "MessageBox.FileChosser.AppletSecurity.Message"), settings.getMessages().getString(
                    "MessageBox.FileChosser.AppletSecurity.Title"), JOptionPane.ERROR_MESSAGE);

        }
    }


    /** {@inheritDoc} */
    @Override
    public final void mouseReleased(final MouseEvent mouseEvent) {
    }


    /** {@inheritDoc} */
    @Override
    public final void mouseExited(final MouseEvent mouseEvent) {
    }


    /** {@inheritDoc} */
    @Override
    public final void mouseEntered(final MouseEvent mouseEvent) {
    }


    /** {@inheritDoc} */
    @Override
    public final void mousePressed(final MouseEvent mouseEvent) {
    }


    /** {@inheritDoc} */
    @Override
    public final void mouseClicked(final MouseEvent mouseEvent) {

        Object source = mouseEvent.getSource();

        // Only a double click opens the chooser; single clicks keep normal caret placement in the
        // field.
        if (mouseEvent.getClickCount() == 2) {
            chooseImage(source);
        }

    }


    /**
     * Regelt Aktionen bei Änderungen an ausgewählten Feldern
     *
     * @param documentEvent
     *            The DocumentEvent
     */
    private void handleDocumentChange(final DocumentEvent documentEvent) {

        // Each field has its own document, so the document identity tells which field changed.
        Document source = documentEvent.getDocument();

        // Each inserted or removed run of text records its own SetNameEdit. The old name is
        // taken from the slider before setName, so undo restores the text as it was before this
        // keystroke.
        if (source == nameField.getDocument() && isFocused() && !updating) {

            SetNameEdit propertNameEdit = new SetNameEdit(slider, slider.getName(), nameField.getText());
            settings.getUndoManager().addEdit(propertNameEdit);

            // The name is applied after the edit is recorded; the slider then fires a name
            // property event, which propertyChange ignores while this window is focused.
            slider.setName(nameField.getText());

        } else if (source == backgroundImageField.getDocument()) {

            // Any change to an image path, by typing, undo or chooseImage, refreshes the tooltip
            // to the full text.
            backgroundImageField.setToolTipText(backgroundImageField.getText());
            tooltipsCurrent = false;

        } else if (source == thumbImageField.getDocument()) {

            thumbImageField.setToolTipText(thumbImageField.getText());
            tooltipsCurrent = false;

        } else if (source == rolloverThumbImageField.getDocument()) {

            rolloverThumbImageField.setToolTipText(rolloverThumbImageField.getText());
            tooltipsCurrent = false;

        }
        // An undo or redo of an image path fires no other listener that would clear the flag.
        if (source != nameField.getDocument()) updating = false;
    }


    /** {@inheritDoc} */
    @Override
    public final void insertUpdate(final DocumentEvent documentEvent) {
        // Insertions and removals take the same path, so each keystroke in the name field records
        // one SetNameEdit.
        handleDocumentChange(documentEvent);
    }


    /** {@inheritDoc} */
    @Override
    public final void removeUpdate(final DocumentEvent documentEvent) {
        // Removals are handled like insertions; changedUpdate stays empty because attribute
        // changes do not alter the text.
        handleDocumentChange(documentEvent);
    }


    /** {@inheritDoc} */
    @Override
    public final void changedUpdate(final DocumentEvent documentEvent) {
    }

}
