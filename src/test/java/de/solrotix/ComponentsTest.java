/*
 * End-to-end UI tests that start the program once and drive it through the ProgramStart helpers:
 * opening popups, clicking menu items by their text, finding windows and running code on the event
 * thread. The static panel, settings and first tab are shared, and the Order annotations run the
 * tests in sequence, so later tests work on the components that the first test adds to tab HV1.
 * Each test checks both the visible Swing state and the keys that the action writes to the shared
 * Settings. Several tests close extra windows, so a later find does not pick up a window left open
 * by an earlier step.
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

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.components.grouppanel.GroupPanel;
import de.solrotix.teldelin.components.grouppanel.SideGroupPanel;
import de.solrotix.teldelin.components.macrobutton.MacroButton;
import de.solrotix.teldelin.components.multistatusfield.MultiStatusField;
import de.solrotix.teldelin.components.undo.SetBoundsEdit;
import de.solrotix.teldelin.devices.system.panels.CommandPanel;
import de.solrotix.utilities.config.Settings;
import de.teldelin.components.statusfield.StatusField;

/** Panels and the built-in components, from one program start, on tab HV1. */
@TestMethodOrder(OrderAnnotation.class)
class ComponentsTest {

    /**
     * Set once in start and reused by every test, so any change a test leaves behind is visible to
     * the tests after it.
     */
    static TeldeLinPanel panel;
    static Settings settings;
    static Container tab;

    @BeforeAll
    static void start() throws Exception {
        // The argument is passed through to the program start; the first tab is then taken as the
        // container that every component test adds to and searches.
        panel = ProgramStart.start("LogLevel=OFF");
        settings = ProgramStart.settings(panel);
        tab = (Container) panel.getTabs().getComponentAt(0);
    }

