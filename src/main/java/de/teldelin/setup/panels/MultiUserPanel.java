/*
 * Builds a setup panel for editing an ordered list of PC names, using a text field plus buttons to
 * load, add, replace, delete and move entries in a single-selection list. All edits go through one
 * DefaultListModel. actionPerformed dispatches on the event source, while PcListKeyListener and
 * PcListMouseListener call loadSelected or removeSelected, or clear the selection, from the list
 * itself. An activation checkbox sits above the list area, which starts hidden.
 */
package de.teldelin.setup.panels;

import de.solrotix.utilities.config.Settings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * The panel for configuring multi user mode.
 *
 */
public final class MultiUserPanel extends JPanel implements ActionListener {
    
    /**
     * Created unchecked and disabled in the constructor.
     */
    private JCheckBox activateCheckBox;
    /**
     * Holds the scrolling list and the button column side by side; it starts hidden.
     */
    private JPanel pcListPanel;
    
    /**
     * Package-private so PcListKeyListener can clear its selection.
     */
    JList pcList;
    /**
     * Backing store of pcList. Every insert, removal and move operates on this model, and the list
     * view follows its changes.
     */
    private DefaultListModel listModel;
    private JTextField nameField;
    private JButton loadButton;
    private JButton addButton;
    private JButton replaceButton;
    private JButton deleteButton;
    private JButton upButton;
    private JButton downButton;
    
    private Settings settings;

