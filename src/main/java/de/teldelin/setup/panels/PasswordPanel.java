/*
 * Shows a settings panel that turns password protection on or off and edits the password, with a
 * confirmation field. The constructor reads the stored password, reverses its encoding (hex
 * decode, then XOR with a repeating key) and fills both fields with the result. caretUpdate
 * compares the two fields on every caret change and saves through savePassword, which applies the
 * same XOR-and-hex scheme in reverse. The checkbox handler writes the setupPassword property.
 */
package de.teldelin.setup.panels;

import de.teldelin.utilities.Utility;
import de.solrotix.utilities.config.Settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Panel zur Konfiguration und Änderung des Kennwortes
 */
public final class PasswordPanel extends JPanel implements ActionListener, CaretListener {
	private JCheckBox activateCheckBox;
	private JPasswordField passwordField;
	private JPasswordField confirmField;
	private Settings settings;

	/**
	 * Erzeugt das Panel
	 * 
	 * @param settings
	 *            Das Settings-Objekt der Anwendung
	 */
	public PasswordPanel(Settings settings) {
		super();
		this.settings = settings;
		ResourceBundle languageBundle = this.settings.getMessages();

		Font borderFont = UIManager.getDefaults().getFont("TitledBorder.font");

		if (borderFont == null) {
			borderFont = getFont();
		}
		borderFont = new Font(borderFont.getName(), Font.BOLD, borderFont.getSize() + 4);

		activateCheckBox = new JCheckBox(languageBundle.getString("Setup.Password.Button.Activate"));

		// The checkbox starts from the boolean setupPassword property.
		if (this.settings.getPropertyBoolean("setupPassword")) {
			activateCheckBox.setSelected(true);
		}
		else {
			activateCheckBox.setSelected(false);
		}

		// The stored password is encoded; the fields show it as typed, "NULL" as empty.
		byte[] raw = Utility.hexDecoding(this.settings.getProperty("password", ""));
		char[] patchTable = "homeVisu2010!!".toCharArray();
		char[] chars = new char[raw.length];
		for (int i = 0; i < raw.length; i++) {
			// Position i uses key character i modulo the key length, so the key repeats for longer
			// values. This loop must keep the same key and indexing as savePassword, or stored
			// passwords no longer read back.
			chars[i] = (char) (raw[i] ^ patchTable[i % patchTable.length]);
		}
		String password = new String(chars).equals("NULL") ? "" : new String(chars);
		passwordField = new JPasswordField(password, 8);
		confirmField = new JPasswordField(password, 8);

		passwordField.setMaximumSize(new Dimension(350, 30));
		confirmField.setMaximumSize(new Dimension(350, 30));

		JLabel passwordLabel = new JLabel(languageBundle.getString("Setup.Password.Label.Password"));
		JLabel confirmLabel = new JLabel(languageBundle.getString("Setup.Password.Label.Confirm"));

		Dimension maxPasswordSize = new Dimension(300, 35);

		// These 300×35 limits are the ones that take effect, replacing the 350×30 set just above.
		passwordField.setMaximumSize(maxPasswordSize);
		confirmField.setMaximumSize(maxPasswordSize);

		passwordLabel.setAlignmentX(LEFT_ALIGNMENT);
		activateCheckBox.setAlignmentX(LEFT_ALIGNMENT);
		passwordField.setAlignmentX(LEFT_ALIGNMENT);
		confirmLabel.setAlignmentX(LEFT_ALIGNMENT);
		confirmField.setAlignmentX(LEFT_ALIGNMENT);

		Box passwordBox = Box.createVerticalBox();
		passwordBox.add(Box.createVerticalStrut(10));
		passwordBox.add(activateCheckBox);
		passwordBox.add(Box.createVerticalStrut(20));
		passwordBox.add(passwordLabel);
		passwordBox.add(passwordField);
		passwordBox.add(Box.createVerticalStrut(5));
		passwordBox.add(confirmLabel);
		passwordBox.add(confirmField);
		passwordBox.add(Box.createVerticalGlue());

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), languageBundle.getString("Setup.Password.Title"), TitledBorder.CENTER, TitledBorder.TOP, borderFont));

		add(Box.createHorizontalStrut(10));
		add(passwordBox);
		add(Box.createHorizontalGlue());

		// The listeners are registered after both fields are filled, so filling them does not
		// trigger a save.
		activateCheckBox.addActionListener(this);
		passwordField.addCaretListener(this);
		confirmField.addCaretListener(this);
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
		if (obj == activateCheckBox) {
			// Selecting the checkbox stores true in setupPassword. Clearing it stores the hex text
			// of the XOR-encoded host name in the same property instead.
			if (activateCheckBox.isSelected()) {
				settings.setProperty("setupPassword", true);
			}
			else {
				String hostName = "";
				try {
					// If the host lookup fails the name stays empty, so an empty byte array is
					// encoded.
					hostName = InetAddress.getLocalHost().getHostName();
				}
				catch (Exception e) {
					// Hostname bleibt leer
				}
				char[] patchTable = "homeVisu2010!!".toCharArray();
				char[] hostPropertyArray = hostName.toCharArray();

				byte[] hostArray = new byte[hostPropertyArray.length];
				for (int i = 0; i < hostPropertyArray.length; i++) {
					hostArray[i] = (byte) (hostPropertyArray[i] ^ patchTable[i % patchTable.length]);
				}

				settings.setProperty("setupPassword", Utility.hexEncoding(hostArray));
			}
		}
	}

	/**
	 * Speichert das Passwort im Settings-Objekt
	 * 
	 * @param password
	 *            Das einzusetzende Passwort
	 */
	private void savePassword(String password) {
		char[] patchTable = "homeVisu2010!!".toCharArray();
		char[] passwordPropertyArray = password.toCharArray();

		byte[] passwordArray = new byte[passwordPropertyArray.length];

		for (int i = 0; i < passwordPropertyArray.length; i++) {
			// Each character is XORed with the repeating key and only the low 8 bits of the result
			// are kept as one byte, so the byte array has the same length as the password.
			passwordArray[i] = (byte) (passwordPropertyArray[i] ^ patchTable[i % patchTable.length]);
		}

		settings.setProperty("password", Utility.hexEncoding(passwordArray));
	}

	/**
	 * Aktualisiert das Panel bei Änderung
	 * 
	 * @param ce
	 *            Das CaretEvent
	 */
	@Override
	public final void caretUpdate(CaretEvent ce) {
		// A caret event arrives on every typed character and every cursor move, so the password is
		// saved continuously while editing.
		Object obj = ce.getSource();
		if (obj == passwordField || obj == confirmField) {
			String passwordFirst = new String(passwordField.getPassword());
			String passwordSecond = new String(confirmField.getPassword());
			// Matching fields turn the confirm field green and are saved; two empty fields are
			// stored as "NULL", which the constructor turns back into empty fields.
			if (passwordFirst.equals(passwordSecond)) {
				confirmField.setBackground(Color.GREEN);
				if (passwordFirst.equals("")) {
					passwordFirst = "NULL";
				}
				savePassword(passwordFirst);

			}
			else {
				// On a mismatch only the confirm field turns red, and "NULL" is stored, so until
				// the fields match again the stored password reads back as empty.
				confirmField.setBackground(Color.RED);
				savePassword("NULL");
			}

		}
	}
}
