/*
 * Edits a host's macro, an ordered list of "device: command" steps kept in the settings under the
 * host's address plus "Macro". The constructor builds and shows the window at once. A device combo
 * box, a card panel holding one command panel per device, and the step list work together: the
 * combo picks the card, the visible card's command is added into the list, and loading a list
 * entry moves the combo and card back to it. Each list change and the flow-control box are written
 * straight back to the settings. Closing disposes the frame and then notifies the host.
 */
package de.solrotix.teldelin.components.macro;

import de.solrotix.teldelin.interfaces.DeviceCommandPanel;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.solrotix.utilities.config.Settings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * GUI for Macro related components
 */
public final class MacroFrame extends JFrame implements ActionListener {
  /**
   * Package-private so the key listener can clear its selection.
   */
  JList list;
  private JButton addButton;
  private JButton closeButton;
  /**
   * Holds the steps in run order as "device: command" strings; saveMacros writes it back after
   * each change.
   */
  private DefaultListModel listModel;
  private JButton deleteButton;
  private JButton downButton;
  private JButton replaceButton;
  private MacroHost host;
  private Settings settings;
  private String name;
  /**
   * Prefix of each settings key read and written here; when empty, only the title label changes.
   */
  private String address;
  /**
   * Elements are cast to TeldeLinDevice; their order sets both the combo items and the card order,
   * which lets a combo index pick the matching card.
   */
  private ArrayList devices;
  private JButton loadButton;
  private JCheckBox flowControlBox;
  private JComboBox deviceCombo;
  private JButton upButton;
  /**
   * One card per device, added in devices order and named by device name, so a lookup by name or
   * by index reaches the same device's panel.
   */
  private JPanel commandCardPanel;

  /**
   * Constructor.
   *
   * @param host     the component hosting the macro
   * @param settings The internal Settings object containing the Project data
   * @param devices  list of devices offering commands
   */
  public MacroFrame(MacroHost host, Settings settings, ArrayList devices) {
    this.host = host;
    this.settings = settings;
    this.devices = devices;
    // Name and address are read once here; the title and the settings keys keep these values for
    // the frame's lifetime.
    this.name = this.host.getName();
    this.address = this.host.getAddress();
    // Must stay last, since building reads settings, devices and address.
    buildUi();
  }

