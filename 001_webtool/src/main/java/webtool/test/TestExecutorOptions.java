package webtool.test;

import webtool.diff.RegressionConstants;
import webtool.diff.RegressionOptions;
import webtool.security.test.SecurityOptions;
import webtool.test.cli.BrowserOptions;
import webtool.test.cli.DataSourceRowOptions;
import webtool.test.cli.ReportWriterSummary;
import webtool.test.cli.TestNameOptions;

/**
 * The options a {@link TestExecutor} runs with: whether the run makes regression controls, which
 * tests and data source rows it runs (from the command line), where its counts are summed up,
 * and the browser, security and traffic capture settings. Everything not set stays null or
 * false, which means the defaults of the run.
 */
public class TestExecutorOptions {
	private RegressionOptions regressionOptions;
	private TestNameOptions testNameOptions;
	private DataSourceRowOptions dataSourceRowOptions;
	private ReportWriterSummary reportWriterSummary;
	private AbstractRegressionControlCreator regressionControlCreator;
	private BrowserOptions browserOptions;
	private SecurityOptions securityOptions;
	private Test startingTest;
	private boolean recording = false;
	private boolean captureAllTraffic = false;
	private DataCollectionGovernor collectionGovernor;

	/**
	 * @param regressionType a regression type of {@link RegressionConstants}; NO_REGRESSION runs
	 *                       the tests
	 */
	public TestExecutorOptions(int regressionType) {
		this(new RegressionOptions(regressionType, RegressionConstants.UNSPECIFIED_SOURCE));
	}

	public TestExecutorOptions(RegressionOptions regressionOptions) {
		this.regressionOptions = regressionOptions;
	}

	/**
	 * Options of a command line run, which makes no regression controls.
	 */
	public TestExecutorOptions(TestNameOptions testNameOptions, DataSourceRowOptions dataSourceRowOptions,
			ReportWriterSummary reportWriterSummary) {
		this(RegressionConstants.NO_REGRESSION);
		this.testNameOptions = testNameOptions;
		this.dataSourceRowOptions = dataSourceRowOptions;
		this.reportWriterSummary = reportWriterSummary;
	}

	public RegressionOptions getRegressionOptions() {
		return regressionOptions;
	}

	public TestNameOptions getTestNameOptions() {
		return testNameOptions;
	}

	public DataSourceRowOptions getDataSourceRowOptions() {
		return dataSourceRowOptions;
	}

	public ReportWriterSummary getReportWriterSummary() {
		return reportWriterSummary;
	}

	public AbstractRegressionControlCreator getRegressionControlCreator() {
		return regressionControlCreator;
	}

	public void setRegressionControlCreator(AbstractRegressionControlCreator creator) {
		this.regressionControlCreator = creator;
	}

	public BrowserOptions getBrowserOptions() {
		return browserOptions;
	}

	public void setBrowserOptions(BrowserOptions browserOptions) {
		this.browserOptions = browserOptions;
	}

	public SecurityOptions getSecurityOptions() {
		return securityOptions;
	}

	public void setSecurityOptions(SecurityOptions securityOptions) {
		this.securityOptions = securityOptions;
	}

	/**
	 * @return the test the run starts at, or null to run from the first test
	 */
	public Test getStartingTest() {
		return startingTest;
	}

	public void setStartingTest(Test startingTest) {
		this.startingTest = startingTest;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public boolean getCaptureAllTraffic() {
		return captureAllTraffic;
	}

	public void setCaptureAllTraffic(boolean captureAllTraffic) {
		this.captureAllTraffic = captureAllTraffic;
	}

	public DataCollectionGovernor getCollectionGovernor() {
		return collectionGovernor;
	}

	public void setCollectionGovernor(DataCollectionGovernor collectionGovernor) {
		this.collectionGovernor = collectionGovernor;
	}
}
