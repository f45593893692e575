package webtool.test;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.file.WriteContext;
import com.ellelia.grs.GRSContext;
import com.ellelia.grs.GRSUtil;
import com.ellelia.grs.RequirementProperty;
import com.ellelia.reporting.TestGroup;
import com.ellelia.reporting.TestMessage;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolAppUtil;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextLoader;
import webtool.errview.ErrorSummary;
import webtool.errview.OriginalError;
import webtool.errview.ReportUtil;
import webtool.tool.ErrorOutputBatchContext;

/**
 * Summarizes results for a single test.
 */
public class ToolTestSummary extends TestSummary {
	/**
	 * Written as a byte by writeExternal. readExternal accepts 1 up to this value, and version 1
	 * streams store the results as a bare count instead of a list.
	 */
	private static final byte				VERSION					= 2;
	// XML tags and attributes
	private static final String				NL_ERROR_LIST1			= "<Errors";
	private static final String				NL_INDEX				= "index";
	private static final String				NL_ERROR_LIST2			= "</Errors>\n";
	private static final String				NL_END_TAG1				= ">";
	private static final String				NL_END_TAG2				= "/>";
	private static final String				NL_TEST_STATUS			= "<Test status";
	private static final String				NL_TEST_END				= "</Test>";
	private static final String				NL_STATUS				= "status";
	private static final String				NL_BEGIN_ITERATION		= " [iteration ";
	private static final String				NL_END_ITERATION		= "]";
	private static final String				NL_STARTTIME			= "startTime";
	private static final String				NL_STOPTIME				= "stopTime";

	private final Vector<TestResult>		testResults				= new Vector<TestResult>();
	private final Vector<ErrorSummary>		errorSummaries			= new Vector<ErrorSummary>();
	private transient ToolTest				test;

	protected ToolTestSummary() { // for reading
	}

	/**
	 * Constructs a ToolTestSummary and registers it with its parent summary,
	 * or as the root summary when there is no parent.
	 *
	 * @param tbc  the test batch context
	 * @param test  the test being summarized
	 * @param parentTestSummary  the parent summary, or null
	 * @param executionListeners  listeners for test execution
	 */
	public ToolTestSummary(TestBatchContext tbc, ToolTest test, TestSummary parentTestSummary, List<TestExecutionListener> executionListeners) {
		// The start time is the moment of construction, so the duration written later runs from
		// here to the last stop time set.
		super(tbc, test.getLongName(), System.currentTimeMillis(), parentTestSummary, executionListeners, test.getTestIdentifierData().getIdentifierUniqueWithinBaseLocation());
		// A suite parent adopts this summary. Any other non-null parent is only logged, and this
		// summary is then attached nowhere. With no parent but a context, it becomes the root
		// summary.
		if (parentTestSummary instanceof TestSuiteSummary) {
			((TestSuiteSummary) parentTestSummary).addTestSummary(this);
		} else if (parentTestSummary != null) {
			AppLogger.firewall(new StringBuilder("Expected TestSuiteSummary but got ").append(Util.debug(parentTestSummary)).toString());
		}
		else if (parentTestSummary == null && tbc != null) {
			tbc.setRootTestSummary(this);
		}
		this.test = test;
	}

	public ToolTest getToolTest() {
		return test;
	}

	/**
	 * Adds a test result.
	 */
	public void addResult(TestResult testResult) {
		// Every result is kept in arrival order. A failure counts as both ran and failed, a skip
		// only as skipped, and anything else only as ran.
		if (testResult == TestResult.FAILURE) {
			testFailed++;
			testRan++;
			testResults.add(testResult);
		} else if (testResult == TestResult.SKIPPED) {
			testSkipped++;
			testResults.add(testResult);
		} else {
			testRan++;
			testResults.add(testResult);
		}
		setStopTime();
	}

