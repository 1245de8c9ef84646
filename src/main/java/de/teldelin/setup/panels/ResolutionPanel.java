/*
 * Shows a settings panel for the main frame's size, position and window flags: resizable,
 * undecorated, always on top and centered. The constructor loads every spinner and checkbox from
 * Settings, stacks them in one left-aligned column and registers this panel as the listener last.
 * actionPerformed handles the checkboxes and stateChanged the spinners. Each change is written to
 * Settings and, when Settings holds a frame, applied to that frame at once. While the frame is
 * centered, the position spinners stay disabled.
 */
package de.teldelin.setup.panels;

import de.solrotix.utilities.config.Settings;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSpinner;
import javax.swing.LookAndFeel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel zur Konfiguration der Framegröße und -position
 */
public final class ResolutionPanel extends JPanel implements ActionListener, ChangeListener {
	/**
	 * Size and position spinners feed stateChanged; the checkboxes feed actionPerformed.
	 */
	private JSpinner horizontalSizeSpinner, verticalSizeSpinner, posXSpinner, posYSpinner;
	private JCheckBox resizableCheckBox, undecoratedCheckBox, centeredCheckBox, alwaysOnTopCheckBox;
	/**
	 * Both the source of stored properties and the route to the live frame, which may be null.
	 */
	private Settings settings;

