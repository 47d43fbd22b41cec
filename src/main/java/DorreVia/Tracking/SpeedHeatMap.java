/*
 * Builds per-pixel maps of track speed and direction from matrices of calibrated coordinates, one
 * row per track, where (0,0) marks an absent step. Each step between two present points is drawn
 * as a band rad wide. Every pixel in the band adds the step length, a visit count, red, green and
 * blue weights taken from the step angle, and the angle plus 180. The sums are then divided by the
 * visit count to give per-pixel means. The three colour means are merged into an RGB direction map
 * with a colour wheel legend, and the results are saved as TIFFs along with the track polylines.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.Line;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.measure.Calibration;
import ij.plugin.ImageCalculator;
import ij.plugin.RGBStackMerge;
import ij.plugin.frame.RoiManager;
import ij.process.ImageProcessor;

import java.awt.Rectangle;

import org.apache.commons.lang3.ArrayUtils;

public class SpeedHeatMap {
	public void run(float[][] XM, float[][] YM, ImagePlus imp, double rad, String dir) {
		Calibration cal = imp.getCalibration();
		ImagePlus summed = IJ.createImage("summed", "16-bit black", imp
				.getWidth(), imp.getHeight(), 1);
		ImagePlus trackHeatMap = IJ.createImage("Track Heat Map", "16-bit black", imp
				.getWidth(), imp.getHeight(), 1);
		ImagePlus redDirection = IJ.createImage("Red Direction", "16-bit black", imp
				.getWidth(), imp.getHeight(), 1);
		ImagePlus greenDirection = IJ.createImage("Green Direction", "16-bit black", imp
				.getWidth(), imp.getHeight(), 1);
		ImagePlus blueDirection = IJ.createImage("Blue Direction", "16-bit black", imp
				.getWidth(), imp.getHeight(), 1);
		ImagePlus allDirection = IJ.createImage("All Direction", "16-bit black", imp
				.getWidth(), imp.getHeight(), 1);
		summed.setCalibration(cal);
		trackHeatMap.setCalibration(cal);
		redDirection.setCalibration(cal);
		ImageProcessor summedIp = summed.getProcessor();
		ImageProcessor trackHeatMapIp = trackHeatMap.getProcessor();
		ImageProcessor redDirectionIp = redDirection.getProcessor();
		ImageProcessor greenDirectionIp = greenDirection.getProcessor();
		ImageProcessor blueDirectionIp = blueDirection.getProcessor();
		ImageProcessor allDirectionIp = allDirection.getProcessor();
		RoiManager trackSet = new RoiManager(true);
		trackSet.setVisible(true);
		// Tracks and steps run backwards, so removing an entry from the XMT/YMT copies only shifts
		// entries that have already been visited.
		for (int i = XM.length - 1; i >= 0; i--) {
			float[] XMT = XM[i];
			float[] YMT = YM[i];
			for (int j = XM[i].length - 2; j >= 0; j--) {
				// A step that touches an absent point adds no pixels; the absent point is dropped
				// from the polyline copy.
				if ((XM[i][j] == 0 && YM[i][j] == 0) || 
					(XM[i][j+1] == 0 && YM[i][j+1] == 0)){
					if ((XM[i][j] == 0 && YM[i][j] == 0)){
						XMT = ArrayUtils.remove(XMT, j);
						YMT = ArrayUtils.remove(YMT, j);
					} 
					else if (XMT[j+1] == 0 && YMT[j+1] == 0) {
						XMT = ArrayUtils.remove(XMT, j+1);
						YMT = ArrayUtils.remove(YMT, j+1);					
					}
				}
				else{
					// Step length in the matrices' units, truncated to an int; for example, a move
					// of (3,4) gives 5.
					int dis = (int) Math.sqrt((XM[i][j] - XM[i][j + 1])
						* (XM[i][j] - XM[i][j + 1])
						+ (YM[i][j] - YM[i][j + 1])
						* (YM[i][j] - YM[i][j + 1]));
					Line segment = new Line(XM[i][j] / cal.pixelWidth, YM[i][j]
					/ cal.pixelWidth, XM[i][j + 1] / cal.pixelWidth,
					YM[i][j + 1] / cal.pixelWidth);
					// Angle in degrees, between -180 and 180.
					double angle = segment.getAngle((int) XM[i][j], (int) YM[i][j],
					(int) XM[i][j + 1], (int) YM[i][j + 1]);
					int Radd = 0;
					int Gadd = 0;
					int Badd = 0;
					// Each channel ramps by 2 per degree to a peak of 240: red peaks at 0°, green
					// at 120° and blue at -120°. For example, 60° gives red 120, green 120 and
					// blue 0.
					if (angle > -120 && angle < 120) {
						Radd = (int) (240 - 2 * Math.abs(angle));
					}
					if (angle < 0 || angle > 120) {
						if (angle > 120) {
							Badd = (int) ((angle - 120) * 2);
						} else if (angle < -120) {
							Badd = (int) (240 + (120 + angle) * 2);
						} else {
							Badd = (int) (Math.abs(angle) * 2);
						}
					}
					if (angle > 0 || angle < -120) {
					if (angle < 120 && angle > 0) {
						Gadd = (int) (angle * 2);
					} else if (angle > 0 && angle < 180) {
						Gadd = (int) (240 - (angle - 120) * 2);
					} else if (angle < -120) {
						Gadd = (int) Math.abs((angle + 120) * 2);
					}
					}
					// A line width of rad turns the segment into a band, and contains() then tests
					// pixels against that band.
					segment.setWidth((int) rad);
					summed.setRoi(segment);
					Rectangle bounds = segment.getBounds();
					// Scans the bounding box with a margin so the widened ends are covered, and
					// skips pixels outside the image.
					for (int k = bounds.x - 10; k < bounds.x + bounds.width + rad; k++) {
					for (int l = bounds.y - 10; l < bounds.y + bounds.height + rad; l++) {
						if (segment.contains(k, l) && k >= 0 && l >= 0 && k < summedIp.getWidth() && l < summedIp.getHeight()) {
							summedIp.set(k, l, dis + summedIp.get(k, l));
							trackHeatMapIp.set(k, l, 1 + trackHeatMapIp.get(k, l));
							redDirectionIp.set(k, l, Radd + redDirectionIp.get(k, l));
							greenDirectionIp.set(k, l, Gadd + greenDirectionIp.get(k, l));
							blueDirectionIp.set(k, l, Badd + blueDirectionIp.get(k, l));
							// Adding 180 makes every angle contribution non-negative, from 0 to
							// 360.
							allDirectionIp.set(k, l, (int) angle + 180 + allDirectionIp.get(k, l));
						}
					}
					}
				}
			}
			// Polyline through the present points of the track, named by the track index.
			Roi cRoi = new PolygonRoi(XMT,YMT,XMT.length,Roi.POLYLINE);
			cRoi.setName("" + i);
			trackSet.addRoi(cRoi);
		}
	
		trackSet.runCommand("Save", dir + "\\TrackSet.zip");
		IJ.run(summed, "Enhance Contrast", "saturated=0.0");
		IJ.run(trackHeatMap, "Enhance Contrast", "saturated=0.0");
		IJ.run(summed, "Fire", "");
		IJ.run(trackHeatMap, "Fire", "");
		ImageCalculator ic = new ImageCalculator();
		// Dividing the summed step lengths by the visit counts gives the mean step length per
		// pixel.
		ImagePlus speedMap = ic.run("Divide create 32-bit", summed, trackHeatMap);
		redDirection = ic.run("Divide create 32-bit", redDirection, trackHeatMap);
		greenDirection = ic.run("Divide create 32-bit", greenDirection, trackHeatMap);
		blueDirection = ic.run("Divide create 32-bit", blueDirection, trackHeatMap);
		allDirection = ic.run("Divide create 32-bit", allDirection, trackHeatMap);
		// A range of 0 to 240 matches the largest weight a channel can add, so a pure direction
		// shows at full brightness.
		IJ.setMinAndMax(redDirection, 0, 240);
		IJ.setMinAndMax(greenDirection, 0, 240);
		IJ.setMinAndMax(blueDirection, 0, 240);
		redDirection.setTitle("Red Direction");
		greenDirection.setTitle("Green Direction");
		blueDirection.setTitle("Blue Direction");
		ImagePlus wheel = IJ.createImage("wheel", "8-bit black", 100, 100, 1);
		// sets the values inside the circle
		IJ.run(wheel, "Macro...", "code=[if (d>=00 && d<=50) v=floor(a*256/2/PI)]");
		wheel.show();
		IJ.run("Spectrum");
		IJ.run(wheel, "RGB Color", "");
		ImagePlus msk = IJ.createImage("mask", "8-bit black", 100, 100, 1);
		// sets the values inside the circle
		IJ.run(msk, "Macro...", "code=[if (d>00 && d<50) v=255]");
		IJ.run(msk, "RGB Color", "");
		ic = new ImageCalculator();
		wheel = ic.run("AND", wheel, msk);
		wheel = IJ.getImage();
		allDirection.show();
		ImagePlus[] stack = { redDirection, greenDirection, blueDirection };
		ImagePlus rgb = RGBStackMerge.mergeChannels(stack, false);
		rgb.show();
		// Stack to RGB creates a new image that becomes active, which the next line picks up as
		// the direction map.
		IJ.run(rgb, "Stack to RGB", "");
		ImagePlus directionMap = IJ.getImage();
		// Pastes the wheel at the top-left as a direction legend; the zero option leaves its black
		// pixels transparent.
		IJ.run(directionMap, "Add Image...", "image=wheel x=0 y=0 opacity=100 zero");
		rgb.hide();
		rgb.close();
		// saving files
		IJ.saveAs(trackHeatMap, "Tiff", dir + "\\TrackHeatMap.tif");
		IJ.run(speedMap, "Enhance Contrast", "saturated=0.0");
		IJ.run(speedMap, "Fire", "");
		speedMap.setTitle("Speed Map");
		directionMap.setTitle("Direction Map");
		IJ.saveAs(speedMap, "Tiff", dir + "\\SpeedMap.tif");
		IJ.saveAs(directionMap, "Tiff", dir + "\\DirectionMap.tif");
		directionMap.hide();
		trackSet.close();
		msk.hide();
		allDirection.hide();
		speedMap.close();
		trackHeatMap.close();
		redDirection.close();
		greenDirection.close();
		blueDirection.close();
		directionMap.close();
		msk.close();
		wheel.hide();
	}
}
