package DorreVia.Tracking;

/**
 * Only a holder: the constructor copies the three values without checking or deriving anything.
 */
public class DistanceVector {
	int framenum; int objectnum;
	double distance;
	
	/*
	 * creates the vector distance to store the distances of of each object is to 
	 * other objects in the surrounding in the previous frames
	 */
	DistanceVector(int fr,int ob,double dist){
		framenum=fr; objectnum=ob; distance=dist;
	}
}
