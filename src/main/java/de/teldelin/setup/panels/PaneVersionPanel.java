/*
 * Shows a settings panel for the main window layout: whether the tabbed or single view is used,
 * which side the tabs sit on, how tall they are and which side the side panel sits on. The
 * constructor reads each control's start value from the Settings object, builds a left-aligned
 * column of labels and controls, and only then registers this panel as the listener. After that,
 * actionPerformed and stateChanged write each change back to Settings. Tab placement, tab height
 * and side-panel changes are also pushed straight to the live TeldeLinPanel that Settings returns
 * from getComponent.
 */
package de.teldelin.setup.panels;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.utilities.config.Settings;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel zur Konfiguration der Ansicht des Layouts
 */
public final class PaneVersionPanel extends JPanel implements ActionListener, ChangeListener {
	/**
	 * The item order in each combo is fixed and actionPerformed relies on it: pane 0 is Tabbed and
	 * 1 is Single; placement 0 to 3 is TOP, BOTTOM, LEFT, RIGHT; side panel 0 is LEFT and 1 is
	 * RIGHT.
	 */
	private JComboBox paneCombo, tabPlacementCombo, sidePanelCombo;
	private JSpinner tabHeightSpinner;
	/**
	 * Holds both the stored properties and the live component and frame, and every handler writes
	 * through it.
	 */
	private Settings settings;

