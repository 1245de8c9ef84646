/*
 * Provides a settings panel with two checkboxes: one switches the application frame in and out of
 * full-screen mode, the other hides or restores the mouse cursor. Both checkboxes start from the
 * fullScreen and noCursor properties and are disabled when configMode is set. actionPerformed
 * works on the frame and component held by Settings, changes them directly and writes the new
 * state back with setProperty. While full screen is on, Alt+F4 is bound to NoExitAction, which
 * does nothing, and the bindings are removed again on leaving.
 */
package de.teldelin.setup.panels;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.utilities.config.Settings;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
public final class FullScreenPanel
    extends JPanel
    implements ActionListener {


  /**
   * <code>FullScreen</code> CheckBox.
   */
  private JCheckBox fullScreenCheckBox;

  /**
   * No Cursor CheckBox.
   */
  private JCheckBox noCursorCheckBox;

  /**
   * Das <code>Settings</code>-Objekt.
   */
  private Settings settings;


  //
  // Konstruktor
  //

  /**
   * Konstruktor.
   * 
   * @param set das <code>Settings</code>-Objekt
   */

  public FullScreenPanel(final Settings set) {
    super();

    this.settings = set;
    ResourceBundle messages = settings.getMessages();
    settings.isReadOnly();

    // The title font is the look and feel's titled-border font, or this panel's font when none is
    // defined, made bold and 4 points larger.
    Font titleFont = UIManager.getDefaults().getFont("TitledBorder.font");
    if (titleFont == null) titleFont = this.getFont();
    Font ft = new Font(titleFont.getName(), Font.BOLD, titleFont.getSize() + 4);

    // CheckBox
    this.fullScreenCheckBox = new JCheckBox(messages.getString("Setup.FullScreen.Button.FullScreen"));
    this.noCursorCheckBox = new JCheckBox(messages.getString("Setup.Fullscreen.Button.NoCursor"));

    boolean checkIt = this.settings.getPropertyBoolean("fullScreen");
    if (checkIt) this.fullScreenCheckBox.setSelected(true);

    checkIt = this.settings.getPropertyBoolean("noCursor");
    if (checkIt) this.noCursorCheckBox.setSelected(true);

    checkIt = this.settings.getPropertyBoolean("configMode");
    // In config mode both checkboxes keep their stored state but cannot be changed.
    if (checkIt) {
      this.fullScreenCheckBox.setEnabled(false);
      this.noCursorCheckBox.setEnabled(false);
    }

    // Box
    Box outerBox = Box.createVerticalBox();
    outerBox.add(Box.createVerticalStrut(10));
    outerBox.add(this.fullScreenCheckBox);
    outerBox.add(Box.createVerticalStrut(20));
    outerBox.add(this.noCursorCheckBox);
    outerBox.add(Box.createVerticalGlue());

    this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    this.setBorder(BorderFactory.createTitledBorder(
    		BorderFactory.createEtchedBorder(),
        messages.getString("Setup.FullScreen.Title"),
        TitledBorder.CENTER,
        TitledBorder.TOP,
        ft));

    this.add(Box.createHorizontalStrut(10));
    this.add(outerBox);
    this.add(Box.createHorizontalGlue());

    // Listeners
    this.fullScreenCheckBox.addActionListener(this);
    this.noCursorCheckBox.addActionListener(this);
  }

  /**
   * Carries out the required action when a component is clicked
   * on (ActionListener).
   *
   * @param ev the <code>ActionEvent</code>
   */
  @Override
  public final void actionPerformed(final ActionEvent ev) {
    Object source = ev.getSource();

    if (source == this.fullScreenCheckBox) {
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice gd = ge.getDefaultScreenDevice();
      JFrame frame = this.settings.getFrame();
      TeldeLinPanel panel = (TeldeLinPanel) this.settings.getComponent();

      // The direction is taken from whether the default screen already has a full-screen window,
      // not from the checkbox state.
      if (gd.getFullScreenWindow() != null) {
        frame.setVisible(false);
        // Disposing first makes the frame non-displayable, which Swing requires before
        // setUndecorated may be changed.
        frame.dispose();

        LookAndFeel lf = UIManager.getLookAndFeel();
        // Look and feels that draw their own decorations get them back through the root pane;
        // otherwise the native frame border is restored.
        if (lf.getSupportsWindowDecorations()) {
          frame.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
        } else {
          frame.setUndecorated(false);
        }

        if (!this.settings.getPropertyBoolean("frameResizable")) {
          frame.setResizable(false);
        } else {
          frame.setResizable(true);
        }

        // The windowed size comes from the frameSize properties. The position below comes from the
        // framePos properties, or the frame is centered on screen when frameCentered is set.
        frame.setSize(this.settings.getPropertyInt("frameSizeHorizontal"),
                      this.settings.getPropertyInt("frameSizeVertical"));

        gd.setFullScreenWindow(null);

        if (this.settings.getPropertyBoolean("frameCentered")) {
          frame.setLocationRelativeTo(null);
        } else {
          frame.setLocation(this.settings.getPropertyInt("framePosHorizontal"),
                            this.settings.getPropertyInt("framePosVertical"));
        }

        Image iconImage = new ImageIcon(this.getClass().getResource(
            "/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage();
        frame.setIconImage(iconImage);

        frame.setVisible(true);

        // Removing the three Alt+F4 bindings added on entering full screen lets the key close the
        // window again.
        panel.getInputMap(WHEN_FOCUSED).remove(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK));
        panel.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK));
        panel.getInputMap(WHEN_IN_FOCUSED_WINDOW).remove(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK));

        this.settings.setProperty("fullScreen", false);
      } else {
        frame.setVisible(false);
        frame.dispose();

        LookAndFeel lf = UIManager.getLookAndFeel();
        if (lf.getSupportsWindowDecorations()) {
          frame.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
        } else {
          frame.setUndecorated(true);
        }

        frame.setResizable(false);

        // The frame becomes the full-screen window only after it has been undecorated and made
        // non-resizable.
        gd.setFullScreenWindow(frame);

        frame.setVisible(true);

        // Block Alt+F4 while in full screen mode
        panel.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK), "no_exit");
        panel.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK), "no_exit");
        panel.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK), "no_exit");

        // All three input maps point to one action key, so this single action map entry swallows
        // the stroke whichever map matches.
        panel.getActionMap().put("no_exit", new NoExitAction(this));

        this.settings.setProperty("fullScreen", true);
      }
    } else if (source == this.noCursorCheckBox) {
      // A new 1 by 1 ARGB image has all pixels zero and is therefore fully transparent, so the
      // custom cursor with hotspot 0,0 is invisible; unchecking restores the default cursor.
      // Unlike the full-screen branch, this branch reads the checkbox state.
      if (this.noCursorCheckBox.isSelected()) {
        BufferedImage cursorImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Cursor cur = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, new Point(0, 0), "No Cursor");
        this.settings.getComponent().setCursor(cur);

        this.settings.setProperty("noCursor", true);
      } else {
        Cursor cur = new Cursor(Cursor.DEFAULT_CURSOR);
        this.settings.getComponent().setCursor(cur);

        this.settings.setProperty("noCursor", false);
      }
    }
  }
}
