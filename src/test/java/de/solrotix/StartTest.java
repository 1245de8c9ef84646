/*
 * Starts the whole program once through ProgramStart with logging off, then checks what it loaded:
 * the simple class names of the plug-in devices and components, the number of tabs and the title
 * of the main window.
 */
package de.solrotix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import de.solrotix.teldelin.TeldeLinPanel;

class StartTest {

    @Test
    void startLoadsEveryPlugInJarAndShowsTheMainWindow() throws Exception {
        TeldeLinPanel panel = ProgramStart.start("LogLevel=OFF");
        List<String> devices = new ArrayList<>();
        for (Object device : panel.getDevices()) {
            devices.add(device.getClass().getSimpleName());
        }
        // A null comparator sorts by the names' natural order, so the checks below do not depend
        // on the order the plug-ins load in.
        devices.sort(null);
        assertEquals(List.of("AMDAR", "IO88", "IPIO88", "IPS1", "PLCBUS", "RELAYS8", "SYSTEM", "SYSTEMSAMPLE"), devices);
        List<String> components = new ArrayList<>();
        for (Object component : panel.getTeldeLinComponents()) {
            components.add(component.getClass().getSimpleName());
        }
        components.sort(null);
        assertEquals(List.of("BasicSlider", "IPCamera", "MultiStatusField", "OnlyAnImage", "PLCBUSModule"), components);
        assertEquals(3, panel.getTabs().getTabCount());
        // The panel's window ancestor is the main frame that ProgramStart.start found.
        JFrame frame = (JFrame) javax.swing.SwingUtilities.getWindowAncestor(panel);
        assertTrue(frame.getTitle().endsWith("*** COMMUNITY EDITION ***"), frame.getTitle());
    }
}
