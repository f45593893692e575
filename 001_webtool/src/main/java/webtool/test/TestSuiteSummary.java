package webtool.test;

import com.ellelia.file.FileUtil;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.file.WriteContext;
import com.ellelia.grs.GRSContext;
import com.ellelia.grs.GRSUtil;
import com.ellelia.reporting.TestGroup;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextLoader;
import webtool.errview.OriginalError;
import webtool.errview.ReportUtil;

/**
 * Summary for test suite object.
 */
public class TestSuiteSummary extends TestSummary {
    private static final String STR_UNSAVED_PROJ = WebtoolConstants.get("unsaved.project");
    private static final String NL_TESTSUITE_START = "<TestSuite";
    private static final String NL_RAN = "ran";
    private static final String NL_FAIL = "failure";
    private static final String NL_SKIP = "skipped";
    private static final String NL_TESTSUITE_END = "</TestSuite>";
    private static final String NL_PROJECT = "project";

    private final Vector<TestSummary> testSummaries = new Vector<TestSummary>();
    private static final byte VERSION = 1;

    /**
     * The branch test suite whose results are represented by this summary object
     */
    protected TestSuite branch;

    protected TestSuiteSummary() {
        // do nothing
    }

    /**
     * Creates TestSuiteSummary object.
     *
     * @param tbc             test suite batch context
     * @param suite           test suite
     * @param parentTest      parent test summary
     * @param modelListeners  model listener list
     */
    public TestSuiteSummary(TestBatchContext tbc, TestSuite suite, TestSummary parentTest, List<TestExecutionListener> modelListeners) {
        // The identifier passed up is the suite's identifier, unique only within its base
        // location.
        super(tbc, suite.getDisplayName(), System.currentTimeMillis(), parentTest, modelListeners, suite.getTestIdentifierData().getIdentifierUniqueWithinBaseLocation());
        // A parent that is a suite summary adopts this summary. Any other non-null parent is only
        // logged, and this summary stays unattached. With no parent, this summary becomes the
        // batch's root.
        if (parentTest instanceof TestSuiteSummary) {
            ((TestSuiteSummary) parentTest).addTestSummary(this);
        } else if (parentTest != null) {
            AppLogger.firewall("Expected TestSuiteSummary");
        } else if (parentTest == null && tbc != null) {
            tbc.setRootTestSummary(this);
        }
        branch = suite;
        setProjectPath(suite.getBaseLocation());
    }

    /**
     * Reuses the child ToolTestSummary whose name equals the tool test's long name. Only when none
     * matches is a new one built with this summary as parent. Synchronized with addTestSummary so
     * a lookup and an add cannot interleave.
     */
    synchronized TestSummary createToolTestSummary(TestBatchContext tbc, ToolTest tt, List<TestExecutionListener> listeners) {
        TestSummary ret = null;

        for (TestSummary ts : testSummaries) {
            if (ts instanceof ToolTestSummary) {
                if (StringUtil.equals(((ToolTestSummary) ts).getName(), tt.getLongName())) {
                    ret = ts;
                    break;
                }
            }
        }
        if (ret == null) {
            ret = new ToolTestSummary(tbc, tt, this, listeners);
        }
        return ret;
    }

    /**
     * Returns test summaries.
     *
     * @return vector of test summaries
     */
    public Vector<TestSummary> getTestSummaries() {
        // Returns the live vector, so changes made through it alter every total computed from this
        // summary.
        return testSummaries;
    }

    /**
     * Gets the number of failed test.
     *
     * @return number of failed test
     */
    @Override
    public int getTestFailed() {
        // Summed from the children on each call, unlike the testFailed field, which holds the
        // value from the last tallyResults.
        int ret = 0;

        for (TestSummary ts : testSummaries) {
            ret += ts.getTestFailed();
        }
        return ret;
    }

    /**
     * Gets the number of test run.
     *
     * @return number of test run
     */
    @Override
    public int getTestRan() {
        int ret = 0;

        for (TestSummary ts : testSummaries) {
            ret += ts.getTestRan();
        }
        return ret;
    }

    public synchronized void addTestSummary(TestSummary s) {
        testSummaries.add(s);
    }

