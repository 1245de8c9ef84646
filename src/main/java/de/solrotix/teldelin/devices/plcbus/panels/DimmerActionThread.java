/*
 * Carries out a dimmer frame button action on its own thread, started by its constructor. run
 * compares the event source with the owning DimmerSetupFrame's request and set buttons. A request
 * asks the PLCBUS object for the dimmer status and writes brightness and fade rate, or an off or
 * error message, into the frame's fields. A set parses and range-checks both fields and sends a
 * preset dim command. The thread reads and writes the frame's package-visible fields directly, and
 * neither branch acts when the frame has no unit code.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import java.awt.AWTEvent;
import java.util.ResourceBundle;

final class DimmerActionThread extends Thread {
  private AWTEvent event;
  private DimmerSetupFrame frame;

  public DimmerActionThread(DimmerSetupFrame setup, AWTEvent event) {
    this.frame = setup;
    this.event = event;
    // Because the thread starts here, constructing the object is the whole call; run begins at
    // once with both fields already set.
    this.start();
  }

  @Override
  public final void run() {
    Object src = this.event.getSource();

    /* state request */
    if ((src == this.frame.stateRequestButton) && (this.frame.unitCode != null)) {
      int[] dimmerStatus = this.frame.plcbus.requestStatus(this.frame.userCode, this.frame.unitCode, this.frame.phase);
      // Element 0 of the status picks the case: above zero shows elements 1 and 2, zero shows the
      // off message, and below zero shows the error message.
      if (dimmerStatus[0] > 0) {
        this.frame.brightnessField.setText(String.valueOf(dimmerStatus[1]));
        this.frame.fadeRateField.setText(String.valueOf(dimmerStatus[2]));
      }

      if (dimmerStatus[0] == 0) {
        ResourceBundle bundle = this.frame.plcbus.getBundle();
        this.frame.brightnessField.setText(bundle.getString("SetupDim.Message.DimOFF"));
        this.frame.fadeRateField.setText(bundle.getString("SetupDim.Message.DimOFF"));
      }
      else if (dimmerStatus[0] < 0) {
        ResourceBundle bundle = this.frame.plcbus.getBundle();
        this.frame.brightnessField.setText(bundle.getString("SetupDim.Message.DimError"));
        this.frame.fadeRateField.setText(bundle.getString("SetupDim.Message.DimError"));
      }
      // Clears any error marks left by an earlier set attempt.
      this.frame.brightnessStatusLabel.setText(" ");
      this.frame.fadeRateStatusLabel.setText(" ");
      return;
    }

    /* state set */
    if ((src == this.frame.stateSetButton) && (this.frame.unitCode != null)) {
      boolean error = false;
      boolean fadeError = false;
      int brightnessValue = 0;
      int fadeRateValue = 0;
      try {
        brightnessValue = Integer.parseInt(this.frame.brightnessField.getText());
      }
      catch (Exception exc) {
        error = true;
      }
      // A value that parses but lies outside 0 to 100 counts as invalid, e.g. 120; unparseable
      // text keeps 0 but is already flagged.
      if ((brightnessValue > 100) || (brightnessValue < 0)) {
        error = true;
      }
      if (error) {
        this.frame.brightnessStatusLabel.setText(this.frame.plcbus.getBundle().getString("SetupDim.Message.DimError"));
      }
      else {
        this.frame.brightnessStatusLabel.setText(" ");
      }
      try {
        fadeRateValue = Integer.parseInt(this.frame.fadeRateField.getText());
      }
      catch (Exception exc) {
        fadeError = true;
      }
      if ((fadeRateValue > 100) || (fadeRateValue < 0)) {
        fadeError = true;
      }
      if (fadeError) {
        this.frame.fadeRateStatusLabel.setText(this.frame.plcbus.getBundle().getString("SetupDim.Message.DimError"));
      }
      else {
        this.frame.fadeRateStatusLabel.setText(" ");
      }
      // The command goes out only when both fields passed, so one bad field blocks the whole
      // preset.
      if ((!error) && (!fadeError)) {
        this.frame.plcbus.presetDim(this.frame.userCode, this.frame.unitCode, brightnessValue, fadeRateValue, this.frame.phase);
      }
    }
  }
}
