/*
 * Builds a Swing panel for four PLCBus address operations: set the main address, add a scene
 * address, erase one scene address, or erase all scene addresses. The constructor creates every
 * component up front. It reads the saved user code and phase from Settings under keys prefixed
 * with the device name, and registers the panel as listener. actionPerformed handles two kinds of
 * events. Mode radio buttons only switch which groups and which action button are visible. Action
 * buttons build address strings, ask for a yes/no confirmation, and then call the PLCBUS object,
 * passing the phase from getPhase.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import de.solrotix.teldelin.devices.plcbus.PLCBUS;
import de.solrotix.utilities.config.Settings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Panel zum Ändern der PLCBus-Adressen<br>
 * <br>
 */
public final class AddressPanel extends JPanel implements ActionListener {
	// Komponenten und Panel
	private JRadioButton
		mainAddressButton,
		sceneAddressButton,
		eraseSceneButton,
		eraseAllButton,
		onePhaseButton,
		threePhaseButton,
		receiverButton,
		transmitterButton,
		sceneOnButton,
		sceneOffButton;
	/**
	 * Home code boxes hold the letters A to P and unit code boxes the numbers 1 to 16, all as
	 * strings; a selected pair is concatenated into an address such as "C" + "12" = "C12".
	 */
	private JComboBox
		homeCodeBox,
		unitCodeBox,
		newHomeCodeBox,
		newUnitCodeBox;
	/**
	 * These are the editor fields of the two user code spinners, with HexFormatterFactory2
	 * installed; their text, not the spinner value, is what goes into the dialogs and the PLCBUS
	 * calls.
	 */
	private JFormattedTextField
		userCodeField,
		newUserCodeField;
	private JButton
		setMainAddressButton,
		setSceneAddressButton,
		eraseSceneAddressButton,
		eraseAllSceneAddressButton;
	/**
	 * currentAddressPanel is shown only in main-address mode; newAddressPanel stays visible in all
	 * four modes, and its border title is switched between new address and scene address.
	 */
	private JPanel currentAddressPanel, newAddressPanel;
	/**
	 * unitTypePanel is visible only in main-address mode, scenePanel only in set-scene-address
	 * mode.
	 */
	private Box unitTypePanel, scenePanel;
	
	// Geräteobjekte referenzieren
	private PLCBUS plcbus;
	/**
	 * Settings is only read, in the constructor, for the user code and the phase; nothing is
	 * written back.
	 */
	private Settings settings;
	
	// globale Variablen
	private String panelName;
	
