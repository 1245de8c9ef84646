/*
 * Builds and shows a window for choosing what drives the slider's value: a device from the given
 * list, then either a state source on it plus which of the source's values to listen to, or a
 * command on it plus which command parameter to control. Every choice is written at once into the
 * shared Settings, under keys made of the slider's address plus the suffixes ValueDevice,
 * ValueSource, ValueListen, ValueCommand and ValueControl. The constructor reads those keys back
 * to prefill the fields. The card panel holds two cards per device, state first and then command,
 * so a device's panels are found from the device combo's index. actionPerformed handles every
 * widget event, and the updating flag keeps combo refills done by code from being stored as user
 * choices.
 */
package de.solrotix.teldelin.components.basicslider;

import de.solrotix.teldelin.interfaces.DeviceCommandPanel;
import de.solrotix.teldelin.interfaces.DeviceStatePanel;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.solrotix.utilities.config.Settings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Diese Klasse bildet den EditorFrame des BasicSlider, in dem Einstellungen bezueglich der Wertsetzung vorgenommen
 * werden.
 */
@SuppressWarnings({ "serial" })
public final class ValueFrame extends JFrame implements ActionListener {

  // ////////////////////////////////////////////////
  // Sektion: Variablen
  // ////////////////////////////////////////////////

  private BasicSlider slider;

  // Shared store that all choices are read from and written to; every key starts with the address.
  private Settings settings;
  // Each element is cast to TeldeLinDevice, and the list order sets the order of both the device
  // combo and the card panel.
  private ArrayList<?> devices;
  // Read once from the slider in the constructor; it prefixes every settings key and is shown as
  // the window title.
  private String address;

  // Uses a CardLayout with cards named device name plus "STATE" or "COMMAND", added in device
  // order, so component 2i is the state panel and 2i+1 the command panel of device i.
  private JPanel cardPanel;

  private JComboBox deviceCombo;
  // Shows the device that is actually bound and stored, while deviceCombo only picks which
  // device's panels are being browsed.
  private JTextField deviceField;
  private JButton setSourceButton;
  // Holds one read-only field per space-separated token of the stored command, or a blank
  // placeholder when there are none.
  private Box commandBox;
  private JTextField sourceField;
  private JRadioButton sourceRadio;
  private JComboBox sourceListenCombo;
  private JRadioButton commandRadio;
  private JComboBox controlCombo;
  private JButton setCommandButton;

  private JButton closeButton;

  // The field at position i is highlighted when entry i of controlCombo is chosen, so a
  // parameter's position is matched with a command token's position.
  private ArrayList<JTextField> commandFields;

  // While false, events from sourceListenCombo and controlCombo write nothing to the settings; the
  // set-button branches clear it because removeAllItems and addItem fire action events during a
  // refill.
  private boolean updating = true;

  // ////////////////////////////////////////////////
  // Sektion: Konstruktor
  // ////////////////////////////////////////////////

  public ValueFrame(BasicSlider slider, Settings settings, ArrayList<?> devices) {
    this.slider = slider;
    this.settings = settings;
    this.devices = devices;
    address = this.slider.getAddress();

    // buildUi also makes the frame visible, so constructing a ValueFrame is enough to open it.
    buildUi();
  }

