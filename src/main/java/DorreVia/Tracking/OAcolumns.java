/*
 * One frame's column of the object table, where position i is trajectory row i; it starts with a
 * single null slot.
 */
package DorreVia.Tracking;

public class OAcolumns {
	FociObject[] col = new FociObject[1];

	/**
	 * creates the column Array of object-array (OA) for given trajectory
	 */
	OAcolumns() {
	}

	public FociObject get(int index) {
		return col[index];
	}

	public void addFoci(int i, FociObject F) {
		if (i < col.length)
			col[i] = F;
		else
			this.col = resize(i, F);
	}

	public int size() {
		return col.length;
	}

	/**
	 * From length 1, adding F at 3 gives [old, blank, blank, F], with gaps filled by empty
	 * FociObjects.
	 */
	public FociObject[] resize(int inew, FociObject F) {
		int L = col.length;
		FociObject[] colnew = new FociObject[inew + 1];
		for (int i = 0; i < inew; i++) {
			if (i < L)
				colnew[i] = col[i];
			else
				colnew[i] = new FociObject();
		}
		colnew[inew] = F;
		return colnew;
	}

}
