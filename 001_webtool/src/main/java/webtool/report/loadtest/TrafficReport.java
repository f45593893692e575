package webtool.report.loadtest;

import com.ellelia.app.App;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.simulator.util.ExceptionUtil;
import com.ellelia.starter.view.ObjectRunnable;
import com.ellelia.starter.view.ProgressAction;
import com.ellelia.starter.view.ProgressListener;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import javax.swing.JComponent;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.traffic.Invocation;
import webtool.traffic.NamedObjectUsable;
import webtool.traffic.TrafficResultWindow;

/**
 * Traffic report.
 */
public class TrafficReport implements ParasoftExternalizable {
	private static final String STR_TEST_TRAFFIC = WebtoolConstants.get("test.traffic");
	private static final String STR_PREPARING_TRAFFIC = WebtoolConstants.get("preparing.traffic");
	private static final String STR_PREPARING_RESULTS = WebtoolConstants.get("preparing.results");

	private static final int VERSION = 1;

	/**
	 * Traffic of the test.
	 */
	protected NamedObjectUsable traffic;

	/**
	 * Constructor.
	 */
	public TrafficReport() {
	}

	/**
	 * The copy shares the same traffic object; it is not duplicated.
	 */
	public TrafficReport(TrafficReport tr) {
		traffic = tr.traffic;
	}

	/**
	 * Get traffic
	 * 
	 * @return traffic or <code>null</code> if no traffic collected
	 */
	public NamedObjectUsable getTraffic() {
		return traffic;
	}

	/**
	 * Set traffic
	 * TODO object clone should be ensure
	 * 
	 * @param traffic
	 *            or <code>null</code> if no traffic should be reported or some
	 *            other report create traffic(?)
	 */
	public void setTraffic(NamedObjectUsable traffic) {
		this.traffic = traffic;
	}

	/**
	 * @return traffic size in bytes, with headers.
	 */
	public long getTrafficSize() {
		long size = 0;
		if (traffic != null) {
			// Headers are measured as bytes in the platform default charset, and a null header
			// counts as empty. A null body counts as 0. Without traffic the size is 0.
			size += StringUtil.getNotNullString(traffic.getRequestHeader()).getBytes().length;
			size += getByteLength(traffic.getRequestBody());
			size += StringUtil.getNotNullString(traffic.getResponseHeader()).getBytes().length;
			size += getByteLength(traffic.getResponseBody());
		}
		return size;
	}

	/**
	 * @param bsw body wrapper, may be <code>null</code>
	 * @return byte length of the body, 0 for <code>null</code>
	 */
	private static int getByteLength(ByteStringWrapper bsw) {
		return bsw != null ? bsw.getByteLength() : 0;
	}

	/**
	 * Show traffic for test result.
	 */
	public void showTraffic() {
		try {
			class ShowTrafficRunnable implements ObjectRunnable {
				static final int PROGRESS_NONE = 0;
				static final int PROGRESS_ALL = 100;
				static final int PROGRESS_SPEED = 5;

				int progress = PROGRESS_NONE;
				ProgressListener pl;
				volatile boolean finished;

				public void setProgressListener(ProgressListener pl) {
					this.pl = pl;
				}

				public void run(Object obj) {
					try {
						new Thread(new Runnable() {
							public void run() {
								// Progress rises by one every 200 ms and wraps to 0 at 100, so the
								// bar cycles until finished is set. The loop's progress check
								// never ends it. finished is volatile so the flag set by the other
								// thread is seen here.
								while (!finished && progress < PROGRESS_ALL) {
									try {
										progress++;
										if (progress >= PROGRESS_ALL)
											progress = PROGRESS_NONE;
										pl.currentProgress(progress, PROGRESS_ALL);
										Thread.sleep(200);
									} catch (InterruptedException ignore) {
									}
								}
							}
						}).start();
						Invocation inv = new Invocation(traffic);
						TrafficResultWindow win = new TrafficResultWindow(STR_TEST_TRAFFIC, (JComponent) inv.createControl());
						WebtoolApp.getWebtoolApp().getWebtoolConsole().showResults(win);
					} catch (InterruptedException ignore) {
					} catch (Exception e) {
						AppLogger.logException(e);
					} finally {
						// stops the progress animation thread
						finished = true;
						// Runs even when building the window fails, so the animation thread stops
						// and the bar ends at full.
						pl.currentProgress(PROGRESS_ALL, PROGRESS_ALL);
					}
				}
			};
			ShowTrafficRunnable showTraffic = new ShowTrafficRunnable();
			ProgressAction progress = new ProgressAction(showTraffic, STR_PREPARING_TRAFFIC, STR_PREPARING_RESULTS);
			// The listener must be set before start, since run uses it.
			showTraffic.setProgressListener(progress);
			progress.start(App.getAppConsole());
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * Writes passed object data to passed output.
	 * 
	 * @param out
	 *            output stream
	 * @exception java.io.IOException
	 *                if I/O error occurs
	 * @pre out != null
	 */
	public void writeExternal(SerializationOutput out) throws IOException {
		// Layout: version, a hasTraffic flag, then the traffic only when the flag is true.
		// readExternal reads it back in the same order.
		out.writeIntVersion(VERSION);
		if (traffic != null) {
			out.writeBoolean(true, "hasTraffic");
			NamedObjectUsable.writeTraffic(traffic, out);
		} else {
			out.writeBoolean(false, "hasTraffic");
		}
	}

	/**
	 * Reads passed object data from passed input.
	 * 
	 * @param in
	 *            input stream
	 * @exception java.io.IOException
	 *                if I/O error occurs
	 * @pre in != null
	 */
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readIntVersion();
		switch (version) {
			case 1:
				// A missing flag reads as false. When no traffic is stored, the field keeps
				// whatever value it already had.
				boolean hasTraffic = in.readBoolean("hasTraffic", false);
				if (hasTraffic) {
					traffic = NamedObjectUsable.readTraffic(in);
				}
				break;
			default:
				throw new UnsupportedVersion(version);
		}
	}

	/**
	 * Reads report from passed input.
	 * 
	 * @param in
	 *            input stream
	 * @exception java.io.IOException
	 *                if I/O error occurs
	 * @exception java.lang.ClassNotFoundException
	 *                if trying to read an unknown class
	 * @pre in != null
	 */
	public static TrafficReport readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		TrafficReport report = null;
		// The class name is read first and instantiated through its no-arg constructor, so
		// subclasses need a public one. Any instantiation failure becomes an IOException.
		in.startClass();
		String className = in.readClassName();
		try {
			report = (TrafficReport) Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new IOException(ExceptionUtil.getMessage(e));
		}
		report.readExternal(in);
		in.endClass();
		return report;
	}

	/**
	 * Writes the class of this object followed by its data to the given output
	 * 
	 * @param out
	 *            the output stream
	 * @exception java.io.IOException
	 *                if I/O error occurs
	 */
	public void writeOn(SerializationOutput out) throws IOException {
		// Mirrors readFrom: class name before data, inside startClass and endClass.
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}
}