  // ////////////////////////////////////////////////
  // Sektion: Methoden
  // ////////////////////////////////////////////////
  private void buildUi() {
    String property;

    // Every label text comes from the slider's bundle, and getString throws
    // MissingResourceException for a key that is not there.
    ResourceBundle i18n = slider.getResourceBundle();

    // Label
    JLabel deviceLabel = new JLabel(i18n.getString("ValueFrame.Label.Device"));

    // ComboBox device
    deviceCombo = new JComboBox();

    // Each element of devices must be a TeldeLinDevice, or the cast throws.
    for (Iterator<?> dev = devices.iterator(); dev.hasNext();) {
      // Names are added in list order, which is what lets a combo index stand for the matching
      // pair of cards.
      TeldeLinDevice device = (TeldeLinDevice) dev.next();
      deviceCombo.addItem(device.getName());
    }

    // RadioButtons
    ButtonGroup buttonGroup = new ButtonGroup();
    sourceRadio = new JRadioButton(i18n.getString("ValueFrame.Button.Source"));
    commandRadio = new JRadioButton(i18n.getString("ValueFrame.Button.Command"));
    buttonGroup.add(sourceRadio);
    buttonGroup.add(commandRadio);
    // Source mode is the starting mode, so the command button is hidden further down to match it.
    sourceRadio.setSelected(true);

    // TextFields
    deviceField = new JTextField("");
    sourceField = new JTextField("");
    deviceField.setEditable(false);
    sourceField.setEditable(false);

    // Buttons
    setSourceButton = new JButton(i18n.getString("ValueFrame.Button.SetSource"));
    sourceListenCombo = new JComboBox();
    setCommandButton = new JButton(i18n.getString("ValueFrame.Button.SetCommand"));
    controlCombo = new JComboBox();

    closeButton = new JButton(i18n.getString("ValueFrame.Button.FrameClose"));

    // Labels
    JLabel deviceValueLabel = new JLabel(i18n.getString("ValueFrame.Label.ValueDevice"));
    JLabel sourceValueLabel = new JLabel(i18n.getString("ValueFrame.Label.ValueSource"));
    JLabel listenLabel = new JLabel(i18n.getString("ValueFrame.Label.ValueSourceChoose"));
    JLabel commandValueLabel = new JLabel(i18n.getString("ValueFrame.Label.ValueCommand"));
    JLabel controlLabel = new JLabel(i18n.getString("ValueFrame.Label.ValueCommandChoose"));

    // Groessen anpassen
    Dimension dim1 = new Dimension(150, 35);
    Dimension dim2 = new Dimension(150, 25);
    deviceCombo.setPreferredSize(dim1);
    deviceCombo.setPreferredSize(dim2);
    sourceRadio.setPreferredSize(dim2);
    commandRadio.setPreferredSize(dim2);
    setSourceButton.setPreferredSize(dim1);
    setCommandButton.setPreferredSize(dim1);
    deviceField.setPreferredSize(dim2);
    sourceField.setPreferredSize(dim2);
    sourceListenCombo.setPreferredSize(dim2);
    controlCombo.setPreferredSize(dim2);
    closeButton.setPreferredSize(dim1);

    // The width of 1500 lets BoxLayout stretch these widgets across the box, while the height of
    // 35 keeps them from growing taller.
    Dimension dim = new Dimension(1500, 35);
    deviceCombo.setMaximumSize(dim);
    sourceRadio.setMaximumSize(dim);
    commandRadio.setMaximumSize(dim);
    setSourceButton.setMaximumSize(dim);
    setCommandButton.setMaximumSize(dim);
    deviceField.setMaximumSize(dim);
    sourceField.setMaximumSize(dim);
    sourceListenCombo.setMaximumSize(dim);
    controlCombo.setMaximumSize(dim);
    closeButton.setMaximumSize(dim1);

    // BoxLayout lines children up by their alignmentX, so giving all of them the same left value
    // keeps them flush along one edge.
    deviceLabel.setAlignmentX(LEFT_ALIGNMENT);
    deviceCombo.setAlignmentX(LEFT_ALIGNMENT);
    sourceRadio.setAlignmentX(LEFT_ALIGNMENT);
    commandRadio.setAlignmentX(LEFT_ALIGNMENT);
    setSourceButton.setAlignmentX(LEFT_ALIGNMENT);
    setCommandButton.setAlignmentX(LEFT_ALIGNMENT);
    deviceField.setAlignmentX(LEFT_ALIGNMENT);
    sourceField.setAlignmentX(LEFT_ALIGNMENT);
    sourceListenCombo.setAlignmentX(LEFT_ALIGNMENT);
    controlCombo.setAlignmentX(LEFT_ALIGNMENT);
    deviceValueLabel.setAlignmentX(LEFT_ALIGNMENT);
    sourceValueLabel.setAlignmentX(LEFT_ALIGNMENT);
    listenLabel.setAlignmentX(LEFT_ALIGNMENT);
    commandValueLabel.setAlignmentX(LEFT_ALIGNMENT);
    controlLabel.setAlignmentX(LEFT_ALIGNMENT);

    // CardPanel
    cardPanel = new JPanel(new CardLayout());

    for (Iterator<?> dev = devices.iterator(); dev.hasNext();) {
      TeldeLinDevice device = (TeldeLinDevice) dev.next();
      // The casts need getStatePanel and getCommandPanel to return JPanels, because the same
      // objects are later cast back to DeviceStatePanel and DeviceCommandPanel by position.
      cardPanel.add((JPanel) device.getStatePanel(), device.getName() + "STATE");
      cardPanel.add((JPanel) device.getCommandPanel(), device.getName() + "COMMAND");
    }

    JScrollPane cardPanelScroll = new JScrollPane(cardPanel);
    cardPanelScroll.setAlignmentX(LEFT_ALIGNMENT);

    // ComboBox mit Eintragen vorfuellen
    // Device
    String valueDevice;
    // "NULL" is the default that marks a missing key; when a device is stored, it is shown,
    // selected in the combo and its state card is displayed.
    if (!(valueDevice = settings.getProperty(address + "ValueDevice", "NULL")).equals("NULL")) {
      deviceField.setText(valueDevice);
      deviceCombo.setSelectedItem(valueDevice);

      // Panel anzeigen
      CardLayout cl = (CardLayout) cardPanel.getLayout();
      cl.show(cardPanel, valueDevice + "STATE");
    }

    // Source
    if (!(property = settings.getProperty(address + "ValueSource", "NULL")).equals("NULL")
        && !valueDevice.equals("NULL")) {
      sourceField.setText(property);

      // Shifting the index left by one doubles it: with the third device selected, index 2, this
      // gets component 4, its state panel, and component 5 would be its command panel.
      DeviceStatePanel statePanel = (DeviceStatePanel) cardPanel.getComponent((deviceCombo.getSelectedIndex() << 1));
      // The stored source is handed back to the state panel first, and the panel's value list then
      // fills the listen combo.
      statePanel.setStateListener(property);

      String[] valueNames = statePanel.getValueList();

      for (String valueName : valueNames) {
        sourceListenCombo.addItem(valueName);
      }
    } else {
      // With no stored source, or no stored device, there is nothing to listen to, so the combo
      // stays disabled.
      sourceListenCombo.setEnabled(false);
    }

    // SourceListen
    if ((property = settings.getProperty(address + "ValueListen", "NULL")).equals("NULL")) {
      sourceListenCombo.setSelectedItem(null);
    } else {
      try {
        // The stored value has the form "VALUE" plus a 1-based number, as written by
        // actionPerformed, so "VALUE3" loses its five-letter prefix and becomes index 2; a value
        // that fails to parse or is out of range is ignored.
        int selection = Integer.parseInt(property.substring(5)) - 1;
        sourceListenCombo.setSelectedIndex(selection);
      } catch (Exception e) {
      }
    }

    // Command
    commandFields = new ArrayList<JTextField>();
    JTextField commandField;

    if (!(property = settings.getProperty(address + "ValueCommand", "NULL")).equals("NULL")) {
      // Each space-separated token gets its own read-only field, 25 pixels high and as wide as its
      // text, with minimum, preferred and maximum size fixed so the box won't stretch it.
      String[] commandLabels = property.split(" ");
      for (String commandLabel : commandLabels) {
        commandField = new JTextField(commandLabel);
        commandField.setEditable(false);
        commandField.setPreferredSize(new Dimension((int) commandField.getPreferredSize().getWidth(), 25));
        commandField.setMaximumSize(commandField.getPreferredSize());
        commandField.setMinimumSize(commandField.getPreferredSize());
        commandFields.add(commandField);
      }

      // The parameter list is only loaded when a device is stored, taking the command card at
      // doubled index plus one.
      if (!valueDevice.equals("NULL")) {
        DeviceCommandPanel commandPanel = (DeviceCommandPanel) cardPanel
            .getComponent((deviceCombo.getSelectedIndex() << 1) + 1);
        commandPanel.setCommand(property);

        String[] paramNames = commandPanel.getParamList();
        for (String paramName : paramNames) {
          controlCombo.addItem(paramName);
        }
      }
    } else {
      controlCombo.setEnabled(false);
    }

    // control
    if ((property = settings.getProperty(address + "ValueControl", "NULL")).equals("NULL")) {
      controlCombo.setSelectedItem(null);
    } else {
      try {
        // The stored value has the form "PARAM" plus a 1-based number, so "PARAM1" becomes index
        // 0.
        int selection = Integer.parseInt(property.substring(5)) - 1;
        controlCombo.setSelectedIndex(selection);
      } catch (Exception e) {
      }
      // The command token at the same position as the chosen parameter is marked green, and the
      // size check keeps a parameter beyond the last token from indexing past the list.
      if (controlCombo.getSelectedIndex() >= 0 && commandFields.size() > controlCombo.getSelectedIndex()) {
        (commandFields.get(controlCombo.getSelectedIndex())).setBackground(Color.GREEN);
      }
    }

    // Hauptpanel
    JPanel leftPanel = new JPanel();
    leftPanel.setLayout(new BorderLayout());

    commandBox = Box.createHorizontalBox();
    commandBox.setBorder(null);
    commandBox.setMaximumSize(new Dimension(1500, 35));

    // The blank placeholder keeps the command row visible when there are no tokens.
    if (commandFields.size() > 0) {
      // die commandFields
      for (JTextField commandField2 : commandFields) {
        commandBox.add(commandField2);
        commandBox.add(Box.createHorizontalStrut(1));
      }
    } else {
      // dummy
      JTextField emptyCommandField = new JTextField("     ");
      emptyCommandField.setEditable(false);
      emptyCommandField.setPreferredSize(new Dimension((int) emptyCommandField.getPreferredSize().getWidth(), 25));
      emptyCommandField.setMaximumSize(new Dimension(emptyCommandField.getPreferredSize()));
      commandBox.add(emptyCommandField);
    }

    commandBox.setAlignmentX(LEFT_ALIGNMENT);

    // Panel links, welches Source und Feinsteuerung verwaltet
    Box leftBox = Box.createVerticalBox();
    leftBox.setBorder(BorderFactory.createEtchedBorder());
    leftBox.add(Box.createVerticalStrut(10));
    leftBox.add(deviceValueLabel);
    leftBox.add(Box.createVerticalStrut(5));
    leftBox.add(deviceField);
    leftBox.add(Box.createVerticalStrut(30));
    leftBox.add(sourceValueLabel);
    leftBox.add(Box.createVerticalStrut(5));
    leftBox.add(sourceField);
    leftBox.add(Box.createVerticalStrut(10));
    leftBox.add(listenLabel);
    leftBox.add(Box.createVerticalStrut(5));
    leftBox.add(sourceListenCombo);
    leftBox.add(Box.createVerticalStrut(50));
    leftBox.add(commandValueLabel);
    leftBox.add(Box.createVerticalStrut(5));
    leftBox.add(commandBox);
    leftBox.add(Box.createVerticalStrut(10));
    leftBox.add(controlLabel);
    leftBox.add(Box.createVerticalStrut(5));
    leftBox.add(controlCombo);
    leftBox.add(Box.createVerticalGlue());

    // Panel rechts, welches die Devices verwaltet
    Box rightBox = Box.createVerticalBox();
    rightBox.setBorder(BorderFactory.createEtchedBorder());
    rightBox.add(deviceLabel);
    rightBox.add(Box.createVerticalStrut(5));
    rightBox.add(deviceCombo);
    rightBox.add(Box.createVerticalStrut(10));
    rightBox.add(sourceRadio);
    rightBox.add(commandRadio);
    rightBox.add(Box.createVerticalStrut(10));
    rightBox.add(cardPanelScroll);
    rightBox.add(Box.createVerticalStrut(10));
    rightBox.add(setSourceButton);
    rightBox.add(setCommandButton);
    rightBox.add(Box.createVerticalStrut(10));

    setCommandButton.setVisible(false);

    // Listener
    deviceCombo.addActionListener(this);
    sourceRadio.addActionListener(this);
    commandRadio.addActionListener(this);
    setSourceButton.addActionListener(this);
    setCommandButton.addActionListener(this);
    sourceListenCombo.addActionListener(this);
    controlCombo.addActionListener(this);
    closeButton.addActionListener(this);

    // SplitPane
    JSplitPane valueSplitPane = new JSplitPane();
    valueSplitPane.setResizeWeight(0.5);
    valueSplitPane.setLeftComponent(leftBox);
    valueSplitPane.setRightComponent(rightBox);

    // Hauptpanel
    leftPanel.add(valueSplitPane, BorderLayout.CENTER);

    // Titel
    Box titleBox = Box.createVerticalBox();
    // The slider's address, in bold, serves as the heading above the split pane.
    JLabel deviceNameLabel = new JLabel("<html><b>" + address + "<html>");
    deviceNameLabel.setHorizontalAlignment(JLabel.CENTER);

    titleBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
    titleBox.add(deviceNameLabel, BorderLayout.NORTH);
    titleBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
    leftPanel.add(titleBox, BorderLayout.NORTH);

    // Buttons
    Box btnBox1 = Box.createHorizontalBox();
    btnBox1.add(Box.createHorizontalGlue());
    btnBox1.add(closeButton);
    btnBox1.add(Box.createHorizontalGlue());

    Box btnBox3 = Box.createVerticalBox();
    btnBox3.add(Box.createVerticalStrut(20));
    btnBox3.add(btnBox1);
    btnBox3.add(Box.createVerticalStrut(10));
    leftPanel.add(btnBox3, BorderLayout.SOUTH);

    // Panel dem Fenster zuweisen
    addWindowListener(new ValueFrameCloseListener(this));
    setTitle(i18n.getString("ValueFrame.Title"));
    add(new JScrollPane(leftPanel));
    pack();
    setIconImage(new ImageIcon(getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage());
    setLocationRelativeTo(null);
    // The frame is sized by pack, centred on screen and shown as the last step of construction.
    setVisible(true);

  }

  // Moves the slider's state-listener registration from the previously stored device to the named
  // one, then stores the new name; the old name is read from the settings before it is
  // overwritten, and only the first device with a matching name is affected.
  private void selectDevice(String name) {
    String oldDevice = settings.getProperty(address + "ValueDevice", "NULL");
    String from = sourceField.getText();

    if (!oldDevice.equals("NULL")) {
      for (Iterator<?> dev = devices.iterator(); dev.hasNext();) {
        TeldeLinDevice device = (TeldeLinDevice) dev.next();
        if (device.getName().equals(oldDevice)) {
          device.removeStateListener(slider);
          break;
        }
      }
    }

    if (name == null && name.equals("")) {
      settings.remove(address + "ValueDevice");
    } else {
      if (from != null || !from.equals("")) {
        for (Iterator<?> dev = devices.iterator(); dev.hasNext();) {
          TeldeLinDevice device = (TeldeLinDevice) dev.next();
          if (device.getName().equals(name)) {
            device.addStateListener(slider);
            break;
          }
        }
      }

      // Stored only after the listener has been moved, so the next call finds this name as the old
      // device.
      settings.setProperty(address + "ValueDevice", name);
    }
  }

  public final void actionPerformed(ActionEvent ae) {
    Object source = ae.getSource();

    // Changing the browsed device keeps the current mode and shows that device's state or command
    // card.
    if (source == deviceCombo) {
      String card = "STATE";

      if (commandRadio.isSelected()) {
        card = "COMMAND";
      }

      CardLayout cl = (CardLayout) cardPanel.getLayout();
      // The card name is built the same way as in buildUi, by appending the mode to the device
      // name.
      cl.show(cardPanel, (String) deviceCombo.getSelectedItem() + card);

    } else if (source == sourceRadio) {
      CardLayout cl = (CardLayout) cardPanel.getLayout();
      cl.show(cardPanel, (String) deviceCombo.getSelectedItem() + "STATE");

      setSourceButton.setVisible(true);
      setCommandButton.setVisible(false);

    } else if (source == commandRadio) {
      CardLayout cl = (CardLayout) cardPanel.getLayout();
      cl.show(cardPanel, (String) deviceCombo.getSelectedItem() + "COMMAND");

      setSourceButton.setVisible(false);
      setCommandButton.setVisible(true);

    } else if (source == setSourceButton) {
      // Applying a source binds the browsed device in source mode; if the device changes, the
      // command binding and its stored keys are cleared.
      updating = false;

      String tmp;

      // Device setzen
      if (!(tmp = (String) deviceCombo.getSelectedItem()).equals(deviceField.getText())) {
        deviceField.setText(tmp);

        controlCombo.removeAllItems();
        controlCombo.setSelectedItem(null);
        controlCombo.setEnabled(false);

        commandFields.clear();

        JTextField emptyCommandField = new JTextField("     ");
        emptyCommandField.setEditable(false);
        emptyCommandField.setPreferredSize(new Dimension((int) emptyCommandField.getPreferredSize().getWidth(), 25));
        emptyCommandField.setMaximumSize(new Dimension(emptyCommandField.getPreferredSize()));

        commandBox.removeAll();
        commandBox.add(Box.createHorizontalStrut(5));
        commandBox.add(emptyCommandField);

        commandBox.revalidate();

        settings.remove(address + "ValueCommand");
        settings.remove(address + "ValueControl");

        // Called after the command keys are removed; it reads the old ValueDevice itself, so the
        // settings must not be updated before this call.
        selectDevice(tmp);
      }

      // Source setzen
      DeviceStatePanel statePanel = (DeviceStatePanel) cardPanel.getComponent((deviceCombo.getSelectedIndex() << 1));
      String stateListener = statePanel.getStateListener();

      sourceField.setText(stateListener);
      settings.setProperty(address + "ValueSource", stateListener);

      sourceListenCombo.setEnabled(true);
      sourceListenCombo.removeAllItems();

      String[] valueNames = statePanel.getValueList();

      for (String valueName : valueNames) {
        sourceListenCombo.addItem(valueName);
      }

      // No listen value is chosen after the refill, and since updating is false here the refill's
      // events don't write ValueListen.
      sourceListenCombo.setSelectedItem(null);

      updating = true;
    } else if (source == setCommandButton) {
      // Applying a command mirrors the source branch: a device change clears the source binding
      // and its keys before the device is rebound.
      updating = false;

      String tmp;

      // Device setzen
      if (!(tmp = (String) deviceCombo.getSelectedItem()).equals(deviceField.getText())) {
        deviceField.setText(tmp);

        sourceField.setText("");
        sourceListenCombo.removeAllItems();
        sourceListenCombo.setSelectedItem(null);
        sourceListenCombo.setEnabled(false);

        settings.remove(address + "ValueSource");
        settings.remove(address + "ValueListen");

        selectDevice(tmp);
      }

      // Command setzen
      DeviceCommandPanel commandPanel = (DeviceCommandPanel) cardPanel
          .getComponent((deviceCombo.getSelectedIndex() << 1) + 1);
      // The command comes from the browsed device's command panel at doubled index plus one and is
      // stored right away.
      String command = commandPanel.getCommand();

      settings.setProperty(address + "ValueCommand", command);

      commandFields.clear();
      controlCombo.setEnabled(true);
      controlCombo.removeAllItems();

      String[] paramNames = commandPanel.getParamList();

      for (String paramName : paramNames) {
        controlCombo.addItem(paramName);
      }

      // Only a non-empty command is split into token fields; otherwise the placeholder is shown
      // and the parameter combo is disabled.
      if (command != null && !command.equals("")) {
        String[] commandLabels = command.split(" ");
        for (String commandLabel : commandLabels) {
          JTextField commandField = new JTextField(commandLabel);
          commandField.setEditable(false);
          commandField.setPreferredSize(new Dimension((int) commandField.getPreferredSize().getWidth(), 25));
          commandField.setMaximumSize(commandField.getPreferredSize());
          commandField.setMinimumSize(commandField.getPreferredSize());
          commandFields.add(commandField);
        }
      }

      commandBox.removeAll();

      if (commandFields.size() > 0) {
        // die commandFields
        for (JTextField commandField2 : commandFields) {
          commandBox.add(commandField2);
          commandBox.add(Box.createHorizontalStrut(1));
        }
      } else {
        // dummy
        JTextField emptyCommandField = new JTextField("     ");
        emptyCommandField.setEditable(false);
        emptyCommandField.setPreferredSize(new Dimension((int) emptyCommandField.getPreferredSize().getWidth(), 25));
        emptyCommandField.setMaximumSize(new Dimension(emptyCommandField.getPreferredSize()));
        commandBox.add(emptyCommandField);

        controlCombo.setSelectedItem(null);
        controlCombo.setEnabled(false);
      }

      // Feinabstimmung
      controlCombo.setSelectedItem(null);

      for (JTextField commandField : commandFields) {
        commandField.setBackground(UIManager.getColor("TextField.background"));
      }

      // The box's children were replaced after the window was shown, so it must be laid out and
      // painted again.
      commandBox.revalidate();
      commandBox.repaint();

      updating = true;
    } else if (source == sourceListenCombo) {
      // Refills made by code and cleared selections are skipped; a user pick at index 0 is stored
      // as "VALUE1", the form buildUi parses back.
      if (updating && sourceListenCombo.getSelectedItem() != null) {
        settings.setProperty(address + "ValueListen", "VALUE" + (sourceListenCombo.getSelectedIndex() + 1));
      }
    } else if (source == controlCombo) {
      if (updating && controlCombo.getSelectedItem() != null) {

        // Every token goes back to the look-and-feel text field colour before the one matching the
        // new parameter is marked.
        if (commandFields.size() > 0) {
          for (JTextField commandField : commandFields) {
            commandField.setBackground(UIManager.getColor("TextField.background"));
          }
        }

        if (commandFields.size() > controlCombo.getSelectedIndex()) {
          (commandFields.get(controlCombo.getSelectedIndex())).setBackground(Color.GREEN);
        }

        // Stored as "PARAM" plus the 1-based position, so the third entry becomes "PARAM3".
        settings.setProperty(address + "ValueControl", "PARAM" + (controlCombo.getSelectedIndex() + 1));
      }
    } else if (source == closeButton) {
      close();
    }
  }

  // Hides and disposes the frame, then has the slider drop its reference to it; both the close
  // button and the window listener end here.
  public final void close() {
    this.setVisible(false);
    this.dispose();
    slider.clearValueFrame();
  }
}
