/*
 * Reads a file written by the export item and adds its content back in one of three ways: as a new
 * root panel, as the side panel, or pasted into this item's component. It first scans the file for
 * the export header to get the root key name, then loads the whole file into the settings. The
 * path is chosen by that key's "Is" property. Finally every key the file contained is removed from
 * the settings again. A file without the header imports nothing.
 */
package de.solrotix.teldelin.components;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.components.grouppanel.GroupPanel;
import de.solrotix.teldelin.components.grouppanel.RootGroupPanel;
import de.solrotix.teldelin.components.grouppanel.SideGroupPanel;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.utilities.config.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Popupmenu Item component Import
 * 
 */	
@SuppressWarnings("serial")
public class JMenuItemImport extends JMenuItem implements ActionListener {
	
	private Settings settings;
	private ResourceBundle messages;
	private TeldeLinComponent component;
	
	/**
	 * Constructor
	 * 
	 * @param component component
	 * @param settings settings
	 */
	public JMenuItemImport(TeldeLinComponent component, Settings settings) {
		super();
		
		this.component = component;	
		this.settings = settings;
		messages = this.settings.getMessages();		
		setText(messages.getString("Popup.Import"));	
		addActionListener(this);
	}

	/**
	 * Actionhandler
	 * 
	 * @param event event
	 */
	public void actionPerformed(ActionEvent event) {	
		
		try {
			/****************/
			/* Import menue */
			/****************/
			File defaultFile = new File(messages.getString("ImportDialog.FileName"));
			// An empty type means no header line was found. Nothing is imported then, and no keys
			// are removed.
			String componentType = "";
			JFileChooser fileChooser = new JFileChooser(System.getProperty("user.dir"));
			FileNameExtensionFilter fileNameExtensionFilter = new FileNameExtensionFilter(
					messages.getString("ImportDialog.FileNameExtension"), "ini", "txt");
			fileChooser.setDialogTitle(messages.getString("ImportDialog.Title"));
			fileChooser.setApproveButtonText(messages.getString("ImportDialog.ApproveButton"));
			fileChooser.setFileFilter(fileNameExtensionFilter);
			fileChooser.setSelectedFile(defaultFile);
			// Cancelling the chooser ends the action before the file is read.
			int returnValue = fileChooser.showOpenDialog(settings.getComponent());
		    if (returnValue != JFileChooser.APPROVE_OPTION) {return;}		    
			File file = fileChooser.getSelectedFile();			
			/* get componentType */
			try {
				// A read error is swallowed and leaves componentType empty, so the import is
				// skipped.
				FileReader fileReader = new FileReader(file);
				BufferedReader bufferReader = new BufferedReader(fileReader);
				String line = null;
				while ((line = bufferReader.readLine()) != null) {
					// The first matching line wins; later header lines are ignored.
					if (line.startsWith("# ExportComponent")) {
						// "# ExportComponent" is 17 characters, so index 18 also skips the "=": "#
						// ExportComponent=ExHV7" yields "ExHV7".
						componentType = line.substring(18);
						break;						
					}
				}
				bufferReader.close();
				fileReader.close();
			} catch (Exception e) {}
			/* import components */
			if (!componentType.equals("")) {
				// Any failure while loading or building, including a failed cast, is swallowed
				// here. The key cleanup below still runs afterwards.
				try {
					FileInputStream inputStream = new FileInputStream(file);
					try {
						// Loading puts the file's keys into the shared settings, so they are
						// present when clone or pasteComponent is given componentType.
						settings.load(inputStream);
					} finally {
						inputStream.close();
					}
					// Both "RootPanel" and "rootPanel" are accepted. A missing key reads as "NULL"
					// and falls through to pasting into this item's component, which must then be
					// a GroupPanel.
					if (settings.getProperty(componentType + "Is", "NULL").equals("RootPanel") ||
						settings.getProperty(componentType + "Is", "NULL").equals("rootPanel")) {	
						/*******************************/
						/* Select import as rootPanel, */
						/* card or single panel        */
						/*******************************/
						String selection;
						TeldeLinPanel teldeLinPanel;
						RootGroupPanel rootGroupPanel;
						Object[] choice = { messages.getString("MessageBox.Import.RootPanel.TabPanel"),
								messages.getString("MessageBox.Import.RootPanel.SinglePanel")};
						JPanel cardPanel;
						String panelName, components;
						selection = (String) JOptionPane.showInputDialog(settings.getComponent(), 
								messages.getString("MessageBox.Import.Rootpanel.Message") + "\n" + "\r", 
								messages.getString("MessageBox.Import.Rootpanel.Title"), 
								JOptionPane.QUESTION_MESSAGE,
								null,
								choice,
								choice[0]);						
						/* Tab Panel: Community Edition limit message */
						if (selection.equals(choice[0])) {
							// Choosing the tab-panel option only shows a limit notice. Nothing is
							// added, but the loaded keys are still removed below.
							JOptionPane.showMessageDialog(settings.getComponent(), 
								"maximum 3 panels", 
								"Community Edition", 
								JOptionPane.INFORMATION_MESSAGE);							
						} else if (selection.equals(choice[1])) {
							// Example: if the free name is "HV4" and HVSingleComponents is "HV2",
							// the list becomes "HV2,HV4". When the list key is absent it becomes
							// just "HV4".
							panelName = settings.findFreeHvName();
							settings.setProperty(panelName + "Is", "RootPanel");					
							settings.remove(panelName + "Visible");
							// The settings' component must be the TeldeLinPanel for this cast to
							// succeed.
							teldeLinPanel = (TeldeLinPanel) settings.getComponent();
							components = settings.getProperty("HVSingleComponents", "NULL");
							if (components.equals("NULL")) {
								settings.setProperty("HVSingleComponents", panelName);
							} else {
								settings.setProperty("HVSingleComponents", components + ","  + panelName);
							}
							rootGroupPanel = new RootGroupPanel(teldeLinPanel.getTeldeLinComponents(), 
									teldeLinPanel.getDevices(), panelName, settings);							
							cardPanel = teldeLinPanel.getCardPanel();							
							// The panel is registered under its own name, which showCard then uses
							// to switch to it.
							cardPanel.add(rootGroupPanel, panelName);	
							/* add panel */
							rootGroupPanel.clone(componentType);
							/* show panel */
							teldeLinPanel.showCard(panelName);
						}
					/* SidePanel */
					} else if (settings.getProperty(componentType + "Is", "NULL").equals("SidePanel") ||
							settings.getProperty(componentType + "Is", "NULL").equals("sidePanel")) {	
						
						TeldeLinPanel teldeLinPanel;
						SideGroupPanel sideGroupPanel;
						int result;
						result = JOptionPane.showConfirmDialog(settings.getComponent(), 
								messages.getString("MessageBox.Import.SidePanel.Message"), 
								messages.getString("MessageBox.Import.SidePanel.Title"),
								JOptionPane.YES_NO_OPTION);
						if (result == JOptionPane.YES_OPTION) {
							teldeLinPanel = (TeldeLinPanel) settings.getComponent();
							sideGroupPanel = teldeLinPanel.getSidePanel();
							// The existing side panel's content is deleted before the imported one
							// is cloned into it, and HV0 is marked as the side panel.
							sideGroupPanel.delete();
							settings.setProperty("HV0Is", "SidePanel");
							/* add panel */
							sideGroupPanel.clone(componentType);
							/* show panel */
							teldeLinPanel.showSidePanel();
						}
					/* Single Panel */
					} else {
						((GroupPanel) component).pasteComponent(componentType);
					}
				} catch (Exception e) {}
			}			
			// An empty type means nothing was loaded into the settings, so there are no keys to
			// clean up.
			if (componentType.equals("")) {return;}
			/* remove imported keys from settings */
			try {
				FileReader fileReader = new FileReader(file);
				BufferedReader bufferReader = new BufferedReader(fileReader);
				String line = null;
				while ((line = bufferReader.readLine()) != null) {
					// Every non-comment line is taken as key=value and its key is removed from the
					// settings. A line without "=" is skipped.
					if (!(line.startsWith("#")) && line.indexOf("=") >= 0) {
						// Example: the line "ExHV7Is=RootPanel" removes the key "ExHV7Is". Keys
						// set above under the new panel name stay unless the file also contains
						// them.
						settings.remove(line.substring(0, line.indexOf("=")));						
					}
				}
				bufferReader.close();
				fileReader.close();
			} catch (Exception e1) {}
		/* applet sandbox run */		
		} catch (SecurityException e) {
			// Reached only for a SecurityException thrown outside the inner try blocks, such as by
			// creating the file chooser.
			JOptionPane.showMessageDialog(settings.getComponent(), 
					messages.getString("MessageBox.Import.AppletSecurity.Message"), 
					messages.getString("MessageBox.Import.AppletSecurity.Title"), 
					JOptionPane.ERROR_MESSAGE);
		}			
	}

}
