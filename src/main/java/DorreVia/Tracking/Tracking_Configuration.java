/*
 * Asks the user for tracking settings in an ImageJ dialog, writes them as "label:value" lines to a
 * .cfg file in the ImageJ plugins directory, and reads them back. SetConfiguration both saves the
 * file and returns the values in the order it writes them, so its array lines up with what
 * GetConfiguration later parses from the file. GetConfiguration falls back to SetConfiguration
 * when the file does not exist. Callers index the array by position: background, threshold method,
 * track color, noise cutoff, save-ROI flag, watershed flag, minimum size, maximum size, track
 * range, gap range, minimum circularity.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.gui.GenericDialog;
import ij.plugin.PlugIn;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class Tracking_Configuration implements PlugIn {
/**
 * Running as a plugin first asks for and saves new settings, then reads the file back, which also
 * logs each saved line.
 */
public void run(String arg) {
	
	SetConfiguration("TrackingConfiguration");
	GetConfiguration("TrackingConfiguration");
}
public String[] SetConfiguration(String title) {

	// The file path is this directory plus the title plus ".cfg", so writing and reading must use
	// the same title.
	String Pdir=IJ.getDirectory("plugins");
	
	final String[] coChoice={"High","Low"};
	final String[] bckChoice={"dark","light"};
	
	final String[] ThresholdOption={"Manual","Default","Huang","Intermodes","IsoData","Li","MaxEntropy","Mean","MinError","Minimum","Moments","Otsu","Percentile","RenyiEntropy","Shanbhag","Triangle","Yen"};
	final String[] ColorOption={"Object","timed","black","cyan","blue","green","yellow","orange","red","magenta","white","none"};
	final String[] saChoice={"Yes","No"};
	final String[] muChoice={"Yes","No"};
	
	String bckSet,coSet,saSet,muSet;
	
	// These are only the values shown in the dialog; the user's entries replace them below.
	int objs=10,Mobjs=500,TrR=10,GR=1;
	double MinC=0.5;
	
	GenericDialog gd = new GenericDialog("Settings");
	gd.addChoice("Light or dark background",bckChoice,bckChoice[0]);
	gd.addChoice("Which thresholding method do you want to use",ThresholdOption,ThresholdOption[1]);
	gd.addChoice("Select the color of your tracks",ColorOption,ColorOption[0]);
	gd.addChoice("High or low signal to noise; cutoff=3",coChoice,coChoice[0]);
	gd.addChoice("Do you want the detected foci saved as ROI file?",saChoice,saChoice[0]);
	// Watershedding defaults to "No" (index 1), and thresholding defaults to "Default" (index 1);
	// the other choices default to their first entry.
	gd.addChoice("Do you want watershedding?",muChoice,muChoice[1]);
	gd.addNumericField("minimum object size:", objs, 0);
	gd.addNumericField("maximum object size:", Mobjs, 0);
	gd.addNumericField("Set track range:",TrR,0);
	gd.addNumericField("Set gap range:", GR, 0);
	gd.addNumericField("Set minimum circulartity:", MinC, 2);	
	gd.showDialog();
	// GenericDialog returns fields in the order they were added, so these getNext calls must keep
	// the same order as the add calls above.
	bckSet=gd.getNextChoice();
	String ThresholdSet=gd.getNextChoice();
	String ColorSet=gd.getNextChoice();
	coSet=gd.getNextChoice();
	saSet=gd.getNextChoice();
	muSet=gd.getNextChoice();
	// Numeric fields come back as doubles and the cast truncates, so entering 10.7 as the minimum
	// size stores 10.
	objs=(int) gd.getNextNumber();
	Mobjs=(int) gd.getNextNumber();
	TrR=(int) gd.getNextNumber();
	GR=(int) gd.getNextNumber();
	MinC=gd.getNextNumber();
	// Eleven slots, one per printed line, filled in the same order as the lines are written.
	String[] Config=new String[11];
	try {
	    PrintWriter writer = new PrintWriter(Pdir+title+".cfg", "UTF-8");
	    writer.println("Background set at:"+bckSet);
	    Config[0]=""+bckSet;
	    writer.println("Thresholding method:"+ThresholdSet);
	    Config[1]=""+ThresholdSet;
	    writer.println("Tracking colors:"+ColorSet);
	    Config[2]=""+ColorSet;
	    writer.println("Noise cutoff:"+coSet);
	    Config[3]=""+coSet;
	    writer.println("Save Roi file:"+saSet);
	    Config[4]=""+saSet;
	    writer.println("Watershedding:"+muSet);
	    Config[5]=""+muSet;
	    writer.println("Minimum object size:"+objs);
	    Config[6]=""+objs;
	    writer.println("Maximum object size:"+Mobjs);
	    Config[7]=""+Mobjs;
	    writer.println("Track range:"+TrR);
	    Config[8]=""+TrR;
	    writer.println("Gap range:"+GR);
	    Config[9]=""+GR;
	    writer.println("Minimum circularity:"+MinC);
	    Config[10]=""+MinC;
	    writer.close();
	} catch (IOException e) {
		   IJ.showMessage("Currently unable to write the configuration\n"
		   		+ "Please try again after restarting imageJ");
	}
	return Config;
}
public String[] GetConfiguration(String title) {

	String Pdir=IJ.getDirectory("plugins");
	String[] Config;
	BufferedReader BR;
	String line;
	ArrayList<String> configList=new ArrayList<String>();
	try {
		BR=new BufferedReader(new FileReader(Pdir+title+".cfg"));
		line=BR.readLine();
		// Every line up to end of file goes into the list, in file order.
		while (line!=null){
			configList.add(line);
			line=BR.readLine();
			}
		} catch (FileNotFoundException ex) {
			IJ.log("There is no configuration, creating a configuration");
			// With no file yet, the dialog runs so the first use both creates the configuration
			// and returns the fresh values directly.
			Config=SetConfiguration(title);
			return Config;
		} catch (Exception e) {
			IJ.log(e.toString());
		}
	// each line is "label:value"; keep only the value
	Config=new String[configList.size()];
	for(int i=0;i<configList.size();i++){
		// Example: for "Track range:10" the colon is at index 11, so the substring from 12 gives
		// "10"; a line without a colon gives indexOf -1 and the whole line is kept.
		Config[i]=configList.get(i).substring(configList.get(i).indexOf(":")+1);
		IJ.log(configList.get(i));
		}
	return Config;
}
}
