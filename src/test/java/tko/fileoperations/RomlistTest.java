/*
 * Tests the romlist update end to end. A release server runs as a separate Java process on a free
 * port, and proxy properties route the program's HTTP requests to it. After the update, the
 * romlist.tko it wrote must let both the running window and a fresh start name a loaded rom.
 */
package tko.fileoperations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tko.GuiDriver.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tko.GuiDriver;
import tko.gui.Gui;
import tko.main.TKOrganizer2;

public class RomlistTest {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	@Test
	public void updateRomlistFetchesFromReleaseDatabase() throws Exception {
		int port;
		// Port 0 makes the system pick a free port; the socket is closed at once so the server
		// process can bind that port.
		try (ServerSocket frei = new ServerSocket(0)){
			port = frei.getLocalPort();
		}
		File basedir = new File(System.getProperty("basedir"));
		Process stub = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/ReleaseDatabase.java", port + "", "stubs/releases.txt")
				.directory(basedir).redirectErrorStream(true).start();
		try {
			// Blocks until the server prints its first line, so requests start only after it
			// listens; because stderr is merged, a failed start shows up in the assertion message.
			String bereit = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
			assertTrue(bereit, bereit.startsWith("ReleaseDatabase"));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port + "");
			
			File roms = tmp.newFolder("roms");
			GuiDriver.rom(roms, "sm.nds", "ASME", 8192, 999);
			
			Gui gui = GuiDriver.start("NTR-AMCE-USA Mario Kart DS\n");
			GuiDriver.click(GuiDriver.item(gui, "Update romlist"));
			// The update must log errors tagged [0] and [6035] and still write a romlist.tko of
			// four lines.
			assertTrue(log().contains("[0] ERROR"));
			assertTrue(log().contains("[6035] ERROR"));
			assertEquals(4, Files.readAllLines(new File("romlist.tko").toPath()).size());
			GuiDriver.menu(gui, "Loadromfolder", roms);
			assertEquals("Super Mario 64 DS", GuiDriver.find(gui, JTable.class).getValueAt(0, 1));
			
			//nächster Start mit der geschriebenen romlist.tko
			GuiDriver.reset();
			// This second start reads the file written by the update; reset only disposes windows
			// and clears the log, so the file stays.
			TKOrganizer2.main(new String[0]);
			gui = GuiDriver.find(Gui.class);
			GuiDriver.menu(gui, "Loadromfolder", roms);
			assertEquals("Super Mario 64 DS", GuiDriver.find(gui, JTable.class).getValueAt(0, 1));
		} finally {
			// Removes the proxy settings so later tests in the same JVM connect directly.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			stub.destroy();
		}
	}
}
