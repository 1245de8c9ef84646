/*
 * Label that paints only its text, turned 270 degrees to read bottom to top, with no background or
 * border. After the rotation, (-90, 15) puts the text start 15 pixels across and 90 down.
 */
package de.solrotix.teldelin.components;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.JLabel;

final class RotatedLabel extends JLabel {
	@Override
	public final void paint(Graphics g) {
		AffineTransform at = new AffineTransform();
	    Graphics2D g2 = (Graphics2D)g;
	    at.setToRotation(Math.toRadians(270));
	    g2.transform(at);
	    g2.drawString(this.getText(), -90, 15);
	}
}