	/**
	 * Returns the final result.
	 */
	private TestResult getFinalResult() {
		// A failure anywhere wins, and otherwise success beats skip. For example, [SKIPPED,
		// SUCCESS, SKIPPED] gives SUCCESS, and [SUCCESS, FAILURE] gives FAILURE.
		TestResult tr = null;
		if (testResults.size() > 0) {
			tr = testResults.firstElement();

			for (int i = 1; i < testResults.size(); i++) {
				TestResult testResult = testResults.elementAt(i);
				if (testResult == TestResult.FAILURE) {
					tr = testResult;// failure dominates skip and success
					break;
				} else if ((tr == TestResult.SKIPPED) && (testResult == TestResult.SUCCESS)) {
					tr = testResult;// success dominates skip
				}
			}
		} else {
			// With no results the test counts as skipped. A zero skip count in that case is only
			// logged.
			tr = TestResult.SKIPPED;
			if(testSkipped == 0) { // this shouldn't ever be the case
				AppLogger.firewall("Something's not right people!");
			}
		}
		return tr;
	}

	/**
	 * Writes test summary to Writer.
	 * @param out Writer to write to
	 * @param writeContext
	 * @exception IOException if an error occurs
	 */
	@Override
	public void writeXML(Writer out, WriteContext writeContext) throws IOException {
			// The Test element is either self-closed with "/>" or given nested error content and
			// closed with </Test>.
			out.write(generateAttributeValue(NL_TEST_STATUS, getFinalResult().toString())
					+ generateAttributeValueUniformQuote("name", name)
					+ generateAttributeValue(" ran", testRan)
					+ generateAttributeValue("failure", testFailed)
					+ generateAttributeValue("skipped", testSkipped)
					+ generateAttributeValue("percentagePassed", ReportUtil.formatPercentage(percentagePassed))
					+ generateAttributeValue("duration", (stopTime - startTime))
					+ generateAttributeValue(NL_STARTTIME, WebtoolAppUtil.getTime(startTime))
					+ generateAttributeValue(NL_STOPTIME, WebtoolAppUtil.getTime(stopTime)));
			
			addDataSourceInfo(out);
			if(printIds && testId != null) {
				out.write(generateAttributeValue("testIdentifier", testId));
			}

			if (!errorSummaries.isEmpty()) {
				ErrorSummary es = errorSummaries.get(0);
				if (writeContext.getOutputErrors()) {
					out.write(NL_END_TAG1);
					// Results are read by the same index as error summaries, so result i supplies
					// the status of iteration i.
					for (int index = 0; index < errorSummaries.size(); index++) {
						es = errorSummaries.elementAt(index);
						TestResult tr = testResults.elementAt(index);
						writeContext.setIndent("    ");
						es.writeOnlySpecificXML(out, writeContext);
						// When isMelriRix is true, each summary writes only its specific XML, with
						// no Errors element or status.
						if (!WebtoolApp.isMelriRix()) {
							out.write(NL_ERROR_LIST1);
							// The 1-based index appears only when there are several iterations;
							// the second of three gets index="2".
							if (errorSummaries.size() > 1) {
								out.write(generateAttributeValue(NL_INDEX, index + 1));
							}

							out.write(generateAttributeValue(NL_STATUS, tr.toString()));
							out.write(NL_END_TAG1);

							es.writeOnlyErrorContexts(out, writeContext);// print out the error internals
							out.write(NL_ERROR_LIST2);
						}
					}
					out.write(NL_TEST_END);
				}
				else {
					// If errors exist but error output is off, the element is self-closed, the
					// same as when there are no errors.
					out.write(NL_END_TAG2);
				}
			} else { // ! isEmpty
				out.write(NL_END_TAG2);
			}
	}

	/**
	 * Get all the ErrorContexts from this ToolTestSummary.
	 * @return a vector of ErrorContexts
	 */
	public Vector<ErrorContext> getErrorContexts() {
		Vector<ErrorContext> ret = new Vector<ErrorContext>();
		for (ErrorSummary es: errorSummaries) {
			ret.addAll(es.getErrorContexts());
		}
		return ret;
	}

	/**
	 * Gets number of tests ran.
	 */
	@Override
	public int getTestRan() {
		// The expected invariant is one error summary per result. A mismatch is only logged, and
		// the count is still returned.
		if(errorSummaries.size() != testResults.size()) {
			AppLogger.firewall(new StringBuilder("Something not right!  ErrorSummaries.size() = ")
				.append(errorSummaries.size())
				.append(", testSkipped = ")
				.append(testSkipped)
				.append(", testResults.size() = ")
				.append(testResults.size())
				.append(", this = ")
				.append(Util.debug(this)).toString());
		}

		return testRan;
	}

	/**
	 * Gets number of tests failed.
	 */
	@Override
	public int getTestFailed() {
		return testFailed;
	}

