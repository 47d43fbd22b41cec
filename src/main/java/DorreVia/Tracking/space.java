/*
 * Spatial grid of buckets keyed by integer x and y, each holding a list of FociObject for lookup
 * by cell. The constructor creates an empty list for every cell in sizex by sizey up front, so
 * add, get and remove only need in-range indices. size sums every list, and empty drops the whole
 * grid.
 */
package DorreVia.Tracking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class space{
Map<Integer, Map<Integer, ArrayList<FociObject>>> spacemap;
public space(int sizex, int sizey){
	Map<Integer, ArrayList<FociObject>> internalmap;
	ArrayList<FociObject>FArray;
	spacemap=new HashMap<Integer, Map<Integer, ArrayList<FociObject>>>();
	for(int i=0; i<sizex; i++){
		internalmap=new HashMap<Integer, ArrayList<FociObject>>();
		for(int j=0; j<sizey; j++){
			FArray=new ArrayList<FociObject>();
			internalmap.put(j, FArray);
		}
		spacemap.put(i, internalmap);
	}		
}
/**
 * An index outside the built grid makes the map lookup return null and the call throw
 * NullPointerException. Adding the same object twice stores it twice.
 */
public void addtospace(int ii, int jj, FociObject F){
	Map<Integer, ArrayList<FociObject>> internalmap= spacemap.get(ii);
	ArrayList<FociObject>FArray = internalmap.get(jj);
	FArray.add(F);
	internalmap.put(jj, FArray);
	spacemap.put(ii, internalmap);
		}
public ArrayList<FociObject> get(int ii, int jj){
	return spacemap.get(ii).get(jj);
	}
/**
 * ArrayList.remove(Object) removes only the first equal element and does nothing if it is absent.
 */
public void remove(int ii, int jj, FociObject F){
	Map<Integer, ArrayList<FociObject>> internalmap= spacemap.get(ii);
	ArrayList<FociObject>FArray=internalmap.get(jj);
	FArray.remove(F);
}
public int size(){
	int sizing=0;
	// Relies on keys running 0..n-1 as the constructor made them; after empty() the map is bare
	// and this returns 0.
	for (int i =0; i<spacemap.size(); i++){
		Map<Integer, ArrayList<FociObject>> internalmap=spacemap.get(i);
		for (int j=0; j<internalmap.size(); j++){
			ArrayList<FociObject> FArray=get(i,j);
			sizing+=FArray.size();
			}
		}
	return sizing;
	}
public void empty(){
	spacemap.clear();
}
}
