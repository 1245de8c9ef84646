/*
 * Drives one running program end to end through its remote-control socket and its Swing screens,
 * with the tests run in @Order sequence over that single start. start() picks a free port,
 * launches the program with the server, a start macro, three base panels and an encoded setup
 * password, then connects one client whose daemon reader thread splits incoming text at carriage
 * returns into the shared received list. Tests send CR-terminated commands with send() and poll
 * for answers with receivedLine() or for screen state with waitFor(), so later tests inherit the
 * views, tabs and settings earlier ones left behind.
 */
package de.solrotix;

import static de.solrotix.ProgramStart.button;
import static de.solrotix.ProgramStart.click;
import static de.solrotix.ProgramStart.find;
import static de.solrotix.ProgramStart.onEdt;
import static de.solrotix.ProgramStart.popup;
import static de.solrotix.ProgramStart.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.components.grouppanel.RootGroupPanel;
import de.solrotix.teldelin.devices.io88.IO88;
import de.solrotix.utilities.config.Settings;

/** The core jobs, from one program start with the remote-control server on and a start macro. */
@TestMethodOrder(OrderAnnotation.class)
class CoreJobsTest {

    static TeldeLinPanel panel;
    static Settings settings;
    static Socket client;
    static BufferedReader in;
    /**
     * Filled by the reader thread and read by the tests; it is never cleared, so a line matched
     * once stays matched for every later test.
     */
    static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    @BeforeAll
    static void start() throws Exception {
        int port;
        // Port 0 lets the system choose a free port, and the socket is closed again so the program
        // can bind that same port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The macro hides the side panel, HVBaseComponents yields the three tabs later tests
        // count, and the password entry carries the same encoding that encoded() builds.
        panel = ProgramStart.start("LogLevel=OFF", "serverMode=TRUE", "homeVisuServer_IP-Port=" + port,
                "Macro=SYSTEMSAMPLE: DELAY 10; SYSTEM: SIDEPANEL FALSE", "HVBaseComponents=HV1,HV2,HV3", "password=" + encoded("secret"));
        settings = ProgramStart.settings(panel);
        client = new Socket("127.0.0.1", port);
        in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        Thread reader = new Thread(() -> {
            StringBuilder line = new StringBuilder();
            try {
                for (int c; (c = in.read()) >= 0;) {
                    // Code 13 is the carriage return that ends each server line; every other
                    // character, including a line feed, is kept as text.
                    if (c == 13) {
                        received.add(line.toString());
                        line.setLength(0);
                    } else {
                        line.append((char) c);
                    }
                }
            } catch (Exception e) {
                // socket closed
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    @AfterAll
    static void stop() throws Exception {
        client.close();
    }

    static void send(String line) throws Exception {
        OutputStream out = client.getOutputStream();
        // Appends the carriage return the server reads as the end of a command, encoded as
        // ISO-8859-1 like the reader side.
        out.write((line + "\r").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    static boolean receivedLine(String start) throws Exception {
        return waitFor(() -> {
            // A synchronized list must be locked by hand while it is streamed, otherwise the
            // reader thread could add a line mid-iteration.
            synchronized (received) {
                // Matches by prefix, so a state event carrying further fields after the expected
                // ones still counts.
                return received.stream().anyMatch(l -> l.startsWith(start));
            }
        });
    }

    static boolean rootPanelShown(String address) {
        // Answers from the first visible RootGroupPanel only; if no root panel is visible, for
        // example while the tabs are shown, the result is false.
        for (java.awt.Component c : panel.getCardPanel().getComponents()) {
            if (c instanceof RootGroupPanel && c.isVisible()) {
                return address.equals(((RootGroupPanel) c).getAddress());
            }
        }
        return false;
    }

    @Test
    @Order(1)
    void startMacroRunsSystemSampleAndSystemCommands() throws Exception {
        // The macro's SYSTEM: SIDEPANEL FALSE step is checked through its effect, the side panel
        // becoming hidden.
        assertTrue(waitFor(() -> !panel.getSidePanel().isVisible()));
        for (Object device : panel.getDevices()) {
            if (((de.solrotix.teldelin.interfaces.TeldeLinDevice) device).getName().equals("SYSTEMSAMPLE")) {
                // For the SYSTEMSAMPLE device, its state panel must show a label reading "No
                // status" after the macro ran.
                java.awt.Container state = (java.awt.Container) ((de.solrotix.teldelin.interfaces.TeldeLinDevice) device).getStatePanel();
                assertTrue(java.util.Arrays.stream(state.getComponents())
                        .anyMatch(c -> c instanceof JLabel && "No status".equals(((JLabel) c).getText())));
            }
        }
    }

    @Test
    @Order(2)
    void serverRunsDeviceCommandsAndReportsConnectStates() throws Exception {
        send("CHECK_DEVICE_IS_CONNECT");
        // The underscores fill the remaining fields of the SYSTEM connect event, which the prefix
        // match requires in exactly this count.
        assertTrue(receivedLine("StateEvent=SYSTEM;CONNECT;TRUE;_;_;_;_;_;_;_;_;_;_;_;_;_;_;_;_;"));
        assertTrue(receivedLine("StateEvent=IO88;CONNECT;FALSE;"));
        send("SYSTEM:JUMP HV00");
        assertTrue(waitFor(() -> rootPanelShown("HV00")));
        // an unknown device name and an empty command are ignored
        send("NOPE:JUMP Tabbed");
        send("SYSTEM:");
        // Spaces around the colon are accepted, unlike the two ignored lines before it.
        send("SYSTEM : SIDEPANEL TRUE");
        assertTrue(waitFor(() -> panel.getSidePanel().isVisible()));
        // Still HV00, showing the two ignored commands changed no view.
        assertTrue(rootPanelShown("HV00"));
        send("SYSTEM:JUMP Tabbed");
        assertTrue(waitFor(() -> panel.getTabs().isShowing()));
        // only one client is served: a second one is closed at once
        try (Socket second = new Socket("127.0.0.1", client.getPort())) {
            second.setSoTimeout(5000);
            // Read returning -1 means the server closed the second connection, with no data,
            // within the five-second timeout.
            assertEquals(-1, second.getInputStream().read());
        }
    }

    @Test
    @Order(2)
    void systemExecuteStartsAProgramAndMinimizeIconifies() throws Exception {
        java.io.File marker = new java.io.File(ProgramStart.ini.getPath() + ".executed");
        // Spaces in the directory are replaced by '?' so the path argument itself contains no
        // space; the test then waits for the marker file to appear.
        send("SYSTEM:EXECUTE touch " + marker.getName() + " " + marker.getParent().replace(' ', '?'));
        assertTrue(waitFor(marker::exists));
        JFrame frame = (JFrame) javax.swing.SwingUtilities.getWindowAncestor(panel);
        send("SYSTEMSAMPLE:MINIMIZE");
        assertTrue(waitFor(() -> (frame.getExtendedState() & JFrame.ICONIFIED) != 0));
        // Restores the window so the popups and clicks of the following tests reach a visible
        // frame.
        onEdt(() -> frame.setExtendedState(JFrame.NORMAL));
    }

    @Test
    @Order(3)
    void newTabAnswersTheEditionLimit() throws Exception {
        popup(panel.getTabs());
        click(button("New tab"));
        JDialog dialog = find(JDialog.class, d -> "Community Edition".equals(d.getTitle()));
        assertNotNull(dialog);
        onEdt(dialog::dispose);
        // Three tabs, one per entry of HVBaseComponents, show that the refused New tab added
        // nothing.
        assertEquals(3, panel.getTabs().getTabCount());
    }

    @Test
    @Order(4)
    void wrongSetupPasswordIsRefused() throws Exception {
        popup(panel.getTabs());
        click(button("Setup"));
        JPasswordField field = find(JPasswordField.class, f -> true);
        onEdt(() -> field.setText("wrong"));
        click(button("OK"));
        JDialog dialog = find(JDialog.class, d -> "Wrong setup password".equals(d.getTitle()));
        assertNotNull(dialog);
        onEdt(dialog::dispose);
        // The tab view must still be showing, meaning the wrong password did not open the setup
        // screen.
        assertFalse(panel.getTabs().getParent() == null || !panel.getTabs().isShowing());
    }

    @Test
    @Order(5)
    void setupScreenOpensEveryNodeAndSwitchesTheSystemListener() throws Exception {
        popup(panel.getTabs());
        click(button("Setup"));
        JPasswordField field = find(JPasswordField.class, f -> true);
        onEdt(() -> field.setText("secret"));
        click(button("OK"));
        JTree tree = find(JTree.class, t -> true);
        assertNotNull(tree);
        List<String> titles = new ArrayList<>();
        // Selecting every node depth-first on the event thread builds each setup page once and
        // collects the titles the assertion checks.
        onEdt(() -> {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            for (java.util.Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                tree.setSelectionPath(new TreePath(node.getPath()));
                titles.add(node.getUserObject().toString());
            }
        });
        assertTrue(titles.containsAll(List.of("Password", "Mode", "Resolution", "Pane version", "Server",
                "Multi user", "Additional INI", "Timer", "Full screen", "Look and feel", "IO88", "RELAYS8")), titles.toString());
        selectNode(tree, "Password");
        // Only the password page fills a password field, so the first field with content is the
        // stored setup password.
        JPasswordField shown = find(JPasswordField.class, f -> f.getPassword().length > 0);
        assertEquals("secret", new String(shown.getPassword()));
        selectNode(tree, "Server");
        JCheckBox listener = (JCheckBox) button("System listener");
        onEdt(listener::doClick);
        // Turning the system listener on makes the server push a DATE state event to the connected
        // client.
        assertTrue(receivedLine("StateEvent=SYSTEM;DATE;TRUE;"));
        onEdt(listener::doClick);
        // The second click turns the listener off again, which the settings store as the text
        // "FALSE".
        assertEquals("FALSE", settings.getProperty("homeVisuServer_SystemListener"));
    }

    @Test
    @Order(6)
    void addedDeviceInstanceShowsInTheSetupTree() throws Exception {
        onEdt(() -> {
            panel.addDevice(new IO88(settings, "IO88_2"));
            panel.refreshDevices();
        });
        // getNextMatch searches row titles by prefix from row 0 forward, so a non-null result
        // means some visible row starts with IO88_2.
        JTree tree = find(JTree.class, t -> t.getNextMatch("IO88_2", 0, javax.swing.text.Position.Bias.Forward) != null);
        assertNotNull(tree);
    }

    @Test
    @Order(7)
    void saveWritesTheIniAndBackRestoresTheMainView() throws Exception {
        // Stored as the number 30; the saved ini must then hold the line tabHeight=30.
        onEdt(() -> settings.setProperty("tabHeight", 30));
        click(button("Save settings"));
        JDialog dialog = find(JDialog.class, d -> "Save setting".equals(d.getTitle()));
        assertNotNull(dialog);
        onEdt(dialog::dispose);
        assertTrue(Files.readAllLines(ProgramStart.ini.toPath()).contains("tabHeight=30"));
        click(button("Back"));
        assertTrue(waitFor(() -> panel.getTabs().isShowing()));
    }

    @Test
    @Order(8)
    void aboutDialogShowsTheLogo() throws Exception {
        popup(panel.getTabs());
        click(button("Info"));
        // The logo is recognised only by an icon 128 pixels wide.
        JLabel logo = find(JLabel.class, l -> l.getIcon() != null && l.getIcon().getIconWidth() == 128);
        assertNotNull(logo);
        onEdt(() -> javax.swing.SwingUtilities.getWindowAncestor(logo).dispose());
    }

    @Test
    @Order(9)
    void hiddenTabIsShownAgainFromTheTabStrip() throws Exception {
        // Index 1 is HV2, the second base tab, which is hidden and then restored from the tab
        // strip popup by its name.
        onEdt(() -> panel.getTabs().setSelectedIndex(1));
        popup(panel.getTabs().getComponentAt(1));
        click(button("Invisible"));
        // Hiding drops the count from 3 to 2, and showing HV2 again brings it back to 3.
        assertTrue(waitFor(() -> panel.getTabs().getTabCount() == 2));
        popup(panel.getTabs());
        click(button("HV2"));
        assertTrue(waitFor(() -> panel.getTabs().getTabCount() == 3));
    }

    @Test
    @Order(10)
    void newRootPanelIsAddedAndReachedByJump() throws Exception {
        send("SYSTEM:JUMP HV00");
        assertTrue(waitFor(() -> rootPanelShown("HV00")));
        RootGroupPanel home = null;
        for (java.awt.Component c : panel.getCardPanel().getComponents()) {
            if (c instanceof RootGroupPanel && "HV00".equals(((RootGroupPanel) c).getAddress())) {
                home = (RootGroupPanel) c;
            }
        }
        popup(home);
        click(button("New panel"));
        // "NULL" stands for an absent property; the wait ends once New panel has stored the new
        // panel's address.
        assertTrue(waitFor(() -> !settings.getProperty("HVSingleComponents", "NULL").equals("NULL")));
        String added = settings.getProperty("HVSingleComponents");
        assertTrue(waitFor(() -> rootPanelShown(added)));
        send("SYSTEM:JUMP HV00");
        assertTrue(waitFor(() -> rootPanelShown("HV00")));
        // Jumping away to HV00 and back proves the new address is reachable by JUMP, not only
        // shown right after creation.
        send("SYSTEM:JUMP " + added);
        assertTrue(waitFor(() -> rootPanelShown(added)));
        send("SYSTEM:JUMP Tabbed");
        assertTrue(waitFor(() -> panel.getTabs().isShowing()));
    }

    /** The setup password as the ini stores it. */
    static String encoded(String password) {
        // Each password character is XORed with the key character at the same index modulo the key
        // length, and the bytes are then hex-encoded.
        char[] key = "homeVisu2010!!".toCharArray();
        byte[] bytes = new byte[password.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (password.charAt(i) ^ key[i % key.length]);
        }
        return de.teldelin.utilities.Utility.hexEncoding(bytes);
    }

    /**
     * Selects every node whose title matches; since each selection replaces the previous one, the
     * last match in depth-first order stays selected.
     */
    static void selectNode(JTree tree, String title) throws Exception {
        onEdt(() -> {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            for (java.util.Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                if (title.equals(node.getUserObject().toString())) {
                    tree.setSelectionPath(new TreePath(node.getPath()));
                }
            }
        });
    }
}
