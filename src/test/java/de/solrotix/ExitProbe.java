package de.solrotix;

import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;

import de.solrotix.teldelin.TeldeLinPanel;

/**
 * Run as its own process by ExitTest: starts the program, changes a setting, presses the
 * window's close button and answers the save question with Yes.
 */
public final class ExitProbe {

    public static void main(String[] args) throws Exception {
        TeldeLinPanel panel = ProgramStart.start("LogLevel=OFF");
        System.out.println("INI=" + ProgramStart.ini);
        ProgramStart.onEdt(() -> {
            try {
                ProgramStart.settings(panel).setProperty("tabHeight", 31);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Frame frame = (Frame) javax.swing.SwingUtilities.getWindowAncestor(panel);
            javax.swing.SwingUtilities.invokeLater(() ->
                    frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        });
        for (String answer : new String[] { "Yes", "OK" }) {
            AbstractButton button = ProgramStart.button(answer);
            if (button != null) {
                ProgramStart.click(button);
            }
        }
        Thread.sleep(10000);
        System.exit(3);
    }
}
