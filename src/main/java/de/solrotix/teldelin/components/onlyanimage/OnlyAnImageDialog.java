/*
 * A settings window for one OnlyAnImage, in which every control change is applied at once to both
 * the component and the Settings keys of its address. Spinner edits of x, y, width and height are
 * recorded as SetBoundsEdit entries on the shared undo manager. Ctrl+Z and Ctrl+Y run UndoAction
 * and RedoAction, which set updating so that the resulting componentMoved and componentResized
 * events copy the restored bounds back into the spinners while stateChanged records nothing.
 * Moving the component while the dialog is not focused also refreshes the spinners. Once the image
 * text has been edited, canClose is false, and WindowCloseListener then leaves the component
 * listener and the frame reference in place.
 */
package de.solrotix.teldelin.components.onlyanimage;

import de.teldelin.utilities.Utility;
import de.solrotix.utilities.config.Settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.Document;

/**
 * Configuration window of OnlyAnImage Component.
 * 
 */
public final class OnlyAnImageDialog extends JFrame implements ActionListener,
		ComponentListener, MouseListener, ChangeListener, DocumentListener {

	/**
	 * Primary key of this Component for this dialog.
	 * 
	 */
	private String address;

	/**
	 * JTextField for the Image path.
	 * 
	 */
	private JTextField imageField;

	/**
	 * Checkbox for transparent background.
	 * 
	 */
	private JCheckBox transparentBox;

	/**
	 * Checkbox for show image on transparent background.
	 * 
	 */
	private JCheckBox showImageBox;

	/**
	 * Selector of x position.
	 * 
	 */
	private JSpinner xSpinner;

	/**
	 * Selector of y position.
	 * 
	 */
	private JSpinner ySpinner;

	/**
	 * Selector of width.
	 * 
	 */
	private JSpinner widthSpinner;

	/**
	 * Selector of height.
	 * 
	 */
	private JSpinner heightSpinner;

	/**
	 * Set during undo/redo so that component changes update the spinners.
	 * 
	 */
	boolean updating = false;

	/**
	 * Triggers whether the configuration dialog may be closed.
	 * 
	 */
	boolean canClose = true;

	/**
	 * Configuration dialog for OnlyAnImage.
	 * 
	 */
	public OnlyAnImageDialog(OnlyAnImage component, Settings settings) {
		this.component = component;
		this.settings = settings;
		// The address is the prefix of every settings key this dialog reads and writes.
		this.address = this.component.getAddress();
		ResourceBundle messages = this.settings.getMessages();
		// Text edits in this field are passed to settings.getUndoManager() as undoable edits.
		this.imageField = new JTextField(this.settings.getProperty(this.address
				+ "Image", ""));
		this.imageField.getDocument().addUndoableEditListener(
				this.settings.getUndoManager());
		this.transparentBox = new JCheckBox();
		this.showImageBox = new JCheckBox();
		boolean transparent = this.settings.getPropertyBoolean(this.address
				+ "Transparent", false);
		// Show image only matters for a non-opaque component (see paintComponent), so its box is
		// enabled only while Transparent is set.
		if (transparent) {
			this.transparentBox.setSelected(true);
			this.showImageBox.setEnabled(true);
		} else {
			this.transparentBox.setSelected(false);
			this.showImageBox.setEnabled(false);
		}
		boolean showImage = this.settings.getPropertyBoolean(this.address
				+ "ShowImage", false);
		if (showImage) {
			this.showImageBox.setSelected(true);
		} else {
			this.showImageBox.setSelected(false);
		}
		// The spinners are unbounded with step 1, and their initial value of 1 is replaced at once
		// by the component's bounds. This happens before the change listeners are added, so the
		// setup fires no edits.
		this.xSpinner = new JSpinner(new SpinnerNumberModel(1, null, null, 1));
		this.ySpinner = new JSpinner(new SpinnerNumberModel(1, null, null, 1));
		this.widthSpinner = new JSpinner(new SpinnerNumberModel(1, null, null,
				1));
		this.heightSpinner = new JSpinner(new SpinnerNumberModel(1, null, null,
				1));
		Rectangle bounds = this.component.getBounds();
		this.xSpinner.setValue(bounds.x);
		this.ySpinner.setValue(bounds.y);
		this.widthSpinner.setValue(bounds.width);
		this.heightSpinner.setValue(bounds.height);
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		JPanel propertiesPanel = new JPanel();
		// Seven rows of label/control pairs, filled in row order by the adds below.
		propertiesPanel.setLayout(new GridLayout(7, 2));
		propertiesPanel.add(new JLabel(messages.getString("Property.Image")));
		propertiesPanel.add(this.imageField);
		propertiesPanel.add(new JLabel(messages
				.getString("Property.Transparent")));
		propertiesPanel.add(this.transparentBox);
		// The leading spaces indent the label so it reads as a sub-option of Transparent.
		propertiesPanel.add(new JLabel("   "
				+ messages.getString("Property.ShowImage")));
		propertiesPanel.add(this.showImageBox);
		propertiesPanel.add(new JLabel(messages.getString("Property.XPos")));
		propertiesPanel.add(this.xSpinner);
		propertiesPanel.add(new JLabel(messages.getString("Property.YPos")));
		propertiesPanel.add(this.ySpinner);
		propertiesPanel.add(new JLabel(messages.getString("Property.Width")));
		propertiesPanel.add(this.widthSpinner);
		propertiesPanel.add(new JLabel(messages.getString("Property.Height")));
		propertiesPanel.add(this.heightSpinner);
		// Listening to the component lets moves and resizes made elsewhere, and those made by
		// undo/redo, reach the spinners.
		this.component.addComponentListener(this);
		this.imageField.getDocument().addDocumentListener(this);
		this.imageField.addActionListener(this);
		this.imageField.addMouseListener(this);
		this.transparentBox.addActionListener(this);
		this.showImageBox.addActionListener(this);
		this.xSpinner.addChangeListener(this);
		this.ySpinner.addChangeListener(this);
		this.widthSpinner.addChangeListener(this);
		this.heightSpinner.addChangeListener(this);
		mainPanel.add(propertiesPanel, BorderLayout.CENTER);
		Box headerBox = Box.createVerticalBox();
		JLabel headerLabel = new JLabel("<html><b>" + this.address + "<html>");
		headerLabel.setHorizontalAlignment(JLabel.CENTER);
		headerBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		headerBox.add(headerLabel, BorderLayout.NORTH);
		headerBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		mainPanel.add(headerBox, BorderLayout.NORTH);
		// The same Ctrl+Z binding is registered under all three focus conditions, so undo works
		// whichever control inside the window has focus.
		mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_Z,
						InputEvent.CTRL_DOWN_MASK), "undo");
		mainPanel.getInputMap(JComponent.WHEN_FOCUSED).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_Z,
						InputEvent.CTRL_DOWN_MASK), "undo");
		mainPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_Z,
						InputEvent.CTRL_DOWN_MASK), "undo");
		mainPanel.getActionMap().put("undo", new UndoAction(this));
		// Ctrl+Y is registered the same three ways for redo.
		mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_Y,
						InputEvent.CTRL_DOWN_MASK), "redo");
		mainPanel.getInputMap(JComponent.WHEN_FOCUSED).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_Y,
						InputEvent.CTRL_DOWN_MASK), "redo");
		mainPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_Y,
						InputEvent.CTRL_DOWN_MASK), "redo");
		mainPanel.getActionMap().put("redo", new RedoAction(this));
		// On close the listener detaches this dialog from the component and clears the component's
		// frame reference, but only while canClose holds.
		this.addWindowListener(new WindowCloseListener(this));
		this.setTitle(messages.getString("Property.Title"));
		this.add(new JScrollPane(mainPanel));
		this.pack();
		this.setIconImage(new ImageIcon(this.getClass().getResource(
				"/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage());
		// A null argument centres the window on screen. The constructor shows the window itself,
		// so creating the dialog is enough to open it.
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}

	/** Component configured by this dialog. */
	OnlyAnImage component;

	/** Global settings container. */
	Settings settings;

	/**
	 * Handles Enter in the image field and the checkbox events.
	 * 
	 * @param ae
	 *            ActionEvent
	 */
	public final void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		if (source == this.imageField) {
			// Enter on an empty field removes the Image key and clears the image. Otherwise the
			// path is loaded and stored even if loading threw and the image was cleared.
			if (this.imageField.getText().equals("")) {
				this.settings.remove(this.address + "Image");
				this.component.setImage(null);
				return;
			}
			try {
				this.component.setImage(new ImageIcon(this.imageField.getText())
						.getImage());
			} catch (Exception e) {
				this.component.setImage(null);
			}
			this.settings.setProperty(this.address + "Image", this.imageField
					.getText());
		} else if (source == this.transparentBox) {
			// Transparent turns opacity off and enables Show image. Unchecking removes the key
			// rather than writing false, since false is the default.
			if (this.transparentBox.isSelected()) {
				this.showImageBox.setEnabled(true);
				this.component.setOpaque(false);
				this.settings.setProperty(this.address + "Transparent", true);
			} else {
				this.showImageBox.setEnabled(false);
				this.component.setOpaque(true);
				this.settings.remove(this.address + "Transparent");
			}
			this.component.repaint();
		} else if (source == this.showImageBox) {
			// ShowImage is likewise stored only as true and removed otherwise; the repaint applies
			// the change at once.
			if (this.showImageBox.isSelected()) {
				this.settings.setProperty(this.address + "ShowImage", true);
			} else {
				this.settings.remove(this.address + "ShowImage");
			}
			this.component.repaint();
		}
	}

	/** {@inheritDoc} */
	public final void mouseReleased(MouseEvent me) {
	}

	/** {@inheritDoc} */
	public final void mouseExited(MouseEvent me) {
	}

	/** {@inheritDoc} */
	public final void mouseEntered(MouseEvent me) {
	}

	/** {@inheritDoc} */
	public final void mousePressed(MouseEvent me) {
	}

	/**
	 * Open file chooser on double click.
	 * 
	 * @param me
	 *            MouseEvent
	 */
	public final void mouseClicked(MouseEvent me) {
		Object quelle = me.getSource();
		// Only a double click on the image field opens the chooser; single clicks do nothing.
		if (me.getClickCount() != 2) {
			return;
		}
		try {
			if (quelle == this.imageField) {
				ResourceBundle messages = this.settings.getMessages();
				// The chooser starts in the working directory and filters for jpg, gif and png
				// files.
				JFileChooser fileChooser = new JFileChooser(System
						.getProperty("user.dir"));
				fileChooser.setDialogTitle(messages
						.getString("FileChooser.Background.Title"));
				fileChooser
						.setFileFilter(new FileNameExtensionFilter(
								messages
										.getString("FileChooser.Image.FileNameExtension"),
								"jpg", "gif", "png"));
				int returnVal = fileChooser.showOpenDialog(this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String path;
					try {
						// The chosen file is stored as a path made by Utility.findRelativePath
						// against the working directory. If anything throws, the image is cleared
						// and the Image key keeps its old value.
						path = Utility.findRelativePath(System
								.getProperty("user.dir"), fileChooser
								.getSelectedFile().getPath());
						this.imageField.setText(path);
						this.component.setImage(new ImageIcon(this.imageField
								.getText()).getImage());
						this.settings.setProperty(
								this.address + "Image", path);
					} catch (Exception e) {
						this.component.setImage(null);
					}
				}
			}
		} catch (SecurityException se) {
			// A SecurityException from opening the chooser is reported in a localized error box
			// parented to the settings component.
			JOptionPane
					.showMessageDialog(
							this.settings.getComponent(),
							this.settings
									.getMessages()
									.getString(
											"MessageBox.FileChosser.AppletSecurity.Message"),
							this.settings
									.getMessages()
									.getString(
											"MessageBox.FileChosser.AppletSecurity.Title"),
							JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Updates the tooltip of the image field and marks the dialog as edited.
	 * 
	 */
	private void onImageTextChanged(DocumentEvent de) {
		Document document;
		document = de.getDocument();
		// The tooltip mirrors the whole path so that text too long for the field can still be
		// read.
		if (document == this.imageField.getDocument()) {
			this.imageField.setToolTipText(this.imageField.getText());
			// Once the image text changes, canClose is false, so closing the window no longer
			// detaches the dialog from the component.
			this.canClose = false;
		}
		// An undo or redo of the path fires no other listener that would clear the flag.
		this.updating = false;
	}

	/** {@inheritDoc} */
	public final void insertUpdate(DocumentEvent e) {
		this.onImageTextChanged(e);
	}

	/** {@inheritDoc} */
	public final void removeUpdate(DocumentEvent e) {
		this.onImageTextChanged(e);
	}

	/** Unused */
	public final void changedUpdate(DocumentEvent de) {
	}

	/**
	 * Listen on value change.
	 * 
	 * @param ce
	 *            ChangeEvent
	 */
	public final void stateChanged(ChangeEvent ce) {
		Object symbol = ce.getSource();
		if (symbol == this.xSpinner || symbol == this.ySpinner
				|| symbol == this.widthSpinner || symbol == this.heightSpinner) {
			// Spinner changes count only while the dialog is focused. Values set from
			// componentMoved or componentResized while it is unfocused also fire this method, and
			// this check keeps them from recording edits.
			if (!isFocused()) {
				return;
			}
		} else {
			return;
		}
		// During undo/redo the spinners are being synced to restored bounds, so recording a new
		// edit here would corrupt the history.
		if (this.updating) {
			return;
		}
		// An Integer's hashCode is its int value, so this reads the spinner's number, e.g. 120.
		int x = this.xSpinner.getValue().hashCode();
		int y = this.ySpinner.getValue().hashCode();
		int width = this.widthSpinner.getValue().hashCode();
		int height = this.heightSpinner.getValue().hashCode();
		Rectangle afterMove = new Rectangle(x, y, width, height);
		// The old bounds are captured before setBounds so the edit can restore them. The edit is
		// added before the change is applied.
		Rectangle beforeMove = this.component.getBounds();
		de.solrotix.teldelin.components.undo.SetBoundsEdit undoRedo = new de.solrotix.teldelin.components.undo.SetBoundsEdit(
				this.component, beforeMove, afterMove, this.settings);
		this.settings.getUndoManager().addEdit(undoRedo);
		this.component.setBounds(afterMove);
		this.component.revalidate();
		// All four keys are written even when only one spinner changed.
		this.settings.setProperty(this.address + "X", x);
		this.settings.setProperty(this.address + "Y", y);
		this.settings.setProperty(this.address + "Width", width);
		this.settings.setProperty(this.address + "Height", height);
	}

	/** Unused */
	public final void componentHidden(ComponentEvent ce) {
	}

	/** Unused */
	public final void componentShown(ComponentEvent ce) {
	}

	/**
	 * Update the values of the dialog.
	 * 
	 */
	public final void componentMoved(ComponentEvent ce) {
		// The spinners follow the component when it moves while the dialog is unfocused, or during
		// undo/redo. The flag is then cleared, so only the first component event after an undo or
		// redo is treated as undo-driven.
		if (!isFocused() || this.updating) {
			Point p = this.component.getLocation();
			this.xSpinner.setValue(p.x);
			this.ySpinner.setValue(p.y);
		}
		this.updating = false;
	}

	/**
	 * Update the values of the dialog.
	 * 
	 */
	public final void componentResized(ComponentEvent ce) {
		// A change of size and position is reported as a resize first, so the position is copied
		// here too.
		if (!isFocused() || this.updating) {
			// Copies the new size and position into the spinners; while the dialog is focused
			// these setValue calls are blocked by the updating flag, otherwise by the focus check
			// in stateChanged.
			Dimension dimension = this.component.getSize();
			this.widthSpinner.setValue(dimension.width);
			this.heightSpinner.setValue(dimension.height);
			this.xSpinner.setValue(this.component.getX());
			this.ySpinner.setValue(this.component.getY());
		}
		this.updating = false;
	}
}
