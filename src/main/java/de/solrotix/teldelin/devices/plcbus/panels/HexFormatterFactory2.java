/*
 * Supplies a new HexFormatter2 as the default formatter, so a field using this factory shows and
 * parses hexadecimal values.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

final class HexFormatterFactory2 extends DefaultFormatterFactory {
    @Override
    public final JFormattedTextField.AbstractFormatter getDefaultFormatter() {
        return new HexFormatter2();
    }
}
