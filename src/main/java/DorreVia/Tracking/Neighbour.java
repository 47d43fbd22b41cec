/*
 * Holds one candidate predecessor from the grid search: the focus, its gap-weighted distance and
 * its grid cell.
 */
package DorreVia.Tracking;

public class Neighbour implements Comparable<Neighbour>{
	private FociObject F; 
	private double distance;
	private int x; private int y;
	/*
	 * Initializes the array to store the properties of the object's neighbours
	 */
	Neighbour(FociObject Foci,double d,int ii,int jj){
		F = Foci; distance = d; x=ii; y=jj;
	}
	
	FociObject getF(){
		return F; 
	}
	
	int getX(){
		return x;
	}
	
	int getY(){
		return y;
	}
	
	double getdist(){
		return distance;
	}
	
	/**
	 * Ascending distance, so sorting puts the nearest candidate first.
	 */
	@Override public int compareTo(Neighbour n){
		if(distance>n.distance){return 1;}
		else if(distance<n.distance){ return -1; }
		else{return 0;}
	}
	
	public boolean contains(Neighbour n){
		if(x!=n.getX() || y!=n.getY() || distance!=n.getdist()){return false;}
		else{return true;}
	}
}
