package DorreVia.Tracking;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.Plot;
import ij.gui.Roi;
import ij.plugin.frame.RoiManager;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.Arrays;

// basic class to plot the data
public class PlotData {
	/**
	 * Every matrix below is indexed [time line][time step], while OAi and OA take (time step, time
	 * line).
	 */
	static double[][] MSDmatrix;
	static double[][] Distmatrix;
	static double[][] Movematrix;
	static float[][] XMatrix;
	static float[][] YMatrix;
	static Roi[][] RoiMatrix;
	static double[] AvDis;
	static double[] AvMSD;

	public static void plot(OAindices OAi, ObjectArray OA, String dir,
			ImagePlus imp, double AvRad) {
		// For MSDmatrix, Distmatrix and Movematrix the loops below never write the last column, so
		// it stays 0.0; the CSV export further down relies on that trailing 0.0.
		MSDmatrix = new double[OAi.size(0)][OAi.sizeofOAindices]; // sets up the
																	// MSD
																	// matrix,
																	// matrix
																	// size is
																	// dependend
																	// on the
																	// number of
																	// time-lines
																	// to
																	// analyze,
																	// and
																	// number of
																	// time
																	// steps of
																	// the
																	// longest
																	// time-line
		Distmatrix = new double[OAi.size(0)][OAi.sizeofOAindices]; // Same as
																	// above
		Movematrix = new double[OAi.size(0)][OAi.sizeofOAindices]; // Same as
																	// above
		XMatrix = new float[OAi.size(0)][OAi.sizeofOAindices]; // Size: #obj
																// lines x #obj
																// per time step
		YMatrix = new float[OAi.size(0)][OAi.sizeofOAindices]; // Size: #obj
																// lines x #obj
																// per time step
		RoiMatrix = new Roi[OAi.size(0)][OAi.sizeofOAindices];
		AvDis = new double[OAi.sizeofOAindices];
		AvMSD = new double[OAi.sizeofOAindices];
		double prevd = 0;
		double maxDist = 0; // To set the limits of the plot.
		double summsd = 0; // Sum of at all times equal distances
		int count = 0; // Number of distances with same timestep
		double maxMSD = 0; // To set the limits of the plot.
		RoiManager sortRoi = new RoiManager();
		int countRois = 0; // Number of the ROI

		imp.hide();
		for (int ii = 0; ii < OAi.size(0); ii++) { // for each time line
			for (int jj = 0; jj < OAi.sizeofOAindices; jj++) { // for each time
																// step
				if (OAi.getreal(jj, ii) != 0) {
					XMatrix[ii][jj] = (float) OA.getreal(jj, ii).x_coord;
					YMatrix[ii][jj] = (float) OA.getreal(jj, ii).y_coord;
					RoiMatrix[ii][jj] = OA.getreal(jj, ii).roi;
					sortRoi.addRoi(OA.getreal(jj, ii).roi);
					// Rename acts on the selected ROI, so countRois must equal the index of the
					// ROI just added and may grow only when one is added.
					sortRoi.select(countRois);
					sortRoi.runCommand("Rename", "Obj " + ii + ", Part " + jj);
					countRois++;
				}
			}
		}
		sortRoi.runCommand("Save", dir + "\\RoiTracks.zip");
		imp.show(); //put it back to the screen
		
		for (int i = 0; i < OAi.size(0); i++) { // for each time line

			// The lag grows with j, so MSDmatrix[i][j] holds lag j+1: j=0 compares steps k and
			// k+1, j=2 compares k and k+3.
			int index = 1; // #time steps between compared timepoints
			for (int j = 0; j < OAi.sizeofOAindices - 1; j++) { // for each time
																// step
				summsd = 0;
				count = 0;
				for (int k = 0; k < OAi.sizeofOAindices - index; k++) { // from
																		// 1st
																		// to
																		// last-index
					if (OAi.getreal(k, i) != 0 && OAi.getreal(k + index, i) != 0) {
						// if object exists in both compared timesteps
						count++;
						double x_val = OA.getreal(k, i).x_coord;
						double y_val = OA.getreal(k, i).y_coord;
						double x_val_next = OA.getreal(k + index, i).x_coord;
						double y_val_next = OA.getreal(k + index, i).y_coord;
						summsd += (x_val - x_val_next) * (x_val - x_val_next)
								+ (y_val - y_val_next) * (y_val - y_val_next);
					}
				}
				// With no valid pair for this lag, count is 0 and the value becomes NaN; the later
				// average skips it because NaN > 0 is false.
				MSDmatrix[i][j] = summsd / count;
				if (MSDmatrix[i][j] > maxMSD) {
					maxMSD = MSDmatrix[i][j];
				}
				index += 1;

				// Total distance!!!!
				if (j == 0) {
					prevd = 0;
				} else {
					// Distmatrix is cumulative, so once a cell is NaN every later cell in that row
					// stays NaN, since NaN plus a step is NaN.
					prevd = Distmatrix[i][j - 1];
				}

				if (OAi.getreal(j, i) != 0 && OAi.getreal(j + 1, i) != 0) {
					// If there is an object in both timesteps, put the travel
					// distance between the two timepoints in Distmatrix.
					Distmatrix[i][j] = prevd
							+ Math.sqrt((OA.getreal(j, i).x_coord - OA.getreal(
									j + 1, i).x_coord)
									* (OA.getreal(j, i).x_coord - OA.getreal(
											j + 1, i).x_coord)
									+ (OA.getreal(j, i).y_coord - OA.getreal(
											j + 1, i).y_coord)
									* (OA.getreal(j, i).y_coord - OA.getreal(
											j + 1, i).y_coord));
					Movematrix[i][j] = Math.sqrt((OA.getreal(j, i).x_coord - OA
							.getreal(j + 1, i).x_coord)
							* (OA.getreal(j, i).x_coord - OA.getreal(j + 1, i).x_coord)
							+ (OA.getreal(j, i).y_coord - OA.getreal(j + 1, i).y_coord)
							* (OA.getreal(j, i).y_coord - OA.getreal(j + 1, i).y_coord));
					if (Distmatrix[i][j] > maxDist) {
						maxDist = Distmatrix[i][j];
					}
				} else {
					// A gap before any movement keeps the line at 0; a gap after movement becomes
					// NaN, so that point is not drawn.
					if (prevd == 0) { // If no distance was travelled yet, set
										// distance to 0.
						Distmatrix[i][j] = prevd;
					} else { // If previous timepoint was not 0, set plot
								// non-existing timepoint to not a number, not
								// plotted!
						Distmatrix[i][j] = Double.NaN;
					}
				}
			}
		}

		// Draw plot and add curves
		IJ.log("MSDmatrix done!");
		double[] xval = new double[OAi.sizeofOAindices];
		for (int m = 0; m < OAi.sizeofOAindices; m++) {
			xval[m] = m;
		}

		Plot plot = new Plot("Total Displacement", "dt", "Displacement", xval,
				Distmatrix[0]);
		// The x range stops at size-2 because the last column is never filled.
		plot.setLimits(0, OAi.sizeofOAindices - 2, 0, maxDist); // minus 2 to
																// get the
																// border of the
																// graph the
																// right way.
		int iter;
		for (iter = 1; iter < OAi.size(0); iter++) {
			plot.addPoints(xval, Distmatrix[iter], Plot.LINE);
			plot.draw();
		}

		// calculate mean distance
		for (int j = 0; j < OAi.sizeofOAindices; j++) { // for each time step
			double sumd = 0; // sum of all (non NaN) distances
			int k = 0; // number of non NaN distances
			for (int i = 0; i < OAi.size(0); i++) { // for each time line
				// This test is false for NaN, so gaps are left out of the mean.
				if (Distmatrix[i][j] >= 0) {
					k = k + 1;
					sumd += Distmatrix[i][j];
				}
			}
			if (k > 0) {
				AvDis[j] = sumd / k;
			} else {
				AvDis[j] = 0;
			}
		}

		// plot mean with thicker line
		plot.setLineWidth(2);
		plot.setColor(Color.red);
		plot.addPoints(xval, AvDis, Plot.LINE);
		plot.setColor(Color.black);
		plot.show();

		// plot MSD
		Plot plot2 = new Plot("MSD", "dt", "Displacement", xval, MSDmatrix[0]);
		plot2.setLimits(0, OAi.sizeofOAindices - 2, 0, maxMSD); // minus 2 to
																// get the
																// border of the
																// graph the
																// right way.
		for (iter = 1; iter < OAi.size(0); iter++) {
			plot2.addPoints(xval, MSDmatrix[iter], Plot.LINE);
			plot2.draw();
		}
		// This local array hides the static AvMSD, so the values below only go into the plot.
		double[] AvMSD = new double[OAi.sizeofOAindices]; // the averaged MSD
															// for each time
		double sumd = 0; // sum of all (non 0) distances in 1 time step

		for (int j = 0; j < OAi.sizeofOAindices - 1; j++) { // for each time
															// step
			int k = 0; // number of non 0 distances
			for (int i = 0; i < MSDmatrix.length; i++) { // for each time line
				// This skips both NaN (no pairs) and zero MSD.
				if (MSDmatrix[i][j] > 0) {
					k = k + 1;
					sumd += MSDmatrix[i][j];
				}
			}

			if (k > 0) {
				AvMSD[j] = sumd / k;
			} else {
				AvMSD[j] = 0;
			}
			sumd = 0;
		}

		plot2.setLineWidth(2);
		plot2.setColor(Color.red);
		plot2.addPoints(xval, AvMSD, Plot.LINE);
		plot2.setColor(Color.black);
		plot2.show();
		
		SpeedHeatMap SHM = new SpeedHeatMap();
		SHM.run(XMatrix, YMatrix, imp, AvRad, dir);

		// save plot data
		try {
			PrintWriter out = new PrintWriter(dir + "Locations.csv");
			// The first line names the comma as the delimiter for spreadsheet import.
			out.println("\"sep=,\"");
			// deepToString gives "[[a, b], [c, d]]"; the replaces turn it into "a, b" and " c, d"
			// on separate lines.
			out.println(Arrays.deepToString(XMatrix).replace("[", "")
					.replace("],", "\n").replace("]]", ""));
			out.println("\n\n");
			out.println(Arrays.deepToString(YMatrix).replace("[", "")
					.replace("],", "\n").replace("]]", ""));
			out.close();

			PrintWriter out2 = new PrintWriter(dir + "MSD.csv");
			out2.println("\"sep=,\"");
			String MSDout = "0,"; // Add 0 to the String.
			// Example: [[1.0, 2.0, 0.0], [3.0, NaN, 0.0]] becomes "0,1.0,2.0" and "0,3.0,". Each
			// row starts with 0 for lag 0, and the trailing 0.0 column is dropped.
			MSDout = MSDout
					+ Arrays.deepToString(MSDmatrix).replace("[[", "")
							.replace("[", "").replace(", 0.0]]", "")
							.replace(", 0.0],", "\n0,").replace("NaN", "")
							.replace(" ", "");
			out2.println(MSDout);
			out2.close();

			PrintWriter out3 = new PrintWriter(dir + "TD.csv");
			out3.println("\"sep=,\"");
			String DistOut = "0,"; // Add 0 to the String.
			// Same idea as the MSD file: the always-zero last column is cut and each row is led by
			// 0. NaN gaps are kept here.
			DistOut = DistOut
					+ Arrays.deepToString(Distmatrix).replace("[[", ",")
							.replace("[", "").replace(", 0.0]]", "")
							.replace(", 0.0]", "\n0").replace(" ", "");
			out3.println(DistOut);
			out3.close();

			PrintWriter out4 = new PrintWriter(dir + "Steps.csv");
			out4.println("\"sep=,\"");
			String MoveOut = "0,"; // Add 0 to the String.
			MoveOut = MoveOut
					+ Arrays.deepToString(Movematrix).replace("[[", ",")
							.replace("[", "").replace(", 0.0]]", "")
							.replace(", 0.0]", "\n0").replace(" ", "");
			out4.println(MoveOut);
			out4.close();

		} catch (Exception e) {
			IJ.log(e.toString());
		}
	}
}
