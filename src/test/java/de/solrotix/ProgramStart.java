package de.solrotix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import de.solrotix.utilities.config.Settings;

import de.solrotix.teldelin.TeldeLinPanel;

/**
 * Starts the program once per test JVM as its main method does, from the run folder that the
 * build leaves (target/app), with an ini file of the test's own.
 */
public final class ProgramStart {

    public static File ini;

    public static TeldeLinPanel start(String... iniLines) throws Exception {
        // MouseEvent's class set-up takes the toolkit lock: done here, before any window shows,
        // it cannot meet the toolkit thread that waits for the same class (a JDK lock-order trap
        // when a test builds its first MouseEvent on the event thread).
        Class.forName(MouseEvent.class.getName(), true, ProgramStart.class.getClassLoader());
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

    public static Settings settings(TeldeLinPanel panel) throws Exception {
        return (Settings) field(panel, "settings");
    }

    /** The first loaded device with this name. */
    public static de.solrotix.teldelin.interfaces.TeldeLinDevice device(TeldeLinPanel panel, String name) {
        for (Object device : panel.getDevices()) {
            if (((de.solrotix.teldelin.interfaces.TeldeLinDevice) device).getName().equals(name)) {
                return (de.solrotix.teldelin.interfaces.TeldeLinDevice) device;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** The settings, for a lambda that may not throw. */
    public static Settings settingsOf(TeldeLinPanel panel) {
        try {
            return settings(panel);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Waits up to ten seconds for a showing component of the type that passes the test. */
    public static <T extends Component> T find(Class<T> type, Predicate<T> test) throws Exception {
        for (int i = 0; i < 100; i++) {
            Object[] found = new Object[1];
            onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    if (found[0] == null && window.isShowing()) {
                        found[0] = search(window, type, test);
                    }
                }
            });
            if (found[0] != null) {
                return type.cast(found[0]);
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static <T extends Component> T search(Component component, Class<T> type, Predicate<T> test) {
        if (type.isInstance(component) && component.isShowing() && test.test(type.cast(component))) {
            return type.cast(component);
        }
        if (component instanceof javax.swing.JMenu) {
            for (Component child : ((javax.swing.JMenu) component).getMenuComponents()) {
                T result = search(child, type, test);
                if (result != null) {
                    return result;
                }
            }
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T result = search(child, type, test);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /** The showing button or menu item with this text. */
    public static AbstractButton button(String text) throws Exception {
        return find(AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** The showing push button (not a menu item) with this text. */
    public static AbstractButton pushButton(String text) throws Exception {
        return find(javax.swing.JButton.class, b -> text.equals(b.getText()));
    }

    /** Closes every window but the main window. */
    public static void closeOtherWindows() throws Exception {
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && !(window instanceof JFrame
                        && ((JFrame) window).getContentPane().getComponentCount() > 0
                        && ((JFrame) window).getContentPane().getComponent(0) instanceof TeldeLinPanel)) {
                    window.dispose();
                }
            }
        });
    }

    /** Clicks later on the event thread, so a modal dialog it opens does not block the test. */
    public static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    /** A right click that opens the component's popup menu. */
    public static void popup(Component component) throws Exception {
        onEdt(() -> {
            MouseEvent press = new MouseEvent(component, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    MouseEvent.BUTTON3_DOWN_MASK, 20, 10, 1, true, MouseEvent.BUTTON3);
            for (java.awt.event.MouseListener listener : component.getMouseListeners()) {
                listener.mousePressed(press);
            }
        });
    }

    /** Waits up to ten seconds for the condition. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            boolean[] ok = new boolean[1];
            onEdt(() -> ok[0] = condition.getAsBoolean());
            if (ok[0]) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
