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

/**
 * A Frame to setup PLCBUS Dim-Units.
 */
public final class DimSetupFrame extends JFrame implements StateListener, ActionListener {

    /**
     * TextField for brightness level.
     */
    JTextField brightnessField;

    /**
     * TextField for fade rate.
     */
    JTextField fadeRateField;

    /**
     * Label for status brightness.
     */
    JLabel brightnessStatusLabel;

    /**
     * Label for status fade rate.
     */
    JLabel fadeRateStatusLabel;

    /**
     * Button to close this frame.
     */
    private JButton closeButton;

    /**
     * Button to request the dimmer state.
     */
    JButton stateRequestButton;

    /**
     * Button to set dimmer settings.
     */
    JButton stateSetButton;

    /**
     * The visu-settings object.
     */
    Settings settings;

    /**
     * The name of the device.
     */
    private String deviceName;
    /**
     * The PLC-BUS user code.
     */
    String userCode;
    /**
     * The PLC-BUS address.
     */
    String address;
    /**
     * The PLC-BUS phase.
     */
    String phase;
    /**
     * The initial brightness level.
     */
    private String initialBrightness;
    /**
     * The initial fade rate.
     */
    private String initialFadeRate;
    /**
     * The PLCBUS.
     */
    PLCBUS bus;

    /**
     * Create this frame.
     *
     * @param title             The frame title.
     * @param device            The name of the device.
     * @param user              The user code.
     * @param unit              The unit address.
     * @param phase             The electrical phase.
     * @param initialBrightness The initial brigtness level.
     * @param initialFadeRate   The initial fade rate.
     * @param props             The props to use.
     * @param bus               The PLCBUS.
     */
    public DimSetupFrame(String title, String device, String user, String unit, String phase, String initialBrightness, String initialFadeRate, Settings props, PLCBUS bus) {
        // The constructor builds and shows the frame in one go.
        this.settings = props;
        this.bus = bus;
        this.bus.getName();
        this.deviceName = device;
        this.userCode = user;
        this.address = unit;
        this.phase = phase;
        this.initialBrightness = initialBrightness;
        this.initialFadeRate = initialFadeRate;
        buildLayout();
    }

    /**
     * Is building the frame layout.
     */
    private void buildLayout() {
        ResourceBundle rb = bus.getBundle();

        JPanel p1 = new JPanel();
        p1.setLayout(new BorderLayout());

        JPanel p2 = new JPanel();
        // The grid has 5 x 4 = 20 cells: 14 placeholders plus 6 inserted components.
        p2.setLayout(new GridLayout(5, 4));
        brightnessField = new JTextField(initialBrightness);
        // A single space is the cleared state for status labels; the action thread resets them to
        // " " as well.
        brightnessStatusLabel = new JLabel(" ");
        fadeRateField = new JTextField(initialFadeRate);
        fadeRateStatusLabel = new JLabel(" ");

        // The 14 blanks must exist before the indexed inserts below. Each insert shifts later
        // cells by one.
        for (int i = 0; i < 14; i++) {
            p2.add(new JLabel(" "));
        }
        // Inserting at 5, 6, 7 and then 13, 14, 15 fills rows 1 and 3 as blank, label, field,
        // status. Rows 0, 2 and 4 stay blank.
        p2.add(new JLabel(rb.getString("SetupDim.Label.Brightness")), 5);
        p2.add(brightnessField, 6);
        p2.add(brightnessStatusLabel, 7);
        p2.add(new JLabel(rb.getString("SetupDim.Label.FadeRate")), 13);
        p2.add(fadeRateField, 14);
        p2.add(fadeRateStatusLabel, 15);
        p1.add(p2, BorderLayout.CENTER);

        JPanel p3 = new JPanel();
        closeButton = new JButton(rb.getString("SetupDim.Button.FrameClose"));
        stateRequestButton = new JButton(rb.getString("SetupDim.Button.StateReqest"));
        stateSetButton = new JButton(rb.getString("SetupDim.Button.StateSet"));
        p3.add(closeButton);
        p3.add(stateRequestButton);
        p3.add(stateSetButton);
        p1.add(p3, BorderLayout.SOUTH);

        Box b = Box.createVerticalBox();
        String userString = "[" + userCode + "]";
        // The user code is left out of the header when it equals the bus default, which is
        // "FF" when nothing is stored.
        if (userCode.equals(settings.getProperty(bus.getName() + "_UserCode", "FF"))) userString = "";
        JLabel unitLabel = new JLabel("<html><center><b>" + deviceName + "<br>PLC-BUS:  " + userString + " " + address + "<html>");
        unitLabel.setHorizontalAlignment(JLabel.CENTER);
        b.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
        b.add(unitLabel, BorderLayout.NORTH);
        b.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
        p1.add(b, BorderLayout.NORTH);

        // Without an address the fields show a message and all inputs are disabled. The action
        // thread checks for null again.
        if (address == null) {
            brightnessField.setText(rb.getString("SetupDim.Message.NoAddress"));
            fadeRateField.setText("");
            brightnessField.setEnabled(false);
            fadeRateField.setEnabled(false);
            stateRequestButton.setEnabled(false);
            stateSetButton.setEnabled(false);
        }

        // Registered with the bus here and removed only in close(). Both close paths must go
        // through close().
        bus.addStateListener(this);
        closeButton.addActionListener(this);
        stateRequestButton.addActionListener(this);
        stateSetButton.addActionListener(this);
        // The title-bar close also goes through close(), so the state listener is removed either
        // way.
        this.addWindowListener(new DimSetupWindowListener(this));

        this.setTitle(rb.getString("SetupDim.Title"));
        this.add(p1);
        // pack() comes before centring so the final size is used. The frame then becomes visible
        // from within the constructor.
        this.pack();
        this.setIconImage(new ImageIcon(this.getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage());
        this.setResizable(false);
        this.setLocationRelativeTo(null);
        this.setVisible(true);
    }

    /**
     * Close is handled directly. Every other button starts a new thread, so bus requests do not
     * block the event thread.
     */
    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == closeButton) {
            close();
        } else {
            new DimSetupActionThread(this, e);
        }
    }

    public final void statePerformed(StateEvent e) {
        // Only events whose source is "<user code>-<address>-DIMSTATE" are handled, e.g.
        // "FF-A5-DIMSTATE". Events for other units are ignored.
        if (e.getSource().equals(userCode + "-" + address + "-" + "DIMSTATE")) {
            // When the state is on, value 1 is the brightness and value 2 the fade rate. When it
            // is off, both fields show the off message.
            if (e.getState() == true) {
                brightnessField.setText(e.getValue(1));
                fadeRateField.setText(e.getValue(2));
            } else {
                ResourceBundle rb = bus.getBundle();
                brightnessField.setText(rb.getString("SetupDim.Message.DimOFF"));
                fadeRateField.setText(rb.getString("SetupDim.Message.DimOFF"));
            }
        }
    }

    /**
     * Is called when the user close the frame by pressing the closeButton or window-close-button.
     */
    public final void close() {
        // The listener is removed before disposal so the bus stops updating this frame.
        bus.removeStateListener(this);
        this.setVisible(false);
        this.dispose();
    }
}