	/**
	 * Gets nummber of tests skipped.
	 */
	@Override
	public int getTestSkipped() {
		return testSkipped;
	}

	/**
	 * Gets percentage of tests sucessful.
	 */
	@Override
	public double getPercentage() {
		// Derived from the failed and ran counts only, so skipped results never affect the
		// percentage.
		return ReportUtil.percentagePassed(testFailed, testRan);
	}

	/**
	 * Allow tool to make a summary and design an XML tag of it.
	 * @param sb StringBuffer to append to
	 */
	@Override
	public void getXBoxSummary(StringBuffer sb) {
		// Only a failing test adds a line of the form "name - FAILURE". A newline separates it
		// from any text already in the buffer.
		TestResult result  = getFinalResult();
		if (result == TestResult.FAILURE) {
			if (sb.length() > 0) { // newline?
				sb.append("\n");
			}

			sb.append(name)
			  .append(" - ")
			  .append(result);
		}
	}

	@Override
	protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException {
		// Fields are written in this order: version byte, superclass fields, result type list,
		// error summary count, then each summary. readExternal must consume them in the same
		// order.
		out.writeByteVersion(VERSION);
		super.writeExternal(out, scw);
		out.startList("result", testResults.size());
		for (TestResult tr : testResults) {
			out.prepareForListItem();
			out.writeInt(tr.getType(), "result");
		}
		out.endList();

		out.writeInt(errorSummaries.size(), "errorSummariesSize");
		for (int i = 0; i < errorSummaries.size(); i++) {
			ErrorSummary es = errorSummaries.elementAt(i);
			es.writeOn(out, scw);
		}
	}

	@Override
	protected void readExternal(SerializationInput in, ErrorContextLoader loader) throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		if (version > VERSION || version < 1) {
			throw new UnsupportedVersion(version);
		}
		super.readExternal(in, loader);

