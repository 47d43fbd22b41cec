/*
 * ImageJ plugin entry point: clears the log, closes any open ROI Manager, runs foci detection, and
 * only when detection returns data tracks the foci and logs the finish time.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.plugin.PlugIn;
import ij.plugin.frame.RoiManager;

import java.util.Calendar;

public class Track_Foci implements PlugIn{
    /** {@inheritDoc} */
    public void run(String arg) {
        IJ.log("\\Clear");
        if (RoiManager.getInstance2() != null){
            RoiManager rmgr = RoiManager.getInstance2();
			rmgr.close();
        }
        data Data = focidetection0517.run();
        if (Data == null)
            return;

        FociTrackingNew.trackmyFoci(Data);
        Calendar cur=Calendar.getInstance();
        IJ.log("Finished at "+cur.getTime());
    }
}
