/*
 * Starts the program once for the whole class, with settings that point each IO88, RELAYS8 and
 * IPIO88 instance at a local stub process. Most are reached over TCP ports from Stub.freePort, and
 * RELAYS8_2 is reached over the pseudo-terminal pair at PTY. A listener on every device records
 * each state change as "device:source=state" in events. Most tests send a command, then check both
 * what the stub printed and which event arrived. The stubs, panel and event list are shared by all
 * tests, so state left by one test is still visible to the next.
 */
package de.solrotix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.teldelin.utilities.Utility;

/** IO88, RELAYS8 and IPIO88 as the program loads them, against the stand-ins of stubs/. */
class DevicesIoTest {

    /**
     * Base path of the pseudo-terminal pair: the driver side opens PTY + "0" through
     * RELAYS8_2_COM-Port, and the serial stub opens PTY + "1".
     */
    static final String PTY = "/tmp/homeVisu-test-ttyV";
    static TeldeLinPanel panel;
    static Stub io88, io88Master, relays8, relays8Master, relays8Serial, ipio88;
    static Process socat;
    /**
     * Kept in fields because the client tests start a second program pointed at these ports, long
     * after start has returned.
     */
    static int masterPort, relaysMasterPort;
    /**
     * Entries are removed only by the clear in io88SwitchesOutputsAndReportsInputs, so event
     * matches any entry recorded since start, including ones from earlier tests. The list is
     * synchronized because the listeners and the test's wait loop may reach it from different
     * threads.
     */
    static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @BeforeAll
    static void start() throws Exception {
        // The pair has to exist before the serial stub and the panel open their ends below.
        socat = Stub.ptyPair(PTY);
        int io88Port = Stub.freePort();
        masterPort = Stub.freePort();
        int relaysPort = Stub.freePort();
        // Each stub sits where the settings point one instance: io88 serves IO88, io88Master
        // serves IO88_2, relays8Master serves RELAYS8_3, relays8 serves RELAYS8, and relays8Serial
        // sits on the far end of the pty for RELAYS8_2.
        io88 = new Stub("io88_board.py", String.valueOf(io88Port));
        io88Master = new Stub("io88_board.py", String.valueOf(masterPort), "--once");
        relaysMasterPort = Stub.freePort();
        relays8Master = new Stub("relays8_board.py", String.valueOf(relaysMasterPort), "--once");
        relays8 = new Stub("relays8_board.py", String.valueOf(relaysPort), "--boards", "200");
        relays8Serial = new Stub("relays8_board.py", PTY + "1");
        // the driver always opens port 23 of its address
        ipio88 = new Stub("ipio88_board.py", "23");
        // Keys without an instance prefix set up the default IO88, RELAYS8 and IPIO88 devices, and
        // each *_Instances list adds named instances whose keys carry that name as a prefix. The
        // IPIO88 login name and password are given hex-encoded through Utility.hexEncoding, while
        // the ipio88 stub is later expected to print the plain name admin.
        panel = ProgramStart.start("LogLevel=OFF", "multiUserMode=TRUE",
                "IO88_IP-Address=127.0.0.1", "IO88_IP-Port=" + io88Port, "IO88_Instances=IO88_2",
                "IO88_2_IP-Address=127.0.0.1", "IO88_2_IP-Port=" + masterPort,
                "RELAYS8_IP-Address=127.0.0.1", "RELAYS8_IP-Port=" + relaysPort, "RELAYS8_Instances=RELAYS8_2,RELAYS8_3",
                "RELAYS8_3_IP-Address=127.0.0.1", "RELAYS8_3_IP-Port=" + relaysMasterPort,
                "RELAYS8_2_Connection=COM", "RELAYS8_2_COM-Port=" + PTY + "0",
                "IPIO88_IP-Address=127.0.0.1",
                "IPIO88_LoginName=" + Utility.hexEncoding("admin".getBytes()),
                "IPIO88_Password=" + Utility.hexEncoding("secret".getBytes()));
        // Registered after start, so every loaded device, the named instances included, reports
        // into events in the format the event checks compare against, for example IO88:O3ON=true.
        for (Object device : panel.getDevices()) {
            ((TeldeLinDevice) device).addStateListener(new StateListener() {
                @Override
                public void statePerformed(StateEvent e) {
                    events.add(e.getDevice().getName() + ":" + e.getSource() + "=" + e.getState());
                }
            });
        }
    }

