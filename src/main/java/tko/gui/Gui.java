/*
 * Main window: a table of local roms, a log area and a progress bar, with a File menu that drives
 * Fileoperations and Romlist. The constructor creates both helpers with a reference to this
 * window, builds the components and then loads the rom list. Loading a folder replaces localroms
 * and rebuilds the table, so row i of the table is element i of localroms, which the right-click
 * trim entry relies on. Rename and copy walk localroms, skip any target that resolves outside its
 * folder or already exists, and log a summary line at the end. Long operations report progress
 * through setProgMax and setProg into volatile fields, and a background thread copies those to the
 * bar every 500 ms.
 */
package tko.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import tko.fileoperations.Fileoperations;
import tko.fileoperations.Lokalrom;
import tko.fileoperations.Romlist;
import tko.utils.Logger;

public class Gui extends JFrame{	
	
	private static final long serialVersionUID = 1L;
	
	private Logger logger;
	private GridBagLayout gridBag;
	private GridBagConstraints c;
	private JProgressBar progBar;
	/**
	 * Written by whatever thread runs copy or update and read by the updater thread, hence
	 * volatile.
	 */
	private volatile int progressMaximum;
	private volatile int prog;
	private Fileoperations fop;
	private JTable table;
	private Romlist romlist;
	private JScrollPane tableScroll;
	private DefaultTableModel model;
	/**
	 * Null until a folder is first loaded; its order matches the table rows built by loadFolder.
	 */
	private ArrayList<Lokalrom> localroms;
		
	///////////////Popup-Menü und Listener deklarieren///////////////
	//Popup-Menü für Tabelle
		private MouseAdapter tableRC = new MouseAdapter(){
			@Override
			public void mousePressed(MouseEvent e){
				// Delegates so that row selection and the popup check run on both press and
				// release.
				mouseReleased(e);
			}
			@Override
			public void mouseReleased(MouseEvent e){
				// Selects the row under the pointer first, so the popup acts on the clicked row
				// rather than an earlier selection; a click outside the rows clears the selection
				// and ends here.
				int r = table.rowAtPoint(e.getPoint());
		        if (r >= 0 && r < table.getRowCount()) {
		            table.setRowSelectionInterval(r, r);
		        } else {
		            table.clearSelection();
		        }
		        int rowindex = table.getSelectedRow();
		        if (rowindex < 0){
		            return;
		        }
		        // Checked on press and release, as platforms raise the popup trigger on either.
		        if(e.isPopupTrigger() && e.getComponent() instanceof JTable){
		            JPopupMenu popup = tableRCMenu(rowindex);
		            popup.show(e.getComponent(), e.getX(), e.getY());
		        }
			}
		};
		
