package de.solrotix.teldelin.components.multistatusfield;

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
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

/**
 * dialog for creating a list of state the component reacts to
 */
public final class StateFrame extends JFrame implements ActionListener {

    /**
     * the button for loading the selected state in the main panel
     */
    private JButton loadButton;

    /**
     * the button for appending a new unused state at the end of the list
     */
    private JButton addButton;

    /**
     * the button that should replace the selected state with a new state name
     */
    private JButton replaceButton;

    /**
     * the button for removing the selected state
     */
    private JButton deleteButton;

    /**
     * the button for closing this frame
     */
    private JButton closeButton;

    /**
     * the box for negation of the state handled by the frame
     */
    private JCheckBox negation;

    /**
     * the list showing the states in a preview of the order they would be if a
     * new state would be appended
     */
    JList list;

    /**
     * the listmodel of the list
     */
    private DefaultListModel listModel;

    /**
     * the main panel of this frame showing the state listeners of the device
     */
    private JPanel cards;

    /**
     * the combobox with device selection
     */
    private JComboBox deviceBox;

    /**
     * owner of this frame
     */
    private MultiStatusField owner;

    /**
     * settings of the application
     */
    private Settings settings;

    /**
     * list of devices of this field
     */
    private ArrayList devices;

    /**
     * address of this MultiStatusField, parsed on creation
     */
    private String address;

    /**
     * name of this MultiStatusField, parsed on creation
     */
    private String name;

    /**
     * simple constructor
     * 
     * @param owner
     *            the component that creates and owns this frame
     * @param settings
     *            the applications <code>Settings</code> containing all settings
     *            set for the whole application
     * @param devices
     *            the devices this component is connected to sorted by device in
     *            main file
     */
    public StateFrame(final MultiStatusField owner, final Settings settings, final ArrayList devices) {
        this.owner = owner;
        this.settings = settings;
        this.devices = devices;
        // name and address of this save because name is not
        // written in external config file at calling delete()
        name = this.owner.getName();
        // Every StateList read and write in this frame uses this captured address.
        address = this.owner.getAddress();
        buildUi();
    }

