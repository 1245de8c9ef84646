/*
 * Opens the properties editor for a status field from a popup menu item. The first click builds a
 * StatusFieldEditor and stores it in the field, and later clicks restore, show and raise that same
 * window.
 */
package de.teldelin.components.statusfield;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenPropertiesListener implements ActionListener
{
	private StatusField statusField;

	OpenPropertiesListener( StatusField parentButton )
	{
		super();
		statusField = parentButton;
	}

	@Override
	public final void actionPerformed( ActionEvent buttonClickedEvent )
	{
		if ( statusField.propertiesWindow == null )
			statusField.propertiesWindow = new StatusFieldEditor( statusField, statusField.settings );
		else
		{
			statusField.propertiesWindow.setVisible( true );
			statusField.propertiesWindow.setExtendedState( Frame.NORMAL );
			statusField.propertiesWindow.toFront();
		}
	}
}
