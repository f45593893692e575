/*
 * Collects traffic inputs into a history of TestRun objects, newest at index 0 and capped at
 * TEST_RUN_LIMIT. doApply decides from batch context flags whether to start a new run, then adds
 * the invocation to the front run and selects it; endBatch only fills a missing timestamp. The
 * view settings kept here are read and written by the control, and the header flags also update
 * static defaults that later viewers start from. Runs are serialized only when saveTraffic is set.
 */
package webtool.traffic;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.gui.ToolControl;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.ObjectOutputReceiver;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import webtool.tool.TrafficUsable;
import webtool.tool.WebTool;

public class TrafficViewer extends WebTool implements ObjectOutputReceiver
{
	private static final String NL_DEFAULT_ICON = "TrafficViewer";
	private static final String NL_NEW_TEST_RUN = "New Test Run";
	private static final String NL_NEW_PENTEST_RUN = "new pentest set";

	public static final String NEW_TEST_RUN = NL_NEW_TEST_RUN;
	public static final String DEFAULT_ICON = NL_DEFAULT_ICON;
	public static final String NEW_PENTEST_RUN = NL_NEW_PENTEST_RUN;

	private static final byte VERSION = 3;
	/**
	 * Lets doApply record traffic even when the app has no UI.
	 */
	public static boolean runInCommandLine = false;
	private static final String NL_TRAFFIC_VIEWER = "Traffic Viewer";

	/**
	 * Copied into each new viewer's saveTraffic at construction.
	 */
	public static boolean SAVE_TRAFFIC = false;
	/**
	 * Shared by all viewers and applied at the next doApply; it must be at least 1, since 0
	 * empties the list and firstElement then throws.
	 */
	public static int TEST_RUN_LIMIT = 5;
	private boolean saveTraffic = SAVE_TRAFFIC;

	private Vector<TestRun> testRuns;
	/**
	 * Header defaults shared by all viewers; the setters and readExternal overwrite them, so a new
	 * viewer starts with the last value set anywhere.
	 */
	private static transient boolean defaultShowRequestHeader = false;
	private static transient boolean defaultShowResponseHeader = false;
	private boolean showRequestHeaders = defaultShowRequestHeader;
	private boolean showResponseHeaders = defaultShowResponseHeader;
	private boolean showRequestLeafNodes = false;
	private boolean showResponseLeafNodes = false;

	private transient Object lastSelectedTestRun;
	private transient int divLocation = -1;
	private transient int lastSelectedRequestViewIndex = -2;
	private transient int lastSelectedResponseViewIndex = -2;
	private transient int lastSelectedTabIndex = 1;

	public TrafficViewer()
	{
		this(NL_TRAFFIC_VIEWER, NL_DEFAULT_ICON);
	}

	public TrafficViewer(String name, String icon)
	{
		super(name, icon);
		testRuns = new Vector<TestRun>();
	}

	/**
	 * A run starts only on the top batch's first row; the context flag can veto it, and an absent
	 * flag counts as true.
	 */
	private boolean insertTestRun(BatchContext batchContext)
	{
		if (batchContext.getTopBatchContext().isFirstRow()) {
			Boolean newTestRun = (Boolean) batchContext.get(NL_NEW_TEST_RUN);
			if (newTestRun != null)
				return newTestRun.booleanValue();
			return true;
		}
		return false;
	}

	/**
	 * When the flag is present its value is used once and then reset to false, so later rows in
	 * the same context add to the same run. When it is absent, every call returns true.
	 */
	private boolean insertPentestRun(BatchContext bc)
	{
		boolean insert = true;
		Boolean newTestRun = (Boolean) bc.get(NL_NEW_PENTEST_RUN);
		if (newTestRun != null) {
			insert = newTestRun.booleanValue();
			bc.put(NL_NEW_PENTEST_RUN, false);
		}
		return insert;
	}

	protected BatchContext createBatchContext(BatchUsable batch,
			boolean isRecursive, int setupFlags, Context context, Test test,
			BatchContext parent) throws InterruptedException
	{
		return new TrafficViewerContext(isRecursive, context, test, parent,
				this);
	}

