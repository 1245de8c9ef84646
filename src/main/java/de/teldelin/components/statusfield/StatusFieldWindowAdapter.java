package de.teldelin.components.statusfield;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class StatusFieldWindowAdapter extends WindowAdapter {

    private StatusFieldEditor statusField;

    StatusFieldWindowAdapter(StatusFieldEditor statusField) {
        this.statusField = statusField;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        // Listeners are detached and clearPropertiesWindow runs only when upToDate is set; otherwise closing
        // leaves them attached.
        if (statusField.upToDate) {
    		statusField.component.removeComponentListener(statusField);
    		statusField.component.removePropertyChangeListener(statusField);

    		statusField.component.clearPropertiesWindow();
    	} //if ends

    } //windowClosing ends
    
} //Class ends