    /**
     * Writes testsuite start tag.
     *
     * @param out             output stream
     * @param name            the name of test suite
     * @param testRan         the number of test run
     * @param testFailed      the number of test failed
     * @param testSkipped     the number of test skipped
     * @param percentagePassed the percentage of test passed
     * @param duration         the run time of test suite
     * @param isRoot True if this is the root test suite
     * @param testPath The project path; an empty or <code>null</code> value writes the unsaved project name.
     * @param bodyOnly Writes only the test suite body if <code>true</code>
     *
     * @throws IOException if I/O error occurs
     */
    public void beginTestSuiteXML(Writer out,
                                  String name,
                                  int testRan,
                                  int testFailed,
                                  int testSkipped,
                                  double percentagePassed,
                                  long duration,
                                  boolean isRoot,
                                  String testPath,
                                  boolean bodyOnly,
                                  WriteContext wc) throws IOException {
        // The start tag is left open so the optional testIdentifier and project attributes can
        // follow. Only the closing ">" at the end completes it.
        out.write(new StringBuilder(NL_TESTSUITE_START)
                .append(generateAttributeValueUniformQuote("name", ReportUtil.createXML(name, true, false, wc)))
                .append(generateAttributeValue(NL_RAN, testRan))
                .append(generateAttributeValue(NL_FAIL, testFailed))
                .append(generateAttributeValue(NL_SKIP, testSkipped))
                .append(generateAttributeValue("percentagePassed", ReportUtil.formatPercentage(percentagePassed)))
                .append(generateAttributeValue("duration", duration))
                .toString());

        if (printIds && testId != null) {
            out.write(generateAttributeValue("testIdentifier", testId));
        }
        // Only the root suite carries the type and project attributes.
        if (isRoot) {
            out.write(" type=\"project\"");

            WebtoolApp app = WebtoolApp.getWebtoolApp();
            BaseLocation loc = app == null ? null : app.getProjectFile();
            // In MelriRix mode the open project file overrides the path the caller passed.
            if ((loc != null) && WebtoolApp.isMelriRix()) {
                testPath = loc.getIdentifier();
            }

            // A null, empty or whitespace-only path is written as the unsaved-project label.
            String str = (testPath != null && (testPath.trim().length() > 0)) ? testPath : STR_UNSAVED_PROJ;
            out.write(generateAttributeValue(NL_PROJECT, ReportUtil.createXML(str, false, false, wc)));
        }
        out.write(">");
    }

    /**
     * Write testsuite end tag.
     *
     * @param out    output stream
     *
     * @throws IOException if I/O error occurs
     */
    public static void endTestSuiteXML(Writer out) throws IOException {
        out.write(NL_TESTSUITE_END);
    }

    /**
     * Does output to xml file.
     *
     * @param os output writer
     */
    @Override
    synchronized public void writeXML(Writer os, WriteContext wc) throws IOException {
        try {
            // First try to determine the identifier of the base directory location
            String resolvedPath = "";
            // A root with a set project path uses it. Otherwise projectPath is replaced by the
            // branch's base location. If neither yields a location, the path stays empty.
            if (projectPath != null && parent == null) {
                resolvedPath = projectPath.getIdentifier();
            } else if (branch != null) {
                projectPath = branch.getBaseLocation();
                if (projectPath != null) {
                    resolvedPath = projectPath.getIdentifier();
                }
            }

            // If the writeContext base location has been specified,
            // write all the test base location identifiers relative to the context base location.
            if (wc.getBaseLocation() != null && projectPath != null) {
                resolvedPath = FileUtil.resolveFileName(true,
                        new File(wc.getBaseLocation().getIdentifier()), new File(resolvedPath));
            }
            // Counts, percentage and times are the fields from the last tallyResults, so that must
            // run first for current numbers.
            beginTestSuiteXML(os,
                              name,
                              testRan,
                              testFailed,
                              testSkipped,
                              percentagePassed,
                              (stopTime - startTime),
                              parent == null,
                              resolvedPath,
                              wc.getWriteXMLBodyOnly(),
                              wc);
            for (TestSummary next : testSummaries) {
                next.writeXML(os, wc);
            }
            endTestSuiteXML(os);
        } catch (IOException e) {
            // A parent suite summary shows the message itself, so it is shown once.
            if (!(parent instanceof TestSuiteSummary)) {
                AppLogger.showMessage(e.getMessage());
            }
            throw e;
        }
    }

    /**
     * Appends the summary of every child summary to the given buffer.
     */
    @Override
    synchronized public void getXBoxSummary(StringBuffer sb) {
        for (TestSummary next : testSummaries) {
            next.getXBoxSummary(sb);
        }
    }

