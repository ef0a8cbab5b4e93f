package tko.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JTextArea;

/**
 * Logger Klasse (Singleton)
 */
public class Logger {

    // Attribute

    // privater Konstruktor
    private Logger() {}         // muss nicht neu gesetzt werden, da Singleton Implementierung

    // Log Liste
    private ArrayList<String> logListe = new ArrayList<String>();

    // JTextArea in der das log dargestellt wird (Verweis auf das Object)
    private JTextArea logAnzeige = null;

    // String um das Log bis zur Erzeugung des logAnzeige Feldes zwischenzuspeichern
    private String bootLogSpeicher = "";

    // public Getter
    // (Instanz aus der Singleton Subklasse)
    public static Logger getInstanz() {
        // The holder class is loaded on first call, so the instance is created lazily and
        // thread-safely by the class loader.
        return LoggerHolder.INSTANZ;
    }

    // static Singleton Holder
    private static class LoggerHolder {
        private static final Logger INSTANZ = new Logger();
    }

    /**
     * Erstellt einen Log-Eintrag
     * speichert uebergebenen String zusammen mit Datum und bei Ausgabe auf Element der GUI Schnittstelle
     */
    public void log(String meldung) {

        // Erstellen des SimpleDateFormat Objektes
        DateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

        // Ermitteln der aufrufenden Stelle
        String from = Thread.currentThread().getStackTrace()[2].toString();

        // aktuelles log erstellen
        String aktuellesLog = df.format(new Date()) +
                " : " +
                meldung +
                "  [" + from + "]";

        // In der LogListe speichern
        logListe.add(aktuellesLog);

        // Wenn eine Logausgabe eingerichtet ist, ...
        if(logAnzeige != null) {

            // ... auch in der Logausgabe anzeigen, ...

            // wenn notwendig initialer Logspeicher beruecksichtigen
            if(bootLogSpeicher == null) {
                // The boot buffer is null once it has been flushed, so later entries are appended
                // directly.
                logAnzeige.append(aktuellesLog + System.getProperty("line.separator"));
            } else {
                // The first entry after a display is set also flushes everything logged before it,
                // keeping the original order.
                logAnzeige.append(bootLogSpeicher + aktuellesLog + System.getProperty("line.separator"));
                bootLogSpeicher = null;
            }

            // ... und scrollen
            logAnzeige.setCaretPosition(logAnzeige.getDocument().getLength()-1);

            // ... ansonsten retro in bootLog speichern
        } else {
            // Without a display, entries collect in the boot buffer in addition to logListe.
            bootLogSpeicher += aktuellesLog + System.getProperty("line.separator");
        }
    }

    /**
     * zeigt Log in der Console
     */
    public void zeigeLog() {
        // gesamtes Log durchlaufen
        for (String tempLog : logListe) {
            System.out.println(tempLog);
        }
    }

    /**
     * Exportieren in eine Datei im angegeben Format
     */
    public void exportLog(ExportFormat format, String dateiName) {
        // Passing this makes the export's own message appear before the summary below.
        if(format.export(logListe, dateiName, this)) {
            log("Export des Logs im Format " + format.name() + " erfolgreich.");
        } else {
            log("Export des Logs im Format " + format.name() + " fehlgeschlagen.");
        }
    }

    /**
     * loescht das gesamte Log (logListe)
     */
    public void loescheLog() {
        // Only the list is replaced; text already in the display and any unflushed boot buffer
        // remain, and the reset message becomes the first new entry.
        logListe = new ArrayList<String>();
        log("Log reset durchgefuehrt.");
    }

    /**
     * Funktion um das gesamte Log zurueckzugeben
     */
    public String getLog() {
        // String erzeugen
        String logAusgabe = "";
        // Liste durchlaufen
        for (String tempLog : logListe) {
            // Each entry is preceded by a newline, so a non-empty result starts with one and an
            // empty log returns "".
            logAusgabe = logAusgabe + "\n" + tempLog;
        }
        return logAusgabe;
    }

    /**
     * Setter für Log Ausgabe
     */
    public void setLogAnzeige(JTextArea fuerLogAnzeige) {
        // Setting a display does not flush the boot buffer; that happens on the next log call.
        this.logAnzeige = fuerLogAnzeige;
    }
}
