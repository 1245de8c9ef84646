/*
 * Opens the MacroFrame kept in the button's macroDialog field. The first call builds it from the
 * button, its settings and its devices list. Later calls make the existing frame visible, set it
 * back to normal frame state and bring it to the front.
 */
package de.solrotix.teldelin.components.macrobutton;

import de.solrotix.teldelin.components.macro.MacroFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

final class OpenMacroEditorAction implements ActionListener {

    private MacroButton button;

    OpenMacroEditorAction(final MacroButton button) {
        this.button = button;
    }

    public final void actionPerformed(ActionEvent e) {
        if (this.button.macroDialog == null) {
            this.button.macroDialog = new MacroFrame(this.button, this.button.settings, this.button.devices);
        } else {
            this.button.macroDialog.setVisible(true);
            this.button.macroDialog.setExtendedState(JFrame.NORMAL);
            this.button.macroDialog.toFront();
        }
    }

}