	/**
	 * Erzeugt das Panel
	 * 
	 * @param settings
	 *            Das Settings-Objekt der Anwendung
	 */
	public PaneVersionPanel(Settings settings) {
		super();
		this.settings = settings;
		ResourceBundle languageBundle = this.settings.getMessages();

		// The look and feel may define no TitledBorder font, so the panel's own font is used
		// instead.
		Font borderFont = UIManager.getDefaults().getFont("TitledBorder.font");

		if (borderFont == null) {
			borderFont = getFont();
		}
		// The title font is the base font made bold and 4 points larger, so a 12-point base gives
		// a 16-point bold title.
		borderFont = new Font(borderFont.getName(), Font.BOLD, borderFont.getSize() + 4);

		JLabel paneLabel = new JLabel(languageBundle.getString("Setup.PaneVersion.Label.PanelChoose"));

		paneCombo = new JComboBox();
		paneCombo.addItem(languageBundle.getString("Setup.PaneVersion.Tabbed"));
		paneCombo.addItem(languageBundle.getString("Setup.PaneVersion.Single"));
		paneCombo.setMaximumSize(new Dimension(200, 30));
		// Any stored value other than "Single", including an unknown one, selects the tabbed view.
		String pane = this.settings.getProperty("pane");
		if (pane.equals("Single")) {
			paneCombo.setSelectedIndex(1);
		}
		else {
			paneCombo.setSelectedIndex(0);
		}

		JLabel tabLabel = new JLabel(languageBundle.getString("Setup.PaneVersion.Label.Tab"));

		tabPlacementCombo = new JComboBox();
		tabPlacementCombo.addItem(languageBundle.getString("Setup.PaneVersion.Top"));
		tabPlacementCombo.addItem(languageBundle.getString("Setup.PaneVersion.Bottom"));
		tabPlacementCombo.addItem(languageBundle.getString("Setup.PaneVersion.Left"));
		tabPlacementCombo.addItem(languageBundle.getString("Setup.PaneVersion.Right"));
		tabPlacementCombo.setMaximumSize(new Dimension(200, 30));
		// An unrecognised placement falls back to TOP, the same result as the default branch in
		// actionPerformed.
		String placement = this.settings.getProperty("tabPlacement");
		if (placement.equals("TOP")) {
			tabPlacementCombo.setSelectedIndex(0);
		}
		else if (placement.equals("BOTTOM")) {
			tabPlacementCombo.setSelectedIndex(1);
		}
		else if (placement.equals("LEFT")) {
			tabPlacementCombo.setSelectedIndex(2);
		}
		else if (placement.equals("RIGHT")) {
			tabPlacementCombo.setSelectedIndex(3);
		}
		else {
			tabPlacementCombo.setSelectedIndex(0);
		}

		JLabel tabHeightLabel = new JLabel(languageBundle.getString("Setup.PaneVersion.Label.TabHeight"));

		// SpinnerNumberModel throws IllegalArgumentException when the stored tabHeight lies
		// outside 1 to 100, so such a setting makes this constructor fail.
		tabHeightSpinner = new JSpinner(new SpinnerNumberModel(this.settings.getPropertyInt("tabHeight"), 1, 100, 1));
		tabHeightSpinner.setMaximumSize(new Dimension(90, 30));
		tabHeightLabel.setMaximumSize(new Dimension(100, 30));

		JLabel positionLabel = new JLabel(languageBundle.getString("Setup.PaneVersion.Label.PositionChoose"));

		sidePanelCombo = new JComboBox();
		sidePanelCombo.addItem(languageBundle.getString("Setup.PaneVersion.Left"));
		sidePanelCombo.addItem(languageBundle.getString("Setup.PaneVersion.Right"));

		// Only "RIGHT" selects index 1; every other value puts the side panel on the left.
		String position = this.settings.getProperty("sidePanel");
		sidePanelCombo.setMaximumSize(new Dimension(200, 30));

		if (position.equals("RIGHT")) {
			sidePanelCombo.setSelectedIndex(1);
		}
		else {
			sidePanelCombo.setSelectedIndex(0);
		}

		paneLabel.setAlignmentX(LEFT_ALIGNMENT);
		paneCombo.setAlignmentX(LEFT_ALIGNMENT);
		tabLabel.setAlignmentX(LEFT_ALIGNMENT);
		tabPlacementCombo.setAlignmentX(LEFT_ALIGNMENT);
		positionLabel.setAlignmentX(LEFT_ALIGNMENT);
		sidePanelCombo.setAlignmentX(LEFT_ALIGNMENT);

		// Keeps the height label and its spinner on one row inside the vertical column.
		Box tabHeightBox = Box.createHorizontalBox();
		tabHeightBox.add(tabHeightLabel);
		tabHeightBox.add(Box.createHorizontalStrut(10));
		tabHeightBox.add(tabHeightSpinner);
		tabHeightBox.setAlignmentX(LEFT_ALIGNMENT);
		tabHeightBox.setMaximumSize(new Dimension(200, 30));

		Box resolutionVerticalBox = Box.createVerticalBox();
		resolutionVerticalBox.setAlignmentX(LEFT_ALIGNMENT);
		resolutionVerticalBox.add(Box.createVerticalStrut(10));
		resolutionVerticalBox.add(paneLabel);
		resolutionVerticalBox.add(Box.createVerticalStrut(5));
		resolutionVerticalBox.add(paneCombo);
		resolutionVerticalBox.add(Box.createVerticalStrut(5));
		resolutionVerticalBox.add(tabLabel);
		resolutionVerticalBox.add(Box.createVerticalStrut(5));
		resolutionVerticalBox.add(tabPlacementCombo);
		resolutionVerticalBox.add(Box.createVerticalStrut(10));
		resolutionVerticalBox.add(tabHeightBox);
		resolutionVerticalBox.add(Box.createVerticalStrut(30));
		resolutionVerticalBox.add(positionLabel);
		resolutionVerticalBox.add(Box.createVerticalStrut(5));
		resolutionVerticalBox.add(sidePanelCombo);
		resolutionVerticalBox.add(Box.createVerticalGlue());

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), languageBundle.getString("Setup.PaneVersion.Title"), TitledBorder.CENTER, TitledBorder.TOP, borderFont));

		add(Box.createHorizontalStrut(10));
		add(resolutionVerticalBox);
		add(Box.createHorizontalGlue());

		// Listeners are added only after the initial selections are made, so the setSelectedIndex
		// calls above fire no handler and write nothing back to Settings.
		paneCombo.addActionListener(this);
		tabPlacementCombo.addActionListener(this);
		sidePanelCombo.addActionListener(this);
		tabHeightSpinner.addChangeListener(this);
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
		// This test is a plain if rather than else-if, so the tab placement check below still
		// runs, but it cannot match the same source. A pane change is only stored, not applied to
		// the live window here.
		if (obj == paneCombo) {
			switch (paneCombo.getSelectedIndex()) {
			case 0:
				settings.setProperty("pane", "Tabbed");
				break;

			case 1:
				settings.setProperty("pane", "Single");
				break;

			default:
				settings.setProperty("pane", "Tabbed");
				break;
			}
		}
		if (obj == tabPlacementCombo) {
			// The cast requires the component held by Settings to be a TeldeLinPanel.
			JTabbedPane tabbedPane = ((TeldeLinPanel) settings.getComponent()).getTabs();

			switch (tabPlacementCombo.getSelectedIndex()) {
			case 0:
				settings.setProperty("tabPlacement", "TOP");
				tabbedPane.setTabPlacement(SwingConstants.TOP);
				break;

			case 1:
				settings.setProperty("tabPlacement", "BOTTOM");
				tabbedPane.setTabPlacement(SwingConstants.BOTTOM);
				break;

			case 2:
				settings.setProperty("tabPlacement", "LEFT");
				tabbedPane.setTabPlacement(SwingConstants.LEFT);
				break;

			case 3:
				settings.setProperty("tabPlacement", "RIGHT");
				tabbedPane.setTabPlacement(SwingConstants.RIGHT);
				break;

			default:
				settings.setProperty("tabPlacement", "TOP");
				tabbedPane.setTabPlacement(SwingConstants.TOP);
				break;
			}
		}
		else if (obj == sidePanelCombo) {
			// The property is written before placeSidePanel is called, so anything that call reads
			// from Settings already holds the new side.
			switch (sidePanelCombo.getSelectedIndex()) {
			case 0:
				settings.setProperty("sidePanel", "LEFT");
				break;

			case 1:
				settings.setProperty("sidePanel", "RIGHT");
				break;

			default:
				settings.setProperty("sidePanel", "LEFT");
				break;
			}
			((TeldeLinPanel) settings.getComponent()).placeSidePanel();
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

		if (obj == tabHeightSpinner) {
			// The spinner value is stored first and then read back as an int to size the icon
			// below.
			settings.setProperty("tabHeight", tabHeightSpinner.getValue());
			TeldeLinPanel teldeLinPanel = (TeldeLinPanel) settings.getComponent();
			// Without a live panel the new height is only stored.
			if (teldeLinPanel != null) {
				JTabbedPane tabbedPane = teldeLinPanel.getTabs();
				// Tab height is applied through an empty transparent icon of tabWidth by tabHeight
				// pixels. For example, tabWidth 20 and a spinner value of 40 give each tab a blank
				// 20×40 ARGB image. BufferedImage rejects a width or height of zero or less; the
				// spinner's minimum of 1 only guards the height.
				ImageIcon icon = new ImageIcon(new BufferedImage(settings.getPropertyInt("tabWidth"), settings.getPropertyInt("tabHeight"), BufferedImage.TYPE_INT_ARGB));
				// One shared icon instance is set on every tab.
				for (int i = 0; i < tabbedPane.getTabCount(); i++) {
					tabbedPane.setIconAt(i, icon);
				}
			}
		}
	}
}
