/*
 * Holds the per-object measurements from detection (area, center x and y, frame) together with the
 * image, output directory, track color and tracking ranges for the tracking steps.
 */
package DorreVia.Tracking;

import ij.ImagePlus;
import ij.gui.Roi;

public class data {
double[] area, x, y,frame;
Roi[] rois;
String directory,ColorSet;
ImagePlus imp; 
double x_max,y_max;
String muSet;
int trackRange,gapRange;

data(double[] area_, double[] x_, double[] y_,double[] frame_,String ColorSet_,ImagePlus imp_,String directory_,String muSet_,int TrR,int GR){
	area=area_;
	x=x_;
	y=y_;
	frame=frame_;
	directory=directory_;
	ColorSet=ColorSet_;
	imp=imp_;
	muSet=muSet_;
	trackRange=TrR;
	gapRange=GR;
}
/**
 * This form also stores the ROI array and leaves muSet null; the other form sets muSet and leaves
 * rois null.
 */
data(double[] area_, double[] x_, double[] y_,double[] frame_,String ColorSet_,ImagePlus imp_,String directory_,int TrR,int GR,Roi[] rs){
	area=area_;
	x=x_;
	y=y_;
	frame=frame_;
	directory=directory_;
	ColorSet=ColorSet_;
	imp=imp_;
	rois=rs;
	trackRange=TrR;
	gapRange=GR;
}
}
