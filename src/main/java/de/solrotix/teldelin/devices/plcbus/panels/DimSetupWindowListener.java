package de.solrotix.teldelin.devices.plcbus.panels;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * <code>WindowAdapter</code> for the <code>DimSetupFrame</code>.
 */
final class DimSetupWindowListener extends WindowAdapter {

    /**
     * The <code>DimSetupFrame</code>
     */
    private DimSetupFrame frame;

    /**
     * Create the listener and remember the <code>DimSetupFrame</code>.
     *
     * @param parent The <code>DimSetupFrame</code>.
     */
    DimSetupWindowListener(DimSetupFrame parent) {
        frame = parent;
    }

    /**
     * Clicking the window's close button takes the same path as the close button, so the state
     * listener is removed.
     */
    public final void windowClosing(WindowEvent e) {
        frame.close();
    }

}
