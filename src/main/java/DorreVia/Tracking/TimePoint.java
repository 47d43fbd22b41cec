package DorreVia.Tracking;

/**
 * alist is sized xs by ys; its entries start out null.
 */
public class TimePoint {

    public int xs, ys;

    public FociObject[][] alist;

    /**
     * <p>
     * Constructor for TimePoint.
     * </p>
     *
     * @param xsize
     *            a int.
     * @param ysize
     *            a int.
     */
    public TimePoint(int xsize, int ysize) {
        xs = xsize;
        ys = ysize;
        alist = new FociObject[xs][ys];
    }

}
