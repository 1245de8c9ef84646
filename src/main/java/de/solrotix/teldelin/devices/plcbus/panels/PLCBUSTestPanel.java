/*
 * Builds a bus test window, or a panel to embed elsewhere, for one PLCBUS device. The user picks a
 * hex user code, a home code A to P, a unit 1 to 16 and a phase, then presses buttons whose events
 * go to a BusTestActionThread. Results come back as state events whose source string joins user
 * code, address and a kind. statePerformed matches that string against the current selection and
 * fills the read-only result fields. While the panel is displayable it is a state listener on the
 * device, and CONNECT events enable or disable the command buttons.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import de.solrotix.teldelin.devices.plcbus.PLCBUS;
import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;
import de.solrotix.utilities.config.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public final class PLCBUSTestPanel implements StateListener, ActionListener 
{
	private JFrame frame;
	private JPanel panel;
	private JButton closeButton;
	JFormattedTextField userCodeField;
	JComboBox<String> homeCodeBox;
	JComboBox<String> unitCodeBox;
	private JRadioButton onePhaseButton;
	JRadioButton threePhaseButton;
	JButton getAllIdPulseButton;
	JButton getOnIdPulseButton;
	JButton getSignalStrengthButton;
	private JTextField signalStrengthField;
	JButton getNoiseStrengthButton;
	private JTextField noiseStrengthField;
	JButton statusRequestButton;
	JButton setupDimmerButton;
	JTextField brightLevelField;
	JTextField fadeRateField;
	private JTextField statusField;
	JButton unitOnButton;
	JButton unitOffButton;
	JButton unitBrightButton;
	JButton unitFadeStopButton;
	JButton unitDimButton;
	JFrame ownerFrame;
	Settings settings;
	PLCBUS plcbus;
	private String plcbusName;
	private static final Logger LOG = Logger.getLogger("homeVisu");

	/**
	 * With raiseFrame the panel opens in its own frame with a Close button. Without it, the caller
	 * embeds getPanel() and close() has no effect.
	 */
	public PLCBUSTestPanel(PLCBUS plcbus, Settings settings, boolean raiseFrame) 
	{
		this.plcbus = plcbus;
		this.settings = settings;
		this.plcbusName = this.plcbus.getName();
		if (raiseFrame) 
		{
			this.frame = new JFrame();
		} 
		else 
		{
			this.frame = null;
		}

		this.ownerFrame = null;
		this.buildUI();
	}

	private void buildUI()
	{
		ResourceBundle bundle = this.plcbus.getBundle();
		this.panel = new JPanel();
		this.panel.setLayout(new BorderLayout());
		JPanel gridPanel = new JPanel();
		// 19 rows of 2 columns. The 38 add calls below fill the cells row by row, with blank
		// labels as spacers.
		gridPanel.setLayout(new GridLayout(19, 2));
		// The user code is stored as a hex string
		SpinnerNumberModel userCodeModel = new SpinnerNumberModel(Integer.parseInt(this.settings.getProperty(this.plcbusName + "_UserCode", "FF"), 16), 0, 0xFF, 1);
		JSpinner userCodeSpinner = new JSpinner(userCodeModel);
		// The spinner's own text field gets the hex formatter, so 255 shows as FF. That text is
		// what goes into commands and into event keys.
		this.userCodeField = ((JSpinner.DefaultEditor)userCodeSpinner.getEditor()).getTextField();
		this.userCodeField.setFormatterFactory(new HexFormatterFactory(this));
		this.homeCodeBox = new JComboBox<String>();

		// Home codes A to P
		for(int index = 0; index < 16; ++index)
		{
			// Index 0 plus 65 is the character A, and index 15 gives P.
			this.homeCodeBox.addItem(String.valueOf((char)(index + 65)));
		}

		this.unitCodeBox = new JComboBox<String>();

		for(int unit = 1; unit <= 16; ++unit) 
		{
			this.unitCodeBox.addItem(String.valueOf(unit));
		}

		ButtonGroup phaseGroup = new ButtonGroup();
		this.onePhaseButton = new JRadioButton(bundle.getString("BusTest.Button.OnePhase"));
		this.threePhaseButton = new JRadioButton(bundle.getString("BusTest.Button.ThreePhase"));
		phaseGroup.add(this.onePhaseButton);
		phaseGroup.add(this.threePhaseButton);
		String phase;
		// Any stored phase other than "1" selects three-phase.
		if ((phase = this.settings.getProperty(this.plcbusName + "_Phase", "1")).equals("1")) 
		{
			this.onePhaseButton.setSelected(true);
		} 
		else 
		{
			this.threePhaseButton.setSelected(true);
		}

		this.getAllIdPulseButton = new JButton(bundle.getString("BusTest.Button.GetAllIDPulse"));
		this.getOnIdPulseButton = new JButton(bundle.getString("BusTest.Button.GetOnIDPulse"));
		this.getSignalStrengthButton = new JButton(bundle.getString("BusTest.Button.GetSignalStrength"));
		// Each result field shows its bundle caption until a state event replaces it.
		this.signalStrengthField = new JTextField(bundle.getString("BusTest.Field.SignalStrength"));
		// Result fields are read-only and change only through state events.
		this.signalStrengthField.setHorizontalAlignment(SwingConstants.CENTER);
		this.signalStrengthField.setEditable(false);
		this.getNoiseStrengthButton = new JButton(bundle.getString("BusTest.Button.GetNoiseStrength"));
		this.noiseStrengthField = new JTextField(bundle.getString("BusTest.Field.NoiseStrength"));
		this.noiseStrengthField.setHorizontalAlignment(SwingConstants.CENTER);
		this.noiseStrengthField.setEditable(false);
		this.statusRequestButton = new JButton(bundle.getString("BusTest.Button.StatusRequest"));
		this.setupDimmerButton = new JButton(bundle.getString("BusTest.Button.SetupDimmer"));
		this.brightLevelField = new JTextField(bundle.getString("BusTest.Field.BrightLevel"));
		this.brightLevelField.setHorizontalAlignment(SwingConstants.CENTER);
		this.brightLevelField.setEditable(false);
		this.fadeRateField = new JTextField(bundle.getString("BusTest.Field.FadeRate"));
		this.fadeRateField.setHorizontalAlignment(SwingConstants.CENTER);
		this.fadeRateField.setEditable(false);
		this.statusField = new JTextField(bundle.getString("BusTest.LabelStatus"));
		this.statusField.setHorizontalAlignment(SwingConstants.CENTER);
		this.statusField.setEditable(false);
		this.unitOnButton = new JButton(bundle.getString("BusTest.Button.UnitOn"));
		this.unitOffButton = new JButton(bundle.getString("BusTest.Button.UnitOff"));
		this.unitBrightButton = new JButton(bundle.getString("BusTest.Button.UnitBright"));
		this.unitFadeStopButton = new JButton(bundle.getString("BusTest.Button.UnitFadeStop"));
		this.unitDimButton = new JButton(bundle.getString("BusTest.Button.UnitDim"));
		gridPanel.add(new JLabel(bundle.getString("BusTest.Label.UserCode")));
		gridPanel.add(userCodeSpinner);
		gridPanel.add(new JLabel(bundle.getString("BusTest.Label.HomeCode")));
		gridPanel.add(this.homeCodeBox);
		gridPanel.add(new JLabel(bundle.getString("BusTest.Label.UnitCode")));
		gridPanel.add(this.unitCodeBox);
		gridPanel.add(this.onePhaseButton);
		gridPanel.add(this.threePhaseButton);
		gridPanel.add(this.getAllIdPulseButton);
		gridPanel.add(this.getOnIdPulseButton);
		gridPanel.add(new JLabel(" "));
		gridPanel.add(new JLabel(" "));
		gridPanel.add(this.getSignalStrengthButton);
		gridPanel.add(this.signalStrengthField);
		gridPanel.add(this.getNoiseStrengthButton);
		gridPanel.add(this.noiseStrengthField);
		gridPanel.add(new JLabel(" "));
		gridPanel.add(new JLabel(" "));
		gridPanel.add(this.unitOnButton);
		gridPanel.add(this.statusField);
		gridPanel.add(this.unitOffButton);
		gridPanel.add(new JLabel(" "));
		gridPanel.add(new JLabel(" "));
		gridPanel.add(new JLabel(" "));
		gridPanel.add(this.statusRequestButton);
		gridPanel.add(this.brightLevelField);
		gridPanel.add(this.setupDimmerButton);
		gridPanel.add(this.fadeRateField);
		gridPanel.add(new JLabel(" "));
		gridPanel.add(new JLabel(" "));
		gridPanel.add(this.unitBrightButton);
		gridPanel.add(new JLabel(" "));
		gridPanel.add(this.unitFadeStopButton);
		gridPanel.add(new JLabel(" "));
		gridPanel.add(this.unitDimButton);
		gridPanel.add(new JLabel(" "));
		gridPanel.add(new JLabel(" "));
		gridPanel.add(new JLabel(" "));
		// Center gives the grid all the space the South button bar leaves.
		this.panel.add(gridPanel, "Center");
		this.closeButton = new JButton(bundle.getString("BusTest.Button.Close"));
		this.getAllIdPulseButton.addActionListener(this);
		this.getOnIdPulseButton.addActionListener(this);
		this.getSignalStrengthButton.addActionListener(this);
		this.getNoiseStrengthButton.addActionListener(this);
		this.statusRequestButton.addActionListener(this);
		this.setupDimmerButton.addActionListener(this);
		this.unitOnButton.addActionListener(this);
		this.unitOffButton.addActionListener(this);
		this.unitBrightButton.addActionListener(this);
		this.unitFadeStopButton.addActionListener(this);
		this.unitDimButton.addActionListener(this);
		this.closeButton.addActionListener(this);
		// The unit box also fires action events, so changing the unit hands the event to a new
		// action thread, just like a command button.
		this.unitCodeBox.addActionListener(this);
		// This listener is detached while the panel is not displayable and attached again when it is.
		this.plcbus.addStateListener(this);
		this.panel.addHierarchyListener(new HierarchyListener()
		{
			@Override
			public void hierarchyChanged(HierarchyEvent hierarchyEvent)
			{
				// Removing first and re-adding only when the panel is displayable avoids adding
				// this listener twice when the event repeats.
				if ((hierarchyEvent.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0)
				{
					PLCBUSTestPanel.this.plcbus.removeStateListener(PLCBUSTestPanel.this);
					if (PLCBUSTestPanel.this.panel.isDisplayable())
					{
						PLCBUSTestPanel.this.plcbus.addStateListener(PLCBUSTestPanel.this);
					}
				}
			}
		});
		// Commands start disabled while the device is offline. A later CONNECT event with state
		// true enables them.
		if (!this.plcbus.isConnect()) 
		{
			this.getAllIdPulseButton.setEnabled(false);
			this.getOnIdPulseButton.setEnabled(false);
			this.getSignalStrengthButton.setEnabled(false);
			this.getNoiseStrengthButton.setEnabled(false);
			this.statusRequestButton.setEnabled(false);
			this.setupDimmerButton.setEnabled(false);
			this.unitOnButton.setEnabled(false);
			this.unitOffButton.setEnabled(false);
			this.unitBrightButton.setEnabled(false);
			this.unitFadeStopButton.setEnabled(false);
			this.unitDimButton.setEnabled(false);
		}

		// Only a raised frame gets the Close button, window listener, title and icon. An embedded
		// panel has none of these.
		if (this.frame != null) 
		{
			JPanel buttonPanel;
			(buttonPanel = new JPanel()).add(this.closeButton);
			this.panel.add(buttonPanel, "South");
			// Closing the window goes through close(), alongside DISPOSE_ON_CLOSE.
			this.frame.addWindowListener(new TestPanelCloseListener(this));
			this.frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			this.frame.setTitle(bundle.getString("BusTest.Title"));
			this.frame.add(this.panel);
			this.frame.pack();
			// The leading slash makes the icon path start at the classpath root.
			URL iconUrl = this.getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif");
			ImageIcon icon = new ImageIcon(iconUrl);
			Image iconImage = icon.getImage();
			this.frame.setIconImage(iconImage);
			// Null centres the frame on the screen.
			this.frame.setLocationRelativeTo(null);
			this.frame.setVisible(true);
		}

	}

	/**
	 * An embedded panel has no frame, so this call does nothing for it.
	 */
	public final void close() 
	{
		if (this.frame != null) 
		{
			this.frame.setVisible(false);
			this.frame.dispose();
		}

	}

	public final JPanel getPanel() 
	{
		return this.panel;
	}

	/**
	 * ON is shown on a yellow background, and showOff restores the look-and-feel text-field
	 * colour.
	 */
	private void showOn() 
	{
		this.statusField.setText(this.plcbus.getBundle().getString("BusTest.Message.ON"));
		this.statusField.setBackground(Color.YELLOW);
	}

	private void showOff() 
	{
		this.statusField.setText(this.plcbus.getBundle().getString("BusTest.Message.OFF"));
		this.statusField.setBackground(UIManager.getColor("TextField.background"));
	}

	public final String getAddress() 
	{
		// Home code plus unit, so A and 5 give A5. This is the middle part of command strings and
		// event keys.
		return (String)this.homeCodeBox.getSelectedItem() + (String)this.unitCodeBox.getSelectedItem();
	}

	public final String getPhaseCode() 
	{
		// One-phase is the default, and only the three-phase button gives 3.
		String phaseCode = "1";
		if (this.threePhaseButton.isSelected()) {
			phaseCode = "3";
		}

		return phaseCode;
	}

	@Override
	public final void actionPerformed(ActionEvent event) 
	{
		Object source;
		// Close is handled here. Every other source, including the unit box, goes with this panel
		// and the event to a new BusTestActionThread.
		if ((source = event.getSource()) == this.closeButton) 
		{
			this.close();
		} 
		else 
		{
			new BusTestActionThread(this, event);
		}

	}

	@Override
	public final void statePerformed(StateEvent event) 
	{
		// Event sources are keyed as userCode-address-KIND, e.g. FF-A5-ON. Events for a different
		// user code or address match no keyed branch and are ignored.
		if (event.getSource().equals(this.userCodeField.getText() + "-" + this.getAddress() + "-ON")) 
		{
			if (event.getState()) 
			{
				this.showOn();
			} 
			else 
			{
				this.showOff();
			}
		} 
		else 
		{
			if (event.getSource().equals(this.userCodeField.getText() + "-" + this.getAddress() + "-DIMSTATE")) 
			{
				if (event.getState()) 
				{
					this.showOn();
					try
					{
						// Value 1 is the brightness and value 2 the fade rate. If a value fails to
						// parse, a message is printed and only fields already set before the
						// failure change.
						int brightLevel = Integer.parseInt(event.getValue(1));
						this.brightLevelField.setText(this.plcbus.getBundle().getString("BusTest.Message.BrightLevel") + " " + brightLevel);
						int fadeRate = Integer.parseInt(event.getValue(2));
						this.fadeRateField.setText(this.plcbus.getBundle().getString("BusTest.Message.FadeRate") + " " + fadeRate);
					} 
					catch (Exception e) 
					{
						System.out.println("can not parse integer PLCBUSTestPanel");
					}
				} 
				else 
				{
					this.showOff();
					// A false DIMSTATE shows the dim-off text in both dimmer fields.
					this.brightLevelField.setText(this.plcbus.getBundle().getString("SetupDim.Message.DimOFF"));
					this.fadeRateField.setText(this.plcbus.getBundle().getString("SetupDim.Message.DimOFF"));
				}
			} 
			else if (event.getSource().equals(this.userCodeField.getText() + "-" + this.getAddress() + "-SIGNAL")) 
			{
				if (event.getState()) 
				{
					// The signal value is shown as received, without parsing.
					this.signalStrengthField.setText(this.plcbus.getBundle().getString("BusTest.Message.Signal") + " " + event.getValue(1));
				} 
				else 
				{
					// A false state shows the free-address message instead of a value.
					this.signalStrengthField.setText(this.plcbus.getBundle().getString("BusTest.Message.FreeAddress"));
				}
			} 
			else if (event.getSource().equals(this.userCodeField.getText() + "-" + this.getAddress() + "-NOISE")) 
			{
				if (event.getState()) 
				{
					this.noiseStrengthField.setText(this.plcbus.getBundle().getString("BusTest.Message.Noise") + " " + event.getValue(1));
				} 
				else 
				{
					this.noiseStrengthField.setText(this.plcbus.getBundle().getString("BusTest.Message.FreeAddress"));
				}
			} 
			else if (event.getSource().equals("CONNECT")) 
			{
				if (event.getState()) 
				{
					this.getAllIdPulseButton.setEnabled(true);
					this.getOnIdPulseButton.setEnabled(true);
					this.getSignalStrengthButton.setEnabled(true);
					this.getNoiseStrengthButton.setEnabled(true);
					this.statusRequestButton.setEnabled(true);
					this.setupDimmerButton.setEnabled(true);
					this.unitOnButton.setEnabled(true);
					this.unitOffButton.setEnabled(true);
					this.unitBrightButton.setEnabled(true);
					this.unitFadeStopButton.setEnabled(true);
					this.unitDimButton.setEnabled(true);
				} 
				else 
				{
					this.getAllIdPulseButton.setEnabled(false);
					this.getOnIdPulseButton.setEnabled(false);
					this.getSignalStrengthButton.setEnabled(false);
					this.getNoiseStrengthButton.setEnabled(false);
					this.statusRequestButton.setEnabled(false);
					this.setupDimmerButton.setEnabled(false);
					this.unitOnButton.setEnabled(false);
					this.unitOffButton.setEnabled(false);
					this.unitBrightButton.setEnabled(false);
					this.unitFadeStopButton.setEnabled(false);
					this.unitDimButton.setEnabled(false);
				}
			}

		}
	}

	@Override
	protected final void finalize() 
	{
		try 
		{
			this.plcbus.removeStateListener(this);
			super.finalize();
		} 
		catch (Throwable thrown) 
		{
			throw PLCBUSTestPanel.<RuntimeException>rethrowUnchecked(thrown);
		}
	}

	// Sends a status request for the selected unit
	static void refreshFields(PLCBUSTestPanel testPanel)
	{
		// Builds a command such as STATUSREQ FF A5 1 from the user code text, the address and the
		// phase code, separated by spaces.
		testPanel.plcbus.commandPerformed("STATUSREQ " + testPanel.userCodeField.getText() + " " + testPanel.getAddress() + " " + testPanel.getPhaseCode());
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// Generic types are erased, so the cast does nothing at run time and the original
		// throwable propagates unchanged. The return type lets callers write throw.
		throw (T) thrown;
	}
}
