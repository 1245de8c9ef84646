/*
 * Builds and shows a fixed-size about window with the logo, version text and a close button. The
 * button label and window title come from the settings' message bundle. The constructor both lays
 * out and displays the frame, and actionPerformed closes it when the close button fires.
 */
package de.solrotix.teldelin;

import de.solrotix.utilities.config.Settings;

import java.awt.BorderLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog About
 * 
 */	
@SuppressWarnings("serial")
public final class AboutDialog extends JFrame implements ActionListener {
	
		/**
		 * Kept as a field so actionPerformed can tell clicks on this button apart from other event
		 * sources.
		 */
		private JButton closeButton;
		
		/**
		 * Constructor
		 * 
		 * @param settings settings
		 */	
		public AboutDialog(Settings settings) {
			GraphicsEnvironment graphicsEnvironment;
			GraphicsDevice graphicsDevice;
			Box topHorizontalBox, verticalBox;
			ResourceBundle messages;
			JPanel contentPanel, buttonPanel;
			JLabel picLabel;
			
			/* no dialog in fullscreen mode */
			graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();		
			graphicsDevice = graphicsEnvironment.getDefaultScreenDevice();
			// If any window holds full-screen mode on the default screen, construction stops here:
			// no content is added and setVisible is never called, so nothing appears.
			if (graphicsDevice.getFullScreenWindow() != null) {return;}
			
		    // The keys "Info.Button.Close" and "Info.Title" must exist in this bundle.
		    messages = settings.getMessages();
			
			/* topHorizontalBox */
			topHorizontalBox = Box.createHorizontalBox();
			topHorizontalBox.add(Box.createHorizontalStrut(20));
			picLabel = new JLabel(new ImageIcon(getClass().getResource("/de/solrotix/teldelin/resources/homeVisuLogo.png")));
			topHorizontalBox.add(picLabel);
			topHorizontalBox.add(Box.createHorizontalStrut(40));
			verticalBox = Box.createVerticalBox();
			// The glue above and below the text label centers it vertically beside the logo.
			verticalBox.add(Box.createVerticalGlue());
			verticalBox.add(new JLabel("<html><i><span style=\"font-size:medium; color:gray\">home</span>" +
				"<b><span style=\"font-size:large; color:#FFAF00\">Visu</span></i></b><br><br>www.smartpanel.example<br>" +
				"www.smartpanel-de.example<br><br><br>Version 1.1.40 <br>Community Edition <br><br>" +
				"<b><i style=\"font-size:large; color:#1E1982\">n·w·s</i></b><br>" +
				"<span style=\"color:gray\">NORDWIND SYSTEMS<br>www.<i>n-w-s</i>.example</span></html>"));
			verticalBox.add(Box.createVerticalGlue());			
			topHorizontalBox.add(verticalBox);

			/* layout */
			contentPanel = new JPanel();
			contentPanel.setLayout(new BorderLayout());
			contentPanel.add(topHorizontalBox, BorderLayout.CENTER);
			/* buttonPanel */
			buttonPanel = new JPanel();
			closeButton = new JButton(messages.getString("Info.Button.Close"));
			buttonPanel.add(closeButton);
			contentPanel.add(buttonPanel, BorderLayout.SOUTH);
			closeButton.addActionListener(this);
			add(contentPanel);
			setTitle(messages.getString("Info.Title"));			
			setSize(420, 480);
			setIconImage(new ImageIcon(getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage());
			setAlwaysOnTop(true);
		
			// This runs after setSize, so the window is centered using its final 420 by 480 size.
			setLocationRelativeTo(null);
			setVisible(true);
		}
		
		/**
		 * Actionhandler
		 * 
		 */	
		public final void actionPerformed(ActionEvent e) {
			Object sourceObject;
			
			sourceObject = e.getSource();
			// Only the close button closes the window; events from any other source are ignored.
			if (sourceObject == closeButton) {
				setVisible(false);
				// dispose releases the frame, and each click on the info item builds a new dialog.
				dispose();
			}
			return;
		}

}