    /**
     * Creates a new MultiUserPanel.
     * 
     * @param settings The referenced settings
     */
    public MultiUserPanel(final Settings settings) {
        super();
        this.settings = settings;
        ResourceBundle messages = this.settings.getMessages();
        
        Font f;
        if ((f = UIManager.getDefaults().getFont("TitledBorder.font")) == null) {
            f = this.getFont();
        }
        Font headerFont = new Font(f.getName(), Font.BOLD, f.getSize() + 4);

        listModel = new DefaultListModel();

        JLabel pcNameLabel = new JLabel(messages.getString("Setup.MultiUser.Label.NewPC")); 
        nameField = new JTextField();
        nameField.setEditable(true);
        loadButton = new JButton(messages.getString("Setup.MultiUser.Button.LoadPC")); 
        addButton = new JButton(messages.getString("Setup.MultiUser.Button.AddPC")); 
        replaceButton = new JButton(messages.getString("Setup.MultiUser.Button.ReplacePC")); 
        deleteButton = new JButton(messages.getString("Setup.MultiUser.Button.DelPC")); 
        upButton = new JButton(messages.getString("Setup.MultiUser.Button.UpPC")); 
        downButton = new JButton(messages.getString("Setup.MultiUser.Button.DownPC")); 
        // Used as both preferred and maximum size, so BoxLayout keeps all six buttons at 150 by 35
        // instead of stretching them.
        Dimension sameSize = new Dimension(150, 35);
        
        // The label and field get the same 150-pixel width but keep their own preferred height.
        pcNameLabel.setPreferredSize(new Dimension(150, pcNameLabel.getPreferredSize().height));
        nameField.setPreferredSize(new Dimension(150, nameField.getPreferredSize().height));
        loadButton.setPreferredSize(sameSize);
        addButton.setPreferredSize(sameSize);
        replaceButton.setPreferredSize(sameSize);
        deleteButton.setPreferredSize(sameSize);
        upButton.setPreferredSize(sameSize);
        downButton.setPreferredSize(sameSize);
        
        pcNameLabel.setMaximumSize(pcNameLabel.getPreferredSize());
        nameField.setMaximumSize(nameField.getPreferredSize());
        loadButton.setMaximumSize(sameSize);
        addButton.setMaximumSize(sameSize);
        replaceButton.setMaximumSize(sameSize);
        deleteButton.setMaximumSize(sameSize);
        upButton.setMaximumSize(sameSize);
        downButton.setMaximumSize(sameSize);

        // Centered alignment lines up the fixed-width controls in the vertical button column.
        pcNameLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        nameField.setAlignmentX(Component.CENTER_ALIGNMENT);
        loadButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        addButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        replaceButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        deleteButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        upButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        downButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        
        // list of pc names
        pcListPanel = new JPanel();
        pcListPanel.setLayout(new BoxLayout(pcListPanel, BoxLayout.X_AXIS));
        pcListPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        pcList = new JList(listModel);
        // With single selection, getSelectedIndex names the only entry that the handlers act on.
        pcList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        pcList.setLayoutOrientation(JList.VERTICAL);
        // Enter, Delete, Escape and double clicks on the list go through these helper listeners,
        // which call back into this panel.
        pcList.addKeyListener(new PcListKeyListener(this));
        pcList.addMouseListener(new PcListMouseListener(this));
        JScrollPane pcListScrollPane = new JScrollPane(pcList);
        
        pcListPanel.add(pcListScrollPane);
        pcListPanel.add(Box.createHorizontalStrut(10));
        
        // pc add and remove
        Box pcButtonBox = Box.createVerticalBox();
        pcButtonBox.add(pcNameLabel);
        pcButtonBox.add(nameField);
        pcButtonBox.add(Box.createVerticalStrut(20));
        pcButtonBox.add(loadButton);
        pcButtonBox.add(Box.createVerticalStrut(10));
        pcButtonBox.add(addButton);
        pcButtonBox.add(replaceButton);
        pcButtonBox.add(Box.createVerticalStrut(5));
        pcButtonBox.add(deleteButton);
        pcButtonBox.add(Box.createVerticalStrut(5));
        pcButtonBox.add(upButton);
        pcButtonBox.add(downButton);
        pcButtonBox.add(Box.createVerticalStrut(20));
        pcButtonBox.add(Box.createVerticalGlue());
        
        pcListPanel.add(pcButtonBox);
        
        activateCheckBox = new JCheckBox(messages.getString("Setup.MultiUser.Button.Activate"));
        activateCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        activateCheckBox.setSelected(false);
        activateCheckBox.setEnabled(false);
        pcListPanel.setVisible(false);
        
        Box dialogBox = Box.createVerticalBox();
        dialogBox.add(Box.createVerticalStrut(10));
        dialogBox.add(activateCheckBox);
        dialogBox.add(Box.createVerticalStrut(20));
        
        dialogBox.add(pcListPanel);
        
        dialogBox.add(Box.createVerticalGlue());
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), 
                messages.getString("Setup.MultiUser.Title"),
                TitledBorder.CENTER, 
                TitledBorder.TOP, 
                headerFont));
        this.add(Box.createHorizontalStrut(10));
        this.add(dialogBox);
        this.add(Box.createHorizontalGlue());
        
        activateCheckBox.addActionListener(this);
        nameField.addActionListener(this);
        loadButton.addActionListener(this);
        addButton.addActionListener(this);
        replaceButton.addActionListener(this);
        deleteButton.addActionListener(this);
        upButton.addActionListener(this);
        downButton.addActionListener(this);
    }

    /**
     * Copies the selected name into the text field for editing. With no selection, the field keeps
     * whatever was typed.
     */
    final void loadSelected() {
        int index = pcList.getSelectedIndex();
        if (index != -1) {
            nameField.setText(null);
            nameField.setText((String) pcList.getSelectedValue());
        }
    }
    
    /**
     * Deletes the selected entry from the model; with no selection nothing changes.
     */
    final void removeSelected() {
        int index = pcList.getSelectedIndex();
        if (index != -1) {
            listModel.remove(index);
        }
    }
    
    @Override
    public final void actionPerformed(final ActionEvent evt) {
        Object source = evt.getSource();
        int index;
        if (source == loadButton) {
            loadSelected();
        } else if (source == addButton || source == replaceButton || source == nameField) {
            index = pcList.getSelectedIndex();
            if (index == -1) {
                //If no index selected, add to the end
                listModel.addElement(nameField.getText());
                index = listModel.getSize() - 1;
            } else {
                //Replace or add after the selected index
                if (source == replaceButton) {
                    //Replace mode
                    listModel.removeElementAt(index);
                } else {
                    //Add mode, put after selected item
                    index++;
                }
                // For example, with [A, B, C] and B selected (index 1), add inserts X at 2, giving
                // [A, B, X, C]. Replace removes B and inserts X at 1, giving [A, X, C].
                listModel.insertElementAt(nameField.getText(), index);
            }
            //Select replaced or added index
            pcList.setSelectedIndex(index);
            pcList.ensureIndexIsVisible(index);
            
        } else if (source == deleteButton) {
            removeSelected();
            
        } else if (source == upButton) {
            index = pcList.getSelectedIndex();
            if (index != -1) {
                // The entry is taken out and reinserted one slot higher, and the clamp keeps the
                // top entry at index 0. With [A, B, C] and B selected, removal gives [A, C] and
                // insertion at 0 gives [B, A, C].
                String val = (String) listModel.getElementAt(index);
                listModel.remove(index);
                index--;
                if (index < 0) {
                    index = 0;
                }
                listModel.insertElementAt(val, index);
                //Select moved item
                pcList.setSelectedIndex(index);
                pcList.ensureIndexIsVisible(index);
            }
            
        } else if (source == downButton) {
            index = pcList.getSelectedIndex();
            if (index != -1) {
                String val = (String) listModel.getElementAt(index);
                listModel.remove(index);
                index++;
                // After removal the model is one shorter, so the target is clamped to the new
                // size, which is still a valid insertion point at the end. With [A, B, C] and C
                // selected, removal gives [A, B], index 3 is clamped to 2 and C returns to the
                // end.
                if (index > listModel.getSize()) {
                    index = listModel.getSize();
                }
                listModel.insertElementAt(val, index);
                //Select moved item
                pcList.setSelectedIndex(index);
                pcList.ensureIndexIsVisible(index);
            }
        }


    }
}
