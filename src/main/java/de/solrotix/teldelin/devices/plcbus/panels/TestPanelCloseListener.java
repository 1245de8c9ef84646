/*
 * Closes the test panel through close() when the user closes its window.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class TestPanelCloseListener extends WindowAdapter 
{
	private PLCBUSTestPanel testPanel;

	TestPanelCloseListener(PLCBUSTestPanel testPanel) 
	{
		this.testPanel = testPanel;
	}

	@Override
	public final void windowClosing(WindowEvent event) 
	{
		this.testPanel.close();
	}
}
