/*
 * Opens the state window for a status field from a popup menu item. The first click builds a
 * StatusFrame from the field's settings and devices, and later clicks restore, show and raise the
 * stored window.
 */
package de.teldelin.components.statusfield;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenStateListener implements ActionListener
{
	private StatusField statusField;

	OpenStateListener( StatusField parentButton )
	{
		super();
		statusField = parentButton;
	}

	@Override
	public final void actionPerformed( ActionEvent buttonClickedEvent )
	{
		if ( statusField.stateWindow == null )
			statusField.stateWindow = new StatusFrame( statusField, statusField.settings, statusField.devices );
		else
		{
			statusField.stateWindow.setVisible( true );
			statusField.stateWindow.setExtendedState( Frame.NORMAL );
			statusField.stateWindow.toFront();
		}
	}
}
