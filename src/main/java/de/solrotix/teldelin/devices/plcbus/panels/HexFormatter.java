/*
 * Converts between hexadecimal text and Integer values for a Swing formatted field, showing each
 * value as at least two upper-case hex digits.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

final class HexFormatter extends DefaultFormatter 
{
	HexFormatter(HexFormatterFactory factory) 
	{
	}

	@Override
	public final Object stringToValue(String text) throws ParseException 
	{
		try 
		{
			// Base 16 accepts either case, so "ff" and "FF" both give 255.
			return Integer.valueOf(text, 16);
		} 
		catch (NumberFormatException e) 
		{
			throw new ParseException(text, 0);
		}
	}

	@Override
	public final String valueToString(Object value) 
	{
		String hex;
		// Two-digit upper-case hex
		if ((hex = Integer.toHexString((Integer)value).toUpperCase()).length() < 2)
		{
			// A single digit gets a leading zero, so 10 shows as "0A".
			hex = "0" + hex;
		}

		return hex;
	}
}
