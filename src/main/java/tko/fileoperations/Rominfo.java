package tko.fileoperations;

/**
 * Eintrag der Romliste: Name des Spiels und seine 12-stellige Seriennummer (z.B. NTR-AMCE-USA)
 */
public class Rominfo {
	private String name;
	private String serial;
	
	/**
	 * Neither value is checked, so the 12-character serial form is not enforced here.
	 */
	public Rominfo(String name, String serial){
		this.name = name;
		this.serial = serial;
	}
	
	public String getName(){
		return name;
	}
	
	public String getSerial(){
		return serial;
	}
}
