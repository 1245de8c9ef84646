package de.teldelin.components.statusfield;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A WindowAdapter used to close a StatusFrame, and notify the StatusField
 * hosting the frame.
 * @see StatusFrame
 * @see StatusField
 * @see WindowAdapter
 */

final class StatusFrameCloseListener extends WindowAdapter	{

	private StatusFrame frame;
	
	/** 
	 * Construct a new StatusFrameCloseListener.
	 * @param frame	the StatusFrame which is listened at.
	 */

	StatusFrameCloseListener(StatusFrame frame)	{
		this.frame = frame;
	}

	/**
	 * Closing through the title bar goes through frame.close(), so the StatusField is notified
	 * just as with the close button.
	 */
	@Override
	public final void windowClosing(WindowEvent e)	{

		frame.close();

	}

}
