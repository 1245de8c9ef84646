/*
 * Hands out a new HexFormatter each time a formatted field asks for its default formatter, so that
 * field edits its value in hex.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

final class HexFormatterFactory extends DefaultFormatterFactory 
{
	HexFormatterFactory(PLCBUSTestPanel testPanel) 
	{
	}

	@Override
	public final JFormattedTextField.AbstractFormatter getDefaultFormatter() 
	{
		return new HexFormatter(this);
	}
}
