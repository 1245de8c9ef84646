/*
 * Places one BasicSlider, one OnlyAnImage and one IPCamera on the first tab in start. The IO88
 * board stub is connected by a start macro, and the camera stub is started with user admin and
 * password secret. The tests run in @Order order and share these components and their settings.
 * The slider is bound first to a device command and then to a state, and the image path is set and
 * then cleared. The camera is streamed, recorded, switched to snapshots, and finally deleted,
 * after the popup editors have been opened. Internal fields such as streaming, image and
 * statusText are read by name through ProgramStart.field.
 */
package de.solrotix;

import static de.solrotix.ProgramStart.button;
import static de.solrotix.ProgramStart.click;
import static de.solrotix.ProgramStart.onEdt;
import static de.solrotix.ProgramStart.popup;
import static de.solrotix.ProgramStart.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.components.basicslider.BasicSlider;
import de.solrotix.teldelin.components.ipcamera.IPCamera;
import de.solrotix.teldelin.components.onlyanimage.OnlyAnImage;
import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.utilities.config.Settings;
import de.teldelin.utilities.Utility;

/** BasicSlider, OnlyAnImage and IPCamera on tab HV1, with the IO88 board and the camera stand-ins. */
@TestMethodOrder(OrderAnnotation.class)
class PlugInComponentsTest {

    static TeldeLinPanel panel;
    static Settings settings;
    static Container tab;
    static Stub board, camera;
    /**
     * Kept for the camera URLs built in the camera tests.
     */
    static int cameraPort;

    @BeforeAll
    static void start() throws Exception {
        int boardPort = Stub.freePort();
        cameraPort = Stub.freePort();
        board = new Stub("io88_board.py", String.valueOf(boardPort));
        // The camera stub runs from a Java source file; the wrong password sent in the snapshot
        // test must be refused with HTTP error 401.
        camera = new Stub("CameraStub.java", String.valueOf(cameraPort), "--user", "admin", "--password", "secret");
        panel = ProgramStart.start("LogLevel=OFF", "IO88_IP-Address=127.0.0.1", "IO88_IP-Port=" + boardPort,
                "Macro=IO88: CONNECT");
        settings = ProgramStart.settings(panel);
        tab = (Container) panel.getTabs().getComponentAt(0);
        // Each item is added through the tab's popup, and the component count must grow by exactly
        // one before the next item is added.
        for (String item : new String[] { "Slider", "OnlyAnImage", "IP camera" }) {
            int before = tab.getComponentCount();
            popup(tab);
            click(button(item));
            assertTrue(waitFor(() -> tab.getComponentCount() == before + 1), item);
        }
    }

    @AfterAll
    static void stop() {
        board.close();
        camera.close();
    }

    /**
     * Returns the first direct child of tab with the given type, and throws with the type's name
     * if there is none.
     */
    static <T> T child(Class<T> type) {
        for (Component c : tab.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
        }
        throw new IllegalStateException(type.getName());
    }

