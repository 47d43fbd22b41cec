package DorreVia.Tracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.Macro;
import ij.Prefs;
import ij.WindowManager;
import ij.gui.Roi;
import ij.gui.WaitForUserDialog;
import ij.plugin.frame.RoiManager;
import ij.process.ImageProcessor;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the two plug-ins as ImageJ runs them, with ImageJ's plugins folder in a temporary folder; needs a display. */
public class TrackingPluginsTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	static File cfg;

	// the Settings dialog's answers, keyed as GenericDialog reads macro options
	static final String OPTIONS = "light=light which=Otsu select=red high=Low do=No do_0=Yes"
			+ " minimum=12 maximum=400 set=7 set_0=2 set_1=0.7";
	static final String[] VALUES = {"light", "Otsu", "red", "Low", "No", "Yes", "12", "400", "7", "2", "0.7"};

	@BeforeClass
	public static void startImageJ() throws Exception {
		// Set before ImageJ starts so that it takes its plugins folder from here; the
		// configuration file is then expected in the "plugins" subfolder of the temporary root.
		System.setProperty("plugins.dir", folder.getRoot().getPath());
		cfg = new File(folder.newFolder("plugins"), "TrackingConfiguration.cfg");
		new ImageJ(ImageJ.NO_SHOW);
		// Makes the Open dialog a JFileChooser inside a JDialog, which is the form
		// approveOpenDialog searches the windows for.
		Prefs.useJFileChooser = true;
	}

	@After
	public void closeImages() {
		int[] ids = WindowManager.getIDList();
		// getIDList returns null, not an empty array, when no image is open.
		for (int id : ids == null ? new int[0] : ids) {
			ImagePlus imp = WindowManager.getImage(id);
			// Clearing the changes flag lets close() go ahead without a save prompt that would
			// block the next test.
			imp.changes = false;
			imp.close();
		}
	}

	@Test
	public void configurationWritesTheDialogsValuesAndReadsThemBack() throws Throwable {
		runAsImageJ(OPTIONS, null, () -> IJ.runPlugIn("DorreVia.Tracking.Tracking_Configuration", ""));
		List<String> lines = Files.readAllLines(cfg.toPath(), StandardCharsets.UTF_8);
		assertEquals("Background set at:light", lines.get(0));
		assertEquals("Minimum circularity:0.7", lines.get(10));
		assertArrayEquals(VALUES, new Tracking_Configuration().GetConfiguration("TrackingConfiguration"));
	}

	@Test
	public void missingConfigurationIsCreatedFromTheDialog() throws Throwable {
		// Another test may already have written the file, and the tests run in no fixed order.
		cfg.delete();
		// Clearing the log means the check below sees only this run's message.
		IJ.log("\\Clear");
		String[][] config = new String[1][];
		runAsImageJ(OPTIONS, null, () -> config[0] = new Tracking_Configuration().GetConfiguration("TrackingConfiguration"));
		assertTrue(IJ.getLog().contains("There is no configuration, creating a configuration"));
		assertArrayEquals(VALUES, config[0]);
		assertTrue(cfg.isFile());
	}

	@Test
	public void trackFociMeasuresTheKnownMotion() throws Throwable {
		// the configuration in place: the Settings dialog's defaults, but a minimum object size of 20
		runAsImageJ("minimum=20", null, () -> IJ.runPlugIn("DorreVia.Tracking.Tracking_Configuration", ""));
		// three discs, each at {x, y} moving {dx, dy} px per frame over 5 frames
		int[][] discs = {{20, 20, 4, 2}, {90, 40, -2, 3}, {50, 100, 0, -4}};
		// Five frames with one channel and one slice, so the plug-in sees a time series.
		ImagePlus stack = IJ.createImage("foci", "8-bit black", 128, 128, 1, 1, 5);
		for (int t = 0; t < 5; t++) {
			ImageProcessor ip = stack.getStack().getProcessor(t + 1);
			ip.setColor(200);
			for (int[] d : discs)
				ip.fillOval(d[0] + d[2] * t - 5, d[1] + d[3] * t - 5, 11, 11);
		}
		String dir = folder.newFolder("movie").getPath() + File.separator;
		IJ.saveAsTiff(stack, dir + "foci.tif");

		runAsImageJ(null, new File(dir + "foci.tif"), () -> IJ.runPlugIn("DorreVia.Tracking.Track_Foci", ""));

		// rows after the empty first track, in the discs' order; column dt holds the value at dt frames
		List<String[]> msd = tracks(dir + "MSD.csv"), td = tracks(dir + "TD.csv"), steps = tracks(dir + "Steps.csv");
		assertEquals(3, msd.size());
		for (int i = 0; i < 3; i++) {
			// First disc: 4² + 2² = 20, so at dt = 2 the MSD is 80, the distance 2·√20 ≈ 8.94 and
			// each step √20 ≈ 4.47.
			double squaredStep = discs[i][2] * discs[i][2] + discs[i][3] * discs[i][3];
			for (int dt = 1; dt <= 4; dt++) {
				assertEquals(squaredStep * dt * dt, Double.parseDouble(msd.get(i)[dt]), 1e-6);
				assertEquals(dt * Math.sqrt(squaredStep), Double.parseDouble(td.get(i)[dt]), 1e-6);
				assertEquals(Math.sqrt(squaredStep), Double.parseDouble(steps.get(i)[dt]), 1e-6);
			}
		}
		// Locations: x rows, then y rows; the first disc's centre moves (4,2) from (20.5,20.5)
		String locations = new String(Files.readAllBytes(new File(dir + "Locations.csv").toPath()), StandardCharsets.UTF_8);
		assertTrue(locations, locations.contains(" 20.5, 24.5, 28.5, 32.5, 36.5"));
		assertTrue(locations, locations.contains(" 20.5, 22.5, 24.5, 26.5, 28.5"));
		for (String name : new String[] {"HeatMap.tif", "RoiSet.zip", "RoiTracks.zip", "TrackSet.zip",
				"TrackHeatMap.tif", "SpeedMap.tif", "DirectionMap.tif"})
			assertTrue(name, new File(dir + "\\" + name).length() > 0);
	}

	@Test
	public void trackFociStopsOnATwoChannelImage() throws Throwable {
		File dir = folder.newFolder("channels");
		File image = new File(dir, "two.tif");
		IJ.saveAsTiff(IJ.createImage("two", "8-bit black", 128, 128, 2, 1, 3), image.getPath());
		runAsImageJ(null, image, () -> IJ.runPlugIn("DorreVia.Tracking.Track_Foci", ""));
		assertTrue(IJ.getLog().contains("Plugin is stopping"));
		// Only the input remains, so the plug-in wrote no output before stopping.
		assertEquals(Arrays.asList("two.tif"), Arrays.asList(dir.list()));
	}

	@Test
	public void trackFociLinksGapsMergesAndDisplacedFoci() throws Throwable {
		// low signal to noise with a manual threshold, and gaps of one frame bridged
		runAsImageJ("which=Manual high=Low set_0=2", null, () -> IJ.runPlugIn("DorreVia.Tracking.Tracking_Configuration", ""));
		// {x, y, radius} of the foci in frames 1 to 4; the last one moves along the bottom edge
		int[][][] foci = {
				{{30, 40, 4}, {100, 40, 4}, {150, 40, 4}, {170, 40, 4}, {60, 121, 5}},
				{{30, 40, 4}, {160, 40, 9}, {64, 121, 5}},
				{{30, 31, 4}, {30, 45, 4}, {104, 40, 4}, {68, 121, 5}},
				{{30, 25, 4}, {30, 50, 4}, {108, 40, 4}, {72, 121, 5}}};
		ImagePlus stack = IJ.createImage("foci", "8-bit black", 200, 120, 1, 1, 4);
		for (int t = 0; t < 4; t++) {
			ImageProcessor ip = stack.getStack().getProcessor(t + 1);
			ip.setColor(200);
			for (int[] f : foci[t])
				ip.fillOval(f[0] - f[2], f[1] - f[2], 2 * f[2] + 1, 2 * f[2] + 1);
		}
		String dir = folder.newFolder("gaps").getPath() + File.separator;
		IJ.saveAsTiff(stack, dir + "foci.tif");
		ImagePlus[] shown = new ImagePlus[1];
		// The plug-in blocks in its "press ok" dialog while runAsImageJ waits, so that dialog has
		// to be answered from a third thread.
		Thread user = new Thread(() -> shown[0] = thresholdWhenAsked());
		user.start();
		runAsImageJ(null, new File(dir + "foci.tif"), () -> IJ.runPlugIn("DorreVia.Tracking.Track_Foci", ""));
		user.join();
		assertTrue("the image is shown for the manual threshold", shown[0] != null);

		// a focus appearing closer to a track takes it over, and the focus it displaces keeps its own track
		String locations = new String(Files.readAllBytes(new File(dir + "Locations.csv").toPath()), StandardCharsets.UTF_8);
		assertTrue(locations, locations.contains(" 40.5, 40.5, 45.5, 50.5"));
		assertTrue(locations, locations.contains(" 0.0, 0.0, 31.5, 25.5"));
		// a focus missing for one frame, and two foci merging into one several times their size
		assertTrue(locations, locations.contains(" 100.5, 0.0, 104.5, 108.5"));
		assertTrue(locations, locations.contains(" 150.5, 160.5, 0.0, 0.0"));
		assertTrue(locations, locations.contains(" 170.5, 160.5, 0.0, 0.0"));
		// one more track, for the focus on the bottom edge
		assertEquals(6, tracks(dir + "MSD.csv").size());
		// the track set skips the missing frame of the focus and keeps its other points
		RoiManager trackSet = new RoiManager(true);
		trackSet.open(dir + "\\TrackSet.zip");
		int points = 0;
		for (Roi track : trackSet.getRoisAsArray())
			if (track.getFloatPolygon().xpoints[0] == 100.5f)
				points = track.getFloatPolygon().npoints;
		// Four frames less the frame where this focus is missing.
		assertEquals(3, points);
	}

	/** Answers the manual threshold's "press ok" dialog as a user does, first thresholding the image that ImageJ shows; returns that image. */
	static ImagePlus thresholdWhenAsked() {
		for (int wait = 0; wait < 300; wait++) {
			for (Window window : Window.getWindows())
				if (window.isShowing() && window instanceof WaitForUserDialog) {
					ImagePlus imp = WindowManager.getCurrentImage();
					// 128 to 255 keeps the foci drawn at 200 and leaves the black background out.
					if (imp != null)
						IJ.setThreshold(imp, 128, 255);
					((WaitForUserDialog) window).close();
					return imp;
				}
			IJ.wait(100);
		}
		return null;
	}

	/** Runs a job on a thread named as ImageJ names a macro's, so that its dialogs read the options; answers the Open dialog with image. */
	static void runAsImageJ(String options, File image, Runnable job) throws Throwable {
		Throwable[] thrown = new Throwable[1];
		Thread thread = new Thread(() -> {
			try {
				job.run();
			} catch (Throwable e) {
				thrown[0] = e;
			}
		}, "Run$_test");
		// The options are keyed by this thread and set before it starts, so they are in place when
		// its first dialog reads them.
		if (options != null)
			Macro.setOptions(thread, options);
		thread.start();
		// The plug-in waits in its Open dialog on the job thread, so this thread answers the
		// dialog before joining.
		if (image != null)
			approveOpenDialog(image);
		// Two minutes at most; a plug-in still waiting on an unanswered dialog fails the assertion
		// below instead of hanging the run.
		thread.join(120000);
		assertFalse("the plug-in is still running", thread.isAlive());
		if (thrown[0] != null)
			throw thrown[0];
	}

	static void approveOpenDialog(File image) throws Exception {
		// Polls for up to 300 × 100 ms = 30 s.
		for (int wait = 0; wait < 300; wait++) {
			for (Window window : Window.getWindows())
				if (window.isShowing() && window instanceof JDialog)
					for (Component c : ((JDialog) window).getContentPane().getComponents())
						if (c instanceof JFileChooser) {
							JFileChooser chooser = (JFileChooser) c;
							// Swing components are changed only on the event dispatch thread.
							SwingUtilities.invokeLater(() -> {
								chooser.setSelectedFile(image);
								chooser.approveSelection();
							});
							return;
						}
			Thread.sleep(100);
		}
		fail("no Open Image dialog");
	}

	static List<String[]> tracks(String path) throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		List<String> lines = Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
		// Drops the first two lines, so rows begin at the first real track; a file with fewer than
		// two lines throws.
		for (String line : lines.subList(2, lines.size()))
			rows.add(line.split(","));
		return rows;
	}
}
