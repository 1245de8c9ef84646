/*
 * Loads the entry selected in the timer list into the TimerFrame form whenever the selection
 * changes, using the same parsing as the Enter key in ListKeyListener. It writes the entry's date
 * and time into the frame's shared calendar and refreshes the date and time controls. It then
 * restores the repeat kind, the interval or weekday mask and the timer type, and fires a synthetic
 * repeat-checkbox action to update which controls are visible.
 */
package de.solrotix.teldelin.components.macrobutton;

import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ListSelectionHandler implements ListSelectionListener {

	private TimerFrame frame;

	ListSelectionHandler(final TimerFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void valueChanged(final ListSelectionEvent e) {
		final int index = frame.list.getSelectedIndex();
		// Clearing the selection, as Escape does, reports index -1 and leaves the form unchanged.
		if (index != -1) {
			final String item = (String) frame.list.getSelectedValue();
			final String[] split = item.split(" "); //$NON-NLS-1$

			final String[] dateSplit = split[0].replace(".", ":").split(":"); //$NON-NLS-1$ //$NON-NLS-2$
			final String[] timeSplit = split[1].split(":"); //$NON-NLS-1$

			frame.calendar.set(Calendar.YEAR, Integer.parseInt(dateSplit[0]));
			frame.calendar.set(Calendar.MONTH, Integer.parseInt(dateSplit[1]) - 1);
			frame.calendar.set(Calendar.DATE, Integer.parseInt(dateSplit[2]));

			frame.calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeSplit[0]));
			frame.calendar.set(Calendar.MINUTE, Integer.parseInt(timeSplit[1]));
			// Entries hold only hour and minute, so seconds and milliseconds are zeroed.
			frame.calendar.set(Calendar.SECOND, 0);
			frame.calendar.set(Calendar.MILLISECOND, 0);

			frame.syncFromCalendar();

			// Nun werden die Daten aus dem String entnommen
			// Wiederholungstyp
			switch (Integer.parseInt(split[2].substring(0, 1))) {
				case 0:
					frame.repeatCheck.setSelected(false);
					break;
				case 1: // z.B. "10 5 1" sind 5 Minuten
					frame.repeatCheck.setSelected(true);
					frame.periodRadio.setSelected(true);
					frame.unitCombo.setSelectedIndex(Integer.parseInt(split[4]));
					frame.intervalSpinner.setValue(Integer.parseInt(split[3]));
					break;
				case 2: // z.B. "20 1111111" ist jeden Tag
					frame.repeatCheck.setSelected(true);
					frame.weekRadio.setSelected(true);
					for (int i = 0; i < split[3].length(); ++i) {
						if (split[3].codePointAt(i) == 49) {
							frame.weekdayChecks[i].setSelected(true);
						} else {
							frame.weekdayChecks[i].setSelected(false);
						}
					}
					break;
			}

			try { // Timertyp
				frame.typeCombo.setSelectedIndex(Integer.parseInt(split[2]
						.substring(1)));
			} catch (final Exception el) {
				// Type index 0 is used when the code carries no parsable type digit.
				frame.typeCombo.setSelectedIndex(0);
			}

			// Noch die Sichtbarkeit der Tagesauswahl anpassen
			frame.actionPerformed(new ActionEvent(frame.repeatCheck,
					0, "")); //$NON-NLS-1$
		}		
	}

}
