/*
 * Supplies a new HexFormatter as the default formatter, so any field given this factory shows and
 * parses its value as hexadecimal.
 */
package de.solrotix.teldelin.components.plcbusmodule;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

final class HexFormatterFactory extends DefaultFormatterFactory {

    HexFormatterFactory(PlcbusPropertiesFrame propertiesFrame) {
        
    }

    public final JFormattedTextField.AbstractFormatter getDefaultFormatter() {
        return new HexFormatter(this);
    }
}
