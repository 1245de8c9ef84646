/*
 * Slider UI that draws the owning BasicSlider's thumbImage in place of the standard thumb, and its
 * rolloverThumbImage while the pointer is over the thumb. The thumb size follows the image. A
 * disabled slider draws the thumb at 60 percent opacity. A custom track listener tracks hover and
 * repaints the owner when it changes.
 */
package de.solrotix.teldelin.components.basicslider;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

class OwnSliderUI extends BasicSliderUI {
	/**
	 * Written by MyTrackListener and read by paintThumb to choose the rollover image.
	 */
	protected boolean thumbHovered = false;
	final BasicSlider owner;

	public OwnSliderUI(BasicSlider owner, JSlider slider) {
		super(slider);
		this.owner = owner;
	}

	@Override
	public BasicSliderUI.TrackListener createTrackListener(JSlider slider) {
		return new MyTrackListener();
	}

	private Icon getThumbIcon() {
		return new ImageIcon(this.owner.thumbImage);
	}

	@Override
	protected Dimension getThumbSize() {
		Dimension size = super.getThumbSize();
		if (getThumbIcon() != null) {
			size.width = getThumbIcon().getIconWidth();
			size.height = getThumbIcon().getIconHeight();
		}
		return size;
	}

	@Override
	public void paintThumb(Graphics g) {
		ImageIcon icon;
		if (this.thumbHovered && slider.isEnabled()) {
			icon = this.owner.rolloverThumbImage != null ? new ImageIcon(
					this.owner.rolloverThumbImage) : new ImageIcon(this.owner.thumbImage);
		} else {
			icon = (ImageIcon) getThumbIcon();
		}
		Graphics2D g2d = (Graphics2D) g;
		Composite originalComposite = g2d.getComposite();
		if (!slider.isEnabled()) {
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.6f));
		}
		icon.paintIcon(null, g, thumbRect.x, thumbRect.y);
		g2d.setComposite(originalComposite);
	}

	/**
	 * Each handler calls super first to keep the standard drag and click behaviour, and updates
	 * hover only while the slider is enabled.
	 */
	public class MyTrackListener extends BasicSliderUI.TrackListener {

		@Override
		public void mouseEntered(MouseEvent me) {
			super.mouseEntered(me);
			if (slider.isEnabled()) {
				thumbHovered = thumbRect.contains(me.getPoint());
				owner.repaint();
			}
		}

		@Override
		public void mouseMoved(MouseEvent me) {
			super.mouseMoved(me);
			if (slider.isEnabled()) {
				boolean oldThumbHovered = thumbHovered;
				thumbHovered = thumbRect.contains(me.getPoint());
				if (oldThumbHovered != thumbHovered) {
					owner.repaint();
				}
			}
		}

		@Override
		public void mouseExited(MouseEvent me) {
			super.mouseExited(me);
			if (slider.isEnabled()) {
				thumbHovered = false;
				owner.repaint();
			}
		}
	}
}
