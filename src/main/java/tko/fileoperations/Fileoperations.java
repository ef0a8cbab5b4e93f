package tko.fileoperations;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import tko.gui.Gui;
import tko.utils.Logger;

public class Fileoperations {
	private Logger logger;
	private Gui gui;
	
	public Fileoperations(Logger logger, Gui gui){
		this.logger = logger;
		this.gui = gui;
	}
	
	
	public void trimm(String filepath){
		if(filepath.endsWith(".nds")){
			
			RandomAccessFile in = null;
			RandomAccessFile out = null;
			long pos = 0L;			
			
			try {
				in = new RandomAccessFile(filepath, "rw");
			} catch (FileNotFoundException e1) {
				logger.log("WARNING: " + filepath + " does not exist.");
				return;
			}

			try {
				pos = in.length() - 1;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				//springe in 1KB-Schritte nach rückwärts, bis ein Wert ungleich 0xff gefunden wurde
				boolean found = false;
				// Samples one byte per 1KB going back from the last byte; stops at the first
				// sample that is not 0xff. With length 10240 the samples are at 10239, 9215, 8191
				// and so on.
				for (int i = 0; i<in.length()-1; i++){
					in.seek(pos);
					int bt = in.read();
					if (bt != 255){
						break;
					}							
					pos -= 1024;
				}			
				// The first loop leaves pos one 1KB step past the last block whose byte is not
				// 0xff; stepping forward again puts the byte scan inside the final padded block.
				pos += 1024;
				
				//springe Byte für Byte nach rückwärts, bis ein Wert ungleich 0xff gefunden wurde
				for (int i=0; i<1024; i++){
					in.seek(pos);
					int bt = in.read();
					if (bt != 255){
						found = true;
						break;
					}
					pos -= 1;
				}
				
				// found stays false when the whole 1024-byte scan saw only 0xff; then no trimmed
				// file is written.
				if(found){	
					// The trimmed copy is written beside the source as "<path>_trimmed.nds"; the
					// source file is left unchanged.
					out = new RandomAccessFile(filepath + "_trimmed.nds", "rw");
					in.seek(0);
					byte[] buffer = new byte[1024];
					int len;
					// Copies 1KB buffers until the output reaches at least pos + 1024 bytes or the
					// source ends, so the trimmed copy keeps the last real byte plus up to one block
					// of padding and is never longer than the source.
					while (out.length() < pos + 1024 && (len = in.read(buffer)) > 0){
						out.write(buffer, 0, len);
					}
				}
				System.out.println(pos + "");
	
			} catch (IOException e) {
				logger.log("ERROR: Failed trimming " + filepath);
			} finally {
				//Dateien auch ohne Trimmpunkt oder nach einem Fehler schließen
				try {
					in.close();
					if(out != null){
						out.close();
					}
				} catch (IOException e) {
					logger.log("ERROR: Failed closing " + filepath);
				}
			}			
		} else {
			logger.log("WARNING: " + filepath + " is no nds rom-file.");
		}		
	}
	
	
	public void copy(File src, File dst) throws IOException{	
	    // Beide Streams werden auch bei einem Lese- oder Schreibfehler geschlossen
	    try (InputStream in = new FileInputStream(src);	
	    	OutputStream out = new FileOutputStream(dst)){
	    
	    	// The length is cast to int for the progress bar, so files above 2 GB give a wrong
	    	// maximum.
	    	gui.setProgMax((int)src.length());
	    
	    	byte[] buf = new byte[1024];
	    	int len;
	    	int counter = 0;
	    	while((len = in.read(buf))>0){
	    		out.write(buf, 0, len);
	    		// Adds 1024 per read even when fewer bytes arrived, so the final progress value can
	    		// exceed the file length.
	    		counter += 1024;
	    		gui.setProg(counter);
	    	}
	    }
	}
	
	
	public ArrayList<Lokalrom> loadFolder(File folder, DefaultTableModel model, Romlist romlist){
		ArrayList<Rominfo> roms = romlist.getList();
		ArrayList<Lokalrom> lokalroms = new ArrayList<Lokalrom>();
		// Die Zeilen des vorigen Ordners entfernen, damit die Tabelle zu lokalroms passt
		model.setRowCount(0);
		
		if(!folder.isDirectory()){
			return lokalroms;
		}
		
		String[] files = folder.list();
		// id counts only files that matched a romlist entry, so it stays dense from 0.
		int id = 0;
		for (int i=0; i<files.length; i++){
			if (files[i].endsWith(".nds")){
				File inFile = new File(folder.toString() + File.separator + files[i]);
				// inRom wird auch bei einem Lesefehler geschlossen
				try (FileInputStream inRom = new FileInputStream(inFile)){
					
					//Rominfos auslesen
					byte[] buffer = new byte[16];
					inRom.read(buffer, 0, 16);
					// Takes header bytes 12 to 15 as a four-character serial and matches it
					// against the part after the first "-" of each romlist serial.
					String serial = new String(buffer).substring(12); //Serialcode aus Header-Info herauslesen
					
					for(int j=0; j<roms.size(); j++){
						if(roms.get(j).getSerial().split("-")[1].equals(serial)){
							lokalroms.add(new Lokalrom(id, roms.get(j).getName(), inFile.length()/1024, inFile.getAbsolutePath()));
							id++;
							break;
						}
					}
				} catch (FileNotFoundException e) {
					logger.log("ERROR: Rom-File not found: " + folder.toString() + File.separator + files[i]);
				} catch (IOException e) {
					logger.log("ERROR: Failes reading Rom-File: " + files[i]);
				}
			}
		}
		for (int i=0; i<lokalroms.size(); i++){
			Vector<String> newRow = new Vector<String>();
			newRow.addElement(i + "");
			newRow.addElement(lokalroms.get(i).getName());
			newRow.addElement(lokalroms.get(i).getSizeString());
			model.addRow(newRow);
		}
		return lokalroms;
	}
}
