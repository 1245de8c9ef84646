/*
 * Reacts to keys in the timer list of the shared TimerFrame: Enter parses the selected entry and
 * loads it into the form, Delete removes it through deleteSelected, and Escape clears the
 * selection. After loading, a synthetic repeat-checkbox action makes the frame show the matching
 * controls and repack.
 */
package de.solrotix.teldelin.components.macrobutton;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;

final class ListKeyListener implements KeyListener {

	private TimerFrame frame;

	ListKeyListener(final TimerFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void keyTyped(final KeyEvent e) {

	}

	@Override
	public final void keyPressed(final KeyEvent e) {
		// 10, 127 and 27 are the AWT key codes for Enter, Delete and Escape.
		switch (e.getKeyCode()) {
			case 10: // Enter wurde gedrückt, also Eintrag anzeigen
				final int index = frame.list.getSelectedIndex();
				if (index != -1) {
					final String item = (String) frame.list
							.getSelectedValue();
					final String[] split = item.split(" "); //$NON-NLS-1$
					// Replacing dots with colons lets one split turn year.month.day into three
					// parts; the month is stored counting from 1, hence the minus one below.
					final String[] dateSplit = split[0].replace(".", ":").split(":"); //$NON-NLS-1$ //$NON-NLS-2$
					final String[] timeSplit = split[1].split(":"); //$NON-NLS-1$

					frame.calendar.set(Calendar.YEAR, Integer.parseInt(dateSplit[0]));
					frame.calendar.set(Calendar.MONTH, Integer.parseInt(dateSplit[1]) - 1);
					frame.calendar.set(Calendar.DATE, Integer.parseInt(dateSplit[2]));

					frame.calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeSplit[0]));
					frame.calendar.set(Calendar.MINUTE, Integer.parseInt(timeSplit[1]));
					frame.calendar.set(Calendar.SECOND, 0);
					frame.calendar.set(Calendar.MILLISECOND, 0);

					frame.syncFromCalendar();

					// Nun werden die Daten aus dem String entnommen
					// Wiederholungstyp
					switch (Integer.parseInt(split[2].substring(0, 1))) {
						// The first digit of the third field is the repeat kind: 0 is one-time, 1
						// is a period with count and unit index in fields four and five, and 2 is
						// a seven-character weekday mask in field four.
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
								// 49 is the character '1', so the mask "1000001" ticks
								// weekdayChecks 0 and 6, Monday and Sunday.
								if (split[3].codePointAt(i) == 49) {
									frame.weekdayChecks[i].setSelected(true);
								} else {
									frame.weekdayChecks[i].setSelected(false);
								}
							}
							break;
					}
					// The digits after the repeat kind give the type index, so "12" selects 2; if
					// nothing parses, index 0 is used.
					try { // Timertyp
						frame.typeCombo.setSelectedIndex(Integer.parseInt(split[2]
								.substring(1)));
					} catch (final Exception er) {
						frame.typeCombo.setSelectedIndex(0);
					}

					// Nun wird geschaut, ob Wochentage angezeigt werden sollen
					// oder nicht
					frame.actionPerformed(new ActionEvent(frame.repeatCheck,
							0, "")); //$NON-NLS-1$
				}
				break;
			case 127: // Entf wurde gedrückt, also ausgewählten Eintrag löschen
				frame.deleteSelected();
				break;
			case 27: // Escape wurde gedrückt
				frame.list.clearSelection();
				break;
		}
	}

	@Override
	public final void keyReleased(final KeyEvent e) {

	}

}
