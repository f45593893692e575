/*
 * Collects the errors a tool run reports, passes each one up to a parent error output, and
 * arranges them in a tree of nested summaries that can be merged, tallied, written as XML and
 * serialized. An incoming error is first accepted by this summary's error container. It then goes
 * to test execution listeners, or is queued until listeners exist, and is finally forwarded to the
 * parent output. Traffic objects live in TrafficObjectCache, and this summary keeps only a map
 * from position key to cache id; removeTraffic and finalization release those cache entries. XML
 * goes out through a ReportWriter, as a TestSuite element whose counts come from tallyStats, and
 * readExternal accepts stream versions 1 to 11.
 */
package webtool.errview;

import com.ellelia.file.FileUtil;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.file.WriteContext;
import com.ellelia.grs.GRSContext;
import com.ellelia.grs.GRSUtil;
import com.ellelia.reporting.AttributeHandler;
import com.ellelia.reporting.Test;
import com.ellelia.reporting.TestGroup;
import com.ellelia.reporting.TestMessage;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.html.HTMLElement;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.javadom.JavaDOMBuilder;
import webtool.project.WebProject;
import webtool.report.templates.Report;
import webtool.suppress.Suppression;
import webtool.suppress.SuppressionList;
import webtool.suppress.SuppressionManager;
import webtool.test.TestBatchContext;
import webtool.test.TestResult;
import webtool.test.TestSummary;
import webtool.test.ToolTest;
import webtool.test.report.ReportAsset;
import webtool.tool.ErrorBuffer;
import webtool.tool.ErrorOutputBatchContext;
import webtool.traffic.NamedObjectUsable;
import webtool.traffic.TrafficObjectCache;

