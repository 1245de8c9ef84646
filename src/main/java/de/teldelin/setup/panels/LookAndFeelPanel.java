/*
 * Builds a setup panel that lets the user pick one of five built-in Swing look and feels with
 * radio buttons, or type a look-and-feel class name, and applies the choice at once. The
 * constructor reads the stored "lookAndFeel" key from Settings to preselect a button or fill the
 * text field. actionPerformed writes the new key back, installs the matching class through
 * UIManager and repaints the settings frame. It then disposes and reshows that frame so its
 * decoration mode matches the new look and feel.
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
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * The panel of the Look and Feel Configuration.
 *
 */
public final class LookAndFeelPanel extends JPanel implements ActionListener {
    /**
     * One radio button per built-in look and feel; actionPerformed tells them apart by comparing
     * the event source against these references.
     */
    private JRadioButton metalButton;
    private JRadioButton motifButton;
    private JRadioButton windowsButton;
    private JRadioButton nimbusButton;
    private JRadioButton gtkButton;
    /**
     * Holds a free-form look-and-feel class name. Pressing Enter in it fires actionPerformed, and
     * it is prefilled when the stored key matches none of the five short names.
     */
    private JTextField customLookAndFeelField;

    /**
     * Source of localized messages, of the stored "lookAndFeel" key and of the frame that is
     * rebuilt after a change.
     */
    private Settings settings;

