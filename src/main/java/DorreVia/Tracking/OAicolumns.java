/*
 * Integer counterpart of OAcolumns holding focus indices per trajectory row, with 0 marking an
 * empty slot.
 */
package DorreVia.Tracking;

public class OAicolumns {
	int[] col = new int[1];

	/**
	 * creates the column Array of object-array indices (OAi) for given
	 * trajectory
	 */
	OAicolumns() {
	}

	public int get(int index) {
		return col[index];
	}

	public void addFociIndex(int i, int FociIndex) {
		if (i < col.length)
			col[i] = FociIndex;
		else
			col = resize(i, FociIndex);

	}

	public int size() {
		return col.length;
	}

	/**
	 * Grows to inew+1, keeping old values and filling gaps with 0.
	 */
	public int[] resize(int inew, int FociIndex) {
		int L = col.length;
		int[] colnew = new int[inew + 1];
		for (int i = 0; i < inew; i++) {
			if (i < L)
				colnew[i] = col[i];
			else
				colnew[i] = 0;
		}
		colnew[inew] = FociIndex;
		return colnew;
	}

}
