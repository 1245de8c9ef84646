package de.solrotix.teldelin.components.ipcamera;

import de.solrotix.utilities.config.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Record settings frame.
 * This class provides controls to modify the record settings of an ip camera.
 */
public final class RecordSettingsFrame extends JFrame implements ActionListener, MouseListener, ChangeListener, DocumentListener {

    /**
     * Check box for record video stream from ip camera.
     */
    private JCheckBox recordCheckBox;

    /**
     * Text field for the path which is used for video stream record.
     */
    private JTextField pathField;

    /**
     * Button for opening a file chooser, for select a path which is used for video stream record.
     */
    private JButton pathBrowseButton;

    /**
     * Text field for the name of the video stream record.
     */
    private JTextField nameField;

    /**
     * Button for choose that streamed video will be saved as images.
     */
    private JRadioButton imagesButton;

    /**
     * Button for choose that streamed video will be saved as AVI.
     */
    private JRadioButton aviButton;

    /**
     * Button for choose that streamed video will be saved as images and AVI.
     */
    private JRadioButton bothButton;

    /**
     * Spinner for regulation of the image compression.
     */
    private JSpinner compressionSpinner;

    /**
     * Spinner for regulation of max. of record time.
     */
    private JSpinner maxRecordTimeSpinner;

    /**
     * Check box for showing the record indicator.
     */
    private JCheckBox showRecCheckBox;

    /**
     * Check box for display a time code on by recorded images.
     */
    private JCheckBox showTimeCodeCheckBox;

    /**
     * Text field for the text of the time code.
     */
    private JTextField timeCodeField;

    /**
     * Text field for the color of the time code.
     */
    private JTextField timeCodeColorField;

    /**
     * Button for opening a color chooser, for select a color of the time code.
     */
    private JButton colorButton;

    /**
     * Reference of the ip camera for the record properties.
     */
    IPCamera camera;

    /**
     * Reference to the Settings class for save change of record properties.
     */
    private Settings settings;

    /**
     * The host address of the ip camera for refer to his properties.
     */
    private String address;

    /**
     * Creates a new record settings frame.
     *
     * @param camera reference of the ip camera for the record properties
     * @param settings reference of the Settings class for save change of record properties
     */
    public RecordSettingsFrame(IPCamera camera, Settings settings) {
        // Every settings key below is the camera address plus a fixed suffix, so each camera keeps
        // its own record settings.
        this.camera = camera;
        this.settings = settings;
        address = this.camera.getAddress();
        ResourceBundle messages = this.camera.getResourceBundle();

        recordCheckBox = new JCheckBox();
        // Values equal to their default are removed from settings rather than stored, so only
        // non-default values persist; the defaults here must match the removal checks in the
        // listeners.
        if (this.settings.getPropertyBoolean(address + "Record", false)) {
            recordCheckBox.setSelected(true);
        }

        // Tool tips are set once here because the document listeners only refresh them after an
        // edit.
        pathField = new JTextField(this.settings.getProperty(address + "RecordPath", "record"));
        pathField.setToolTipText(pathField.getText());
        pathBrowseButton = new JButton("...");

        nameField = new JTextField(this.settings.getProperty(address + "RecordName", "YY.MM.DD_hh-mm-ss"));
        nameField.setToolTipText(nameField.getText());

        imagesButton = new JRadioButton(messages.getString("Record.Output.Images"));
        aviButton = new JRadioButton(messages.getString("Record.Output.AVI"));
        bothButton = new JRadioButton(messages.getString("Record.Output.Both"));

        ButtonGroup group = new ButtonGroup();
        group.add(imagesButton);
        group.add(aviButton);
        group.add(bothButton);
        // A stored value other than IMAGES, AVI or BOTH leaves no output button selected.
        String recordOutput = this.settings.getProperty(address + "RecordOutput", "IMAGES");
        if (recordOutput.equals("IMAGES")) {
            imagesButton.setSelected(true);
        } else if (recordOutput.equals("AVI")) {
            aviButton.setSelected(true);
        } else if (recordOutput.equals("BOTH")) {
            bothButton.setSelected(true);
        }

        // SpinnerNumberModel throws IllegalArgumentException if the stored value is outside 0 to
        // 100, so a bad RecordCompression entry stops construction.
        compressionSpinner = new JSpinner(new SpinnerNumberModel(this.settings.getPropertyInt(address + "RecordCompression", "70"), 0, 100, 1));

        // Max. record time is fixed to 1 and disabled.
        maxRecordTimeSpinner = new JSpinner(new SpinnerNumberModel(this.settings.getPropertyInt(address + "MaxRecordTime", "10"), 1, 100, 1));
        // This runs before the change listener is attached, so forcing 1 here is not written to
        // settings; a stored MaxRecordTime must still be within 1 to 100 or the model throws.
        maxRecordTimeSpinner.setValue(1);
        maxRecordTimeSpinner.setEnabled(false);

        showRecCheckBox = new JCheckBox();
        if (this.settings.getPropertyBoolean(address + "ShowRec", true)) {
            showRecCheckBox.setSelected(true);
        }

        showTimeCodeCheckBox = new JCheckBox();
        if (this.settings.getPropertyBoolean(address + "ShowTimeCode", false)) {
            showTimeCodeCheckBox.setSelected(true);
        }

        timeCodeField = new JTextField(this.settings.getProperty(address + "TimeCode", "YY.MM.DD hh:mm:ss:ms"));
        timeCodeField.setToolTipText(timeCodeField.getText());

        timeCodeColorField = new JTextField();
        // The color is kept as an int RGB value; Color(int) ignores the alpha byte, so the swatch
        // is always opaque, and the default 0 gives black.
        timeCodeColorField.setBackground(new Color(this.settings.getPropertyInt(address + "TimeCodeColor", "0")));
        timeCodeColorField.setEditable(false);
        colorButton = new JButton("...");

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());

