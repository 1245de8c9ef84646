/*
 * Shows one image centred in a fixed-size component, optionally over a red fill, and keeps all its
 * state in a shared Settings store under keys formed from the component's address plus a suffix. A
 * component is created through getInstance with an address. Then init reads position, size,
 * transparency and image path from those keys. clone copies another address's keys before calling
 * init, and delete and export walk the same suffix list. In configuration mode a popup offers
 * properties, export, bring to front, copy, hide and delete, and the properties entry keeps at
 * most one PropertyFrame open at a time.
 */
package de.solrotix.teldelin.components.onlyanimage;

import de.solrotix.teldelin.components.JMenuItemCopy;
import de.solrotix.teldelin.components.JMenuItemDelete;
import de.solrotix.teldelin.components.JMenuItemExport;
import de.solrotix.teldelin.components.JMenuItemInToForeground;
import de.solrotix.teldelin.components.JMenuItemInvisible;
import de.solrotix.teldelin.components.grouppanel.GroupPanel;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;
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
 * 
 * Komponente, die ein Bild anzeigt.
 * 
 */
public class OnlyAnImage extends JComponent implements TeldeLinComponent,
		MouseListener {
	/**
	 * Key suffixes appended to the address, so for address "A" the width key is "AWidth". clone,
	 * delete and export iterate over exactly this list, so a newly persisted property must be
	 * added here to be copied, removed and exported.
	 */
	private static final String[] settingsValue = { "Is", "Visible", "Image", "Transparent", "ShowImage", "Width",
		"Height", "X", "Y" };
	/**
	 * Prefix of every settings key of this component; the bare address key itself holds the
	 * display name.
	 */
	private String address;
	private String name;
	/**
	 * Fill drawn behind the image while the component is opaque; init sets it to red.
	 */
	private Paint painter;
	private Image image;
	private Settings settings;
	/**
	 * The open properties window, or null when none exists; disposePropertyFrame clears it when
	 * that window closes.
	 */
	private JFrame propertyFrame;

	/**
	 * Creates an instance without an address, used as a factory whose getInstance builds addressed
	 * components.
	 */
	public OnlyAnImage(Settings sets) {
		this.settings = sets;
	}

	public OnlyAnImage(ArrayList<TeldeLinDevice> dev, final String adr, Settings sets) {
		address = adr;
		this.settings = sets;
		// The display name falls back to the address itself when nothing is stored under the bare
		// address key.
		this.name = this.settings.getProperty(address, address);
		this.propertyFrame = null;
	}

	public TeldeLinComponent getInstance(ArrayList<TeldeLinDevice> devices,
			String adr, Settings sets) {
		return new OnlyAnImage(devices, adr, sets);
	}

	public String getMenuName() {
		return "OnlyAnImage";
	}

	/**
	 * Applies the stored layout after construction, defaulting to position (100, 100) and size
	 * 200x150 when the keys are absent.
	 */
	public void init() {
		this.addMouseListener(this);

		int x = this.settings.getPropertyInt(address + "X", "100");
		int y = this.settings.getPropertyInt(address + "Y", "100");
		int width = this.settings.getPropertyInt(address + "Width", "200");
		int height = this.settings.getPropertyInt(address + "Height", "150");
		this.setSize(width, height);
		this.setLocation(x, y);

		String isTransparent = settings.getProperty(address + "Transparent",
				"FALSE");
		// Only the exact string "TRUE" makes the component transparent; any other value, including
		// "true", keeps it opaque.
		if (isTransparent.equals("TRUE")) {
			this.setOpaque(false);
		} else {
			this.setOpaque(true);
		}

		String isImage = settings.getProperty(address + "Image", "");
		// An empty path means no image; any exception while loading is ignored, so the previous
		// image stays and init still reaches setPaint.
		if (!isImage.equals("")) {
			try {
				this.setImage(new ImageIcon(isImage).getImage());
			} catch (Exception e) {

			}
		}

		this.setPaint(Color.RED);
	}

	/**
	 * Called by PropertyFrame when its window closes, so the next Properties click builds a fresh
	 * frame.
	 */
	public void disposePropertyFrame() {
		this.propertyFrame = null;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	/**
	 * The change event fires before the field is updated, so listeners receive both old and new
	 * name; the name is then persisted under the bare address key.
	 */
	public void setName(String newName) {
		this.firePropertyChange("name", this.name, newName);
	    this.name = newName;
	    this.settings.setProperty(this.address, this.name);
	}

	/**
	 * Copies the name and every suffixed key stored under the parent address to this address,
	 * skipping keys missing there, then re-runs init so this component takes the copied position,
	 * size and image. "NULL" serves as the absent marker, so a stored value of literally "NULL" is
	 * not copied.
	 */
	public void clone(final String parent) {
		String value = this.settings.getProperty(parent, "NULL");
		if (!value.equals("NULL")) {
			this.name = value;
			settings.setProperty(this.address,value);
		}
		for (String setValue : settingsValue) {
			value = this.settings.getProperty(parent + setValue, "NULL");
			if (!value.equals("NULL")) {
				settings.setProperty(this.address + setValue, value);
			}
		}
		this.init();
	}

	/**
	 * After the keys are removed, the parent is cast to GroupPanel, so this component must sit
	 * directly in a GroupPanel when deleted.
	 */
	public void delete() {
		// Alle Settings löschen die zu diesem Objekt gehören
		this.settings.remove(this.address);
		for (String setValue : settingsValue) {
			this.settings.remove(this.address + setValue);
		}
		((GroupPanel) this.getParent()).deleteComponent(this);
	}

	/**
	 * Writes each stored key as a line "Ex<key>=<value>", for example "ExAWidth=200" for address
	 * "A". Returns false on the first write failure, leaving the lines already written in the
	 * writer.
	 */
	public boolean export(BufferedWriter bw) {
		try {
			String value = this.settings.getProperty(this.address, "NULL");
			if (!value.equals("NULL")) {
				bw.write("Ex" + this.address + "=" + value);
				bw.newLine();
			}
			for (String setValue : settingsValue) {
				value = this.settings.getProperty(this.address + setValue, "NULL");
				if (!value.equals("NULL")) {
					bw.write("Ex" + this.address + setValue + "=" + value);
					bw.newLine();
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Shows the edit popup only when the global configMode setting is "TRUE", the event comes from
	 * this component and the popup trigger fires without Ctrl or Shift. It is called from both
	 * mousePressed and mouseReleased because platforms differ in which of the two reports the
	 * popup trigger.
	 */
	private void verifyPopupTrigger(MouseEvent evt) {
		String configMode = this.settings.getProperty("configMode");
		if (configMode.equals("TRUE")) {
			Object source = evt.getSource();
			if (source == this)
				if (evt.isPopupTrigger() && !evt.isControlDown()
						&& !evt.isShiftDown()) {
					ResourceBundle messages = this.settings.getMessages();
					JPopupMenu popup = new JPopupMenu();
					JMenuItem popupProperties = new JMenuItem(messages
							.getString("Popup.Properties"));
					JMenuItem popupExport = new JMenuItemExport(this, settings);
					JMenuItem popupForeGround = new JMenuItemInToForeground(
							this, settings);
					JMenuItem popupCopy = new JMenuItemCopy(this, settings);
					JMenuItem popupInvisible = new JMenuItemInvisible(this,
							settings);
					JMenuItem popupDelete = new JMenuItemDelete(this, settings);

					popupProperties.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// A new window is built only when none exists; otherwise the existing
							// one is shown again, restored from a minimised state and raised.
							if (OnlyAnImage.this.propertyFrame == null) {
								OnlyAnImage.this.propertyFrame = new PropertyFrame(
										OnlyAnImage.this, OnlyAnImage.this.settings);
							} else {
								OnlyAnImage.this.propertyFrame.setVisible(true);
								OnlyAnImage.this.propertyFrame
										.setExtendedState(JFrame.NORMAL);
								OnlyAnImage.this.propertyFrame.toFront();
							}
						}
					});

					popup.add(popupProperties);
					popup.addSeparator();
					popup.add(popupExport);
					popup.add(popupForeGround);
					popup.add(popupCopy);
					popup.add(popupInvisible);
					popup.add(popupDelete);
					popup.show(evt.getComponent(), evt.getX(), evt.getY());
				}
		}
	}

	/**
	 * Mit dieser Methode können die Maus-Ereignisse die auftreten abgefangen
	 * werden.
	 * 
	 * @param evt
	 *            Ereignis das Ausgelöst wurde.
	 */
	public void mouseReleased(MouseEvent evt) {
		verifyPopupTrigger(evt);
	}

	public void mouseExited(MouseEvent evt) {
	}

	public void mouseEntered(MouseEvent evt) {
	}

	public void mousePressed(MouseEvent evt) {
		verifyPopupTrigger(evt);
	}

	public void mouseClicked(MouseEvent evt) {
	}

	/**
	 * Diese Methode setzt die Sichtbarkeit der Komponente.
	 * 
	 * @param isVisible
	 *            Wahrheitswert für sichtbar.
	 */
	public void setVisible(boolean isVisible) {
		// Visibility is persisted as "<address>Visible" holding "FALSE" only while hidden, and
		// showing removes the key. Both branches check the stored value first, so repeated calls
		// do not rewrite an unchanged setting.
		super.setVisible(isVisible);

		if (isVisible) {
			if (this.settings.getProperty(this.address + "Visible", "NULL")
					.equals("FALSE"))
				this.settings.remove(this.address + "Visible");
		} else {
			if (!this.settings.getProperty(this.address + "Visible", "NULL")
					.equals("FALSE"))
				this.settings.setProperty(this.address + "Visible", "FALSE");
		}
	}

	/**
	 * Mit dieser Methode kann das Image gesetzt werden.
	 * 
	 * @param image
	 *            Bild das gezeichnet werden soll.
	 */
	public void setImage(Image image) {
		this.image = image;

		repaint();
	}

	/**
	 * Mit dieser Methode kann das Paint gesetzt werden.
	 * 
	 * @param painter
	 *            Paint wird gezeichnet.
	 */
	public void setPaint(Paint painter) {
		this.painter = painter;

		repaint();
	}

	/**
	 * Mit dieser Methode werden Hintergrund und Bild gezeichnet.
	 * 
	 * @param g
	 *            Graphics-Context.
	 */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		String isShowImage = settings.getProperty(address + "ShowImage",
				"FALSE");
		// A transparent component paints nothing of its own unless ShowImage holds something other
		// than "FALSE". The red fill is drawn only while opaque, so a transparent component with
		// ShowImage shows just the image.
		if (isOpaque() || !isShowImage.equals("FALSE")) {
			if (painter != null && isOpaque()) {
				Dimension d = getSize();
				Graphics2D g2 = (Graphics2D) g;
				g2.setPaint(painter);
				g2.fill(new Rectangle(0, 0, d.width, d.height));
			}

			if (image != null) {
				Dimension d = getSize();
				Insets insets = getInsets();
				int width = d.width - insets.left - insets.right;
				int height = d.height - insets.top - insets.bottom;
				// Centres the image inside the insets: a 200x150 component with no border and a
				// 120x100 image gives offsets (40, 25). A larger image gets negative offsets and
				// is cropped evenly on both sides.
				float x = (width - image.getWidth(null)) * 0.5f;
				float y = (height - image.getHeight(null)) * 0.5f;

				g.drawImage(image, (int) x + insets.left, (int) y + insets.top,
						this);
			}
		}
	}
}
