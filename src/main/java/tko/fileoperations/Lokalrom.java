/*
 * Holds one rom found on disk. The constructor sets all four fields, and afterwards only the path
 * can be changed.
 */
package tko.fileoperations;

/**
 * Gefundene Rom-Datei auf der Festplatte (Größe in KB)
 */
public class Lokalrom {
	private int id;
	private String name;
	private long size;
	private String path;
	
	public Lokalrom(int id, String name, long size, String path){
		this.id = id;
		this.name = name;
		this.size = size;
		this.path = path;
	}
	
	public String getName(){
		return name;
	}
	
	public String getSizeString(){
		// Appends the suffix to the stored number without converting it, so a size of 16 shows as
		// "16 KB".
		return size + " KB";
	}
	
	public String getPath(){
		return path;
	}
	
	public void setPath(String path){
		this.path = path;
	}
}
