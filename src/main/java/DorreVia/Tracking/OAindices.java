/*
 * Table of focus indices with one OAicolumns column per frame and one row per trajectory, kept
 * parallel to ObjectArray because the tracker calls both with the same positions. Index 0 means no
 * focus, since tracked indices start at 1.
 */
package DorreVia.Tracking;

import ij.IJ;

import java.util.ArrayList;
import java.util.List;

public class OAindices {
	OAicolumns[] indices;
	int sizeofOAindices;

	/** creates an object-array indices (OAindices) for a particular image */
	OAindices(int size) {
		indices = new OAicolumns[size];
		for (int i = 0; i < size; i++) {
			indices[i] = new OAicolumns();
		}
		this.sizeofOAindices = size;
	}

	/**
	 * False for a 0 slot or for a row past the column's end, whose bounds exception is caught.
	 */
	public boolean get(int spaceindex, int index) {
		try {
			if (indices[spaceindex].get(index) == 0)
				return false;
			else {
				return true;
			}
		} catch (IndexOutOfBoundsException e) {
			return false;
		}
	}

	public int getreal(int spaceindex, int index) {
		return indices[spaceindex].get(index);
	}

	public void add(int spaceindex, int FociIndex) {
		indices[spaceindex].addFociIndex(indices[spaceindex].size(), FociIndex);
	}

	public void set(int spaceindex, int i, int FociIndex) {
		indices[spaceindex].addFociIndex(i, FociIndex);
	}

	public int size(int index) {
		return indices[index].size();
	}

	/**
	 * Every row in this frame's column holding the index; an empty array when none does.
	 */
	public Integer[] find(int index, int FociIndex) {
		List<Integer> indexlist = new ArrayList<Integer>(1);
		for (int i = 0; i < indices[index].size(); i++)
			if (indices[index].get(i) == FociIndex)
				indexlist.add(i);

		Integer[] returnvalue = indexlist.toArray(new Integer[indexlist.size()]);

		return returnvalue;
	}

	public void print() {
		for (int i = 0; i < this.sizeofOAindices; i++) {
			for (int j = 0; j < size(i); j++) {
				IJ.log("" + indices[i].get(j));
			}

		}
	}

	/**
	 * Pads each shorter column with 0 up to the length of column colnum; longer columns are left
	 * as they are.
	 */
	public void resize(int colnum) {
		int maxsize = indices[colnum].size();
		for (int i = 0; i < sizeofOAindices; i++) {
			for (int j = indices[i].size(); j < maxsize; j++) {
				indices[i].addFociIndex(j, 0);
			}
		}
	}

}