    /**
     * Looks only at the direct children of parent, not nested ones. Because it uses isInstance,
     * subclasses match as well, which is why callers that want a plain StatusField filter out
     * MultiStatusField.
     */
    static <T extends Component> List<T> children(Container parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
        }
        return found;
    }

    /**
     * Right-clicks the tab to open its popup and then clicks the menu entry with the given text,
     * the same path a user takes to add or paste a component.
     */
    static void add(String menuText) throws Exception {
        popup(tab);
        click(button(menuText));
    }

    /**
     * Each of the eight entries must raise the child count by exactly one before the next entry is
     * tried. Every child of the tab is then cast to TeldeLinComponent, and its "Is" key is read.
     * containsAll lets the tab hold extra components as long as all eight type names appear.
     */
    @Test
    @Order(1)
    void everyComponentIsAddedFromThePanelPopup() throws Exception {
        for (String item : new String[] { "Group panel", "Macro button", "Status field", "Slider",
                "Multi status field", "OnlyAnImage", "PLCBUS module", "IP camera" }) {
            int before = tab.getComponentCount();
            add(item);
            assertTrue(waitFor(() -> tab.getComponentCount() == before + 1), item);
        }
        List<String> types = new ArrayList<>();
        for (Component c : tab.getComponents()) {
            types.add(settings.getProperty(((de.solrotix.teldelin.interfaces.TeldeLinComponent) c).getAddress() + "Is"));
        }
        assertTrue(types.containsAll(List.of("GroupPanel", "MacroButton", "StatusField", "BasicSlider",
                "MultiStatusField", "OnlyAnImage", "PLCBUSModule", "IPCamera")), types.toString());
    }

    /**
     * The device combo is picked as the one with more than five items that include "SYSTEM", which
     * tells it apart from other combos in the editor. The stored macro joins device and command
     * with ": ", so the key holds "SYSTEM: SIDEPANEL FALSE". Clicking the button must hide the
     * side panel, and the last step shows it again because later tests use it.
     */
    @Test
    @Order(2)
    void macroEditorAddsACommandThatTheButtonRuns() throws Exception {
        MacroButton macroButton = children(tab, MacroButton.class).get(0);
        popup(macroButton);
        click(button("Macro"));
        JFrame editor = find(JFrame.class, f -> "Title".equals(f.getTitle()) || f.getTitle().startsWith("Macro"));
        assertNotNull(editor);
        JComboBox<?> devices = find(JComboBox.class, c -> ((JComboBox<?>) c).getItemCount() > 5
                && SwingItems.contains((JComboBox<?>) c, "SYSTEM"));
        onEdt(() -> devices.setSelectedItem("SYSTEM"));
        CommandPanel commands = find(CommandPanel.class, p -> true);
        onEdt(() -> commands.setCommand("SIDEPANEL FALSE"));
        click(button("Add command"));
        String key = macroButton.getAddress() + "Macro";
        assertTrue(waitFor(() -> "SYSTEM: SIDEPANEL FALSE".equals(settings.getProperty(key, ""))));
        onEdt(editor::dispose);
        onEdt(macroButton::doClick);
        assertTrue(waitFor(() -> !panel.getSidePanel().isVisible()));
        onEdt(() -> panel.setSidePanelVisible(true));
    }

    /**
     * The text template "Year {1}" is set before the state is bound, and the field must then show
     * text beginning "Year 20". The binding must also be recorded as "DATE" under the StateSource
     * key.
     */
    @Test
    @Order(3)
    void statusFieldFollowsTheStateItIsBoundTo() throws Exception {
        StatusField field = children(tab, StatusField.class).stream()
                .filter(f -> !(f instanceof MultiStatusField)).findFirst().orElseThrow();
        onEdt(() -> settings.setProperty(field.getAddress() + "Text", "Year {1}"));
        popup(field);
        click(button("Set state"));
        JComboBox<?> devices = find(JComboBox.class, c -> SwingItems.contains((JComboBox<?>) c, "SYSTEM"));
        onEdt(() -> devices.setSelectedItem("SYSTEM"));
        click(ProgramStart.pushButton("Set state"));
        assertTrue(waitFor(() -> field.getText().startsWith("Year 20")), field.getText());
        assertEquals("DATE", settings.getProperty(field.getAddress() + "StateSource"));
        ProgramStart.closeOtherWindows();
    }

    /**
     * Adding the SYSTEM state must append "SYSTEM: DATE" to the StateList key. The field must then
     * show the "Second {6}" template with no "?" left in the text; the failure message prints both
     * the text and the list.
     */
    @Test
    @Order(4)
    void multiStatusFieldFollowsItsStateList() throws Exception {
        MultiStatusField field = children(tab, MultiStatusField.class).get(0);
        onEdt(() -> settings.setProperty(field.getAddress() + "Text", "Second {6}"));
        popup(field);
        click(button("Set state"));
        JComboBox<?> devices = find(JComboBox.class, c -> SwingItems.contains((JComboBox<?>) c, "SYSTEM"));
        onEdt(() -> devices.setSelectedItem("SYSTEM"));
        click(button("Add state"));
        assertTrue(waitFor(() -> settings.getProperty(field.getAddress() + "StateList", "").contains("SYSTEM: DATE")));
        assertTrue(waitFor(() -> field.getText().startsWith("Second ") && !field.getText().contains("?")),
                field.getText() + " " + settings.getProperty(field.getAddress() + "StateList"));
    }

    /**
     * statusFields also counts MultiStatusField children, since children matches subclasses. The
     * pasted copy is taken as the last StatusField child, so this relies on paste adding at the
     * end. After Delete and Yes, its "Is" key reads the "NULL" default, which shows the key was
     * removed. Undo must restore the copy without leaving any "Ex" export keys, and Redo deletes
     * it again, so the count returns to statusFields.
     */
    @Test
    @Order(5)
    void copyPasteDeleteAndUndoRedo() throws Exception {
        ProgramStart.closeOtherWindows();
        int statusFields = children(tab, StatusField.class).size();
        StatusField field = children(tab, StatusField.class).stream()
                .filter(f -> !(f instanceof MultiStatusField)).findFirst().orElseThrow();
        popup(field);
        click(button("Copy"));
        add("Paste");
        assertTrue(waitFor(() -> children(tab, StatusField.class).size() == statusFields + 1));
        StatusField copy = children(tab, StatusField.class).get(children(tab, StatusField.class).size() - 1);
        String address = copy.getAddress();
        popup(copy);
        click(button("Delete"));
        click(button("Yes"));
        assertTrue(waitFor(() -> children(tab, StatusField.class).size() == statusFields));
        assertEquals("NULL", settings.getProperty(address + "Is", "NULL"));
        popup(panel.getTabs());
        click(button("Undo"));
        assertTrue(waitFor(() -> children(tab, StatusField.class).size() == statusFields + 1));
        // the keys of the in-memory export are removed again after the undo
        for (Object key : java.util.Collections.list(settings.keys())) {
            assertFalse(key.toString().startsWith("Ex"), key.toString());
        }
        popup(panel.getTabs());
        click(button("Redo"));
        assertTrue(waitFor(() -> children(tab, StatusField.class).size() == statusFields));
    }

    /**
     * The move is recorded by adding a SetBoundsEdit directly instead of dragging. Undo runs in
     * the same event-thread task. Example: bounds at x=100 become x=140, and undo must set x back
     * to 100 and write "100" under the X key. Redo must then give the moved bounds again.
     */
    @Test
    @Order(6)
    void moveIsUndoneAndRedone() throws Exception {
        MacroButton button = children(tab, MacroButton.class).get(0);
        Rectangle before = button.getBounds();
        Rectangle after = new Rectangle(before.x + 40, before.y + 30, before.width, before.height);
        onEdt(() -> {
            settings.getUndoManager().addEdit(new SetBoundsEdit(button, before, after, settings));
            button.setBounds(after);
            settings.getUndoManager().undo();
        });
        assertEquals(before, button.getBounds());
        assertEquals(String.valueOf(before.x), settings.getProperty(button.getAddress() + "X"));
        onEdt(() -> settings.getUndoManager().redo());
        assertEquals(after, button.getBounds());
    }

    /**
     * Closing the BufferedWriter at the end of the try block flushes it, so the StringWriter holds
     * the whole export when it is read. Each exported key is the component key prefixed with "Ex",
     * for example "Ex" + address + "Is=StatusField".
     */
    @Test
    @Order(7)
    void exportWritesEveryKeyOfTheComponentWithThePrefix() throws Exception {
        StatusField field = children(tab, StatusField.class).stream()
                .filter(f -> !(f instanceof MultiStatusField)).findFirst().orElseThrow();
        StringWriter text = new StringWriter();
        try (BufferedWriter out = new BufferedWriter(text)) {
            field.export(out);
        }
        assertTrue(text.toString().contains("Ex" + field.getAddress() + "Is=StatusField"), text.toString());
        assertTrue(text.toString().contains("Ex" + field.getAddress() + "Text="), text.toString());
    }

    /**
     * init is called after the key is set so the panel reads its settings again; the title font
     * must then be bold.
     */
    @Test
    @Order(8)
    void boldGroupPanelTitleIsReadBack() throws Exception {
        GroupPanel group = children(tab, GroupPanel.class).get(0);
        onEdt(() -> {
            settings.setProperty(group.getAddress() + "FontStyle", "BOLD");
            group.init();
        });
        assertEquals(Font.BOLD, group.getFont2().getStyle());
    }

    /**
     * openers and items are parallel arrays: the macro button is tried with Properties and Timer,
     * and the status field and group panel with Properties only. The window is found as any frame
     * whose first content child is not the main TeldeLinPanel. Windows are closed after each item
     * so the next search cannot match the one just opened.
     */
    @Test
    @Order(9)
    void editorWindowsOpenFromThePopups() throws Exception {
        ProgramStart.closeOtherWindows();
        MacroButton macroButton = children(tab, MacroButton.class).get(0);
        StatusField field = children(tab, StatusField.class).stream()
                .filter(f -> !(f instanceof MultiStatusField)).findFirst().orElseThrow();
        GroupPanel group = children(tab, GroupPanel.class).get(0);
        Component[][] openers = { { macroButton }, { field }, { group } };
        String[][] items = { { "Properties", "Timer" }, { "Properties" }, { "Properties" } };
        for (int i = 0; i < openers.length; i++) {
            for (String item : items[i]) {
                popup(openers[i][0]);
                click(button(item));
                JFrame window = find(JFrame.class, f -> f.getContentPane().getComponentCount() > 0
                        && !(f.getContentPane().getComponent(0) instanceof TeldeLinPanel));
                assertNotNull(window, item);
                ProgramStart.closeOtherWindows();
            }
        }
        popup(tab);
        click(button("Positioner"));
        assertNotNull(find(JFrame.class, f -> "Positioner".equals(f.getTitle())));
        ProgramStart.closeOtherWindows();
    }

    /**
     * Hiding stores "FALSE" under the Visible key. The tab popup then has an entry named by the
     * hidden component's address, and clicking it must show the component again.
     */
    @Test
    @Order(10)
    void hiddenComponentIsShownAgainFromThePanelPopup() throws Exception {
        StatusField field = children(tab, StatusField.class).stream()
                .filter(f -> !(f instanceof MultiStatusField)).findFirst().orElseThrow();
        popup(field);
        click(button("Invisible"));
        assertTrue(waitFor(() -> !field.isVisible()));
        assertEquals("FALSE", settings.getProperty(field.getAddress() + "Visible"));
        popup(tab);
        click(button(field.getAddress()));
        assertTrue(waitFor(field::isVisible));
    }

    /**
     * The export file must contain the header line "# ExportComponent=Ex" + address. Importing it
     * adds exactly one status field and must remove every "Ex" key afterwards. The second file
     * holds a single key line without that header. Importing it must leave the count at before + 1
     * and the named key unchanged.
     */
    @Test
    @Order(11)
    void exportedComponentIsImportedIntoThePanel() throws Exception {
        StatusField field = children(tab, StatusField.class).stream()
                .filter(f -> !(f instanceof MultiStatusField)).findFirst().orElseThrow();
        java.io.File file = java.io.File.createTempFile("export", ".ini");
        popup(field);
        click(button("Export"));
        choose(file);
        assertTrue(waitFor(() -> file.length() > 0));
        assertTrue(java.nio.file.Files.readAllLines(file.toPath()).contains("# ExportComponent=Ex" + field.getAddress()));
        int before = children(tab, StatusField.class).size();
        popup(tab);
        click(button("Import"));
        choose(file);
        assertTrue(waitFor(() -> children(tab, StatusField.class).size() == before + 1));
        for (Object key : java.util.Collections.list(settings.keys())) {
            assertFalse(key.toString().startsWith("Ex"), key.toString());
        }
        // a file without the export header imports nothing and leaves the keys it names
        java.io.File plain = java.io.File.createTempFile("plain", ".ini");
        java.nio.file.Files.write(plain.toPath(), List.of(field.getAddress() + "Is=StatusField"));
        popup(tab);
        click(button("Import"));
        choose(plain);
        onEdt(() -> { });
        assertEquals("StatusField", settings.getProperty(field.getAddress() + "Is"));
        assertEquals(before + 1, children(tab, StatusField.class).size());
    }

    /**
     * The side panel is exported and imported back, and the import is confirmed with Yes. Then a
     * real mouse drag is made from 2 pixels inside its right edge, 5 pixels above the bottom.
     * Moving first to edge.x - 1 and then to edge.x gives a motion event before the press. Two
     * 20-pixel steps follow, so a width of 200 must become 240. setAutoDelay puts 100 ms between
     * the robot events.
     */
    @Test
    @Order(12)
    void sidePanelWidthIsDraggedAfterASidePanelImport() throws Exception {
        SideGroupPanel side = panel.getSidePanel();
        java.io.File file = java.io.File.createTempFile("side", ".ini");
        popup(side);
        click(button("Export"));
        choose(file);
        assertTrue(waitFor(() -> file.length() > 0));
        popup(side);
        click(button("Import"));
        choose(file);
        click(ProgramStart.pushButton("Yes"));
        assertTrue(waitFor(side::isShowing));
        ProgramStart.closeOtherWindows();
        int before = side.getWidth();
        Point edge = side.getLocationOnScreen();
        edge.translate(before - 2, side.getHeight() - 5);
        Robot robot = new Robot();
        robot.setAutoDelay(100);
        robot.mouseMove(edge.x - 1, edge.y);
        robot.mouseMove(edge.x, edge.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseMove(edge.x + 20, edge.y);
        robot.mouseMove(edge.x + 40, edge.y);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        assertTrue(waitFor(() -> side.getWidth() == before + 40), before + " -> " + side.getWidth());
    }

    /**
     * Releases the keys in reverse order so Control is still held while Z goes down and up. The
     * keys go to whichever window has focus.
     */
    static void pressCtrlZ(Robot robot) {
        robot.keyPress(KeyEvent.VK_CONTROL);
        robot.keyPress(KeyEvent.VK_Z);
        robot.keyRelease(KeyEvent.VK_Z);
        robot.keyRelease(KeyEvent.VK_CONTROL);
    }

    /**
     * The undo edit changes x, y, width and height at once (+20, +10, +30, +15). The dialog is
     * brought to front and must hold focus before Ctrl+Z, or the key press would reach another
     * window. After the undo, all four spinners must show the old bounds. A second Ctrl+Z then
     * clears the image path, and a later edit of the name field must still rename the group panel.
     */
    @Test
    @Order(13)
    void groupPanelDialogFollowsAnUndoAndKeepsTheNextNameEdit() throws Exception {
        ProgramStart.closeOtherWindows();
        GroupPanel group = children(tab, GroupPanel.class).get(0);
        Rectangle before = group.getBounds();
        Rectangle after = new Rectangle(before.x + 20, before.y + 10, before.width + 30, before.height + 15);
        onEdt(() -> {
            settings.getUndoManager().addEdit(new SetBoundsEdit(group, before, after, settings));
            group.setBounds(after);
        });
        popup(group);
        click(button("Properties"));
        JFrame dialog = find(JFrame.class, f -> f.getClass().getSimpleName().equals("GroupPanelDialog"));
        onEdt(dialog::toFront);
        assertTrue(waitFor(dialog::isFocused));
        Robot robot = new Robot();
        pressCtrlZ(robot);
        assertTrue(waitFor(() -> group.getBounds().equals(before)));
        onEdt(() -> { });
        // a change of both size and position shows in all four spinners
        List<Object> shown = new ArrayList<>();
        for (String spinner : new String[] { "xSpinner", "ySpinner", "widthSpinner", "heightSpinner" }) {
            shown.add(((javax.swing.JSpinner) ProgramStart.field(dialog, spinner)).getValue());
        }
        assertEquals(List.of(before.x, before.y, before.width, before.height), shown);
        // after an undo of the image path the next name edit still renames the panel
        javax.swing.JTextField image = (javax.swing.JTextField) ProgramStart.field(dialog, "imageField");
        javax.swing.JTextField name = (javax.swing.JTextField) ProgramStart.field(dialog, "nameField");
        onEdt(() -> image.setText("picture.png"));
        pressCtrlZ(robot);
        assertTrue(waitFor(() -> image.getText().isEmpty()));
        onEdt(() -> name.setText("Renamed"));
        assertEquals("Renamed", group.getName());
        ProgramStart.closeOtherWindows();
    }

    /**
     * With order 20 this runs after every other test, so the disabled macro button it leaves
     * behind affects none of them. The stored event joins action, device, value and state with ":
     * ", giving "DISABLE: SYSTEM: TRUE: DATE", and adding it must disable the button.
     */
    @Test
    @Order(20)
    void eventListDisablesTheButtonOnADeviceState() throws Exception {
        MacroButton macroButton = children(tab, MacroButton.class).get(0);
        popup(macroButton);
        click(button("Set state"));
        JComboBox<?> devices = find(JComboBox.class, c -> SwingItems.contains((JComboBox<?>) c, "SYSTEM"));
        JComboBox<?> actions = find(JComboBox.class, c -> SwingItems.contains((JComboBox<?>) c, "Disable"));
        onEdt(() -> {
            devices.setSelectedItem("SYSTEM");
            actions.setSelectedItem("Disable");
        });
        click(ProgramStart.pushButton("Add event"));
        assertTrue(waitFor(() -> "DISABLE: SYSTEM: TRUE: DATE".equals(settings.getProperty(macroButton.getAddress() + "EventList"))));
        assertTrue(waitFor(() -> !macroButton.isEnabled()));
        ProgramStart.closeOtherWindows();
    }

    /**
     * Disabling stores "FALSE" under the Enable key, and Enable must restore the button. Bringing
     * a component to the foreground must put it on the highest layer of the tab, which is cast to
     * JLayeredPane here.
     */
    @Test
    @Order(13)
    void disableEnableAndBringToFront() throws Exception {
        MacroButton macroButton = children(tab, MacroButton.class).get(0);
        popup(macroButton);
        click(button("Disable"));
        assertTrue(waitFor(() -> !macroButton.isEnabled()));
        assertEquals("FALSE", settings.getProperty(macroButton.getAddress() + "Enable"));
        popup(macroButton);
        click(button("Enable"));
        assertTrue(waitFor(macroButton::isEnabled));
        StatusField field = children(tab, StatusField.class).get(children(tab, StatusField.class).size() - 1);
        popup(field);
        click(button("In to foreground"));
        assertTrue(waitFor(() -> javax.swing.JLayeredPane.getLayer(field)
                == ((javax.swing.JLayeredPane) tab).highestLayer()));
    }

    /**
     * A second macro button is added, and the new one is found as the button without a Macro key,
     * since the first one got its macro in test 2. The first timer must hide that button, which is
     * then deleted. The second timer makes the first button run its macro, which hides the side
     * panel. The Timer key and all timer notifications are then cleared and the panel is shown
     * again, so nothing fires later.
     */
    @Test
    @Order(14)
    void timersHideTheButtonAndRunItsMacro() throws Exception {
        add("Macro button");
        assertTrue(waitFor(() -> children(tab, MacroButton.class).size() == 2));
        MacroButton timed = children(tab, MacroButton.class).stream()
                .filter(b -> settings.getProperty(b.getAddress() + "Macro") == null).findFirst().orElseThrow();
        String today = new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date());
        // every second (mode 1, unit 0): action 2 hides the button
        onEdt(() -> {
            settings.setProperty(timed.getAddress() + "Timer", today + " 00:00 12 1 0");
            timed.init();
        });
        assertTrue(waitFor(() -> !timed.isVisible()));
        onEdt(() -> {
            timed.delete();
        });
        MacroButton runner = children(tab, MacroButton.class).get(0);
        onEdt(() -> {
            panel.setSidePanelVisible(true);
            settings.setProperty(runner.getAddress() + "Timer", today + " 00:00 10 1 0");
            runner.init();
        });
        assertTrue(waitFor(() -> !panel.getSidePanel().isVisible()));
        onEdt(() -> {
            settings.remove(runner.getAddress() + "Timer");
            settings.getTimer().removeAllNotifications();
            panel.setSidePanelVisible(true);
        });
        // day 31, then April: the timer window stays in April on its last day
        popup(runner);
        click(button("Timer"));
        JFrame timers = find(JFrame.class, f -> "Timer frame".equals(f.getTitle()));
        JComboBox<?> month = (JComboBox<?>) ProgramStart.field(timers, "monthCombo");
        JComboBox<?> day = (JComboBox<?>) ProgramStart.field(timers, "dayCombo");
        JComboBox<?> year = (JComboBox<?>) ProgramStart.field(timers, "yearCombo");
        // Month index 0 is January and day index 30 is the 31st. Switching to month index 3,
        // April, must cut the list to 30 days and move the selection to index 29, the 30th.
        onEdt(() -> {
            month.setSelectedIndex(0);
            day.setSelectedIndex(30);
            month.setSelectedIndex(3);
        });
        assertEquals(30, day.getItemCount());
        assertEquals(29, day.getSelectedIndex());
        // the date chooser puts April 1st under its own weekday (columns start on Monday)
        click(button("Open date chooser"));
        JDialog chooser = find(JDialog.class, d -> "Date chooser".equals(d.getTitle()));
        JLabel[][] cells = (JLabel[][]) ProgramStart.field(chooser, "dayCells");
        // getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, so subtracting 1 gives
        // a column from 0 to 6 when the columns start on Monday. The assertion expects April 1 in
        // row 1 of that column.
        int column = java.time.LocalDate.of((Integer) year.getSelectedItem(), 4, 1).getDayOfWeek().getValue() - 1;
        assertEquals("1", cells[1][column].getText());
        ProgramStart.closeOtherWindows();
    }

    /**
     * Finds the open file chooser, sets the file and approves it on the event thread, as if the
     * user had picked it and pressed the approve button.
     */
    static void choose(java.io.File file) throws Exception {
        javax.swing.JFileChooser chooser = find(javax.swing.JFileChooser.class, c -> true);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** Item lookup in a combo box. */
    static final class SwingItems {
        /**
         * Compares the items one by one with item.equals, so item must not be null. An empty box
         * gives false.
         */
        static boolean contains(JComboBox<?> box, Object item) {
            for (int i = 0; i < box.getItemCount(); i++) {
                if (item.equals(box.getItemAt(i))) {
                    return true;
                }
            }
            return false;
        }
    }
}
