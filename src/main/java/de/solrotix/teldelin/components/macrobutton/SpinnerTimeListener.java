/*
 * Copies hour and minute from the time spinner's date into the TimerFrame's shared calendar on
 * every change, leaving year, month, day and seconds untouched.
 */
package de.solrotix.teldelin.components.macrobutton;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Diese Klasse beobachtet den Zeitenwahlspinner und synchronisiert diesen mit
 * dem Kalenderobjekt
 */
final class SpinnerTimeListener implements ChangeListener {

	private TimerFrame frame;

	SpinnerTimeListener(final TimerFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void stateChanged(final ChangeEvent e) {
		// The spinner's Date also carries a day, so only the two time fields are read from it.
		final GregorianCalendar tempCalendar = new GregorianCalendar();
		tempCalendar.setTime(((SpinnerDateModel) e.getSource()).getDate());
		frame.calendar.set(Calendar.HOUR_OF_DAY, tempCalendar.get(Calendar.HOUR_OF_DAY));
		frame.calendar.set(Calendar.MINUTE, tempCalendar.get(Calendar.MINUTE));
	}
}
