/*
 * Builds a settings panel holding an editable, ordered list of INI file names: a scrolled JList on
 * the left, and a column with an input field and fixed-size buttons on the right. Every button,
 * the input field and the checkbox report to the single actionPerformed. It branches on the event
 * source, edits the shared DefaultListModel, then reselects the affected index and scrolls to it.
 * ListKeyListener and ListMouseListener are created with this panel and call back into
 * loadSelectedEntry, removeSelectedEntry and the package-visible entryList. The activation
 * checkbox is built unselected and disabled and the list part is hidden, so the editing controls
 * are not shown as constructed.
 */
package de.teldelin.setup.panels;

import de.teldelin.utilities.Utility;
import de.solrotix.utilities.config.Settings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * AdditionalIniPanel.<br><br>
 *
 * This panel contains the GUI elements for the setting of additional
 * INI-files to load.
 *
 */
@SuppressWarnings("serial")
public final class AdditionalIniPanel
       extends    JPanel
       implements ActionListener {


  //
  // Members
  //

  /**
   * The <code>AdditionalINIMode</code> checkbox.
   */
  private JCheckBox activateCheckBox;

  /**
   * Panel for the list-part.
   */
  private JPanel listPanel;

  /**
   * The list with the INI-file entries.
   */
  JList entryList;

  /**
   * The model for the entry list.
   */
  private DefaultListModel listModel;

  /**
   * The input field for INI-file names.
   */
  private JTextField entryField;

  /**
   * The button to search an INI-file.
   */
  private JButton searchButton;

  /**
   * The button to load the selected entry.
   */
  private JButton loadButton;

  /**
   * The button to add the entry in the input field to the list.
   */
  private JButton addButton;

  /**
   * The button to replace the selected entry in the list with the one
   * in the input field.
   */
  private JButton replaceButton;

  /**
   * The button to delete the selected entry from the list.
   */
  private JButton deleteButton;

  /**
   * The button to move the selected entry up one position.
   */
  private JButton upButton;

  /**
   * The button to move the selected entry down one position.
   */
  private JButton downButton;

  /**
   * The <code>Settings</code> object.
   */
  private Settings settings;


  //
  // Constructor
  //

  /**
   * Konstruktor.
   *
   * @param set the <code>Settings</code> object
   */
  public AdditionalIniPanel(final Settings set) {
    super();

    this.settings = set;
    ResourceBundle messages = settings.getMessages();

    // The border title uses the look and feel's titled-border font when one is defined, else this
    // panel's own font, made bold and 4 points larger; a 12-point default becomes a 16-point bold
    // title.
    Font titleFont = UIManager.getDefaults().getFont("TitledBorder.font");
    if (titleFont == null) titleFont = this.getFont();
    Font ft = new Font(titleFont.getName(), Font.BOLD, titleFont.getSize() + 4);


    // Set the GUI elements
    this.listModel = new DefaultListModel();

    JLabel       inputLabel      = new JLabel(messages.getString("Setup.AdditionalINI.Label.NewINI"));
    this.entryField              = new JTextField();
    this.searchButton            = new JButton(messages.getString("Setup.AdditionalINI.Button.SearchINI"));
    this.loadButton              = new JButton(messages.getString("Setup.AdditionalINI.Button.LoadINI"));
    this.addButton               = new JButton(messages.getString("Setup.AdditionalINI.Button.AddINI"));
    this.replaceButton           = new JButton(messages.getString("Setup.AdditionalINI.Button.ReplaceINI"));
    this.deleteButton            = new JButton(messages.getString("Setup.AdditionalINI.Button.DelINI"));
    this.upButton                = new JButton(messages.getString("Setup.AdditionalINI.Button.UpINI"));
    this.downButton              = new JButton(messages.getString("Setup.AdditionalINI.Button.DownINI"));


    // All seven buttons share one size. Setting it as both preferred and maximum size below keeps
    // BoxLayout from stretching a button past 150 by 35 pixels, so the column stays uniform.
    Dimension buttonSize  = new Dimension(150, 35);


    // Set size
    inputLabel.setPreferredSize  (new Dimension(150, inputLabel.getPreferredSize().height  ));
    entryField.setPreferredSize  (new Dimension(150, entryField.getPreferredSize().height  ));

    searchButton.setPreferredSize (buttonSize);
    loadButton.setPreferredSize   (buttonSize);
    addButton.setPreferredSize    (buttonSize);
    replaceButton.setPreferredSize(buttonSize);
    deleteButton.setPreferredSize (buttonSize);
    upButton.setPreferredSize     (buttonSize);
    downButton.setPreferredSize   (buttonSize);


    // Maximum size
    inputLabel.setMaximumSize(inputLabel.getPreferredSize());
    // Capping the maximum at the preferred size stops the vertical Box from widening the label and
    // field to the box's full width, so they stay 150 pixels wide like the buttons.
    entryField.setMaximumSize(entryField.getPreferredSize());

    searchButton.setMaximumSize (buttonSize);
    loadButton.setMaximumSize   (buttonSize);
    addButton.setMaximumSize    (buttonSize);
    replaceButton.setMaximumSize(buttonSize);
    deleteButton.setMaximumSize (buttonSize);
    upButton.setMaximumSize     (buttonSize);
    downButton.setMaximumSize   (buttonSize);


    // Center alignment
    inputLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
    entryField.setAlignmentX(Component.CENTER_ALIGNMENT);

    searchButton.setAlignmentX (Component.CENTER_ALIGNMENT);
    loadButton.setAlignmentX   (Component.CENTER_ALIGNMENT);
    addButton.setAlignmentX    (Component.CENTER_ALIGNMENT);
    replaceButton.setAlignmentX(Component.CENTER_ALIGNMENT);
    deleteButton.setAlignmentX (Component.CENTER_ALIGNMENT);
    upButton.setAlignmentX     (Component.CENTER_ALIGNMENT);
    downButton.setAlignmentX   (Component.CENTER_ALIGNMENT);



    // Put everything together
    this.listPanel = new JPanel();
    // The list panel lays the scrolled list and the input column side by side; it is hidden
    // further down, so all of this is built but not visible.
    this.listPanel.setLayout(new BoxLayout(this.listPanel, BoxLayout.X_AXIS));
    this.listPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

    this.entryList = new JList(this.listModel);
    // Single selection means getSelectedIndex names exactly one entry or -1, which every editing
    // branch below relies on.
    this.entryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.entryList.setLayoutOrientation(JList.VERTICAL);
    // Delete, Enter and Escape on the list, and a double click, go through these helpers back into
    // this panel.
    this.entryList.addKeyListener(new ListKeyListener(this));
    this.entryList.addMouseListener(new ListMouseListener(this));

    JScrollPane entryScroller = new JScrollPane(this.entryList);
    this.listPanel.add(entryScroller);
    this.listPanel.add(Box.createHorizontalStrut(10));

    Box inputBox = Box.createVerticalBox();
    inputBox.add(inputLabel);
    inputBox.add(entryField);
    inputBox.add(Box.createVerticalStrut(20));
    inputBox.add(searchButton);
    inputBox.add(Box.createVerticalStrut(20));
    inputBox.add(loadButton);
    inputBox.add(Box.createVerticalStrut(10));
    inputBox.add(addButton);
    inputBox.add(replaceButton);
    inputBox.add(Box.createVerticalStrut(5));
    inputBox.add(deleteButton);
    inputBox.add(Box.createVerticalStrut(5));
    inputBox.add(upButton);
    inputBox.add(downButton);
    inputBox.add(Box.createVerticalStrut(20));
    // The trailing glue absorbs spare height so the controls stay packed at the top of the column.
    inputBox.add(Box.createVerticalGlue());

    this.listPanel.add(inputBox);


    // checkBox (always unselected and disabled, the list part stays hidden)
    this.activateCheckBox = new JCheckBox(messages.getString("Setup.AdditionalINI.Button.Activate"));
    this.activateCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    settings.getPropertyBoolean("additionalINIMode");

    this.activateCheckBox.setSelected(false);
    this.activateCheckBox.setEnabled(false);

    this.listPanel.setVisible(false);

    // Box
    Box outerBox = Box.createVerticalBox();

    outerBox.add(Box.createVerticalStrut(10));
    outerBox.add(this.activateCheckBox);
    outerBox.add(Box.createVerticalStrut(20));
    outerBox.add(this.listPanel);
    outerBox.add(Box.createVerticalGlue());

    // The panel lays out horizontally: a 10-pixel left margin, the content box, then glue that
    // takes the remaining width so the content stays at the left.
    this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    this.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(),
        messages.getString("Setup.AdditionalINI.Title"),
        TitledBorder.CENTER,
        TitledBorder.TOP,
        ft));

    this.add(Box.createHorizontalStrut(10));
    this.add(outerBox);
    this.add(Box.createHorizontalGlue());


    // Listeners
    this.activateCheckBox.addActionListener(this);
    // Registering the input field makes Enter in it fire an action event, which is handled like
    // the Add button.
    this.entryField.addActionListener(this);

    this.searchButton.addActionListener(this);
    this.loadButton.addActionListener(this);
    this.addButton.addActionListener(this);
    this.replaceButton.addActionListener(this);
    this.deleteButton.addActionListener(this);
    this.upButton.addActionListener(this);
    this.downButton.addActionListener(this);
  }


  //
  // Other methods
  //

  /**
   * Loads the selected entry from the list to the input field.
   */
  final void loadSelectedEntry() {
    // Nothing happens when no entry is selected; otherwise the field is cleared and then filled
    // with the selected entry, which the list holds as a String.
    int selectedIndex = this.entryList.getSelectedIndex();
    if (selectedIndex != -1) {
      this.entryField.setText(null);
      this.entryField.setText((String) this.entryList.getSelectedValue());
    }
  }

  /**
   * Removes the selected entry from the list.
   */
  final void removeSelectedEntry() {
    // Does nothing when no entry is selected; the Delete key in the list and the Delete button
    // both end here.
    int selectedIndex = this.entryList.getSelectedIndex();
    if (selectedIndex != -1) {
      this.listModel.remove(selectedIndex);
    }
  }



  //
  // Interface methods
  //

  /**
   * Carries out the required action when a component is clicked
   * on (ActionListener).
   *
   * @param ev the <code>ActionEvent</code>
   */
  @Override
  public final void actionPerformed(ActionEvent ev) {
    Object source = ev.getSource();

    if (source == this.activateCheckBox) {
      // nothing to do


    // Search Button
    } else if (source == this.searchButton) {
      String inputFile="meine.ini";

      // The chooser opens in the working directory and offers only .ini and .txt files.
      JFileChooser fileOpen = new JFileChooser(System.getProperty("user.dir"));
      FileNameExtensionFilter filter = new FileNameExtensionFilter("INI, TXT Dateien", "ini", "txt");
      fileOpen.setFileFilter(filter);

      int result = fileOpen.showOpenDialog(this);
      if (result == JFileChooser.APPROVE_OPTION) {

        // The chosen file is stored relative to the working directory when
        // Utility.findRelativePath succeeds; any exception from it falls back to the absolute
        // path.
        try {
          inputFile =
        		  Utility.findRelativePath(System.getProperty("user.dir"),
              fileOpen.getSelectedFile().getPath());
        } catch (Exception ae) {
          inputFile = fileOpen.getSelectedFile().getPath();
        }

        // With no selection the file is appended; otherwise it goes right after the selected
        // entry, e.g. with index 1 selected in a list of three it is inserted at 2. The new entry
        // is then selected and scrolled into view.
        int selectedIndex = this.entryList.getSelectedIndex();
        if (selectedIndex == -1) {
          this.listModel.addElement(inputFile);
          selectedIndex = this.listModel.getSize() - 1;
        } else {
          this.listModel.insertElementAt(inputFile, ++selectedIndex);
        }
        this.entryList.setSelectedIndex(selectedIndex);
        this.entryList.ensureIndexIsVisible(selectedIndex);
      }


    // Load Button
    } else if (source == this.loadButton) {
      this.loadSelectedEntry();


    // Add Button, Replace Button or Return
    } else if ((source == this.addButton) || (source == this.replaceButton) || (source == this.entryField)) {
      // Add, and Enter in the field, insert the field text after the selection; Replace removes
      // the selected entry and puts the text at the same index; with no selection all three
      // append. For [a, b, c] with b selected and text x, Add gives [a, b, x, c] and Replace gives
      // [a, x, c]. The text goes in unchanged, so an empty field adds an empty entry.
      int selectedIndex = this.entryList.getSelectedIndex();
      if (selectedIndex == -1) {
        this.listModel.addElement(this.entryField.getText());
        selectedIndex = this.listModel.getSize() - 1;
      } else {
        if (source == this.replaceButton) {
          this.listModel.removeElementAt(selectedIndex);
        } else {
          selectedIndex++;
        }
        this.listModel.insertElementAt(this.entryField.getText(), selectedIndex);
      }
      this.entryList.setSelectedIndex(selectedIndex);
      this.entryList.ensureIndexIsVisible(selectedIndex);


    // Delete Button
    } else if (source == this.deleteButton) {
      this.removeSelectedEntry();


    // Up Button
    } else if (source == this.upButton) {
      // Moves the selected entry up by removing it and reinserting it one index lower. At index 0
      // the clamp reinserts it in place, so the top entry stays on top.
      int selectedIndex = this.entryList.getSelectedIndex();
      if (selectedIndex != -1) {
        String selectedEntry = (String) this.listModel.getElementAt(selectedIndex);
        this.listModel.remove(selectedIndex);

        selectedIndex--;
        if (selectedIndex < 0) selectedIndex = 0;

        this.listModel.insertElementAt(selectedEntry, selectedIndex);
        this.entryList.setSelectedIndex(selectedIndex);
        this.entryList.ensureIndexIsVisible(selectedIndex);
      }


    // Down Button
    } else if (source == this.downButton) {
      // After removal the model is one shorter, so clamping to getSize() lets the last entry be
      // reinserted at the end. With three entries and index 2 selected, removal leaves size 2,
      // index 3 is clamped to 2, and the entry stays last; index 0 moves to 1.
      int selectedIndex = this.entryList.getSelectedIndex();
      if (selectedIndex != -1) {
        String selectedEntry = (String) this.listModel.getElementAt(selectedIndex);
        this.listModel.remove(selectedIndex);

        selectedIndex++;
        if (selectedIndex > this.listModel.getSize()) selectedIndex = this.listModel.getSize();

        this.listModel.insertElementAt(selectedEntry, selectedIndex);
        this.entryList.setSelectedIndex(selectedIndex);
        this.entryList.ensureIndexIsVisible(selectedIndex);
      }
    }
  }
}