    /**
     * initializing and building of the UI
     */
    private void buildUi() {
        final ResourceBundle bundle = owner.a();
        // view of state chain
        listModel = new DefaultListModel();
        // create everything
        // labels
        // state selection label
        final JLabel label1 = new JLabel(
                bundle.getString("StatusFrame.Label.Device"));
        // combobox to select device
        deviceBox = new JComboBox();
        // The combo items and the cards are added in the same device order, so a combo index is
        // also a card index. loadSelectedState and actionPerformed rely on this through
        // cards.getComponent(getSelectedIndex()).
        for (final Iterator it = devices.iterator(); it.hasNext();) {
            // add name of device to the selection box
            final TeldeLinDevice device = (TeldeLinDevice) it.next();
            deviceBox.addItem(device.getName());
        }
        // checkboxes negation
        negation = new JCheckBox(bundle.getString("StatusFrame.Button.Negation"));
        // buttons
        loadButton = new JButton(bundle.getString("StatusFrame.Button.LoadState"));
        addButton = new JButton(bundle.getString("StatusFrame.Button.AddState"));
        replaceButton = new JButton(bundle.getString("StatusFrame.Button.ReplaceState"));
        deleteButton = new JButton(bundle.getString("StatusFrame.Button.DelState"));
        closeButton = new JButton(bundle.getString("StatusFrame.Button.FrameClose"));
        // resize
        final Dimension standardSize = new Dimension(150, 35);
        deviceBox.setPreferredSize(standardSize);
        negation.setPreferredSize(standardSize);
        loadButton.setPreferredSize(standardSize);
        addButton.setPreferredSize(standardSize);
        replaceButton.setPreferredSize(standardSize);
        deleteButton.setPreferredSize(standardSize);
        closeButton.setPreferredSize(standardSize);
        label1
                .setMaximumSize(new Dimension(1500, 22));
        // all others use preferred width of 150, standard height of 35 and
        // maximum width of 1500
        final Dimension buttonSize = new Dimension(1500, 35);
        deviceBox.setMaximumSize(buttonSize);
        negation.setMaximumSize(buttonSize);
        loadButton.setMaximumSize(buttonSize);
        addButton.setMaximumSize(buttonSize);
        replaceButton.setMaximumSize(buttonSize);
        deleteButton.setMaximumSize(buttonSize);
        // The close button's maximum is the standard size, so it stays 150 wide while the other
        // controls may stretch to 1500.
        closeButton.setMaximumSize(standardSize);
        // load, add, replace and delete button centered
        loadButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        addButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        replaceButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        deleteButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        // set up and load state list
        final String stateList = settings.getProperty(address + "StateList", "NULL");
        if (!stateList.equals("NULL")) {
            // The split is the same one the owner uses, so the list shows exactly the entries the
            // field listens to.
            final String[] states = stateList.split("\\s*;\\s*");
            for (final String state : states) {
                listModel.addElement(state);
            }
        }
        // left panel containing list of states
        final JPanel p_state = new JPanel();
        p_state.setLayout(new BorderLayout());
        list = new JList(listModel);
        // The maximum size is taken from the preferred size at this point, while the model already
        // holds the loaded entries.
        list.setMaximumSize(list.getPreferredSize());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setLayoutOrientation(JList.VERTICAL);
        // add input listeners
        list.addKeyListener(new ListKeyListener(this));
        list.addMouseListener(new ListMouseListener(this));
        final JScrollPane listScroller = new JScrollPane(list);
        // The width is fixed at 180, and the height is kept from the scroll pane's own preferred
        // height.
        listScroller.setPreferredSize(new Dimension(180,
                        (int) listScroller.getPreferredSize().getHeight()));
        // put the scroll pane in a container
        p_state.add(listScroller, BorderLayout.CENTER);
        // right panel for extended state listener configuration
        cards = new JPanel(new CardLayout());
        // initialize cardslayout
        for (final Iterator it = devices.iterator(); it.hasNext();) {
            // add panel of current device to the CardLayout
            final TeldeLinDevice device = (TeldeLinDevice) it.next();
            // Each card is named after its device so CardLayout.show can find it by name. Each
            // state panel must be a JPanel and also a DeviceStatePanel, because both casts are
            // used.
            cards.add((JPanel) device.getStatePanel(), device.getName());
        }
        final JScrollPane sideScroller = new JScrollPane(cards);
        // panel for negation and buttons
        final Box p_buttons = Box.createVerticalBox();
        p_buttons.add(loadButton);
        p_buttons.add(Box.createVerticalStrut(5));
        p_buttons.add(addButton);
        p_buttons.add(replaceButton);
        p_buttons.add(deleteButton);
        // add everything to side panel
        // align everything to the left
        label1.setAlignmentX(LEFT_ALIGNMENT);
        deviceBox.setAlignmentX(LEFT_ALIGNMENT);
        sideScroller.setAlignmentX(LEFT_ALIGNMENT);
        negation.setAlignmentX(LEFT_ALIGNMENT);
        p_buttons.setAlignmentX(LEFT_ALIGNMENT);
        final Box p_menu = Box.createVerticalBox();
        p_menu.add(label1);
        p_menu.add(deviceBox);
        p_menu.add(Box.createVerticalStrut(10));
        p_menu.add(sideScroller);
        p_menu.add(Box.createVerticalStrut(10));
        p_menu.add(negation);
        p_menu.add(Box.createVerticalStrut(5));
        p_menu.add(p_buttons);
        p_menu.add(Box.createVerticalStrut(5));
        // combine left and right panel to one and provide resize possibility
        final JSplitPane splitPane = new JSplitPane();
        // When the split pane grows, the left list gets 80 percent of the extra width.
        splitPane.setResizeWeight(0.8);
        splitPane.setLeftComponent(listScroller);
        splitPane.setRightComponent(p_menu);
        // configuration panel organization
        p_state.add(splitPane, BorderLayout.CENTER);
        // title label of this dialog
        final Box topBar = Box.createVerticalBox();
        final JLabel title = new JLabel("<html><b>" + address + " - "
                + name + "<html>");
        title.setHorizontalAlignment(JLabel.CENTER);
        topBar.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
        topBar.add(title, BorderLayout.NORTH);
        topBar.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
        // add title bar to dialog
        p_state.add(topBar, BorderLayout.NORTH);
        // add close button panel to bottom of dialog
        final Box b_bottom = Box.createHorizontalBox();
        b_bottom.add(Box.createHorizontalGlue());
        b_bottom.add(closeButton);
        b_bottom.add(Box.createHorizontalGlue());
        p_state.add(b_bottom, BorderLayout.SOUTH);
        // add action listeners
        deviceBox.addActionListener(this);
        loadButton.addActionListener(this);
        addButton.addActionListener(this);
        replaceButton.addActionListener(this);
        deleteButton.addActionListener(this);
        closeButton.addActionListener(this);
        // add window listener to this frame
        addWindowListener(new WindowCloser(this));
        // set title of this frame
        setTitle(bundle.getString("StatusFrame.Title"));
        // set components for dialog
        getContentPane().add(new JScrollPane(p_state));
        // Packing comes first so that centering uses the final size, and the frame becomes visible
        // only after that.
        this.pack();
        // set icon for window managers
        this.setIconImage((new ImageIcon(getClass().getResource(
                "/de/solrotix/teldelin/resources/homeVisuPic.gif"))).getImage());
        this.setLocationRelativeTo(null);
        this.setVisible(true);
    }

    /**
     * creates state string and saves it to the settings
     */
    private void saveStates() {
        // states sorting
        final StringBuffer stateString = new StringBuffer("");
        // The entries are joined with "; ". For example, ["Lamp: on", "Pump: !running"] becomes
        // "Lamp: on; Pump: !running", which the owner's split reads back.
        for (int i = 0; i < listModel.getSize(); i++) {
            stateString.append((String) listModel.getElementAt(i));
            if (i < listModel.getSize() - 1) {
                stateString.append("; ");
            }
        }
        // write back if not empty, else empty string would be seen as 1 state
        if (listModel.getSize() > 0) {
            settings.setProperty(
                            address + "StateList", stateString.toString());
        } else {
            // With the key removed, readers fall back to the "NULL" default and treat the list as
            // empty.
            settings.remove(address + "StateList");
        }
    }