		// The fall-through is needed. Version 2 reads its result list and then continues into the
		// version 1 code, which skips the old count format and reads the error summaries both
		// versions share.
		switch (version) {
			case VERSION:
				int size = in.startList("result");
				for (int i = 0; i < size; i++) {
					in.prepareForListItem();
					TestResult result = TestResult.getTestResult(in.readInt("result"));
					testResults.add(result);
				}
				in.endList();

			case 1:
				// version 1 stored the results without a list
				if (version < 2) {
					// Version 1 stored a plain count followed by one int per result.
					size = in.readInt("testResultsSize");
					for (int i = 0; i < size; i++) {
						TestResult result = TestResult.getTestResult(in.readInt("result"));
						testResults.add(result);
					}
				}

				size = in.readInt("errorSummariesSize");
				for (int i = 0; i < size; i++) {
					ErrorSummary es = (ErrorSummary) ErrorSummary.readFrom(in, loader);
					errorSummaries.add(es);
				}
				break;
			default:
				throw new UnsupportedVersion(version);
		}
	}

	/**
	 * Generate the GRS "full name" for a ToolTestSummary when the test
	 * has been run over several iterations.
	 *
	 * @param index The index of the iteration of the test, indexed from 0
	 * @return The String representing the GRS test name plus the iteration suffix.
	 *         "IG.DefaultJavaUnitSettings [iteration 1]"
	 */
	private String getFullTestName(int index) {
		// The index is 0-based, so index 0 yields "name [iteration 1]".
		return new StringBuilder(String.valueOf(name)).append(NL_BEGIN_ITERATION).append(index + 1)
									  .append(NL_END_ITERATION).toString();
	}

	@Override
	public void writeGRSReport(TestGroup testGroup, GRSContext context) {
		TestResult result  = getFinalResult();
		// Skipped tests produce no GRS output and leave the context's PRs unchanged.
		if (result != TestResult.SKIPPED) {
			Tool tool = test.getTool();

			Vector<RequirementProperty> localPRs = test.getGRSSettings().getPRNumbers();
			if (localPRs != null) {
				context.addPRs(localPRs);
			}

			// if we have a test-suite present, we need to check for doctored settings and add PRs from them
			if (isRootTestSuite()) {
				TestSuite suite = test.getParentTestSuite();
				if (suite != null) {
					context.addPRs(suite.getParentPrs());
				}
			}

			// if we have multiple error summaries, we add the iteration to the test name.
			if (errorSummaries.size() > 1) {
				// Each iteration is reported as its own test, named with its iteration number.
				for (int i=0; i < errorSummaries.size(); i++) {
					ErrorSummary es = errorSummaries.elementAt(i);
					String testName = getFullTestName(i);
					com.ellelia.reporting.Test newTest = GRSUtil.beginTest(testGroup, tool, test.getGRSPathName(), testName, context.getPRs());
					TestResult tr = testResults.elementAt(i);
					boolean success = tr.getType() == 2;
					if (success) {
						// write a message
						GRSUtil.beginMessage(newTest, tool.getToolCategory(), context.getPRs());
					} else {
						// write the results
						writeGRSMessages(newTest, 1, es.getErrorContexts(), context);
					}
					newTest.end(success);
				}
			} else {
				com.ellelia.reporting.Test newTest = GRSUtil.beginTest(testGroup, tool, test.getGRSPathName(), name, context.getPRs());
				Vector<ErrorContext> errorContexts = getErrorContexts();
				// A passing test that still has error contexts reports them with type 0. With
				// none, it writes one plain message.
				if (result == TestResult.SUCCESS) {
					if (errorContexts.size() == 0) {
						GRSUtil.beginMessage(newTest, tool.getToolCategory(), context.getPRs());
					} else {
						writeGRSMessages(newTest, 0, errorContexts, context);
					}
					newTest.end(true);
				} else if (result == TestResult.FAILURE) {
					writeGRSMessages(newTest, 1, errorContexts, context);
					newTest.end(false);
				}
			}

			// A root suite ends the group and clears all PRs. A nested test removes only the PRs
			// it added, so the parent's PRs stay in place for its siblings.
			if (isRootTestSuite()) {
				GRSUtil.endTestGroup(testGroup);
				context.clearPRs();
			} else if (localPRs != null) {
				context.removePRs(localPRs);
			}
		}
	}

	private void writeGRSMessages(com.ellelia.reporting.Test newTest, int errorType, Vector<ErrorContext> errorContexts, GRSContext context)
	{
		String toolCategory = test.getTool().getToolCategory();
		for (int index = 0; index < errorContexts.size(); index++) {
			ErrorContext ec = errorContexts.elementAt(index);
			TestMessage msg = GRSUtil.beginMessage(newTest,
									   ec.getPageDescription(), ec.getMessage(),
									   ec.getLine(), errorType, toolCategory);
			ec.addGRSAttributes(msg);
			GRSUtil.addPRProperties(msg, context.getPRs());
		}
	}

	/**
	 * Only an ErrorOutputBatchContext carries an error summary; other contexts are ignored. The
	 * parent is set before unreported errors are notified.
	 */
	public void addErrorSummary(BatchContext bc) {
		if (bc instanceof ErrorOutputBatchContext) {
			ErrorSummary es = ((ErrorOutputBatchContext) bc).getErrorSummary();
			errorSummaries.add(es);
			es.setParentSummary(this);
			es.notifyUnreportedErrors();
		}
	}

	@Override
	public int getErrorCount() {
		int count = 0;
		for (ErrorSummary es : errorSummaries) {
			count += es.getErrorCount();
		}
		return count;
	}

	/**
	 * Tallys all the results.
	 */
	@Override
	protected void tallyResults() {
		percentagePassed = ReportUtil.percentagePassed(testFailed, testRan);
	}

	@Override
	public Vector<OriginalError> getOriginalErrors(Vector<OriginalError> collector, ErrorContext error) {
		if (errorSummaries == null) {
			return null; //no test data, no match
		}

		//find matching ErrorContexts or other OriginalErrors
		Vector<OriginalError> match = new Vector<OriginalError>();
		for (ErrorSummary summary : errorSummaries) {
			summary.getOriginalErrors(match, error);
		}
		collector.addAll(match);
		return collector;
	}

	@Override
	public Vector<ErrorContext> getAllErrors() {
		Vector<ErrorContext> result = new Vector<ErrorContext>();
		if (errorSummaries != null) {
			for (ErrorSummary es : errorSummaries) {
				result.addAll(es.getAllErrors());
			}
			return result;
		}
		return result;
	}

	@Override
	public Vector<ErrorSummary> getSummaries() {
		return errorSummaries;
	}
}
