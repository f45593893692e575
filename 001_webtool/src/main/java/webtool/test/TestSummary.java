/*
 * Keeps the shared result record of one test summary: pass and fail counts, start and stop times,
 * the data source rows each source reached, and per-iteration captures of traffic, timings,
 * iteration ids and screenshot details. testSuiteEvent fills the captures as iterations end.
 * startTest, endTest, notifyError and endExecution pass test events to the listeners held by the
 * root of the parent chain, either directly or through the batch context when one is set. writeOn
 * and readFrom store and restore the shared fields, and readExternal can still read older stored
 * layouts. Subclasses add tallying, XML and report output, and error collection.
 */
package webtool.test;

import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourcePosition;
import com.ellelia.data.MultiPosition;
import com.ellelia.event.TestIdentifierData;
import com.ellelia.file.FileUtil;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.file.WriteContext;
import com.ellelia.grs.GRSContext;
import com.ellelia.reporting.TestGroup;
import com.ellelia.tool.BatchResultProvider;
import com.ellelia.tool.ScreenshotDetailProvider;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VectorUtil;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextLoader;
import webtool.errview.OriginalError;

public abstract class TestSummary implements TestSuiteObserver,
		BatchResultProvider {

	private static final String STR_TRAFFIC_LIMIT_REACHED = WebtoolConstants
			.get("traffic.limit.reached");

	public static boolean printIds = false;
	private static final String NL_SINGLE_QUOTE = "\"";
	private static final String NL_EQUALS_QUOTE = "=\"";
	private static final String NL_DATASOURCES = "DataSources";
	private static final String NL_ROW = "row";
	private static final String NL_ROWS = "rows";

	protected static final String NL_NAME = "name";
	protected static final String NL_RAN = " ran";
	protected static final String NL_FAIL = "failure";
	protected static final String NL_SKIP = "skipped";
	protected static final String NL_PERCENTAGE = "percentagePassed";
	protected static final String NL_DURATION = "duration";
	protected static final String NL_TEST_IDENTIFIER = "testIdentifier";
	protected static final String NL_TYPE_PROJECT = " type=\"project\"";

	/**
	 * The layout version that writeExternal writes. readExternal accepts 1 up to this value, and
	 * its case VERSION branch is where current streams begin, so raising this needs a matching new
	 * case.
	 */
	private final static byte VERSION = 0x06;

	/**
	 * The counters and percentage are stored and restored by writeExternal and readExternal. By
	 * their documented contract, subclasses fill them in tallyResults from child summaries.
	 */
	protected int testRan;

	protected int testFailed;

	protected int testSkipped;

	protected double percentagePassed;

	protected long startTime;

	protected long stopTime;

	protected String name;

	protected String testId;

	protected BaseLocation projectPath;

	/**
	 * The five capture lists are appended by testSuiteEvent, are never serialized, and are emptied
	 * by flushResults. When the governor refuses traffic, only requests gets an entry, so
	 * requests, responses and executionTimes can differ in length.
	 */
	private final List<String> requests = new Vector<String>();
	private final List<String> responses = new Vector<String>();
	private final List<String> iterationIds = new Vector<String>();
	private final List<Long> executionTimes = new Vector<Long>();
	private final List<ScreenshotDetailProvider> screenshotDetails = new Vector<ScreenshotDetailProvider>();

	/**
	 * Maps a data source name to the 1-based row numbers reached in it, with each number stored
	 * once. It stays null until a row is recorded or a stream with entries is read.
	 */
	protected HashMap<String, Vector<Integer>> dataRowsMap = null;

	/**
	 * The parent is transient and readExternal does not restore it, so a restored summary is a
	 * root until setParentSummary is called. The listener lookups walk this chain up to the root.
	 */
	protected transient TestSummary parent;
	protected TestBatchContext _testBatchContext;

	/**
	 * Only the root summary's list is consulted. A child's own list is ignored by
	 * hasTestExecutionListeners and getExecutionListenerIterator.
	 */
	private List<TestExecutionListener> testExecutionListeners;

	/**
	 * Used when restoring a summary from a serialized stream.
	 */
	protected TestSummary() {
	}

	protected TestSummary(final TestBatchContext testBatchContext,
			final String name, final long start, final TestSummary parent,
			final List<TestExecutionListener> testExecutionListener, final String testId) {
		this._testBatchContext = testBatchContext;
		this.name = name;
		this.startTime = start;
		this.parent = parent;
		this.testExecutionListeners = testExecutionListener;
		this.testId = testId;
	}

	public void setProjectPath(final BaseLocation path) {
		this.projectPath = path;
	}

	public abstract void writeXML(final Writer writer,
			final WriteContext context) throws IOException;

	public final String getName() {
		return this.name;
	}

	public final String toString() {
		return this.name;
	}

	public final TestSummary getParentSummary() {
		return this.parent;
	}

	/**
	 * Checking is or not a root test suite. Root test suite has no parent.
	 * 
	 * @return <code>true</code> is root test suite, <code>false</code> otherwise
	 */
	protected boolean isRootTestSuite() {
		if (this.getParentSummary() == null) {
			return true;
		}
		// Not root test suite
		return false;
	}

	/**
	 * @param aValue
	 *            The parent to set.
	 */
	public final void setParentSummary(final TestSummary aValue) {
		this.parent = aValue;
	}

	public final void setTestId(final String aValue) {
		this.testId = aValue;
	}

	public final String getTestId() {
		return this.testId;
	}

	/**
	 * Unlike setStartTime this takes the current wall-clock time. testSuiteEvent calls it on each
	 * type-2 event, so the last such event fixes the stop time.
	 */
	public final void setStopTime() {
		this.stopTime = System.currentTimeMillis();
	}

	public final void setStartTime(final long aValue) {
		this.startTime = aValue;
	}

	public int getTestRan() {
		return this.testRan;
	}

	public int getTestFailed() {
		return this.testFailed;
	}

	public int getTestSkipped() {
		return this.testSkipped;
	}

	public double getPercentage() {
		return this.percentagePassed;
	}

	/**
	 * Return total errors contained within a test suite.
	 * 
	 * @return int
	 */
	public abstract int getErrorCount();

	/**
	 * Tally the test suite's results from statistics of this test suite's
	 * children summaries.
	 */
	protected abstract void tallyResults();

	public abstract void writeGRSReport(final TestGroup tg,
			final GRSContext context);

	public abstract Vector<OriginalError> getOriginalErrors(
			final Vector<OriginalError> errors, final ErrorContext context);

	public abstract Vector<ErrorContext> getAllErrors();

	/**
	 * stopTime stays 0 until setStopTime runs, so before that the result is minus startTime.
	 */
	public long getDuration() {
		return this.stopTime - this.startTime;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public long getStopTime() {
		return this.stopTime;
	}

	public abstract void getXBoxSummary(StringBuffer aBuf);

	/**
	 * Wraps writeExternal in a class frame with outer version 1 and the concrete class name. This
	 * lets readFrom build the right subclass, and readFrom rejects any outer version other than 1.
	 */
	public final void writeOn(final SerializationOutput aStream,
			final StrCacheWriter scw) throws IOException {
		aStream.startClass(this);
		aStream.writeIntVersion(1);
		aStream.writeClassName();
		this.writeExternal(aStream, scw);
		aStream.endClass();
	}

	/**
	 * @param aStream
	 *            - the output stream to write to
	 * @param scw
	 *            - the cache of strings to use
	 * @exception IOException -
	 *                if an I/O error occurs.
	 */
	protected void writeExternal(final SerializationOutput aStream,
			final StrCacheWriter scw) throws IOException {
		// The fields below must keep the same order as the case VERSION path in readExternal: row
		// map, testId, projectPath flag and value, counters, name, start, stop.
		aStream.writeByteVersion(VERSION);

		// A null map is written as an empty list. Because readExternal only creates the map when
		// size is above zero, both a null map and an empty map read back as null.
		int size = this.dataRowsMap != null ? this.dataRowsMap.size() : 0;
		aStream.startList("dataRowsMapping", size);

		if (this.dataRowsMap != null) {
			Iterator<Map.Entry<String, Vector<Integer>>> itr = this.dataRowsMap.entrySet().iterator();
			Map.Entry<String, Vector<Integer>> entry;
			while (itr.hasNext()) {
				entry = itr.next();
				aStream.prepareForListItem();

				FileUtil.writeUTF(aStream, entry.getKey(), "key");
				SerializationUtil.writeInt(aStream, entry.getValue(), "row");
			}
		}

		aStream.endList();

		FileUtil.writeUTF(aStream, this.testId, "testId");

		// A boolean presence flag comes before the optional location. readExternal reads it back
		// in case 0x03.
		if (this.projectPath != null) {
			aStream.writeBoolean(true, "projectPath");
			this.projectPath.writeOn(aStream);
		} else {
			aStream.writeBoolean(false, "projectPath");
		}

		aStream.writeInt(this.testRan, "testRan");
		aStream.writeInt(this.testFailed, "testFailed");
		aStream.writeInt(this.testSkipped, "testSkipped");
		aStream.writeDouble(this.percentagePassed, "percentagePassed");
		FileUtil.writeUTF(aStream, this.name, "name");
		aStream.writeLong(this.startTime, "startTime");
		aStream.writeLong(this.stopTime, "stopTime");
	}

	/**
	 * @param stream
	 *            - the input stream to read from
	 * @param errorContextLoader
	 *            - the loader of error contexts
	 * @exception IOException -
	 *                if an I/O error occurs.
	 */
	public final static TestSummary readFrom(final SerializationInput stream,
			final ErrorContextLoader errorContextLoader)
			throws IOException, ClassNotFoundException {
		// Reads the class frame, creates the named class through its no-argument constructor, and
		// lets that object read its own fields. Each concrete subclass therefore needs an
		// accessible no-argument constructor. Creation failures are rethrown as IOException
		// carrying only the message, while ClassNotFoundException passes through unchanged.
		stream.startClass();
		final int tver = stream.readIntVersion();
		if (tver != 1) {
			throw new UnsupportedVersion(tver);
		}

		final String name = stream.readClassName();
		TestSummary aValue;
		try {
			final Class<?> valueClass = Class.forName(name);
			aValue = (TestSummary) valueClass.newInstance();
		} catch (InstantiationException ex) {
			throw new IOException(ex.getMessage());
		} catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}
		aValue.readExternal(stream, errorContextLoader);

		stream.endClass();
		return aValue;
	}

	/**
	 * @param stream
	 *            - the input stream to read from
	 * @param errorContextLoader
	 *            - the loader of error contexts
	 * @exception IOException -
	 *                if an I/O error occurs.
	 */
	protected void readExternal(final SerializationInput stream, final ErrorContextLoader errorContextLoader)
			throws IOException, ClassNotFoundException {
		final int version = stream.readByteVersion();
		// Rejects any version above the one this code writes, and 0 or below.
		if (version > VERSION || version < 0x01) {
			throw new UnsupportedVersion(version);
		}

		// The cases run from newest to oldest and fall through, so each older layout is read as
		// the tail of the newer one. For example, version 4 reads the old-style map, projectPath,
		// counters, name and times, and testId stays null. Version 1 holds only name and times and
		// returns early.
		switch (version) {
		case 0x01:
			this.name = FileUtil.readUTF(stream, "name");
			this.startTime = stream.readLong("startTime");
			this.stopTime = stream.readLong("stopTime");
			return;
		case VERSION:
			// The current layout stores the map as a framed list. An empty list leaves dataRowsMap
			// as it was.
			int size = stream.startList("dataRowsMapping");
			if (size > 0) {
				this.dataRowsMap = new HashMap<String, Vector<Integer>>(size);
			}

			for (int idx = 0; idx < size; idx++) {
				stream.prepareForListItem();

				String key = FileUtil.readUTF(stream, "key");
				Vector<Integer> vec = new Vector<Integer>();

				SerializationUtil.readInt(stream, "row", vec);
				this.dataRowsMap.put(key, vec);
			}
			stream.endList();
			// fall through...
		case 0x05:
			// testId exists in versions 5 and 6. Version 6 reaches this line by falling through
			// after the list.
			this.testId = FileUtil.readUTF(stream, "testId");
			// fall through...
		case 0x04:
			// Versions 4 and 5 stored the map as a flag, a count, and rows as strings. Version 6
			// skips this block because its map was already read. For example, flag true, mapSize
			// 1, key "ds", dataSize 2, then "3" and "7" gives {ds=[3, 7]}. A non-numeric string
			// makes Integer.valueOf throw NumberFormatException.
			if (version < VERSION) {
				boolean hasDataRowsAccessed = stream.readBoolean("dataRowsMap");
				if (hasDataRowsAccessed) {
					final int mapSize = stream.readInt("dataRowsMapSize");
					this.dataRowsMap = new HashMap<String, Vector<Integer>>(mapSize);

					for (int i = 0; i < mapSize; i++) {
						String key = FileUtil.readUTF(stream, "key");
						final int vSize = stream.readInt("dataSize");

						final Vector<Integer> vec = new Vector<Integer>(vSize);

						for (int j = 0; j < vSize; j++) {
							final String sValue = FileUtil.readUTF(stream, "data");
							vec.add(Integer.valueOf(sValue));
						}

						this.dataRowsMap.put(key, vec);
					}
				}
			}
			// fall through....
		case 0x03:
			// The optional project location is present from version 3 onward.
			final boolean hasBaseLocation = stream.readBoolean("projectPath");
			this.projectPath = hasBaseLocation ? BaseLocation
					.readFrom(stream) : null;
			// fall through....
		case 0x02:
			// Version 2 added the counters and percentage before name and times. Version 1 holds
			// only name and times.
			this.testRan = stream.readInt("testRan");
			this.testFailed = stream.readInt("testFailed");
			this.testSkipped = stream.readInt("testSkipped");
			this.percentagePassed = stream.readDouble("percentagePassed");
			this.name = FileUtil.readUTF(stream, "name");
			this.startTime = stream.readLong("startTime");
			this.stopTime = stream.readLong("stopTime");
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	/**
	 * In the base class only this summary's own name is compared, and null is returned when it
	 * does not match.
	 */
	public TestSummary findSummary(final String summaryName) {
		if (StringUtil.equals(this.name, summaryName)) {
			return this;
		}
		return null;
	}

	/**
	 * Builds an attribute fragment of the form ` attr="value"`, with a leading space so fragments
	 * can be joined straight after an element name. It differs from generateAttributeValue only in
	 * the extra flag passed to XMLUtil.toXML.
	 */
	protected final String generateAttributeValueUniformQuote(
			final String attribute, final String value) {
		final StringBuffer buf = new StringBuffer(" "); //$NON-NLS-1$
		buf.append(attribute);
		buf.append(NL_EQUALS_QUOTE);
		buf.append(XMLUtil.toXML(value, false, true));
		buf.append(NL_SINGLE_QUOTE);

		return buf.toString();
	}

	protected final String generateAttributeValue(final String attribute,
			final String value) {
		return new StringBuilder(" ").append(attribute).append(NL_EQUALS_QUOTE) //$NON-NLS-1$
				.append(XMLUtil.toXML(value, false)).append(NL_SINGLE_QUOTE)
				.toString();
	}

	/**
	 * For example, ("duration", 1500L) gives ` duration="1500"`.
	 */
	protected final String generateAttributeValue(final String attribute,
			final long value) {
		return new StringBuilder(" ").append(attribute).append(NL_EQUALS_QUOTE) //$NON-NLS-1$
				.append(value).append(NL_SINGLE_QUOTE).toString();
	}

	/**
	 * The double is printed with Java's default text form, so 87.5 gives `
	 * percentagePassed="87.5"`.
	 */
	protected final String generateAttributeValue(final String attribute,
			final double value) {
		return new StringBuilder(" ").append(attribute).append(NL_EQUALS_QUOTE) //$NON-NLS-1$
				.append(value).append(NL_SINGLE_QUOTE).toString();
	}

	/**
	 * Returns a vector of test summaries belonging to this test suite. Null is
	 * returned if this test suite does not contain other summaries. The test
	 * summaries are returned in left-to-right order if this test suite
	 * contains other test summaries. Example: If this test suite consists of
	 * test suite A and test suite B (in left-to-right order), the first
	 * element of the vector corresponds to test suite A and the last element
	 * corresponds to test suite B.
	 * 
	 * @return Vector
	 */
	public Vector<? extends TestSummary> getSummaries() {
		// The base class has no children. Callers must handle null, as getRequestTraffic and
		// getResponseTraffic do.
		return null;
	}

	/**
	 * Delegates up the parent chain, so the answer depends only on the root's listener list being
	 * non-null and non-empty.
	 */
	protected boolean hasTestExecutionListeners() {
		if (this.parent == null) {
			if (this.testExecutionListeners != null
					&& this.testExecutionListeners.size() > 0) {
				return true;
			}
			return false;
		} else {
			return this.parent.hasTestExecutionListeners();
		}
	}

	/**
	 * Without a batch context, each root listener is called in list order. With one, the iterator
	 * is handed to the context, which then does the dispatch. endTest, notifyError and
	 * endExecution follow the same pattern.
	 */
	public void startTest(final TestIdentifierData testIdentifierData,
			final String loopExecutionString) {
		if (hasTestExecutionListeners()) {
			Iterator<TestExecutionListener> itr = getExecutionListenerIterator();
			if (this._testBatchContext == null) {
				TestExecutionListener listener;
				while (itr.hasNext()) {
					listener = itr.next();
					listener.startTestExecution(testIdentifierData,
							loopExecutionString);
				}
			} else {
				this._testBatchContext.startTest(testIdentifierData,
						loopExecutionString, itr);
			}
		}

	}

	public void endTest(final TestIdentifierData testIdentifierData,
			final int grade, final String loopExecutionString) {
		if (hasTestExecutionListeners()) {
			Iterator<TestExecutionListener> itr = getExecutionListenerIterator();
			if (this._testBatchContext == null) {
				TestExecutionListener listener;
				while (itr.hasNext()) {
					listener = itr.next();
					// Passes this summary and null as the last two arguments. The batch-context
					// path in the else branch receives this summary but no null argument.
					listener.finishTestExecution(testIdentifierData, grade,
							loopExecutionString, this, null);
				}
			} else {
				this._testBatchContext.endTest(testIdentifierData, grade,
						loopExecutionString, itr, this);
			}
		}
	}

	public void notifyError(final ErrorContext ec) {
		if (hasTestExecutionListeners()) {
			Iterator<TestExecutionListener> itr = getExecutionListenerIterator();
			if (this._testBatchContext == null) {
				TestExecutionListener listener;
				while (itr.hasNext()) {
					listener = itr.next();
					listener.errorReported(ec);
				}
			} else {
				this._testBatchContext.errorReported(ec, itr);
			}
		}
	}

	public void endExecution() {
		if (hasTestExecutionListeners()) {
			Iterator<TestExecutionListener> itr = getExecutionListenerIterator();
			if (this._testBatchContext == null) {
				TestExecutionListener listener;
				while (itr.hasNext()) {
					listener = itr.next();
					listener.testExecutionDone(this);
				}
			} else {
				this._testBatchContext.testExecutionDone(this, itr);
			}
		}
	}

	/**
	 * Adds the DataSources attribute only when a row map exists. An existing but empty map writes
	 * the attribute with an empty value.
	 */
	protected void addDataSourceInfo(final Writer writer) throws IOException {
		String dataSourceInfo = getDataSourceInfo();
		if (dataSourceInfo != null) {
			writer.write(generateAttributeValue(NL_DATASOURCES, dataSourceInfo));
		}

	}

	/**
	 * Builds text such as "login (rows 1-3, 5)" from {login=[5, 1, 2, 3]}. "row" is used for a
	 * single entry and "rows" for more than one. Sources appear in HashMap iteration order and are
	 * separated by ", ". Null is returned when there is no map.
	 */
	private String getDataSourceInfo() {
		if (this.dataRowsMap != null) {
			final StringBuffer sb = new StringBuffer();
			final Iterator<Map.Entry<String, Vector<Integer>>> itr = this.dataRowsMap
					.entrySet().iterator();
			Map.Entry<String, Vector<Integer>> entry;
			String dsName;
			Vector<Integer> rowsAccessed;
			while (itr.hasNext()) {
				entry = itr.next();
				dsName = entry.getKey();
				rowsAccessed = entry.getValue();
				if (rowsAccessed != null) {
					sb.append(dsName);
					sb.append(" ("); // data source prefix //$NON-NLS-1$
					sb.append((rowsAccessed.size() > 1) ? NL_ROWS : NL_ROW); // data row prefix
					sb.append(" "); //$NON-NLS-1$

					// createRowRanges only merges neighbours, so rows must be in ascending order
					// before it runs.
					VectorUtil.sort(rowsAccessed);

					sb.append(createRowRanges(rowsAccessed));
					sb.append(")"); //$NON-NLS-1$
				}
				if (itr.hasNext()) {
					sb.append(", "); //$NON-NLS-1$
				}
			}
			return sb.toString();
		}

		return null;
	}

	/**
	 * Folds ascending row numbers into runs. For [1, 2, 3, 5]: Range(1) is extended to end 2 and
	 * then end 3; 5 is not 3+1, so "1-3, " is emitted and Range(5) starts; after the loop "5" is
	 * added, giving "1-3, 5". An empty input gives "".
	 */
	private String createRowRanges(final Vector<Integer> values) {
		StringBuffer sb = new StringBuffer();
		Range currentRange = null;
		final Iterator<Integer> itr = values.iterator();

		while (itr.hasNext()) {
			Integer i = itr.next();

			if (currentRange == null) {
				currentRange = new Range(i);
			} else if (i.intValue() == (currentRange.end != null
					? currentRange.end : currentRange.start).intValue() + 1) {
				// consecutive row extends the current range
				currentRange.end = i;
			} else {
				sb.append(currentRange.toString());
				sb.append(", ");

				currentRange = new Range(i);
			}
		}

		if (currentRange != null) {
			sb.append(currentRange.toString());
		}

		return sb.toString();
	}

	/**
	 * Event type 2 stamps the stop time and records one iteration: data rows, optional traffic,
	 * screenshot provider and iteration id. Type 1 clears the context's screenshot provider. Other
	 * types do nothing.
	 */
	@Override
	public void testSuiteEvent(final Test aTest, int eventType,
			final TestBatchContext con) {
		if (eventType == 2) {
			setStopTime();
			for (Iterator<DataSource> itr = con.getDataSources(); itr.hasNext();) {
				DataSource ds = itr.next();
				String dsName = ds.getName();
				DataSourcePosition pos = con.getPosition(dsName);

				if (pos != null) {
					if (this.dataRowsMap == null) {
						this.dataRowsMap = new HashMap<String, Vector<Integer>>();
					}

					// The position's row index is shifted by one, so index 0 is recorded as row 1.
					int row = pos.getRowIndex() + 1;

					Vector<Integer> currentRows = this.dataRowsMap.get(dsName);

					if (currentRows == null) {
						currentRows = new Vector<Integer>();
					}

					Integer rowNum = new Integer(row);
					// Reaching the same row again does not add a duplicate, so createRowRanges
					// never sees repeated numbers.
					if (!currentRows.contains(rowNum)) {
						currentRows.add(rowNum);
					}

					// Required when currentRows was just created. For an existing vector it puts
					// back the same object.
					this.dataRowsMap.put(dsName, currentRows);
				}
			}

			// The id is the top batch context's position text, or "" when there is no context or
			// no position.
			String iterationId = getIterationId();
			if (this._testBatchContext != null) {

				if (this._testBatchContext.getCaptureAllTraffic()) {
					final DataCollectionGovernor governor = this._testBatchContext
							.getCollectionGovernor();

					// The base versions concatenate the traffic of child summaries, so a summary
					// with no children yields "" unless a subclass overrides them.
					final String requestTraffic = getRequestTraffic();
					final String responseTraffic = getResponseTraffic();

					// The governor is given the joined request and response text both for the
					// check and for recording what was collected. With no governor, or when it
					// refuses, only the limit marker goes into requests.
					if ((governor != null)
							&& governor.canCollect(requestTraffic + responseTraffic)) {
						this.requests.add(requestTraffic);
						this.responses.add(responseTraffic);
						this.executionTimes.add(getDuration());
						governor.collected(requestTraffic + responseTraffic);
					} else {
						this.requests.add(STR_TRAFFIC_LIMIT_REACHED);
					}
				}

				// add a snap shot to the screenshot details list
				final ScreenshotDetailProvider provider = this._testBatchContext
						.getScreenshotDetailProvider();
				if (provider != null) {
					provider.setIterationId(iterationId);
					this.screenshotDetails.add(provider);
				}

			}

			// Added for every type-2 event, even when there is no batch context.
			this.iterationIds.add(iterationId);
		} else if (eventType == 1) {
			// reset the snap shot details
			con.setScreenshotDetailProvider(null);
		}
	}

	protected final String getCurrentPositionKey() {
		String key = ""; //$NON-NLS-1$
		if (this._testBatchContext != null) {
			final MultiPosition position = this._testBatchContext
					.getTopBatchContext().getMultiPosition();

			if (position.hasPositions()) {
				key = position.toString();
			}
		}

		return key;
	}

	public String getIterationId() {
		return getCurrentPositionKey();
	}

	public String getRequestTraffic() {
		List<? extends TestSummary> summaries = getSummaries();
		StringBuffer buf = new StringBuffer();
		if (summaries != null) {
			String traffic;
			for (TestSummary summary : summaries) {
				traffic = summary.getRequestTraffic();
				if (traffic != null) {
					buf.append(traffic);
				}
			}
		}
		return buf.toString();
	}

	public String getResponseTraffic() {
		List<? extends TestSummary> summaries = getSummaries();
		StringBuffer buf = new StringBuffer();
		if (summaries != null) {
			String traffic;
			for (TestSummary summary : summaries) {
				traffic = summary.getResponseTraffic();
				if (traffic != null) {
					buf.append(traffic);
				}
			}
		}
		return buf.toString();
	}

	/**
	 * Returns copies of the list, as do getResponses, getIterationIds and getExecutionTimes.
	 * getScreenshotDetails instead returns the live list, so changes to it affect this summary.
	 */
	public List<String> getRequests() {
		return new Vector<String>(this.requests);
	}

	public List<String> getResponses() {
		return new Vector<String>(this.responses);
	}

	public List<String> getIterationIds() {
		return new Vector<String>(this.iterationIds);
	}

	public List<Long> getExecutionTimes() {
		return new Vector<Long>(this.executionTimes);
	}

	public List<ScreenshotDetailProvider> getScreenshotDetails() {
		return this.screenshotDetails;
	}

	/**
	 * Clears only the per-iteration captures. Counters, times and dataRowsMap are kept.
	 */
	public void flushResults() {
		this.requests.clear();
		this.responses.clear();
		this.iterationIds.clear();
		this.executionTimes.clear();
		this.screenshotDetails.clear();
	}

	/**
	 * A run of row numbers. end stays null for a single row, so toString prints "4" for a single
	 * row and "1-3" for a run.
	 */
	private class Range {
		private Integer start;
		private Integer end;

		Range(final Integer i) {
			this.start = i;
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(this.start.toString());
			if (this.end != null) {
				sb.append("-");
				sb.append(this.end);
			}

			return sb.toString();
		}
	}

	/**
	 * Walks to the root in the same way as hasTestExecutionListeners. It returns an EmptyIterator
	 * when the root has no listeners, so callers can loop without a null check.
	 */
	private Iterator<TestExecutionListener> getExecutionListenerIterator() {
		if (this.parent == null) {
			if (this.testExecutionListeners != null
					&& this.testExecutionListeners.size() > 0) {
				return this.testExecutionListeners
						.iterator();
			} else {
				return new EmptyIterator();
			}
		} else {
			return this.parent.getExecutionListenerIterator();
		}
	}
}
