/*
 * Builds and runs a window for scheduling timed notifications for one macro button. A
 * GregorianCalendar held in the frame is the shared state: the date combos, time spinner, now
 * button, date dialog and the list listeners all write it, and syncFromCalendar and fillDays copy
 * it back into the controls. Adding a timer encodes the form as a one-line entry and registers one
 * or more notifications with the settings' timer. It stores their ids in the button's
 * notificationIds at the same index as the entry and persists all entries under the button's
 * address. Deleting or replacing undoes those steps in the same order.
 */
package de.solrotix.teldelin.components.macrobutton;

import de.teldelin.utilities.CalendarDialog;
import de.solrotix.utilities.config.Settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * The frame is its own ActionListener: actionPerformed tells sources apart by identity, so every
 * button and combo registered in build lands in one dispatch.
 */
public final class TimerFrame extends JFrame implements ActionListener {

	private MacroButton macroButton;

	/**
	 * The moment the form edits; it is package-private because the list and spinner listeners
	 * write it directly.
	 */
	GregorianCalendar	calendar;
	/**
	 * Prefix of the settings key address + "Timer" and of notification names, which are the
	 * address, an underscore and the type keyword.
	 */
	private String		address;
	private String		macroName;

	private String			monthNames[];
	private String			dayNames[];
	private String			unitNames[];
	private ResourceBundle	messages;
	private Settings		settings;

	/**
	 * Seven checkboxes from Monday at index 0 to Sunday at index 6; the same index is used for the
	 * weekday mask digits and for the slots of the notification id array.
	 */
	JCheckBox	weekdayChecks[];
	JSpinner	intervalSpinner;
	JComboBox	unitCombo;
	JRadioButton weekRadio;
	JRadioButton periodRadio;

	private JLabel				periodLabel;
	/**
	 * Range 1 to 10000 in steps of 1, starting at 1; the add branch reads the interval count from
	 * here.
	 */
	private SpinnerNumberModel	intervalModel;

	/**
	 * Row i corresponds to macroButton.notificationIds entry i; removeTimer and the add branch
	 * change both together to keep that alignment.
	 */
	JList	list;
	private DefaultListModel listModel;

	private JComboBox	yearCombo;
	private JComboBox	monthCombo;
	private JComboBox	dayCombo;
	JComboBox	typeCombo;

	JCheckBox	repeatCheck;
	private JSpinner	timeSpinner;

	private JButton	nowButton;
	private JButton	dateButton;
	private JButton	addButton;
	private JButton	deleteButton;
	private JButton	closeButton;

	/**
	 * Localized names are loaded before build, which needs them for the month combo, the day
	 * labels and the unit combo; the frame is already visible when construction ends.
	 */
	public TimerFrame(final MacroButton macroButton, final Settings settings) {
		this.macroButton = macroButton;
		this.settings = settings;
		messages = settings.getMessages();
		macroName = macroButton.getName();
		address = macroButton.getAddress();

		monthNames = new String[]{messages.getString("TimerFrame.January"), //$NON-NLS-1$
				messages.getString("TimerFrame.February"), //$NON-NLS-1$
				messages.getString("TimerFrame.March"), //$NON-NLS-1$
				messages.getString("TimerFrame.April"), //$NON-NLS-1$
				messages.getString("TimerFrame.May"), //$NON-NLS-1$
				messages.getString("TimerFrame.June"), //$NON-NLS-1$
				messages.getString("TimerFrame.July"), //$NON-NLS-1$
				messages.getString("TimerFrame.August"), //$NON-NLS-1$
				messages.getString("TimerFrame.September"), //$NON-NLS-1$
				messages.getString("TimerFrame.October"), //$NON-NLS-1$
				messages.getString("TimerFrame.November"), //$NON-NLS-1$
				messages.getString("TimerFrame.December") //$NON-NLS-1$
		};
		// Starts at Sunday, so DAY_OF_WEEK minus one indexes it directly, since Calendar numbers
		// Sunday 1.
		dayNames = new String[]{messages.getString("TimerFrame.Sunday"), //$NON-NLS-1$
				messages.getString("TimerFrame.Monday"), //$NON-NLS-1$
				messages.getString("TimerFrame.Tuesday"), //$NON-NLS-1$
				messages.getString("TimerFrame.Wednesday"), //$NON-NLS-1$
				messages.getString("TimerFrame.Thursday"), //$NON-NLS-1$
				messages.getString("TimerFrame.Friday"), //$NON-NLS-1$
				messages.getString("TimerFrame.Saturday") //$NON-NLS-1$
		};
		// This order (second, minute, hour, day) is the unit index stored in entries and switched
		// on in the add branch.
		unitNames = new String[]{messages.getString("TimerFrame.Second"), //$NON-NLS-1$
				messages.getString("TimerFrame.Minute"), //$NON-NLS-1$
				messages.getString("TimerFrame.Hour"), //$NON-NLS-1$
				messages.getString("TimerFrame.Day") //$NON-NLS-1$
		};
		build();
	}

