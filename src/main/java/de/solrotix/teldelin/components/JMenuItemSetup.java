/*
 * Popup menu entry that opens the setup view only when the stored setupPassword equals a code
 * derived from this computer's host name, and otherwise shows the password dialog.
 */
package de.solrotix.teldelin.components;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.utilities.config.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;

public class JMenuItemSetup extends JMenuItem implements ActionListener {

	private Settings settings;
	private ResourceBundle messages;
	
	public JMenuItemSetup(Settings settings) {
		super();
		this.settings = settings;
		this.messages = settings.getMessages();
		this.setText(messages.getString("Popup.Setup"));
		this.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String computerName = "";
		try {
			computerName = InetAddress.getLocalHost().getHostName(); // Determine computer name
		} catch (Exception el) {
			// Do nothing
		}
		
		// Each host-name character is XORed with the key character at the same position modulo the
		// key length, so the key repeats over longer names.
		char[] key = "SETUP_KEY_PLACEHOLDER".toCharArray();
        char[] cipher = computerName.toCharArray();
        
        for (int i=0; i<cipher.length; i++) {
        	cipher[i] = (char)(cipher[i] ^ key[i%key.length]);
        }
		
        StringBuffer buf = new StringBuffer();
        for (int i=0; i<cipher.length; i++) {
        	// Each result becomes exactly two uppercase hex digits: longer hex keeps its last two,
        	// a single digit gets a leading zero; e.g. 0x5 gives 05 and 0x1A3 gives A3.
        	String hex = Integer.toHexString(cipher[i]);
        	if (hex.length()>2) {
        		hex = hex.substring(hex.length()-2);
        	}
        	if (hex.length() < 2) {
        		hex = "0" + hex;
        	}
        	buf.append(hex.toUpperCase());
        }
		
		if (settings.getProperty("setupPassword").equals(buf.toString())) {
			((TeldeLinPanel)settings.getComponent()).showSetup();
		} else {
			((TeldeLinPanel)settings.getComponent()).showPasswordDialog();
		}
	}
}
