package de.solrotix.utilities.config;

import de.solrotix.authorisation.Authorisation;
import de.solrotix.teldelin.components.ComponentPositioner;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.management.timer.TimerMBean;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.undo.UndoManager;

/**
 * Setting Objekt fuer TeldeLin
 *
 */
public class Settings extends java.util.Properties {

    private MBeanServer mbeanServer;
    private ObjectName timerName;
    private TimerMBean timer;
    // Objekt fuer das Verschieben der Komponenten
    private ComponentPositioner components = new ComponentPositioner(this);
    // Objekt fuer die Verwaltung der UnDo/Redo Funktionen
    private UndoManager undoManager = new UndoManager();
    private String iniFile = null;
    private JApplet applet = null;
    private JFrame frame = null;
    private JComponent component = null;
    private ResourceBundle messages = null;
    private Authorisation authorisation = null;
    private boolean readOnly = false;
    private boolean saved = true;
    private long timeoutMillis = 1234;

    /**
     * Standard Konstruktor
     */
    public Settings() {
    }

    /**
     * Weiters Konstruktor
     * @param s
     */
    public Settings(Properties s) {
        super(s);
    }

    /**
     * Startet Thread Timer
     */
    public final void startTimer() {
        try {
            mbeanServer = MBeanServerFactory.createMBeanServer();
            timerName = new ObjectName("Service:type=Timer");
            mbeanServer.createMBean("javax.management.timer.Timer", timerName, null);
            timer = (TimerMBean) MBeanServerInvocationHandler.newProxyInstance(mbeanServer, timerName, TimerMBean.class, false);
            timer.setSendPastNotifications(false);
            timer.start();
        } catch (Exception ex) {
        }
    }

    /**
     * MBeanServer zurueck geben
     */
    public final MBeanServer getMBeanServer() {
        return mbeanServer;
    }

    /**
     * Timer zurueck geben
     */
    public final TimerMBean getTimer() {
        return timer;
    }

    /**
     * Name des Timer zurueck geben
     */
    public final ObjectName getTimerName() {
        return timerName;
    }

    /**
     * Diese Methode findet den Namen einer freien Bedienebene der Visualisierung.
     * Es wird dabei Intern ueber die Bedienebenen iteriert.
     * Wenn eine Bedienebende frei ist dann wird deren Name als String zurueck geliefert.
     *
     * @return ID einer freien Bedienebene also z.B.: "HV2Is" => "HV2"
     */
    public final String findFreeHvName() {
        String hv, status;
        int i = 1;
        do {
            i++;
            status = getProperty("HV" + i + "Is", "FREE");
        } while (!status.equals("FREE"));
        hv = "HV" + i;
        return hv;
    }

    /**
     * Setzt eine Andere IniFile
     *
     * @param ini Pfad fuer die IniFile <b>ini</b>
     */
    public final void setIniFile(String ini) {
        iniFile = ini;
    }

    /**
     * Laedt die Einstellung
     */
    public final void loadSettings() {
        String fini = getProperty("iniFile", "settings.ini");
        if (iniFile != null) {
            fini = iniFile;
        }
        try {
            try (FileInputStream fis = new FileInputStream(fini)) {
                load(fis);
            }
        } catch (FileNotFoundException fnf) {
        } catch (IOException io) {
        } catch (Exception ex) {
        }
    }

    /**
     * ComponentPositioner zurueck geben
     */
    public final ComponentPositioner getComponents() {
        return components;
    }

    /**
     * UndoManager zurueck geben
     */
    public final UndoManager getUndoManager() {
        return undoManager;
    }

    /**
     * Setzt eine JApplet Referenz
     */
    public final void setApplet(JApplet a) {
        applet = a;
    }

    /**
     * Gibt eine JApplet Referenz zurueck
     *
     * @return JApplet oder null
     */
    public JApplet getApplet() {
        return applet;
    }

    /**
     * Gibt an ob die Einstellungen schreibgeschuetzt sind (immer false)
     */
    public final boolean isReadOnly() {
        return false;
    }

    /**
     * Setzt eine JFrame Referenz
     *
     * @param f JFrame <b>f</b>
     */
    public final void setFrame(JFrame f) {
        frame = f;
    }

    /**
     * Gibt eine JFrame Referenz zurueck
     *
     * @return JFrame oder null
     */
    public JFrame getFrame() {
        return frame;
    }

    /**
     * Setzt eine JComponent Referenz
     *
     * @param c JComponent
     */
    public final void setComponent(JComponent c) {
        component = c;
    }

    /**
     * Gibt eine JComponent Referenz zurueck
     *
     * @return JComponent
     */
    public final JComponent getComponent() {
        return component;
    }

    /**
     * Gibt eine ResourceBundle Referenz zurueck
     *
     * @return ResourceBundle oder null
     */
    public ResourceBundle getMessages() {
        return messages;
    }

    /**
     * Setzt eine ResourceBundle Referenz
     *
     * @param msg ResourceBundle <b>msg</b>
     */
    public final void setMessages(ResourceBundle msg) {
        messages = msg;
    }

    /**
     * Gibt eine Authorisation Referenz zurueck
     *
     * @return Authorisation
     */
    public final Authorisation getAuthorisation() {
        return authorisation;
    }

    /**
     * Setzt die Authorisation Referenz
     *
     * @param aut Authorisation <b>aut</b>
     */
    public final void setAuthorisation(Authorisation aut) {
        authorisation = aut;
    }

    public final long getTimeoutMillis() {
        return timeoutMillis;
    }