    /**
     * Creates a LookAndFeelPanel.
     * 
     * @param settings The referenced settings
     */
    public LookAndFeelPanel(final Settings settings) {
        super();
        this.settings = settings;
        ResourceBundle messages = this.settings.getMessages();
        
        Font f;
        // Falls back to this panel's own font when the current look and feel defines no
        // titled-border font.
        if ((f = UIManager.getDefaults().getFont("TitledBorder.font")) == null) {
            f = this.getFont();
        }
        // The panel title is drawn bold and four points larger, so a 12-point border font gives a
        // 16-point header.
        Font headerFont = new Font(f.getName(), Font.BOLD, f.getSize() + 4);

        Box settingBox = Box.createVerticalBox();

        JLabel lafLabel = new JLabel(messages.getString("Setup.LookAndFeel.Label.Choose")); 

        ButtonGroup lafButtonGroup = new ButtonGroup();
        metalButton = new JRadioButton(messages.getString("Setup.LookAndFeel.Button.Metal"));
        windowsButton = new JRadioButton(messages.getString("Setup.LookAndFeel.Button.Windows"));
        motifButton = new JRadioButton(messages.getString("Setup.LookAndFeel.Button.Motif"));
        nimbusButton = new JRadioButton(messages.getString("Setup.LookAndFeel.Button.Nimbus"));
        gtkButton = new JRadioButton(messages.getString("Setup.LookAndFeel.Button.GTK"));
        String laf = settings.getProperty("lookAndFeel");
        
        JLabel mylafLabel = new JLabel(messages.getString("Setup.LookAndFeel.Label.MyLookAndFeel")); 
        customLookAndFeelField = new JTextField();
        // Caps the field size so the vertical Box does not stretch it to the full panel width or
        // height.
        customLookAndFeelField.setMaximumSize(new Dimension(300, 35));
        // Maps the stored short key to its button. Any other value, such as a full class name
        // saved from the text field, goes into the field and leaves every button unselected.
        if (laf.equals("windows")) {
            windowsButton.setSelected(true);
        } else if (laf.equals("motif")) {
            motifButton.setSelected(true);
        } else if (laf.equals("nimbus")) {
            nimbusButton.setSelected(true);
        } else if (laf.equals("gtk")) {
            gtkButton.setSelected(true);
        } else if (laf.equals("metal")) {
            metalButton.setSelected(true);
        } else {
            customLookAndFeelField.setText(laf);
        }
        
        // Adding the buttons to one group makes their selection exclusive; at most one of them was
        // preselected above.
        lafButtonGroup.add(metalButton);
        lafButtonGroup.add(motifButton);
        lafButtonGroup.add(windowsButton);
        lafButtonGroup.add(nimbusButton);
        lafButtonGroup.add(gtkButton);
        
        lafLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        metalButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        windowsButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        motifButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        nimbusButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        gtkButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        mylafLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        customLookAndFeelField.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        settingBox.add(Box.createVerticalStrut(10));
        settingBox.add(lafLabel);
        settingBox.add(Box.createVerticalStrut(10));
        settingBox.add(metalButton);
        settingBox.add(windowsButton);
        settingBox.add(motifButton);
        settingBox.add(nimbusButton);
        settingBox.add(gtkButton);
        
        settingBox.add(Box.createVerticalStrut(10));
        settingBox.add(mylafLabel);
        settingBox.add(Box.createVerticalStrut(5));
        settingBox.add(customLookAndFeelField);
        
        settingBox.add(Box.createVerticalGlue());
        
        // A horizontal strut and trailing glue keep the vertical settings box at the left edge, 10
        // pixels in from the border.
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), 
                messages.getString("Setup.LookAndFeel.Title"), 
                TitledBorder.CENTER, 
                TitledBorder.TOP, 
                headerFont));
        this.add(Box.createHorizontalStrut(10));
        this.add(settingBox);
        this.add(Box.createHorizontalGlue());
        
        // Clicks on any button and Enter in the text field all land in actionPerformed below.
        metalButton.addActionListener(this);
        windowsButton.addActionListener(this);
        motifButton.addActionListener(this);
        nimbusButton.addActionListener(this);
        gtkButton.addActionListener(this);
        customLookAndFeelField.addActionListener(this);

    }
    @Override
    public final void actionPerformed(final ActionEvent evt) {
        Object src = evt.getSource();
        // Kept so the key can be restored if installing the new look and feel fails.
        String previousLaf = settings.getProperty("lookAndFeel");
        // Each source branch below overwrites this default before it is used, and the class is
        // only applied for those six sources.
        String lafClass = "javax.swing.plaf.metal.MetalLookAndFeel";
        if (src == metalButton) {
            lafClass = "javax.swing.plaf.metal.MetalLookAndFeel";
            settings.setProperty("lookAndFeel", "metal");
        } else if (src == motifButton) {
            lafClass = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
            settings.setProperty("lookAndFeel", "motif");
        } else if (src == windowsButton) {
            lafClass = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
            settings.setProperty("lookAndFeel", "windows");
        } else if (src == nimbusButton) {
            lafClass = "javax.swing.plaf.nimbus.NimbusLookAndFeel";
            settings.setProperty("lookAndFeel", "nimbus");
        } else if (src == gtkButton) {
            lafClass = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
            settings.setProperty("lookAndFeel", "gtk");
        } else if (src == customLookAndFeelField) {
            lafClass = customLookAndFeelField.getText();
            settings.setProperty("lookAndFeel", lafClass);
        }
        
        // Events from any other source leave the look and feel, the stored key and the frame
        // untouched.
        if (src == metalButton || src == motifButton || src == windowsButton
                 || src == nimbusButton || src == gtkButton
                 || src == customLookAndFeelField) {
            try {
                // The key is stored before this call. If setLookAndFeel throws, the previous key is
                // restored, the frame is not rebuilt and the previous look and feel stays active.
                UIManager.setLookAndFeel(lafClass);
                SwingUtilities.updateComponentTreeUI(settings.getFrame());
            } catch (Exception e) {
                settings.setProperty("lookAndFeel", previousLaf);
                // The error dialog shows the exception text under the panel's localized title, and
                // the early return skips the frame rebuild.
                JOptionPane.showMessageDialog(this, e.toString(),
                        settings.getMessages().getString("Setup.LookAndFeel.Title"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Frames and dialogs created afterward get decorations painted by the look and feel
            // exactly when it can supply them; these flags are global.
            if (UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
                JFrame.setDefaultLookAndFeelDecorated(true);
                JDialog.setDefaultLookAndFeelDecorated(true);
            } else {
                JFrame.setDefaultLookAndFeelDecorated(false);
                JDialog.setDefaultLookAndFeelDecorated(false);
            }
            
            JFrame frame; 
            // The frame is disposed before its decoration changes, because setUndecorated is only
            // allowed while a frame is not displayable. A null frame skips the rebuild.
            if ((frame = settings.getFrame()) != null) {
                frame.setVisible(false);
                frame.dispose();
                
                // With "frameUndecorated" set, the frame gets no title bar at all: native
                // decorations are removed and, where the look and feel paints its own, that style
                // is set to NONE.
                if (settings.getPropertyBoolean("frameUndecorated")) {
                    if (UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
                        frame.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
                    }
                    frame.setUndecorated(true);
                } else {
                    // Otherwise a look and feel that paints its own title bar replaces the native
                    // one, so the native frame is undecorated while the root pane uses the FRAME
                    // style. Other look and feels keep native decorations.
                    if (UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
                        frame.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
                        frame.setUndecorated(true);
                    } else {
                        frame.setUndecorated(false);
                    }
                }
                
                frame.setVisible(true);
                // Called after setVisible because a buffer strategy can only be created on a
                // displayable frame.
                frame.createBufferStrategy(1);
            }
        }

    }
}
