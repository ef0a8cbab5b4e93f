/*
 * Drives the main window through GuiDriver like a user. Each test starts the program with a
 * four-entry romlist, builds rom files in a temporary folder, loads the folder through the File
 * menu, and checks the table, the files on disk and the log. The romlist maps AMCE and ASME to
 * game names, AXXE to a name with a parent-directory step, and ADAE to a rom that one test deletes
 * after loading. The table is looked up once in start and reused, so each load must refill that
 * same table.
 */
package tko.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static tko.GuiDriver.log;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tko.GuiDriver;

public class GuiTest {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	private Gui gui;
	private JTable table;
	
	@Before
	public void start() throws Exception {
		gui = GuiDriver.start("NTR-AMCE-USA Mario Kart DS\nNTR-ASME-USA Super Mario 64 DS\nNTR-AXXE-USA ../Ausbruch\nNTR-ADAE-USA Weg\n");
		table = GuiDriver.find(gui, JTable.class);
	}
	
	//Rechtsklick (Drücken und Loslassen) auf die Zeile, dann "Trim rom" im Popup-Menü
	private void trimRow(int row) throws Exception {
		// Aims at the middle of the name cell of that row in screen coordinates, because Robot
		// moves the real pointer.
		Rectangle cell = table.getCellRect(row, 1, true);
		Point p = table.getLocationOnScreen();
		Robot robot = new Robot();
		robot.mouseMove(p.x + cell.x + cell.width / 2, p.y + cell.y + cell.height / 2);
		robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
		// Lets the press and release events be handled before polling for the popup; the polling
		// gives up after 50 x 100 ms = 5 s.
		robot.waitForIdle();
		JPopupMenu popup = null;
		for (int i = 0; i < 50 && popup == null; i++){
			Thread.sleep(100);
			popup = GuiDriver.find(JPopupMenu.class);
		}
		assertNotNull("no popup menu", popup);
		// Takes the first visible menu item in the popup, which must be the trim entry.
		JMenuItem item = GuiDriver.find(popup, JMenuItem.class);
		assertEquals("Trim rom", item.getText());
		GuiDriver.click(item);
	}
	
	@Test
	public void loadRomFolderListsMatchingRoms() throws Exception {
		File folder = tmp.newFolder("roms");
		// Only the two .nds files with known codes should be listed: ZZZZ is not in the romlist,
		// and mk.txt has the wrong extension.
		GuiDriver.rom(folder, "mk.nds", "AMCE", 16384, 4999);
		GuiDriver.rom(folder, "sm.nds", "ASME", 8192, 999);
		GuiDriver.rom(folder, "fremd.nds", "ZZZZ", 8192, 999);
		GuiDriver.rom(folder, "mk.txt", "AMCE", 8192, 999);
		GuiDriver.menu(gui, "Loadromfolder", folder);
		assertEquals(2, table.getRowCount());
		for (int i = 0; i < 2; i++){
			assertEquals(i + "", table.getValueAt(i, 0));
		}
		// Row order is not fixed, so the Mario Kart row is located first; 16384 bytes must show as
		// 16 KB and 8192 as 8 KB.
		int mk = "Mario Kart DS".equals(table.getValueAt(0, 1)) ? 0 : 1;
		assertEquals("Mario Kart DS", table.getValueAt(mk, 1));
		assertEquals("16 KB", table.getValueAt(mk, 2));
		assertEquals("Super Mario 64 DS", table.getValueAt(1 - mk, 1));
		assertEquals("8 KB", table.getValueAt(1 - mk, 2));
	}
	
	@Test
	public void cancelledChoosersAndEmptyListWarn() throws Exception {
		// A null choice cancels the chooser.
		GuiDriver.menu(gui, "Loadromfolder", null);
		assertTrue(log(), log().contains("WARNING: No Folder selected"));
		GuiDriver.click(GuiDriver.item(gui, "Rename all"));
		assertTrue(log(), log().contains("WARNING: No roms in list"));
		// Clearing the log here means the second warning must come from the copy, not from the
		// rename.
		GuiDriver.reset();
		File ziel = tmp.newFolder("ziel");
		GuiDriver.menu(gui, "Copy all to...", ziel);
		assertTrue(log(), log().contains("WARNING: No roms in list"));
		assertEquals(0, ziel.list().length);
	}
	
