package de.solrotix.teldelin.config;

import java.util.Properties;

/**
 * Built-in fallback values for the TeldeLin properties. Every value is stored as a string: flags as
 * "TRUE" or "FALSE", numbers as decimal text that must be parsed before use.
 */
public class TeldeLinDefaults {

    //------------------------------------------------------------------------------------------------------------------

    public Properties defaults = new Properties();

    /**
     * Each instance fills its own table. The field is public, so code holding the instance can
     * read and change the entries.
     */
    public TeldeLinDefaults() {

        // TeldeLin
        defaults.setProperty("iniFile", "homeVisu.ini");
        defaults.setProperty("settingsInfo", "homeVisu Settings");

        defaults.setProperty("xportSpace", "WEB6");

        // Language
        defaults.setProperty("language", "English");

        // Dimensions
        defaults.setProperty("tabWidth", "1");
        defaults.setProperty("tabHeight", "24");

        // States
        defaults.setProperty("setupPassword", "TRUE");
        defaults.setProperty("configMode", "TRUE");

        // Frame
        defaults.setProperty("frameResizable", "TRUE");
        defaults.setProperty("frameCentered", "TRUE");
        defaults.setProperty("frameUndecorated", "FALSE");
        defaults.setProperty("frameAlwaysOnTop", "FALSE");
        // The frame size and position are decimal strings (800 by 600 at position 0, 0), not
        // numbers.
        defaults.setProperty("frameSizeHorizontal", "800");
        defaults.setProperty("frameSizeVertical", "600");
        defaults.setProperty("framePosHorizontal", "0");
        defaults.setProperty("framePosVertical", "0");

        // Panes
        defaults.setProperty("pane", "Tabbed");

        // Tabs
        defaults.setProperty("tabPlacement", "TOP");

        // SidePanel
        defaults.setProperty("sidePanel", "LEFT");

        // Modes
        defaults.setProperty("serverMode", "FALSE");
        defaults.setProperty("multiUserMode", "FALSE");
        defaults.setProperty("additionalINIMode", "FALSE");

        // Options
        defaults.setProperty("fullScreen", "FALSE");
        defaults.setProperty("noCursor", "FALSE");

        // Look And Feel
        defaults.setProperty("lookAndFeel", "nimbus");

        // Animation Delay
        defaults.setProperty("animationDelay", "5");

    } // End of public constructor

    //------------------------------------------------------------------------------------------------------------------

} // End of public class
