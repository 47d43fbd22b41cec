/*
 * Links detected foci across frames into trajectories. trackmyFoci puts every detection on a
 * per-frame grid of whole-pixel cells. It then walks the frames in order and, for each detection,
 * looks back up to gapRange frames for the nearest ring of earlier foci and picks one to three
 * predecessors by area. It writes the detection into the rows of ObjectArray (foci) and OAindices
 * (1-based indices) that hold those predecessors. Both tables have one column per frame and are
 * padded in step, so a row is one trajectory, and are then passed to the plotting routines.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.Roi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class FociTrackingNew {

	public static void trackmyFoci(data Data) {

		// The arrays are parallel per-detection records; the loop below reads them as grouped by
		// frame in ascending order, with frames numbered from 1.
		double[] area = Data.area,x_coord = Data.x, y_coord = Data.y, frame = Data.frame;
		Roi[] rois=Data.rois; 
		String ColorSet = Data.ColorSet; 
		ImagePlus imp = Data.imp;
		double x_coordmax = 0,y_coordmax = 0, areasum = 0; 

		for(int i=0;i<x_coord.length;i++){
			if(x_coord[i]>x_coordmax){
				x_coordmax = x_coord[i];
			}
			if(y_coord[i]>y_coordmax){
				y_coordmax = y_coord[i];
			}
			areasum+=area[i];
		}
		double AvArea = areasum/area.length;
		double AvRad = Math.sqrt(AvArea/Math.PI);
		// With a mean area of 10, two_foci is 15 and three_foci 22.5.
		double two_foci = 1.5*areasum/area.length, three_foci = 1.5*two_foci;

		// t[f-1] holds frame f; a later focus in the same pixel cell replaces an earlier one.
		TimePoint[] t = new TimePoint[(int)frame[frame.length-1]];
		for(int i=0;i<frame[frame.length - 1];i++){  
			t[i] = new TimePoint ( (int)Math.floor(x_coordmax) + 1 , (int)Math.floor(y_coordmax) + 1);
		}
		for(int i=0;i<frame.length;i++){
			t[(int)frame[i] - 1].alist[(int)Math.floor(x_coord[i])][(int)Math.floor(y_coord[i])] = new FociObject(i + 1, x_coord[i], y_coord[i], frame[i], rois[i]);
		}
		int delx=(int)Math.floor(x_coordmax), dely=(int)Math.floor(y_coordmax);

		int startiter = (int)frame[0],enditer = (int)frame[frame.length-1], rangesize = Data.trackRange, gapRange = Data.gapRange;
		int objnum=0,spaceindex=-1;

		ObjectArray OA = new ObjectArray(enditer);
		OAindices OAi = new OAindices(enditer);

		OA.resize(startiter-1); 
		OAi.resize(startiter-1);
		for(int iter = startiter; iter<=enditer; iter++){ 

			while(frame[objnum]==iter){

				if(iter==0){ objnum++; }
				else{
					FociObject CurrentFoci = new FociObject (objnum + 1,x_coord[objnum],y_coord[objnum], frame[objnum], rois[objnum]);

					int ii=(int)Math.floor(x_coord[objnum]), jj=(int)Math.floor(y_coord[objnum]);
					int neighbour=0; spaceindex = -1; int curSp = 0;
					int range = 1; int distsize=0;
					ArrayList<Neighbour> distancelist = new ArrayList<Neighbour>();
					// search earlier frames (up to gapRange back) in growing square rings around the focus
					for(int tt = spaceindex; tt>=-gapRange; tt--){
						while(neighbour==0 && (frame[objnum] + tt)>=1){
							for(int aa=ii-range;aa<=ii+range;aa++){
								for(int bb=jj-range;bb<=jj+range;bb++){
									if(aa>=0 && bb>=0 && aa<=delx && bb<=dely){
										// Only the square's border and centre are visited, as
										// inner cells were checked at smaller radii.
										if((aa==ii && bb==jj) ||(aa==ii-range) || (aa==ii+range) || (bb==jj-range) || bb==jj+range){
											FociObject F = t[(int)(frame[objnum]+tt)-1].alist[aa][bb];
											if ( F != null){

												double del_x = x_coord[objnum]-F.x_coord, del_y = y_coord[objnum]-F.y_coord;
												// Weighted by frame gap: a focus 3 px away two
												// frames back scores 6.
												double distance = Math.sqrt(del_x*del_x + del_y*del_y)*(-tt);
												Neighbour N = new Neighbour(F,distance,aa,bb);
												distancelist.add(N);
												neighbour=1;
												curSp = tt;
											} 
										}
									}
								}
							}if(++range>rangesize){ range=1; break;}
						}
					}

					if(neighbour==1){
						Collections.sort(distancelist);
						distsize = distancelist.size();
						FociObject posobj[] = new FociObject[0];
						// Larger detections are read as merged foci: below two_foci the nearest
						// candidate, below three_foci or with exactly two candidates the two
						// nearest, otherwise the three nearest.
						if(distsize>1){
							if(area[objnum]<two_foci){
								posobj = new FociObject[1]; posobj[0]=distancelist.get(0).getF();
							}
							else if(area[objnum]<three_foci || distsize==2){
								posobj = new FociObject[2]; posobj[0]=distancelist.get(0).getF(); posobj[1]=distancelist.get(1).getF();
							}
							else if(distsize>2){
								posobj = new FociObject[3]; posobj[0]=distancelist.get(0).getF(); posobj[1]=distancelist.get(1).getF(); posobj[2]=distancelist.get(2).getF();
							}
						}
						else{
							posobj = new FociObject[1]; posobj[0]=distancelist.get(0).getF();
						}

						Integer[] indicesOAi=new Integer[0];

						for(int m=0;m<posobj.length;m++){
							indicesOAi=OAi.find(iter+curSp-1,posobj[m].FOindex);

							if(indicesOAi.length>0){
								if(indicesOAi.length==1){
									// A free slot (0 or past the column's end) lets the detection
									// continue this trajectory.
									if(OAi.get(iter-1,indicesOAi[0])==false){
										OAi.set(iter-1,indicesOAi[0],CurrentFoci.FOindex); OA.set(iter-1,indicesOAi[0], CurrentFoci);
									}
									else{
										if(curSp<=-1){ 
											double x_cur = OA.getreal(iter-1, indicesOAi[0]).x_coord,y_cur = OA.getreal(iter-1, indicesOAi[0]).y_coord; 

											double x_1=OA.getreal(iter+curSp-1, indicesOAi[0]).x_coord, y_1=OA.getreal(iter+curSp-1, indicesOAi[0]).y_coord;

											double del_xold = (x_cur-x_1)*(x_cur-x_1), del_yold = (y_cur-y_1)*(y_cur-y_1);
											double dist_old = Math.sqrt(del_xold+del_yold);

											// Whichever of the occupant and the new detection is
											// closer keeps the row; the other starts a row
											// appended to the current column.
											if(distancelist.get(m).getdist()<dist_old){  
												OA.add(iter-1, OA.getreal(iter-1, indicesOAi[0])); OA.set(iter-1, indicesOAi[0], CurrentFoci); 
												OAi.add(iter-1,OAi.getreal(iter-1,indicesOAi[0])); OAi.set(iter-1, indicesOAi[0],CurrentFoci.FOindex);
											}
											else { OA.add(iter-1,CurrentFoci); OAi.add(iter-1,CurrentFoci.FOindex); }
										}else { OA.add(iter-1,CurrentFoci); OAi.add(iter-1,CurrentFoci.FOindex); }
									}
								} else{
									// The predecessor lies in several trajectories: each row is
									// scored by how far the angle at the detection, between the
									// predecessor and that row's position one frame earlier, is
									// from a right angle, and the lowest-scoring row gets the
									// detection.
									double theta[] = new double[indicesOAi.length];
									for(int kk=0;kk<indicesOAi.length;kk++){

										double x_now=OA.getreal(iter+curSp-1, indicesOAi[kk]).x_coord, y_now=OA.getreal(iter+curSp-1, indicesOAi[kk]).y_coord;
										double x_prev=OA.getreal(iter+curSp-2, indicesOAi[kk]).x_coord, y_prev=OA.getreal(iter+curSp-2,indicesOAi[kk]).y_coord;
										double vector1 = Math.sqrt( (x_coord[objnum] - x_now)*(x_coord[objnum] - x_now) + (y_coord[objnum] - y_now)*(y_coord[objnum] - y_now) );
										double vector2 = Math.sqrt( (x_coord[objnum] - x_prev)*(x_coord[objnum] - x_prev) + (y_coord[objnum] - y_prev)*(y_coord[objnum] - y_prev) );
										double dot = ( x_now - x_coord[objnum] )*( x_prev - x_coord[objnum] ) + ( y_now - y_coord[objnum] )*( y_prev - y_coord[objnum] );
										theta[kk]=Math.acos( dot/(vector1*vector2) );theta[kk]=Math.abs(theta[kk]-Math.PI/2);
									}
									double[] thetaori = theta.clone(); Arrays.sort(theta);
									for(int sorter = 0;sorter<theta.length;sorter++){
										if(thetaori[sorter]==theta[0]){
											OA.set(iter-1, indicesOAi[sorter], CurrentFoci);
											OAi.set(iter-1, indicesOAi[sorter], CurrentFoci.FOindex);
										}
									}
								}
							}
							else
							{
								// An untracked predecessor and the detection open a new
								// trajectory.
								OA.add(iter+curSp-1, posobj[m]);OAi.add(iter+curSp-1, posobj[m].FOindex);
								OA.add(iter-1, CurrentFoci); OAi.add(iter-1, CurrentFoci.FOindex);
							}
						}
					}
					objnum++; if(objnum==frame.length){break;}
				}OA.resize(iter-1);
				OAi.resize(iter-1);
			}
		}

		IJ.log("Tracking done!"); PlotDataJoost.plot(OAi,OA,ColorSet,imp); PlotData.plot(OAi,OA,Data.directory,imp,AvRad);
	}

}