    @Test
    @Order(1)
    void sliderSendsItsValueAsDeviceCommand() throws Exception {
        BasicSlider slider = child(BasicSlider.class);
        String address = slider.getAddress();
        // Waits until the IO88 port key can be read from settings before the slider is bound to
        // IO88.
        assertTrue(ProgramStart.waitFor(() -> settings.getProperty("IO88_IP-Port") != null));
        // ValueDevice and ValueCommand bind the slider to the IO88 command SET 0, and with
        // ValueControl PARAM2 the slider's value takes the place of that 0, so value 37 makes the
        // board print outputs 37. A synthetic button-1 release follows setValue, as it would at
        // the end of a user's drag.
        onEdt(() -> {
            settings.setProperty(address + "ValueDevice", "IO88");
            settings.setProperty(address + "ValueCommand", "SET 0");
            settings.setProperty(address + "ValueControl", "PARAM2");
            slider.setValue(37);
            slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                    10, 10, 1, false, MouseEvent.BUTTON1));
        });
        assertTrue(board.printed("outputs 37"));
    }

    @Test
    @Order(2)
    void sliderFollowsTheBoundState() throws Exception {
        BasicSlider slider = child(BasicSlider.class);
        String address = slider.getAddress();
        // Binds the slider to value 1 of the SYSTEM DATE state with a maximum of 3000, calling
        // init after the keys change; the value is then expected to settle above 2000.
        onEdt(() -> {
            settings.setProperty(address + "ValueDevice", "SYSTEM");
            settings.setProperty(address + "ValueSource", "DATE");
            settings.setProperty(address + "ValueListen", "VALUE1");
            settings.setProperty(address + "Max", 3000);
            slider.init();
        });
        assertTrue(waitFor(() -> slider.getValue() > 2000), String.valueOf(slider.getValue()));
        // of two animated states in quick succession the newer one stays
        onEdt(() -> {
            settings.setProperty(address + "ValueSource", "LEVEL");
            settings.setProperty(address + "Animation", 1);
            settings.setProperty("animationDelay", 1);
            slider.setValue(100);
        });
        // The values 600 and then 110 are fed directly into statePerformed as events without a
        // device. With Animation 1 and animationDelay 1, the slider must end at 110, the newer of
        // the two.
        for (String level : new String[] { "600", "110" }) {
            StateEvent event = new StateEvent(null, "LEVEL");
            event.setValue(1, level);
            slider.statePerformed(event);
        }
        assertTrue(waitFor(() -> slider.getValue() == 110));
        // One more second without change shows that the animation toward 600 did not take over
        // afterwards.
        Thread.sleep(1000);
        assertEquals(110, slider.getValue());
    }

    @Test
    @Order(3)
    void imageDialogSetsTheImageAndAnEmptyPathRemovesIt() throws Exception {
        OnlyAnImage image = child(OnlyAnImage.class);
        popup(image);
        click(button("Properties"));
        // The PNG is written into the parent of the working directory; type 1 is
        // BufferedImage.TYPE_INT_RGB.
        File png = new File(new File("").getAbsoluteFile().getParentFile(), "test-image.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(20, 20, 1), "png", png);
        // The editable field that is still empty is taken to be the dialog's image path field.
        JTextField path = ProgramStart.find(JTextField.class, f -> f.isEditable() && f.getText().isEmpty());
        assertNotNull(path);
        onEdt(() -> {
            path.setText(png.getAbsolutePath());
            // postActionEvent fires the field's action listeners as pressing Enter would.
            path.postActionEvent();
        });
        assertTrue(waitFor(() -> png.getAbsolutePath().equals(settings.getProperty(image.getAddress() + "Image"))));
        onEdt(() -> {
            path.setText("");
            path.postActionEvent();
        });
        // An empty path must remove the Image key entirely, not store an empty string.
        assertTrue(waitFor(() -> settings.getProperty(image.getAddress() + "Image") == null));
        ProgramStart.closeOtherWindows();
    }

    @Test
    @Order(4)
    void cameraWithAWrongUrlSaysSo() throws Exception {
        IPCamera cam = child(IPCamera.class);
        // A value that is not a URL must make the status text report Wrong URL. stopStreaming then
        // leaves the camera stopped, with its thread gone.
        onEdt(() -> settings.setProperty(cam.getAddress() + "MJPGURL", "no url"));
        popup(cam);
        click(button("Start streaming"));
        assertTrue(waitFor(() -> status(cam).contains("Wrong URL")), status(cam));
        stopStreaming(cam);
    }

    @Test
    @Order(5)
    void cameraShowsTheStreamAndRecordsJpegAndAvi() throws Exception {
        IPCamera cam = child(IPCamera.class);
        String address = cam.getAddress();
        File records = Files.createTempDirectory("homeVisu-records").toFile();
        onEdt(() -> {
            // Turns on authorisation with hex-encoded user and password, and records to both a
            // JPEG folder and an AVI file, named take, in a new temporary folder.
            settings.setProperty(address + "MJPGURL", "http://127.0.0.1:" + cameraPort + "/axis-cgi/mjpg/video.cgi");
            settings.setProperty(address + "Authorisation", true);
            settings.setProperty(address + "User", Utility.hexEncoding("admin".getBytes()));
            settings.setProperty(address + "Password", Utility.hexEncoding("secret".getBytes()));
            settings.setProperty(address + "Record", true);
            settings.setProperty(address + "RecordOutput", "BOTH");
            settings.setProperty(address + "RecordPath", records.getPath());
            settings.setProperty(address + "RecordName", "take");
        });
        popup(cam);
        click(button("Start streaming"));
        // A frame must be shown before the record button is expected to appear.
        assertTrue(waitFor(() -> frameShown(cam)), status(cam));
        JButton record = (JButton) ProgramStart.field(cam, "recordButton");
        assertTrue(waitFor(record::isVisible));
        onEdt(record::doClick);
        // About 2.5 seconds of recording, which is enough for the later check that more than two
        // JPEG files were written.
        Thread.sleep(2500);
        stopRecording(cam);
        File avi = new File(records, "take.avi");
        // the headers are written when the file is closed; both count each written frame once
        assertTrue(waitFor(() -> frameCount(avi, "avih", 16) > 0));
        byte[] head = Files.readAllBytes(avi.toPath());
        // Bytes 0 to 3 hold RIFF, and bytes 8 to 11 hold the form type, AVI followed by a space,
        // as the RIFF layout defines.
        assertEquals("RIFF", new String(head, 0, 4));
        assertEquals("AVI ", new String(head, 8, 4));
        String[] jpegs = new File(records, "take").list();
        assertTrue(jpegs != null && jpegs.length > 2, String.valueOf(jpegs == null ? 0 : jpegs.length));
        // Offset 16 of avih is the total frame count and offset 32 of strh is the stream length,
        // in the standard AVI header layout. Both must equal the number of JPEG files written
        // alongside.
        int frames = frameCount(avi, "avih", 16);
        assertEquals(jpegs.length, frames);
        assertEquals(frames, frameCount(avi, "strh", 32));
    }

    /**
     * Stops a running stream from the camera's popup, as a user does, and waits for its reader thread
     * to end: a thread in its reconnect wait would otherwise read along with the next stream.
     */
    static void stopStreaming(IPCamera cam) throws Exception {
        // Reads the internal streaming flag, so the popup is used only when a stream is running.
        if ((Boolean) ProgramStart.field(cam, "streaming")) {
            popup(cam);
            click(button("Stop streaming"));
        }
        // Scans every live thread's stack for IPCamera.run and waits until no such frame is left.
        assertTrue(waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
                .noneMatch(e -> e.getClassName().equals(IPCamera.class.getName()) && e.getMethodName().equals("run"))));
    }

    /** The little-endian count at this offset in the AVI file's first chunk with this id; 0 before it is written. */
    static int frameCount(File avi, String chunk, int offset) {
        try {
            byte[] data = Files.readAllBytes(avi.toPath());
            // ISO-8859-1 maps each byte to exactly one char, so the string index of the chunk id
            // equals its byte offset in the file.
            int at = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf(chunk);
            // The field is read at 8 + offset bytes after the id, past the 4-byte id and the
            // 4-byte size. For example, with avih found at byte 100, offset 16 reads bytes 124 to
            // 127. A missing, too short or unreadable file gives 0.
            return at < 0 ? 0 : java.nio.ByteBuffer.wrap(data, at + 8 + offset, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    @Order(6)
    void snapshotModeWithAWrongPasswordShowsTheHttpErrorThenRecordsAviOnly() throws Exception {
        IPCamera cam = child(IPCamera.class);
        String address = cam.getAddress();
        // The camera may still be streaming from the previous test, and its thread must end before
        // the settings change.
        stopStreaming(cam);
        File records = Files.createTempDirectory("homeVisu-records").toFile();
        onEdt(() -> {
            // With MJPGStream false the camera fetches single JPEGs from JPGURL at FrameRate 10.
            // IsStreaming is removed and init is called after the keys change.
            settings.setProperty(address + "MJPGStream", false);
            settings.setProperty(address + "JPGURL", "http://127.0.0.1:" + cameraPort + "/axis-cgi/jpg/image.cgi");
            settings.setProperty(address + "Password", Utility.hexEncoding("wrong".getBytes()));
            settings.setProperty(address + "FrameRate", 10);
            settings.setProperty(address + "RecordOutput", "AVI");
            settings.setProperty(address + "RecordPath", records.getPath());
            settings.setProperty(address + "RecordName", "only");
            settings.remove(address + "IsStreaming");
            cam.init();
        });
        popup(cam);
        click(button("Start streaming"));
        // The wrong password must show up in the status text as HTTP error 401.
        assertTrue(waitFor(() -> status(cam).contains("HTTP error 401")), status(cam));
        stopStreaming(cam);
        // With the right password back, the next start must get far enough for the record button
        // to appear.
        onEdt(() -> settings.setProperty(address + "Password", Utility.hexEncoding("secret".getBytes())));
        popup(cam);
        click(button("Start streaming"));
        JButton record = (JButton) ProgramStart.field(cam, "recordButton");
        assertTrue(waitFor(record::isVisible), status(cam));
        onEdt(record::doClick);
        Thread.sleep(1500);
        stopRecording(cam);
        File avi = new File(records, "only.avi");
        // AVI only: the frame folder goes once the video is written
        assertTrue(waitFor(() -> avi.length() > 1000 && !new File(records, "only").exists()));
    }

    @Test
    @Order(7)
    void editorWindowsOpenFromThePopups() throws Exception {
        // Pairs owners and items by index: slider Properties and Set value, then camera Properties
        // and Record. Each must open a frame other than the main window, which is closed before
        // the next pair.
        Component[] owners = { child(BasicSlider.class), child(BasicSlider.class), child(IPCamera.class), child(IPCamera.class) };
        String[] items = { "Properties", "Set value", "Properties", "Record" };
        for (int i = 0; i < owners.length; i++) {
            popup(owners[i]);
            click(button(items[i]));
            javax.swing.JFrame window = ProgramStart.find(javax.swing.JFrame.class, f -> f.getContentPane().getComponentCount() > 0
                    && !(f.getContentPane().getComponent(0) instanceof TeldeLinPanel));
            assertNotNull(window, items[i]);
            ProgramStart.closeOtherWindows();
        }
    }

    @Test
    @Order(8)
    void deletingTheCameraStopsItsStreamAndItsKeys() throws Exception {
        IPCamera cam = child(IPCamera.class);
        String address = cam.getAddress();
        // IsStreaming is set to true so the test can see the delete remove it.
        onEdt(() -> settings.setProperty(address + "IsStreaming", true));
        popup(cam);
        click(button("Delete"));
        click(button("Yes"));
        // Waits until the key address + "Is" is gone, then checks that IsStreaming is removed too
        // and the streaming flag is false.
        assertTrue(waitFor(() -> settings.getProperty(address + "Is") == null));
        assertEquals(null, settings.getProperty(address + "IsStreaming"));
        assertEquals(Boolean.FALSE, ProgramStart.field(cam, "streaming"));
    }

    /**
     * A non-null image field counts as a shown frame, and a failed read counts as none.
     */
    static boolean frameShown(IPCamera cam) {
        try {
            return ProgramStart.field(cam, "image") != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Clicks the stop button while a frame is shown, whose size is the size of the video (no press
     * time, in which the stream could clear the frame).
     */
    static void stopRecording(IPCamera cam) throws Exception {
        JButton stop = (JButton) ProgramStart.field(cam, "stopButton");
        // The click happens inside the wait condition as soon as a frame is seen. doClick(0) uses
        // no press time, so nothing passes between the check and the click.
        assertTrue(waitFor(() -> {
            if (!frameShown(cam)) {
                return false;
            }
            stop.doClick(0);
            return true;
        }));
    }

    static String status(IPCamera cam) {
        try {
            // String.valueOf turns a null status into the text null, and a failed read gives the
            // empty string.
            return String.valueOf(ProgramStart.field(cam, "statusText"));
        } catch (Exception e) {
            return "";
        }
    }
}
