package tko;

import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import tko.gui.Gui;
import tko.main.TKOrganizer2;
import tko.utils.Logger;

/**
 * Bedient das Programm wie ein Benutzer: Start über main, Klick auf File-Menüeinträge
 * und Antwort auf den JFileChooser, der sich dann öffnet
 */
public class GuiDriver {
	
	//alte Fenster schließen (ohne Close, das beendet die JVM) und Log leeren
	public static void reset(){
		for (Frame f : Frame.getFrames()){
			f.dispose();
		}
		// The log is cleared so that later contains-checks only see messages from the next run.
		Logger.getInstanz().loescheLog();
	}
	
	//startet das Programm mit dieser romlist.tko im Arbeitsverzeichnis
	public static Gui start(String romlist) throws Exception {
		reset();
		// A relative path, so the file lands in the working directory and replaces any list from
		// an earlier test.
		Files.write(new File("romlist.tko").toPath(), romlist.getBytes(StandardCharsets.UTF_8));
		TKOrganizer2.main(new String[0]);
		// find only matches showing components, so this gives null if the Gui is not visible yet.
		return find(Gui.class);
	}
	
	//klickt den Eintrag im File-Menü und wählt choice im Chooser aus (null: Abbrechen)
	public static void menu(final Gui gui, final String item, File choice) throws Exception {
		// The click runs on its own thread because the chooser it opens would block until it is
		// answered.
		answerChooser(new Runnable(){
			@Override
			public void run(){
				click(item(gui, item));
			}
		}, choice);
	}
	
	//Eintrag im File-Menü mit diesem Text
	public static JMenuItem item(Gui gui, String text){
		JMenu file = gui.getJMenuBar().getMenu(0);
		for (int i = 0; i < file.getItemCount(); i++){
			if (file.getItem(i) != null && text.equals(file.getItem(i).getText())){
				return file.getItem(i);
			}
		}
		// Gives null when no entry matches, and click then fails.
		return null;
	}
	
	public static void click(final JMenuItem item){
		try {
			// invokeAndWait blocks the caller, so items that open a chooser go through menu and
			// answerChooser instead.
			SwingUtilities.invokeAndWait(new Runnable(){
				@Override
				public void run(){
					item.doClick();
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	//führt action aus und beantwortet den JFileChooser, der sich dabei öffnet
	public static void answerChooser(Runnable action, final File choice) throws Exception {
		Thread t = new Thread(action);
		t.start();
		JFileChooser chooser = null;
		// Polls up to 200 times at 100 ms each, so the chooser has about 20 s to appear.
		for (int i = 0; i < 200 && chooser == null; i++){
			Thread.sleep(100);
			chooser = find(JFileChooser.class);
		}
		assertNotNull("no file chooser opened", chooser);
		final JFileChooser fc = chooser;
		SwingUtilities.invokeAndWait(new Runnable(){
			@Override
			public void run(){
				if (choice == null){
					fc.cancelSelection();
				} else {
					fc.setSelectedFile(choice);
					fc.approveSelection();
				}
			}
		});
		// Waits at most 600000 ms (10 minutes), and the test goes on even if action has not
		// finished.
		t.join(600000);
	}
	
	//sichtbare Komponente des Typs in allen Fenstern
	public static <T extends Component> T find(Class<T> type){
		for (Window w : Window.getWindows()){
			T found = find(w, type);
			if (found != null){
				return found;
			}
		}
		return null;
	}
	
	//sichtbare Komponente des Typs in c
	public static <T extends Component> T find(Component c, Class<T> type){
		// Depth-first, and the first match wins; components that are not showing, such as disposed
		// windows, are skipped.
		if (type.isInstance(c) && c.isShowing()){
			return type.cast(c);
		}
		if (!(c instanceof Container)){
			return null;
		}
		for (Component child : ((Container) c).getComponents()){
			T found = find(child, type);
			if (found != null){
				return found;
			}
		}
		return null;
	}
	
	//Rom-Datei: 12 Byte Titel, 4 Byte Spielcode, Daten bis dataEnd, danach 0xff
	public static File rom(File folder, String fileName, String code, int size, int dataEnd) throws Exception {
		byte[] bytes = new byte[size];
		Arrays.fill(bytes, (byte) 0xff);
		// With size 8192 and dataEnd 999, bytes 0..999 become 1 and bytes 1000..8191 stay 0xff.
		Arrays.fill(bytes, 0, dataEnd + 1, (byte) 1);
		// The title is padded to 12 characters before the code, and exactly 16 bytes are copied,
		// so code needs at least 4 characters.
		System.arraycopy(String.format("%-12s%s", "TESTROM", code).getBytes(), 0, bytes, 0, 16);
		File f = new File(folder, fileName);
		Files.write(f.toPath(), bytes);
		return f;
	}
	
	public static String log(){
		return Logger.getInstanz().getLog();
	}
}
