/*
 * Passes a notification when its type begins with the prefix and blocks every other notification.
 * With prefix X, both X_VISIBLE and XY_VISIBLE pass.
 */
package de.solrotix.teldelin.components.macrobutton;

import javax.management.Notification;
import javax.management.NotificationFilter;

final class NotificationTypeFilter implements NotificationFilter {

	private String prefix;

	NotificationTypeFilter(MacroButton button, String prefix) {
		this.prefix = prefix;
	}

	public final boolean isNotificationEnabled(Notification notification) {
        return notification.getType().startsWith(this.prefix);
    }

}
