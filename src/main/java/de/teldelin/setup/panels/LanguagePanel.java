package de.teldelin.setup.panels;

import de.solrotix.utilities.config.Settings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * LanguagePanel
 * 
 * This panel contains the GUI elements for the language selection.
 * 
 */
@SuppressWarnings("serial")
public final class LanguagePanel
       extends    JPanel
       implements ActionListener {


  //
  // Members
  //

  /**
   * The comboBox for the language selection.
   */
  private JComboBox   languageBox;

  /**
   * The <code>Settings</code> object.
   */
  private Settings settings;


  //
  // Constructor
  //

  /**
   * Konstruktor.
   * 
   * @param set the <code>Settings</code> object
   */
  public LanguagePanel(final Settings set) {
    super();

    this.settings = set;
    ResourceBundle messages = settings.getMessages();

    Font titleFont = UIManager.getDefaults().getFont("TitledBorder.font");
    if (titleFont == null) titleFont = this.getFont();
    Font ft = new Font(titleFont.getName(), Font.BOLD, titleFont.getSize() + 4);

    JLabel languageLabel = new JLabel(messages.getString("Setup.Language.Label.Language"));
    this.languageBox  = new JComboBox();


    // Check existing language files
    File  dir  = new File(System.getProperty("user.dir"));
    // Only the working directory itself is scanned, not its subfolders.
    File[] files = dir.listFiles();


    // get all language files in this folder
    String entry;
    for (File file : files) {
      entry = file.getName();
      // A name counts when it ends in .lng in any letter case and has something before that
      // suffix. The suffix is cut off, so English.LNG is listed as English, and a file named only
      // .lng is skipped.
      if (entry.length() > 4 && entry.substring(entry.length() - 4).toLowerCase().equals(".lng")) {
        // Add all language files to combobox
        this.languageBox.addItem(entry.substring(0, entry.length() - 4));
      }
    }

    // Set last combobox size
    this.languageBox.setMaximumSize(new Dimension(200, 30));

    // Set default
    String language = this.settings.getProperty("language");
    // If no file matches the stored language, the box keeps its current entry. The listener is
    // added only afterwards, so this initial selection does not write back to the settings.
    this.languageBox.setSelectedItem(language);

    // Set language message and message Font
    Object[]      args = {new String("homeVisu")};
    // The product name is passed to the pattern as argument 0.
    MessageFormat mf   = new MessageFormat(messages.getString("Setup.Language.Message.Language"));
    JLabel  languageMessage = new JLabel(mf.format(args));


    // Aligments
    languageLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    this.languageBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    languageMessage.setAlignmentX(Component.LEFT_ALIGNMENT);


    // Combine Box
    Box outerBox = Box.createVerticalBox();
    outerBox.setAlignmentX(Component.LEFT_ALIGNMENT);

    outerBox.add(Box.createVerticalStrut(10));
    outerBox.add(languageLabel);
    outerBox.add(Box.createVerticalStrut(5));
    outerBox.add(this.languageBox);
    outerBox.add(Box.createVerticalStrut(20));
    outerBox.add(languageMessage);
    outerBox.add(Box.createVerticalGlue());

    this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    this.setBorder(BorderFactory.createTitledBorder(
    		BorderFactory.createEtchedBorder(),
        messages.getString("Setup.Language.Title"),
        TitledBorder.CENTER,
        TitledBorder.TOP,
        ft));

    this.add(Box.createHorizontalStrut(10));
    this.add(outerBox);
    this.add(Box.createHorizontalGlue());

    // Listener
    this.languageBox.addActionListener(this);
  }


  //
  // Interface method
  //

  /**
   * Carries out the required action when a component is clicked
   * on (ActionListener).
   *
   * @param ev the <code>ActionEvent</code>
   */
  @Override
  public final void actionPerformed(final ActionEvent ev) {
    Object source = ev.getSource();

    if (source == this.languageBox) {
      // The stored name carries no .lng suffix.
      this.settings.setProperty("language", (String) this.languageBox.getSelectedItem());
    }
  }

  /**
   * Returns the count of available language files.
   * 
   * @return tha count of available language file
   */
  public final int getLanguageCount() {
    // The count reflects the files found when the panel was built; it is not refreshed.
    return this.languageBox.getItemCount();
  }
}
