/*
 * Starts the program through main in three situations and checks the window parts and the log each
 * time: a valid romlist.tko in the working directory, no romlist.tko at all, and one that cannot
 * be read.
 */
package tko.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static tko.GuiDriver.log;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.Test;

import tko.GuiDriver;
import tko.gui.Gui;

public class TKOrganizer2Test {
	
	/**
	 * Wraps main so answerChooser can run it on its own thread while answering the startup
	 * chooser.
	 */
	private static final Runnable MAIN = new Runnable(){
		@Override
		public void run(){
			TKOrganizer2.main(new String[0]);
		}
	};
	
	@Test
	public void startOpensWindowAndLoadsRomlist() throws Exception {
		Gui gui = GuiDriver.start("NTR-AMCE-USA Mario Kart DS\nNTR-ASME-USA Super Mario 64 DS\n");
		assertNotNull(gui);
		assertNotNull(GuiDriver.find(gui, JTable.class));
		assertNotNull(GuiDriver.find(gui, JTextArea.class));
		assertNotNull(GuiDriver.find(gui, JProgressBar.class));
		assertTrue(GuiDriver.find(gui, JTextArea.class).getText().contains("INFO: Rom-List loaded."));
	}
	
	@Test
	public void startWithoutRomlistAsksForFile() throws Exception {
		GuiDriver.reset();
		// Without romlist.tko, main must open a chooser; cancelling it only warns, and choosing
		// andere.tko loads that file.
		new File("romlist.tko").delete();
		GuiDriver.answerChooser(MAIN, null);
		assertTrue(log(), log().contains("WARNING: No romlistfile selected."));
		assertTrue(!log().contains("INFO: Rom-List loaded."));
		
		GuiDriver.reset();
		File other = new File("andere.tko");
		Files.write(other.toPath(), "NTR-AMCE-USA Mario Kart DS\n".getBytes());
		GuiDriver.answerChooser(MAIN, other);
		assertTrue(log(), log().contains("INFO: Rom-List loaded."));
	}
	
	@Test
	public void startWithShortLinesOrUnreadableRomlist() throws Exception {
		// A line that is too short and an empty line must not stop loading.
		GuiDriver.start("NTR-AMCE-USA Mario Kart DS\nkurz\n\n");
		assertTrue(log(), log().contains("INFO: Rom-List loaded."));
		
		GuiDriver.reset();
		File romlist = new File("romlist.tko");
		romlist.delete();
		// A directory under the file's name makes reading fail; the finally block removes it so
		// later starts can write the file.
		romlist.mkdir();
		try {
			MAIN.run();
			assertTrue(log(), log().contains("ERROR: Failed to load romlist-File"));
		} finally {
			romlist.delete();
		}
	}
}
