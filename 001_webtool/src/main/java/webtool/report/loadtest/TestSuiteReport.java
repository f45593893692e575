package webtool.report.loadtest;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Suite-level report that collects the reports initialized during an iteration and turns them into
 * transaction statistics when the iteration completes.
 */
public class TestSuiteReport extends TransactionTestReportContainer<TestReport> implements ITestReportHierarchyNode
{
    private static final int VERSION = 3;

    /**
     * Collection of TestReports.
     */
    private Collection<TestReport> _testSuiteReports;

    /**
     * Constructor.
     */
    public TestSuiteReport()
    {
    }

    /** 
     * Constructs a new report for the given name.
     *
     * @param parent       the parent test
     * @param index        the index of the test within the parent
     * @param name         the test's runtime name
     * @param testUsable   the test usable
     * @param parentPath   the parent path or <code>null</code> if unknown
     *
     * @pre parentPath == null || testUsable != null
     */
    public TestSuiteReport(String parent, int index, String name, ToolUsable testUsable, Path parentPath)
    {
        super(parent, index, name, testUsable, parentPath);
    }

    /**
     * Creates a report for the given enumeration of reports.
     *
     * @pre reports != null
     */
    public TestSuiteReport(Enumeration<TestReport> reports)
    {
        super(reports);
    }

    /**
     * Creates a test report for the given test report.
     *
     * @param   report   test report to copy
     * @pre report != null
     */
    protected TestSuiteReport(TestSuiteReport report)
    {
        super(report);
    }

	/**
	 * Deep copy.
	 */
	public Object clone() {
		return new TestSuiteReport(this);
	}

	public SimRunnableOutput newInstance()
	{
		// Same parent name, index, name, usable and path, but no children.
		return new TestSuiteReport(getParentName(), getIndex(), getName(), getResult(), getPath());
	}
	
	/**
	 * Holds the reports registered since the last iterationComplete; created on first use.
	 */
	private Collection<TestReport> getTestSuiteReports() {
        if (_testSuiteReports == null) {
            _testSuiteReports = new Vector<TestReport>();
        }
        return _testSuiteReports;
    }

    public synchronized void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);

        /** Write information about myself. */
        super.writeExternal(out);
    }

    public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        int version = in.readIntVersion();
        // Only versions 1 to VERSION are accepted.
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }
        // Versions 1 and 2 are read straight through the container reader, skipping the readers
        // between this class and TestReportContainer; version 3 goes through the full superclass
        // chain.
        if (version < 3) {
            testReportContainerReadExternal(in);
        } else {
        	super.readExternal(in);
        }
        switch (version) {
            // Version 1 stores an extra child count and list after the container data. These
            // replace the children via setReports, which also pushes this report's VU id and input
            // descriptor to them.
            case 1:
                if (version < 2) {
                    Vector<TestReport> reports = new Vector<TestReport>();
                    int size = in.readInt("testReportsSize");
                    for (int i = 0; i < size; i++)
                        reports.addElement((TestReport)TestReport.readFrom(in));
                    setReports(reports);
                }
                break;
            case 2:
            case 3:
                break;
            default:
                throw new UnsupportedVersion(version);
        }
    }

	/*
	 * Computes the transaction statistics of the collected reports and
	 * starts a new collection.
	 */
	public void iterationComplete() {
		// Statistics must be computed before the collection is cleared, or they would be built
		// from an empty set.
		calculateTransactionStatistics(getTransactionOutput(), getTestSuiteReports());
		getTestSuiteReports().clear();
	}

	/* (non-Javadoc)
	 * @see webtool.report.loadtest.ITestReportHierarchyNode#reportInitialized(webtool.report.loadtest.TestReport)
	 */
	public void reportInitialized(TestReport tr) {
		getTestSuiteReports().add(tr);
	}

	public TestReport getTestReport() {
		return this;
	}
}
