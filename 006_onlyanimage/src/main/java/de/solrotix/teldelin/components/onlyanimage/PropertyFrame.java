/*
 * Provides the properties window for one OnlyAnImage component, editing its image path,
 * transparency, show-image flag, position and size. init builds the form from the stored settings
 * and the component's current bounds, registers listeners on every field and on the component, and
 * shows the window. Field edits arrive through actionPerformed, mouseClicked and stateChanged,
 * each updating the component and writing the matching address-suffixed key. componentMoved and
 * componentResized feed outside changes back into the spinners. Closing the window detaches the
 * component listener and tells the component to drop its reference to this frame.
 */
package de.solrotix.teldelin.components.onlyanimage;

import de.solrotix.utilities.Utility;
import de.solrotix.utilities.config.Settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

public class PropertyFrame extends JFrame implements ActionListener,
		MouseListener, ChangeListener, ComponentListener {
	private JFrame propertiesFrame;
	private JTextField propImage;
	private JCheckBox propTransparent, propShowImage;
	private JSpinner propXPos, propYPos, propWidth, propHeight;
	private OnlyAnImage onlyAnImage;
	private Settings settings;
	/**
	 * Key prefix taken from the component once at construction and used for every settings key
	 * this frame reads or writes.
	 */
	private String address;

	/**
	 * Construction also makes the frame visible, because init ends by showing it.
	 */
	public PropertyFrame(OnlyAnImage aimage, Settings sets) {
		this.onlyAnImage = aimage;
		this.settings = sets;
		this.address = this.onlyAnImage.getAddress();
		init();
	}

	public void init() {
		ResourceBundle messages = this.settings.getMessages();

		this.propImage = new JTextField(this.settings.getProperty(address	+ "Image", ""));

		this.propTransparent = new JCheckBox();
		this.propShowImage = new JCheckBox();
		String isTransparent = this.settings.getProperty(address + "Transparent", "FALSE");
		// Any stored Transparent value other than "FALSE" ticks the box. ShowImage is editable
		// only while transparency is on, because an opaque component paints its image regardless
		// of that flag.
		if (isTransparent.equals("FALSE")) {
			this.propTransparent.setSelected(false);
			this.propShowImage.setEnabled(false);
		} else {
			this.propTransparent.setSelected(true);
			this.propShowImage.setEnabled(true);
		}
		String isShowImage = this.settings.getProperty(address + "ShowImage",
				"FALSE");
		if (isShowImage.equals("FALSE")) {
			this.propShowImage.setSelected(false);
		} else {
			this.propShowImage.setSelected(true);
		}

		// Unbounded integer spinners; the start value 1 is replaced at once by the component's
		// current bounds rather than by the stored keys.
		this.propXPos = new JSpinner(new SpinnerNumberModel(1, null, null, 1));
		this.propYPos = new JSpinner(new SpinnerNumberModel(1, null, null, 1));
		this.propWidth = new JSpinner(new SpinnerNumberModel(1, null, null, 1));
		this.propHeight = new JSpinner(new SpinnerNumberModel(1, null, null, 1));

		Rectangle bounds = this.onlyAnImage.getBounds();
		this.propXPos.setValue(bounds.x);
		this.propYPos.setValue(bounds.y);
		this.propWidth.setValue(bounds.width);
		this.propHeight.setValue(bounds.height);

		JPanel cp = new JPanel();
		cp.setLayout(new BorderLayout());

		JPanel dataPanel = new JPanel();
		// Seven rows of label and field, filled in the order of the add calls below.
		dataPanel.setLayout(new GridLayout(7, 2));

		dataPanel.add(new Label(messages.getString("Property.Image")));
		dataPanel.add(this.propImage);

		dataPanel.add(new Label(messages.getString("Property.Transparent")));
		dataPanel.add(this.propTransparent);
		dataPanel.add(new Label("   " //$NON-NLS-1$
				+ messages.getString("Property.ShowImage")));
		dataPanel.add(this.propShowImage);

		dataPanel.add(new Label(messages.getString("Property.XPos")));
		dataPanel.add(this.propXPos);
		dataPanel.add(new Label(messages.getString("Property.YPos")));
		dataPanel.add(this.propYPos);
		dataPanel.add(new Label(messages.getString("Property.Width")));
		dataPanel.add(this.propWidth);
		dataPanel.add(new Label(messages.getString("Property.Height")));
		dataPanel.add(this.propHeight);

		// Listening on the component keeps the spinners in step when it is moved or resized from
		// outside; the window-closing handler removes this listener again.
		this.onlyAnImage.addComponentListener(this);

		this.propImage.addActionListener(this);
		this.propImage.addMouseListener(this);

		this.propTransparent.addActionListener(this);
		this.propShowImage.addActionListener(this);

		this.propXPos.addChangeListener(this);
		this.propYPos.addChangeListener(this);
		this.propWidth.addChangeListener(this);
		this.propHeight.addChangeListener(this);

		cp.add(dataPanel, BorderLayout.CENTER);

		Box northPanel = Box.createVerticalBox();

		JLabel label = new JLabel("<html><b>" + address + "<html>");
		label.setHorizontalAlignment(SwingConstants.CENTER);

		northPanel.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		northPanel.add(label, BorderLayout.NORTH);
		northPanel.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		cp.add(northPanel, BorderLayout.NORTH);

		// Clears the component's reference on close, so its Properties entry builds a new frame
		// instead of reusing this disposed one.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				PropertyFrame.this.onlyAnImage.removeComponentListener(PropertyFrame.this);
				PropertyFrame.this.onlyAnImage.disposePropertyFrame();
			}
		});

		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setTitle(messages.getString("Property.Title"));
		this.add(cp);
		this.pack();
		// The icon is loaded from the classpath, so the resource must be present there for the
		// frame to be built.
		Image icon = new ImageIcon(getClass().getResource(
				"/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage();
		this.setIconImage(icon);
		this.setResizable(false);
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}

	/**
	 * Pressing Enter in the text field applies the typed path. An empty path removes the key and
	 * clears the image; any other text is stored even when loading fails, since that exception is
	 * ignored.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();

		if (source == this.propImage) {
			if (this.propImage.getText().equals("")) {
				this.settings.remove(address + "Image");
				this.onlyAnImage.setImage(null);
			} else {
				try {
					this.onlyAnImage.setImage(new ImageIcon(this.propImage
							.getText()).getImage());
				} catch (Exception e) {

				}
				this.settings.setProperty(address + "Image",
						this.propImage.getText());
			}
		} else if (source == this.propTransparent) {
			// Transparency is stored as "TRUE" or removed, never written as "FALSE", and the
			// ShowImage box is enabled or disabled to match.
			if (this.propTransparent.isSelected()) {
				this.propShowImage.setEnabled(true);

				this.onlyAnImage.setOpaque(false);
				this.settings.setProperty(address + "Transparent", "TRUE");
			} else {
				this.propShowImage.setEnabled(false);

				this.onlyAnImage.setOpaque(true);
				this.settings.remove(address + "Transparent");
			}
			this.onlyAnImage.repaint();
		} else if (source == this.propShowImage) {
			// ShowImage is likewise stored as "TRUE" or removed; the repaint lets paintComponent
			// reread it at once.
			if (this.propShowImage.isSelected()) {
				this.settings.setProperty(address + "ShowImage", "TRUE");
			} else {
				this.settings.remove(address + "ShowImage");
			}
			this.onlyAnImage.repaint();
		}
	}

	public void mouseReleased(MouseEvent evt) {
	}

	public void mouseExited(MouseEvent evt) {
	}

	public void mouseEntered(MouseEvent evt) {
	}

	public void mousePressed(MouseEvent evt) {
	}

	/**
	 * A double-click on the image field opens a chooser limited to jpg, gif and png files,
	 * starting in the working directory. The chosen file is stored as a path relative to that
	 * directory, which is also where ImageIcon resolves relative file names when the image is
	 * loaded.
	 */
	public void mouseClicked(MouseEvent evt) {
		Object source = evt.getSource();

		if (evt.getClickCount() == 2 && (source == this.propImage)) {
			ResourceBundle messages = this.settings.getMessages();
			JFileChooser chooser = new JFileChooser(System.getProperty("user.dir")); //$NON-NLS-1$
			chooser
					.setDialogTitle(messages
							.getString("FileChooser.Background.Title")); //$NON-NLS-1$
			FileNameExtensionFilter filter = new FileNameExtensionFilter(messages.getString("FileChooser.Image.FileNameExtension"), "jpg", "gif", "png"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			chooser.setFileFilter(filter);
			int returnVal = chooser.showOpenDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String relativePath = ""; //$NON-NLS-1$
				try {
					relativePath = Utility.findRelativePath(System
							.getProperty("user.dir"), chooser.getSelectedFile() //$NON-NLS-1$
							.getPath());
					this.propImage.setText(relativePath);
					this.onlyAnImage.setImage(new ImageIcon(this.propImage
							.getText()).getImage());
					this.settings.setProperty(address + "Image", relativePath); //$NON-NLS-1$
				} catch (Exception e) {
					// A failure in the path conversion or in loading is reported in an error
					// dialog. Failures before setText leave the field and the settings unchanged.
					JOptionPane.showMessageDialog(this, e.toString(), messages
							.getString("FileChooser.Background.Title"), //$NON-NLS-1$
							JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/**
	 * Applies spinner edits only while this window has focus. componentMoved and componentResized
	 * set the spinners while it is unfocused, so the two directions do not feed each other. An
	 * Integer's hashCode is its int value, so an X spinner at 120 sets x to 120 and stores 120
	 * under "<address>X". A change to any one spinner rewrites all four keys.
	 */
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();

		if ((source == this.propXPos) || (source == this.propYPos)
				|| (source == this.propWidth) || (source == this.propHeight)) {
			if (this.isFocused()) {
				this.onlyAnImage.setBounds(this.propXPos.getValue()
						.hashCode(), this.propYPos.getValue().hashCode(),
						this.propWidth.getValue().hashCode(),
						this.propHeight.getValue().hashCode());
				this.onlyAnImage.revalidate();
				this.settings.setProperty(address + "X", this.propXPos
						.getValue().hashCode());
				this.settings.setProperty(address + "Y", this.propYPos
						.getValue().hashCode());
				this.settings.setProperty(address + "Width", this.propWidth
						.getValue().hashCode());
				this.settings.setProperty(address + "Height", this.propHeight
						.getValue().hashCode());
			}
		}
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	/**
	 * Mirrors moves made outside this window into the spinners; this is skipped while the window
	 * is focused, so values being edited here are not overwritten.
	 */
	public void componentMoved(ComponentEvent e) {
		if (!this.isFocused()) {
			Point pos = this.onlyAnImage.getLocation();
			this.propXPos.setValue(pos.x);
			this.propYPos.setValue(pos.y);
		}
	}

	/**
	 * Mirrors outside resizes into the width and height spinners under the same focus rule as
	 * componentMoved.
	 */
	public void componentResized(ComponentEvent e) {
		if (!this.isFocused()) {
			Dimension dim = this.onlyAnImage.getSize();
			this.propWidth.setValue(dim.width);
			this.propHeight.setValue(dim.height);
		}
	}
}
