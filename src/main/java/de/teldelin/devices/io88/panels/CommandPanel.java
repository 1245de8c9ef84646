/*
 * Editor for one IO88 command string, used through the DeviceCommandPanel interface. The user
 * picks one of seven command words. ON and OFF take a port number 1 to 8, SET takes an 8-bit port
 * mask built from eight check boxes, and CONNECT, DISCONNECT, STATUS and OPEN_CC take nothing.
 * getCommand builds text such as "ON 3" or "SET 5", and setCommand parses such text back into the
 * controls. getParamList and actionPerformed use the same three-way split of the command words to
 * name the parts and to show only the matching input.
 */
package de.teldelin.devices.io88.panels;

import de.solrotix.teldelin.devices.io88.IO88;
import de.solrotix.teldelin.interfaces.DeviceCommandPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class CommandPanel extends JPanel implements DeviceCommandPanel, ActionListener
{
	// Komponenten
	private JComboBox commandBox;
	private JComboBox portBox;
	private JLabel commandLabel;
	private JLabel portMaskLabel;
	private JLabel portNumberLabel;
	private JPanel portMaskPanel;
	private JCheckBox[] portCheckBoxes;
	
	private IO88 device;
	
	public CommandPanel(IO88 device)
	{
		this.device = device;
		ResourceBundle resourse = this.device.getResources();
		
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// Port Boxen
		portCheckBoxes = new JCheckBox[8];
		for(int i = 0; i < 8; ++i)
			portCheckBoxes[i] = new JCheckBox();
		
		portBox = new JComboBox();
		for(int i = 1; i <= 8; ++i)
			portBox.addItem(String.valueOf(i));
		
		commandBox = new JComboBox();
		commandBox.addItem("ON");
		commandBox.addItem("OFF");
		commandBox.addItem("SET");
		commandBox.addItem("STATUS");
		// Any word not in the lists of CONNECT, DISCONNECT, STATUS, OPEN_CC, ON and OFF falls into
		// the mask branch, which here applies only to SET.
		commandBox.addItem("CONNECT");
		commandBox.addItem("DISCONNECT");
		commandBox.addItem("OPEN_CC");
		
		commandLabel = new JLabel(resourse.getString("Setup.Command.Label.Command"));
		portMaskLabel = new JLabel(resourse.getString("Setup.Command.Label.PortMask"));
		portNumberLabel = new JLabel(resourse.getString("Setup.Command.Label.PortNumber"));
		
		int w = commandBox.getMaximumSize().width;
		// Keeps the combo box's width limit but caps its height at 22, so the vertical BoxLayout
		// does not stretch it.
		commandBox.setMaximumSize(new Dimension(w, 22));
		w = portBox.getMaximumSize().width;
		portBox.setMaximumSize(new Dimension(w, 22));
		
		portMaskPanel = new JPanel();
		// Two rows of eight: the first loop fills the top row with the labels 1 to 8 and the next
		// loop fills the bottom row with the check boxes, so each number sits above its box.
		portMaskPanel.setLayout(new GridLayout(2, 8));
		for(int i = 1; i <= 8; ++i)
		{
			JLabel label = new JLabel(String.valueOf(i));
			label.setHorizontalAlignment(SwingConstants.CENTER);
			portMaskPanel.add(label);
		}
		
		for(JCheckBox box : portCheckBoxes)
			portMaskPanel.add(box);
		w = portMaskPanel.getMaximumSize().width;
		portMaskPanel.setMaximumSize(new Dimension(w, 25));
		
		commandLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		commandBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		portMaskLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		portNumberLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		portBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		portMaskPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		add(commandLabel);
		add(commandBox);
		add(portMaskLabel);
		add(portMaskPanel);
		add(portNumberLabel);
		add(portBox);
		add(Box.createVerticalGlue());
		
		// The mask row starts hidden because the first item added, "ON", is the initial selection
		// and needs the port number row instead.
		portMaskLabel.setVisible(false);
		portMaskPanel.setVisible(false);
		
		// Registered last, so filling the combo box above does not trigger actionPerformed.
		commandBox.addActionListener(this);
	}
	
	@Override
	public final String getCommand()
	{
		// Kommando zusammenstellen
		String command = (String)commandBox.getSelectedItem();
		String deviceCommand = (String)commandBox.getSelectedItem();
		String port = (String)portBox.getSelectedItem();
		// Commands without arguments return just the word, and ON or OFF append the chosen port,
		// for example "OFF 4".
		if(command.equals("CONNECT") || command.equals("DISCONNECT") || command.equals("STATUS") || command.equals("OPEN_CC"))
			command = deviceCommand;
		else
		if(command.equals("ON") || command.equals("OFF"))
			command = deviceCommand + " " + port;
		else
		{
			// Each selected box adds its bit, doubling from 1. For example, ports 1 and 3 selected
			// give 1 + 4 = 5 and "SET 5", all eight give 255, and none give 0.
			int value = 0, i = 1;
			
			for(JCheckBox portCheckBox : portCheckBoxes)
			{
				if(portCheckBox.isSelected())
					value += i;
				i *= 2; // verdoppeln des bits
			}
			
			command = deviceCommand + " " + String.valueOf(value);
		}
		
		return command;
	}
	
	@Override
	public final void setCommand(String command)
	{
		// Kommando zerlegen
		String[] s = command.split(" ");
		
		// Selecting the word also fires actionPerformed, which shows the matching inputs. A word
		// not in the list leaves the selection unchanged.
		commandBox.setSelectedItem(s[0]);
		
		// A command without an argument stops here and leaves the port box and check boxes as they
		// were.
		if(s.length <= 1)
			return;
		
		// The port text must match an item "1" to "8" exactly, or portBox keeps its current
		// selection.
		if(s[0].equals("ON") || s[0].equals("OFF"))
			portBox.setSelectedItem(s[1]);
		else
		{
			// Integer.parseInt throws NumberFormatException for non-numeric text. The loop takes
			// bits from 128 down: for 5, ports 8 to 4 are cleared, port 3 is set (leaving 1), port
			// 2 is cleared and port 1 is set. Any value above 255 sets every box, and a negative
			// value clears all.
			int value = Integer.parseInt(s[1]), i = 128;
			
			for(int j = 7; j >= 0; --j)
			{
				if(value >= i)
				{
					portCheckBoxes[j].setSelected(true);
					value -= i;
				}
				else
					portCheckBoxes[j].setSelected(false);
				i /= 2; // halbieren des bits
			}
		}
	}
	
	@Override
	public final String[] getParamList()
	{
		// Returns one localized label per space-separated part that getCommand produces for the
		// current word, so the array has length 1 or 2.
		ResourceBundle resourse = device.getResources();
		String command = (String)commandBox.getSelectedItem();
		String[] params;
			
		if(command.equals("CONNECT") || command.equals("DISCONNECT") || command.equals("STATUS") || command.equals("OPEN_CC"))
		{
			params = new String[1];
			params[0] = resourse.getString("Setup.Command.Label.Command");
		}
		else
		if(command.equals("ON") || command.equals("OFF"))
		{
			params = new String[2];
			params[0] = resourse.getString("Setup.Command.Label.Command");
			params[1] = resourse.getString("Setup.Command.Label.PortNumber");
		}
		else
		{
			params = new String[2];
			params[0] = resourse.getString("Setup.Command.Label.Command");
			params[1] = resourse.getString("Setup.Command.Label.PortMask");
		}
		
		return params;
	}
	
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
				
		if(source == commandBox)
		{
			String command = (String)commandBox.getSelectedItem();
			
			// Uses the same grouping as getCommand, so the visible input is always the one that
			// getCommand reads.
			if(command.equals("CONNECT") || command.equals("DISCONNECT") || command.equals("STATUS") || command.equals("OPEN_CC"))
			{
				portMaskLabel.setVisible(false);
				portMaskPanel.setVisible(false);
				portNumberLabel.setVisible(false);
				portBox.setVisible(false);
			}
			else
			if(command.equals("ON") || command.equals("OFF"))
			{
				portMaskLabel.setVisible(false);
				portMaskPanel.setVisible(false);
				portNumberLabel.setVisible(true);
				portBox.setVisible(true);
			}
			else
			{
				portMaskLabel.setVisible(true);
				portMaskPanel.setVisible(true);
				portNumberLabel.setVisible(false);
				portBox.setVisible(false);
			}
		}
	}
}