    /**
     * Iterates over all results, tallying up the number run, passed, failed & skipped
     */
    @Override
    synchronized protected void tallyResults() {
        // Fields are reset, then each child is tallied before being summed. This makes the tally
        // recursive, so nested counts are current.
        testRan = 0;
        testFailed = 0;
        testSkipped = 0;

        Iterator<TestSummary> it = getTestSummaries().iterator();
        while (it.hasNext()) {
            TestSummary test = it.next();
            test.tallyResults();
            testRan += test.getTestRan();
            testFailed += test.getTestFailed();
            testSkipped += test.getTestSkipped();
        }
        // The percentage is derived only from the failed and ran totals.
        percentagePassed = ReportUtil.percentagePassed(testFailed, testRan);

        setStopTime();
    }

    /**
     * Tally results for a regression test ONLY
     */
    public void tallyResultsForRegressionTest() {
        tallyResults();
    }

    @Override
    protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException {
        // The version byte comes before the superclass data. readExternal must read in the same
        // order: version, superclass fields, child count, then each child.
        out.writeByteVersion(VERSION);
        super.writeExternal(out, scw);

        out.writeInt(testSummaries.size(), "testSummariesSize");
        for (int i = 0; i < testSummaries.size(); i++) {
            TestSummary testSummary = testSummaries.elementAt(i);
            testSummary.writeOn(out, scw);
        }
    }

    @Override
    protected void readExternal(SerializationInput in, ErrorContextLoader loader) throws IOException, ClassNotFoundException {
        // Versions outside 1..VERSION are rejected before any further bytes are read.
        int version = in.readByteVersion();
        if (version > VERSION || version < 1) {
            throw new UnsupportedVersion(version);
        }

        super.readExternal(in, loader);
        switch (version) {
            case 1:
                int size = in.readInt("testSummariesSize");
                for (int i = 0; i < size; i++) {
                    TestSummary testSummary = TestSummary.readFrom(in, loader);
                    // Each child read back is linked to this summary as its parent. It is added
                    // directly, bypassing addTestSummary.
                    testSummary.setParentSummary(this);
                    testSummaries.add(testSummary);
                }
                break;
        }
    }

    /**
     * Returns a number of errors encountered.
     *
     * @return number of errors
     */
    @Override
    synchronized public int getErrorCount() {
        int ret = 0;

        for (TestSummary ts : testSummaries) {
            ret += ts.getErrorCount();
        }
        return ret;
    }

    @Override
    synchronized public void writeGRSReport(TestGroup testGroup, GRSContext context) {
        // The root pushes its parent PRs. Any other suite pushes its own PR numbers, so every
        // descendant sees the PRs of all enclosing suites.
        if (branch != null) { // add new PRs list
            if (isRootTestSuite()) {
                context.addPRs(branch.getParentPrs());
            } else {
                context.addPRs(branch.getGRSSettings().getPRNumbers());
            }
        }

        for (TestSummary sum : testSummaries) {
            sum.writeGRSReport(testGroup, context);
        }

        // The root closes the test group and does not pop its PRs. Any other suite pops its own
        // PRs once its children are written.
        if (isRootTestSuite()) {
            GRSUtil.endTestGroup(testGroup);
        } else if (branch != null) {
            context.removePRs(branch.getGRSSettings().getPRNumbers());
        }
    }

    @Override
    public Vector<OriginalError> getOriginalErrors(Vector<OriginalError> collector, ErrorContext error) {
        // Matches gather in a separate vector and are appended to the collector only after all
        // children have been searched.
        Vector<OriginalError> match = new Vector<OriginalError>();

        for (TestSummary summary : testSummaries) {
            summary.getOriginalErrors(match, error);
        }

        collector.addAll(match);
        return collector;
    }

    @Override
    public Vector<ErrorContext> getAllErrors() {
        Vector<ErrorContext> result = new Vector<ErrorContext>();
        if (testSummaries != null) {
            Iterator<TestSummary> it = testSummaries.iterator();
            while (it.hasNext()) {
                TestSummary ts = it.next();
                result.addAll(ts.getAllErrors());
            }
            return result;
        } else {
            return result;
        }
    }

    @Override
    public Vector<TestSummary> getSummaries() {
        return getTestSummaries();
    }
}