        JPanel settingsPanel = new JPanel();
        // 14 rows by 2 columns give 28 cells, exactly the number of components added below; blank
        // labels fill spacer cells so labels stay left and controls right. Adding a row means
        // raising the row count.
        settingsPanel.setLayout(new GridLayout(14, 2));

        pathField.setPreferredSize(new Dimension(100, pathField.getPreferredSize().height));
        nameField.setPreferredSize(new Dimension(100, nameField.getPreferredSize().height));
        timeCodeField.setPreferredSize(new Dimension(100, timeCodeField.getPreferredSize().height));
        timeCodeColorField.setPreferredSize(new Dimension(100, timeCodeColorField.getPreferredSize().height));
        // The "..." buttons are made square, as tall as the field beside them.
        pathBrowseButton.setPreferredSize(new Dimension(pathField.getPreferredSize().height, pathField.getPreferredSize().height));
        colorButton.setPreferredSize(new Dimension(timeCodeColorField.getPreferredSize().height, timeCodeColorField.getPreferredSize().height));
        Box pathBox = Box.createHorizontalBox();
        pathBox.add(pathField);
        pathBox.add(pathBrowseButton);
        Box colorBox = Box.createHorizontalBox();
        colorBox.add(timeCodeColorField);
        colorBox.add(colorButton);

        settingsPanel.add(new JLabel(messages.getString("Record.Record")));
        settingsPanel.add(recordCheckBox);
        settingsPanel.add(new JLabel(messages.getString("Record.ShowRec")));
        settingsPanel.add(showRecCheckBox);
        settingsPanel.add(new JLabel(messages.getString("Record.Path")));
        settingsPanel.add(pathBox);
        settingsPanel.add(new JLabel(messages.getString("Record.Name")));
        settingsPanel.add(nameField);
        settingsPanel.add(new JLabel(messages.getString("Record.Output")));
        settingsPanel.add(imagesButton);
        settingsPanel.add(new JLabel());
        settingsPanel.add(aviButton);
        settingsPanel.add(new JLabel());
        settingsPanel.add(bothButton);
        settingsPanel.add(new JLabel(messages.getString("Record.Compression")));
        settingsPanel.add(compressionSpinner);
        settingsPanel.add(new JLabel(messages.getString("Record.MaxRecordTime")));
        settingsPanel.add(maxRecordTimeSpinner);
        settingsPanel.add(new JLabel());
        settingsPanel.add(new JLabel());
        settingsPanel.add(new JLabel(messages.getString("Record.ShowTimeCode")));
        settingsPanel.add(showTimeCodeCheckBox);
        settingsPanel.add(new JLabel(messages.getString("Record.TimeCode")));
        settingsPanel.add(timeCodeField);
        settingsPanel.add(new JLabel(messages.getString("Record.TimeCodeColor")));
        settingsPanel.add(colorBox);
        settingsPanel.add(new JLabel());
        settingsPanel.add(new JLabel());

        // Listeners are attached only after every control holds its loaded value, so filling the
        // controls does not write back to settings or the camera.
        recordCheckBox.addActionListener(this);
        pathField.getDocument().addDocumentListener(this);
        pathField.addMouseListener(this);
        pathBrowseButton.addActionListener(this);
        nameField.getDocument().addDocumentListener(this);
        imagesButton.addActionListener(this);
        aviButton.addActionListener(this);
        bothButton.addActionListener(this);
        compressionSpinner.addChangeListener(this);
        maxRecordTimeSpinner.addChangeListener(this);
        showRecCheckBox.addActionListener(this);
        showTimeCodeCheckBox.addActionListener(this);
        timeCodeField.getDocument().addDocumentListener(this);
        timeCodeColorField.addMouseListener(this);
        colorButton.addActionListener(this);
        mainPanel.add(settingsPanel, BorderLayout.CENTER);

