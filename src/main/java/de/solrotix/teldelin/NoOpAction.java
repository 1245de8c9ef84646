/*
 * Swing action whose handler ignores every event, for places that need an Action that does
 * nothing.
 */
package de.solrotix.teldelin;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoOpAction extends AbstractAction
{
	@Override
	public void actionPerformed( ActionEvent e )
	{
	}
}
