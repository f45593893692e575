package webtool.test;

import com.ellelia.file.WriteContext;
import com.ellelia.grs.GRSContext;
import com.ellelia.reporting.TestGroup;

import java.io.IOException;
import java.io.Writer;

import webtool.app.WebtoolAppUtil;
import webtool.errview.ErrorSummary;
import webtool.errview.ErrorView;
import webtool.errview.ReportUtil;
import webtool.test.cli.ReportWriterSummary;

/**
 * The error view of a test run. Besides the errors it keeps the summary of the root test, from
 * which the counts of tests run, failed and skipped are read, and at the end of the run it adds
 * these counts to the command line's report summary, when there is one.
 */
public class TestSuiteErrorView extends ErrorView {

	private transient TestSummary rootTestSummary;
	private transient ReportWriterSummary reportWriterSummary;
	private transient boolean completed = false;
	private transient boolean canceled = false;

	public TestSuiteErrorView(String title) {
		super(title);
	}

	/**
	 * Sets the summary of the root test of the run, which starts a new run of the view. An error
	 * summary also becomes the view's root error summary.
	 */
	public void setRootTestSummary(TestSummary summary) {
		this.rootTestSummary = summary;
		this.completed = false;
		if (summary instanceof ErrorSummary) {
			setRootErrorSummary((ErrorSummary) summary);
		}
	}

	/**
	 * @return the summary of the root test, or the root error summary when no test summary was
	 *         set; null before a run
	 */
	public TestSummary getRootTestSummary() {
		if (rootTestSummary != null) {
			return rootTestSummary;
		}
		return rootErrorSummary;
	}

	/**
	 * Writes the results of the run to the group reporting group, from the root test's summary,
	 * which ends the group.
	 */
	public void writeGRS(TestGroup group) {
		TestSummary summary = getRootTestSummary();
		if (summary != null) {
			summary.writeGRSReport(group, new GRSContext());
		}
	}

	public void setReportWriterSummary(ReportWriterSummary summary) {
		this.reportWriterSummary = summary;
	}

	public int getTestsRan() {
		TestSummary summary = getRootTestSummary();
		return summary == null ? 0 : summary.getTestRan();
	}

	public int getTestsFailed() {
		TestSummary summary = getRootTestSummary();
		return summary == null ? 0 : summary.getTestFailed();
	}

	public int getTestsSkipped() {
		TestSummary summary = getRootTestSummary();
		return summary == null ? 0 : summary.getTestSkipped();
	}

	/**
	 * @return the CentraSite key of the root test suite's reporting settings, or null when the
	 *         root summary belongs to no test
	 */
	public String getCentraSiteKey() {
		Test test = null;
		TestSummary summary = getRootTestSummary();
		if (summary instanceof TestSuiteSummary) {
			test = ((TestSuiteSummary) summary).branch;
		} else if (summary instanceof ToolTestSummary) {
			test = ((ToolTestSummary) summary).getToolTest();
		}
		return test == null ? null : test.getReportingSettings().getCentraSiteKey();
	}

	/**
	 * Ends the run: the counts of this run go to the report summary, once per run.
	 *
	 * @param canceled true when the user stopped the run
	 */
	public void complete(boolean canceled) {
		if (completed) {
			return;
		}
		completed = true;
		this.canceled = canceled;
		if (reportWriterSummary != null) {
			TestSummary summary = getRootTestSummary();
			if (summary != null) {
				summary.tallyResults();
			}
			reportWriterSummary.addErrors(context.size());
			reportWriterSummary.addTestsRan(getTestsRan());
			reportWriterSummary.addTestsFailed(getTestsFailed());
			reportWriterSummary.addTestsSkipped(getTestsSkipped());
			if (summary != null) {
				reportWriterSummary.addDuration(summary.getDuration());
			}
			reportWriterSummary.setStoppedByUser(canceled);
		}
	}

	/**
	 * @return true when the run ended because the user stopped it
	 */
	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * Writes the report of the run from the root test summary: the suite with its tests and their
	 * errors, under the counts of the whole run. A report to be aggregated gets the body only.
	 * Without a root test summary, the error view's own report is written.
	 */
	public void writeXML(Writer out, WriteContext writeContext) throws IOException {
		if (rootTestSummary == null) {
			super.writeXML(out, writeContext);
			return;
		}
		tagErrorContexts();
		boolean whole = !writeContext.getWriteXMLBodyOnly();
		if (whole) {
			if (writeContext.getTransform()) {
				WebtoolAppUtil.startXMLTransformed(out, false, writeContext);
			} else {
				WebtoolAppUtil.startXML(out);
			}
			ReportUtil.startXMLTestSummary(out, getTestsRan(), getTestsFailed(), getTestsSkipped(),
					rootTestSummary.getPercentage(), context.size(), rootTestSummary.getDuration(), canceled);
		}
		rootTestSummary.writeXML(out, writeContext);
		if (whole) {
			WebtoolAppUtil.endXMLTestSummary(out);
			WebtoolAppUtil.endXML(out);
		}
	}
}