		/**
		 * rowindex is final so the listener can capture it; it indexes localroms, which is valid
		 * while the table rows and the list come from the same loadFolder call.
		 */
		protected JPopupMenu tableRCMenu(final int rowindex){		//Popup-Menü bei Auswahl einer Datei
			JPopupMenu menu = new JPopupMenu();
			JMenuItem tpTrim = new JMenuItem("Trim rom");					//Trimmfunktion
				ActionListener tpTrimAL = new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e){
						fop.trimm(localroms.get(rowindex).getPath());
					}
				};
				tpTrim.addActionListener(tpTrimAL);
			menu.add(tpTrim);
			return menu;
		}
	

	/**
	 * romlist and fop are created before createGui because the menu and popup listeners call them;
	 * loadFile runs after createGui, so its log messages follow the call that attaches the log
	 * area to the logger.
	 */
	public Gui(Logger logger){
		this.logger = logger;
		romlist = new Romlist(logger, this);
		fop = new Fileoperations(logger, this);
		
		logger.log("Building Gui...");		
		createGui();
		romlist.loadFile();
	}
	
	private void createGui(){
		//größere Komponenten erstellen
		setJMenuBar(createMenuBar());
		gridBag = new GridBagLayout();
		setLayout(gridBag);
		
		c = new GridBagConstraints();
			
		String[] columnNames = {"Lokal ID", 
				   	   			"Name",
				   	   			"Size",
				   	   			"Code"};
		// The model starts with zero rows; loadFolder clears it and adds one row per matched rom.
		model = new DefaultTableModel(columnNames, 0);
		table = new JTable(model);
		table.setGridColor(Color.LIGHT_GRAY);
		table.setBackground(Color.DARK_GRAY);
		table.setForeground(Color.ORANGE);
		table.setSelectionBackground(Color.BLACK);
		table.setSelectionForeground(Color.GREEN);
		table.addMouseListener(tableRC);
		tableScroll = new JScrollPane(table);
		
		JTextArea logArea = new JTextArea();
		logArea.setBackground(Color.DARK_GRAY);
		logArea.setForeground(Color.LIGHT_GRAY);
		logger.setLogAnzeige(logArea);
		
		progBar = new JProgressBar();
		//Thread-Start
		Thread progBarUpdater = new Thread(){
			@Override
			public void run(){
				while(true){
					// Values set between two passes are not shown, since the bar reads only the
					// current fields once every 500 ms.
					progBar.setMaximum(progressMaximum);
					progBar.setValue(prog);
					try{
						sleep(500);
					} catch (InterruptedException e){
						logger.log("Thread-Warning");
					}
				}
			}
		};
		progBarUpdater.start();
		
		//Komponenten Hinzufügen
		addComponent(tableScroll, gridBag, c, 0, 0, 1, 1, 1.0, 1.0, false);
		addComponent(new JScrollPane(logArea), gridBag, c, 0, 1, 1, 1, 1.0, 0.0, false);
		addComponent(progBar, gridBag, c, 0, 2, 1, 1, 1.0, 0.0, false);
		
		getContentPane().setForeground(Color.GREEN);
		getContentPane().setBackground(Color.BLACK);
		setMinimumSize(new Dimension(640, 480));
		setSize(new Dimension(800, 600));
		setTitle("TKOrganizer 2");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setVisible(true);
		logger.log("Gui loaded.");
	}
	
	private JMenuBar createMenuBar(){
		JMenuBar menuBar = new JMenuBar();
		menuBar.setBackground(Color.DARK_GRAY);
		
		//File
		JMenu menuFile = new JMenu("File");	
			menuFile.setBackground(Color.DARK_GRAY);
			menuFile.setForeground(Color.WHITE);
			menuBar.add(menuFile);
		//File-Einträge
			//Loadromfolder
			JMenuItem menuFileLoadromfolder = new JMenuItem("Loadromfolder");		
				ActionListener menuFileLoadromfolderAL = new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						loadRomFolder();
				}};
				menuFileLoadromfolder.addActionListener(menuFileLoadromfolderAL);		
			menuFile.add(menuFileLoadromfolder);
			
			//Rename all
			JMenuItem menuFileRenameall = new JMenuItem("Rename all");
				ActionListener menuFileRenameallAL = new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						renameAll();
				}};
				menuFileRenameall.addActionListener(menuFileRenameallAL);
			menuFile.add(menuFileRenameall);
			
			//Copy all to...
			JMenuItem menuFileCopyall = new JMenuItem("Copy all to...");
				ActionListener menuFileCopyallAL = new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) {
						copyAll();
				}};
				menuFileCopyall.addActionListener(menuFileCopyallAL);
			menuFile.add(menuFileCopyall);
			
			//Update romlist
			JMenuItem menuFileUpdateromlist = new JMenuItem("Update romlist");
				ActionListener menuFileUpdateromlistAL = new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) {
						// Runs inside the listener, so the action returns only after update has
						// processed every page.
						romlist.update();
				}};
				menuFileUpdateromlist.addActionListener(menuFileUpdateromlistAL);
			menuFile.add(menuFileUpdateromlist);
			
			//Seperator	
			menuFile.addSeparator();
			
			//Close	
			JMenuItem menuFileClose = new JMenuItem("Close");
				ActionListener menuFileCloseAL = new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e){
						System.exit(0);
					}
					};
					menuFileClose.addActionListener(menuFileCloseAL);
			menuFile.add(menuFileClose);   	
		
		return menuBar;		
	}

	// Methoden für MenuBar-Elemente
	private void loadRomFolder(){
		JFileChooser romfolderchooser = new JFileChooser();
		romfolderchooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if(romfolderchooser.showOpenDialog(null)==JFileChooser.APPROVE_OPTION){
			// Replaces the previous list; loadFolder has already cleared and refilled the table
			// model to match.
			localroms = fop.loadFolder(romfolderchooser.getSelectedFile(), model, romlist);
		} else {
			logger.log("WARNING: No Folder selected");
		}
	}
	
	private void copyAll(){
		JFileChooser romfolderchooser = new JFileChooser();
		romfolderchooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if(romfolderchooser.showOpenDialog(null)==JFileChooser.APPROVE_OPTION){
			if(localroms != null && localroms.size() > 0){
				for (Lokalrom rom : localroms){
					File src = new File(rom.getPath());
					// The copy is named after the rom's name from the rom list plus ".nds", inside
					// the chosen folder.
					String dstPath = romfolderchooser.getSelectedFile() + File.separator + rom.getName() + ".nds";
					File dst = new File(dstPath);
					// A name whose path parts resolve outside the chosen folder, for example one
					// starting with "../", fails this check and is skipped.
					if(!isInsideFolder(romfolderchooser.getSelectedFile(), dst)){
						logger.log("WARNING: " + rom.getName() + " is no valid file name.");
						continue;
					}
					// Eine vorhandene Datei (auch die Rom selbst) wird nicht überschrieben
					if(dst.exists()){
						logger.log("WARNING: " + dstPath + " already exists.");
						continue;
					}
					try {
						fop.copy(src, dst);
						logger.log("INFO: " + rom.getName() + " copied.");
					} catch (IOException e) {
						logger.log("ERROR: Failed copying romfiles");
					}
					
				}
			} else {
				logger.log("WARNING: No roms in list");
			}
		} else {
			logger.log("WARNING: No Folder selected");
		}
		// Logged on every path, including when no folder was chosen or the list is empty.
		logger.log("INFO: Copiing finished");
	}
	
	private void renameAll(){
		if(localroms != null && localroms.size() > 0){
			for (Lokalrom rom : localroms){
				String srcPath = rom.getPath();
				File src = new File(srcPath);
				// Paths from loadFolder are absolute, so they contain a separator and the cut
				// yields the rom's folder.
				String folderPath = srcPath.substring(0, srcPath.lastIndexOf(File.separator));
				String dstPath = folderPath + File.separator + rom.getName() + ".nds";
				File dst = new File(dstPath);
				if(!isInsideFolder(new File(folderPath), dst)){
					logger.log("WARNING: " + rom.getName() + " is no valid file name.");
					continue;
				}
				// Eine andere Datei mit dem Zielnamen wird nicht überschrieben
				if(dst.exists() && !dst.equals(src)){
					logger.log("WARNING: " + dstPath + " already exists.");
					continue;
				}
				// Nach dem Umbenennen zeigt die Rom auf ihren neuen Pfad
				if(src.renameTo(dst)){
					// Keeps the entry pointing at its new path so later trim, copy or rename calls
					// find the file.
					rom.setPath(dstPath);
				} else {
					logger.log("ERROR: Failed renaming " + srcPath);
				}
		}} else {
			logger.log("WARNING: No roms in list");
		}
		logger.log("INFO: Renaming finished");
	}
	
	//wichtige hilfs-Methoden
	private boolean isInsideFolder(File folder, File target){
		try {
			String folderPath = folder.getCanonicalPath();
			if(!folderPath.endsWith(File.separator)){
				folderPath += File.separator;
			}
			return target.getCanonicalPath().startsWith(folderPath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Sets every constraint field on each call, because the same GridBagConstraints object is
	 * reused for all components; with owncolor false the component gets a black background and
	 * white text.
	 */
	private void addComponent(Component comp, GridBagLayout gridBag, GridBagConstraints c,
		int x, int y, int w, int h, double wx, double wy, boolean owncolor){
		
		c.fill = GridBagConstraints.BOTH;
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = w;
		c.gridheight = h;
		c.weightx = wx;
		c.weighty = wy;
		
		if(!owncolor){
			comp.setBackground(Color.BLACK);
			comp.setForeground(Color.WHITE);
		}

		add(comp);
		gridBag.setConstraints(comp, c);
	}
	
	/**
	 * Only stores the value; the updater thread applies it to the bar within about 500 ms.
	 */
	public void setProgMax(int maximum){
		this.progressMaximum = maximum;
	}
	
	/**
	 * Same as setProgMax: stored here and shown on the next pass of the updater thread.
	 */
	public void setProg(int prog){
		this.prog = prog;
	}
}
