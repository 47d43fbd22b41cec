/*
 * Draws each tracked object's path onto the current image stack as line segments, one slice at a
 * time. Tracks are walked in order, and within a track each present time step is joined to the
 * previous present one. Each segment is drawn on its own slice and on every later slice, so paths
 * build up through the stack.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Line;
import ij.measure.Calibration;

// basic class to plot the data
public class PlotDataJoost {
	static String LineColor [] = {"black", "blue", "cyan", "green", "yellow", 
		   "orange", "red", "magenta", "white" };
	static double oldy, oldx, x, y; 
	static int dIndex, drawSlice, colorIndex;
	static ImagePlus imp;
	static int counter;

	public static void plot(OAindices OAi, ObjectArray OA, String ColorSet, ImagePlus imp){
		
		counter = 0; // counter for color set
		
		imp = WindowManager.getCurrentImage();
		imp.hide();
		IJ.run(imp,"RGB Color", "");
		IJ.run(imp,"Line Width...", "line=1");
		//make lines on stack
		for (int i=0; i < OAi.size(0);i++) { //for each time line
			// Cycles 1 to 8 over tracks, so "Object" colouring runs blue through white and repeats
			// every eight tracks.
			counter += 1;
			if (counter > 8){
				counter = 1;
			}
			oldy = 0;
			oldx = 0;
			dIndex = 0;
     		for (int j=0; j < OAi.sizeofOAindices;j++) { //for each time step
     			dIndex = j;
     			if (OAi.get(j,i)){
     				if (ColorSet.equals("timed")){
	     				// Reduces the time step modulo 7, so "timed" colours cycle from black to
	     				// red; for example, step 9 gives index 2, cyan.
	     				while (dIndex - 7 >= 0){
	     					dIndex -= 7;
	     				}
	    				colorIndex = dIndex;
	    				IJ.run("Colors...", "foreground=" + LineColor[colorIndex] + 
	    						" background=orange selection=magenta");
     				} else if (ColorSet.equals("Object")){
	     				IJ.run("Colors...", "foreground=" + LineColor[counter] + 
	     					" background=orange selection=magenta");
     				} else {
     					for (int q = 0; q < LineColor.length; q++){
     						if (LineColor[q].equals(ColorSet)){
     		     				IJ.run("Colors...", "foreground=" + LineColor[q] + 
     		     					" background=orange selection=magenta");
     						}
     					}
     				}
     				// A stored y of 0 counts as no previous point in this track, so the first
     				// present point only sets the start.
     				if (oldy > 0){
     					imp.setSlice(j+1);
	    				Calibration c = imp.getCalibration();
	    				x = OA.getreal(j,i).x_coord;
	    				y = OA.getreal(j,i).y_coord;
	    				// Calibrated coordinates are divided by the pixel size to give pixel
	    				// positions for the line.
	    				imp.setRoi(new Line(oldx/c.pixelWidth,
	    						oldy/c.pixelHeight, x/c.pixelWidth,
	    						y/c.pixelHeight));
	    				drawSlice = j;
	    				// Draws the segment on slice j+1 and on every later slice; with "none"
	    				// nothing is drawn, but the positions still advance.
	    				while (drawSlice < OAi.sizeofOAindices) {
	            				imp.setSlice(drawSlice + 1);   					
	    					if (!ColorSet.equals("none")){
	    						IJ.run(imp,"Draw", "slice");
	    					}
	    					drawSlice = drawSlice + 1;
	    				}
	    				oldx = x;
	    				oldy = y;
     				}
     				else{
     					oldy = OA.getreal(j,i).y_coord;
     					oldx = OA.getreal(j,i).x_coord;
     				}
     			}
     		}
		}
		imp.show();
	}
}