	protected boolean doApply(ToolUsable input, BatchContext batchContext,
			Context context) throws InterruptedException
	{
		// allow for tool to run without UI
		App app = App.getApp();
		// Parsed as app == null || (!hasUI && !runInCommandLine); returning true skips recording
		// without failing the batch.
		if (app == null || !app.hasUI() && !runInCommandLine)
			return true;

		final TrafficViewerContext tvc = (TrafficViewerContext) batchContext;
		if (tvc.disallowTrafficViewer()) {
			return true;
		}
		final boolean pen = batchContext.getTopBatchContext().isPenTesting();
		// Parsed as (insertTestRun && !pen) || (pen && insertPentestRun), so the pentest flag is
		// only read and reset in pentest mode.
		if (insertTestRun(batchContext) && !pen
				|| (pen && insertPentestRun(batchContext))) {
			testRuns.insertElementAt(new TestRun(getTestName(), this), 0);
		}
		// Ensures a run exists so that firstElement below cannot throw.
		if (testRuns.isEmpty()) {
			testRuns.insertElementAt(new TestRun(getTestName(), this), 0);
		}
		// limit the TestRun history
		while (testRuns.size() > TEST_RUN_LIMIT) {
			testRuns.remove(testRuns.size() - 1);
		}
		TestRun run = testRuns.firstElement();
		if (run.getTimestamp() == null)
			run.setTimeStamp(Calendar.getInstance().getTime());

		// accepts admits only TrafficUsable, so this cast holds for inputs that passed accepts.
		TrafficUsable traffic = (TrafficUsable) input;
		// A "Test Name" value on the input overrides the name taken from the parent Tool.
		String testName = (traffic instanceof NamedObjectUsable)
				? (String) ((NamedObjectUsable) traffic).get("Test Name")
				: null;
		if (testName != null)
			run.setTestName(testName);
		run.addInvocation(traffic, this, batchContext);
		setLastSelectedTestRun(run);
		return true;
	}

	public boolean endBatch(BatchContext batchContext, Context context,
			boolean success) throws InterruptedException
	{
		final TrafficViewerContext tvc = (TrafficViewerContext) batchContext;
		if (tvc.disallowTrafficViewer()) {
			return true;
		}
		// set the timestamp if it is still missing
		if (testRuns.size() > 0) {
			TestRun run = (TestRun) testRuns.firstElement();
			if (run.getTimestamp() == null)
				run.setTimeStamp(Calendar.getInstance().getTime());
		}
		return ToolUtil.defaultEndBatch(batchContext, context, success);
	}

	private String getTestName()
	{
		// Empty when BranchUtil finds no Tool from the parent branch.
		String name = "";
		Object tool = BranchUtil.getBranch(getParentBranch(), Tool.class);
		if (tool != null) {
			name = ((Tool) tool).getName();
		}
		return name;
	}

	public Vector<TestRun> getTestRuns()
	{
		// The live vector is returned; the control's combo box is built on it, so runs added here
		// appear there.
		return testRuns;
	}

	/**
	 * Returns null for an index out of range.
	 */
	public TestRun getTestRun(int index)
	{
		TestRun ret = null;
		if (index >= 0 && index < testRuns.size()) {
			ret = (TestRun) testRuns.get(index);
		}
		return ret;
	}

	public Object getlastSelectedTestRun()
	{
		return lastSelectedTestRun;
	}

	public void setLastSelectedTestRun(Object testRun)
	{
		lastSelectedTestRun = testRun;
	}

	protected int getDividerLocation()
	{
		return divLocation;
	}

	protected void setDividerLocation(int divLoc)
	{
		divLocation = divLoc;
	}

	protected int getLastSelectedRequestViewIndex()
	{
		return lastSelectedRequestViewIndex;
	}

	protected void setLastSelectedRequestViewIndex(int lastSelectedViewIndex)
	{
		lastSelectedRequestViewIndex = lastSelectedViewIndex;
	}

	protected int getLastSelectedResponseViewIndex()
	{
		return lastSelectedResponseViewIndex;
	}

	protected void setLastSelectedResponseViewIndex(
			int lastSelectedResponseViewIndex)
	{
		this.lastSelectedResponseViewIndex = lastSelectedResponseViewIndex;
	}

	protected int getLastSelectedMessageIndex()
	{
		return lastSelectedTabIndex;
	}

	protected void setLastSelectedMessageIndex(int lastSelectedTabIndex)
	{
		this.lastSelectedTabIndex = lastSelectedTabIndex;
	}

	public boolean getShowRequestHeaders()
	{
		return showRequestHeaders;
	}

	public void setShowRequestHeaders(boolean showRequestHeaders)
	{
		this.showRequestHeaders = showRequestHeaders;
		// Also sets the shared default, so viewers created later start with this choice.
		defaultShowRequestHeader = showRequestHeaders;
	}

	public boolean getShowResponseHeaders()
	{
		return showResponseHeaders;
	}

	public void setShowResponseHeaders(boolean showResponseHeaders)
	{
		this.showResponseHeaders = showResponseHeaders;
		defaultShowResponseHeader = showResponseHeaders;
	}

	public boolean getShowRequestLeafNodes()
	{
		return showRequestLeafNodes;
	}

