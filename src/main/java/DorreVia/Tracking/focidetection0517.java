/*
 * Opens an image chosen by the user, segments bright foci in every slice or frame, and gathers
 * each particle's area, center of mass, stack position and ROI into a data object. Settings come
 * from Tracking_Configuration; the image is then made 8-bit, blurred, optionally filtered,
 * thresholded into a mask, and analyzed with ParticleAnalyzer into a fresh RoiManager. An
 * average-intensity projection is saved as a heat map, and the original file is reopened so the
 * ROIs are measured on unprocessed pixels. Results are kept in static fields as well as returned.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Roi;
import ij.gui.WaitForUserDialog;
import ij.io.OpenDialog;
import ij.measure.Measurements;
import ij.measure.ResultsTable;
import ij.plugin.filter.ParticleAnalyzer;
import ij.plugin.frame.RoiManager;
import ij.process.ImageProcessor;
import ij.text.TextWindow;

import java.util.Calendar;

public class focidetection0517 {

static ImagePlus imp;
static ResultsTable rt=ResultsTable.getResultsTable();
static RoiManager roiMan=RoiManager.getInstance();
public static int nz,nt,TrL,TrR,GR;
public int Sizeinframes,B;
public static int objs,Mobjs,numobj;
public static double MinC;
public static double[] AreaArray,XMArray,YMArray,SliceArray;
public static Roi[] RoiArray;
public static data run() {
IJ.run("Close All", "");
OpenDialog od = new OpenDialog("Open Image", "");
Calendar cur=Calendar.getInstance();
IJ.log("Started at "+cur.getTime());
String directory = od.getDirectory();
String name = od.getFileName();
final String path = directory + name;
imp = IJ.openImage(path);
imp.show();
// The shown image is fetched back from the window manager and then hidden, so the processing below
// runs without a visible window.
imp = WindowManager.getCurrentImage();
imp.hide();
int nDeep=imp.getNSlices();
int nTimes=imp.getNFrames();
// Only single-channel images are accepted, with depth in z or in time but not both; anything else
// returns null.
if (imp.getNChannels()>1||(nDeep>1&&nTimes>1)){IJ.log("This tracking plugin was developped for 2-dimensional, 1-channel images.\n"
		+ "Plugin is stopping");
	return null;}
// These starting values are overwritten by the configuration read just below.
nz=1;objs=10;TrL=10;TrR=10;GR=1;MinC=0.50;
String bckSet,coSet,saSet,muSet;

Tracking_Configuration TR=new Tracking_Configuration();
// Indices follow the write order of SetConfiguration; a non-numeric entry at 6 to 10 makes the
// parse calls throw NumberFormatException.
String[] Config=TR.GetConfiguration("TrackingConfiguration");
bckSet=Config[0];
String ThresholdSet=Config[1];
String ColorSet=Config[2];
coSet=Config[3];
saSet=Config[4];
muSet=Config[5];
objs=Integer.parseInt(Config[6]);
Mobjs=Integer.parseInt(Config[7]);
TrR=Integer.parseInt(Config[8]);
GR=Integer.parseInt(Config[9]);
MinC=Double.parseDouble(Config[10]);

IJ.run(imp, "8-bit", "");
IJ.run(imp,"Set Measurements...", "area center stack redirect=None decimal=5");

if (coSet.equals("Low")) {
	// With low signal to noise, contrast is stretched before smoothing.
	IJ.run(imp,"Enhance Contrast", "saturated=0.35 stack");
	IJ.run(imp, "Apply LUT", "stack");
	}
// Five passes of a sigma-1 Gaussian blur smooth every plane.
for(int B=0;B<5;B++){
	IJ.run(imp, "Gaussian Blur...", "sigma=1 stack");
	}
if (coSet.equals("High")){
	// A normalized 7x7 kernel with a positive core and a negative surrounding ring, applied only
	// in the high signal-to-noise path.
	IJ.run(imp,"Convolve...", "text1=[0 0 -1 -1 -1 0 0\n"
			+ "0 -1 -1 -1 -1 -1 0\n"
			+ "-1 -1 3 3 3 -1 -1\n"
			+ "-1 -1 3 4 3 -1 -1\n"
			+ "-1 -1 3 3 3 -1 -1\n"
			+ "0 -1 -1 -1 -1 -1 0\n"
			+ "0 0 -1 -1 -1 0 0\n"
			+ "] normalize stack");
	// "Manual" shows the image and waits for OK after the user sets the threshold; otherwise the
	// method and background join into one string, e.g. "Otsu dark".
	if (ThresholdSet.equals("Manual")){
	imp.show();
	IJ.run("Threshold...");
	WaitForUserDialog dialog=new WaitForUserDialog("Please press ok after adjusting threshold.");
	dialog.show();
	}
	else
	IJ.setAutoThreshold(imp, ThresholdSet+ " "+bckSet+"");
}
if (coSet.equals("Low")) {
	if (ThresholdSet.equals("Manual")){
		imp.show();
		IJ.run("Threshold...");
		WaitForUserDialog dialog=new WaitForUserDialog("Please press ok after adjusting threshold.");
		dialog.show();
		}
		else
		IJ.setAutoThreshold(imp, ThresholdSet+ " "+bckSet+"");
}

// A black background is set before the mask conversion, so particles end up as white pixels on
// black.
IJ.run(imp, "Options...", "iterations=1 count=1 black edm=Overwrite do=Nothing");
IJ.run(imp,"Convert to Mask", "method=Default background=Dark black");
if (muSet.equals("Yes"))
	IJ.run(imp,"Watershed", "stack");
ImageProcessor ip = imp.getProcessor();
// Any open RoiManager is closed and replaced, so each run starts with an empty ROI list.
if(roiMan==null){
	roiMan=new RoiManager();
}
else{
	roiMan.close();
	roiMan=new RoiManager();
}
 rt=ResultsTable.getResultsTable(); 
 rt.reset();
  double minSize=objs; 
  double maxSize=Mobjs; 
  double minCirc=MinC; 
  // add to manager, show results
  int options=ParticleAnalyzer.ADD_TO_MANAGER+ParticleAnalyzer.SHOW_RESULTS;
  // area, center of mass, shape descriptors, stack position
  int measurements=Measurements.AREA+Measurements.CENTER_OF_MASS+Measurements.SHAPE_DESCRIPTORS+Measurements.STACK_POSITION;
  // Particles with an area outside minSize..maxSize or a circularity below minCirc (upper limit
  // 1.0) are rejected.
  ParticleAnalyzer PA=new ParticleAnalyzer(options, measurements , rt, minSize, 
  maxSize, minCirc, 1.0 ); 
  ParticleAnalyzer.setRoiManager(roiMan);
  // Slices are numbered from 1; one of the two counts is 1 here, so the larger one is the stack
  // length.
  for(int ss=0;ss<Math.max(nDeep, nTimes);ss++){
	  imp.setSlice(ss+1);
	  PA.analyze(imp, ip);
  }
  TextWindow tw = ResultsTable.getResultsWindow(); 
    if (tw != null)
     tw.setVisible(false); 
    
  int []dim = imp.getDimensions();
    // getDimensions gives width, height, channels, slices, frames, so the projection spans the
    // whole stack.
    int max=Math.max(dim[3], dim[4]);
  IJ.run(imp, "Z Project...", "start=1 stop="+max+" projection=[Average Intensity]");
  // The projection becomes the current image; it gets a Fire lookup table and is saved as a TIFF
  // in the image's directory.
  ImagePlus Heat=IJ.getImage();
  Heat.hide();
  IJ.run(Heat, "Fire", "");
  IJ.run(Heat, "Enhance Contrast", "saturated=0.00");
  Heat.setTitle("Heat map cells");
  IJ.saveAs(Heat, "Tiff", directory+"\\HeatMap.tif");
  // The original file is reopened, so the ROI measurements and the returned image use the raw data
  // instead of the mask.
  imp = IJ.openImage(path);
  imp.show();
  imp.getWindow().setVisible(false);
  final Roi[] rois =roiMan.getRoisAsArray();
  numobj=rois.length;
  AreaArray=new double[numobj];
  XMArray=new double[numobj];
  YMArray=new double[numobj];
  SliceArray=new double[numobj];
  RoiArray=new Roi[numobj];
  roiMan.runCommand("Sort");
// Each ROI B is selected on the reopened image and measured; area, XM, YM and slice are then read
// from results row B, and the ROI itself is kept.
for (int B = 0; B < numobj; B++) {
	  roiMan.select(imp, B);
	  roiMan.runCommand("Measure");
	  AreaArray[B]=rt.getValue("Area", B);
	  XMArray[B]=rt.getValue("XM", B);
	  YMArray[B]=rt.getValue("YM", B);
	  RoiArray[B]=roiMan.getSelectedRoisAsArray()[0];
	  if (nDeep>nTimes)
	  SliceArray[B]=rt.getValue("Slice", B);
	  else
		  SliceArray[B]=rt.getValue("Slice", B);
			  
		  };
// The ROI set is saved as a zip only when the configuration asks for it.
if (saSet.equals("Yes"))
	roiMan.runCommand("Save",directory+"\\RoiSet.zip");
	  // The manager is emptied and closed, so no ROIs carry into a later run.
	  roiMan.runCommand("Deselect");
	  roiMan.runCommand("Delete");
	  roiMan.close();
	  IJ.log("Detection done!");
	  // The constructor with ROIs is used, so the watershed setting is not passed on.
	  data Data = new data(AreaArray,XMArray,YMArray,SliceArray,ColorSet,imp,directory,TrR,GR,RoiArray);
	  return Data;
}

}
