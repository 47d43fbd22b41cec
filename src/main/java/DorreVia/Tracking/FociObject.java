package DorreVia.Tracking;

import ij.gui.Roi;

public class FociObject{
	int FOindex; Roi roi;
	double x_coord,y_coord; public int ii,jj; double frame;
	
	/*
	 * creates the object Foci with the properties attached to it which includes the 
	 * position(x,y), the frame in which it is constructed and the index of the object
	 * */
	public FociObject(int objnum,double x,double y,double frm, Roi cRoi){
		FOindex = objnum; x_coord = x; y_coord = y; frame = frm; roi = cRoi;
	}
	/**
	 * Leaves index 0, coordinates 0 and roi null. The tracking arrays use such objects as padding
	 * for empty slots, while real foci get 1-based indices.
	 */
	public FociObject(){
	}
	
	public int getobj(){
		return FOindex;
	}
	
	public double getx(){
		return x_coord;
	}
	
	public double gety(){
		return y_coord;
	}
	
	public double getfr(){
		return frame;
	}
	void setcoords(int i,int j){
		ii = i; jj = j;
	}
}
