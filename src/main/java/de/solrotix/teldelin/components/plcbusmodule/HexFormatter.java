/*
 * Converts between hexadecimal text and an Integer for a formatted text field: parsing turns
 * non-hex text into a ParseException, and formatting writes upper-case hex padded to at least two
 * digits.
 */
package de.solrotix.teldelin.components.plcbusmodule;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

final class HexFormatter extends DefaultFormatter {

    HexFormatter(HexFormatterFactory hexFormatterFactory) {
    }

    public final Object stringToValue(String string) throws ParseException {
        int address;
        try {
            address = Integer.valueOf(string, 16);
        } catch (NumberFormatException numberFormatException) {
            throw new ParseException(string, 0);
        }
        return address;
    }

    public final String valueToString(Object object) {
        final String hexValue;
        // Example: 10 gives "A", which is shorter than two characters, so "0A" is returned, while
        // 255 gives "FF" unchanged.
        if ((hexValue = Integer.toHexString((int) ((Integer) object).intValue())
                .toUpperCase()).length() < 2) {
            return "0" + hexValue;
        }
        return hexValue;
    }
}
