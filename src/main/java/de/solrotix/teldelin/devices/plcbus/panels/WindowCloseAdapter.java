/*
 * Passes an AWT window's closing event to the BusTestPanel given at construction, which handles
 * the close.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseAdapter extends WindowAdapter
{
    private BusTestPanel parent;

    WindowCloseAdapter(BusTestPanel panel)
	{
		super();
		parent = panel;
    }

	/**
	 * Only closing is handled; other window events keep WindowAdapter's empty defaults.
	 */
	@Override
	public final void windowClosing(WindowEvent we)
	{
		this.parent.closeWindow();
	}
}