        // Title showing the camera address above the settings grid.
        Box titlePanel = Box.createVerticalBox();
        JLabel titleLabel = new JLabel("<html><b>" + address + "<html>");
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titlePanel.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
        titlePanel.add(titleLabel, BorderLayout.NORTH);
        titlePanel.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
        mainPanel.add(titlePanel, BorderLayout.NORTH);

        // The frame disposes itself on close; the handler below also tells the camera about the
        // close.
        addWindowListener(new WindowCloseHandler(this));
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle(messages.getString("Record.Title"));
        add(new JScrollPane(mainPanel));
        pack();
        setIconImage(new ImageIcon(getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage());
        setLocationRelativeTo(null);
        // The frame shows itself as soon as it is constructed.
        setVisible(true);
    }

    /**
     * Opens a dialog, to choose a directory for the record images.
     */
    private void chooseRecordPath() {
        try {
            // System.getProperty can throw SecurityException under a restricted security manager,
            // which the catch below reports.
            String defaultDirectory = System.getProperty("user.dir");
            // An empty path field falls back to the working directory as the chooser start.
            if (!pathField.getText().equals("")) {
                defaultDirectory = pathField.getText();
            }
            JFileChooser fc = new JFileChooser(defaultDirectory);
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int returnVal = fc.showOpenDialog(RecordSettingsFrame.this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                // setText fires removeUpdate and then insertUpdate, so the new path is saved and
                // the tool tip refreshed by the document listeners.
                pathField.setText(fc.getSelectedFile().getPath());
            }
        } catch (SecurityException se) {
            JOptionPane.showMessageDialog(settings.getComponent(), settings.getMessages().getString("MessageBox.FileChosser.AppletSecurity.Message"), settings.getMessages().getString("MessageBox.FileChosser.AppletSecurity.Title"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Opens a color choser, to choose a color for the time code.
     */
    private void chooseTimeCodeColor() {
        Color newColor = JColorChooser.showDialog(RecordSettingsFrame.this, camera.getResourceBundle().getString("TimeCode.ColorChooser.Title"), timeCodeColorField.getBackground());
        // showDialog returns null when cancelled; the camera, swatch and settings then stay
        // unchanged.
        if (newColor != null) {
            camera.setTimeCodeColor(newColor);
            timeCodeColorField.setBackground(newColor);
            timeCodeColorField.repaint();

            // Written before the default check so that a value of 0 is removed rather than kept.
            settings.setProperty(address + "TimeCodeColor", newColor.getRGB());
            if (settings.getProperty(address + "TimeCodeColor").equals("0")) {
                settings.remove(address + "TimeCodeColor");
            }
        }
    }

    /**
     * Invoked when an action occurs in components.
     *
     * @param e the event to be processed
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Each branch updates the camera where it has a matching setter, then persists; Record
        // defaults to false, so unchecking removes the key.
        if (source == recordCheckBox) {
            if (recordCheckBox.isSelected()) {
                camera.setRecordEnabled(true);
                settings.setProperty(address + "Record", true);
            } else {
                camera.setRecordEnabled(false);
                settings.remove(address + "Record");
            }
        } else if (source == showRecCheckBox) {
            // ShowRec defaults to true, so only the unchecked state is stored.
            if (showRecCheckBox.isSelected()) {
                settings.remove(address + "ShowRec");
            } else {
                settings.setProperty(address + "ShowRec", false);
            }
        } else if (source == imagesButton) {
            // IMAGES is the default output, so selecting it leaves no RecordOutput key.
            settings.setProperty(address + "RecordOutput", "IMAGES");
            if (settings.getProperty(address + "RecordOutput").equals("IMAGES")) {
                settings.remove(address + "RecordOutput");
            }
        } else if (source == aviButton) {
            settings.setProperty(address + "RecordOutput", "AVI");
            if (settings.getProperty(address + "RecordOutput").equals("IMAGES")) {
                settings.remove(address + "RecordOutput");
            }
        } else if (source == bothButton) {
            settings.setProperty(address + "RecordOutput", "BOTH");
            if (settings.getProperty(address + "RecordOutput").equals("IMAGES")) {
                settings.remove(address + "RecordOutput");
            }
        } else if (source == showTimeCodeCheckBox) {
            if (showTimeCodeCheckBox.isSelected()) {
                camera.setShowTimeCode(true);
                settings.setProperty(address + "ShowTimeCode", true);
            } else {
                camera.setShowTimeCode(false);
                settings.remove(address + "ShowTimeCode");
            }
        } else if (source == pathBrowseButton) {
            chooseRecordPath();
        } else if (source == colorButton) {
            chooseTimeCodeColor();
        }
    }

    /**
     * This method should be implemented but it is not used.
     *
     * @param e the event to be processed
     */
    @Override
    public final void mouseReleased(MouseEvent e) {
        // ignored
    }

    /**
     * This method should be implemented but it is not used.
     *
     * @param e the event to be processed
     */
    @Override
    public final void mouseExited(MouseEvent e) {
        // ignored
    }

    /**
     * This method should be implemented but it is not used.
     *
     * @param e the event to be processed
     */
    @Override
    public final void mouseEntered(MouseEvent e) {
        // ignored
    }

    /**
     * This method should be implemented but it is not used.
     *
     * @param e the event to be processed
     */
    @Override
    public final void mousePressed(MouseEvent e) {
        // ignored
    }

    /**
     * Invoked when the mouse button has been clicked (pressed
     * and released) on a component.
     *
     * @param e the event to be processed
     */
    @Override
    public final void mouseClicked(MouseEvent e) {
        Object source = e.getSource();
        // Only a double click opens the choosers; the color field is not editable, so this and the
        // button are its only ways in.
        if (e.getClickCount() == 2) {
            if (source == pathField) {
                chooseRecordPath();
            } else if (source == timeCodeColorField) {
                chooseTimeCodeColor();
            }
        }
    }

    /**
     * Gives notification that there was an insert into the document.  The
     * range given by the DocumentEvent bounds the freshly inserted region.
     *
     * @param e the document event
     */
    @Override
    public final void insertUpdate(DocumentEvent e) {
        // Every keystroke saves the full current text; an empty field is saved as an empty string.
        Document source = e.getDocument();
        if (source == pathField.getDocument()) {
            settings.setProperty(address + "RecordPath", pathField.getText());
            pathField.setToolTipText(pathField.getText());
        } else if (source == nameField.getDocument()) {
            settings.setProperty(address + "RecordName", nameField.getText());
            nameField.setToolTipText(nameField.getText());
        } else if (source == timeCodeField.getDocument()) {
            // The camera gets the new time code format right away, before it is saved.
            camera.setTimeCodeFormat(timeCodeField.getText());
            settings.setProperty(address + "TimeCode", timeCodeField.getText());
            timeCodeField.setToolTipText(timeCodeField.getText());
        }
    }

    /**
     * Gives notification that a portion of the document has been
     * removed.  The range is given in terms of what the view last
     * saw (that is, before updating sticky positions).
     *
     * @param e the document event
     */
    @Override
    public final void removeUpdate(DocumentEvent e) {
        // Same handling as insertUpdate, so deleting text persists just as typing does.
        Document source = e.getDocument();
        if (source == pathField.getDocument()) {
            settings.setProperty(address + "RecordPath", pathField.getText());
            pathField.setToolTipText(pathField.getText());
        } else if (source == nameField.getDocument()) {
            settings.setProperty(address + "RecordName", nameField.getText());
            nameField.setToolTipText(nameField.getText());
        } else if (source == timeCodeField.getDocument()) {
            camera.setTimeCodeFormat(timeCodeField.getText());
            settings.setProperty(address + "TimeCode", timeCodeField.getText());
            timeCodeField.setToolTipText(timeCodeField.getText());
        }
    }

    /**
     * Gives notification that an attribute or set of attributes changed.
     *
     * @param e the document event
     */
    @Override
    public final void changedUpdate(DocumentEvent e) {
        // ignored
    }

    /**
     * Invoked when the target of the listener has changed its state.
     *
     * @param e a ChangeEvent object
     */
    @Override
    public final void stateChanged(ChangeEvent e) {
        Object source = e.getSource();
        if (source == compressionSpinner) {
            // Integer.hashCode returns the int itself, so 85 is stored as "85".
            settings.setProperty(address + "RecordCompression", compressionSpinner.getValue().hashCode());
            // The camera reads the quality back from settings before the default 70 is removed
            // below.
            camera.setJpegQuality(settings.getPropertyInt(address + "RecordCompression"));
            if (settings.getProperty(address + "RecordCompression").equals("70")) {
                settings.remove(address + "RecordCompression");
            }
        } else if (source == maxRecordTimeSpinner) {
            // Only user changes reach here; the value forced to 1 in the constructor is set before
            // this listener exists.
            settings.setProperty(address + "MaxRecordTime", maxRecordTimeSpinner.getValue().hashCode());
            if (settings.getProperty(address + "MaxRecordTime").equals("10")) {
                settings.remove(address + "MaxRecordTime");
            }
        }
    }
}
