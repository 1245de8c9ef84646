/*
 * Opens the MacroButtonDialog kept in the button's eventFrame field. The first call builds one
 * from the button and its settings. Later calls make the existing dialog visible, set it back to
 * normal frame state and raise it.
 */
package de.solrotix.teldelin.components.macrobutton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

final class OpenButtonStyleEditorAction implements ActionListener {

    private MacroButton button;

    OpenButtonStyleEditorAction(final MacroButton button) {
        this.button = button;
    }

    public final void actionPerformed(ActionEvent e) {
        if (this.button.eventFrame == null) {
            this.button.eventFrame = new MacroButtonDialog(this.button, this.button.settings);
        } else {
            this.button.eventFrame.setVisible(true);
            this.button.eventFrame.setExtendedState(JFrame.NORMAL);
            this.button.eventFrame.toFront();
        }
    }

}
