/*
 * Starts the program with a default PLCBUS instance on a TCP adapter stub and a PLCBUS_2 instance
 * on a serial adapter stub behind a pseudo-terminal pair, and connects PLCBUS once in start. Every
 * device's state changes are recorded in events. Tests send text commands such as ON FF C12 1,
 * then check what the adapter printed and which event came back. The last test drives a
 * PLCBUSModule on the first tab through its popup and buttons. The stubs, panel, settings and
 * events are shared by all tests.
 */
package de.solrotix;

import static de.solrotix.ProgramStart.button;
import static de.solrotix.ProgramStart.click;
import static de.solrotix.ProgramStart.find;
import static de.solrotix.ProgramStart.onEdt;
import static de.solrotix.ProgramStart.popup;
import static de.solrotix.ProgramStart.waitFor;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.components.plcbusmodule.PLCBUSModule;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.solrotix.utilities.config.Settings;

/** The PLCBUS driver and the PLCBUSModule as the program loads them, against stubs/plcbus_adapter.py. */
class PlcbusTest {

    /**
     * PLCBUS_2 opens PTY + "0", and serialAdapter opens PTY + "1".
     */
    static final String PTY = "/tmp/homeVisu-test-plcbus";
    static TeldeLinPanel panel;
    static Settings settings;
    static TeldeLinDevice bus;
    static Stub adapter, serialAdapter;
    static Process socat;
    static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @BeforeAll
    static void start() throws Exception {
        socat = Stub.ptyPair(PTY);
        int port = Stub.freePort();
        // P16 is passed with --absent, and unitThatDoesNotAnswerAndBadAddressFail expects a
        // command to that unit to fail.
        adapter = new Stub("plcbus_adapter.py", String.valueOf(port), "--absent", "P16");
        serialAdapter = new Stub("plcbus_adapter.py", PTY + "1");
        panel = ProgramStart.start("LogLevel=OFF", "PLCBUS_IP-Address=127.0.0.1", "PLCBUS_IP-Port=" + port,
                "PLCBUS_Instances=PLCBUS_2", "PLCBUS_2_Connection=COM", "PLCBUS_2_COM-Port=" + PTY + "0");
        settings = ProgramStart.settings(panel);
        for (Object device : panel.getDevices()) {
            TeldeLinDevice d = (TeldeLinDevice) device;
            // bus holds the default PLCBUS instance, while every device, PLCBUS_2 included, gets a
            // listener.
            if (d.getName().equals("PLCBUS")) {
                bus = d;
            }
            // Value 1 is appended only when it is set, so a dim event reads
            // PLCBUS:FF-A1-DIMSTATE=true:50 while a switch event reads PLCBUS:FF-C12-ON=true.
            d.addStateListener(e -> events.add(d.getName() + ":" + e.getSource() + "=" + e.getState()
                    + (e.getValue(1).isEmpty() ? "" : ":" + e.getValue(1))));
        }
        // Connected once here, and the tests that use bus rely on that; bus is not disconnected in
        // this class.
        assertTrue(bus.commandPerformed("CONNECT"));
    }

    @AfterAll
    static void stop() {
        adapter.close();
        serialAdapter.close();
        socat.destroy();
    }

    static boolean event(String text) throws Exception {
        return waitFor(() -> events.contains(text));
    }

    @Test
    void onePhaseCommandsSwitchAndDimUnits() throws Exception {
        // The last argument is 1 in this test and 3 in threePhaseCommandsAndRoomWideOnes, and a
        // plain ON prints on 100 3 in both cases.
        assertTrue(bus.commandPerformed("ON FF C12 1"));
        assertTrue(adapter.printed("FF C12 on 100 3"));
        assertTrue(event("PLCBUS:FF-C12-ON=true"));
        assertTrue(bus.commandPerformed("PRESETDIM FF A1 1 50 3"));
        assertTrue(adapter.printed("FF A1 on 50 3"));
        assertTrue(event("PLCBUS:FF-A1-DIMSTATE=true:50"));
        // The levels follow from the last one: after a preset of 50, DIM 10 gives 40 and BRIGHT 20
        // gives 60.
        assertTrue(bus.commandPerformed("DIM FF A1 1 10"));
        assertTrue(adapter.printed("FF A1 on 40 3"));
        assertTrue(bus.commandPerformed("BRIGHT FF A1 1 20"));
        assertTrue(adapter.printed("FF A1 on 60 3"));
        assertTrue(bus.commandPerformed("STOP FF A1 1"));
        // Cleared so that the DIMSTATE entry below must come after STATUSREQ, and it has to report
        // the 60 set by BRIGHT.
        events.clear();
        assertTrue(bus.commandPerformed("STATUSREQ FF A1 1"));
        assertTrue(event("PLCBUS:FF-A1-DIMSTATE=true:60"));
        assertTrue(bus.commandPerformed("OFF FF C12 1"));
        assertTrue(adapter.printed("FF C12 off"));
        assertTrue(event("PLCBUS:FF-C12-ON=false"));
        // GETSIGNAL reports its reading as value 1 of a SIGNAL event.
        assertTrue(bus.commandPerformed("GETSIGNAL FF C12 1"));
        assertTrue(event("PLCBUS:FF-C12-SIGNAL=true:40"));
    }

