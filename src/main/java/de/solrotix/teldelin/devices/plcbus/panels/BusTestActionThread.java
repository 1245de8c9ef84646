/*
 * Handles one action from the bus test panel on its own thread, which the constructor starts, so
 * the caller returns at once. run() compares the event source by reference with the panel's
 * components and takes one of four paths. It may refresh the panel fields, read 16 unit states and
 * show them in a new window, send a text command through the bus's commandPerformed, or open or
 * re-show the dimmer setup frame kept in the panel's ownerFrame field. The event is captured at
 * construction, but every panel field is read only when run() executes.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Action thread for <code>PLCBUSTestPanel</code>.
 */
final class BusTestActionThread extends Thread {
    /**
     * The action event.
     */
    private AWTEvent e;
    /**
     * The parente test panel.
     */
    private PLCBUSTestPanel pTestPanel;

    /**
     * Create the action thread.
     *
     * @param parent The parent test panel.
     * @param event  The action event.
     */
    public BusTestActionThread(PLCBUSTestPanel parent, AWTEvent event) {
        // Both fields are assigned before start() so the new thread sees them; because start() is
        // called here, each instance handles exactly one event.
        this.pTestPanel = parent;
        this.e = event;
        start();
    }

    public final void run() {
        // Sources are matched by identity against the panel's components, so an event from any
        // other component falls through every branch and does nothing.
        Object source = e.getSource();
        if (source == pTestPanel.unitCodeBox) {
            // refresh fields
            PLCBUSTestPanel.refreshFields(pTestPanel);
        } else if (source == pTestPanel.getAllIdPulseButton) {
            // all module ID´s
            int[] status = pTestPanel.plcbus.readUnitStates(pTestPanel.userCodeField.getText(), pTestPanel.getAddress(), pTestPanel.getPhaseCode());
            // A null result shows no window; the loop reads status[0] to status[15], so a non-null
            // array is expected to hold at least 16 entries.
            if (status != null) {
                JPanel panel = new JPanel();
                // Two rows of eight cells give one label per unit, 16 in all.
                panel.setLayout(new GridLayout(2, 8));
                final JLabel[] receivedLabels = new JLabel[16];
                for (int i = 0; i < 16; i++) {
                    // The text is the selected home code item followed by the 1-based unit number,
                    // e.g. with "A" selected and i = 4 the label reads "A5".
                    receivedLabels[i] = new JLabel(pTestPanel.homeCodeBox.getSelectedItem() + String.valueOf(i + 1));
                    receivedLabels[i].setHorizontalAlignment(JLabel.CENTER);
                    receivedLabels[i].setPreferredSize(new Dimension(35, 35));
                    // A label must be opaque for its background colour to be painted; otherwise
                    // the highlight would not show.
                    receivedLabels[i].setOpaque(true);
                    // Only entries equal to 1 are highlighted; any other value keeps the default
                    // background.
                    if (status[i] == 1) receivedLabels[i].setBackground(Color.RED);
                    panel.add(receivedLabels[i]);
                }
                JFrame feedbackFrame = new JFrame(pTestPanel.plcbus.getBundle().getString("BusTest.FeedbackFrame.GetAllIDPulse.Title"));
                Box box = Box.createVerticalBox();
                String phase;
                // Phase code "1" picks the one-phase caption; every other code gets the
                // three-phase caption.
                if (pTestPanel.getPhaseCode().equals("1")) phase = pTestPanel.plcbus.getBundle().getString("BusTest.Button.OnePhase");
                else phase = pTestPanel.plcbus.getBundle().getString("BusTest.Button.ThreePhase");
                JLabel uc = new JLabel(pTestPanel.plcbus.getBundle().getString("BusTest.Label.UserCode") + " : " + pTestPanel.userCodeField.getText() + "  " + phase);
                uc.setHorizontalAlignment(JLabel.CENTER);
                // The caption and the grid both get centre X alignment so the vertical box lines
                // them up on one axis.
                uc.setAlignmentX(0.5f);
                panel.setAlignmentX(0.5f);
                box.add(uc);
                box.add(panel);
                // Closing disposes only this result window; each press builds a new, independent
                // frame.
                feedbackFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                feedbackFrame.add(box);
                feedbackFrame.pack();
                feedbackFrame.setIconImage(new ImageIcon(this.getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage());
                // A null reference component centres the window on the screen.
                feedbackFrame.setLocationRelativeTo(null);
                feedbackFrame.setVisible(true);
            }
        } else if (source == pTestPanel.getOnIdPulseButton) {
            // all enabled module ID´s
            int[] status = pTestPanel.plcbus.readAndNotifyStates(pTestPanel.userCodeField.getText(), pTestPanel.getAddress(), pTestPanel.getPhaseCode());
            if (status != null) {
                JPanel panel = new JPanel();
                panel.setLayout(new GridLayout(2, 8));
                final JLabel[] receivedLabels = new JLabel[16];
                for (int i = 0; i < 16; i++) {
                    receivedLabels[i] = new JLabel(pTestPanel.homeCodeBox.getSelectedItem() + String.valueOf(i + 1));
                    receivedLabels[i].setHorizontalAlignment(JLabel.CENTER);
                    receivedLabels[i].setPreferredSize(new Dimension(35, 35));
                    receivedLabels[i].setOpaque(true);
                    // Entries equal to 1 turn green; all others keep the default background.
                    if (status[i] == 1) receivedLabels[i].setBackground(Color.GREEN);
                    panel.add(receivedLabels[i]);
                }
                JFrame feedbackFrame = new JFrame(pTestPanel.plcbus.getBundle().getString("BusTest.FeedbackFrame.GetOnIDPulse.Title"));
                Box box = Box.createVerticalBox();
                String phase;
                if (pTestPanel.getPhaseCode().equals("1")) phase = pTestPanel.plcbus.getBundle().getString("BusTest.Button.OnePhase");
                else phase = pTestPanel.plcbus.getBundle().getString("BusTest.Button.ThreePhase");
                JLabel uc = new JLabel(pTestPanel.plcbus.getBundle().getString("BusTest.Label.UserCode") + " : " + pTestPanel.userCodeField.getText() + "  " + phase);
                uc.setHorizontalAlignment(JLabel.CENTER);
                uc.setAlignmentX(0.5f);
                panel.setAlignmentX(0.5f);
                box.add(uc);
                box.add(panel);
                feedbackFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                feedbackFrame.add(box);
                feedbackFrame.pack();
                feedbackFrame.setIconImage(new ImageIcon(this.getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage());
                feedbackFrame.setLocationRelativeTo(null);
                feedbackFrame.setVisible(true);
            }
        } else if (source == pTestPanel.getSignalStrengthButton) {
            // get signal strength
            pTestPanel.plcbus.commandPerformed("GETSIGNAL " + pTestPanel.userCodeField.getText() + " " + pTestPanel.getAddress() + " " + pTestPanel.getPhaseCode());
        } else if (source == pTestPanel.getNoiseStrengthButton) {
            // get channel noise
            pTestPanel.plcbus.commandPerformed("GETNOISE " + pTestPanel.userCodeField.getText() + " " + pTestPanel.getAddress() + " " + pTestPanel.getPhaseCode());
        } else if (source == pTestPanel.unitOnButton) {
            // unit ON
            pTestPanel.plcbus.commandPerformed("ON " + pTestPanel.userCodeField.getText() + " " + pTestPanel.getAddress() + " " + pTestPanel.getPhaseCode());
        } else if (source == pTestPanel.unitOffButton) {
            // unit OFF
            pTestPanel.plcbus.commandPerformed("OFF " + pTestPanel.userCodeField.getText() + " " + pTestPanel.getAddress() + " " + pTestPanel.getPhaseCode());
        } else if (source == pTestPanel.statusRequestButton) {
            // request Status
            PLCBUSTestPanel.refreshFields(pTestPanel);
        } else if (source == pTestPanel.setupDimmerButton) {
            // The dimmer frame is built on the first press and again after it was closed. Other
            // presses bring the same frame back.
            if (pTestPanel.ownerFrame == null || !pTestPanel.ownerFrame.isDisplayable()) {
                // abduse PLCBUS setup Dimmer frame to control the modul´s dimmer state
                String pC = "1";
                // Here the phase is taken from the three-phase radio button rather than
                // getPhaseCode(): selected gives "3", otherwise "1".
                if (pTestPanel.threePhaseButton.isSelected()) pC = "3";
                String bL;
                // Only the last space-separated token is kept, so a field reading "Level 50"
                // yields "50".
                String[] split = pTestPanel.brightLevelField.getText().split(" ");
                // A text with no space splits into one token, which is used whole; an empty field
                // gives an empty string.
                if (split.length > 1) bL = split[split.length - 1];
                else bL = split[0];
                String fR;
                // The fade rate field is reduced in the same way, e.g. "Rate 20" gives "20".
                split = pTestPanel.fadeRateField.getText().split(" ");
                if (split.length > 1) fR = split[split.length - 1];
                else fR = split[0];
                // The new frame's constructor lays it out and shows it; storing it in ownerFrame
                // lets later presses reuse it. The address is the home code item joined to the
                // unit code item, so it is not null and the frame's buttons stay enabled.
                pTestPanel.ownerFrame = new DimSetupFrame("", "", pTestPanel.userCodeField.getText(), (String) pTestPanel.homeCodeBox.getSelectedItem() + (String) pTestPanel.unitCodeBox.getSelectedItem(), pC, bL, fR, pTestPanel.settings, pTestPanel.plcbus);
            } else {
                // show the frame
                pTestPanel.ownerFrame.setVisible(true);
                // NORMAL restores a minimised frame before it is raised, so the user sees it even
                // if it was iconified.
                pTestPanel.ownerFrame.setExtendedState(JFrame.NORMAL);
                pTestPanel.ownerFrame.toFront();
            }
        } else if (source == pTestPanel.unitBrightButton) {
            // Bright 3 pulses
            pTestPanel.plcbus.commandPerformed("BRIGHT " + pTestPanel.userCodeField.getText() + " " + pTestPanel.getAddress() + " " + pTestPanel.getPhaseCode() + " 3");
        } else if (source == pTestPanel.unitFadeStopButton) {
            // FadeStop
            pTestPanel.plcbus.commandPerformed("STOP " + pTestPanel.userCodeField.getText() + " " + pTestPanel.getAddress() + " " + pTestPanel.getPhaseCode());
        } else if (source == pTestPanel.unitDimButton) {
            // Dim 3 pulses
            pTestPanel.plcbus.commandPerformed("DIM " + pTestPanel.userCodeField.getText() + " " + pTestPanel.getAddress() + " " + pTestPanel.getPhaseCode() + " 3");
        }
    }

}