	private void build() {
		// Komponenten erzeugen und Dinge hinzufügen
		calendar = new GregorianCalendar();
		// Starts at the current minute with seconds and milliseconds cleared, matching the minute
		// precision that entries store.
		calendar.setTimeInMillis(new Date().getTime());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		nowButton = new JButton(messages.getString("TimerFrame.Button.Now")); //$NON-NLS-1$
		typeCombo = new JComboBox();
		// Item order gives the type index 0 to 4 that is stored in entries and mapped to ACTION,
		// VISIBLE, INVISIBLE, ENABLE and DISABLE when adding.
		typeCombo.addItem(messages.getString("TimerFrame.TimerType.Action")); //$NON-NLS-1$
		typeCombo.addItem(messages.getString("TimerFrame.TimerType.Visible")); //$NON-NLS-1$
		typeCombo.addItem(messages.getString("TimerFrame.TimerType.Invisible")); //$NON-NLS-1$
		typeCombo.addItem(messages.getString("TimerFrame.TimerType.Enable")); //$NON-NLS-1$
		typeCombo.addItem(messages.getString("TimerFrame.TimerType.Disable")); //$NON-NLS-1$

		repeatCheck = new JCheckBox(messages.getString("TimerFrame.Button.RepeatTimer")); //$NON-NLS-1$
		final ButtonGroup repeatGroup = new ButtonGroup(); // Radiobuttons
		weekRadio = new JRadioButton(messages.getString("TimerFrame.Button.WeekTimer")); //$NON-NLS-1$
		periodRadio = new JRadioButton(
				messages.getString("TimerFrame.Button.PeriodeTimer")); //$NON-NLS-1$
		repeatGroup.add(weekRadio);
		repeatGroup.add(periodRadio);
		// Period is preselected, so ticking repeat first shows the interval controls.
		periodRadio.setSelected(true); // Standardwert

		yearCombo = new JComboBox();
		// The index equals the year minus 2000; the year branch of actionPerformed relies on that.
		for (int i = 2000; i <= 2100; ++i) {
			yearCombo.addItem(Integer.valueOf(i));
		}
		yearCombo.setSelectedItem(Integer.valueOf(calendar
				.get(Calendar.YEAR)));
		// The month index equals Calendar.MONTH, so January is 0 in both.
		monthCombo = new JComboBox(monthNames);
		monthCombo.setSelectedIndex(calendar.get(Calendar.MONTH));
		dayCombo = new JComboBox();
		fillDays();
		dateButton = new JButton(
				messages.getString("TimerFrame.Button.OpenDateChooser")); //$NON-NLS-1$

		// TimeSpinner
		final SpinnerDateModel timeModel = new SpinnerDateModel();
		// The change listener is attached before the setValue below, so the initial value already
		// passes through SpinnerTimeListener and writes hour and minute back to the calendar.
		timeModel.addChangeListener(new SpinnerTimeListener(this));
		timeSpinner = new JSpinner(timeModel);
		// The editor shows only hours and minutes; the spinner listener also ignores the date part
		// of the value.
		timeSpinner.setEditor(new JSpinner.DateEditor(timeSpinner, "HH:mm")); //$NON-NLS-1$
		timeSpinner.setValue(calendar.getTime());
		timeSpinner.setMaximumSize(new Dimension(
				timeSpinner.getPreferredSize().width, 50));

		intervalModel = new SpinnerNumberModel(1, 1, 10000, 1);
		intervalSpinner = new JSpinner(intervalModel);
		unitCombo = new JComboBox(unitNames);
		periodLabel = new JLabel(
				messages.getString("TimerFrame.Label.Periode")); //$NON-NLS-1$
		intervalSpinner.setMaximumSize(new Dimension(intervalSpinner
				.getPreferredSize().width, 80));
		unitCombo.setMaximumSize(new Dimension(unitCombo.getPreferredSize().width,
				100));

		weekdayChecks = new JCheckBox[7];
		weekdayChecks[0] = new JCheckBox(
				messages.getString("TimerFrame.Monday.Short")); //$NON-NLS-1$
		weekdayChecks[1] = new JCheckBox(
				messages.getString("TimerFrame.Tuesday.Short")); //$NON-NLS-1$
		weekdayChecks[2] = new JCheckBox(
				messages.getString("TimerFrame.Wednesday.Short")); //$NON-NLS-1$
		weekdayChecks[3] = new JCheckBox(
				messages.getString("TimerFrame.Thursday.Short")); //$NON-NLS-1$
		weekdayChecks[4] = new JCheckBox(
				messages.getString("TimerFrame.Friday.Short")); //$NON-NLS-1$
		weekdayChecks[5] = new JCheckBox(
				messages.getString("TimerFrame.Saturday.Short")); //$NON-NLS-1$
		weekdayChecks[6] = new JCheckBox(
				messages.getString("TimerFrame.Sunday.Short")); //$NON-NLS-1$

		// Buttons
		addButton = new JButton(messages.getString("TimerFrame.Button.AddTimer")); //$NON-NLS-1$
		deleteButton = new JButton(
				messages.getString("TimerFrame.Button.DelTimer")); //$NON-NLS-1$
		closeButton = new JButton(
				messages.getString("TimerFrame.Button.FrameClose")); //$NON-NLS-1$
		final Dimension btnDim = new Dimension(150, 35);
		addButton.setPreferredSize(btnDim);
		deleteButton.setPreferredSize(btnDim);
		closeButton.setPreferredSize(btnDim);
		addButton.setMaximumSize(btnDim);
		deleteButton.setMaximumSize(btnDim);
		closeButton.setMaximumSize(btnDim);
		addButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		deleteButton.setAlignmentX(Component.CENTER_ALIGNMENT);

		// Liste mit Timern erzeugen
		listModel = new DefaultListModel();

		// "NULL" marks a missing setting; a stored value holds entries separated by semicolons, as
		// saveTimers writes them.
		final String temp = settings.getProperty(address + "Timer", "NULL"); //$NON-NLS-1$ //$NON-NLS-2$
		if (!temp.equals("NULL")) { //$NON-NLS-1$
			final String[] split = temp.split("\\s*;\\s*"); //$NON-NLS-1$
			if (split.length > 0) {
				listModel.addElement(split[0]);
			}
		}

		// Panel erzeugen, Layout setzen, Zeug hinzufügen und Listener
		final JPanel listPanel = new JPanel();
		listPanel.setLayout(new BorderLayout());
		list = new JList(listModel);
		list.setMaximumSize(list.getPreferredSize());
		// Single selection matches the single index that the listeners, deleteSelected and the add
		// branch work with.
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setLayoutOrientation(JList.VERTICAL);
		list.setVisibleRowCount(5);
		// Both listeners load the selected entry into the form; Delete and Escape are handled only
		// by the key listener.
		list.addKeyListener(new ListKeyListener(this));
		list.addListSelectionListener(new ListSelectionHandler(this));
		final JScrollPane listScroller = new JScrollPane(list);
		listScroller.setPreferredSize(new Dimension(180, listScroller
				.getPreferredSize().height));

		// Einzelne Boxen erzeugen und mit Knöpfen, usw. befüllen
		// Boxen: FirstLine
		final Box firstLineBox = Box.createHorizontalBox();
		firstLineBox.add(Box.createHorizontalStrut(2));
		firstLineBox.add(repeatCheck);
		firstLineBox.add(Box.createHorizontalGlue());
		firstLineBox.add(typeCombo);
		firstLineBox.add(Box .createHorizontalStrut(10));
		firstLineBox.add(nowButton);
		firstLineBox.add(Box .createHorizontalStrut(2));

		// Boxen: SecondLine
		final Box secondLineBox = Box.createHorizontalBox();
		secondLineBox.add(Box .createHorizontalStrut(2));
		secondLineBox.add(periodRadio);
		secondLineBox.add(weekRadio);
		secondLineBox.add(Box.createHorizontalGlue());
		// The repeat controls start hidden; actionPerformed shows them when the repeat box is
		// ticked.
		weekRadio.setVisible(false);
		periodRadio.setVisible(false);
		periodLabel.setVisible(false);
		intervalSpinner.setVisible(false);
		unitCombo.setVisible(false);
		for (final JCheckBox temp1 : weekdayChecks) {
			temp1.setVisible(false);
		}

		// Box ThirdLine
		final Box thirdLineBox = Box.createHorizontalBox();
		thirdLineBox.add(Box.createHorizontalStrut(2));
		thirdLineBox.add(yearCombo);
		thirdLineBox.add(Box.createHorizontalStrut(2));
		thirdLineBox.add(monthCombo);
		thirdLineBox.add(Box.createHorizontalStrut(2));
		thirdLineBox.add(dayCombo);
		thirdLineBox.add(Box.createHorizontalStrut(2));
		thirdLineBox.add(dateButton);
		thirdLineBox.add(Box.createHorizontalStrut(10));
		thirdLineBox.add(timeSpinner);
		thirdLineBox.add(Box.createHorizontalStrut(2));
		thirdLineBox.add(Box.createHorizontalGlue());

		// Box FourthLine
		final Box fourthLineBox = Box.createHorizontalBox();
		fourthLineBox.add(Box.createHorizontalStrut(2));
		fourthLineBox.add(periodLabel);
		fourthLineBox.add(Box.createHorizontalStrut(2));
		fourthLineBox.add(intervalSpinner);
		fourthLineBox.add(Box.createHorizontalStrut(2));
		fourthLineBox.add(unitCombo);
		fourthLineBox.add(Box.createHorizontalGlue());

		// Box FifthLine
		final Box fifthLineBox = Box.createHorizontalBox();
		fifthLineBox.add(Box.createHorizontalStrut(2));
		for (final JCheckBox temp1 : weekdayChecks) {
			fifthLineBox.add(temp1);
			fifthLineBox.add(Box.createHorizontalStrut(2));
		}
		fifthLineBox.add(Box.createHorizontalGlue());

		// Box SixthLine
		final Box sixthLineBox = Box.createHorizontalBox();
		sixthLineBox.add(Box.createHorizontalGlue());
		sixthLineBox.add(addButton);
		sixthLineBox.add(Box.createHorizontalGlue());
		sixthLineBox.add(deleteButton);
		sixthLineBox.add(Box.createHorizontalGlue());

		// Center Box erzeugen, Liste holen und mit Zeug befüllen
		final Box centerBox = Box.createVerticalBox();
		centerBox.add(firstLineBox);
		centerBox.add(secondLineBox);
		centerBox.add(Box.createVerticalStrut(10));
		centerBox.add(thirdLineBox);
		centerBox.add(Box.createVerticalStrut(5));
		centerBox.add(fourthLineBox);
		centerBox.add(fifthLineBox);
		centerBox.add(Box.createVerticalStrut(10));
		centerBox.add(sixthLineBox);
		centerBox.add(Box.createVerticalStrut(5));
		centerBox.add(listScroller);
		listPanel.add(centerBox, BorderLayout.CENTER);

		// Headerzeile holen und mit Label befüllen
		final Box headerBox = Box.createVerticalBox();
		final JLabel header = new JLabel(
				"<html><b>" + address + " - " + macroName + "<html>"); //$NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-2$
		header.setHorizontalAlignment(SwingConstants.CENTER);
		headerBox.add(Box.createVerticalStrut(5));
		headerBox.add(header);
		headerBox.add(Box.createVerticalStrut(5));
		listPanel.add(headerBox, BorderLayout.NORTH);

		// Footerzeile holen und mit Zeug befüllen
		final Box footerBox = Box.createHorizontalBox();
		footerBox.add(Box.createHorizontalGlue());
		footerBox.add(closeButton);
		footerBox.add(Box.createHorizontalGlue());
		listPanel.add(footerBox, BorderLayout.SOUTH);

		// Für alle Buttons und Comboboxen wird das Gleiche getan

		// Boxen: FirstLine
		nowButton.addActionListener(this);
		repeatCheck.addActionListener(this);

		// Boxen: SecondLine
		weekRadio.addActionListener(this);
		periodRadio.addActionListener(this);

		// Box ThirdLine
		yearCombo.addActionListener(this);
		// The combo listeners are added only after the combos are filled and preselected, so the
		// setup above does not run actionPerformed.
		monthCombo.addActionListener(this);
		dayCombo.addActionListener(this);
		dateButton.addActionListener(this);

		addButton.addActionListener(this);
		deleteButton.addActionListener(this);
		closeButton.addActionListener(this);

		// The add button is enabled only while the list is empty; the add branch and
		// deleteSelected keep this rule after each change.
		if (listModel.size() > 0) {
			addButton.setEnabled(false);
		}

		addWindowListener(new WindowCloseListener(this));
		this.setTitle(messages.getString("TimerFrame.Title")); //$NON-NLS-1$
		this.add(new JScrollPane(listPanel));
		this.pack();
		this.setIconImage(new ImageIcon(this.getClass().getResource(
				"/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage()); //$NON-NLS-1$
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}

	/**
	 * Übernimmt die Werte unseres Kalenders in die Formularfelder
	 */
	final void syncFromCalendar() {
		// Year and month are applied before fillDays, which rebuilds the day list for that month
		// and selects the calendar's day; setting the spinner last also sends hour and minute
		// through SpinnerTimeListener.
		yearCombo.setSelectedItem(Integer.valueOf(calendar.get(Calendar.YEAR)));
		monthCombo.setSelectedIndex(calendar.get(Calendar.MONTH));
		fillDays();
		timeSpinner.setValue(calendar.getTime());
	}

	/**
	 * Passt die Liste mit den Tagen an den aktuellen Monat und das Jahr an
	 */
	private void fillDays() {
		// The current day is remembered because the loop below moves the calendar through every
		// day of the month to read its weekday.
		final int currentDay = calendar.get(Calendar.DATE);
		dayCombo.removeAllItems();
		// Labels read weekday name, comma, day number; getActualMaximum gives 28 to 31 for the
		// calendar's month and year.
		for (int day = 1; day <= calendar.getActualMaximum(Calendar.DATE); ++day) {
			calendar.set(Calendar.DATE, day);
			dayCombo.addItem(dayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1]
					+ ", " + day); //$NON-NLS-1$
		}
		calendar.set(Calendar.DATE, currentDay);
		// The caller must keep DATE within the month, since day d sits at index d - 1; the month
		// branch clamps for that reason.
		dayCombo.setSelectedIndex(currentDay - 1);
	}

	private void saveTimers() {
		// Entries are joined with "; ", so entries A, B and C give "A; B; C", which the semicolon
		// split in build reads back.
		final StringBuffer timer = new StringBuffer(""); //$NON-NLS-1$
		for (int i = 0; i < listModel.getSize(); ++i) {
			timer.append((String) listModel.getElementAt(i));

			if (i < (listModel.getSize() - 1)) {
				timer.append("; "); //$NON-NLS-1$
			}
		}

		// An empty list removes the key instead of storing an empty string, so build later sees
		// the "NULL" default.
		if (listModel.getSize() > 0) {
			settings.setProperty(address + "Timer", timer.toString()); //$NON-NLS-1$
		} else {
			settings.remove(address + "Timer"); //$NON-NLS-1$
		}
	}

	/**
	 * Entfernt einen laufenden Timer und löscht ihn aus der Liste
	 *
	 * @param index Index des Eintrags in der Liste
	 */
	private void removeTimer(final int index) {
		// These ids are the ones stored when the entry was added: seven slots where 0 means no
		// notification was created.
		final int[] nId = macroButton.notificationIds.get(index);
		for (final int temp : nId) {
			// An exception from one removal does not stop the loop, so the remaining ids are still
			// tried.
			try {
				if (temp > 0) {
					settings.getTimer().removeNotification(temp);
				}
			} catch (final Exception e) {
			}
		}

		// The id list and the list model shrink together, so the index alignment between them
		// holds.
		macroButton.notificationIds.remove(index);
		listModel.remove(index);
	}

	final void deleteSelected() {
		// Does nothing without a selection; otherwise it stops the entry's notifications, removes
		// the entry, persists the rest and re-enables add once the list is empty.
		final int index = list.getSelectedIndex();
		if (index != -1) {
			removeTimer(index);
			saveTimers();

			if (listModel.size() <= 0) {
				addButton.setEnabled(true);
			}
		}
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		// Sources are compared by identity, and each branch handles one control.
		final Object source = e.getSource();

		// The repeat box and both radios share one branch: with repeat off every repeat control is
		// hidden, and with repeat on the radios show and the week radio picks weekday boxes over
		// the interval controls.
		if ((source == repeatCheck) || (source == weekRadio)
				|| (source == periodRadio)) {
			if (repeatCheck.isSelected()) {
				weekRadio.setVisible(true);
				periodRadio.setVisible(true);
				if (weekRadio.isSelected()) {
					periodLabel.setVisible(false);
					intervalSpinner.setVisible(false);
					unitCombo.setVisible(false);
					for (final JCheckBox temp : weekdayChecks) {
						temp.setVisible(true);
					}
				} else {
					periodLabel.setVisible(true);
					intervalSpinner.setVisible(true);
					unitCombo.setVisible(true);
					for (final JCheckBox temp : weekdayChecks) {
						temp.setVisible(false);
					}
				}
			} else {
				weekRadio.setVisible(false);
				periodRadio.setVisible(false);
				weekRadio.setVisible(false);
				periodLabel.setVisible(false);
				intervalSpinner.setVisible(false);
				unitCombo.setVisible(false);
				unitCombo.setVisible(false);
				for (final JCheckBox temp : weekdayChecks) {
					temp.setVisible(false);
				}
			}

			pack();
		} else if (source == nowButton) {
			calendar.setTime(new Date());
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			syncFromCalendar();
		} else if (source == yearCombo) {
			// Index plus 2000 gives the year, so index 0 is 2000; fillDays follows because
			// February's length depends on the year.
			calendar.set(Calendar.YEAR, yearCombo.getSelectedIndex() + 2000);
			fillDays(); // im Jahr kann sich ja die Anzahl an Tagen ändern
		} else if (source == monthCombo) {
			// Day is set to 1 before the month changes, so a day past the new month's end cannot
			// roll into the following month; then it is clamped, so day 31 moved to a 30-day month
			// becomes 30.
			final int day = calendar.get(Calendar.DATE);
			calendar.set(Calendar.DATE, 1);
			calendar.set(Calendar.MONTH, monthCombo.getSelectedIndex());
			calendar.set(Calendar.DATE, Math.min(day, calendar.getActualMaximum(Calendar.DATE)));
			fillDays(); // im Monat kann sich ja die Anzahl an Tagen ändern
		} else if (source == dayCombo) {
			calendar.set(Calendar.DATE, dayCombo.getSelectedIndex() + 1);
		} else if (source == dateButton) { // Datepicker holen
			final CalendarDialog calendarFrame = new CalendarDialog(this,
					messages.getString("TimerFrame.DateChooser.Title"), settings); //$NON-NLS-1$
			final Date date = calendarFrame.showDialog(calendar.getTime());
			// Only a non-null date from the dialog changes the calendar.
			if (date != null) {
				calendar.setTime(date);
				syncFromCalendar();
			}
		} else if (source == addButton) {
			String adresse = address;
			String type = "ACTION"; //$NON-NLS-1$
			// Index 0 and any index not listed keep "ACTION".
			switch (typeCombo.getSelectedIndex()) {
				case 1:
					type = "VISIBLE"; //$NON-NLS-1$
					break;
				case 2:
					type = "INVISIBLE"; //$NON-NLS-1$
					break;
				case 3:
					type = "ENABLE"; //$NON-NLS-1$
					break;
				case 4:
					type = "DISABLE"; //$NON-NLS-1$
					break;
			}

			// Merken wir uns den Kalenderwert mit Zeit
			final Date tempCalendar = calendar.getTime();

			// The date is written as year.month.day with the month counted from 1 and the time as
			// hour:minute, both without leading zeros, followed by a space and the kind-and-type
			// code.
			String data = calendar.get(Calendar.YEAR)
					+ "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DATE) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + " "; //$NON-NLS-1$ //$NON-NLS-2$
			// One slot per weekday checkbox; slot 0 also holds the id for one-time and period
			// timers, and 0 marks an unused slot.
			final int[] timerNummern = new int[7];

			for (int i = 0; i < 7; ++i) {
				timerNummern[i] = 0; // 0,0,0,0,0,0,0
			}
			final StringBuffer tempName = new StringBuffer();
			// A one-time timer appends code 0 followed by the type index, so ENABLE gives "03 ",
			// and registers one notification at the calendar's moment.
			if (!repeatCheck.isSelected()) {
				// Einfach nur Timer
				data += "0" + typeCombo.getSelectedIndex() + " "; //$NON-NLS-1$ //$NON-NLS-2$
				final String name = adresse
						+ "_" + type; //$NON-NLS-1$
				final String label = messages
						.getString("TimerFrame.TimerType.Single"); //$NON-NLS-1$

				// Nun wird der Timer ausgeführt
				final int nId = settings.getTimer().addNotification(name,
						macroName, label, calendar.getTime());

				// Die Nummer in das Array packen
				timerNummern[0] = nId;
			} else {
				// Timer mit Wiederholungen
				if (periodRadio.isSelected()) {
					// Solch eine Wiederkehr
					data += "1" + typeCombo.getSelectedIndex() + " "; //$NON-NLS-1$ //$NON-NLS-2$
					// Appends the count and the unit index, so 5 minutes with type 1 give the tail
					// "11 5 1".
					data += intervalSpinner.getValue() + " "; //$NON-NLS-1$
					data += unitCombo.getSelectedIndex();

					// Each unit maps to the calendar field used to step the start and to the
					// milliseconds used as the repeat period.
					int feld = Calendar.SECOND;
					long factor = 0;
					switch (unitCombo.getSelectedIndex()) {
						case 0: // Sekunden
							feld = Calendar.SECOND;
							factor = 1000;
							break;
						case 1:
							feld = Calendar.MINUTE;
							factor = 60000;
							break;
						case 2:
							feld = Calendar.HOUR_OF_DAY;
							factor = 3600000;
							break;
						case 3:
							feld = Calendar.DAY_OF_MONTH;
							factor = 86400000;
							break;
					}

					final int tempInterval = intervalModel.getNumber().intValue();
					// Period in milliseconds, so 5 minutes is 60000 × 5 = 300000; factor is a
					// long, so large day counts such as 10000 days are computed without int
					// overflow.
					final long interval = factor * tempInterval;

					// Wird der Timer vor jetzt ausgeführt wird er nach vorne
					// geschoben
					while (calendar.getTime().before(new Date())) {
						// Moves the start forward in whole intervals until it is not before now,
						// so with a 2-hour interval a start 5 hours ago moves to 1 hour ahead.
						calendar.add(feld, tempInterval);
					}

					tempName.append(messages
							.getString("TimerFrame.TimerType.Periode")); //$NON-NLS-1$

					// Nun wird der Timer ausgeführt
					final int nId = settings.getTimer().addNotification(
							adresse + "_" + type, macroName, tempName.toString(), //$NON-NLS-1$
							calendar.getTime(), interval, 0, true);

					// Die Nummer in das Array packen
					timerNummern[0] = nId;

					// Datum setzen wieder auf das originale Datum
					calendar.setTime(tempCalendar);
				} else if (weekRadio.isSelected()) {
					// Ein Wochentimer soll es sein
					data += "2" + typeCombo.getSelectedIndex() + " "; //$NON-NLS-1$ //$NON-NLS-2$
					// index runs over weekdayChecks, and each checked box adds its own
					// notification at the same slot of timerNummern.
					int index = 0;
					for (final JCheckBox temp : weekdayChecks) {
						if (temp.isSelected()) {
							// Checkbox index maps to DAY_OF_WEEK as index + 2 up to Saturday
							// (index 5 gives 7), and Sunday at index 6 gives 1; the calendar steps
							// day by day until it reaches that weekday and is not in the past,
							// then repeats every 604800000 ms.
							data += "1"; //$NON-NLS-1$

							// Wir setzen das Datum auf den ausgewählten
							// Wochentag
							while (calendar.getTime().before(new Date())
									|| (calendar.get(Calendar.DAY_OF_WEEK) != ((index <= 5) ? (index + 2) : (index - 5)))) {
								// Die Checkboxen beginnen mit Montag, Calendar
								// zählt Sonntag = 1, Montag = 2
								calendar.add(Calendar.DATE, 1);
							}

							// Nun wird der Timer ausgeführt
							final int nId = settings.getTimer()
									.addNotification(
											adresse + "_" + type, //$NON-NLS-1$
											macroName,
											messages.getString("TimerFrame.TimerType.Week"), //$NON-NLS-1$
											calendar.getTime(), 1000 * 60 * 60 * 24 * 7, 0, true);

							// Die Nummer in das Array packen
							timerNummern[index] = nId;

							// Datum setzen wieder auf das originale Datum
							calendar.setTime(tempCalendar);
						} else {
							// Unchecked days add 0, so the mask always has seven digits matching
							// the checkboxes.
							data += "0"; //$NON-NLS-1$
						}
						++index;
					}
				}
			}

			// Eine Zeile hinzufügen
			int index = list.getSelectedIndex();
			// With no selection the entry is appended; with a selection the user chooses between
			// replacing that entry in place and appending.
			if (index == -1) {
				listModel.addElement(data);
				macroButton.notificationIds.add(timerNummern);
			} else {
				final int anwort = JOptionPane.showConfirmDialog(
						this,
						messages.getString("TimerFrame.MsgBox.ReplaceTimer.Message"), //$NON-NLS-1$
						messages.getString("TimerFrame.MsgBox.ReplaceTimer.Title"), //$NON-NLS-1$
						JOptionPane.YES_NO_OPTION);

				if (anwort == JOptionPane.YES_OPTION) {
					// The old notifications stop and the old row is removed first, then the new
					// row and ids go in at the same index, keeping the two lists aligned.
					removeTimer(index);

					macroButton.notificationIds.add(index, timerNummern);
					listModel.insertElementAt(data, index);
				} else {
					listModel.addElement(data);
					macroButton.notificationIds.add(timerNummern);
				}
			}
			list.setSelectedIndex(-1);
			list.ensureIndexIsVisible(index);

			// Werte speichern
			saveTimers();

			// Adding always leaves the list non-empty, so the add button is turned off again.
			if (listModel.size() > 0) {
				addButton.setEnabled(false);
			}
		} else if (source == deleteButton) {
			deleteSelected();
		} else if (source == closeButton) {
			close();
		}
	}

	public final void close() {
		// Shared by the close button and WindowCloseListener; the owning button is notified last,
		// after the frame is disposed.
		setVisible(false);
		dispose();
		macroButton.clearSetStateFrame();
	}

}