	/**
	 * Erzeugt das Panel
	 * 
	 * @param settings
	 *            Das Settings-Objekt der Anwendung
	 */
	public ResolutionPanel(Settings settings) {
		super();
		this.settings = settings;
		ResourceBundle languageBundle = this.settings.getMessages();
		Font borderFont = UIManager.getDefaults().getFont("TitledBorder.font");

		if (borderFont == null) {
			borderFont = getFont();
		}
		// Same title font rule as the other setup panels: bold and 4 points larger than the base
		// font.
		borderFont = new Font(borderFont.getName(), Font.BOLD, borderFont.getSize() + 4);

		JLabel horizontalLabel = new JLabel(languageBundle.getString("Setup.Resolution.Label.Horizontal"));
		JLabel verticalLabel = new JLabel(languageBundle.getString("Setup.Resolution.Label.Vertical"));
		JLabel posXLabel = new JLabel(languageBundle.getString("Setup.Resolution.Label.PosX"));
		JLabel posYLabel = new JLabel(languageBundle.getString("Setup.Resolution.Label.PosY"));

		// Width is bounded to 0 to 1920 and height to 0 to 1200. SpinnerNumberModel throws
		// IllegalArgumentException when the stored value lies outside its range.
		horizontalSizeSpinner = new JSpinner(new SpinnerNumberModel(this.settings.getPropertyInt("frameSizeHorizontal"), 0, 1920, 1));
		horizontalSizeSpinner.setMaximumSize(new Dimension(200, 30));

		verticalSizeSpinner = new JSpinner(new SpinnerNumberModel(this.settings.getPropertyInt("frameSizeVertical"), 0, 1200, 1));
		verticalSizeSpinner.setMaximumSize(new Dimension(200, 30));

		// Null bounds leave the position unbounded, so negative coordinates are accepted.
		posXSpinner = new JSpinner(new SpinnerNumberModel(this.settings.getPropertyInt("framePosHorizontal"), null, null, 1));
		posXSpinner.setMaximumSize(new Dimension(200, 30));

		posYSpinner = new JSpinner(new SpinnerNumberModel(this.settings.getPropertyInt("framePosVertical"), null, null, 1));
		posYSpinner.setMaximumSize(new Dimension(200, 30));

		resizableCheckBox = new JCheckBox(languageBundle.getString("Setup.Resolution.Button.Resizable"));

		// The checkboxes start unselected and are selected only when their property is true.
		if (this.settings.getPropertyBoolean("frameResizable")) {
			resizableCheckBox.setSelected(true);
		}

		undecoratedCheckBox = new JCheckBox(languageBundle.getString("Setup.Resolution.Button.Undecorated"));
		alwaysOnTopCheckBox = new JCheckBox(languageBundle.getString("Setup.Resolution.Button.AlwaysOnTop"));

		if (this.settings.getPropertyBoolean("frameUndecorated")) {
			undecoratedCheckBox.setSelected(true);
		}

		if (this.settings.getPropertyBoolean("frameAlwaysOnTop")) {
			alwaysOnTopCheckBox.setSelected(true);
		}

		centeredCheckBox = new JCheckBox(languageBundle.getString("Setup.Resolution.Button.Centered"));

		// Disabling the position spinners here matches what actionPerformed does when centering is
		// switched on.
		if (this.settings.getPropertyBoolean("frameCentered")) {
			centeredCheckBox.setSelected(true);
			posXSpinner.setEnabled(false);
			posYSpinner.setEnabled(false);
		}

		horizontalLabel.setAlignmentX(LEFT_ALIGNMENT);
		horizontalSizeSpinner.setAlignmentX(LEFT_ALIGNMENT);
		verticalLabel.setAlignmentX(LEFT_ALIGNMENT);
		verticalSizeSpinner.setAlignmentX(LEFT_ALIGNMENT);
		resizableCheckBox.setAlignmentX(LEFT_ALIGNMENT);
		undecoratedCheckBox.setAlignmentX(LEFT_ALIGNMENT);
		alwaysOnTopCheckBox.setAlignmentX(LEFT_ALIGNMENT);
		posXLabel.setAlignmentX(LEFT_ALIGNMENT);
		posXSpinner.setAlignmentX(LEFT_ALIGNMENT);
		posYLabel.setAlignmentX(LEFT_ALIGNMENT);
		posYSpinner.setAlignmentX(LEFT_ALIGNMENT);
		centeredCheckBox.setAlignmentX(LEFT_ALIGNMENT);

		Box resolutionVerticalBox = Box.createVerticalBox();
		resolutionVerticalBox.add(Box.createVerticalStrut(10));
		resolutionVerticalBox.add(horizontalLabel);
		resolutionVerticalBox.add(Box.createVerticalStrut(5));
		resolutionVerticalBox.add(horizontalSizeSpinner);
		resolutionVerticalBox.add(Box.createVerticalStrut(20));
		resolutionVerticalBox.add(verticalLabel);
		resolutionVerticalBox.add(Box.createVerticalStrut(5));
		resolutionVerticalBox.add(verticalSizeSpinner);
		resolutionVerticalBox.add(Box.createVerticalStrut(20));
		resolutionVerticalBox.add(resizableCheckBox);
		resolutionVerticalBox.add(Box.createVerticalStrut(10));
		resolutionVerticalBox.add(undecoratedCheckBox);
		resolutionVerticalBox.add(Box.createVerticalStrut(10));
		resolutionVerticalBox.add(alwaysOnTopCheckBox);
		resolutionVerticalBox.add(Box.createVerticalStrut(10));
		resolutionVerticalBox.add(centeredCheckBox);
		resolutionVerticalBox.add(Box.createVerticalStrut(10));
		resolutionVerticalBox.add(posXLabel);
		resolutionVerticalBox.add(Box.createVerticalStrut(5));
		resolutionVerticalBox.add(posXSpinner);
		resolutionVerticalBox.add(Box.createVerticalStrut(20));
		resolutionVerticalBox.add(posYLabel);
		resolutionVerticalBox.add(Box.createVerticalStrut(5));
		resolutionVerticalBox.add(posYSpinner);
		resolutionVerticalBox.add(Box.createVerticalGlue());

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), languageBundle.getString("Setup.Resolution.Title"), TitledBorder.CENTER, TitledBorder.TOP, borderFont));

		add(Box.createHorizontalStrut(10));
		add(resolutionVerticalBox);
		add(Box.createHorizontalGlue());

		// Listeners come after all initial values are set, so loading does not write back to
		// Settings or move the frame.
		horizontalSizeSpinner.addChangeListener(this);
		verticalSizeSpinner.addChangeListener(this);
		resizableCheckBox.addActionListener(this);
		undecoratedCheckBox.addActionListener(this);
		alwaysOnTopCheckBox.addActionListener(this);
		posXSpinner.addChangeListener(this);
		posYSpinner.addChangeListener(this);
		centeredCheckBox.addActionListener(this);

	}

	/**
	 * Verarbeitet die Benutzerinteraktionen mit dem Panel
	 * 
	 * @param ae
	 *            Das ActionEvent
	 */
	@Override
	public final void actionPerformed(ActionEvent ae) {
		Object obj = ae.getSource();
		if (obj == resizableCheckBox) {
			// In every branch a missing frame only skips the live change; the property is still
			// stored.
			JFrame frame = settings.getFrame();
			if (!resizableCheckBox.isSelected()) {
				if (frame != null) {
					frame.setResizable(false);
				}
				settings.setProperty("frameResizable", false);
			}
			else {
				if (frame != null) {
					frame.setResizable(true);
				}
				settings.setProperty("frameResizable", true);
			}
		}
		else if (obj == undecoratedCheckBox) {
			JFrame frame = settings.getFrame();
			if (!undecoratedCheckBox.isSelected()) {
				if (frame != null) {
					// setUndecorated throws IllegalComponentStateException on a displayable frame,
					// so the frame is hidden and disposed first to make it non-displayable.
					frame.setVisible(false);
					frame.dispose();
					LookAndFeel laf = UIManager.getLookAndFeel();
					// If the look and feel can draw window decorations, the native title bar is
					// removed and Swing draws a FRAME-style one through the root pane; otherwise
					// the native decorations are restored.
					if (laf.getSupportsWindowDecorations()) {
						frame.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
						frame.setUndecorated(true);
					}
					else {
						frame.setUndecorated(false);
					}
					frame.setVisible(true);
					// createBufferStrategy needs a displayable frame, so it must come after
					// setVisible.
					frame.createBufferStrategy(1);
				}
				settings.setProperty("frameUndecorated", false);
			}
			else {
				if (frame != null) {
					frame.setVisible(false);
					frame.dispose();
					LookAndFeel laf = UIManager.getLookAndFeel();
					if (laf.getSupportsWindowDecorations()) {
						// NONE keeps the look and feel from drawing its own title bar, so the
						// frame ends up with no decoration of either kind.
						frame.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
					}
					frame.setUndecorated(true);
					frame.setVisible(true);
					frame.createBufferStrategy(1);
				}
				settings.setProperty("frameUndecorated", true);
			}
		}
		else if (obj == alwaysOnTopCheckBox) {
			JFrame frame = settings.getFrame();
			if (!alwaysOnTopCheckBox.isSelected()) {
				if (frame != null) {
					frame.setAlwaysOnTop(false);
				}
				settings.setProperty("frameAlwaysOnTop", false);
			}
			else {
				if (frame != null) {
					frame.setAlwaysOnTop(true);
				}
				settings.setProperty("frameAlwaysOnTop", true);
			}
		}
		else if (obj == centeredCheckBox) {
			JFrame frame = settings.getFrame();
			if (centeredCheckBox.isSelected()) {
				if (frame != null) {
					// Passing null centers the frame on the screen.
					frame.setLocationRelativeTo(null);
				}
				posXSpinner.setEnabled(false);
				posYSpinner.setEnabled(false);
				settings.setProperty("frameCentered", true);
			}
			else {
				if (frame != null) {
					// Uncentering returns the frame to the stored position. The spinners that
					// write it are disabled while centered, so this is the last value set before
					// centering.
					frame.setLocation(settings.getPropertyInt("framePosHorizontal"), settings.getPropertyInt("framePosVertical"));
				}
				posXSpinner.setEnabled(true);
				posYSpinner.setEnabled(true);
				settings.setProperty("frameCentered", false);
			}
		}
	}

	/**
	 * Verarbeitet aktive Änderung eines Spinners
	 * 
	 * @param ce
	 *            Das ChangeEvent
	 */
	@Override
	public final void stateChanged(ChangeEvent ce) {
		Object obj = ce.getSource();

		// Each size change stores one value and then reads both back, so the frame always gets the
		// current pair. For example, width 800 with a stored height of 600 calls setSize(800,
		// 600).
		if (obj == horizontalSizeSpinner) {
			settings.setProperty("frameSizeHorizontal", horizontalSizeSpinner.getValue());
			JFrame frame = settings.getFrame();
			if (frame != null) {
				frame.setSize(settings.getPropertyInt("frameSizeHorizontal"), settings.getPropertyInt("frameSizeVertical"));
			}
		}
		else if (obj == verticalSizeSpinner) {
			settings.setProperty("frameSizeVertical", verticalSizeSpinner.getValue());
			JFrame frame = settings.getFrame();
			if (frame != null) {
				frame.setSize(settings.getPropertyInt("frameSizeHorizontal"), settings.getPropertyInt("frameSizeVertical"));
			}
		}
		else if (obj == posXSpinner) {
			// Position changes move the frame immediately; these spinners only fire while enabled,
			// which is when centering is off.
			settings.setProperty("framePosHorizontal", posXSpinner.getValue());
			JFrame frame = settings.getFrame();
			if (frame != null) {
				frame.setLocation(settings.getPropertyInt("framePosHorizontal"), settings.getPropertyInt("framePosVertical"));
			}
		}
		else if (obj == posYSpinner) {
			settings.setProperty("framePosVertical", posYSpinner.getValue());
			JFrame frame = settings.getFrame();
			if (frame != null) {
				frame.setLocation(settings.getPropertyInt("framePosHorizontal"), settings.getPropertyInt("framePosVertical"));
			}
		}
	}
}
