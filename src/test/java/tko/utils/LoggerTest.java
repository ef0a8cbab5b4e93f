/*
 * Exports the log to a text file, then to a path below a regular file, then resets the log,
 * checking the exported lines and the notices the logger adds.
 */
package tko.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggerTest {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	@Test
	public void exportAndReset() throws Exception {
		Logger logger = Logger.getInstanz();
		logger.loescheLog();
		logger.log("erster Eintrag");
		File datei = new File(tmp.getRoot(), "log.txt");
		logger.exportLog(ExportFormat.txt, datei.getPath());
		// Two lines are expected, with the entry second; the first is the notice that the reset
		// leaves in the log.
		assertEquals(2, Files.readAllLines(datei.toPath()).size());
		assertTrue(Files.readAllLines(datei.toPath()).get(1).contains("erster Eintrag"));
		assertTrue(logger.getLog().contains("Export des Logs im Format txt erfolgreich."));
		
		// A path inside log.txt, which is a file, cannot be written, so the export must report
		// failure.
		logger.exportLog(ExportFormat.txt, new File(datei, "log.txt").getPath());
		assertTrue(logger.getLog().contains("Export des Logs im Format txt fehlgeschlagen."));
		
		logger.loescheLog();
		// After a reset, only the reset notice remains.
		String[] eintraege = logger.getLog().trim().split("\n");
		assertEquals(1, eintraege.length);
		assertTrue(eintraege[0].contains("Log reset durchgefuehrt."));
	}
}
