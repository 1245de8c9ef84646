/*
 * Builds the settings screen as a split pane: a tree on the left and a CardLayout panel on the
 * right. Each tree node carries a SetupTreeItem that pairs a panel with its label. The constructor
 * builds a program-options branch from fixed panels plus an optional language panel, then a
 * devices branch from each device's own setup subtree. It registers itself as selection listener
 * only after the tree is built. On each selection, valueChanged adds the node's component to the
 * card panel, keyed by its label, and shows that card.
 */
package de.solrotix.teldelin.setup;

import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.teldelin.setup.panels.AdditionalIniPanel;
import de.teldelin.setup.panels.FullScreenPanel;
import de.teldelin.setup.panels.LanguagePanel;
import de.teldelin.setup.panels.LookAndFeelPanel;
import de.teldelin.setup.panels.ModePanel;
import de.teldelin.setup.panels.MultiUserPanel;
import de.teldelin.setup.panels.PaneVersionPanel;
import de.teldelin.setup.panels.PasswordPanel;
import de.teldelin.setup.panels.ResolutionPanel;
import de.teldelin.setup.panels.ServerSettingsPanel;
import de.teldelin.setup.panels.TimerPanel;
import de.solrotix.utilities.config.Settings;
import de.solrotix.utilities.config.SetupTreeItem;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * SetupPanel for the program Settings.
 *
 */