	/**
	 * Expects a non-null PLCBUS whose bundle contains every key used here, since
	 * ResourceBundle.getString throws MissingResourceException for an absent key.
	 */
	public AddressPanel(PLCBUS plcbus,Settings settings) {
		this.plcbus = plcbus;
		this.settings = settings;
		// The device name prefixes the settings keys, so a device named "X" reads "X_UserCode" and
		// "X_Phase".
		panelName = this.plcbus.getName();
		ResourceBundle bundle = this.plcbus.getBundle();
		// Zeichensatz für die Titel ermitteln
		Font font = UIManager.getDefaults().getFont("TitledBorder.font");
		// Falls back to the panel font when the look and feel has no TitledBorder font; the group
		// title font is that font made bold and 4 points larger, e.g. 12 becomes 16.
		if(font == null) font = this.getFont();
		Font groupFont = new Font(font.getName(), Font.BOLD, font.getSize() + 4);
		// Radio-Buttons für die Auswahl der Konfigurationsart
		mainAddressButton = new JRadioButton(bundle.getString("Setup.Address.Button.SetMainAddress"),true);
		sceneAddressButton = new JRadioButton(bundle.getString("Setup.Address.Button.SetSceneAddress"));
		eraseSceneButton = new JRadioButton(bundle.getString("Setup.Address.Button.EraseSceneAddress"));
		eraseAllButton = new JRadioButton(bundle.getString("Setup.Address.Button.EraseAllSceneAddress"));
		ButtonGroup addressGroup = new ButtonGroup();
		addressGroup.add(mainAddressButton);
		addressGroup.add(sceneAddressButton);
		addressGroup.add(eraseSceneButton);
		addressGroup.add(eraseAllButton);
		// Panel für die Anzeige der eingestellten Adresse
		currentAddressPanel = new JPanel();
		currentAddressPanel.setLayout(new GridLayout(3,2));
		currentAddressPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Setup.Address.Border.CurrentAddress")));
		// gespeicherter UserCode (hexadezimal) als Startwert für beide Spinner
		int userCode = Integer.valueOf(settings.getProperty(panelName + "_UserCode","FF"),16).intValue();
		// Komponenten für das Festlegen der aktuellen Adresse im Panel
		JSpinner user = new JSpinner(new SpinnerNumberModel(userCode, 0, 0xFF, 1));
		// Both spinners start from the saved user code, read as hexadecimal ("FF" gives 255, "1A"
		// gives 26). A non-hex setting throws NumberFormatException, and a value above 0xFF is
		// rejected by SpinnerNumberModel. The cast works only while the spinner keeps its default
		// editor.
		JFormattedTextField tf = ((JSpinner.DefaultEditor)user.getEditor()).getTextField();
		tf.setFormatterFactory(new HexFormatterFactory2());
		userCodeField = tf;
		homeCodeBox = new JComboBox();
		// i + 'A' for i from 0 to 15 yields the sixteen letters A through P.
		for(int i = 0; i < 16; i++) {
			homeCodeBox.addItem(String.valueOf((char) (i + 'A')));
		}
		unitCodeBox = new JComboBox();
		// Unit numbers are added without padding, so addresses look like "A1" or "A16".
		for(int i = 1; i <= 16; i++) {
			unitCodeBox.addItem(String.valueOf(i));
		}
		// Auswahlboxen für Empfänger/Sender
		ButtonGroup unitTypeGroup = new ButtonGroup();
		// Receiver is preselected; this choice later decides between sendExtendedDim and
		// sendExtendedDimWait.
		receiverButton = new JRadioButton(bundle.getString("Setup.Address.Button.Receiver"),true);
		transmitterButton = new JRadioButton(bundle.getString("Setup.Address.Button.Transmitter"));
		unitTypeGroup.add(receiverButton);
		unitTypeGroup.add(transmitterButton);

		currentAddressPanel.add(new JLabel(bundle.getString("Setup.Address.Label.UserCode")));
		currentAddressPanel.add(user);
		currentAddressPanel.add(new JLabel(bundle.getString("Setup.Address.Label.HomeCode")));
		currentAddressPanel.add(homeCodeBox);
		currentAddressPanel.add(new JLabel(bundle.getString("Setup.Address.Label.UnitCode")));
		currentAddressPanel.add(unitCodeBox);
		// Panel für die Anzeige der neuen Adresse
		newAddressPanel = new JPanel();
		newAddressPanel.setLayout(new GridLayout(3,2));
		newAddressPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Setup.Address.Border.NewAddress")));
		// Komponenten zum Festlegen der neuen Adresse
		JSpinner newUser = new JSpinner(new SpinnerNumberModel(userCode, 0, 0xFF, 1));
		// The new user code spinner also starts at the saved code, so leaving it untouched keeps
		// the user code unchanged.
		tf = ((JSpinner.DefaultEditor)newUser.getEditor()).getTextField();
		tf.setFormatterFactory(new HexFormatterFactory2());
		newUserCodeField = tf;
		newHomeCodeBox = new JComboBox();
		for(int i = 0; i < 16; i++) {
			newHomeCodeBox.addItem(String.valueOf((char) (i + 'A')));
		}
		newUnitCodeBox = new JComboBox();
		for(int i = 1; i <= 16; i++) {
			newUnitCodeBox.addItem(String.valueOf(i));
		}
		// Komponenten zum Ändern der Szenen-Funktion
		ButtonGroup sceneGroup = new ButtonGroup();
		// Scene on is preselected; the choice is sent as "ON" or "OFF".
		sceneOnButton = new JRadioButton(bundle.getString("Setup.Address.Button.SceneOn"),true);
		sceneOffButton = new JRadioButton(bundle.getString("Setup.Address.Button.SceneOff"));
		sceneGroup.add(sceneOnButton);
		sceneGroup.add(sceneOffButton);

		// Auswahlboxen in Panel einfügen
		newAddressPanel.add(new JLabel(bundle.getString("Setup.Address.Label.UserCode")));
		newAddressPanel.add(newUser);
		newAddressPanel.add(new JLabel(bundle.getString("Setup.Address.Label.HomeCode")));
		newAddressPanel.add(newHomeCodeBox);
		newAddressPanel.add(new JLabel(bundle.getString("Setup.Address.Label.UnitCode")));
		newAddressPanel.add(newUnitCodeBox);
		// Panelgröße setzen
		Dimension displaySize = new Dimension(240,125);
		// Preferred and maximum size are both 240x125 so the vertical box layout does not stretch
		// the address grids.
		currentAddressPanel.setPreferredSize(displaySize);
		currentAddressPanel.setMaximumSize(displaySize);
		newAddressPanel.setPreferredSize(displaySize);
		newAddressPanel.setMaximumSize(displaySize);
		
		// Phasenauswahlbuttons
		ButtonGroup phaseGroup = new ButtonGroup();
		onePhaseButton = new JRadioButton(bundle.getString("Setup.Address.Button.OnePhase"));
		threePhaseButton = new JRadioButton(bundle.getString("Setup.Address.Button.ThreePhase"));
		phaseGroup.add(onePhaseButton);
		phaseGroup.add(threePhaseButton);
		// Only the exact stored value "1" selects one phase; any other value, e.g. "3" or "2",
		// selects three phase. The default "1" applies when the key is absent.
		String phase = settings.getProperty(panelName + "_Phase","1");
		if(phase.equals("1")) {
			onePhaseButton.setSelected(true);
		} else {
			threePhaseButton.setSelected(true);
		}

		// Buttons für das Starten der verschiedenen Funktionen
		setMainAddressButton = new JButton(bundle.getString("Setup.Address.Button.SetMainAddress"));
		setSceneAddressButton = new JButton(bundle.getString("Setup.Address.Button.SetSceneAddress"));
		eraseSceneAddressButton = new JButton(bundle.getString("Setup.Address.Button.EraseSceneAddress"));
		eraseAllSceneAddressButton = new JButton(bundle.getString("Setup.Address.Button.EraseAllSceneAddress"));
		// All four action buttons share a 200x40 preferred size and are stacked in buttonBox,
		// where only one is visible at a time.
		Dimension buttonSize = new Dimension(200,40);
		setMainAddressButton.setPreferredSize(buttonSize);
		setSceneAddressButton.setPreferredSize(buttonSize);
		eraseSceneAddressButton.setPreferredSize(buttonSize);
		eraseAllSceneAddressButton.setPreferredSize(buttonSize);
		
		// Komponenten in Container einfügen
		Box auswahlerBox = Box.createVerticalBox();
		auswahlerBox.add(mainAddressButton);
		auswahlerBox.add(sceneAddressButton);
		auswahlerBox.add(eraseSceneButton);
		auswahlerBox.add(eraseAllButton);
		auswahlerBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		Box displayBox = Box.createHorizontalBox();
		displayBox.add(currentAddressPanel);
		displayBox.add(newAddressPanel);
		displayBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Box für das Hinzufügen der Modus-Auswahlboxen
		displaySize = new Dimension(240,60);
		// displaySize is reused at 240x60 for the unit type, scene and phase boxes.
		unitTypePanel = Box.createHorizontalBox();
		unitTypePanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Setup.Address.Border.UnitType")));
		unitTypePanel.add(receiverButton);
		unitTypePanel.add(transmitterButton);
		unitTypePanel.add(Box.createVerticalStrut(5));
		unitTypePanel.setPreferredSize(displaySize);
		unitTypePanel.setMaximumSize(displaySize);
		unitTypePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		scenePanel = Box.createHorizontalBox();
		scenePanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Setup.Address.Border.SceneFunction")));
		scenePanel.add(sceneOnButton);
		scenePanel.add(sceneOffButton);
		scenePanel.add(Box.createVerticalStrut(5));
		scenePanel.setPreferredSize(displaySize);
		scenePanel.setMaximumSize(displaySize);
		scenePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Box für Hinzufügen der Phasenauswahl
		Box phaseSelect = Box.createHorizontalBox();
		phaseSelect.setBorder(BorderFactory.createTitledBorder(bundle.getString("Setup.Address.Border.Phase")));
		phaseSelect.add(onePhaseButton);
		phaseSelect.add(threePhaseButton);
		phaseSelect.setPreferredSize(displaySize);
		phaseSelect.setMaximumSize(displaySize);
		phaseSelect.setAlignmentX(Component.LEFT_ALIGNMENT);

		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(setMainAddressButton);
		buttonBox.add(setSceneAddressButton);
		buttonBox.add(eraseSceneAddressButton);
		buttonBox.add(eraseAllSceneAddressButton);
		buttonBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Boxen für die Anordnung im Panel
		Box mainBox = Box.createVerticalBox();
		// Top-to-bottom order is: mode selection, phase, current and new address side by side,
		// unit type, scene function, action buttons.
		mainBox.add(Box.createVerticalStrut(10));
		mainBox.add(auswahlerBox);
		mainBox.add(Box.createVerticalStrut(5));
		mainBox.add(phaseSelect);
		mainBox.add(Box.createVerticalStrut(10));
		mainBox.add(displayBox);
		mainBox.add(unitTypePanel);
		mainBox.add(scenePanel);
		mainBox.add(Box.createVerticalStrut(20));
		mainBox.add(buttonBox);
		mainBox.add(Box.createVerticalGlue());
		
		// Panellayout festlegen
		this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		// Panelrahmen setzen und mit diesemn auch den Panelnamen
		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),bundle.getString("Setup.Address.Title"),TitledBorder.CENTER,2,groupFont));
		// Panel mit Komponenten füllen
		this.add(Box.createHorizontalStrut(10));
		this.add(mainBox);
		this.add(Box.createHorizontalGlue());

		// Komponenten Listener zuweisen
		mainAddressButton.addActionListener(this);
		// Only the four mode radios and the four action buttons get listeners; the
		// receiver/transmitter, phase and scene radios are just read when an action runs.
		sceneAddressButton.addActionListener(this);
		eraseSceneButton.addActionListener(this);
		eraseAllButton.addActionListener(this);
		setMainAddressButton.addActionListener(this);
		setSceneAddressButton.addActionListener(this);
		eraseSceneAddressButton.addActionListener(this);
		eraseAllSceneAddressButton.addActionListener(this);
		
		// Alle zusätzlichen Elemente zuerst ausblenden
		scenePanel.setVisible(false);
		// Selecting mainAddressButton in its constructor fires no ActionEvent, so the main-address
		// layout is set here directly by hiding everything the other modes use.
		setSceneAddressButton.setVisible(false);
		eraseSceneAddressButton.setVisible(false);
		eraseAllSceneAddressButton.setVisible(false);
	}
	
	/**
	 * @return String mit aktueller Phase einer PLCBus-Adresse
	 */
	private String getPhase() {
		// Returns "3" only when three phase is selected, otherwise "1"; every PLCBUS call in
		// actionPerformed passes this value.
		String phase = "1";
		if(threePhaseButton.isSelected()) {
			phase = "3";
		}
		return(phase);
	}
	
	/**
	 * Verarbeitung von Komponenten-Events
	 * Verarbeitet das Auswählen der Konfigurationsart und das Starten der Aktionen
	 */
	public final void actionPerformed(ActionEvent pk) {
		// Sources are compared by identity against the fields; an event from any other source
		// falls through all branches and does nothing.
		Object quelle = pk.getSource();
		ResourceBundle bundle = plcbus.getBundle();
		// Oberfläche für das neueinlesen der Hauptadresse zusammensetzen
		// ermöglicht das Verändern aller Adressdaten
		if(quelle == mainAddressButton) {
			// Each mode branch shows exactly one action button and hides the other three, together
			// with the input groups that mode does not use.
			setMainAddressButton.setVisible(true);
			setSceneAddressButton.setVisible(false);
			eraseSceneAddressButton.setVisible(false);
			eraseAllSceneAddressButton.setVisible(false);
			currentAddressPanel.setVisible(true);
			newAddressPanel.setVisible(true);
			unitTypePanel.setVisible(true);
			scenePanel.setVisible(false);
			// setze Titel für das Adresspanel neu
			newAddressPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Setup.Address.Border.NewAddress")));
		}
		// Konfigurationssoftware zum Hinzufügen einer Szenen-Adresse anzeigen
		// ermöglicht das Ändern der Adresse und Szenenfunktion
		else if(quelle == sceneAddressButton) {
			// Scene operations use only the new-address fields, so the current address and unit
			// type groups are hidden.
			setMainAddressButton.setVisible(false);
			setSceneAddressButton.setVisible(true);
			eraseSceneAddressButton.setVisible(false);
			eraseAllSceneAddressButton.setVisible(false);
			currentAddressPanel.setVisible(false);
			newAddressPanel.setVisible(true);
			unitTypePanel.setVisible(false);
			scenePanel.setVisible(true);
			// setze Rahmentitel für das Panel neu
			newAddressPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Setup.Address.Border.SceneAddress")));
		}
		// Konfigurationssoftware zum Löschen einer Szenen-Adresse anzeigen
		// ermöglicht die Auswahl der Adresse
		else if(quelle == eraseSceneButton) {
			setMainAddressButton.setVisible(false);
			setSceneAddressButton.setVisible(false);
			eraseSceneAddressButton.setVisible(true);
			eraseAllSceneAddressButton.setVisible(false);
			currentAddressPanel.setVisible(false);
			newAddressPanel.setVisible(true);
			unitTypePanel.setVisible(false);
			scenePanel.setVisible(false);
			// setze Rahmentitel für das Panel neu
			newAddressPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Setup.Address.Border.SceneAddress")));
		}
		// Konfigurationssoftware zum Löschen aller Szenen-Adressen anzeigen
		// ermöglicht die Auswahl der Adresse
		else if(quelle == eraseAllButton) {
			setMainAddressButton.setVisible(false);
			setSceneAddressButton.setVisible(false);
			eraseSceneAddressButton.setVisible(false);
			eraseAllSceneAddressButton.setVisible(true);
			currentAddressPanel.setVisible(false);
			newAddressPanel.setVisible(true);
			unitTypePanel.setVisible(false);
			scenePanel.setVisible(false);
			// setze Rahmentitel für das Panel neu
			newAddressPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Setup.Address.Border.SceneAddress")));
		}
		// Funktion für das Ändern der Hauptadresse
		else if(quelle == setMainAddressButton) {
			// Builds the old and new addresses from the two box pairs, e.g. "B" and "7" give "B7".
			String currentAddress = (String)homeCodeBox.getSelectedItem() + (String)unitCodeBox.getSelectedItem();
			String newAddress = (String)newHomeCodeBox.getSelectedItem() + (String)newUnitCodeBox.getSelectedItem();
			String mode;
			if(receiverButton.isSelected()) {
				// mode holds the button's localized label and is used only in the confirmation
				// text.
				mode = (String)receiverButton.getText(); // type of device is receiver
			} else {
				mode = (String)transmitterButton.getText(); // type of device is transmitter
			}
			// Sicherheitsabfrage, um einen geplanten Ablauf zu gewährleisten
			Object[] messageArgs = {mode,userCodeField.getText(),currentAddress,newUserCodeField.getText(),newAddress};
			MessageFormat formatter = new MessageFormat("");
			formatter.applyPattern(bundle.getString("Setup.Address.MsgBox.Message.NewMainAddress"));
			String message = formatter.format(messageArgs);
			int answer = JOptionPane.showConfirmDialog(this,message,bundle.getString("Setup.Address.MsgBox.Title.NewMainAddress"),
					JOptionPane.YES_NO_OPTION);
			// With YES_NO_OPTION the Yes answer is YES_OPTION, which has the same value as
			// OK_OPTION; No or closing the dialog sends nothing.
			if(answer == JOptionPane.OK_OPTION) {
				// neue Adresse und UserCode setzen
				if(receiverButton.isSelected()) {
					// The unit type buttons share a group with one preselected, so exactly one of
					// these two calls runs.
					plcbus.sendExtendedDim(userCodeField.getText(),currentAddress,newUserCodeField.getText(),newAddress,getPhase());
				}
				if(transmitterButton.isSelected()) {
					plcbus.sendExtendedDimWait(userCodeField.getText(),currentAddress,newUserCodeField.getText(),newAddress,getPhase());
				}
			}
		}
		// Funktion für das Setzen der Szenenadressen
		else if(quelle == setSceneAddressButton) {
			// Only the new-address fields matter here, even though the border now says scene
			// address.
			String newAddress = (String)newHomeCodeBox.getSelectedItem() + (String)newUnitCodeBox.getSelectedItem();
			// Sicherheitsabfrage, um einen geplanten Ablauf zu gewährleisten
			String mode = sceneOnButton.getText();
			if(!sceneOnButton.isSelected()) {
				mode = sceneOffButton.getText();
			}
			Object[] messageArgs = {newUserCodeField.getText(),newAddress,mode};
			MessageFormat formatter = new MessageFormat("");
			formatter.applyPattern(bundle.getString("Setup.Address.MsgBox.Message.NewSceneAddress"));
			String message = formatter.format(messageArgs);
			int answer = JOptionPane.showConfirmDialog(this,message,bundle.getString("Setup.Address.MsgBox.Title.NewSceneAddress"),
					JOptionPane.YES_NO_OPTION);
			if(answer == JOptionPane.OK_OPTION) {
				// The scene address is sent through setSwitchState with "ON" or "OFF" from the
				// scene radio buttons.
				plcbus.setSwitchState(newUserCodeField.getText(),newAddress,sceneOnButton.isSelected() ? "ON" : "OFF",getPhase());
			}
		}
		// Funktion für das Löschen einer Szenenadresse
		else if(quelle == eraseSceneAddressButton) {
			String newAddress = (String)newHomeCodeBox.getSelectedItem() + (String)newUnitCodeBox.getSelectedItem();
			// Sicherheitsabfrage, um einen geplanten Ablauf zu gewährleisten
			Object[] messageArgs = {newUserCodeField.getText(),newAddress};
			MessageFormat formatter = new MessageFormat("");
			formatter.applyPattern(bundle.getString("Setup.Address.MsgBox.Message.DeleteSceneAddress"));
			String message = formatter.format(messageArgs);
			int answer = JOptionPane.showConfirmDialog(this,message,bundle.getString("Setup.Address.MsgBox.Title.DeleteSceneAddress"),
					JOptionPane.YES_NO_OPTION);
			if(answer == JOptionPane.OK_OPTION) {
				// Erasing a single scene address is sent as blinkUnit for the selected user code
				// and address.
				plcbus.blinkUnit(newUserCodeField.getText(),newAddress,getPhase());
			}			
		}
		// Funktion für das Löschen aller Sceneadressen
		else if(quelle == eraseAllSceneAddressButton) {
			String newAddress = (String)newHomeCodeBox.getSelectedItem() + (String)newUnitCodeBox.getSelectedItem();
			// Sicherheitsabfrage, um einen geplanten Ablauf zu gewährleisten
			Object[] messageArgs = {newUserCodeField.getText(),newAddress};
			MessageFormat formatter = new MessageFormat("");
			formatter.applyPattern(bundle.getString("Setup.Address.MsgBox.Message.DeleteAllSceneAddress"));
			String message = formatter.format(messageArgs);
			int answer = JOptionPane.showConfirmDialog(this,message,bundle.getString("Setup.Address.MsgBox.Title.DeleteAllSceneAddress"),
					JOptionPane.YES_NO_OPTION);
			if(answer == JOptionPane.OK_OPTION) {
				// Erasing all scene addresses is sent as storeScene for the selected user code and
				// address.
				plcbus.storeScene(newUserCodeField.getText(),newAddress,getPhase());
			}	
		}
	}
}
