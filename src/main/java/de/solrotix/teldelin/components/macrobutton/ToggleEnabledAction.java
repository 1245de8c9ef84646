/*
 * Switches the button between enabled and disabled. Disabling stores false under the address plus
 * Enable, and enabling removes that key, so only a disabled button leaves an entry in settings.
 */
package de.solrotix.teldelin.components.macrobutton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleEnabledAction implements ActionListener {

    private MacroButton button;

    ToggleEnabledAction(final MacroButton button) {
        this.button = button;
    }

    public final void actionPerformed(ActionEvent e) {
        if (this.button.isEnabled()) {
            this.button.setEnabled(false);
            this.button.settings.setProperty(this.button.address + "Enable", false);
        } else {
            this.button.setEnabled(true);
            this.button.settings.remove(this.button.address + "Enable");
        }
    }

}