public final class SetupPanel
    extends JPanel
    implements TreeSelectionListener {
    
    /**
     * Gets exactly two children in this order, program options first and device options second;
     * the fixed row index used when expanding the tree relies on that order.
     */
    private DefaultMutableTreeNode rootNode;
    private DefaultTreeModel treeModel;
    private JTree tree;
    /**
     * Cards are keyed by the SetupTreeItem label, so two nodes with the same label share one key.
     */
    private JPanel cardPanel;
    private CardLayout cardLayout;
    private Settings settings;
    private ArrayList devices;
    private Font titleFont;

    /**
     * Standard constructor.
     *
     * @param devices Array with list of all devices that are in setup-panel .
     * @param settings General Settings
     */
    public SetupPanel(ArrayList devices, Settings settings) {
        this.devices = devices;
        this.settings = settings;
        ResourceBundle messages = settings.getMessages();

        setLayout(new BorderLayout());
        cardPanel = new JPanel();
        cardPanel.setLayout(new CardLayout());
        // The empty "Root" card is added first, so a CardLayout shows it until something is
        // selected.
        cardPanel.add(new JPanel(), "Root");
        // The cast holds because the layout was set to a CardLayout two lines above.
        cardLayout = (CardLayout) cardPanel.getLayout();

        // If the look and feel defines no titled-border font, the panel's own font is used as the
        // base.
        titleFont = UIManager.getDefaults().getFont("TitledBorder.font");
        if (titleFont == null) {
            titleFont = getFont();
        }
        // The base is made bold and 4 points larger, for example 12 becomes 16.
        titleFont = new Font(titleFont.getName(), Font.BOLD, titleFont.getSize() + 4);
        
        rootNode = new DefaultMutableTreeNode(new SetupTreeItem(new JPanel(), "homeVisu"));
        DefaultMutableTreeNode devicesSetup, programSetup;
        /* Programm*/
        programSetup = new DefaultMutableTreeNode(new SetupTreeItem(new JPanel(), messages.getString("Setup.ProgramOptions")));
        rootNode.add(programSetup);
        /* Passwort */
        programSetup.add(new DefaultMutableTreeNode(new SetupTreeItem(new PasswordPanel(settings), messages.getString("Setup.Password.Title"))));
        /* Modus */
        programSetup.add(new DefaultMutableTreeNode(new SetupTreeItem(new ModePanel(settings), messages.getString("Setup.Mode.Title"))));
        /* Aufloesung */
        programSetup.add(new DefaultMutableTreeNode(new SetupTreeItem(new ResolutionPanel(settings), messages.getString("Setup.Resolution.Title"))));
        /* Reiter Version */
        programSetup.add(new DefaultMutableTreeNode(new SetupTreeItem(new PaneVersionPanel(settings), messages.getString("Setup.PaneVersion.Title"))));
        /* Servereinstellungen */
        programSetup.add(new DefaultMutableTreeNode(new SetupTreeItem(new ServerSettingsPanel(settings), messages.getString("Setup.Server.Title"))));
        /* Einstellungen fuer mehrere Benutzer */
        programSetup.add(new DefaultMutableTreeNode(new SetupTreeItem(new MultiUserPanel(settings), messages.getString("Setup.MultiUser.Title"))));
        /* Zusaetzliche INI-Einstellungen */
        programSetup.add(new DefaultMutableTreeNode(new SetupTreeItem(new AdditionalIniPanel(settings), messages.getString("Setup.AdditionalINI.Title"))));
        /* Timereinstellungen */
        programSetup.add(new DefaultMutableTreeNode(new SetupTreeItem(new TimerPanel(settings), messages.getString("Setup.Timer.Title"))));
        /* Vollbild */
        programSetup.add(new DefaultMutableTreeNode(new SetupTreeItem(new FullScreenPanel(settings), messages.getString("Setup.FullScreen.Title"))));
        /* Look and Feel */
        programSetup.add(new DefaultMutableTreeNode(new SetupTreeItem(new LookAndFeelPanel(settings), messages.getString("Setup.LookAndFeel.Title"))));
        /* Sprache */
        LanguagePanel languagePanel = new LanguagePanel(settings);
        // The language node is only added when at least one language is available, so the
        // program-options branch can end without it.
        if (languagePanel.getLanguageCount() > 0) {
            programSetup.add(new DefaultMutableTreeNode(new SetupTreeItem(languagePanel, messages.getString("Setup.Language.Title"))));
        }

        /* Geraete Setup */
        devicesSetup = new DefaultMutableTreeNode(new SetupTreeItem(new JPanel(), messages.getString("Setup.DevicesOptions")));
        TeldeLinDevice tmp;
        for (Iterator e = devices.iterator(); e.hasNext();) {
            tmp = (TeldeLinDevice) e.next();
            // Devices whose setup tree is null have no settings and get no node under the devices
            // branch.
            if (tmp.getSetupTree() != null) {
                devicesSetup.add(tmp.getSetupTree());
            }
        }
        rootNode.add(devicesSetup);
        /* Tree mit dem RootNode erstellen */
        treeModel = new DefaultTreeModel(rootNode);
        tree = new JTree(treeModel);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // JTree shows the root expanded, so row 0 is the root and row 1 is its first child, the
        // program-options node.
        tree.expandRow(1); // Programmoptionen
        // getNextMatch searches forward from row 0 for the first row whose text starts with the
        // devices-options label, which locates that node by its localized name.
        tree.expandPath(tree.getNextMatch(messages.getString("Setup.DevicesOptions"), 0, Position.Bias.Forward));

        /* Baum links, die Einstellungen rechts */
        JSplitPane split = new JSplitPane();
        // The tree gets 10 percent of any extra width when the split pane is resized; the settings
        // side gets the rest.
        split.setResizeWeight(0.1);
        split.setLeftComponent(new JScrollPane(tree));
        split.setRightComponent(new JScrollPane(cardPanel));

        /* Titel im Stil eines TitledBorder */
        JLabel title = new JLabel(messages.getString("Setup.Frame.Title"));
        // This adds another 4 points on top of titleFont, so a 12-point base ends at 20 points.
        title.setFont(new Font(titleFont.getName(), Font.BOLD,
                titleFont.getSize() + 4));
        // The color is taken from a freshly created titled border, so the label matches the
        // current look and feel's border titles.
        title.setForeground(BorderFactory.createTitledBorder("").getTitleColor());
        title.setAlignmentX(Component.CENTER_ALIGNMENT);

        /* Platz oben definieren */
        Box tmpPanel = Box.createVerticalBox();
        tmpPanel.add(Box.createVerticalStrut(5));
        tmpPanel.add(title);
        tmpPanel.add(Box.createVerticalStrut(5));

        /* Elemente in das Panel annehmen */
        add(tmpPanel, BorderLayout.NORTH);
        add(split, BorderLayout.CENTER);

        /* Erst das Baumlayout fertigstellen, dann Listener setzen... */
        tree.addTreeSelectionListener(this);
    }
    
    /**
     * Reagiere auf eine Auswahl im Baum und zeige das gewaehlte Element an.
     *
     * @param e TreeSelectionEvent .
     */
    @Override
    public final void valueChanged(TreeSelectionEvent e) {
        TreePath selPath = tree.getSelectionPath();
        // The selection path is null when the selection is cleared, and then the current card
        // stays visible.
        if (selPath == null) {
            return;
        }
        DefaultMutableTreeNode selectionNode = (DefaultMutableTreeNode) selPath.getLastPathComponent();
        // The cast requires every node, including those in device subtrees, to hold a
        // SetupTreeItem as its user object.
        SetupTreeItem tmp = (SetupTreeItem) selectionNode.getUserObject();
        // A component is only added when its node is first selected, not during construction.
        // Re-adding a component that already belongs to cardPanel first removes it from cardPanel,
        // so it is not added twice.
        cardPanel.add(tmp.getComponent(), tmp.toString());
        cardLayout.show(cardPanel, tmp.toString());
    }
}