    /**
     * loads the selected state of the list into the device panel and the
     * negation box
     */
    final void loadSelectedState() {
        final int index = list.getSelectedIndex();
        // take over selections if something is selected
        if (index != -1) {
            // set dialog to current state
            boolean negationSettings = false;
            final String element = (String) list.getSelectedValue();
            // The same "device: [!]state" parsing as in the owner; an entry without ": " throws
            // here.
            final String deviceName = element.substring(0, element.indexOf(": "));
            String stateName = element.substring(element.indexOf(": ") + 2);
            if (stateName.startsWith("!")) {
                negationSettings = true;
                stateName = stateName.substring(1);
            }
            // set negation according to loaded state, select correct state
            if (negationSettings) {
                negation.setSelected(true);
            } else {
                negation.setSelected(false);
            }
            // Selecting by name moves the combo index, and that index picks the matching card in
            // the next step.
            deviceBox.setSelectedItem(deviceName);
            ((DeviceStatePanel) cards.getComponent(deviceBox
                    .getSelectedIndex())).setStateListener(stateName);
            // show loaded device settings
            final CardLayout cl = (CardLayout) (cards.getLayout());
            cl.show(cards, deviceName);
        }
    }

    /**
     * removes the selected element from the statelist
     * 
     */
    final void removeSelectedState() {
        final int index = list.getSelectedIndex();
        if (index != -1) {
            // After removal the same index points to the entry that followed. If the last entry
            // was removed, the index is past the end, JList ignores it, and nothing stays
            // selected.
            listModel.remove(index);
            list.setSelectedIndex(index);
            list.ensureIndexIsVisible(index);
            // refresh properties
            saveStates();
        }
    }

    /**
     * event handling method
     * 
     * @param e
     *            the <code>EVENT</code> that is occured
     */
    public final void actionPerformed(final ActionEvent e) {
        // identify the source of the action
        final Object src = e.getSource();
        if (src == deviceBox) {
            final CardLayout cl = (CardLayout) (cards.getLayout());
            // show states of current device
            cl.show(cards, (String) deviceBox.getSelectedItem());
        } else if (src == loadButton) {
            loadSelectedState();
            // add a new unlisted state
        } else if (src == addButton || src == replaceButton) {
            // get list of all already existing devices
            final ArrayList devicesNames = new ArrayList();
            for (int i = 0; i < listModel.getSize(); i++) {
                final String entry = (String) listModel.getElementAt(i);
                final String devicename = entry.substring(0, entry.indexOf(": "));
                if (!devicesNames.contains(devicename)) {
                    devicesNames.add(devicename);
                }
            }
            // get state listener from picked device panel
            final StringBuffer element = new StringBuffer((String) deviceBox.getSelectedItem());
            element.append(": ");
            // include negation if should be enabled
            if (negation.isSelected()) {
                element.append("!");
            }
            // append device state listener
            element.append(((DeviceStatePanel) cards.getComponent(deviceBox
                    .getSelectedIndex())).getStateListener());
            // append new state to list or if selected item activated, replace
            // or insert after it
            int index = list.getSelectedIndex();
            // Add always appends, and so does Replace when nothing is selected. Replace with a
            // selection puts the new entry where the selected one was.
            if ((index == -1) || (src == addButton)) {
                listModel.addElement(element.toString());
                index = listModel.getSize() - 1;
            } else {
                // if action performed by "Replace State" button, replace
                // selected state
                if (src == replaceButton) {
                    listModel.removeElementAt(index);
                } else {
                    // indexnumber for insertAfterCurrent, based 1
                    index++;
                }
                listModel.insertElementAt(element.toString(), index);
            }
            // state list selection
            list.setSelectedIndex(index);
            list.ensureIndexIsVisible(index);
            // refresh properties
            saveStates();
            // device already inserted as listener?
            if (!devicesNames.contains((String) deviceBox.getSelectedItem())) {
                // no: add device as stateListener
                for (final Iterator it = devices.iterator(); it.hasNext();) {
                    // check if the device is the selected one, then add
                    final TeldeLinDevice device = (TeldeLinDevice) it.next();
                    if (device.getName().equals(
                            (String) deviceBox.getSelectedItem())) {
                        // Subscribing here lets the new entry take effect at once, without another
                        // init on the field.
                        device.addStateListener(owner);
                        break;
                    }
                }
            }
        } else if (src == deleteButton) {
            removeSelectedState();
            // close this frame
        } else if (src == closeButton) {
            close();
        }
    }

    /**
     * performs closing of this frame and clearing of reference in belonging
     * field
     */
    public final void close() {
        // The owner's reference is cleared last, after the frame is disposed, so the next menu
        // choice creates a fresh frame.
        setVisible(false);
        dispose();
        owner.clearStateFrame();
    }

}