    @AfterAll
    static void stop() {
        // The stubs are closed before the pty process is destroyed.
        for (Stub stub : new Stub[] { io88, io88Master, relays8, relays8Master, relays8Serial, ipio88 }) {
            stub.close();
        }
        socat.destroy();
    }

    /**
     * Looks up a loaded device by its configured name, such as IO88_2 or RELAYS8_2.
     */
    static TeldeLinDevice device(String name) {
        return ProgramStart.device(panel, name);
    }

    /**
     * True once the exact entry is present in events, as decided by ProgramStart.waitFor; callers
     * assert the result.
     */
    static boolean event(String text) throws Exception {
        return ProgramStart.waitFor(() -> events.contains(text));
    }

    @Test
    void io88SwitchesOutputsAndReportsInputs() throws Exception {
        TeldeLinDevice board = device("IO88");
        // Commands need a connected board, so CONNECT comes first and DISCONNECT last.
        assertTrue(board.commandPerformed("CONNECT"));
        assertTrue(event("IO88:CONNECT=true"));
        assertTrue(board.commandPerformed("ON 3"));
        // ON 3 sets output 3, counted from 1, so the mask is 1 << 2 = 4.
        assertTrue(io88.printed("outputs 4"));
        assertTrue(event("IO88:O3ON=true"));
        // mask 5 travels escaped in both directions
        assertTrue(board.commandPerformed("SET 5"));
        assertTrue(io88.printed("outputs 5"));
        // Mask 5 is binary 101, so outputs 1 and 3 are on; the check looks at O1.
        assertTrue(event("IO88:O1ON=true"));
        // Cleared so that the I1ON=false entry below can only come after STATUS.
        events.clear();
        assertTrue(board.commandPerformed("STATUS"));
        assertTrue(event("IO88:I1ON=false"));
        // The stub reports input mask 33, which is binary 100001, so inputs 1 and 6 are on; the
        // check looks at I6.
        io88.tell("input 33");
        assertTrue(event("IO88:I6ON=true"));
        assertTrue(board.commandPerformed("OPEN_CC"));
        // OPEN_CC must open a frame with exactly this title.
        assertTrue(ProgramStart.find(javax.swing.JFrame.class, f -> f.getTitle().equals("IO88 - communication console")) != null);
        assertTrue(board.commandPerformed("DISCONNECT"));
        assertTrue(event("IO88:CONNECT=false"));
    }

    @Test
    void io88ThatDoesNotAnswerStaysOffline() throws Exception {
        TeldeLinPanel p = panel;
        // A port from Stub.freePort with no stub behind it, so nothing answers the connect.
        int nobody = Stub.freePort();
        // The IO88_3 keys are written into the panel's settings and stay there after this test.
        // The device is built directly, outside the panel's device list, so no listener records
        // it.
        de.solrotix.utilities.config.Settings settings = ProgramStart.settings(p);
        settings.setProperty("IO88_3_IP-Address", "127.0.0.1");
        settings.setProperty("IO88_3_IP-Port", nobody);
        TeldeLinDevice silent = new de.solrotix.teldelin.devices.io88.IO88(settings, "IO88_3");
        // Without a connection, CONNECT fails and the following ON command is refused as well.
        assertFalse(silent.commandPerformed("CONNECT"));
        assertFalse(silent.isConnect());
        assertFalse(silent.commandPerformed("ON 1"));
    }

    @Test
    void relays8SetsUpTheBoardAndSwitchesRelays() throws Exception {
        TeldeLinDevice chain = device("RELAYS8");
        // The default RELAYS8 instance reaches relays8 over TCP.
        assertTrue(chain.commandPerformed("CONNECT"));
        assertTrue(chain.isConnect());
        // Commands take a board and a relay: board 1, relay 3 gives mask 1 << 2 = 4, and OFF 1 3
        // clears it back to 0.
        assertTrue(chain.commandPerformed("ON 1 3"));
        assertTrue(relays8.printed("board 1 relays 4"));
        assertTrue(event("RELAYS8:1R3ON=true"));
        assertTrue(chain.commandPerformed("OFF 1 3"));
        assertTrue(relays8.printed("board 1 relays 0"));
        // addresses above 127 are reported unsigned
        assertTrue(chain.commandPerformed("SET 200 129"));
        // 129 is binary 10000001, meaning relays 1 and 8, so the event is named 200R8.
        assertTrue(relays8.printed("board 200 relays 129"));
        assertTrue(event("RELAYS8:200R8ON=true"));
        assertTrue(chain.commandPerformed("DISCONNECT"));
    }

