/*
 * Shows a window for one dimmer with brightness and fade rate fields, a status label beside each,
 * and close, request and set buttons. Request and set clicks are handed to a new
 * DimmerActionThread, which reads and writes this frame's package-visible fields; close goes
 * through close(). While open, the frame is registered with the PLCBUS object as a state listener
 * and copies matching dimmer state events into the fields. The layout is built and the window
 * shown during construction.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import de.solrotix.teldelin.devices.plcbus.PLCBUS;
import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;
import de.solrotix.utilities.config.Settings;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class DimmerSetupFrame extends JFrame implements StateListener, ActionListener {

  /**
   * Package-visible so DimmerActionThread can read the input and show results and error marks.
   */
  JTextField brightnessField;
  JTextField fadeRateField;
  JLabel brightnessStatusLabel;
  JLabel fadeRateStatusLabel;
  private JButton closeButton;
  JButton stateRequestButton;
  JButton stateSetButton;
  Settings settings;
  private String name;
  /**
   * Address parts passed unchanged to the PLCBUS status and preset calls; a null unit code
   * disables both actions.
   */
  String userCode;
  String unitCode;
  String phase;
  private String brightness;
  private String fadeRate;
  PLCBUS plcbus;

  public DimmerSetupFrame(String deviceName, String deviceDetails,
                          String userCode, String unitCode,String phase,
                          String brightness, String fadeRate, Settings settings,
                          PLCBUS plcBusRF) {
    super();
    this.settings = settings;
    this.plcbus = plcBusRF;
    this.plcbus.getName();
    this.name = deviceDetails;
    this.userCode = userCode;
    this.unitCode = unitCode;
    this.phase = phase;
    this.brightness = brightness;
    this.fadeRate = fadeRate;
    this.createLayout();
  }

  private void createLayout() {
    ResourceBundle bundle = this.plcbus.getBundle();

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());

    JPanel centerPanel = new JPanel();
    centerPanel.setLayout(new GridLayout(5, 4));

    this.brightnessField = new JTextField(this.brightness);
    this.brightnessStatusLabel = new JLabel(" ");
    this.fadeRateField = new JTextField(this.fadeRate);
    this.fadeRateStatusLabel = new JLabel(" ");

    // Fills 14 of the 20 grid cells with blanks, and the six inserts below bring the count to 20.
    // With four columns, indices 5 to 7 land in row 1, columns 1 to 3. After that insert, indices
    // 13 to 15 land in row 3, columns 1 to 3.
    for (int k = 0; k < 14; k++) {
      centerPanel.add(new JLabel(" "));
    }

    centerPanel.add(new JLabel(bundle.getString("SetupDim.Label.Brightness")), 5);
    centerPanel.add(this.brightnessField, 6);
    centerPanel.add(this.brightnessStatusLabel, 7);

    centerPanel.add(new JLabel(bundle.getString("SetupDim.Label.FadeRate")), 13);
    centerPanel.add(this.fadeRateField, 14);
    centerPanel.add(this.fadeRateStatusLabel, 15);

    mainPanel.add(centerPanel, BorderLayout.CENTER);

    JPanel lowerPanel = new JPanel();
    this.closeButton = new JButton(bundle.getString("SetupDim.Button.FrameClose"));
    this.stateRequestButton = new JButton(bundle.getString("SetupDim.Button.StateReqest"));
    this.stateSetButton = new JButton(bundle.getString("SetupDim.Button.StateSet"));
    lowerPanel.add(this.closeButton);
    lowerPanel.add(this.stateRequestButton);
    lowerPanel.add(this.stateSetButton);

    mainPanel.add(lowerPanel, BorderLayout.SOUTH);

    Box deviceBox = Box.createVerticalBox();
    String code = "[" + this.userCode + "]";
    // The bracketed user code is left out when it equals the stored _UserCode setting under this
    // frame's name (default FF); userCode must not be null here.
    if (this.userCode.equals(this.settings.getProperty(this.name + "_UserCode", "FF"))) {
      code = "";
    }

    JLabel stateLabel = new JLabel("<html><center><b>" + this.name + "<br>PLC-BUS:  " + code + " " + this.unitCode + "<html>");
    stateLabel.setHorizontalAlignment(JLabel.CENTER);

    deviceBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
    deviceBox.add(stateLabel, BorderLayout.NORTH);
    deviceBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);

    mainPanel.add(deviceBox, BorderLayout.NORTH);

    // Without a unit address there is nothing to query, so the fields show a message and both
    // actions are disabled.
    if (this.unitCode == null) {
      this.brightnessField.setText(bundle.getString("SetupDim.Message.NoAddress"));
      this.fadeRateField.setText("");
      this.brightnessField.setEnabled(false);
      this.fadeRateField.setEnabled(false);
      this.stateRequestButton.setEnabled(false);
      this.stateSetButton.setEnabled(false);

    }

    // Registered here and removed only in close, so every way of closing the window must go
    // through close.
    this.plcbus.addStateListener(this);

    this.closeButton.addActionListener(this);
    this.stateRequestButton.addActionListener(this);
    this.stateSetButton.addActionListener(this);
    this.addWindowListener(new DimmerFrameCloser(this));

    this.setTitle(bundle.getString("SetupDim.Title"));

    this.add(mainPanel);
    this.pack();
    this.setIconImage(new ImageIcon(this.getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage());
    this.setResizable(false);
    this.setLocationRelativeTo(null);
    this.setVisible(true);
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    Object src = event.getSource();
    // Close runs on the event thread; the other buttons go to a new thread so the bus round trip
    // does not block the window.
    if (src == this.closeButton) {
      this.close();
    }
    else new DimmerActionThread(this, event);
  }

  @Override
  public final void statePerformed(StateEvent stateEvent) {
    Object src = stateEvent.getSource();
    // Events are matched by source string, e.g. user code FF and unit A1 give FF-A1-DIMSTATE;
    // other sources are ignored.
    String identifier = this.userCode + "-" + this.unitCode + "-DIMSTATE";
    if (src.equals(identifier)) {
      // A true state shows event values 1 and 2 as brightness and fade rate; false shows the off
      // message in both fields.
      if (stateEvent.getState()) {
        this.brightnessField.setText(stateEvent.getValue(1));
        this.fadeRateField.setText(stateEvent.getValue(2));
      }
      else {
        ResourceBundle bundle = this.plcbus.getBundle();
        this.brightnessField.setText(bundle.getString("SetupDim.Message.DimOFF"));
        this.fadeRateField.setText(bundle.getString("SetupDim.Message.DimOFF"));
      }
    }
  }

  public final void close() {
    // Unregisters before disposing, so no further state events reach the closed frame.
    this.plcbus.removeStateListener(this);
    this.setVisible(false);
    this.dispose();
  }
}
