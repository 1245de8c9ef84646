/*
 * Writes one component to a text file the user chooses: two comment header lines, then whatever
 * the component's export method writes. The second header names the component with an "Ex" prefix
 * on its address. JMenuItemImport reads that prefixed name back to find the root of the import.
 */
package de.solrotix.teldelin.components;

import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.utilities.config.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Popupmenu Item component export
 * 
 */	
@SuppressWarnings("serial")
public class JMenuItemExport extends JMenuItem implements ActionListener {
	
	private Settings settings;
	private ResourceBundle messages;
	private TeldeLinComponent component;
	
	/**
	 * Constructor
	 * 
	 * @param component component
	 * @param settings settings
	 */
	public JMenuItemExport(TeldeLinComponent component, Settings settings) {
		super();
		
		this.component = component;	
		this.settings = settings;
		messages = this.settings.getMessages();		
		setText(messages.getString("Popup.Export"));	
		addActionListener(this);
	}

	/**
	 * Actionhandler
	 * 
	 * @param event event
	 */
	public void actionPerformed(ActionEvent event) {
		
		try {
			/* export menue */						
			File defaultFile = new File(messages.getString("ExportDialog.FileName"));
			// The chooser opens in the working directory with the bundle's default file name
			// preselected.
			JFileChooser fileChooser = new JFileChooser(System.getProperty("user.dir"));
			FileNameExtensionFilter fileNameExtensionFilter = new FileNameExtensionFilter(
					messages.getString("ExportDialog.FileNameExtension"), "ini", "txt");
			fileChooser.setDialogTitle(messages.getString("ExportDialog.Title"));
			fileChooser.setApproveButtonText(messages.getString("ExportDialog.ApproveButton"));
			fileChooser.setFileFilter(fileNameExtensionFilter);
			fileChooser.setSelectedFile(defaultFile);
			/* Dialog Return */
			int returnVal = fileChooser.showOpenDialog(settings.getComponent());
		    if (returnVal != JFileChooser.APPROVE_OPTION) {return;}
		    /* export */
			File file = fileChooser.getSelectedFile();
			// try-with-resources closes both writers even when the export throws. An existing file
			// at the chosen path is overwritten.
			try (FileWriter fileWriter = new FileWriter(file);
					BufferedWriter bufferWriter = new BufferedWriter(fileWriter)) {
				bufferWriter.write("# homeVisu Export file");bufferWriter.newLine();
				// Example: a component with address "HV7" produces the line "#
				// ExportComponent=ExHV7".
				bufferWriter.write("# ExportComponent=Ex" + component.getAddress());bufferWriter.newLine();				
				component.export(bufferWriter);				
			} catch (Exception e1) {
				// Any failure while writing is reported as the exception text and not rethrown.
				JOptionPane.showMessageDialog(settings.getComponent(), 
						e1.toString(), 
						messages.getString("ExportDialog.Title"), 
						JOptionPane.ERROR_MESSAGE);
			}
		/* applet sandbox run */		
		} catch (SecurityException e) {
			// Reached only for a SecurityException thrown outside the inner write block, such as
			// by creating the file chooser.
			JOptionPane.showMessageDialog(settings.getComponent(), 
					messages.getString("MessageBox.Export.AppletSecurity.Message"), 
					messages.getString("MessageBox.Export.AppletSecurity.Title"), 
					JOptionPane.ERROR_MESSAGE);
		}
	}

}