  /**
   * Builds and shows the frame.
   */
  private void buildUi() {
    ResourceBundle messages = settings.getMessages();
    listModel = new DefaultListModel();
    flowControlBox = new JCheckBox(messages.getString(
                                       "MacroFrame.Button.FlowControl"));
    // Flow control counts as off when the key is absent.
    flowControlBox.setSelected(settings.getPropertyBoolean(address +
                                                           "MacroFlowControl", 
                                                           false));

    // Label for the object combo box

    JLabel deviceLabel = new JLabel(messages.getString(
                                        "MacroFrame.Label.Device"));

    // object combo box

    deviceCombo = new JComboBox();

    for (Object device1 : devices) {
      TeldeLinDevice device = (TeldeLinDevice) device1;

      deviceCombo.addItem(device.getName());
    }

    loadButton = new JButton(messages.getString(
                                 "MacroFrame.Button.LoadCommand"));
    addButton = new JButton(messages.getString("MacroFrame.Button.AddCommand"));
    replaceButton = new JButton(messages.getString(
                                    "MacroFrame.Button.ReplaceCommand"));
    deleteButton = new JButton(messages.getString(
                                   "MacroFrame.Button.DelCommand"));
    upButton = new JButton(messages.getString("MacroFrame.Button.UpCommand"));
    downButton = new JButton(messages.getString(
                                 "MacroFrame.Button.DownCommand"));
    closeButton = new JButton(messages.getString(
                                  "MacroFrame.Button.FrameClose"));

    // Button sizes and alignment

    Dimension buttonSize = new Dimension(150, 35);
    deviceCombo.setPreferredSize(buttonSize);
    loadButton.setPreferredSize(buttonSize);
    addButton.setPreferredSize(buttonSize);
    replaceButton.setPreferredSize(buttonSize);
    deleteButton.setPreferredSize(buttonSize);
    upButton.setPreferredSize(buttonSize);
    downButton.setPreferredSize(buttonSize);
    closeButton.setPreferredSize(buttonSize);
    deviceLabel.setMaximumSize(new Dimension(1500, 22));
    deviceCombo.setMaximumSize(new Dimension(1500, 35));
    loadButton.setMaximumSize(new Dimension(1500, 35));
    addButton.setMaximumSize(new Dimension(1500, 35));
    replaceButton.setMaximumSize(new Dimension(1500, 35));
    deleteButton.setMaximumSize(new Dimension(1500, 35));
    upButton.setMaximumSize(new Dimension(1500, 35));
    downButton.setMaximumSize(new Dimension(1500, 35));
    // The close button keeps a 150 px maximum width while the other buttons may stretch to fill
    // the side panel.
    closeButton.setMaximumSize(new Dimension(150, 35));
    loadButton.setAlignmentX(Component.CENTER_ALIGNMENT);
    addButton.setAlignmentX(Component.CENTER_ALIGNMENT);
    replaceButton.setAlignmentX(Component.CENTER_ALIGNMENT);
    deleteButton.setAlignmentX(Component.CENTER_ALIGNMENT);
    upButton.setAlignmentX(Component.CENTER_ALIGNMENT);
    downButton.setAlignmentX(Component.CENTER_ALIGNMENT);

    // init listModel for item list

    String macrolist = settings.getProperty(address + "Macro", "NULL");

    // The text "NULL" marks a missing key, so a stored macro of exactly that text also counts as
    // absent.
    if (macrolist.equals("NULL")) {
      // Try the old property names

      macrolist = settings.getProperty(address + "Makro", "NULL");
    }

    if (!macrolist.equals("NULL")) {
      // Splits on semicolons with any surrounding whitespace, so "Lamp: on; Fan: off" gives the
      // steps "Lamp: on" and "Fan: off"; text without a semicolon gives one step.
      String[] s = macrolist.split("\\s*;\\s*");

      for (String s1 : s) {
        listModel.addElement(s1);
      }
    }

    // Panel that holds all components

    JPanel contentPane = new JPanel();
    contentPane.setLayout(new BorderLayout());

    // builds the item list

    list = new JList(listModel);
    list.setMaximumSize(list.getPreferredSize());
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setLayoutOrientation(JList.VERTICAL);
    // Enter, Delete, Escape and double-clicks on the list lead back into loadSelectedCommand,
    // removeSelected or a cleared selection.
    list.addKeyListener(new MacroKeyListener(this));
    list.addMouseListener(new MacroMouseListener(this));

    JScrollPane listScroller = new JScrollPane(list);
    // Keeps the scroller's natural height but sets its preferred width to 180.
    listScroller.setPreferredSize(new Dimension(180, 
                                                listScroller.getPreferredSize().height));

    // command panels

    commandCardPanel = new JPanel(new CardLayout());

    for (Object device1 : devices) {
      TeldeLinDevice device = (TeldeLinDevice) device1;
      // Each device's command panel must be a JPanel; the device name becomes the card key used by
      // CardLayout.show.
      commandCardPanel.add((JPanel) device.getCommandPanel(), device.getName());
    }

    JScrollPane cardScroller = new JScrollPane(commandCardPanel);
    cardScroller.setPreferredSize(new Dimension(120, 200));

    // creates a panel containing the buttons

    Box buttonBox = Box.createVerticalBox();
    buttonBox.add(loadButton);
    buttonBox.add(Box.createVerticalStrut(5));
    buttonBox.add(addButton);
    buttonBox.add(replaceButton);
    buttonBox.add(deleteButton);
    buttonBox.add(upButton);
    buttonBox.add(downButton);
    deviceCombo.setPreferredSize(new Dimension(deviceCombo.getPreferredSize().width, 
                                               35));
    deviceCombo.setMaximumSize(new Dimension(deviceCombo.getMaximumSize().width, 
                                             35));
    flowControlBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    deviceLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    deviceCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
    cardScroller.setAlignmentX(Component.LEFT_ALIGNMENT);
    buttonBox.setAlignmentX(Component.LEFT_ALIGNMENT);

    // panel containing Object and Command combo-boxes and the button-panel from
    // above 

    Box sidePanel = Box.createVerticalBox();
    sidePanel.add(deviceLabel);
    sidePanel.add(deviceCombo);
    sidePanel.add(Box.createVerticalStrut(10));
    sidePanel.add(cardScroller);
    sidePanel.add(Box.createVerticalStrut(10));
    sidePanel.add(flowControlBox);
    sidePanel.add(Box.createVerticalStrut(10));
    sidePanel.add(buttonBox);
    sidePanel.add(Box.createVerticalStrut(5));

    JSplitPane splitPane = new JSplitPane();
    // The list on the left takes 80 percent of any extra width when the window grows.
    splitPane.setResizeWeight(0.8);
    splitPane.setLeftComponent(listScroller);
    splitPane.setRightComponent(sidePanel);

    // adds the above to the center

    contentPane.add(splitPane, BorderLayout.CENTER);

    Box borderTop = Box.createVerticalBox();
    // The bold title reads "address - name"; with an empty address only the name is shown.
    JLabel nameText = new JLabel("<html><b>" + this.address + " - " + this.name + 
                                 "<html>");

    if (this.address.equals("")) {
      nameText.setText("<html><b>" + this.name + "<html>");
    }

    nameText.setHorizontalAlignment(SwingConstants.CENTER);
    borderTop.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
    borderTop.add(nameText, BorderLayout.NORTH);
    borderTop.add(Box.createVerticalStrut(5), BorderLayout.NORTH);

    // Adds name label to top

    contentPane.add(borderTop, BorderLayout.NORTH);

    // build button bottom

    Box borderBot = Box.createHorizontalBox();
    borderBot.add(Box.createHorizontalGlue());
    borderBot.add(closeButton);
    borderBot.add(Box.createHorizontalGlue());

    // adds closeButton to bottom

    contentPane.add(borderBot, BorderLayout.SOUTH);

    // adding all action listeners

    deviceCombo.addActionListener(this);
    // Listeners are attached only after the combo is filled and the check box set, so those setup
    // calls never reach actionPerformed.
    flowControlBox.addActionListener(this);
    loadButton.addActionListener(this);
    addButton.addActionListener(this);
    replaceButton.addActionListener(this);
    deleteButton.addActionListener(this);
    upButton.addActionListener(this);
    downButton.addActionListener(this);
    closeButton.addActionListener(this);
    // Closing from the title bar also goes through close, so the host is notified either way.
    this.addWindowListener(new MacroWindowListener(this));

    // generate title

    String title = messages.getString("MacroFrame.Title");
    setTitle(title);

    // adding everything to the container

    Container container = getContentPane();
    // The content sits in a scroll pane, so all controls stay reachable when the window is smaller
    // than its packed size.
    container.add(new JScrollPane(contentPane));
    pack();

    setIconImage(new ImageIcon(getClass().getResource(
                                   "/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage());
    // Runs after pack, since centring on the screen uses the frame's current size.
    setLocationRelativeTo(null);
    setVisible(true);
  }

  /** saves the macro's properly into the settings object. */
  private void saveMacros() {
    // Joins steps with "; ", which the loaders' split accepts; ["Lamp: on", "Fan: off"] becomes
    // "Lamp: on; Fan: off".
    StringBuffer sb = new StringBuffer("");

    for (int i = 0; i < listModel.getSize(); i++) {
      sb.append((String) listModel.getElementAt(i));

      if (i < (listModel.getSize() - 1)) {
        sb.append("; ");
      }
    }

    // An empty list removes the key instead of storing an empty string; the old key is removed as
    // well, so no loader falls back to an outdated macro stored under it.
    if (listModel.getSize() > 0) {
      settings.setProperty(address + "Macro", sb.toString());
    } else {
      settings.remove(address + "Macro");

      // Try to clean old property names also

      settings.remove(address + "Makro");
    }
  }

  /** loads the selected command */
  final void loadSelectedCommand() {
    int index = list.getSelectedIndex();

    if (index != -1) {
      String selectedItem = (String) list.getSelectedValue();

      // split between object and command

      String object = selectedItem.substring(0, selectedItem.indexOf(": "));
      // Entries are split at the first ": ", so "Lamp: on" gives device "Lamp" and command "on";
      // each entry must contain that separator.
      String command = selectedItem.substring(selectedItem.indexOf(": ") + 2);
      // A name that is not in the combo leaves the selection unchanged, and the command then goes
      // to the panel of the device already selected.
      deviceCombo.setSelectedItem(object);
      // The card index equals the combo index because both were filled in devices order.
      DeviceCommandPanel dcp = (DeviceCommandPanel) commandCardPanel.getComponent(deviceCombo.getSelectedIndex());
      dcp.setCommand(command);

      // show card

      CardLayout cl = (CardLayout) commandCardPanel.getLayout();
      cl.show(commandCardPanel, object);
    }
  }

  /** removes the currently selected item from the list. */
  final void removeSelected() {
    int index = list.getSelectedIndex();

    if (index != -1) {
      listModel.remove(index);
      // Re-selects the same index, which now holds the following entry; after removing the last
      // entry the index is past the end and no entry is selected.
      list.setSelectedIndex(index);
      list.ensureIndexIsVisible(index);
      saveMacros();
    }
  }

  /**
   * Handles the combo box, the flow control check box and the buttons.
   *
   * @param e The Event which triggered this
   */
  public final void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    if (source == deviceCombo) {
      // switch card of command selection

      CardLayout cl = (CardLayout) commandCardPanel.getLayout();
      // Cards are keyed by device name, so the selected name shows that device's command panel.
      cl.show(commandCardPanel, (String) deviceCombo.getSelectedItem());
      return;
    }

    if (source == flowControlBox) {
      // enable/disable flow control on current macro

      if (flowControlBox.isSelected()) {
        settings.setProperty(address + "MacroFlowControl", true);
      } else {
        // Off is stored by removing the key, which reads back as the false default.
        settings.remove(address + "MacroFlowControl");
      }

      return;
    }

    if (source == loadButton) {
      // Get selected command

      loadSelectedCommand();

      return;
    }

    if ((source == addButton) || (source == replaceButton)) {
      // Builds "device: command" from the selected device name and the text of the matching card's
      // command panel.
      StringBuffer command = new StringBuffer((String) deviceCombo.getSelectedItem());
      command.append(": ");

      DeviceCommandPanel dcp = (DeviceCommandPanel) commandCardPanel.getComponent(deviceCombo.getSelectedIndex());
      command.append(dcp.getCommand());

      int index = list.getSelectedIndex();

      // With no selection the new step is appended at the end.
      if (index == -1) {
        listModel.addElement(command.toString());
        index = listModel.getSize() - 1;
      } else {
        // Replace removes the selected step and inserts in its place; add inserts after it, so
        // with index 2 selected the new step lands at index 3.
        if (source == replaceButton) {
          listModel.removeElementAt(index);
        } else {
          index++;
        }

        listModel.insertElementAt(command.toString(), index);
      }

      // The new or replaced step becomes the selection, so repeated adds follow one after another
      // in order.
      list.setSelectedIndex(index);
      list.ensureIndexIsVisible(index);
      saveMacros();

      return;
    }

    if (source == deleteButton) {
      removeSelected();
      return;
    }

    if (source == upButton) {
      // Get selected item

      int index = list.getSelectedIndex();

      if (index != -1) {
        String item = (String) listModel.getElementAt(index);
        listModel.remove(index);

        // Moving the first entry up clamps to 0, so it stays first.
        if (--index < 0) {
          index = 0;
        }

        listModel.insertElementAt(item, index);
        list.setSelectedIndex(index);
        list.ensureIndexIsVisible(index);
        saveMacros();
      }

      return;
    }

    if (source == downButton) {
      int index = list.getSelectedIndex();

      if (index != -1) {
        String item = (String) listModel.getElementAt(index);
        listModel.remove(index);

        // Removal shrinks the list by one, so the clamp keeps the last entry in place: with 3
        // entries, index 2 is removed, 3 exceeds the new size 2 and is clamped to 2.
        if (++index > listModel.getSize()) {
          index = listModel.getSize();
        }

        listModel.insertElementAt(item, index);
        list.setSelectedIndex(index);
        list.ensureIndexIsVisible(index);
        saveMacros();
      }

      return;
    }

    if (source == closeButton) {
      close();
    }
  }

  /** Trigger the closing of the Frame. */
  public final void close() {
    // Used by the close button and by the window-closing listener; the host is notified only after
    // the frame is disposed.
    setVisible(false);
    dispose();
    host.close();
  }
}