    @Test
    void threePhaseCommandsAndRoomWideOnes() throws Exception {
        assertTrue(bus.commandPerformed("ON FF B2 3"));
        assertTrue(adapter.printed("FF B2 on 100 3"));
        assertTrue(event("PLCBUS:FF-B2-ON=true"));
        assertTrue(bus.commandPerformed("OFF FF B2 3"));
        assertTrue(adapter.printed("FF B2 off"));
        assertTrue(bus.commandPerformed("CHECKON FF B1 1"));
        assertTrue(event("PLCBUS:FF-B2-ON=false"));
    }

    @Test
    void unitThatDoesNotAnswerAndBadAddressFail() throws Exception {
        // Both commands must fail: P16 is the unit the adapter was told is absent, and ZZ is not
        // accepted in the first position.
        assertFalse(bus.commandPerformed("ON FF P16 1"));
        assertFalse(bus.commandPerformed("ON ZZ C12 1"));
    }

    @Test
    void serialAdapterOverAPty() throws Exception {
        TeldeLinDevice serial = ProgramStart.device(panel, "PLCBUS_2");
        assertTrue(serial.commandPerformed("CONNECT"));
        // This command goes through PLCBUS_2 over the pty and must come out at serialAdapter.
        assertTrue(serial.commandPerformed("ON FF D4 1"));
        assertTrue(serialAdapter.printed("FF D4 on 100 3"));
        serial.commandPerformed("DISCONNECT");
    }

    @Test
    void moduleOnAPanelSwitchesItsUnitAndOpensItsWindows() throws Exception {
        // The module is added to the first tab through the tab's popup, and the wait expects it to
        // be the only PLCBUSModule there.
        Container tab = (Container) panel.getTabs().getComponentAt(0);
        popup(tab);
        click(button("PLCBUS module"));
        assertTrue(waitFor(() -> children(tab).size() == 1));
        PLCBUSModule module = children(tab).get(0);
        // The module's keys are its address plus a suffix. init is called on the event dispatch
        // thread after they change, setting unit FF E5 1 and type lamp.
        onEdt(() -> {
            settings.setProperty(module.getAddress() + "PLCBUS", "FF E5 1");
            settings.setProperty(module.getAddress() + "Instance", "lamp");
            module.init();
        });
        // onButton and offButton are fields read by name through ProgramStart.field, and clicking
        // them must make the adapter print E5 on and off.
        click((JButton) ProgramStart.field(module, "onButton"));
        assertTrue(adapter.printed("FF E5 on"));
        click((JButton) ProgramStart.field(module, "offButton"));
        assertTrue(adapter.printed("FF E5 off"));
        popup(module);
        click(button("Scene addresses"));
        // Scene addresses must open a frame whose title starts with Scenes; that frame is disposed
        // again on the event dispatch thread.
        JFrame scenes = find(JFrame.class, f -> f.getTitle().startsWith("Scenes"));
        assertNotNull(scenes);
        onEdt(scenes::dispose);
        // After Instance switches to dimmer, Setup dim and Properties must each open a frame whose
        // first content component is not a TeldeLinPanel, which tells it apart from the main
        // window; closeOtherWindows shuts it before the next item.
        onEdt(() -> {
            settings.setProperty(module.getAddress() + "Instance", "dimmer");
            module.init();
        });
        for (String item : new String[] { "Setup dim", "Properties" }) {
            popup(module);
            click(button(item));
            assertNotNull(find(JFrame.class, f -> f.getContentPane().getComponentCount() > 0
                    && !(f.getContentPane().getComponent(0) instanceof TeldeLinPanel)), item);
            ProgramStart.closeOtherWindows();
        }
    }

    /**
     * Checks only the direct children of tab, in component order.
     */
    static List<PLCBUSModule> children(Container tab) {
        List<PLCBUSModule> found = new ArrayList<>();
        for (Component c : tab.getComponents()) {
            if (c instanceof PLCBUSModule) {
                found.add((PLCBUSModule) c);
            }
        }
        return found;
    }
}
