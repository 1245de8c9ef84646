/*
 * Lets the user move and resize a selected component by dragging its edges with the mouse or by
 * editing four number spinners in a separate window. It keeps the spinners, the stored settings
 * and the undo history in step with the component. A mouse press picks the target and saves its
 * bounds, and mouseMoved arms a move or a resize of one edge from the pointer position.
 * mouseDragged then applies the change and writes X, Y, Width and Height properties under the
 * target's address, and mouseReleased records one undoable edit for the whole drag. Spinner edits
 * flow the other way through stateChanged, while componentMoved and componentResized copy the
 * target's bounds back into the spinners. The updatingSpinners flag and the suppressMoveEvents
 * flag, which the undo and redo actions set, stop these two directions from feeding each other.
 */
package de.solrotix.teldelin.components;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.components.undo.SetBoundsEdit;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.utilities.config.Settings;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//------------------------------------------------------------------------------
public final class ComponentPositioner implements ComponentListener, MouseListener, MouseMotionListener, ChangeListener {

	private Point dragStart = null; // Point where the mouse button was pressed / dragging started
	private Rectangle dragBounds = null; // Bounds of component when the dragging started
	// -1 none, 0 N, 1 NE, 2 E, 3 SE, 4 S, 5 SW, 6 W, 7 NW
	private int resizeCorner = -1; // Corner the user is trying to resize at
	private boolean resizing = false; // true if resize cursor is shown
	private boolean moving = false; // true if move cursor is shown
	boolean suppressMoveEvents = false; // Suppress making edits if properties are changed by undo/redo
	private TeldeLinComponent target = null; // The component being moved/resized
	/**
	 * Shared with UndoAction and RedoAction, which reach the undo manager through it; also the
	 * store for each target's position and size properties.
	 */
	Settings settings;
	private JFrame frame = null; // Positioner window
	private JLabel addressLabel;
	/**
	 * These spinners mirror the target's bounds, and each one reports its changes to stateChanged.
	 */
	private JSpinner xSpinner, ySpinner, widthSpinner, heightSpinner;
	/**
	 * True while setActive writes the target's bounds into the spinners, so stateChanged ignores
	 * those writes instead of moving the target and adding an undo edit.
	 */
	private boolean updatingSpinners = false;
	//--------------------------------------------------------------------------
	public ComponentPositioner(Settings settings) {
		this.settings = settings;
		
		this.addressLabel = new JLabel();
		this.addressLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		// Unbounded models stepping by 1; the start value 1 matches what setActive(false) writes
		// back when nothing is selected.
		this.xSpinner = new JSpinner(new SpinnerNumberModel(1, null, null, 1));
		this.ySpinner = new JSpinner(new SpinnerNumberModel(1, null, null, 1));
		this.widthSpinner = new JSpinner(new SpinnerNumberModel(1, null, null, 1));
		this.heightSpinner = new JSpinner(new SpinnerNumberModel(1, null, null, 1));
		// Listeners are attached before setActive(false), whose spinner resets reach stateChanged
		// but return at once because target is null.
		this.xSpinner.addChangeListener(this);
		this.ySpinner.addChangeListener(this);
		this.widthSpinner.addChangeListener(this);
		this.heightSpinner.addChangeListener(this);
		
		this.setActive(false);
		
	}
	//--------------------------------------------------------------------------
	public final void setTarget(TeldeLinComponent target) {
		// A null argument deselects. A non-null one first detaches this listener from the previous
		// target, so only the current target reports its moves and resizes here.
		if (target != null) {
			if (this.target != null) ((JComponent)this.target).removeComponentListener(this);
			this.target = target;
			this.setActive(true);
		} else {
			this.setActive(false);
		}
	}
	//--------------------------------------------------------------------------
	/**
	 * A press on a panel or button: closes a side panel that is stored as hidden
	 * and was only shown for the moment (SYSTEM: SIDEPANEL TRUE).
	 */
	public final void setSidePanelVisible(boolean visible) {
		// Acts only when the HV0Visible setting is false; a missing setting counts as true.
		if (!settings.getPropertyBoolean("HV0Visible", true)) {
			((TeldeLinPanel)settings.getComponent()).setSidePanelVisible(visible);
		}
	}
	//--------------------------------------------------------------------------
	public final void componentPressed(java.awt.Component component) {
		setSidePanelVisible(false);
	}
	//--------------------------------------------------------------------------
	public final void setActive(boolean active) {
		// Activating attaches this as component listener to the target and loads its bounds and
		// address into the window. Deactivating detaches it, drops the target, then resets and
		// disables the spinners.
		if (active) {
			if (target != null) {
				((JComponent)target).addComponentListener(this);
				Rectangle rect = ((JComponent)target).getBounds();
				// Guards the four setValue calls so stateChanged does not treat them as user
				// edits.
				updatingSpinners = true;
				xSpinner.setValue(rect.x);
				ySpinner.setValue(rect.y);
				widthSpinner.setValue(rect.width);
				heightSpinner.setValue(rect.height);
				updatingSpinners = false;
				addressLabel.setText("<html><b>"+target.getAddress()+"<html>");
			}
			xSpinner.setEnabled(true);
			ySpinner.setEnabled(true);
			widthSpinner.setEnabled(true);
			heightSpinner.setEnabled(true);
		} else {
			if (target != null) {
				((JComponent)target).removeComponentListener(this);
			}
			target = null;
			// These resets do fire stateChanged, which returns at once because target was just set
			// to null.
			xSpinner.setValue(1);
			ySpinner.setValue(1);
			widthSpinner.setValue(1);
			heightSpinner.setValue(1);
			addressLabel.setText(null);
			xSpinner.setEnabled(false);
			ySpinner.setEnabled(false);
			widthSpinner.setEnabled(false);
			heightSpinner.setEnabled(false);
		}
	}
	//--------------------------------------------------------------------------
	private void updateCursor(JComponent source) {
		if (source == null) return;
		
		// Outside a drag the cursor is a fully transparent 1x1 custom image when noCursor is set
		// (a new ARGB image starts transparent), otherwise the platform default.
		boolean noCursor = settings.getPropertyBoolean("noCursor");
		
		if (noCursor) {
			BufferedImage cursorImg = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
			Cursor blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImg, new Point(0, 0), "No Cursor");
			source.setCursor(blankCursor);
		} else {
			source.setCursor(Cursor.getDefaultCursor());
		}
	}
	//--------------------------------------------------------------------------
	@Override
	public final void mouseReleased(MouseEvent e) {
		// Ends the drag and records one SetBoundsEdit from the bounds saved in mousePressed to the
		// current bounds, so a whole drag undoes in one step; a release without change adds
		// nothing.
		resizing = false;
		moving = false;
		updateCursor((JComponent)target);
		// Exceptions are swallowed, so a release with no saved bounds or no target ends here
		// without an edit.
		try {
			Rectangle newRect = ((JComponent)target).getBounds();
			if (!dragBounds.equals(newRect)) {
				SetBoundsEdit undoItem = new SetBoundsEdit(target, dragBounds, newRect, settings);
				settings.getUndoManager().addEdit(undoItem);
			}
		} catch (Exception ex) {
			// Do nothing
		}
	}
	//--------------------------------------------------------------------------
	@Override
	public final void mouseExited(final MouseEvent e) {
		// Leaving the component during an armed move or resize keeps that cursor; otherwise the
		// normal cursor returns.
		if (!(resizing || moving)) {
			updateCursor((JComponent)target);
		}
	}
	//--------------------------------------------------------------------------
	@Override
	public final void mouseEntered(MouseEvent e) {
		// Do nothing
	}
	//--------------------------------------------------------------------------
	@Override
	public final void mousePressed(MouseEvent e) {
		dragStart = e.getPoint();
		// Detach from the old target before switching, because setActive(true) adds the listener
		// again; pressing the same component twice still leaves one registration.
		if (target != null) ((JComponent)target).removeComponentListener(this);
		// Every component this positioner listens to must implement TeldeLinComponent, or this
		// cast throws.
		target = (TeldeLinComponent)e.getSource();
		// Start bounds for the edit made in mouseReleased.
		dragBounds = ((JComponent)target).getBounds();
		setActive(true);
	}
	//--------------------------------------------------------------------------
	@Override
	public final void mouseClicked(MouseEvent e) {
		// Do nothing
	}
	//--------------------------------------------------------------------------
	@Override
	public final void mouseMoved(MouseEvent e) {
		
		JComponent source = (JComponent)e.getSource();
		
		boolean configMode = settings.getPropertyBoolean("configMode");
		
		// The first matching test wins, so the four 5-pixel corner squares come before the move
		// handle, and the move handle comes before the plain edges.
		if (configMode) {
		
			// Null when the pointer is not over the source, and then the previously armed mode is
			// kept.
			Point pos = source.getMousePosition(false);
			
			if (pos==null) return;
			int w = source.getSize().width;
			int h = source.getSize().height;
			
			// Example: for a 100x50 component, a pointer at (97, 48) meets x >= 95 and y >= 45 and
			// arms the bottom-right resize.
			if (pos.x >= w-5 && pos.y >= h-5) {
				// Bottom right
				source.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				resizing = true;
				moving = false;
				resizeCorner = 3;
			} else if (pos.x <= 5 && pos.y >= h-5) {
				// Bottom left
				source.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
				resizing = true;
				moving = false;
				resizeCorner = 5;
			} else if (pos.x <= 5 && pos.y <= 5) {
				// Top left
				source.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
				resizing = true;
				moving = false;
				resizeCorner = 7;
			} else if (pos.x >= w-5 && pos.y <= 5) {
				// Top right
				source.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
				resizing = true;
				moving = false;
				resizeCorner = 1;
			} else if (pos.x <= w/2+20 && pos.x >= w/2-20 && pos.y <=10) {
				// Top center (move component)
				source.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				resizing = false;
				moving = true;
				resizeCorner = -1;
			} else if (pos.y <= 5) {
				// Top
				source.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
				resizing = true;
				moving = false;
				resizeCorner = 0;
			} else if (pos.x >= w-5) {
				// Right
				source.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
				resizing = true;
				moving = false;
				resizeCorner = 2;
			} else if (pos.y >= h-5) {
				// Bottom
				source.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
				resizing = true;
				moving = false;
				resizeCorner = 4;
			} else if (pos.x <= 5) {
				// Left
				source.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
				resizing = true;
				moving = false;
				resizeCorner = 6;
			} else {
				updateCursor(source);
				resizing = false;
				moving = false;
				resizeCorner = -1;
			}
		} else {
			// Default
			updateCursor(source);
			resizing = false;
			moving = false;
			resizeCorner = -1;		
		}
	}
	//--------------------------------------------------------------------------
	@Override
	public final void mouseDragged(MouseEvent e) {
		
		if (this.target==null) return;
		
		final boolean configMode = settings.getPropertyBoolean("configMode");
		
		// Acts in config mode when mouseMoved armed a mode, or on a right-button drag with Ctrl
		// (move) or Shift (resize). A Shift drag with nothing armed takes the bottom-right case,
		// since resizeCorner is -1 then.
		if (configMode && (resizing || moving ||
				(SwingUtilities.isRightMouseButton(e) && (e.isControlDown() || e.isShiftDown()))
		) ) {
		
			Point currentPos = e.getPoint();
			Point topLeft = ((JComponent)target).getLocation();
		
			// dragStart stays unchanged when moving: the event point is relative to the component,
			// which follows the pointer, so the offset from the press point is the step to apply.
			// With Ctrl and Shift both held and no armed move, neither branch runs and the
			// location is stored unchanged.
			if (moving || (e.isControlDown() && !e.isShiftDown()) ) {
				// Move component
				topLeft.translate(currentPos.x-dragStart.x, currentPos.y-dragStart.y);
			} else if (!e.isControlDown()) {
				// Resize component
				int resizeWidth = ((JComponent)target).getSize().width;
				int resizeHeight = ((JComponent)target).getSize().height;
					
				// Edges that move the origin (top, left) keep dragStart, because event points
				// shift with the component. Right and bottom edges advance dragStart so each event
				// applies only its increment. Example: width 100, press at x=98, drag to 103 gives
				// width 105 and dragStart.x 103.
				if (resizeCorner == 7) { // Top left
					resizeWidth -= currentPos.x-dragStart.x;
					resizeHeight -= currentPos.y-dragStart.y;
					topLeft.translate(currentPos.x-dragStart.x, currentPos.y-dragStart.y);
				} else if (resizeCorner == 1) { // Top right
					resizeWidth += currentPos.x-dragStart.x;
					resizeHeight -= currentPos.y-dragStart.y;
					topLeft.translate(0, currentPos.y-dragStart.y);
					dragStart.x = currentPos.x;
				} else if (resizeCorner == 5) { // Bottom left
					resizeWidth -= currentPos.x-dragStart.x;
					resizeHeight += currentPos.y-dragStart.y;
					topLeft.translate(currentPos.x-dragStart.x, 0);
					dragStart.y = currentPos.y;
				} else if (resizeCorner == 4) { // Bottom
					resizeHeight += currentPos.y-dragStart.y;
					dragStart.y = currentPos.y;
				} else if (resizeCorner == 0) { // Top
					resizeHeight -= currentPos.y-dragStart.y;
					topLeft.translate(0, currentPos.y-dragStart.y);
				} else if (resizeCorner == 2) { // Right
					resizeWidth += currentPos.x-dragStart.x;
					dragStart.x = currentPos.x;
				} else if (resizeCorner == 6) { // Left
					resizeWidth -= currentPos.x-dragStart.x;
					topLeft.translate(currentPos.x-dragStart.x, 0);
				} else { // Bottom right
					resizeWidth += currentPos.x-dragStart.x;
					resizeHeight += currentPos.y-dragStart.y;
					dragStart = currentPos;
				}
				// Minimum size is 20x15. The location is reset to the current one, so a top or
				// left drag past the minimum does not slide the component.
				if (resizeWidth < 20) {
					resizeWidth = 20;
					topLeft = ((JComponent)target).getLocation();
				}
				if (resizeHeight < 15) {
					resizeHeight = 15;
					topLeft = ((JComponent)target).getLocation();
				}
				settings.setProperty(target.getAddress()+"Width", resizeWidth);
				settings.setProperty(target.getAddress()+"Height", resizeHeight);
				((JComponent)target).setSize(resizeWidth, resizeHeight);
				// These writes reach stateChanged, which ignores them unless the positioner window
				// has focus.
				widthSpinner.setValue(resizeWidth);
				heightSpinner.setValue(resizeHeight);
			}
		
			// Runs after both a move and a resize, so the location is stored under the target's
			// address in either case.
			settings.setProperty(target.getAddress()+"X", topLeft.x);
			settings.setProperty(target.getAddress()+"Y", topLeft.y);
			((JComponent)target).setLocation(topLeft.x, topLeft.y);
			((JComponent)target).revalidate();
			
			xSpinner.setValue(topLeft.x);
			ySpinner.setValue(topLeft.y);
		
		}
	}
	//--------------------------------------------------------------------------
	public final void showWindow() {
		
		// The window is built once and reused; later calls only show, restore and raise it.
		if (frame == null) {
			
			final ComponentPositioner positioner = this;
			ResourceBundle messages = settings.getMessages();
			
			// Build panel
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			
			JPanel spinnerPanel = new JPanel();
			spinnerPanel.setLayout(new GridLayout(4,2));
	
			spinnerPanel.add(new Label(messages.getString("Positioner.XPos")));
			spinnerPanel.add(positioner.xSpinner);

			spinnerPanel.add(new Label(messages.getString("Positioner.YPos")));
			spinnerPanel.add(positioner.ySpinner);

			spinnerPanel.add(new Label(messages.getString("Positioner.Width")));
			spinnerPanel.add(positioner.widthSpinner);

			spinnerPanel.add(new Label(messages.getString("Positioner.Height")));
			spinnerPanel.add(positioner.heightSpinner);

			panel.add(spinnerPanel, BorderLayout.CENTER);
			
			Box labelBox = Box.createVerticalBox();
			labelBox.add(Box.createVerticalStrut(5));
			labelBox.add(positioner.addressLabel, BorderLayout.NORTH);
			labelBox.add(Box.createVerticalStrut(5));
			
			panel.add(labelBox, BorderLayout.NORTH);

			JLabel rotatedTitleLabel = new RotatedLabel();
			rotatedTitleLabel.setText(messages.getString("Positioner.Title"));
			rotatedTitleLabel.setPreferredSize(new Dimension(30, 120));
			panel.add(rotatedTitleLabel, BorderLayout.WEST);
				
			// Ctrl+Z and Ctrl+Y are put in all three input maps, so undo and redo work whether the
			// panel, one of its children or any part of the window has focus.
			panel.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
			panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
			panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
			panel.getActionMap().put("undo", new UndoAction(positioner));
				
			panel.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
			panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
			panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
			panel.getActionMap().put("redo", new RedoAction(positioner));
		
			frame = new JFrame(messages.getString("Positioner.Title"));
			frame.addWindowListener(new PositionerWindowListener(positioner));
			// Closing disposes the frame but keeps this reference, so a later call shows it again;
			// the window listener deselects the target on close.
			frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			frame.add(panel);
			frame.pack();
			Image icon = new ImageIcon(getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage();
			frame.setIconImage(icon);
			// Stays on top only when settings has no applet.
			if (positioner.settings.getApplet()==null) frame.setAlwaysOnTop(true);
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
			
		} else {
			frame.setVisible(true);
			frame.setExtendedState(Frame.NORMAL);
			frame.toFront();
		}
		
	}
	//--------------------------------------------------------------------------
	@Override
	public final void stateChanged(ChangeEvent e) {
		
		// Ignore changes while no component is selected or while the spinners
		// are being filled programmatically
		if (this.target==null) return;
		
		if (updatingSpinners) return;
		
		Object source = e.getSource();
		if (source == xSpinner || source == ySpinner ||
			source == widthSpinner || source == heightSpinner) {
			
			// Only edits made while the positioner window has focus are applied; spinner writes
			// from drags or from component events made while another window has focus stop here.
			if (frame==null || !frame.isFocused()) return;
		
			// Each spinner value is an Integer, whose hashCode is its int value, so this reads the
			// four numbers.
			Rectangle rect = new Rectangle(
					xSpinner.getValue().hashCode(),
					ySpinner.getValue().hashCode(),
					widthSpinner.getValue().hashCode(),
					heightSpinner.getValue().hashCode() );
			// An edit is recorded only for a direct spinner change: not during undo or redo, and
			// not while mouseMoved has armed a move or resize.
			if (!suppressMoveEvents) {
				if (!moving && !resizing) {
					Rectangle oldRect = ((JComponent)target).getBounds();
					SetBoundsEdit undoItem = new SetBoundsEdit(target, oldRect, rect, settings);
					settings.getUndoManager().addEdit(undoItem);
				}
			}
			((JComponent)target).setBounds(rect);
			((JComponent)target).revalidate();
			// Same property keys that mouseDragged writes, so both paths store into one place.
			settings.setProperty(target.getAddress()+"X", rect.x);
			settings.setProperty(target.getAddress()+"Y", rect.y);
			settings.setProperty(target.getAddress()+"Width", rect.width);
			settings.setProperty(target.getAddress()+"Height", rect.height);
		}
		
	}
	//--------------------------------------------------------------------------
	@Override
	public final void componentHidden(ComponentEvent e) {
		// Do nothing
	}
	//--------------------------------------------------------------------------
	@Override
	public final void componentMoved(ComponentEvent e) {
		// Copies the target's location into the spinners when the move did not come from the
		// focused positioner window, or when undo or redo caused it.
		if (target != null) {
			if (frame != null) {
				if (!frame.isFocused() || suppressMoveEvents) {
					Point loc = ((JComponent)target).getLocation();
					xSpinner.setValue(loc.x);
					ySpinner.setValue(loc.y);
				}
			}
		}
		// Cleared after every move event, so the flag set by UndoAction or RedoAction covers only
		// the next move or resize event.
		suppressMoveEvents = false;
	}
	//--------------------------------------------------------------------------
	@Override
	public final void componentResized(ComponentEvent e) {
		if (target != null) {
			if (frame != null) {
				if (!frame.isFocused() || suppressMoveEvents) {
					Dimension dim = ((JComponent)target).getSize();
					widthSpinner.setValue(dim.width);
					heightSpinner.setValue(dim.height);
				}
			}
		}
		// Same one-shot reset as in componentMoved.
		suppressMoveEvents = false;
	}
	//--------------------------------------------------------------------------
	@Override
	public final void componentShown(ComponentEvent e) {
		// Do nothing
	}
	//--------------------------------------------------------------------------
} // class ComponentPositioner
