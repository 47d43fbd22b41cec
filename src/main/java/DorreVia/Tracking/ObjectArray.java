/*
 * Table of FociObject entries with one OAcolumns column per frame and one row per trajectory,
 * mirrored by OAindices. add appends at a column's end, set writes a given row, and resize keeps
 * columns equally long.
 */
package DorreVia.Tracking;

import ij.IJ;

import java.util.ArrayList;
import java.util.List;

public class ObjectArray {
	OAcolumns[] OA;
	int sizeofOA;

	/** creates the object-array (OA) with the columns */
	ObjectArray(int size) {
		OA = new OAcolumns[size];
		for (int i = 0; i < size; i++) {
			OA[i] = new OAcolumns();
		}
		this.sizeofOA = size;
	}

	/**
	 * Only a null slot or a row past the column's end reads as empty; padded slots hold an empty
	 * FociObject and read as filled.
	 */
	public boolean get(int spaceindex, int index) {
		try {
			if (OA[spaceindex].get(index) == null)
				return false;
			else {
				return true;
			}
		} catch (IndexOutOfBoundsException e) {
			return false;
		}
	}

	public FociObject getreal(int spaceindex, int index) {
		return OA[spaceindex].get(index);
	}

	public void add(int spaceindex, FociObject F) {
		OA[spaceindex].addFoci(OA[spaceindex].size(), F);
	}

	public void set(int spaceindex, int i, FociObject F) {
		OA[spaceindex].addFoci(i, F);
	}

	public int size(int index) {
		return OA[index].size();
	}

	/**
	 * Matches by reference, not by coordinates.
	 */
	public Integer[] find(int index, FociObject F) {
		List<Integer> indices = new ArrayList<Integer>(1);
		for (int i = 0; i < OA[index].size(); i++)
			if (OA[index].get(i) == F)
				indices.add(i);

		Integer[] returnvalue = indices.toArray(new Integer[indices.size()]);

		return returnvalue;
	}

	public void print() {
		for (int i = 0; i < this.sizeofOA; i++) {
			for (int j = 0; j < size(i); j++) {
				if (get(i, j))
					IJ.log("" + OA[i].get(j).x_coord + " "
							+ OA[i].get(j).y_coord);
				else
					IJ.log(" blank ");
			}
			IJ.log("\n");
		}
	}

	/**
	 * Pads each shorter column with new empty FociObjects up to the length of column colnum.
	 */
	public void resize(int colnum) {
		int maxsize = OA[colnum].size();
		for (int i = 0; i < sizeofOA; i++) {
			for (int j = OA[i].size(); j < maxsize; j++) {
				OA[i].addFoci(j, new FociObject());
			}
		}
	}

}
