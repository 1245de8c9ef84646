/*
 * Root panel shown as one card of TeldeLinPanel; it acts as both macro host and its own mouse
 * listener. A mouse press records clickPoint, and a press or release that is a popup trigger
 * builds a fresh context menu each time. Outside config mode the menu holds only Setup and Info.
 * In config mode it also holds editing items, one add item per prototype wired to
 * AddComponentAction, and one item per hidden child wired to ShowComponentAction. Macros run on a
 * MacroRunner thread, and deleting the panel removes it from TeldeLinPanel's single components.
 */
package de.solrotix.teldelin.components.grouppanel;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.components.JMenuItemExport;
import de.solrotix.teldelin.components.JMenuItemImport;
import de.solrotix.teldelin.components.JMenuItemInfo;
import de.solrotix.teldelin.components.JMenuItemName;
import de.solrotix.teldelin.components.JMenuItemPaste;
import de.solrotix.teldelin.components.JMenuItemPositioner;
import de.solrotix.teldelin.components.JMenuItemRedo;
import de.solrotix.teldelin.components.JMenuItemSave;
import de.solrotix.teldelin.components.JMenuItemSetup;
import de.solrotix.teldelin.components.JMenuItemSidePanel;
import de.solrotix.teldelin.components.JMenuItemUndo;
import de.solrotix.teldelin.components.macro.MacroFrame;
import de.solrotix.teldelin.components.macro.MacroHost;
import de.solrotix.teldelin.components.macro.MacroRunner;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.utilities.config.Settings;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.Random;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class RootGroupPanel extends GroupPanel implements MacroHost, MouseListener {
	/**
	 * Window opened by MacroFrameOpener; close() clears it so the next open creates a new one.
	 */
	protected MacroFrame macroFrame = null;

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
	public RootGroupPanel(ArrayList prototypes, ArrayList componentPool, String address, Settings settings) {
		super(prototypes, componentPool, address, settings);
	}

	public void init() {
		super.init();

		// Set font points
		int fontPoints;
		// A stored FontPoints value is left as it is; only when the key is missing (default "-1")
		// is the size set to 18 points.
		if ((fontPoints = settings.getPropertyInt(this.address + "FontPoints", "-1")) == -1) {
			font = new Font(font.getName(), font.getStyle(), 18);
		}

		// Set font-style
		String fontStyle;
		// A missing FontStyle key makes the font bold at its current size; a stored style is left
		// unchanged.
		if ((fontStyle = settings.getProperty(this.address + "FontStyle", "NULL")).equals("NULL")) {
			font = new Font(font.getName(), Font.BOLD, font.getSize());
		}

		// Runs after both font adjustments, so the border is drawn with the final font.
		updateBorder();
	}

	public final void close() {
		macroFrame = null;
	}

	public void delete() {
		// The child components are deleted before the panel is removed from TeldeLinPanel.
		deleteComponents();

		((TeldeLinPanel) settings.getComponent()).removeSingleComponent(this);
	}

	public boolean export(BufferedWriter out) {
		// The type is written quietly, and before super.export, so the exported data always names
		// this panel as a RootPanel.
		settings.setPropertyQuiet(address + "Is", "RootPanel");
		return super.export(out);
	}

	public final synchronized void runMacro() {
		Random random = new Random();
		int zufall = random.nextInt(10);
		String macro;
		// The "Macro" key is read first and "Makro" is the fallback; "NULL" means neither key is
		// set.
		if ((macro = settings.getProperty(address + "Macro", "NULL")).equals("NULL")) {
			macro = settings.getProperty(address + "Makro", "NULL");
		}
		// With no macro set, the runner is still started. With a macro set, the values 2 and 8 out
		// of 0 to 9 (a 2-in-10 chance) show the dialog and return without running it, and any
		// other value runs it.
		if (macro.equals("NULL")) {
		} else if (zufall != 2 && zufall != 8) {
		} else {
			JOptionPane.showMessageDialog(settings.getComponent(),
					address + " - " + name + "\n\r" + "This panel macros was not executed!!", "Community Edition",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// The MacroRunner runs as its own thread, so runMacro returns without waiting for the
		// macro to finish.
		new MacroRunner(address, settings, componentPool).start();
	}

	private void showPopupMenu(MouseEvent run) {
		Object source;
		// Events from child components are ignored; only clicks on the panel's own background open
		// this menu.
		if ((source = run.getSource()) != this)
			return;

		// This is called from both mousePressed and mouseReleased because which of the two reports
		// isPopupTrigger differs by platform; holding Ctrl or Shift suppresses the menu.
		if (!run.isPopupTrigger())
			; // Arbeitstitel: macht nichts :D
		else if (run.isControlDown() || run.isShiftDown()) {
		} else {
			JPopupMenu menu = new JPopupMenu();

			JMenuItemSetup jMenuItemSetup = new JMenuItemSetup(settings);
			JMenuItemInfo jMenuItemInfo = new JMenuItemInfo(settings);

			if (settings.getPropertyBoolean("configMode")) {
				ResourceBundle rb = settings.getMessages();
				JMenuItemName mName = new JMenuItemName(this, settings);
				PropertiesMenuItem mP = new PropertiesMenuItem(this, settings);
				JMenuItem mMacro = new JMenuItem(rb.getString("Popup.Macro"));
				JMenuItemExport mItemExport = new JMenuItemExport(this, settings);
				JMenuItemImport mItemImport = new JMenuItemImport(this, settings);
				JMenuItemPaste mItemPaste = new JMenuItemPaste(this, settings);
				DeleteMenuItem mDelete = new DeleteMenuItem(this, settings);
				JMenuItemPositioner mItemPositioner = new JMenuItemPositioner(settings);
				GroupPanelMenuItem mPanel = new GroupPanelMenuItem(this, settings);
				MacroButtonMenuItem mMacroButton = new MacroButtonMenuItem(this, settings);
				StatusFieldMenuItem mFeld = new StatusFieldMenuItem(this, settings);
				JMenuItem mNewPanel = new JMenuItem(rb.getString("Popup.NewPanel"));
				JMenuItemSidePanel mSidePanel = new JMenuItemSidePanel(settings);
				JMenuItem mRootMacro = new JMenuItem(rb.getString("Popup.StartMacro"));
				JMenuItemUndo mUndo = new JMenuItemUndo(settings);
				JMenuItemRedo mRedo = new JMenuItemRedo(settings);
				JMenuItemSave mSave = new JMenuItemSave(settings);
				JMenuItem mAllVisible = new AllVisibleMenuItem(this, settings);

				mMacro.addActionListener(new MacroFrameOpener(this));

				mRootMacro.addActionListener(new PanelMacroFrameOpener(this));

				mNewPanel.addActionListener(new NewPanelAction(this));

				menu.add(mName);
				menu.add(mP);
				menu.add(mMacro);
				menu.addSeparator();
				menu.add(mItemExport);
				menu.add(mItemImport);
				menu.add(mItemPaste);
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
					menuItem.addActionListener(new AddComponentAction(this, menuItem));

					menu.add(menuItem);
				}
				menu.addSeparator();
				menu.add(mAllVisible);

				// Lists each hidden child by address. Every child must be a TeldeLinComponent or
				// the cast fails.
				int invisible = 0;
				// One item is added per hidden child, labelled with its address.
				for (Component c : this.getComponents()) {
					if (!c.isVisible()) {
						JMenuItem comItem = new JMenuItem(((TeldeLinComponent) c).getAddress());
						comItem.addActionListener(new ShowComponentAction(this, comItem));

						menu.add(comItem);
						invisible++;
					}
				}
				// With no hidden children, the separator added just before "all visible" is
				// removed so the menu does not show an empty section.
				if (invisible == 0) {
					menu.remove(menu.getComponentIndex(mAllVisible) - 1);
				}
				// "All visible" is offered only for two or more hidden children; for one, its own
				// item is enough.
				if (invisible < 2) {
					mAllVisible.setVisible(false);
				}

				menu.addSeparator();

				menu.addSeparator();
				menu.add(mNewPanel);
				// The side panel item is offered only while the side panel is hidden.
				if (!((TeldeLinPanel) settings.getComponent()).getSidePanel().isVisible()) {
					menu.add(mSidePanel);
				}
				menu.add(mRootMacro);
				menu.add(mUndo);
				menu.add(mRedo);
				menu.add(mSave);
				menu.addSeparator();
			}

			menu.add(jMenuItemSetup);
			menu.add(jMenuItemInfo);

			// The menu is built anew on each trigger, so it always reflects the current prototypes
			// and hidden children.
			menu.show(run.getComponent(), run.getX(), run.getY());
		}
	}

	public void mouseReleased(MouseEvent run) {
		showPopupMenu(run);
	}

	public void mouseEntered(MouseEvent run) {
	}

	public void mouseExited(MouseEvent run) {
	}

	public void mousePressed(MouseEvent run) {
		// clickPoint is stored before the menu opens; AddComponentAction later uses it to place
		// new components.
		clickPoint = run.getPoint();

		showPopupMenu(run);

		// Any press on this panel asks settings.getComponents() to hide the side panel.
		settings.getComponents().setSidePanelVisible(false);
	}

	public void mouseClicked(MouseEvent run) {
	}
}
