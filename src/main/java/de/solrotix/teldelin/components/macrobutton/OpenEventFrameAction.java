/*
 * Opens the EventFrame kept in the button's timerDialog field. The first call builds it, and its
 * constructor shows it at once. While the field stays non-null, later calls show, restore and
 * raise that same window.
 */
package de.solrotix.teldelin.components.macrobutton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

final class OpenEventFrameAction implements ActionListener {

    private MacroButton button;

    OpenEventFrameAction(final MacroButton button) {
        this.button = button;
    }

    public final void actionPerformed(ActionEvent e) {
        if (this.button.timerDialog == null) {
            this.button.timerDialog = new EventFrame(this.button, this.button.settings, this.button.devices);
        } else {
            this.button.timerDialog.setVisible(true);
            this.button.timerDialog.setExtendedState(JFrame.NORMAL);
            this.button.timerDialog.toFront();
        }
    }

}
