/*
 * Builds and holds the in-memory list of Rominfo entries (a name and a serial) that other code
 * matches local rom files against. loadFile fills it from a local romlist.tko text file, or from a
 * file the user picks if that one is absent. update fills it by fetching 6036 numbered release
 * pages, scraping a name and a serial from fixed line positions and also writing each pair to
 * romlist.tko. Both methods only append, and getList hands out the list object itself, so callers
 * see every later addition. update reports its progress to the Gui through setProgMax and setProg.
 */
package tko.fileoperations;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import tko.gui.Gui;
import tko.utils.Logger;

public class Romlist {
	private Logger logger;
	private ArrayList<Rominfo> roms;
	private Gui gui;
	
	public Romlist(Logger logger, Gui gui){
		roms = new ArrayList<Rominfo>();
		this.logger = logger;
		this.gui = gui;
	}
	
	/**
	 * Runs entirely on the calling thread and returns only after all 6036 page ids, 0 through
	 * 6035, have been fetched.
	 */
	public void update(){
		int counter;
		
		PrintWriter out = null;
		try {
			// Schreibt die romlist.tko, die loadFile beim nächsten Start liest
			out = new PrintWriter(new FileOutputStream(new File("romlist.tko")));
		} catch (FileNotFoundException e) {
			logger.log("ERROR: Couldn't create romlist-File");
			e.printStackTrace();
		}
		
		// The maximum equals the loop count, so the bar fills as counter approaches 6035.
		gui.setProgMax(6036);
		for(counter=0; counter<6036; counter++){
			System.out.println(counter + "");
			gui.setProg(counter);
			// downloadFile returns an empty list when the page can't be opened, which the index
			// lookups below turn into a logged error.
			ArrayList<String> file = downloadFile("http://www.advanscene.com/html/Releases/dbrelds.php?id="+counter);
			try{
				String name = file.get(24).split(">")[3].split("<")[0];
				String serial = file.get(89).split(">")[1].split("<")[0];
				if(out != null){
					// Serial and name are written with no separator, so loadFile can split the
					// line at character 12 only if the serial has exactly 12 characters.
					out.println(serial + name);
				}
				roms.add(new Rominfo(name, serial));
			} catch (IndexOutOfBoundsException e){
				logger.log("[" +  counter + "] ERROR");
			}
		}		
		if(out != null){
			out.close();
		}
	}
	
	/**
	 * Looks for romlist.tko in the working directory first and asks the user only if it is
	 * missing; cancelling the dialog leaves the list unchanged.
	 */
	public void loadFile(){
		BufferedReader in = null;
		File romlistfile = new File("romlist.tko");
		
		//Wenn die romlist.tko noch nicht in dem Verzeichnis existiert, soll der Benutzer die Datei selber auswählen
		if(!romlistfile.exists()){
			logger.log("WARNING: Romlist-File not found in TKRO-Directory");
			
			JFileChooser romlistchooser = new JFileChooser();
			FileFilter tkofilter = new FileFilter(){			
				@Override
				public boolean accept(File f) {
					// Directories are accepted so the user can navigate into them in the chooser.
					if(f.getName().toLowerCase().endsWith(".tko") || f.isDirectory()){
						return true;	
					}
					return false;
				}				
				@Override
				public String getDescription() {
					return "TKRomOrganizer2 romlistfile";
				}
			};
			romlistchooser.setFileFilter(tkofilter);	
			if(romlistchooser.showOpenDialog(null)==JFileChooser.APPROVE_OPTION){
				romlistfile = romlistchooser.getSelectedFile();
			} else {
				logger.log("WARNING: No romlistfile selected.");
				return;
			}
		}
				
		try{
			in = new BufferedReader(new InputStreamReader(new FileInputStream(romlistfile)));
		} catch (FileNotFoundException e){
			logger.log("ERROR: Failed to load romlist-File");
			return;
		}
		
		try{
			logger.log("INFO: Loading Rom-list...");
			String inLine;
			while((inLine=in.readLine()) != null){
				//Zeilen kürzer als die Seriennummer (z.B. Leerzeilen) überspringen
				if(inLine.length() < 12){
					continue;
				}
				// With the 12-character serial first, "SSSSSSSSSSSS Name" yields serial
				// "SSSSSSSSSSSS" and, after trim, name "Name".
				String name = inLine.substring(12).trim();
				String serial = inLine.substring(0, 12);
				roms.add(new Rominfo(name, serial));
			}
			logger.log("INFO: Rom-List loaded.");
		} catch (IOException e){
			logger.log("ERROR: Failed to read from romlist-File");
		}
		
		try{
			in.close();
		} catch (IOException e) {
			logger.log("ERROR: Failed closing romlist-Stream");
		}
	}
	
	
	/**
	 * Returns the page as a list of lines. It returns an empty list if the URL is malformed or the
	 * stream can't be opened, and the lines read so far if reading fails partway.
	 */
	private ArrayList<String> downloadFile(String urlString){
		BufferedReader inStream = null;
		try{
			inStream = new BufferedReader(new InputStreamReader(new BufferedInputStream((new URL(urlString)).openStream())));
		} catch (MalformedURLException e) {
			logger.log("Url-Error");
		} catch (IOException e) {
			logger.log("Stream-Error");
		}
		
		ArrayList<String> fileLines = new ArrayList<String>();
		if(inStream == null){
			return fileLines;
		}
		String readLine;
		try {
			while((readLine = inStream.readLine()) != null){
				fileLines.add(readLine);
	        }
			return fileLines;
		} catch (IOException e) {
			logger.log("ERROR: Failed reading from advancescene.com");
		} finally {
			//Verbindung nach jedem Download schließen
			try {
				inStream.close();
			} catch (IOException e) {
				logger.log("ERROR: Failed closing download-Stream");
			}
		}	
		
		return fileLines;
	}
	
	/**
	 * Returns the live list rather than a copy, so entries added later by loadFile or update show
	 * up in it.
	 */
	public ArrayList<Rominfo> getList(){
		return roms;
	}
}
