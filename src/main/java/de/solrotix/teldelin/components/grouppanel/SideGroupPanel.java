/*
 * Side panel whose width can be dragged in config mode and whose popup menu adds, edits and
 * re-shows components. mouseMoved arms dragging and picks the edge when the pointer is within 5
 * pixels of the inner edge. mouseDragged then changes the width from the movement relative to
 * clickPoint, with a minimum of 20. The new width is saved as the "Width" property and as the
 * preferred width. mousePressed records the starting size, and mouseReleased compares it with the
 * final size to add a SetSidePanelWidthEdit to the undo manager when they differ.
 */
package de.solrotix.teldelin.components.grouppanel;

import de.solrotix.teldelin.components.JMenuItemExport;
import de.solrotix.teldelin.components.JMenuItemImport;
import de.solrotix.teldelin.components.JMenuItemInvisible;
import de.solrotix.teldelin.components.JMenuItemName;
import de.solrotix.teldelin.components.JMenuItemPaste;
import de.solrotix.teldelin.components.JMenuItemPositioner;
import de.solrotix.teldelin.components.undo.SetSidePanelWidthEdit;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.utilities.config.Settings;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class SideGroupPanel extends GroupPanel implements MouseListener, MouseMotionListener {
	/**
	 * Preferred size at the last press; it stays null until the first press, and the undo step in
	 * mouseReleased relies on the catch in that case.
	 */
	private Dimension sizeBeforeDrag;
	/**
	 * Set by mouseMoved when the pointer is over the resize edge and cleared on release;
	 * mouseDragged resizes only while it is true.
	 */
	private boolean dragging;
	/**
	 * 2 means the right edge of a panel on the LEFT, 6 the left edge of a panel on the RIGHT, and
	 * -1 means no edge.
	 */
	private int dragEdge;

	/**
	 * @param prototypes
	 *            Array of all prototypes
	 * @param componentPool
	 *            Array of all components
	 * @param address
	 *            Name used as address
	 * @param settings
	 *            Reference to Settings object
	 */
	public SideGroupPanel(ArrayList prototypes, ArrayList componentPool, String address, Settings settings) {
		super(prototypes, componentPool, address, settings);
	}

	@Override
	public void init() {
		super.init();

		// Removing before adding keeps the panel registered only once, because delete() calls
		// init() again.
		this.removeMouseMotionListener(this);
		this.addMouseMotionListener(this);

		int width;
		// Width defaults to 200; the height of -1 is left for the layout to decide.
		width = settings.getPropertyInt(this.address + "Width", "200");
		setPreferredSize(new Dimension(width, -1));
	}

	public void delete() {
		deleteComponents();
		// Addresses and children are cleared and the panel is hidden; init() then re-applies the
		// saved width and listeners so the empty panel can be shown again.
		componentAddresses.clear();
		this.removeAll();
		setVisible(false);
		settings.setProperty("HV0Visible", false);
		init();
	}

	private void showPopupMenu(MouseEvent run) {
		Object source;
		if ((source = run.getSource()) != this)
			return;

		// Ctrl or Shift suppresses the menu, and outside config mode no menu is shown at all.
		if (!run.isPopupTrigger())
			; // actually, nothing happens here
		else if (run.isControlDown() || run.isShiftDown()) {
		} else if (!settings.getPropertyBoolean("configMode")) {
		} else {
			JPopupMenu menu = new JPopupMenu();

			JMenuItemName mName = new JMenuItemName(this, settings);
			PropertiesMenuItem mP = new PropertiesMenuItem(this, settings);
			JMenuItemExport mItemExport = new JMenuItemExport(this, settings);
			JMenuItemImport mItemImport = new JMenuItemImport(this, settings);
			JMenuItemPaste mItemPaste = new JMenuItemPaste(this, settings);
			JMenuItemInvisible mI = new JMenuItemInvisible(this, settings);
			DeleteMenuItem mDelete = new DeleteMenuItem(this, settings);
			JMenuItemPositioner mItemPositioner = new JMenuItemPositioner(settings);
			GroupPanelMenuItem mPanel = new GroupPanelMenuItem(this, settings);
			MacroButtonMenuItem mMacroButton = new MacroButtonMenuItem(this, settings);
			StatusFieldMenuItem mFeld = new StatusFieldMenuItem(this, settings);
			JMenuItem mAllVisible = new AllVisibleMenuItem(this, settings);

			menu.add(mName);
			menu.add(mP);
			menu.addSeparator();
			menu.add(mItemExport);
			menu.add(mItemImport);
			menu.add(mItemPaste);
			menu.add(mI);
			menu.add(mDelete);
			menu.addSeparator();
			menu.add(mItemPositioner);

			menu.add(mPanel);
			menu.add(mMacroButton);
			menu.add(mFeld);

			// Prototypen werden als zu erstellende Komponenten
			// (Unme√üen-PanelMenuItem...) eingebunden.
			for (TeldeLinComponent prototype : (ArrayList<TeldeLinComponent>) prototypes) {
				String componentClass = prototype.getClass().getName();
				// The result of replace is discarded, so componentClass is unchanged here.
				componentClass.replace(".", ":");

				JMenuItem menuItem = new JMenuItem(prototype.getMenuName());
				menuItem.addActionListener(new AddSideComponentAction(this, menuItem));

				menu.add(menuItem);
			}
			menu.addSeparator();
			menu.add(mAllVisible);

			int invisible = 0;
			for (Component c : this.getComponents()) {
				if (!c.isVisible()) {
					JMenuItem comItem = new JMenuItem(((TeldeLinComponent) c).getAddress());
					comItem.addActionListener(new ShowSideComponentAction(this, comItem));

					menu.add(comItem);
					invisible++;
				}
			}
			// With nothing hidden, the separator just before "all visible" is removed.
			if (invisible == 0) {
				menu.remove(menu.getComponentIndex(mAllVisible) - 1);
			}
			// "All visible" appears only for two or more hidden children.
			if (invisible < 2) {
				mAllVisible.setVisible(false);
			}

			menu.show(run.getComponent(), run.getX(), run.getY());
		}
	}

	/**
	 * shows the right mouse cursor
	 */
	private void updateCursor() {
		if (settings.getPropertyBoolean("noCursor")) {
			// A 1x1 ARGB image starts fully transparent, so the custom cursor is invisible when
			// "noCursor" is set.
			BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
			Cursor noCursor = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(0, 0), "No Cursor");
			setCursor(noCursor);
		} else {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	public void mouseReleased(MouseEvent run) {
		showPopupMenu(run);
		// Dragging ends on every release, after the popup check.
		dragging = false;
		updateCursor();

		// Undo/Redo Operation
		try {
			Dimension sizeAfterReleased = getPreferredSize();
			// Only a changed width creates an undo step. If no press was recorded, sizeBeforeDrag
			// is null and the catch skips the undo step.
			if (!(sizeBeforeDrag.equals(sizeAfterReleased))) {
				SetSidePanelWidthEdit sizeEdit = new SetSidePanelWidthEdit(this, sizeBeforeDrag, sizeAfterReleased,
						settings);
				settings.getUndoManager().addEdit(sizeEdit);
			}
		} catch (Exception ex) {
			// Size is still unknown - so no undo-Operation is necessary
		}
	}

	public void mouseEntered(MouseEvent run) {
	}

	public void mouseExited(MouseEvent run) {
		// While a resize is in progress, the resize cursor stays when the pointer leaves the
		// panel.
		if (!dragging) {
			updateCursor();
		}
	}

	public void mousePressed(MouseEvent run) {
		clickPoint = run.getPoint();

		sizeBeforeDrag = getPreferredSize();
		showPopupMenu(run);

		settings.getComponents().setSidePanelVisible(false);
	}

	public void mouseClicked(MouseEvent run) {
	}

	public void mouseMoved(MouseEvent run) {
		if (settings.getPropertyBoolean("configMode")) {
			// getMousePosition returns null when the pointer is outside the panel, and the method
			// then returns early.
			Point cursorPos = getMousePosition(false);
			int width = this.getSize().width;

			if (cursorPos == null) {
				return;
			}

			String sidePanel = settings.getProperty("sidePanel");
			// The hot zone is 5 pixels at the inner edge: for a LEFT panel 200 wide, x from 195 to
			// 200 arms resizing from the right edge.
			if (cursorPos.x >= width - 5 && sidePanel.equals("LEFT")) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
				dragging = true;
				dragEdge = 2; // Edge beeing dragged
			} else if (cursorPos.x <= 5 && sidePanel.equals("RIGHT")) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
				dragging = true;
				dragEdge = 6; // Edge beeing dragged
			} else {
				updateCursor();
				dragging = false;
				dragEdge = -1;
			}
		} else {
			updateCursor();
			dragging = false;
			dragEdge = -1;
		}
	}

	public void mouseDragged(MouseEvent run) {
		if (settings.getPropertyBoolean("configMode") && dragging) {
			Point dragPoint = run.getPoint();
			int newWidth = this.getSize().width;

			if (dragEdge == 2) {
				// The change is added and clickPoint moves along: with width 200 and press at 198,
				// a drag to 210 gives 212, and the next step measures from 210.
				newWidth += (dragPoint.x - clickPoint.x);

				clickPoint = dragPoint;
			} else if (dragEdge == 6) {
				// For the left edge the change is subtracted, because dragging left (negative dx)
				// widens a panel docked on the right.
				newWidth -= (dragPoint.x - clickPoint.x);
			}

			// The width never goes below 20 pixels.
			if (newWidth < 20) {
				newWidth = 20;
			}

			// Saving to "Width" lets init() restore the width later.
			settings.setProperty(address + "Width", newWidth);
			this.setPreferredSize(new Dimension(newWidth, -1));
			revalidate();
		}
	}
}
