/*
 * Turns JMX notifications into button changes by comparing each type with the prefix plus a fixed
 * suffix. A type ending in _ACTION fires the button's action only while the button is visible and
 * enabled. Types ending in _VISIBLE, _INVISIBLE, _ENABLE and _DISABLE set the buttons' visibility
 * or enabled state regardless of their current state.
 */
package de.solrotix.teldelin.components.macrobutton;

import java.awt.event.ActionEvent;

import javax.management.Notification;
import javax.management.NotificationListener;

final class MacroNotificationListener implements NotificationListener {

    private String prefix;

    private MacroButton button;

    MacroNotificationListener(final MacroButton button, final String prefix) {
        this.button = button;
        this.prefix = prefix;
    }

    public final void handleNotification(Notification notification, Object handback) {
        // Each test is exact equality, so one type matches at most one branch, and a type such as
        // prefix_ACTIONX matches none.
        if (notification.getType().equals(this.prefix + "_ACTION")) {
            if (this.button.isVisible() && this.button.isEnabled()) {
                this.button.fireActionPerformed(new ActionEvent(this, 0, ""));
            }
        }
        if (notification.getType().equals(this.prefix + "_VISIBLE")) {
            button.setButtonsVisible(true);
        }
        if (notification.getType().equals(this.prefix + "_INVISIBLE")) {
            button.setButtonsVisible(false);
        }
        if (notification.getType().equals(this.prefix + "_ENABLE")) {
            button.setButtonsEnabled(true);
        }
        if (notification.getType().equals(this.prefix + "_DISABLE")) {
            button.setButtonsEnabled(false);
        }
    }

}
