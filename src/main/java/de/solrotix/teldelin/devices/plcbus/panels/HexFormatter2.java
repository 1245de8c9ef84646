/*
 * Converts hexadecimal text to an Integer and back for a formatted text field, writing uppercase
 * with at least two digits.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

final class HexFormatter2 extends DefaultFormatter {
    @Override
    public final Object stringToValue(String string) throws ParseException {
        int erg;
        try {
            // Text that is not valid hex is rethrown as a ParseException at offset 0.
            erg=Integer.valueOf(string,16);
        } catch (NumberFormatException e) {
            throw new ParseException(string,0);
        }
        return erg;
    }
    @Override
    public final String valueToString(Object object) {
        String s=Integer.toHexString((Integer)object).toUpperCase();
        // For example, 10 becomes "A" and is padded to "0A".
        if (s.length()<2) return "0"+s;
        return s;
    }
}
