/*
 * Opens the TimerFrame kept in the button's setStateFrame field. The first call builds one from
 * the button and its settings. Later calls make the existing frame visible, set it back to normal
 * frame state and bring it to the front.
 */
package de.solrotix.teldelin.components.macrobutton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

final class OpenButtonDisplayFrameAction implements ActionListener {

    private MacroButton button;

    OpenButtonDisplayFrameAction(final MacroButton button) {
        this.button = button;
    }

    public final void actionPerformed(ActionEvent e) {
        if (this.button.setStateFrame == null) {
            this.button.setStateFrame = new TimerFrame(this.button, this.button.settings);
        } else {
            this.button.setStateFrame.setVisible(true);
            this.button.setStateFrame.setExtendedState(JFrame.NORMAL);
            this.button.setStateFrame.toFront();
        }
    }

}