    @Test
    void relays8OverASerialPort() throws Exception {
        TeldeLinDevice chain = device("RELAYS8_2");
        // RELAYS8_2 reaches relays8Serial through the pty instead of TCP.
        assertTrue(chain.commandPerformed("CONNECT"));
        assertTrue(chain.isConnect());
        // 9 is binary 1001, meaning relays 1 and 4; the event checked is for relay 4.
        assertTrue(chain.commandPerformed("SET 1 9"));
        assertTrue(relays8Serial.printed("board 1 relays 9"));
        assertTrue(event("RELAYS8_2:1R4ON=true"));
        // The result of DISCONNECT is not checked.
        chain.commandPerformed("DISCONNECT");
    }

    @Test
    void ipio88LogsInFromTheCheckConnectionButton() throws Exception {
        // Cast to IPIO88 so that connect, getStatus and disconnect are called directly instead of
        // through text commands.
        de.solrotix.teldelin.devices.ipio88.IPIO88 board = (de.solrotix.teldelin.devices.ipio88.IPIO88) device("IPIO88");
        // Any return value above 0 counts as connected, and by then the stub must have printed the
        // decoded login name.
        assertTrue(board.connect() > 0);
        assertTrue(ipio88.printed("login admin"));
        assertTrue(board.isConnect());
        assertTrue(event("IPIO88:CONNECT=true"));
        // short status replies are read at once, not after a timeout
        long start = System.currentTimeMillis();
        assertTrue(board.getStatus(1) && board.getStatus(2));
        // Both status replies together must arrive in under 1000 ms.
        assertTrue(System.currentTimeMillis() - start < 1000);
        board.disconnect();
    }

    @Test
    void setupNodesAddAnInstanceAndConnectTheBoard() throws Exception {
        // Opens the setup from the popup of the tab bar, then confirms the dialog that follows
        // with OK.
        ProgramStart.popup(panel.getTabs());
        ProgramStart.click(ProgramStart.button("Setup"));
        ProgramStart.click(ProgramStart.button("OK"));
        // The first JTree found is taken as the setup tree.
        javax.swing.JTree tree = ProgramStart.find(javax.swing.JTree.class, t -> true);
        select(tree, "IO88", null);
        // New instance offers a name field prefilled with IO88_, which is found by that text and
        // renamed to IO88_9 on the event dispatch thread.
        ProgramStart.click(ProgramStart.pushButton("New instance"));
        javax.swing.JTextField name = ProgramStart.find(javax.swing.JTextField.class, f -> "IO88_".equals(f.getText()));
        ProgramStart.onEdt(() -> name.setText("IO88_9"));
        ProgramStart.click(ProgramStart.pushButton("OK"));
        // The tree is looked up again, by a node that matches IO88_9, instead of reusing tree.
        javax.swing.JTree rebuilt = ProgramStart.find(javax.swing.JTree.class,
                t -> t.getNextMatch("IO88_9", 0, javax.swing.text.Position.Bias.Forward) != null);
        assertTrue(rebuilt != null);
        // The new name must also appear in the IO88_Instances setting.
        assertTrue(ProgramStart.settings(panel).getProperty("IO88_Instances").contains("IO88_9"));
        select(rebuilt, "IO88_9", null);
        ProgramStart.click(ProgramStart.pushButton("Remove instance"));
        ProgramStart.click(ProgramStart.pushButton("Yes"));
        // The default "" keeps the check from failing on null if the key is missing.
        assertTrue(ProgramStart.waitFor(() -> !ProgramStart.settingsOf(panel).getProperty("IO88_Instances", "").contains("IO88_9")));
        rebuilt = ProgramStart.find(javax.swing.JTree.class,
                t -> t.getNextMatch("IO88_9", 0, javax.swing.text.Position.Bias.Forward) == null);
        // Selects the Check connection node under RELAYS8; its Connect and Disconnect buttons are
        // then expected to change the RELAYS8 device's connection state.
        select(rebuilt, "RELAYS8", "Check connection");
        ProgramStart.click(ProgramStart.pushButton("Connect"));
        TeldeLinDevice chain = device("RELAYS8");
        // The connection state is polled with waitFor instead of being read once right after the
        // click.
        assertTrue(ProgramStart.waitFor(chain::isConnect));
        ProgramStart.click(ProgramStart.pushButton("Disconnect"));
        assertTrue(ProgramStart.waitFor(() -> !chain.isConnect()));
        ProgramStart.click(ProgramStart.button("Back"));
    }

