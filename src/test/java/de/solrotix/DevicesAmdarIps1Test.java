/*
 * Loads the AMDAR and IPS1 drivers through one program start and checks what they send to stub
 * processes and which state events they raise. start() opens a pseudo-terminal pair, runs a bus
 * stub on a free TCP port, one on the pair's second end and a switch stub on port 23, then starts
 * the program with AMDAR on TCP and AMDAR_2 on the first pty end. Every loaded device gets a
 * listener that appends "ClassName:source=state" to the shared events list, which the tests poll
 * with waitFor. stop() closes the stubs and ends the pty process.
 */
package de.solrotix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.devices.ips1.IPS1;
import de.solrotix.teldelin.interfaces.DeviceStatePanel;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;

/** AMDAR and IPS1 as the program loads them, against the stand-ins of stubs/. */
class DevicesAmdarIps1Test {

    /**
     * The pty pair appears as this path plus 0 and 1: the program opens the 0 end and serialBus
     * the 1 end.
     */
    static final String PTY = "/tmp/homeVisu-test-amdar";
    static TeldeLinPanel panel;
    static Stub bus, serialBus, ips1;
    static Process socat;
    /**
     * Entries read like "AMDAR:CONNECT=true"; the list is shared by all tests and cleared only
     * inside the IPS1 test.
     */
    static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @BeforeAll
    static void start() throws Exception {
        socat = Stub.ptyPair(PTY);
        int busPort = Stub.freePort();
        bus = new Stub("amdar_bus.py", String.valueOf(busPort));
        serialBus = new Stub("amdar_bus.py", PTY + "1");
        // the IPS1 driver always opens port 23 of its address
        ips1 = new Stub("ips1_switch.py", "23");
        panel = ProgramStart.start("LogLevel=OFF", "AMDAR_IP-Address=127.0.0.1", "AMDAR_IP-Port=" + busPort,
                "AMDAR_Instances=AMDAR_2", "AMDAR_2_Connection=COM", "AMDAR_2_COM-Port=" + PTY + "0",
                "_IP-Address=127.0.0.1");
        for (Object device : panel.getDevices()) {
            TeldeLinDevice d = (TeldeLinDevice) device;
            d.addStateListener(e -> events.add(d.getClass().getSimpleName() + ":" + e.getSource() + "=" + e.getState()));
        }
    }

    @AfterAll
    static void stop() {
        bus.close();
        serialBus.close();
        ips1.close();
        socat.destroy();
    }

    static TeldeLinDevice device(String name) {
        return ProgramStart.device(panel, name);
    }

    @Test
    void amdarDrivesShuttersUpDownAndStop() throws Exception {
        TeldeLinDevice amdar = device("AMDAR");
        de.solrotix.utilities.config.Settings settings = ProgramStart.settings(panel);
        String port = settings.getProperty("AMDAR_IP-Port");
        // a port server that does not answer leaves the bus offline
        settings.setProperty("AMDAR_IP-Port", Stub.freePort());
        assertFalse(amdar.commandPerformed("CONNECT"));
        assertFalse(amdar.isConnect());
        settings.setProperty("AMDAR_IP-Port", port);
        assertTrue(amdar.commandPerformed("CONNECT"));
        assertTrue(ProgramStart.waitFor(() -> events.contains("AMDAR:CONNECT=true")));
        // Each command reaches the bus stub as address, channel and action, so "UP 1001 1" is seen
        // as "1001 1 up" and STOP as "stopped".
        assertTrue(amdar.commandPerformed("UP 1001 1"));
        assertTrue(bus.printed("1001 1 up"));
        assertTrue(amdar.commandPerformed("DOWN 4999 0"));
        assertTrue(bus.printed("4999 0 down"));
        assertTrue(amdar.commandPerformed("STOP 1001 0"));
        assertTrue(bus.printed("1001 0 stopped"));
        // an address shorter than four characters fails and leaves the bus free; no channel is 0
        assertThrows(StringIndexOutOfBoundsException.class, () -> amdar.commandPerformed("UP 12 1"));
        // The five-second limit turns a bus still held by the failed call into a test failure
        // instead of a hang; with no channel given, the stub sees channel 0.
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> amdar.commandPerformed("UP 1001")));
        assertTrue(bus.printed("1001 0 up"));
        assertTrue(amdar.commandPerformed("DISCONNECT"));
        assertFalse(amdar.isConnect());
    }

    @Test
    void amdarOverASerialPort() throws Exception {
        TeldeLinDevice amdar = device("AMDAR_2");
        assertTrue(amdar.commandPerformed("CONNECT"));
        // ON is sent over the serial line as an up command on address 2101, channel 0.
        assertTrue(amdar.commandPerformed("ON 2101 0"));
        assertTrue(serialBus.printed("2101 0 up"));
        amdar.commandPerformed("DISCONNECT");
    }

    @Test
    void ips1LogsInPollsAndReportsTheRelay() throws Exception {
        IPS1 ips = (IPS1) panel.getDevices().stream().filter(d -> d instanceof IPS1).findFirst().orElseThrow();
        // A positive result from connect() counts as success, after which the stub must have seen
        // the login and the first status poll.
        assertTrue(ips.connect() > 0);
        assertTrue(ips1.printed("login"));
        assertTrue(ips1.printed("status 0"));
        assertTrue(ProgramStart.waitFor(() -> events.contains("IPS1:CONNECT=true")));
        ips1.tell("relay on");
        // the relay event carries the source IPS1 gives it, which its state panel offers
        DeviceStatePanel statePanel = ips.getStatePanel();
        // The relay event's source is whatever the state panel currently reports as its listener
        // name.
        assertTrue(ProgramStart.waitFor(() -> events.contains("IPS1:" + statePanel.getStateListener() + "=true")));
        statePanel.setStateListener("CONNECT");
        assertEquals("CONNECT", statePanel.getStateListener());
        ips.disconnect();
        assertTrue(ProgramStart.waitFor(() -> events.contains("IPS1:CONNECT=false")));
        // a switch that no longer answers the status poll is reported offline
        ips1.tell("mute");
        assertTrue(ips1.printed("muted"));
        // Clearing first ensures the CONNECT=false found next comes from this reconnect to the
        // muted switch, not from the earlier disconnect.
        events.clear();
        assertTrue(ips.connect() > 0);
        assertTrue(ProgramStart.waitFor(() -> events.contains("IPS1:CONNECT=false")));
        assertFalse(ips.isConnect());
    }
}
