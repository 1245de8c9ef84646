/*
 * Shows an image centred in a Swing component whose position, size, transparency, visibility and
 * image path live in the shared Settings, each under a key made of the component's address plus a
 * suffix. A prototype built with the public constructor hands out real instances through
 * getInstance, and each of those must then get init() to read its keys and lay itself out. In
 * config mode a press or release that is a popup trigger opens a menu offering a single reusable
 * OnlyAnImageDialog (kept in frame until resetFrame) plus export, foreground, copy, hide and
 * delete items. clone, delete and export all walk the same suffix list to copy, remove or write
 * the stored keys.
 */
package de.solrotix.teldelin.components.onlyanimage;

import de.solrotix.teldelin.components.JMenuItemCopy;
import de.solrotix.teldelin.components.JMenuItemDelete;
import de.solrotix.teldelin.components.JMenuItemExport;
import de.solrotix.teldelin.components.JMenuItemInToForeground;
import de.solrotix.teldelin.components.JMenuItemInvisible;
import de.solrotix.teldelin.components.grouppanel.GroupPanel;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.utilities.config.Settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Display an inserted image file.
 * 
 */
public class OnlyAnImage extends JComponent implements TeldeLinComponent,
		MouseListener {

    /**
     * Each suffix appended to the address gives one settings key. clone, delete and export iterate
     * only this array, so a new stored property needs its suffix here, or it will not be copied,
     * removed or exported.
     */
    final private static String[] PROPERTY_SUFFIXES = new String[] { "Is",
            "Visible", "Image", "Transparent", "ShowImage", "Width", "Height",
            "X", "Y" };
	
	/**
	 * Language independent ID for this Component
	 * 
	 */
	private String address;

	/**
	 * Name of this Component
	 * 
	 */
	private String name;

	/**
	 * Background paint of this component when it is opaque.
	 * 
	 */
	private Paint paint;

	/**
	 * Image.
	 * 
	 */
	private Image image;

	/**
	 * Global settings container.
	 * 
	 */
	Settings settings;

	/**
	 * Settings frame.
	 * 
	 */
	JFrame frame;

    /** Setup without address. Used for getting a new instance.
     * 
     * @param settings
     *            Global settings container.
     */
    public OnlyAnImage(Settings settings) {
        // The address stays unset here, so this instance only serves to make others through
        // getInstance and to report its menu name.
        this.settings = settings;
    }

    /**
     * Constructor for OnlyAnImage. This visual component includes 9 properties with the suffixes
     * {"Is", "Visible", "Image", "Transparent", "ShowImage", "Width", "Height","X", "Y"}.
     * 
     * @param address
     *            Language independent ID for this Component
     * @param settings
     *            Global settings container.
     */
    private OnlyAnImage(String address, Settings settings) {
        this.address = address;
        this.settings = settings;
        // The display name is stored under the bare address key and falls back to the address
        // itself when that key is absent.
        this.name = this.settings.getProperty(this.address, this.address);
        // A null frame means no properties dialog exists yet; the Properties menu item creates one
        // on demand.
        frame = null;
    }

	/** {@inheritDoc} */
	public TeldeLinComponent getInstance(ArrayList instances,
			String address, Settings settings) {
		// Neither the instance list nor this prototype's state is used; each call returns a new
		// component bound to the given address, which still needs init().
		return new OnlyAnImage(address, settings);
	}

	/**
	 * @see-interface TeldeLinComponent
	 * @return "OnlyAnImage"
	 */
	public String getMenuName() {
		return "OnlyAnImage";
	}

	/**
	 * Init OnlyAnImage Components.
	 * 
	 */
	public void init() {
		this.addMouseListener(this);
		// Missing keys fall back to a 200x150 box at 100,100.
		int x = settings.getPropertyInt(this.address + "X", "100");
		int y = settings.getPropertyInt(this.address + "Y", "100");
		int w = settings.getPropertyInt(this.address + "Width", "200");
		int h = settings.getPropertyInt(this.address + "Height", "150");
		this.setSize(w, h);
		this.setLocation(x, y);
		boolean transparent = this.settings.getPropertyBoolean(this.address
				+ "Transparent", false);
		// Opacity is the inverse of the Transparent key, and paintComponent relies on isOpaque()
		// to decide whether to fill the background.
		if (transparent) {
			this.setOpaque(false);
		} else {
			this.setOpaque(true);
		}
		String image = this.settings.getProperty(this.address + "Image", "");
		// An empty path, which is the default, leaves the image unset; any exception while loading
		// is swallowed and the current image is kept.
		if (!image.equals("")) {
			try {
				this.setImage(new ImageIcon(image).getImage());
			} catch (Exception e) {
				;
			}
		}
		// This red is the background fill that paintComponent uses whenever the component is
		// opaque.
		this.paint = Color.RED;
		this.repaint();
		boolean visible = this.settings.getPropertyBoolean(this.address
				+ "Visible", true);
		// Only the hidden case calls setVisible; the override then finds Visible already false and
		// writes nothing back.
		if (!visible) {
			this.setVisible(false);
		}
	}

	/**
	 * Sets settings frame NULL.
	 * 
	 */
	public final void resetFrame() {
		this.frame = null;
	}

	/** {@inheritDoc} */
	public String getAddress() {
		return this.address;
	}

	/** {@inheritDoc} */
	public String getName() {
		return this.name;
	}

	/** {@inheritDoc} */
	public void setName(String name) {
		// The event fires before the field changes, so listeners receive both the old and the new
		// name.
		this.firePropertyChange("name", this.name, name);
		this.name = name;
		this.settings.setProperty(this.address, this.name);
	}

	/** {@inheritDoc} */
	public void clone(String sourceAddress) {
		// "NULL" serves as the missing-key default, so keys absent from the source are skipped and
		// this component keeps its own values for them; init() then applies whatever was copied.
		String tmpName = this.settings.getProperty(sourceAddress, "NULL");
		if (!tmpName.equals("NULL")) {
			this.name = tmpName;
			this.settings.setProperty(this.address, tmpName);
		}
		for (String suffix : PROPERTY_SUFFIXES) {
			String value = this.settings.getProperty(sourceAddress + suffix,
					"NULL");
			if (!value.equals("NULL")) {
				this.settings.setProperty(this.address + suffix, value);
			}
		}

		// Apply the copied properties.
		this.init();
	}

	/** {@inheritDoc} */
	public void delete() {
		// The name key and every suffixed key are removed before the component leaves its parent,
		// which must be a GroupPanel or the cast fails.
		this.settings.remove(this.address);
		for (String suffix : PROPERTY_SUFFIXES) {
			this.settings.remove(this.address + suffix);
		}
		((GroupPanel) this.getParent()).deleteComponent(this);
	}

	/** {@inheritDoc} */
	public boolean export(BufferedWriter buff) {
		try {
			// Writes one line per present key as "Ex" + address + suffix + "=" + value, e.g.
			// address img1 with X 100 gives "Eximg1X=100". Any exception returns false, possibly
			// after some lines were already written.
			String name = this.settings.getProperty(this.address, "NULL");
			if (!name.equals("NULL")) {
				buff.write("Ex" + this.address + "=" + name);
				buff.newLine();
			}
			for (String suffix : PROPERTY_SUFFIXES) {
				String value = this.settings.getProperty(this.address + suffix,
						"NULL");
				if (!value.equals("NULL")) {
					buff.write("Ex" + this.address + suffix + "=" + value);
					buff.newLine();
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Show popup menu.
	 * 
	 * @param me
	 *            Mouse Event
	 */
	private void showPopupMenu(MouseEvent me) {
		// The menu appears only in config mode, only for popup-trigger events from this component,
		// and never when Ctrl or Shift is held. Both mousePressed and mouseReleased call this
		// because platforms differ in which of the two is the popup trigger.
		if (!this.settings.getPropertyBoolean("configMode")) {
			return;
		}
		Object source = me.getSource();
		if (source == this) {
			if (me.isPopupTrigger()) {
				if (me.isControlDown() || me.isShiftDown()) {
					return;
				}
			} else {
				return;
			}
		} else {
			return;
		}
		ResourceBundle messages = this.settings.getMessages();
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem menuItemProperties = new JMenuItem(messages
				.getString("Popup.Properties"));
		JMenuItemExport menuItemExport = new JMenuItemExport(this,
				this.settings);
		JMenuItemInToForeground menuItemInToForeground = new JMenuItemInToForeground(
				this, this.settings);
		JMenuItemCopy menuItemCopy = new JMenuItemCopy(this, this.settings);
		JMenuItemInvisible menuItemInvisible = new JMenuItemInvisible(this,
				this.settings);
		JMenuItemDelete menuItemDelete = new JMenuItemDelete(this, this.settings);

		// Keeps one dialog per component: the first click builds it (its constructor shows
		// itself), and later clicks restore it from minimised and bring it to the front until
		// resetFrame clears the reference.
		menuItemProperties.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (OnlyAnImage.this.frame == null) {
					OnlyAnImage.this.frame = new OnlyAnImageDialog(
							OnlyAnImage.this, OnlyAnImage.this.settings);
				} else {
					OnlyAnImage.this.frame.setVisible(true);
					OnlyAnImage.this.frame.setExtendedState(JFrame.NORMAL);
					OnlyAnImage.this.frame.toFront();
				}
			}
		});
		popupMenu.add(menuItemProperties);
		popupMenu.addSeparator();
		popupMenu.add(menuItemExport);
		popupMenu.add(menuItemInToForeground);
		popupMenu.add(menuItemCopy);
		popupMenu.add(menuItemInvisible);
		popupMenu.add(menuItemDelete);
		popupMenu.show(me.getComponent(), me.getX(), me.getY());
	}

	/** {@inheritDoc} */
	public void mouseReleased(MouseEvent me) {
		this.showPopupMenu(me);
	}

	/** {@inheritDoc} */
	public void mouseExited(MouseEvent me) {
	}

	/** {@inheritDoc} */
	public void mouseEntered(MouseEvent me) {
	}

	/** {@inheritDoc} */
	public void mousePressed(MouseEvent me) {
		this.showPopupMenu(me);
	}

	/** {@inheritDoc} */
	public void mouseClicked(MouseEvent me) {
	}

	/**
	 * Sets the comonent visible and stores the visibility in the settings.
	 * 
	 * @param aFlag
	 *            boolean
	 */
	@Override
    public void setVisible(boolean aFlag) {
		// Visible defaults to true, so it is stored only as false; showing the component again
		// removes the key instead of writing true.
		super.setVisible(aFlag);
		if (aFlag) {
			if (!this.settings.getPropertyBoolean(this.address + "Visible",
					true)) {
				this.settings.remove(this.address + "Visible");
			}
		} else {
			if (this.settings.getPropertyBoolean(this.address + "Visible", true)) {
				this.settings.setProperty(this.address + "Visible", false);
			}
		}
	}

	/**
	 * Sets the Image for this OnlyAnImage-Component
	 * 
	 * @param image
	 *            Image
	 */
	public final void setImage(Image image) {
		this.image = image;
		this.repaint();
	}

	/**
	 * Paint this component.
	 * 
	 */
	@Override
    protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Transparent with ShowImage off draws nothing, transparent with ShowImage on draws the
		// image only, and opaque draws the red fill and then the image.
		boolean showImage = this.settings.getPropertyBoolean(this.address
				+ "ShowImage", false);
		if (!this.isOpaque() && !showImage) {
			return;
		}
		if (this.paint != null && this.isOpaque()) {
			Dimension d = this.getSize();
			Graphics2D g2 = (Graphics2D) g;
			g2.setPaint(this.paint);
			g2.fill(new Rectangle(0, 0, d.width, d.height));
		}
		if (this.image != null) {
			Dimension dim = this.getSize();
			Insets ins = this.getInsets();
			int w = dim.width - ins.left - ins.right;
			int h = dim.height - ins.top - ins.bottom;
			float iw = this.image.getWidth(null);
			float ih = this.image.getHeight(null);

			// Centres the image within the insets: an inner width of 200 and an image width of 100
			// give an xOffset of 50. A larger image gets a negative offset and is cropped evenly
			// on both sides.
			float xOffset = (w - iw) * 0.5f;
			float yOffset = (h - ih) * 0.5f;
			// Passing this as the observer repaints the component once an image that loads
			// asynchronously becomes available.
			g.drawImage(this.image, (int) (xOffset) + ins.left,
					(int) (yOffset) + ins.top, this);
		}
	}
}
