/*
 * Handles a request or set press from the dimmer setup frame on a separate thread started by the
 * constructor, reading and writing the frame's package-private fields directly. A request fills
 * the brightness and fade rate fields from requestStatus, or shows an off or error caption. A set
 * press checks both fields as whole numbers from 0 to 100 and calls presetDim only when both pass.
 * Both branches return at once when the frame has no address.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import java.awt.AWTEvent;
import java.util.ResourceBundle;

/**
 * Action thread for <code>DimSetupFrame</code>.
 */
final class DimSetupActionThread extends Thread {
    /**
     * The action event.
     */
    private AWTEvent e;
    /**
     * The owner frame.
     */
    private DimSetupFrame frame;

    /**
     * Create and start the action thread.
     *
     * @param owner The owner frame.
     * @param evt   The action event.
     */
    public DimSetupActionThread(DimSetupFrame owner, AWTEvent evt) {
        this.frame = owner;
        this.e = evt;
        start();
    }

    public final void run() {
        Object source = e.getSource();
        if (source == frame.stateRequestButton) {
            if (frame.address == null) return;
            int[] status = frame.bus.requestStatus(frame.userCode, frame.address, frame.phase);
            // The sign of status[0] picks the outcome: a positive value copies status[1] and
            // status[2] into the fields, zero shows the off caption, and a negative value shows
            // the error caption.
            if (status[0] > 0) {
                frame.brightnessField.setText(String.valueOf(status[1]));
                frame.fadeRateField.setText(String.valueOf(status[2]));
            }
            if (status[0] == 0) {
                ResourceBundle rb = frame.bus.getBundle();
                frame.brightnessField.setText(rb.getString("SetupDim.Message.DimOFF"));
                frame.fadeRateField.setText(rb.getString("SetupDim.Message.DimOFF"));
            } else if (status[0] < 0) {
                ResourceBundle rb = frame.bus.getBundle();
                frame.brightnessField.setText(rb.getString("SetupDim.Message.DimError"));
                frame.fadeRateField.setText(rb.getString("SetupDim.Message.DimError"));
            }
            // The status labels are reset to a single space rather than emptied, which keeps their
            // height in the grid.
            frame.brightnessStatusLabel.setText(" ");
            frame.fadeRateStatusLabel.setText(" ");
        } else if (source == frame.stateSetButton) {
            if (frame.address == null) return;
            boolean brightnessFailure = false;
            boolean fadeRateFailure = false;
            int brightnessLevel = 0;
            int fadeRate = 0;

            // handle brightness
            try {
                brightnessLevel = Integer.parseInt(frame.brightnessField.getText());
            } catch (Exception ex) {
                brightnessFailure = true;
            }
            // A parse failure leaves the value at 0, which is in range, so the flag set in the
            // catch is what marks it; "150" parses but fails this test.
            if (brightnessLevel > 100 || brightnessLevel < 0) brightnessFailure = true;

            if (brightnessFailure == true) {
                frame.brightnessStatusLabel.setText(frame.bus.getBundle().getString("SetupDim.Message.DimError"));
            } else {
                frame.brightnessStatusLabel.setText(" ");
            }

            // handle fade rate
            try {
                fadeRate = Integer.parseInt(frame.fadeRateField.getText());
            } catch (Exception ex) {
                fadeRateFailure = true;
            }
            if (fadeRate > 100 || fadeRate < 0) fadeRateFailure = true;

            if (fadeRateFailure == true) {
                frame.fadeRateStatusLabel.setText(frame.bus.getBundle().getString("SetupDim.Message.DimError"));
            } else {
                frame.fadeRateStatusLabel.setText(" ");
            }

            // set values
            if (brightnessFailure == false && fadeRateFailure == false) {
                frame.bus.presetDim(frame.userCode, frame.address, brightnessLevel, fadeRate, frame.phase);
            }
        }
    }

}
