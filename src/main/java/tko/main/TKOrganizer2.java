package tko.main;

import tko.gui.Gui;
import tko.utils.Logger;

/**
 * Hauptklasse
 */
public class TKOrganizer2 {

    // Main

    /**
     * Einstiegspunkt des Programms
     * (anlegen von Gui und Logger Instanz)
     */
    public static void main(String[] args) {
        // The same Logger instance goes to the Gui, so messages logged before the Gui sets a log
        // display stay buffered.
        Logger logger = Logger.getInstanz();
        new Gui(logger);

    }
}