public class ErrorSummary extends TestSummary implements ErrorOutputManager,
		ErrorOutput {

	/**
	 * When true, the constructors take a snapshot of the suppression lists and addSuppression
	 * records suppressions. writeSuppressions also requires this flag.
	 */
	public static boolean verbose = false;

	public static boolean summarizePages = false;

	protected static final String STR_FUNCTIONALITY_TYPE = WebtoolConstants
			.get("functionality.type");

	private static final String STR_UNSAVED_PROJ = WebtoolConstants
			.get("unsaved.project");

	private static final String NL_EMPTY_OUTPUT = "Empty output!";

	protected static final String NL_LOCATION = "Location";

	protected static final String NL_END = "/>\n";

	protected static final String NL_END2 = ">\n";

	protected static final String NL_END3 = "/>";

	protected static final String NL_ENDQUOTE = "\"";

	private static final String NL_SUPP_BEGIN = "<Suppressions>\n";

	private static final String NL_SUPP = "<Suppression";

	private static final String NL_SUPP_DESC = "Description";

	private static final String NL_SUPP_END = "</Suppressions>\n";

	private static final String NL_SPAN_BR_B = "<SPAN><BR><B>";

	private static final String NL_B_BR_SPAN = "</B><BR></SPAN>";

	protected static final String NL_ERROR_LIST_START = "<Errors>";

	protected static final String NL_ERROR_LIST_END = "</Errors>";

	protected static final String NL_TESTS_RAN = "testsRan";

	protected static final String NL_TESTS_FAILED = "testsFailed";

	protected static final String NL_ERRORS = "numErrors";

	protected static final String NL_NUMPAGESWITHERRORS = "numPagesWithErrors";

	protected static final String NL_FILES_TESTED = "filesTested";

	protected static final String NL_PROJECT_NAME = "project";

	private static final String NL_TESTSUITE_NAME = "<TestSuite name";

	private static final String NL_TESTSUITE_END = "</TestSuite>";

	private static final String NL_TESTSUITE = "Test Suite";

	protected static final String NL_SUMMARY = "<Summary";

	protected static final String NL_SUMMARY_END = "</Summary>";

	protected static final String NL_TYPE = "type";

	protected static final String NL_ASSET = "asset";

	protected static final String NL_MULTIPLE = "Multiple";

	/**
	 * Byte version that writeExternal writes first. readExternal handles 1 through 11, so raising
	 * this value needs a matching new case there.
	 */
	private static final int VERSION = 11;

	/**
	 * Child summaries. This stays null until one is added, read in with a positive count, or
	 * gathered, so every reader checks for null.
	 */
	protected Vector<ErrorSummary> summaries = null;

	protected Vector<PageList> pageLists;

	/**
	 * String forms of suppressions. This is null unless verbose mode built it, addSuppression
	 * created it, or readExternal reset it.
	 */
	private Vector<String> suppressions;

	private String project;

	protected String type = "";

	/**
	 * This summary's own errors, not its children's. addOldSerializedErrors can replace it with an
	 * OriginalErrorContainer.
	 */
	private ErrorContainer errorContexts;

	/**
	 * Maps a position key to a TrafficObjectCache id rather than to the traffic object itself. The
	 * sorted map makes writing and traffic XML follow key order.
	 */
	private final TreeMap<String, Object> trafficMap = new TreeMap<String, Object>();

	/**
	 * True when the summary was built under a TopBatchContext or by the named constructor. Only
	 * such a summary registers itself as root with an ErrorView.
	 */
	private transient boolean topErrorSummary;

	private transient ErrorOutput parentErrorOutput;

	/**
	 * Weak, so the summary does not keep the tool alive. Once the tool is collected, matches
	 * returns false and writeGRSReport logs and returns.
	 */
	private transient WeakReference<Tool> owner = null;

	private transient ReportWriter writer;

	private transient Vector<ReportAsset> catInfo = null;

	/**
	 * Records exactly what gatherAllErrorSummaries added, so that removeTempSummaries can take
	 * those entries back out of summaries.
	 */
	private transient Vector<TestSummary> tempSummaries; // used by
															// gatherAllErrorSummaries

	protected transient ToolTest ownerToolTest;

	/**
	 * Errors reported while no test execution listener was present, kept in arrival order until
	 * notifyUnreportedErrors replays them.
	 */
	private transient List<ErrorContext> unreportedErrors;

	/**
	 * Lock used only by combine, to serialize merges into this summary's children.
	 */
	private final transient Object blockingObject = new Object();

	/**
	 * Used by oldReadFrom through reflection. Only the writer is set here; readExternal creates
	 * the error container.
	 */
	public ErrorSummary() {
		initReportWriter();
	}

	/**
	 * Builds a summary for the tool of the batch context, taking the tool's name, report type and
	 * the context's start time.
	 */
	public ErrorSummary(ErrorOutputBatchContext bc, ErrorOutput parentErrorOutput) {
		this.parentErrorOutput = parentErrorOutput;
		// Only a summary whose batch context sits directly under a TopBatchContext becomes the
		// root of an ErrorView parent.
		if (bc.getParent() instanceof TopBatchContext) {
			topErrorSummary = true;
			if (parentErrorOutput instanceof ErrorView) {
				((ErrorView) parentErrorOutput).setRootErrorSummary(this);
			}
		}
		Tool tool = bc.getTool();
		name = tool.getName();
		owner = new WeakReference<Tool>(tool);
		initErrorContexts();
		startTime = bc.getStartTime();
		type = tool.getReportType();
		initReportWriter();
		if (verbose) {
			createSuppressionList();
		}

		// Registers with the enclosing ToolTest, if any. finish is the only place that
		// unregisters, so finish must be called.
		ownerToolTest = (ToolTest) BranchUtil.getBranch(tool, ToolTest.class);
		if (ownerToolTest != null) {
			ownerToolTest.addObserver(this);
		}

		setTestBatchContext(bc);
	}

	/**
	 * Starts at the first top batch context and climbs through parents that are themselves
	 * TopBatchContexts until it finds a TestBatchContext. If the chain ends first,
	 * _testBatchContext is left as it was.
	 */
	private void setTestBatchContext(ErrorOutputBatchContext bc) {

		TopBatchContext tbc = bc.getFirstTopBatchContext();

		while (tbc != null) {
			if (tbc instanceof TestBatchContext) {
				_testBatchContext = (TestBatchContext) tbc;
				break;
			}

			BatchContext parent = tbc.getParent();
			if (parent instanceof TopBatchContext) {
				tbc = (TopBatchContext) parent;
			} else {
				tbc = null;
			}
		}

	}

	/**
	 * Always a top summary with no owner tool, so matches returns false for it and writeGRSReport
	 * does nothing but log.
	 */
	public ErrorSummary(String name, ErrorOutput output) {
		setName(name);
		topErrorSummary = true;
		setOutput(output);
		initErrorContexts();
		initReportWriter();
		if (verbose) {
			createSuppressionList();
		}
	}

	public final ErrorOutput getOutput() {
		return parentErrorOutput;
	}

	/**
	 * Returns whether the new output is an ErrorView. Registration as root happens only for a top
	 * summary.
	 */
	public final boolean setOutput(ErrorOutput out) {
		parentErrorOutput = out;
		if (topErrorSummary && parentErrorOutput instanceof ErrorView) {
			((ErrorView) parentErrorOutput).setRootErrorSummary(this);
		}
		return parentErrorOutput instanceof ErrorView;
	}

	/**
	 * Forwards the removal only if the local container actually held the error. When there is no
	 * parent, it returns false even though the error was removed locally.
	 */
	public boolean remove(ErrorContext error) {
		if (!errorContexts.remove(error)) {
			return false;
		}
		boolean ret = false;
		if (parentErrorOutput != null) {
			ret = parentErrorOutput.remove(error);
		}
		return ret;
	}

	/**
	 * The container decides whether the error is accepted; a rejected error is neither announced
	 * nor forwarded. With no parent the call logs and still returns true. An
	 * ErrorOutputBatchContext parent gets its three-argument report with both flags false.
	 */
	public boolean report(ErrorContext error) {
		if (!errorContexts.report(error)) {
			return false;
		}
		notifyError(error);
		boolean ret = false;
		if (parentErrorOutput == null) {
			AppLogger.firewall(NL_EMPTY_OUTPUT);
			ret = true;
		} else if (parentErrorOutput instanceof ErrorOutputBatchContext) {
			ret = ((ErrorOutputBatchContext) parentErrorOutput).report(error,
					false, false);
		} else {
			ret = parentErrorOutput.report(error);
		}
		return ret;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Reads the format of any version from 1 to 11. Versions above 4 read the base class part
	 * first, and then each case falls through to the older fields it shares.
	 */
	protected void readExternal(SerializationInput in, ErrorContextLoader loader)
			throws IOException, ClassNotFoundException {
		initErrorContexts();
		int version = in.readByteVersion();
		if (version > 4) {
			super.readExternal(in, loader);
		}
		// Reset to an empty vector whatever the version, so verbose snapshots are discarded on
		// load.
		suppressions = new Vector<String>();
		int i;
		int n;
		int size = 0;
		String tempKey;
		NamedObjectUsable tempTraffic;
		// Each older version falls through to read the remaining parts
		switch (version) {
		// Version 1 holds only the name and returns before the summaries section.
		case 1:
			name = FileUtil.readUTF(in, "name");
			return;
		// Version 11 stores traffic as a framed list and suppressions as a single vector field.
		case 11:
			size = in.startList("trafficPart");
			for (i = 0; i < size; i++) {
				in.prepareForListItem();
				tempKey = FileUtil.readUTF(in, "key");
				tempTraffic = NamedObjectUsable.readTraffic(in);
				addToTrafficMap(tempKey, tempTraffic);
			}
			in.endList();
			in.readUTF("suppression", suppressions);
		case 10:
			// Guarded because version 11 falls through to here, and its traffic has already been
			// read.
			if (version < 11) {
				n = in.readInt("trafficMapSize");
				for (i = 0; i < n; i++) {
					tempKey = FileUtil.readUTF(in, "key");
					tempTraffic = NamedObjectUsable
							.readTraffic(in);
					addToTrafficMap(tempKey, tempTraffic);
				}
			}
		case 9:
			// Versions below 10 use the deprecated traffic encoding.
			if (version < 10) {
				n = in.readInt("trafficMapSize");
				for (i = 0; i < n; i++) {
					tempKey = FileUtil.readUTF(in, "key");
					tempTraffic = NamedObjectUsable
							.readTrafficDeprecated(in);
					addToTrafficMap(tempKey, tempTraffic);
				}
			}
		// The report type exists from version 8 on.
		case 8:
			type = FileUtil.readUTF(in, NL_TYPE);
		case 7:
			// From version 7 on, the whole container is serialized at once and replaces the one
			// made by initErrorContexts.
			errorContexts = ErrorContainer.readFrom(in, loader);
		case 6:
		case 5:
			// Versions 5 and 6 store a plain error list, which is placed into the container that
			// initErrorContexts created.
			if (version < 7) {
				size = in.readInt("errorsSize");
				SortableVector<ErrorContext> errors = new SortableVector<ErrorContext>();
				for (i = 0; i < size; i++) {
					ErrorContext ec = ErrorContext.readFrom(loader, in);
					errors.add(ec);
				}
				errorContexts.setErrors(errors);
			}
		case 4:
			// Before version 6 the stop and start times were stored here; later versions get them
			// from the base class part.
			if (version < 6) {
				stopTime = in.readLong("stopTime");
			}
		case 3:
			if (version < 6) {
				startTime = in.readLong("startTime");
			}
			// Page lists exist for every version from 3 on. A stored count of 0 yields an empty
			// vector, not null.
			size = in.readInt("pageListsSize");
			pageLists = new Vector<PageList>();
			for (; size > 0; size--) {
				pageLists.add(PageList.readFrom(in));
			}

			// Before version 11, suppressions were written one by one after a count.
			if (version < 11) {
				size = in.readInt("suppressionsSize");
				for (; size > 0; size--) {
					suppressions.add(in.readUTF("suppression"));
				}
			}

			// The project name comes after the page lists, matching the order that writeExternal
			// uses.
			project = FileUtil.readUTF(in, NL_PROJECT_NAME);
		// Version 2 reads nothing in the switch but still reaches the summaries and the name
		// below.
		case 2:
			break;
		default:
			throw new UnsupportedVersion(version);
		}
		// Example: a version 8 stream reads the base part, type, container, page lists, counted
		// suppressions, project, then this count. Children are read by oldReadFrom below version
		// 5; otherwise any child that is not an ErrorSummary is dropped.
		int n2 = in.readInt("summariesSize");
		if (n2 > 0) {
			summaries = new Vector<ErrorSummary>();
			for (; n2 > 0; n2--) {
				if (version < 5) {
					summaries.add(oldReadFrom(in));
				} else {
					TestSummary ts = TestSummary.readFrom(in, loader);
					if (ts instanceof ErrorSummary) {
						summaries.add((ErrorSummary) ts);
					}
				}
			}
		}
		name = FileUtil.readUTF(in, "name");
	}

	/**
	 * Reads a class name inside class framing and instantiates it with its no-argument
	 * constructor, so that class must have one. It then reads the fields with a null loader.
	 */
	public static ErrorSummary oldReadFrom(SerializationInput in)
			throws IOException, ClassNotFoundException {
		ErrorSummary summary;
		try {
			in.startClass();
			Class<?> toolClass = Class.forName(in.readClassName());
			summary = (ErrorSummary) toolClass.newInstance();
		} catch (IllegalAccessException e) {
			throw new IOException(e);
		} catch (InstantiationException e) {
			throw new IOException(e);
		}
		summary.readExternal(in, null);
		in.endClass();
		return summary;
	}

	/**
	 * The write order must mirror the version 11 path of readExternal: version, base part, traffic
	 * list, suppressions, type, container, page lists, project, summaries, name.
	 */
	protected void writeExternal(SerializationOutput out, StrCacheWriter scw)
			throws IOException {
		out.writeByteVersion(VERSION);
		super.writeExternal(out, scw);
		out.startList("trafficPart", trafficMap.size());
		for (Iterator<Map.Entry<String, Object>> it = trafficMap.entrySet()
				.iterator(); it.hasNext();) {
			out.prepareForListItem();
			Map.Entry<String, Object> entry = it.next();
			String key = entry.getKey();
			Object id = entry.getValue();
			// The map holds only cache ids, so each traffic object is fetched from the cache
			// before writing.
			NamedObjectUsable traffic = TrafficObjectCache
					.getTrafficObject(id);
			FileUtil.writeUTF(out, key, "key");
			NamedObjectUsable.writeTraffic(traffic, out);
		}
		out.endList();
		out.writeUTF(suppressions, "suppression");
		FileUtil.writeUTF(out, type, NL_TYPE);
		errorContexts.writeOn(out, scw);
		int size = 0;
		// Null page lists are written as size 0 and read back as an empty vector.
		if (pageLists != null) {
			size = pageLists.size();
		}
		out.writeInt(size, "pageListsSize");
		if (pageLists != null) {
			Iterator<PageList> pgit = pageLists.iterator();
			while (pgit.hasNext()) {
				pgit.next().writeOn(out);
			}
		}
		FileUtil.writeUTF(out, project, NL_PROJECT_NAME); // Make sure this is
															// after pageList
		if (summaries != null) {
			out.writeInt(summaries.size(), "summariesSize");
			for (int i = 0; i < summaries.size(); i++) {
				summaries.elementAt(i).writeOn(out, scw);
			}
		} else {
			out.writeInt(0, "summariesSize");
		}
		FileUtil.writeUTF(out, name, "name");
	}

	/**
	 * Wraps toString() in span and bold markup, parses it into an HTML node, and appends that node
	 * to the page's summary element. Nothing is added if parsing yields null.
	 */
	public void showSummaryName(Report page) {
		String text = new StringBuilder(NL_SPAN_BR_B).append(toString())
				.append(NL_B_BR_SPAN).toString();

		HTMLElement node = JavaDOMBuilder.createHTMLSource(page.getDocument(),
				text);
		if (node != null) {
			page.getElementSummary().appendChild(node);
		}
	}

	/**
	 * Base implementation adds nothing to the page and reports false.
	 */
	public boolean show(Report page) {
		return false;
	}

	public String getBriefSummary() {
		return null;
	}

	public Vector<ErrorSummary> getSummaries() {
		return summaries;
	}

	/**
	 * Sets the parent link before adding, creating the vector on first use.
	 */
	public void addNestedSummary(ErrorSummary s) {
		if (summaries == null) {
			summaries = new Vector<ErrorSummary>();
		}
		s.setParentSummary(this);
		summaries.add(s);
	}

	public boolean hasNestedSummaries() {
		if ((summaries != null) && (summaries.size() > 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Calls show on each direct child in order and ignores the results.
	 */
	public void showNestedSummaries(Report page) {
		if (summaries == null) {
			return;
		}
		Iterator<ErrorSummary> it = summaries.iterator();
		while (it.hasNext()) {
			ErrorSummary s = it.next();
			s.show(page);
		}
	}

	/**
	 * Merges only the other summary's children, not its own errors or traffic. A child that
	 * matches an existing one is combined into it recursively, while an unmatched child object is
	 * added as is, so both trees then share it.
	 */
	public void combine(ErrorSummary summary) {
		synchronized (blockingObject) {
			if (summary.summaries != null) {
				for (Iterator<ErrorSummary> it = summary.summaries.iterator(); it
						.hasNext();) {
					ErrorSummary s = it.next();
					if (summaries == null) {
						summaries = new Vector<ErrorSummary>();
					}
					boolean found = false;
					for (Iterator<ErrorSummary> existing = summaries.iterator(); existing
							.hasNext();) {
						ErrorSummary s2 = existing.next();
						if (s2.matches(s)) {
							s2.combine(s);
							found = true;
							break;
						}
					}
					if (!found) {
						summaries.add(s);
					}
				}
			}
		}
	}

	/**
	 * Example: two summaries of the same class whose weak references point to one live Tool match.
	 * If either reference is missing or cleared, the result is false.
	 */
	public boolean matches(ErrorSummary summary) {
		if (getClass() != summary.getClass()) {
			return false;
		}
		if ((owner != null) && (summary.owner != null)) {
			Object o = owner.get();
			if (o != null) {
				if (o == summary.owner.get()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * With prefixName, a name "Links" and key "numErrors" become "Links: numErrors". A null name
	 * gives "null: numErrors".
	 */
	protected void setAttribute(AttributeHandler handler, boolean prefixName,
			String key, String value) {
		handler.setAttribute(prefixName ? new StringBuilder(String.valueOf(name)).append(": ")
				.append(key).toString() : key, value);
	}

	protected void setAttribute(AttributeHandler handler, boolean prefixName,
			String key, long value) {
		handler.setAttribute(prefixName ? new StringBuilder(String.valueOf(name)).append(": ")
				.append(key).toString() : key, value);
	}

	/**
	 * The base adds no attributes of its own and has every child report with prefixed names.
	 */
	public void report(AttributeHandler handler, boolean prefixName) {
		if (summaries != null) {
			for (Iterator<ErrorSummary> it = summaries.iterator(); it.hasNext();) {
				ErrorSummary summary = it.next();
				summary.report(handler, true);
			}
		}
	}

	/**
	 * With an asset, writes the stored type, the asset and data source information. Without one,
	 * it writes the functionality type. Either way the tag is closed with the context's summary
	 * tag end.
	 */
	public void writeSpecificXML(Writer out, WriteContext writeContext,
			String asset) throws IOException {
		if (asset != null) {
			out.write(new StringBuilder(String.valueOf(writeContext.getIndent()))
					.append(NL_SUMMARY).append(
							generateAttributeValue(NL_TYPE, type)).append(
							generateAttributeValue(NL_ASSET, asset)).toString());
			addDataSourceInfo(out);
		} else {
			out.write(new StringBuilder(String.valueOf(writeContext.getIndent()))
					.append(NL_SUMMARY).append(
							generateAttributeValue(NL_TYPE,
									STR_FUNCTIONALITY_TYPE)).toString());
		}
		out.write(writeContext.getSummaryTagEnd());
	}

	public void writeOnlySpecificXML(Writer out, WriteContext writeContext)
			throws IOException {
		// The end tag has to be set on the writer before it writes.
		writer.setSummaryEndTag(writeContext);
		writer.writeSpecificXML(out, writeContext);
	}

	protected static String createXML(String in) {
		return XMLUtil.toXML(in, true);
	}

	/**
	 * Collects the application-wide list first, then the open project's list if a project is
	 * loaded.
	 */
	private void createSuppressionList() {
		suppressions = new Vector<String>();

		WebtoolApp app = WebtoolApp.getWebtoolApp();
		SuppressionManager manager = app.getSuppressionManager();
		SuppressionList list = manager.getAppList();
		collectSuppressions(list);

		WebProject project = app.getProject();
		if (project != null) {
			collectSuppressions(project.getSuppressionList());
		}
	}

	private void collectSuppressions(SuppressionList list) {
		for (Iterator<Suppression> it = list.iterator(); it.hasNext();) {
			Suppression suppression = it.next();
			suppressions.add(suppression.toString());
		}
	}

	/**
	 * Has an effect only in verbose mode, and skips a suppression whose string form is already
	 * recorded.
	 */
	public void addSuppression(Suppression supp) {
		if (verbose) {
			if (suppressions == null) {
				suppressions = new Vector<String>();
			}
			String str = supp.toString();
			if (!suppressions.contains(str)) {
				suppressions.add(str);
			}
		}
	}

	/**
	 * Each summary in the tree opens its own test in the same group, so the GRS output is flat,
	 * not nested.
	 */
	public void writeGRSReport(TestGroup testGroup, GRSContext context) {
		Tool thisTool = (owner == null) ? null : owner.get();
		if (thisTool == null) {
			AppLogger.firewall("Would have gotten null pointer!");
			return;
		}
		Test newTest = GRSUtil.beginTest(testGroup, thisTool, null, name, null);
		writeGRSErrors(newTest, thisTool, context, errorContexts.getErrors());
		if (summaries != null) {// go into each error summary
			for (Iterator<ErrorSummary> it = summaries.iterator(); it.hasNext();) {
				ErrorSummary es = it.next();
				es.writeGRSReport(testGroup, context);
			}
		}
	}

	/**
	 * With errors, adds one message per error at its line and ends the test as failed. With none,
	 * adds one message that carries the context's PRs and ends the test as passed.
	 */
	public static void writeGRSErrors(Test test, Tool tool, GRSContext context,
			Vector<ErrorContext> errorContexts) {
		String toolCategory = tool.getToolCategory();
		if (errorContexts.size() != 0) {
			for (Iterator<ErrorContext> it = errorContexts.iterator(); it
					.hasNext();) {
				ErrorContext ec = it.next();
				TestMessage msg = GRSUtil.beginMessage(test, ec
						.getPageDescription(), ec.getMessage(), ec.getLine(),
						1, toolCategory);
				ec.addGRSAttributes(msg);
			}
			test.end(false);
		} else {
			GRSUtil.beginMessage(test, toolCategory, context.getPRs());
			test.end(true);
		}
	}

	public void getXBoxSummary(StringBuffer sb) {
	}

	/**
	 * Example: for a root suite "Links" with project file "site.prj", the name becomes " Test
	 * Suite: Links - [site.prj]". The tag is left open for writeErrorSummary, and endXML closes
	 * it. Only a summary without a parent gets type="project".
	 */
	public final void beginXML(Writer out, WriteContext wc) throws IOException {
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		BaseLocation loc = app.getProjectFile();
		String testSuiteName = name;
		if (isRootTestSuite()) {
			testSuiteName = new StringBuilder(" Test Suite: ").append(
					testSuiteName).append(" - [").append(
					(loc != null) ? loc.getName() : STR_UNSAVED_PROJ).append(
					"]").toString();
		}
		String projectLocation = (loc != null) ? loc.getName()
				: STR_UNSAVED_PROJ;

		out.write(new StringBuilder( " <TestSuite name=\"")
				.append(ReportUtil.createXML(testSuiteName, false, false, wc))
				.append("\"").append(
						generateAttributeValue(" ran", testRan)).append(
						generateAttributeValue("failure", testFailed)).append(
						generateAttributeValue("skipped", testSkipped)).append(
						generateAttributeValue("percentagePassed", ReportUtil
								.formatPercentage(percentagePassed))).append(
						generateAttributeValue("project", ReportUtil
								.createXML(projectLocation, false, false, wc)))
				.append(generateAttributeValue("duration", getDuration()))
				.append(
						(parent == null) ? new StringBuilder(" type=\"project\"")
								.toString() : "").append(">").toString());
	}

	/**
	 * Example: a root with no errors and two children, one of which has errors, gives ran 3,
	 * failed 1, and a percentage computed from 1 and 3. Skipped is always 0.
	 */
	public void tallyStats() {
		setTestRan();
		setTestFailed();
		testSkipped = 0;
		percentagePassed = ReportUtil.percentagePassed(testFailed, testRan);
	}

	/**
	 * Opening tag, body and closing tag must be written in this order so the XML stays well
	 * formed.
	 */
	public final void writeXML(Writer out, WriteContext writeContext)
			throws IOException {
		beginXML(out, writeContext);
		writeErrorSummary(out, writeContext);
		endXML(out);
	}

	public final void endXML(Writer out) throws IOException {
		out.write(NL_TESTSUITE_END);
	}

	public void writeErrorSummary(Writer out, WriteContext writeContext)
			throws IOException {
		// Replaces the writer on each call, so the writer type follows the current application
		// mode.
		initReportWriter();
		writer.setSummaryEndTag(writeContext);
		writer.writeErrorSummary(out, writeContext);
	}

	public void writeOnlyErrorContexts(Writer out, WriteContext writeContext)
			throws IOException {
		// Sorts the container in place, which also changes the order later readers see.
		errorContexts.sort(new ReportSorter());
		errorContexts.writeXML(out, writeContext);
		writeTrafficXML(out, writeContext);
	}

	/**
	 * The key comes from the current position, and an unmapped key gives a null traffic object to
	 * the formatter.
	 */
	public String getRequestTraffic() {
		String key = getCurrentPositionKey();
		NamedObjectUsable traffic = getFromTrafficMap(key);
		return ErrorTrafficFormater.getRequestString(traffic);
	}

	public String getResponseTraffic() {
		String key = getCurrentPositionKey();
		NamedObjectUsable traffic = getFromTrafficMap(key);
		return ErrorTrafficFormater.getResponseString(traffic);
	}

	/**
	 * Writes nothing unless the context asks for all traffic. Entries come out in key order, and a
	 * cache miss is skipped with a warning.
	 */
	private void writeTrafficXML(Writer out, WriteContext writeContext)
			throws IOException {
		if (!writeContext.getReportAllTraffic()) {
			return;
		}
		for (Iterator<Map.Entry<String, Object>> it = trafficMap.entrySet()
				.iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			Object id = entry.getValue();
			NamedObjectUsable tr = TrafficObjectCache.getTrafficObject(id);
			if (tr == null) {
				Logger.getLogger().warnTrace("null traffic object");
				continue;
			}
			String trafficXML = ErrorTrafficFormater.getXML(tr, entry.getKey());
			out.write(trafficXML);
		}
	}

	/**
	 * Stores the error without notifying listeners or forwarding it to the parent.
	 */
	public void addErrorContext(ErrorContext context) {
		errorContexts.report(context);
	}

	/**
	 * Depends only on this summary's own errors; children's failures are not considered.
	 */
	public TestResult getTestResult() {
		if (errorContexts.size() == 0) {
			return TestResult.SUCCESS;
		} else {
			return TestResult.FAILURE;
		}
	}

	/**
	 * Asks the base class first, then searches children depth-first and returns the first hit.
	 */
	public TestSummary findSummary(String name) {
		TestSummary ts = super.findSummary(name);
		if (ts != null) {
			return ts;
		}
		if (summaries != null && summaries.size() >= 0) {
			for (Iterator<ErrorSummary> it = summaries.iterator(); it.hasNext();) {
				TestSummary childTestSummary = it.next();
				ts = childTestSummary.findSummary(name);
				if (ts != null) {
					return ts;
				}
			}
		}
		return null;
	}

	/**
	 * Creates a plain container if none exists yet, then appends the errors.
	 */
	protected void updateErrorContexts(Vector<ErrorContext> errors) {
		if (errorContexts == null) {
			errorContexts = new ErrorContainer();
		}
		errorContexts.addAll(errors);
	}

	/**
	 * Each summary counts itself as one test, so this sets testRan to 1 plus the refreshed totals
	 * of all its descendants.
	 */
	public void setTestRan() {
		int numOfTestRan = 1;

		if (summaries != null && summaries.size() != 0) {
			for (Iterator<ErrorSummary> it = summaries.iterator(); it.hasNext();) {
				ErrorSummary childSummary = it.next();
				childSummary.setTestRan();
				numOfTestRan += childSummary.getTestRan();
			}
		}
		testRan = numOfTestRan;
	}

	/**
	 * A summary counts as failed when its container is non-empty. Errors marked suppressed are
	 * still in the container and so count too.
	 */
	public void setTestFailed() {
		int numOfTestFailed = 0;

		if (errorContexts.size() != 0) {
			numOfTestFailed = 1;
		}

		if (summaries != null && summaries.size() != 0) {
			for (Iterator<ErrorSummary> it = summaries.iterator(); it.hasNext();) {
				ErrorSummary childSummary = it.next();
				childSummary.setTestFailed();
				numOfTestFailed += childSummary.getTestFailed();
			}
		}
		testFailed = numOfTestFailed;
	}

	/**
	 * The writer finishes before the data hook and the stop time are set. The ToolTest observer is
	 * removed last.
	 */
	public void finish(BatchContext bc) {
		writer.finish(bc);
		updateData(bc);
		setStopTime();

		if (ownerToolTest != null) {
			ownerToolTest.removeObserver(this);
		}
	}

	protected void updateData(BatchContext bc) {
	}

	/**
	 * Recursive total of the errors in this summary and every descendant.
	 */
	protected int countErrors() {
		int numOfErrors = 0;
		if (errorContexts != null) {
			numOfErrors += errorContexts.size();
		}

		if (summaries != null) {
			for (Iterator<ErrorSummary> it = summaries.iterator(); it.hasNext();) {
				ErrorSummary es = it.next();
				numOfErrors += es.countErrors();
			}
		}
		return numOfErrors;
	}

	public Vector<ErrorContext> getErrorContexts() {
		return errorContexts.getErrors();
	}

	public int getErrorCount() {
		return errorContexts.size();
	}

	/**
	 * Collects suppressed errors from this summary's container, then from each child recursively.
	 */
	protected Vector<ErrorContext> getSuppressedErrors() {
		Vector<ErrorContext> suppressedErrorCollector = new Vector<ErrorContext>();
		if (errorContexts != null) {

			for (Iterator<ErrorContext> it = errorContexts.iterator(); it
					.hasNext();) {
				ErrorContext ec = it.next();
				if (ec.isSuppressed()) {
					suppressedErrorCollector.addElement(ec);
				}
			}
		}

		if (summaries != null) {
			for (Iterator<ErrorSummary> it = summaries.iterator(); it.hasNext();) {
				ErrorSummary es = it.next();
				Vector<ErrorContext> errors = es.getSuppressedErrors();
				suppressedErrorCollector.addAll(errors);
			}
			return suppressedErrorCollector;
		}
		return suppressedErrorCollector;
	}

	protected boolean hasSuppressedErrors() {
		// Faster method if no summaries
		if (summaries == null) {
			if (getSuppressedErrors().size() > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			boolean ret = getSuppressedErrors().size() > 0;
			for (Iterator<ErrorSummary> it = summaries.iterator(); it.hasNext();) {
				ret |= (it.next()).hasSuppressedErrors();
			}
			return ret;
		}
	}

	protected void tallyResults() {
	}

	/**
	 * When original errors are supplied, a plain container is first swapped for an
	 * OriginalErrorContainer that keeps the current errors. The new errors are then added and the
	 * originals attached. Otherwise the errors are only appended.
	 */
	public void addOldSerializedErrors(SortableVector<OriginalError> orgErrors,
			SortableVector<ErrorContext> errors) {
		if (orgErrors != null && orgErrors.size() > 0) {
			if (!(errorContexts instanceof OriginalErrorContainer)) {
				SortableVector<ErrorContext> currentErrors = errorContexts
						.getErrors();
				errorContexts = new OriginalErrorContainer();
				errorContexts.setErrors(currentErrors);
			}
			errorContexts.addAll(errors);
			((OriginalErrorContainer) errorContexts)
					.setOriginalErrors(orgErrors);
		} else if (errors != null && errors.size() > 0) {
			errorContexts.addAll(errors);
		}
	}

	/**
	 * The container kind is fixed by the buffer setting when this runs, not later.
	 */
	private void initErrorContexts() {
		if (ErrorBuffer.useBuffer()) {
			errorContexts = new OriginalErrorContainer();
		} else {
			errorContexts = new ErrorContainer();
		}
	}

	/**
	 * Counts by walking every page iterator, so a page that appears in two lists is counted twice.
	 */
	protected int getNumPages() {
		int numPages = 0;
		if (pageLists != null) {
			Iterator<PageList> it = pageLists.iterator();
			while (it.hasNext()) {
				PageList pl = it.next();
				Iterator<String> pageCounter = pl.getPages();
				while (pageCounter.hasNext()) {
					numPages++;
					pageCounter.next();
				}
			}
			return numPages;
		}
		return numPages;
	}

	/**
	 * Written only for MelriRix in verbose mode.
	 */
	public void writeSuppressions(Writer out, WriteContext writeContext)
			throws IOException {
		if (!WebtoolApp.isMelriRix() || !verbose) {
			return;
		}
		// The inner loop drains the shared iterator, so the wrapper is written at most once. With
		// no suppressions, nothing is written at all.
		for (Iterator<String> it = suppressions.iterator(); it.hasNext();) {

			out.write(new StringBuilder(String.valueOf(writeContext.getIndent()))
					.append(NL_SUPP_BEGIN).toString());
			for (; it.hasNext();) {
				out.write(new StringBuilder(String.valueOf(writeContext.getIndent()))
						.append(NL_SUPP).append(
								generateAttributeValue(NL_SUPP_DESC, it.next()
										.toString())).toString());
				out.write(NL_END3);
			}
			out.write(new StringBuilder(String.valueOf(writeContext.getIndent()))
					.append(NL_SUPP_END).toString());

		}
	}

	public ReportWriter getWriter() {
		return writer;
	}

	/**
	 * Picks the writer from the application mode when called. The constructors and
	 * writeErrorSummary both call this.
	 */
	public void initReportWriter() {
		if (WebtoolApp.isMelriRix()) {
			writer = new MelriRixReportWriter(this);
		} else {
			writer = new ReportWriter(this);

		}
	}

	/**
	 * Returns null without consulting children when this container holds no original errors.
	 * Otherwise children add their matches to this summary's match vector, and the combined
	 * matches are appended to collection.
	 */
	public Vector<OriginalError> getOriginalErrors(
			Vector<OriginalError> collection, ErrorContext error) {
		if (!(errorContexts instanceof OriginalErrorContainer)) {
			return null;
		}
		Vector<OriginalError> matches = ((OriginalErrorContainer) errorContexts)
				.getMatchingOriginalErrors(error);
		if (summaries != null) {
			for (ErrorSummary summary : summaries) {
				summary.getOriginalErrors(matches, error);
			}
		}
		collection.addAll(matches);
		return collection;
	}

	/**
	 * Flattens the tree depth-first, with this summary's own errors before each child's.
	 */
	public Vector<ErrorContext> getAllErrors() {
		Vector<ErrorContext> result = new Vector<ErrorContext>();
		if (errorContexts.size() > 0) {
			result.addAll(errorContexts.getErrors());
		}
		if (summaries != null) {
			for (ErrorSummary summary : summaries) {
				result.addAll(summary.getAllErrors());
			}
		}
		return result;
	}

	/**
	 * Stores the category assets that CategoryInformation compiles for this summary.
	 */
	public void compileMelriRixReportInfo() {
		CategoryInformation ci = new CategoryInformation();
		catInfo = ci.compileReport(this);
	}

	/**
	 * Only the MelriRix writer tracks pages per domain. Otherwise null is returned.
	 */
	public HashMap<String, Vector<String>> getPagesWithErrorsPerDomain() {
		if (writer instanceof MelriRixReportWriter) {
			return ((MelriRixReportWriter) writer)
					.getPagesWithErrorsPerDomain();
		} else {
			return null;
		}
	}

	public Vector<ReportAsset> getCategoryInformation() {
		return catInfo;
	}

	public void setCategoryInformation(Vector<ReportAsset> v) {
		catInfo = v;
	}

	public boolean isSecurity() {
		return false;
	}

	public String getSecurityAsset() {
		return null;
	}

	/**
	 * Adds every ErrorSummary found under root, including root itself, as a direct child, except
	 * this summary and any already present. Each one added is also recorded in tempSummaries.
	 */
	public void gatherAllErrorSummaries(TestSummary root) {
		if (summaries == null) {
			summaries = new Vector<ErrorSummary>();
		}
		if (tempSummaries == null) {
			tempSummaries = new Vector<TestSummary>();
		}
		Vector<TestSummary> v = getAllNestedSummaries(root);
		for (Iterator<TestSummary> it = v.iterator(); it.hasNext();) {
			TestSummary ts = it.next();
			if (ts instanceof ErrorSummary) {
				ErrorSummary es = (ErrorSummary) ts;
				if (es != this) {
					if (!summaries.contains(es)) {
						summaries.add(es);
						tempSummaries.add(es);
					}
				}
			}
		}
	}

	/**
	 * Pre-order list that starts with ts itself.
	 */
	public static Vector<TestSummary> getAllNestedSummaries(TestSummary ts) {
		Vector<TestSummary> ret = new Vector<TestSummary>();
		ret.add(ts);
		if (ts.getSummaries() != null) {
			for (TestSummary summary : ts.getSummaries()) {
				ret.addAll(getAllNestedSummaries(summary));
			}
		}
		return ret;
	}

	/**
	 * Meant to follow gatherAllErrorSummaries; it removes only the entries that call added.
	 */
	public void removeTempSummaries() {
		summaries.removeAll(tempSummaries);
		tempSummaries.clear();
	}

	public String getType() {
		return type;
	}

	/**
	 * Adds the specified traffic object to the traffic map. If an object was
	 * defined for the specified key before the new value replaces it.
	 * 
	 * @param traffic
	 *            The traffic object to add.
	 * @param key
	 *            The map key
	 */
	public void addToTrafficMap(String key, NamedObjectUsable traffic) {
		// The object is stored in the cache first. The key mapping is kept only when both the key
		// and the returned id are non-null.
		Object id = TrafficObjectCache.putTrafficObject(traffic);
		if ((key != null) && (id != null)) {
			trafficMap.put(key, id);
		}
	}

	/**
	 * Returns the object from the traffic map, or null if the key was not
	 * mapped to an object before.
	 * 
	 * @param key
	 *            The key to return an object for.
	 * @return The object.
	 */
	private NamedObjectUsable getFromTrafficMap(String key) {
		NamedObjectUsable ret = null;
		Object id = trafficMap.get(key);
		if (id != null) {
			ret = TrafficObjectCache.getTrafficObject(id);
		}
		return ret;
	}

	/**
	 * Removes the map entry identifies by the specified key.
	 * 
	 * @param key
	 *            The key that identifies the map entry
	 */
	public void removeTraffic(String key) {
		// Releases the cache entry, if mapped, before removing the key.
		Object id = trafficMap.get(key);
		if (id != null) {
			TrafficObjectCache.removeTrafficObject(id);
		}
		trafficMap.remove(key);
	}

	/**
	 * Replays queued errors in order once listeners exist, then drops the queue. With no listeners
	 * the queue is kept for a later call.
	 */
	public void notifyUnreportedErrors() {
		if (unreportedErrors == null || !hasTestExecutionListeners()) {
			return;
		}
		for (Iterator<ErrorContext> it = unreportedErrors.iterator(); it
				.hasNext();) {
			ErrorContext ec = it.next();
			super.notifyError(ec);
		}
		unreportedErrors = null;
	}

	/**
	 * Passes the error to listeners at once if any exist; otherwise queues it for
	 * notifyUnreportedErrors.
	 */
	public void notifyError(ErrorContext ec) {
		if (hasTestExecutionListeners()) {
			super.notifyError(ec);
		} else {
			if (unreportedErrors == null) {
				unreportedErrors = new Vector<ErrorContext>();
			}
			unreportedErrors.add(ec);
		}
	}
	

	/**
	 * Releases every cached traffic object this summary still maps, and the finally block makes
	 * sure the superclass finalizer still runs.
	 */
	protected void finalize() throws Throwable {
		try {
			for (Iterator<Map.Entry<String, Object>> it = trafficMap.entrySet()
					.iterator(); it.hasNext();) {
				Map.Entry<String, Object> entry = it.next();
				Object id = entry.getValue();
				TrafficObjectCache.removeTrafficObject(id);
			}
			trafficMap.clear();
		} finally {
			super.finalize();
		}
	}

}