    /**
     * Speichert die Einstellung
     *
     * @return true wenn Speichern erfolgreich
     */
    public final boolean save() {
        return saveSettings(getProperty("settingsInfo", ""));
    }

    /**
     * Speichert die Einstellung
     *
     * @param info Bezeichnung fuer die Einstellungen
     * @return true wenn Speichern erfolgreich
     */
    private boolean saveSettings(String info) {
        boolean ret = true;
        String fini = getProperty("iniFile", "settings.ini");
        if (iniFile != null) {
            fini = iniFile;
        }
        try {
            try (FileOutputStream fos = new FileOutputStream(fini)) {
                store(fos, info);
            }
        } catch (FileNotFoundException fnf) {
            ret = false;
        } catch (IOException io) {
            ret = false;
        } catch (Exception ex) {
            ret = false;
        }
        if (ret) {
            saved = true;
            JOptionPane.showMessageDialog(component, messages.getString("MessageBox.SaveSetting.Message"), messages.getString("MessageBox.SaveSetting.Title"), JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(component, messages.getString("MessageBox.SaveSetting.Error.Message"), messages.getString("MessageBox.SaveSetting.Title"), JOptionPane.ERROR_MESSAGE);
        }
        return ret;
    }

    /**
     * Erfrage die entsprechende Option
     *
     * @param key Name der Einstellung
     * @return String
     */
    public String getProperty(String key) {
        return super.getProperty(key);
    }

    /**
     * Erfrage die entsprechende Option
     *
     * @param key          Name der Einstellung
     * @param defaultValue Default Wert
     * @return String
     */
    public String getProperty(String key, String defaultValue) {
        return super.getProperty(key, defaultValue);
    }

    /**
     * Erfrage die entsprechende Option
     *
     * @param key Name der Option
     * @return int
     */
    public int getPropertyInt(String key) {
        return Integer.parseInt(super.getProperty(key));
    }

    /**
     * Erfrage die entsprechende Option
     *
     * @param key          Name der Option
     * @param defaultValue Default Wert
     * @return int
     */
    public int getPropertyInt(String key, String defaultValue) {
        return Integer.parseInt(super.getProperty(key, defaultValue));
    }

    /**
     * Erfrage die entsprechende Option
     *
     * @param key Name der Option
     * @return long
     */
    public long getPropertyLong(String key) {
        return Long.parseLong(super.getProperty(key));
    }

    /**
     * Erfrage die entsprechende Option
     *
     * @param key          Name der Option
     * @param defaultValue Default Wert
     * @return long
     */
    public long getPropertyLong(String key, String defaultValue) {
        return Long.parseLong(super.getProperty(key, defaultValue));
    }

    /**
     * Erfrage die entsprechende Option
     *
     * @param key Name der Option
     * @return boolean: true -wenn Option = TRUE
     */
    public boolean getPropertyBoolean(String key) {
        String h = super.getProperty(key);
        if (h != null) {
            if (h.equals("TRUE")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Erfrage die entsprechende Option
     *
     * @param key          Name der Option
     * @param defaultValue Default Wert
     * @return boolean true wenn Wert = TRUE
     */
    public boolean getPropertyBoolean(String key, String defaultValue) {
        String h = super.getProperty(key, defaultValue);
        if (h.equals("TRUE")) {
            return true;
        }
        return false;
    }

    /**
     * Erfrage die entsprechende Option
     *
     * @param key          Name der Option
     * @param defaultValue Default Wert
     * @return boolean: true -wenn Option = TRUE
     */
    public boolean getPropertyBoolean(String key, boolean defaultValue) {
        String setting = super.getProperty(key);
        if (setting == null) return defaultValue;
        if (setting.equals("TRUE")) return true;
        return false;
    }

    /**
     * Setzt die angegebene Option
     *
     * @param key   Name der Option
     * @param value Wert des Settings
     */
    public Object setPropertyQuiet(String key, String value){
        return super.setProperty(key, value);
    }

    /**
     * Setzt die angegebene Option
     *
     * @param key   Name der Option
     * @param value Wert des Settings
     */
    public Object setProperty(String key, String value) {
        saved = false;
        return super.setProperty(key, value);
    }

    /**
     * Setzt die angegebene Option
     *
     * @param key   Name der Option
     * @param value Wert des Settings
     */
    public Object setProperty(String key, int value) {
        saved = false;
        return super.setProperty(key, String.valueOf(value));
    }

    /**
     * Setzt die angegebene Option
     *
     * @param key   Name der Option
     * @param value Wert des Settings
     */
    public Object setProperty(String key, long value) {
        saved = false;
        return super.setProperty(key, String.valueOf(value));
    }

    /**
     * Setzt die angegebene Option
     *
     * @param key   Name der Option
     * @param value Wert des Settings
     */
    public void setProperty(String key, boolean value) {
        if (value) {
            super.setProperty(key, "TRUE");
        } else {
            super.setProperty(key, "FALSE");
        }
        saved = false;
    }

    /**
     * Setzt die angegebene Option
     *
     * @param key   Name der Option
     * @param value Wert des Settings
     */
    public void setProperty(String key, Object value) {
        super.setProperty(key, String.valueOf(value));
        saved = false;
    }

    public void remove(String key) {
        super.remove(key);
        saved = false;
    }

    /**
     * Gibt an ob die gegenwaertige Einstellung schon gespeichert ist
     *
     * @return boolean: saved
     */
    public final boolean isSaved() {
        return saved;
    }
}
