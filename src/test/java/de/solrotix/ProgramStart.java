package de.solrotix;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import de.solrotix.teldelin.TeldeLinPanel;

/**
 * Starts the program once per test JVM as its main method does, from the run folder that the
 * build leaves (target/app), with an ini file of the test's own.
 */
public final class ProgramStart {

    public static File ini;

    public static TeldeLinPanel start(String... iniLines) throws Exception {
        ini = File.createTempFile("homeVisu", ".ini");
        Files.write(ini.toPath(), Arrays.asList(iniLines));
        TeldeLin.main(new String[] { ini.getPath() });
        final TeldeLinPanel[] panel = new TeldeLinPanel[1];
        for (int i = 0; i < 300 && panel[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Frame frame : Frame.getFrames()) {
                    if (frame.isVisible() && frame instanceof JFrame
                            && ((JFrame) frame).getContentPane().getComponent(0) instanceof TeldeLinPanel) {
                        panel[0] = (TeldeLinPanel) ((JFrame) frame).getContentPane().getComponent(0);
                    }
                }
            });
        }
        return panel[0];
    }

    /** Runs the task on the event thread and waits for it. */
    public static void onEdt(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }
}