    /** Selects the device node, or the child node with the title under it. */
    static void select(javax.swing.JTree tree, String device, String title) throws Exception {
        // Runs on the event dispatch thread because it reads the tree model and changes the
        // selection.
        ProgramStart.onEdt(() -> {
            javax.swing.tree.DefaultMutableTreeNode root = (javax.swing.tree.DefaultMutableTreeNode) tree.getModel().getRoot();
            // Visits every node depth first and selects each match in turn, so when several nodes
            // match, the last one visited stays selected.
            for (java.util.Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
                javax.swing.tree.DefaultMutableTreeNode node = (javax.swing.tree.DefaultMutableTreeNode) e.nextElement();
                javax.swing.tree.DefaultMutableTreeNode parent = (javax.swing.tree.DefaultMutableTreeNode) node.getParent();
                // With a null title, a node matches on its own label. Otherwise its label must
                // equal title and its parent's label must equal device, and the null check skips
                // the root, which has no parent.
                boolean match = title == null ? device.equals(node.getUserObject().toString())
                        : title.equals(node.getUserObject().toString()) && parent != null
                                && device.equals(parent.getUserObject().toString());
                if (match) {
                    tree.setSelectionPath(new javax.swing.tree.TreePath(node.getPath()));
                }
            }
        });
    }

    @Test
    void io88ClientInstanceSendsThroughTheMaster() throws Exception {
        // The master connects first, so the client program has a master to reach at masterPort.
        TeldeLinDevice master = device("IO88_2");
        assertTrue(master.commandPerformed("CONNECT"));
        // The client is set up as IO88 with Slave TRUE at masterPort, and its macro connects and
        // sends ON 2. That must reach io88Master as mask 1 << 1 = 2 and appear as an IO88_2 event
        // in this program.
        Process client = startClient("IO88_IP-Address=127.0.0.1", "IO88_IP-Port=" + masterPort, "IO88_Slave=TRUE",
                "Macro=IO88: CONNECT; IO88: ON 2");
        try {
            assertTrue(io88Master.printed("outputs 2"));
            assertTrue(event("IO88_2:O2ON=true"));
        } finally {
            // Runs even when an assertion fails: the client is ended and given up to 10 seconds to
            // exit, and the master is disconnected.
            client.destroy();
            client.waitFor(10, TimeUnit.SECONDS);
            master.commandPerformed("DISCONNECT");
        }
    }

    @Test
    void relays8ClientInstanceSendsThroughTheMaster() throws Exception {
        TeldeLinDevice master = device("RELAYS8_3");
        assertTrue(master.commandPerformed("CONNECT"));
        // Same path as the IO88 client test, for RELAYS8. SET 1 6 is binary 110, meaning relays 2
        // and 3, and the event checked is for relay 2.
        Process client = startClient("RELAYS8_IP-Address=127.0.0.1", "RELAYS8_IP-Port=" + relaysMasterPort,
                "RELAYS8_Slave=TRUE", "Macro=RELAYS8: CONNECT; RELAYS8: SET 1 6");
        try {
            assertTrue(relays8Master.printed("board 1 relays 6"));
            assertTrue(event("RELAYS8_3:1R2ON=true"));
        } finally {
            client.destroy();
            client.waitFor(10, TimeUnit.SECONDS);
            master.commandPerformed("DISCONNECT");
        }
    }

    /** A second program instance, from a folder of its own, with the built-in device list. */
    static Process startClient(String... iniLines) throws Exception {
        // A new temporary folder for each client, so its ini and output file stay apart from the
        // test's own; the folder is not deleted afterwards.
        File dir = java.nio.file.Files.createTempDirectory("homeVisu-client").toFile();
        File ini = new File(dir, "homeVisu.ini");
        // LogLevel=OFF and justForComiling=TRUE come first, followed by the caller's lines.
        List<String> lines = new ArrayList<>(List.of("LogLevel=OFF", "justForComiling=TRUE"));
        lines.addAll(List.of(iniLines));
        java.nio.file.Files.write(ini.toPath(), lines);
        // homeVisu.jar is resolved against the test's working directory. The client runs inside
        // dir, with stdout and stderr merged into out.txt there.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                new File("homeVisu.jar").getAbsolutePath(), "de.solrotix.HomeVisu", ini.getPath())
                .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
    }
}
