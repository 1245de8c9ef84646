/*
 * Undoable deletion of a component. The constructor snapshots the component's parent panel, its
 * location and its exported settings text, and must run while the component is still in place.
 * Undo rebuilds a copy from that snapshot, and redo deletes whichever component undo produced. The
 * export is held in memory, so undo can rebuild from it more than once.
 */
package de.solrotix.teldelin.components.undo;

import de.solrotix.teldelin.components.grouppanel.GroupPanel;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.utilities.config.Settings;

import java.awt.Component;
import java.awt.Point;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import javax.swing.JComponent;
import javax.swing.undo.AbstractUndoableEdit;

public final class DeleteComponentEdit extends AbstractUndoableEdit {
    private Settings settings;

    private TeldeLinComponent component;
    private Point savedLocation;
    private GroupPanel groupPanel;
    private ByteArrayOutputStream savedStream = new ByteArrayOutputStream();
    private String componentName;

    public DeleteComponentEdit(final TeldeLinComponent component, final Settings settings) {
        this.component = component;
        // Requires the component to be a JComponent already inside a GroupPanel. If it has already
        // been removed, the parent is null and undo fails on groupPanel.
        this.groupPanel = (GroupPanel) ((JComponent) component).getParent();
        this.settings = settings;
        this.savedLocation = ((Component) component).getLocation();
        // This is the name passed to pasteComponent in undo; for address A12 it is "ExA12".
        this.componentName = "Ex" + component.getAddress();
        try {
            final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(savedStream));
            // Export errors are ignored, leaving the stream empty or partial, and undo then loads
            // and strips whatever was written.
            component.export(writer);
            writer.flush();
            writer.close();
        } catch (final Exception ex) {
        }
    }

    @Override
    public void undo() {
        final InputStream in;
        // The address is read before load, and undo then expects the pasted component to appear
        // under it.
        final String newAddress = settings.findFreeHvName();
        in = new ByteArrayInputStream(savedStream.toByteArray());
        try {
            settings.load(in);
        } catch (final Exception e) {
        }

        groupPanel.pasteComponent(componentName);
        component = groupPanel.findComponent(newAddress);
        // findComponent may return null. The location is then not restored, and redo has nothing
        // to delete.
        if (component != null) {
            ((Component) component).setLocation(savedLocation);

            // The location is written to the settings as well as to the component, under keys such
            // as newAddress + "X".
            settings.setProperty(newAddress + "X", savedLocation.x);
            settings.setProperty(newAddress + "Y", savedLocation.y);
        }

        // Remove properties from settings
        final String s = new String(savedStream.toByteArray());
        // Splits the export on line ends (CRLF or LF), trimming surrounding whitespace. Each line
        // not starting with "#" has its key (text before the first "=") removed, so the loaded
        // entries do not stay in the settings after pasting.
        final String[] properties = s.split("\\s*\\r?\\n\\s*");

        for (final String property : properties) {
            if (!property.startsWith("#")) {
                final String name = property.substring(0, property.indexOf("="));
                settings.remove(name);
            }
        }
    }

    @Override
    public void redo() {
        if (component != null) {
            // component is the copy created by the last undo, or the original if undo has not run.
            component.delete();
        }
    }

    @Override
    public boolean canUndo() {
        return true;
    }

    @Override
    public boolean canRedo() {
        return true;
    }

    @Override
    public String getPresentationName() {
        return "delete";
    }
}
