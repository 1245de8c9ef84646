/*
 * Shows and edits the scene address list of one PLCBUS module, which is stored in the settings
 * under the module's address followed by "SceneAddresses". The constructor builds the window and
 * makes it visible, filling the list from the settings. Each add, replace or delete rewrites the
 * whole list to the settings and asks the module to reload its scenes. The room and unit combo
 * boxes compose an address such as "C12", and loading a list entry splits it back into the boxes.
 * The key, mouse and window listeners call back into loadSelectedScene, deleteSelectedScene and
 * closeWindow.
 */
package de.solrotix.teldelin.components.plcbusmodule;

import de.solrotix.utilities.config.Settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

/**
 * A editor frame for defining the scenes that belong to PLC module.
 *
 */
public final class SceneEditorFrame
		extends JFrame
		implements ActionListener {
	
	/**
	 * Package-private so SceneKeyListener can clear its selection directly. It uses sceneModel as
	 * its model, so every model edit shows in the list at once.
	 */
	JList<String> sceneList;
	private DefaultListModel<String> sceneModel;
	
	/**
	 * Room codes run from "A" to "P"; together with the unit code they form a scene address such
	 * as "C12".
	 */
	private JComboBox<String> roomCodeBox;
	private JComboBox<String> unitCodeBox;
	private JButton loadButton;
	private JButton addButton;
	private JButton replaceButton;
	private JButton deleteButton;
	private JButton closeButton;
	
	private PLCBUSModule module;
	private Settings settings;
	private String moduleAddress;
	private String moduleName;
	
	/**
	 * Name and address are read before buildUi, which uses moduleAddress both as the settings key
	 * prefix and in the header.
	 */
	public SceneEditorFrame(PLCBUSModule module, Settings settings) {
		this.module = module;
		this.settings = settings;
		moduleName = module.getName();
		moduleAddress = module.getAddress();
		buildUi();
	}
	
	/** Create the UI. */
	private void buildUi() {
		ResourceBundle bundle = module.getBundle();
		sceneModel = new DefaultListModel<String>();
		
		// create the UI components
		JLabel roomCodeLabel = new JLabel(bundle.getString("ScenesFrame.Label.RoomCode"));
		JLabel unitCodeLabel = new JLabel(bundle.getString("ScenesFrame.Label.UnitCode"));
		roomCodeBox = new JComboBox<String>();
		for (int i = 0; i < 16; ++i) {
			// 65 + i gives 'A' for i = 0 up to 'P' for i = 15.
			roomCodeBox.addItem(String.valueOf((char)(65 + i)));
		}
		unitCodeBox = new JComboBox<String>();
		for (int i = 1; i <= 16; ++i) {
			// Units are the decimal strings "1" to "16", so the unit part of an address is one or
			// two characters long.
			unitCodeBox.addItem(String.valueOf(i));
		}
		loadButton = new JButton(bundle.getString("ScenesFrame.Button.LoadScene"));
		addButton = new JButton(bundle.getString("ScenesFrame.Button.AddScene"));
		replaceButton = new JButton(bundle.getString("ScenesFrame.Button.ReplaceScene"));
		deleteButton = new JButton(bundle.getString("ScenesFrame.Button.DelScene"));
		closeButton = new JButton(bundle.getString("ScenesFrame.Button.FrameClose"));
		
		// adjust the sizes of the components
		Dimension prefSize = new Dimension(150, 35);
		roomCodeBox.setPreferredSize(prefSize);
		unitCodeBox.setPreferredSize(prefSize);
		loadButton.setPreferredSize(prefSize);
		addButton.setPreferredSize(prefSize);
		replaceButton.setPreferredSize(prefSize);
		deleteButton.setPreferredSize(prefSize);
		closeButton.setPreferredSize(prefSize);
		Dimension maxSize = new Dimension(1500, 35);
		roomCodeBox.setMaximumSize(maxSize);
		unitCodeBox.setMaximumSize(maxSize);
		loadButton.setMaximumSize(maxSize);
		addButton.setMaximumSize(maxSize);
		replaceButton.setMaximumSize(maxSize);
		deleteButton.setMaximumSize(maxSize);
		closeButton.setMaximumSize(prefSize);
		
		// align the components according to their x-axis
		roomCodeLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		unitCodeLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		roomCodeBox.setAlignmentX(JComboBox.LEFT_ALIGNMENT);
		unitCodeBox.setAlignmentX(JComboBox.LEFT_ALIGNMENT);
		loadButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
		addButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
		replaceButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
		deleteButton.setAlignmentX(JButton.CENTER_ALIGNMENT);

		// load the existing scenes
		String sceneAddresses = settings.getProperty(moduleAddress + "SceneAddresses", "NULL");
		if (!(sceneAddresses.equals("NULL"))) {
			// The regex splits on ';' and drops the whitespace around it, so "A1; B12" written by
			// saveScenes reads back as "A1" and "B12".
			String[] scenes = sceneAddresses.split("\\s*;\\s*");
			for (String s : scenes) {
				sceneModel.addElement(s);
			}
		}
		
		// adjust the panel of this frame
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		// create the center panel
		sceneList = new JList<String>(sceneModel);
		sceneList.setMaximumSize(sceneList.getPreferredSize());
		sceneList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sceneList.setLayoutOrientation(JList.VERTICAL);
		sceneList.addKeyListener(new SceneKeyListener(this));
		sceneList.addMouseListener(new SceneMouseListener(this));
		JScrollPane sceneScroller = new JScrollPane(sceneList);
		sceneScroller.setPreferredSize(new Dimension(80, sceneScroller.getPreferredSize().height));
		panel.add(sceneScroller, BorderLayout.CENTER);
		
		Box buttons = Box.createVerticalBox();
		buttons.add(loadButton);
		buttons.add(Box.createVerticalStrut(5));
		buttons.add(addButton);
		buttons.add(replaceButton);
		buttons.add(deleteButton);
		buttons.setAlignmentX(Box.LEFT_ALIGNMENT);
		
		Box inputs = Box.createVerticalBox();
		inputs.add(Box.createVerticalStrut(10));
		inputs.add(roomCodeLabel);
		inputs.add(roomCodeBox);
		inputs.add(Box.createVerticalStrut(5));
		inputs.add(unitCodeLabel);
		inputs.add(unitCodeBox);
		inputs.add(Box.createVerticalStrut(10));
		inputs.add(buttons);
		inputs.add(Box.createVerticalStrut(5));
		
		JSplitPane splitPane = new JSplitPane();
		// A weight of 0.8 gives the list side 80 percent of any extra width when the frame is
		// resized.
		splitPane.setResizeWeight(0.8);
		splitPane.setLeftComponent(sceneScroller);
		splitPane.setRightComponent(inputs);
		
		panel.add(splitPane, BorderLayout.CENTER);

		// create the header panel
		Box headerBox = Box.createVerticalBox();
		JLabel frameHeader = new JLabel("<html><b>" + moduleAddress + " - " + moduleName + "<html>");
		frameHeader.setHorizontalAlignment(JLabel.CENTER);
		headerBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		headerBox.add(frameHeader, BorderLayout.NORTH);
		headerBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		panel.add(headerBox, BorderLayout.NORTH);

		// create the footer panel
		Box footerBox = Box.createHorizontalBox();
		footerBox.add(Box.createHorizontalGlue());
		footerBox.add(closeButton);
		footerBox.add(Box.createHorizontalGlue());
		panel.add(footerBox, BorderLayout.SOUTH);
		
		// register the action listener
		loadButton.addActionListener(this);
		addButton.addActionListener(this);
		replaceButton.addActionListener(this);
		deleteButton.addActionListener(this);
		closeButton.addActionListener(this);
		this.addWindowListener(new SceneWindowListener(this));

		// adjust this frame
		this.setTitle(bundle.getString("ScenesFrame.Title"));
		this.add(new JScrollPane(panel));
		// pack sizes the frame first, because setLocationRelativeTo(null) needs the final size to
		// center the frame on the screen.
		this.pack();
		this.setIconImage(new ImageIcon(this.getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage());
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}
	
	/** Save the scene addresses to the configuration file. */
	private void saveScenes() {
		// Joins the entries with "; ", so ["A1", "B12"] becomes "A1; B12". The separator is
		// written only between entries.
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < sceneModel.getSize(); ++i) {
			sb.append(sceneModel.getElementAt(i));
			
			if (i < sceneModel.getSize()-1) {
				sb.append("; ");  // don't append a ';' after the last scene address
			}
		}
		// An empty model removes the key rather than storing an empty value, so the next load
		// takes the "NULL" path.
		if (sceneModel.getSize() > 0) {
			settings.setProperty(moduleAddress + "SceneAddresses", sb.toString());
		} else {
			settings.remove(moduleAddress + "SceneAddresses");
		}
		// Called after every change, so the module's scenes always match what was just saved.
		module.loadSceneAddresses();  // reload the scenes of the module that belong to this frame
	}

	/** Load the scene that is selected in the scene list. */
	final void loadSelectedScene() {
		int selectedIndex = sceneList.getSelectedIndex();
		
		if (selectedIndex != -1) {
			String selectedScene = sceneList.getSelectedValue();
			// The first character is the room code and the rest is the unit, so "C12" selects "C"
			// and "12". If a value is not present in a non-editable combo box, setSelectedItem
			// leaves that box's selection unchanged.
			roomCodeBox.setSelectedItem(selectedScene.substring(0, 1));
			unitCodeBox.setSelectedItem(selectedScene.substring(1));
		}
	}
	
	/** Delete the scene that is selected in the scene list. */
	final void deleteSelectedScene() {
		int selectedIndex = sceneList.getSelectedIndex();
		
		if (selectedIndex != -1) {  // if some item is selected
			sceneModel.remove(selectedIndex);
			// After the removal, the same index holds the entry that followed. The selection moves
			// to that entry, so repeated deletes remove the entries in order.
			sceneList.setSelectedIndex(selectedIndex);
			sceneList.ensureIndexIsVisible(selectedIndex);
			saveScenes();
		}
	}

	/**
	 * A single listener serves all five buttons, so the method dispatches on the event source.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		
		// if the load scene button was pressed
		if (source == loadButton) {
			loadSelectedScene();
		} else if (source == addButton || source == replaceButton) {  // if the add or replace button was pressed
			// The address is the room code joined to the unit, e.g. "C" + "12" = "C12". No
			// duplicate check is made, so the same address can be listed more than once.
			String sceneAddress = (String)(roomCodeBox.getSelectedItem()) + (String)(unitCodeBox.getSelectedItem());
			
			int selectedIndex = sceneList.getSelectedIndex();
			// This branch is reached only by Replace with an entry selected, and it swaps the
			// entry at that index for the new address. Add, or Replace with nothing selected,
			// appends the address at the end and selects it.
			if (selectedIndex != -1 && source != addButton) {  // if some item is selected and the add button was not pressed
				if (source == replaceButton) {  // if the replace button was pressed
					sceneModel.removeElementAt(selectedIndex);
				} else {
					++selectedIndex;
				}
				sceneModel.insertElementAt(sceneAddress, selectedIndex);
			} else {  // no item is selected or the add button was pressed
				sceneModel.addElement(sceneAddress);
				selectedIndex = sceneModel.getSize() - 1;
			}
			// The new or replaced entry is selected and scrolled into view before the list is
			// saved.
			sceneList.setSelectedIndex(selectedIndex);
			sceneList.ensureIndexIsVisible(selectedIndex);
			saveScenes();

		} else if (source == deleteButton) {
			deleteSelectedScene();
		} else if (source == closeButton) {
			closeWindow();
		}
	}

	/**
	 * Reached from the Close button and, through SceneWindowListener, from the window's own close
	 * control. It hides and disposes the frame, then calls the module's clearSceneFrame.
	 */
	public final void closeWindow() {
		this.setVisible(false);
		this.dispose();
		module.clearSceneFrame();
	}
	
}
