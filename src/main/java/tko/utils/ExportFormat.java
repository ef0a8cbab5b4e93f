package tko.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Enum zum Exportieren in eine Datei in verschiedenen Formaten
 * Logger als Parameter um Fehlermeldungen in Log Reihenfolge korrekt auszugeben
 */
public enum ExportFormat {
    
    // enum werte
        txt                 ;
    
    // Exportieren in eine Datei
    // jeder Eintrag der uebergebenen Liste wird als eigene Zeile geschrieben
    public boolean export(List<String> daten, String dateiName, Logger logger) {
        // Liste durchlaufen und zeilenweise schreiben
        try {
            // Speichern und Schliessen
            PrintWriter out = new PrintWriter(new FileWriter(dateiName));
            // Each list entry becomes one line; an empty list yields an empty file that still
            // counts as a success.
            for (String zeile : daten) {
                out.println(zeile);
            }  
            // The success message is logged only after close, so a failure while opening or
            // writing logs the error instead.
            out.close();
            // PrintWriter meldet Schreib- und Schliessfehler nur ueber checkError
            if (out.checkError()) {
                throw new IOException(dateiName);
            }
            logger.log("Exportieren in die Datei " + dateiName + " erfolgreich.");
            return true; 
            
        } catch (IOException e) {
            // On failure the caller gets false, which exportLog turns into its own second log
            // entry.
            logger.log("Fehler beim Exportieren in die Datei " + dateiName);
            return false;
        }
    }
}