	public void setShowRequestLeafNodes(boolean showRequestLeafNodes)
	{
		this.showRequestLeafNodes = showRequestLeafNodes;
	}

	public boolean getShowResponseLeafNodes()
	{
		return showResponseLeafNodes;
	}

	public void setShowResponseLeafNodes(boolean showResponseLeafNodes)
	{
		this.showResponseLeafNodes = showResponseLeafNodes;
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj instanceof TrafficViewer) {
			TrafficViewer other = (TrafficViewer) obj;
			if (!name.equals(other.name) || (saveTraffic != other.saveTraffic))
				return false;
			return true;
		}
		return false;
	}

	public void refresh()
	{
		if ((testRuns != null) && (testRuns.size() > 0))
			lastSelectedTestRun = testRuns.firstElement();
	}

	public void removeCurrentRun()
	{
		// The selected run must be in the list; otherwise indexOf gives -1 and remove throws. The
		// next older run takes the freed slot and is selected: with [A, B, C], removing B selects
		// C, removing C selects B, and removing the only run leaves null.
		int index = testRuns.indexOf(lastSelectedTestRun);
		testRuns.remove(index);
		if (index < testRuns.size()) {
			lastSelectedTestRun = testRuns.elementAt(index);
		}
		else if (testRuns.size() > 0) {
			lastSelectedTestRun = testRuns.lastElement();
		} else
			lastSelectedTestRun = null;
	}

	public void clearAll()
	{
		testRuns.clear();
		lastSelectedTestRun = null;
	}

	public int hashCode()
	{
		return getName().hashCode();
	}

	public int hasErrorOutput()
	{
		return 0;
	}

	public boolean hasNonErrorOutput()
	{
		return false;
	}

	public ToolControl getNewControl()
	{
		return new TrafficViewerControl(this);
	}

	public boolean accepts(ToolUsable usable)
	{
		return usable instanceof TrafficUsable;
	}

	public boolean isReady()
	{
		return true;
	}

	protected void writeExternal(SerializationOutput out) throws IOException
	{
		// The version byte comes first so readExternal can check it before reading anything else.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);

		out.writeBoolean(showRequestLeafNodes, "showRequestLeafNodes");
		out.writeBoolean(showResponseLeafNodes, "showResponseLeafNodes");
		out.writeBoolean(showRequestHeaders, "showRequestHeaders", false);
		out.writeBoolean(showResponseHeaders, "showResponseHeaders", false);
		out.writeBoolean(saveTraffic, "saveTraffic", false);

		// Runs are written oldest first, so readExternal, inserting each at index 0, rebuilds
		// newest-first order; [N, M, O] is written O, M, N.
		if (saveTraffic) {
			out.writeInt(testRuns.size(), "testRunsSize");
			for (int i = 0; i < testRuns.size(); i++) {
				TestRun run = (TestRun) testRuns
						.elementAt((testRuns.size() - i - 1));
				run.writeOn(out);
			}
		}
	}

	protected void readExternal(SerializationInput in)
			throws IOException, ClassNotFoundException
	{
		final byte version = in.readByteVersion();
		// Versions 1 to 3 are accepted, and the switch below falls through from the stored version
		// downward.
		if (version < 1 || version > VERSION)
			throw new UnsupportedVersion(version);

		super.readExternal(in);

		switch (version) {
			// Version 3 reads all four flags, version 2 only the header flags, and version 1 none;
			// saveTraffic follows in every version.
			case 3 :
				showRequestLeafNodes = in.readBoolean("showRequestLeafNodes");
				showResponseLeafNodes = in.readBoolean("showResponseLeafNodes");
			case 2 :
				showRequestHeaders = in.readBoolean("showRequestHeaders",
						false);
				defaultShowRequestHeader = showRequestHeaders;
				showResponseHeaders = in.readBoolean("showResponseHeaders",
						false);
				defaultShowResponseHeader = showResponseHeaders;
			case 1 :
				break;

			default :
				throw new UnsupportedVersion(version);
		}

		saveTraffic = in.readBoolean("saveTraffic", false);
		if (saveTraffic) {
			int size = in.readInt("testRunsSize");
			for (int i = 0; i < size; i++) {
				TestRun run = TestRun.readFrom(in, this);
				testRuns.insertElementAt(run, 0);
				// The last run read is the newest one, so it ends up selected.
				lastSelectedTestRun = run;
			}
		}
	}

	public boolean getSaveTraffic()
	{
		return saveTraffic;
	}

	public void setSaveTraffic(boolean saveTraffic)
	{
		this.saveTraffic = saveTraffic;
	}

	public static void setTestRunLimit(int limit)
	{
		TEST_RUN_LIMIT = limit;
	}

	public boolean shouldReport()
	{
		return false;
	}
}