	@Test
	public void renameAllThenCopyAll() throws Exception {
		File folder = tmp.newFolder("roms");
		byte[] mk = Files.readAllBytes(GuiDriver.rom(folder, "mk.nds", "AMCE", 8192, 999).toPath());
		GuiDriver.rom(folder, "aus.nds", "AXXE", 8192, 999);
		GuiDriver.rom(folder, "sm.nds", "ASME", 8192, 999);
		// A file already holds the Super Mario 64 DS target name, so renaming sm.nds must fail and
		// leave both files unchanged.
		byte[] vorhanden = Files.readAllBytes(GuiDriver.rom(folder, "Super Mario 64 DS.nds", "ZZZZ", 8192, 999).toPath());
		GuiDriver.rom(folder, "weg.nds", "ADAE", 8192, 999);
		GuiDriver.menu(gui, "Loadromfolder", folder);
		assertEquals(4, table.getRowCount());
		// weg.nds stays in the table but no longer exists on disk.
		new File(folder, "weg.nds").delete();
		
		GuiDriver.click(GuiDriver.item(gui, "Rename all"));
		assertArrayEquals(vorhanden, Files.readAllBytes(new File(folder, "Super Mario 64 DS.nds").toPath()));
		assertTrue(new File(folder, "sm.nds").exists());
		assertTrue(log(), log().contains("ERROR: Failed renaming"));
		assertArrayEquals(mk, Files.readAllBytes(new File(folder, "Mario Kart DS.nds").toPath()));
		assertFalse(new File(folder, "mk.nds").exists());
		assertTrue(new File(folder, "aus.nds").exists());
		// The name ../Ausbruch would leave the folder, so aus.nds must keep its name and nothing
		// may appear in the parent folder.
		assertFalse(new File(tmp.getRoot(), "Ausbruch.nds").exists());
		assertTrue(log(), log().contains("../Ausbruch is no valid file name."));
		
		GuiDriver.reset();
		File ziel = tmp.newFolder("ziel");
		GuiDriver.menu(gui, "Copy all to...", ziel);
		assertArrayEquals(mk, Files.readAllBytes(new File(ziel, "Mario Kart DS.nds").toPath()));
		assertTrue(log(), log().contains("INFO: Mario Kart DS copied."));
		assertTrue(log(), log().contains("../Ausbruch is no valid file name."));
		// Exactly two files are expected: ../Ausbruch is refused and weg.nds is gone from disk.
		assertEquals(2, ziel.list().length);
		assertFalse(new File(tmp.getRoot(), "Ausbruch.nds").exists());
		
		//Kopieren in den eigenen Ordner überschreibt keine vorhandene Datei
		GuiDriver.menu(gui, "Copy all to...", folder);
		assertArrayEquals(mk, Files.readAllBytes(new File(folder, "Mario Kart DS.nds").toPath()));
		assertArrayEquals(vorhanden, Files.readAllBytes(new File(folder, "Super Mario 64 DS.nds").toPath()));
	}
	
	@Test
	public void trimRomWritesTrimmedCopy() throws Exception {
		File folder = tmp.newFolder("roms");
		File mk = GuiDriver.rom(folder, "mk.nds", "AMCE", 16384, 4999);
		byte[] before = Files.readAllBytes(mk.toPath());
		GuiDriver.menu(gui, "Loadromfolder", folder);
		trimRow(0);
		// The trimmed copy is written next to the rom, with _trimmed.nds appended to the full
		// name, here mk.nds_trimmed.nds.
		byte[] trimmed = Files.readAllBytes(new File(mk.getPath() + "_trimmed.nds").toPath());
		// With data up to byte 4999 of 16384, the copy must equal the first 6144 bytes, and the
		// original file stays unchanged.
		assertArrayEquals(Arrays.copyOf(before, 6144), trimmed);
		assertArrayEquals(before, Files.readAllBytes(mk.toPath()));
	}
	
	@Test
	public void secondLoadThenTrimFirstRow() throws Exception {
		File erster = tmp.newFolder("erster");
		GuiDriver.rom(erster, "mk.nds", "AMCE", 16384, 4999);
		GuiDriver.rom(erster, "sm.nds", "ASME", 16384, 4999);
		File zweiter = tmp.newFolder("zweiter");
		// 5000 bytes with data up to byte 4999 leave no trailing 0xff bytes, so trimming must copy
		// the whole file.
		File sm = GuiDriver.rom(zweiter, "sm.nds", "ASME", 5000, 4999);
		GuiDriver.menu(gui, "Loadromfolder", erster);
		GuiDriver.menu(gui, "Loadromfolder", zweiter);
		// The second load replaces the table contents instead of adding to them, leaving one row.
		assertEquals(1, table.getRowCount());
		assertEquals("Super Mario 64 DS", table.getValueAt(0, 1));
		trimRow(0);
		assertArrayEquals(Files.readAllBytes(sm.toPath()), Files.readAllBytes(new File(sm.getPath() + "_trimmed.nds").toPath()));
		// The trim acts on the rom from the second folder, so erster still holds only its two
		// roms.
		assertEquals(2, erster.list().length);
		// Loading a folder that does not exist leaves the table empty.
		GuiDriver.menu(gui, "Loadromfolder", new File(zweiter, "fehlt"));
		assertEquals(0, table.getRowCount());
	}
}
