/*
 * Window for editing a button's list of events. Each entry ties an action, a device, a required
 * TRUE or FALSE state and a state listener string taken from that device's state panel. The list
 * is read from settings under the button address plus "EventList" when the window is built, and
 * every add, replace or delete writes the whole list back through saveEventList. The device combo
 * box and the card panel are filled from the same devices list in the same order, so a combo index
 * is also the index of that device's state panel. The key, mouse and window listener classes call
 * back into loadSelectedEvent, removeSelectedEvent and close.
 */
package de.solrotix.teldelin.components.macrobutton;

import de.solrotix.teldelin.interfaces.DeviceStatePanel;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.solrotix.utilities.config.Settings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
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
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public final class EventFrame extends JFrame implements ActionListener {

	/**
	 * Package-private so that EventFrameKeyListener can clear its selection. It shows the rows of
	 * eventListModel and allows only one selected row.
	 */
	JList eventList;

	/**
	 * Event strings in the form ACTION: device: STATE: stateListener. Their order here is the
	 * order written to settings.
	 */
	private DefaultListModel eventListModel;

	/**
	 * Holds device names in the order of devices. Its selected index picks the matching state
	 * panel in cardPanel, and its selected name picks the card to show.
	 */
	private JComboBox deviceBox;

	/**
	 * CardLayout panel with one state panel per device, keyed by device name and added in the
	 * order of devices.
	 */
	private JPanel cardPanel;

	private JLabel actionLabel;

	/**
	 * Indexes 0 to 4 map to ACTION, VISIBLE, INVISIBLE, ENABLE and DISABLE, both when an entry is
	 * built and when one is loaded.
	 */
	private JComboBox actionBox;

	private JLabel stateLabel;

	/**
	 * Index 0 writes TRUE and index 1 writes FALSE into the event string.
	 */
	private JComboBox stateBox;

	private JButton loadButton;

	private JButton addButton;

	private JButton replaceButton;

	private JButton deleteButton;

	private JButton closeButton;

	/**
	 * Registered as a state listener on a device when the first event for that device is added,
	 * and called through clearTimerDialog when the window closes.
	 */
	private MacroButton button;

	private Settings settings;

	private ArrayList devices;

	/**
	 * Prefix of the settings key that stores the event list; also shown in the footer.
	 */
	private String address;

	private String name;

	/**
	 * Builds and shows the window at once. Every element of devices must be a TeldeLinDevice,
	 * because the list is cast to that type wherever it is iterated.
	 */
	public EventFrame(MacroButton button, Settings settings, ArrayList devices) {
		super();
		this.button = button;
		this.settings = settings;
		this.devices = devices;
		name = this.button.getName();
		address = this.button.getAddress();
		buildUi();
	}

	/**
	 * Builds every widget, loads the stored events, wires the listeners, then packs, centers and
	 * shows the frame. It needs button, settings and devices to be set first.
	 */
	private void buildUi() {
		ResourceBundle messages = this.settings.getMessages();
		this.eventListModel = new DefaultListModel();
		JLabel deviceLabel = new JLabel(
				messages.getString("EventFrame.Label.Device"));
		this.deviceBox = new JComboBox();
		for (TeldeLinDevice device : (ArrayList<TeldeLinDevice>) this.devices) {
			this.deviceBox.addItem(device.getName());
		}
		this.actionBox = new JComboBox();
		this.actionBox.addItem(messages
				.getString("EventFrame.Button.EventAction.Action"));
		this.actionBox.addItem(messages
				.getString("EventFrame.Button.EventAction.Visible"));
		this.actionBox.addItem(messages
				.getString("EventFrame.Button.EventAction.Invisible"));
		this.actionBox.addItem(messages
				.getString("EventFrame.Button.EventAction.Enable"));
		this.actionBox.addItem(messages
				.getString("EventFrame.Button.EventAction.Disable"));
		this.actionLabel = new JLabel(messages
				.getString("EventFrame.Label.EventAction"));
		this.stateBox = new JComboBox();
		this.stateBox.addItem(messages.getString("EventFrame.EventState.True"));
		this.stateBox.addItem(messages.getString("EventFrame.EventState.False"));
		this.stateLabel = new JLabel(messages
				.getString("EventFrame.Label.EventState"));
		this.loadButton = new JButton(messages
				.getString("EventFrame.Button.LoadCommand"));
		this.addButton = new JButton(messages
				.getString("EventFrame.Button.AddEvent"));
		this.replaceButton = new JButton(messages
				.getString("EventFrame.Button.ReplaceCommand"));
		this.deleteButton = new JButton(messages
				.getString("EventFrame.Button.DelEvent"));
		this.closeButton = new JButton(messages
				.getString("EventFrame.Button.FrameClose"));
		// A later setMaximumSize call replaces an earlier one on the same component. So deviceBox
		// ends at 1500 by 35, and closeButton stays capped at 150 by 35 while the other buttons
		// may stretch to 1500.
		deviceBox.setPreferredSize(new Dimension(150, 35));
		actionBox.setMaximumSize(new Dimension(150, 35));
		stateBox.setMaximumSize(new Dimension(150, 35));
		loadButton.setPreferredSize(new Dimension(150, 35));
		addButton.setPreferredSize(new Dimension(150, 35));
		replaceButton.setPreferredSize(new Dimension(150, 35));
		deleteButton.setPreferredSize(new Dimension(150, 35));
		closeButton.setPreferredSize(new Dimension(150, 35));
		deviceBox.setMaximumSize(new Dimension(1500, 22));
		actionLabel.setMaximumSize(new Dimension(1500, 22));
		stateLabel.setMaximumSize(new Dimension(1500, 22));
		deviceBox.setMaximumSize(new Dimension(1500, 35));
		actionBox.setMaximumSize(new Dimension(1500, 35));
		stateBox.setMaximumSize(new Dimension(1500, 35));
		loadButton.setMaximumSize(new Dimension(1500, 35));
		addButton.setMaximumSize(new Dimension(1500, 35));
		replaceButton.setMaximumSize(new Dimension(1500, 35));
		deleteButton.setMaximumSize(new Dimension(1500, 35));
		closeButton.setMaximumSize(new Dimension(150, 35));
		actionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		actionBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		stateLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		stateBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		loadButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		addButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		replaceButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		deleteButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		// "NULL" marks a missing key. The split trims whitespace around each semicolon, so
		// "ACTION: Lamp: TRUE: a; VISIBLE: Fan: FALSE: b" becomes two rows.
		String eventCommands = this.settings
				.getProperty(this.address + "EventList", "NULL");
		if (!eventCommands.equals("NULL")) {
			String[] commands = eventCommands.split("\\s*;\\s*");
			for (String event : commands) {
				this.eventListModel.addElement(event);
			}
		}
		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new BorderLayout());
		this.eventList = new JList(this.eventListModel);
		this.eventList.setMaximumSize(this.eventList.getPreferredSize());
		this.eventList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.eventList.setLayoutOrientation(JList.VERTICAL);
		this.eventList.addKeyListener(new EventFrameKeyListener(this));
		this.eventList.addMouseListener(new EventFrameMouseListener(this));
		JScrollPane listScroller = new JScrollPane(this.eventList);
		listScroller.setPreferredSize(new Dimension(180,
				listScroller.getPreferredSize().height));
		this.cardPanel = new JPanel(new CardLayout());

		// Cards go in the same order as the deviceBox items, which lets later code fetch a panel
		// by the combo's selected index. Each state panel must be a JPanel for the cast.
		for (TeldeLinDevice device : (ArrayList<TeldeLinDevice>) this.devices) {
			this.cardPanel.add((JPanel) device.getStatePanel(), device.getName());
		}
		JScrollPane cardScrollPane = new JScrollPane(this.cardPanel);
		Box eventBox = Box.createVerticalBox();
		eventBox.add(this.stateLabel);
		eventBox.add(this.stateBox);
		eventBox.add(Box.createVerticalStrut(2));
		eventBox.add(this.actionLabel);
		eventBox.add(this.actionBox);
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(this.loadButton);
		buttonBox.add(Box.createVerticalStrut(5));
		buttonBox.add(this.addButton);
		buttonBox.add(this.replaceButton);
		buttonBox.add(this.deleteButton);
		deviceLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.deviceBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		cardScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		eventBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		buttonBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		Box sideBox = Box.createVerticalBox();
		sideBox.add(deviceLabel);
		sideBox.add(this.deviceBox);
		sideBox.add(Box.createVerticalStrut(10));
		sideBox.add(cardScrollPane);
		sideBox.add(Box.createVerticalStrut(10));
		sideBox.add(eventBox);
		sideBox.add(Box.createVerticalStrut(5));
		sideBox.add(buttonBox);
		sideBox.add(Box.createVerticalStrut(5));
		JSplitPane splitPane = new JSplitPane();
		splitPane.setResizeWeight(0.8);
		splitPane.setLeftComponent(listScroller);
		splitPane.setRightComponent(sideBox);
		dialogPanel.add(splitPane, BorderLayout.CENTER);
		Box footerBox = Box.createVerticalBox();
		JLabel footerLabel = new JLabel("<html><b>" + this.address + " - "
				+ this.name + "<html>");
		footerLabel.setHorizontalAlignment(SwingConstants.CENTER);
		footerBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		footerBox.add(footerLabel, BorderLayout.NORTH);
		footerBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		dialogPanel.add(footerBox, BorderLayout.NORTH);
		Box closeBox = Box.createHorizontalBox();
		closeBox.add(Box.createHorizontalGlue());
		closeBox.add(this.closeButton);
		closeBox.add(Box.createHorizontalGlue());
		dialogPanel.add(closeBox, BorderLayout.SOUTH);
		// Listeners are attached only after the combo boxes are filled, so the addItem calls above
		// never reach actionPerformed.
		this.deviceBox.addActionListener(this);
		this.loadButton.addActionListener(this);
		this.addButton.addActionListener(this);
		this.replaceButton.addActionListener(this);
		this.deleteButton.addActionListener(this);
		this.closeButton.addActionListener(this);
		addWindowListener(new EventFrameWindowListener(this));
		setTitle(messages.getString("EventFrame.Title"));
		JScrollPane mainWindowScroller = new JScrollPane(dialogPanel);

		add(mainWindowScroller);
		pack();
		setIconImage(new ImageIcon(getClass().getResource(
				"/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage());
		setLocationRelativeTo(null);
		// Shown from inside the constructor, so creating an EventFrame is enough to open it.
		setVisible(true);
	}

	/**
	 * Joins all rows with "; " and stores them under the address plus "EventList", so rows A and B
	 * become "A; B". An empty list removes the key instead, and the next build then sees the
	 * "NULL" default and starts empty.
	 */
	private void saveEventList() {
		StringBuffer events = new StringBuffer("");
		for (int i = 0; i < this.eventListModel.getSize(); i++) {
			events.append((String) this.eventListModel.getElementAt(i));
			if (i < this.eventListModel.getSize() - 1) {
				events.append("; ");
			}
		}
		if (this.eventListModel.getSize() > 0) {
			this.settings.setProperty(this.address + "EventList", events
					.toString());
		} else {
			this.settings.remove(this.address + "EventList");
		}
	}

	/**
	 * Copies the selected entry back into the editing widgets; does nothing when no row is
	 * selected.
	 */
	final void loadSelectedEvent() {
		int index = this.eventList.getSelectedIndex();
		if (index != -1) {
			// Entries have the form "ACTION: device: STATE: stateListener"
			String event = (String) this.eventList.getSelectedValue();
			// Each step takes the text before the next ": " and drops it together with the
			// separator, so an entry needs at least three separators. The state listener is
			// everything after the third separator and may itself contain ": ". Example: "VISIBLE:
			// Lamp: FALSE: a: b" gives VISIBLE, Lamp, FALSE and "a: b".
			String action = event.substring(0, event.indexOf(": "));
			event = event.substring(event.indexOf(": ") + 2);
			String device = event.substring(0, event.indexOf(": "));
			event = event.substring(event.indexOf(": ") + 2);
			String eventState = event.substring(0, event.indexOf(": "));
			String stateListener = event.substring(event.indexOf(": ") + 2);
			// UNVISIBLE, ENABELD and UNENABELD select the same entries as INVISIBLE, ENABLE and
			// DISABLE. Any other action leaves actionBox unchanged.
			if (action.equals("ACTION")) {
				this.actionBox.setSelectedIndex(0);
			} else if (action.equals("VISIBLE")) {
				this.actionBox.setSelectedIndex(1);
			} else if (action.equals("INVISIBLE")) {
				this.actionBox.setSelectedIndex(2);
			} else if (action.equals("UNVISIBLE")) {
				this.actionBox.setSelectedIndex(2);
			} else if (action.equals("ENABLE")) {
				this.actionBox.setSelectedIndex(3);
			} else if (action.equals("ENABELD")) {
				this.actionBox.setSelectedIndex(3);
			} else if (action.equals("DISABLE")) {
				this.actionBox.setSelectedIndex(4);
			} else if (action.equals("UNENABELD")) {
				this.actionBox.setSelectedIndex(4);
			}
			// Any state other than exactly TRUE selects FALSE.
			if (eventState.equals("TRUE")) {
				this.stateBox.setSelectedIndex(0);
			} else {
				this.stateBox.setSelectedIndex(1);
			}
			// The device is selected first so that, when its name is in the box, the panel fetched
			// by the selected index below is that device's panel.
			this.deviceBox.setSelectedItem(device);
			((DeviceStatePanel) this.cardPanel.getComponent(this.deviceBox
					.getSelectedIndex())).setStateListener(stateListener);
			CardLayout cl = (CardLayout) (this.cardPanel).getLayout();
			cl.show(this.cardPanel, device);
		}
	}

	/**
	 * Deletes the selected row, then selects whatever row now holds that index, so repeated
	 * deletes walk down the list; then it saves. Does nothing when no row is selected.
	 */
	final void removeSelectedEvent() {
		int index = this.eventList.getSelectedIndex();
		if (index != -1) {
			this.eventListModel.remove(index);
			this.eventList.setSelectedIndex(index);
			this.eventList.ensureIndexIsVisible(index);
			saveEventList();
		}
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		// Changing the device only switches the visible card; the chosen device is read again when
		// an event is built.
		if (o == this.deviceBox) {
			CardLayout cl = (CardLayout) (this.cardPanel).getLayout();
			cl.show(this.cardPanel, (String) this.deviceBox.getSelectedItem());
		} else if (o == this.loadButton) {
			loadSelectedEvent();
		} else if (o == this.addButton || o == this.replaceButton) {
			// Before the list changes, collects the distinct device names already in use by
			// reading the second field of each row. This decides below whether the button still
			// has to be registered on the chosen device.
			ArrayList deviceNames = new ArrayList();
			for (int i = 0; i < this.eventListModel.getSize(); i++) {
				String eventString = (String) this.eventListModel
						.getElementAt(i);
				eventString = eventString.substring(eventString.indexOf(": ")
						+ 2);
				String deviceName = eventString.substring(0, eventString
						.indexOf(": "));
				if (!deviceNames.contains(deviceName)) {
					deviceNames.add(deviceName);
				}
			}
			// Builds the entry from the widgets. Example: actionBox index 2, device Lamp, stateBox
			// index 1 and panel listener L1 give "INVISIBLE: Lamp: FALSE: L1".
			int index = this.actionBox.getSelectedIndex();
			String action = "";
			switch (index) {
			case 0:
				action = "ACTION";
				break;
			case 1:
				action = "VISIBLE";
				break;
			case 2:
				action = "INVISIBLE";
				break;
			case 3:
				action = "ENABLE";
				break;
			case 4:
				action = "DISABLE";
				break;
			}
			StringBuffer event = new StringBuffer(action);
			event.append(": ").append(
					(String) this.deviceBox.getSelectedItem());
			event.append(": ");
			if (this.stateBox.getSelectedIndex() == 0) {
				event.append("TRUE");
			} else {
				event.append("FALSE");
			}
			event.append(": ").append(
					((DeviceStatePanel) this.cardPanel
							.getComponent(this.deviceBox.getSelectedIndex()))
							.getStateListener());
			// Add, or replace with no selection, appends at the end. Replace with a selection
			// swaps the entry in place and keeps its position.
			index = this.eventList.getSelectedIndex();
			if (index == -1 || o == this.addButton) {
				this.eventListModel.addElement(event.toString());
				index = this.eventListModel.getSize() - 1;
			} else if (o == this.replaceButton) {
				this.eventListModel.removeElementAt(index);
				this.eventListModel.insertElementAt(event.toString(), index);
			} else {
				this
						.eventListModel.insertElementAt(event.toString(),
								++index);
			}
			// Selects and scrolls to the new or replaced row, then saves the whole list.
			this.eventList.setSelectedIndex(index);
			this.eventList.ensureIndexIsVisible(index);
			saveEventList();
			// addStateListener is called only when no earlier row named this device, and only on
			// the first device whose name matches.
			if (!deviceNames.contains((String) this.deviceBox
					.getSelectedItem())) {
				for (TeldeLinDevice device : (ArrayList<TeldeLinDevice>) this.devices) {
					if (device.getName().equals(
							(String) this.deviceBox.getSelectedItem())) {
						device.addStateListener(this.button);
						break;
					}
				}
			}
		} else if (o == this.deleteButton) {
			removeSelectedEvent();
		} else if (o == this.closeButton) {
			close();
		}
	}

	/**
	 * Hides and disposes the frame, then calls the button's clearTimerDialog. OpenEventFrameAction
	 * reuses the button's timerDialog for as long as that field is non-null. Both the close button
	 * and the window's close box end here.
	 */
	public final void close() {
		setVisible(false);
		dispose();
		this.button.clearTimerDialog();
	}
}
