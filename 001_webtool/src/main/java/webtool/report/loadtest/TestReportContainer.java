package webtool.report.loadtest;

import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.InputDescriptor;
import com.ellelia.simulator.api.output.OutputDescriptor;
import com.ellelia.simulator.api.output.OutputTrimSettings;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SimRunnableOutputContainer;
import com.ellelia.simulator.api.output.SimRunnableOutputContainerUtil;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.api.output.XMLOutputProvider;
import com.ellelia.simulator.api.output.data.LongStats;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.logger.Log;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.test.Test;

/**
 * Represents a container that holds specific test report implementation 
 * either a single Test report that represents
 * a leaf level in the test hierarchy or any level of container (i.e. a Test
 * Suite for a directory of Test Suites).
 */

public abstract class TestReportContainer<T extends SimRunnableOutput> extends TestReport
    implements SimRunnableOutputContainer
{
    /**
     * Streams older than FIRST_REAL_VERSION carry no sub-report list and are read by the
     * superclass's versioned reader. Only version 7 stores the list.
     */
    private static final int FIRST_REAL_VERSION = 7;
    private static final int VERSION = 7;
    private static final String STR_UNEXPECTED_TYPE =
        WebtoolConstants.get("unexpected.type2");
    private final static String NL_IN_TEST_REPORT_MERGE = " in TestReport.merge()";

    /**
     * The class's sub-reports 
     */
    private Vector<T> _reports = new Vector<T>();

    /** 
     * Constructs a new, empty report.
     */
    public TestReportContainer()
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
    public TestReportContainer(String parent, int index, String name, ToolUsable testUsable, Path parentPath)
    {
        super(parent, index, name, testUsable, parentPath);
    }

    /**
     * Creates a report for the given enumeration of reports.
     *
     * @pre reports != null
     */
    public TestReportContainer(Enumeration<T> reports)
    {
        // Children are added one at a time through addReport, so each addition takes this
        // container's lock.
        while (reports.hasMoreElements()) {
            addReport(reports.nextElement());
        }
    }


    /**
     * Creates a test report for the given test report.
     *
     * @param   report   test report to copy
     * @pre report != null
     */
    protected TestReportContainer(TestReportContainer<T> report)
    {
        // Each child is deep-copied so the new container shares no sub-reports with the source. A
        // child that fails to copy is logged and left out, so the copy may hold fewer children.
        super(report);
        Iterator<T> it = report.getReports().iterator();
        while (it.hasNext()) {
            SimRunnableOutput t = it.next();
            try {
                SimRunnableOutput copy = (SimRunnableOutput) CopyUtil.copy(t);
                addReport((T)copy);
            }
            catch (CopyFailedException e) {
                Log.general().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Add a TestReport into the collection.
     *
     * @param 	report 		a TestReport to be added
     * @pre report != null
     */
    public synchronized void addReport(T report)
    {
        _reports.add(report);
    }

    /**
     * Trims TestSuite's report.
     *
     * @param   trimParams
     * @return  number of trimmed iterations.
     */
    public int trim(OutputTrimSettings trimParams)
    {
        // The start offset is counted across all children. Each child gets the offset minus the
        // iterations already visited in earlier siblings, clamped at zero. Example: with startFrom
        // 10, if the first child returns 6 the second gets 4; once 12 are visited, later children
        // get 0.
        int visited = 0;
        for (Iterator<T> i = _reports.iterator(); i.hasNext();) {
            SimRunnableOutput tr = (SimRunnableOutput) i.next();
            int startFromThis = (trimParams.getStartFrom() - visited) > 0 ? (trimParams.getStartFrom() - visited) : 0;
            OutputTrimSettings innerTrimParams = new OutputTrimSettings(trimParams);
            innerTrimParams.setStartFrom(startFromThis);
            visited += tr.trim(innerTrimParams);
        }
        return visited;
    }

    /**
     * Get an OutputDescriptor instance describing this TestReport.
     *
     * @return  An OutputDescriptor instance describing this TestReport.
     */
    public OutputDescriptor getOutputDescriptor()
    {
        // A child without a descriptor adds nothing. The returned descriptor is new and carries
        // only the summed size.
        int size = 0;
        for (Iterator<T> i = _reports.iterator(); i.hasNext();) {
            SimRunnableOutput tr = (SimRunnableOutput) i.next();
            OutputDescriptor od = tr.getOutputDescriptor();
            if (od != null){
                size += od.getDetailedOutputSize();
            }
        }
        OutputDescriptor od = new OutputDescriptor();
        od.setDetailedOutputSize(size);

        return od;
    }

    /**
     * Set VuId
     */
    public void setVuId(int id)
    {
        // The superclass is set first because the update reads the new id back through getVuId.
        super.setVuId(id);
        updateAllChildrenVuId();
    }

    /**
     * Set InputDescriptor
     */
    public void setInputDescriptor(InputDescriptor inputDescriptor)
    {
        // The superclass is set first because the update reads the descriptor back through
        // getInputDescriptor.
        super.setInputDescriptor(inputDescriptor);
        updateAllChildrenInputDescriptor();
    }

    /**
     * Get output contained in this container.
     *
     * @param path path represented output.  
     * @return output <code> null </code> if there is no path matched.
     *
     * @pre path != null
     */
    public SimRunnableOutput getOutput(Path path)
    {
        return SimRunnableOutputContainerUtil.getOutputByPath(this, path);
    }
    
    /**
     * Only children that are CommonTestOutput take the parent's VU id; other children keep theirs.
     */
    private void updateAllChildrenVuId()
    {
        int vuId = getVuId();
        for (Iterator<T> iterator = getReports().iterator(); iterator.hasNext();) {
            SimRunnableOutput simRunnableOutput = (SimRunnableOutput) iterator.next();
            if (simRunnableOutput instanceof CommonTestOutput) {
                CommonTestOutput cto = (CommonTestOutput) simRunnableOutput;
                cto.setVuId(vuId);
            }
        }
    }

    private void updateAllChildrenInputDescriptor()
    {
        InputDescriptor inputDescriptor = getInputDescriptor();
        for (Iterator<T> iterator = getReports().iterator(); iterator.hasNext();) {
            SimRunnableOutput simRunnableOutput = (SimRunnableOutput) iterator.next();
            if (simRunnableOutput instanceof CommonTestOutput) {
                CommonTestOutput cto = (CommonTestOutput) simRunnableOutput;
                cto.setInputDescriptor(inputDescriptor);
            }
        }
    }

    /**
     * Collects the single outputs of all sub-reports.
     */
    public SingleOutput[] getSingleOutputs()
    {
        // Outputs are concatenated in child order, and within a child in the order that child
        // returns them.
        Vector<SingleOutput> singleOutputs = new Vector<SingleOutput>();
        for (Iterator<T> i = _reports.iterator(); i.hasNext();) {
            SimRunnableOutput tr = (SimRunnableOutput) i.next();
            SingleOutput[] sos = tr.getSingleOutputs();
            for (int i1 = 0; i1 < sos.length; i1++) {
                SingleOutput so = sos[i1];
                singleOutputs.add(so);
            }
        }
        SingleOutput[] sos = new SingleOutput[singleOutputs.size()];
        for (int i1 = 0; i1 < sos.length; i1++) {
            sos[i1] = (SingleOutput) singleOutputs.elementAt(i1);
        }

        return sos;
    }

    /**
     * Get output set contained in this container.
     *
     * @param order order type.
     * @return output set.
     */
    public Collection<SimRunnableOutput> getOutputs(int order)
    {
        Collection<? extends SimRunnableOutput> outputs = null;
        
        // Order 0 returns the live vector of direct children, not a copy. Order 1 and any other
        // value return the recursive flattened list.
        switch (order) {
            case 0:
                outputs = _reports;
                break;
            case 1:
                outputs = getReportsFlat();
                break;
            default:
                outputs = getReportsFlat();
                break;
        }

        return (Collection<SimRunnableOutput>) outputs;
    }

    /**
     * Get the leaf reports for the test part being reported.
     */
    public Vector<T> getReports()
    {
        // Only this accessor recreates a null list; the methods that use _reports directly do not.
        if (_reports == null) {
            _reports = new Vector<T>();
        }
        return _reports;
    }

    /**
     * Set the sub-reports.
     */
    protected void setReports(Vector<T> reports)
    {
        // The given vector is stored as is, so later changes by the caller show through. Every
        // child is then overwritten with this container's VU id and input descriptor.
        _reports = reports;

        /* All children (contained reports) must take over the parent's
         * VU id and input descriptor. */
        updateAllChildrenVuId();
        updateAllChildrenInputDescriptor();
    }

    /**
     * Gets the <code>TestReport</code> for the given test.
     */
    public synchronized TestReport getReport(Test item)
    {
        // Depth-first search. A direct child matching name, parent suite display suffix and index
        // wins; otherwise container children are searched recursively and the first hit is
        // returned. Returns null when nothing matches. The item must have a parent suite.
        Iterator<T> iter = _reports.iterator();

        while (iter.hasNext()) {
            SimRunnableOutput tr = (SimRunnableOutput) iter.next();

            if (tr instanceof TestReport) {
                TestReport report = (TestReport)tr;

                /** First, check for a direct match on name, parent suite and index. */
                if (report.getName().equals(item.getName()) && report.getParentName().equals(item.getParentTestSuite().getDisplaySuffix()) && report.getIndex() == item.getParentTestSuite().indexOf(item))
                    return report;
            }
            if (tr instanceof TestReportContainer) {
                TestReportContainer<? extends TestReport> report = (TestReportContainer<? extends TestReport>)tr;
                /** Check for a match */
                TestReport r = report.getReport(item);
                if (r != null) {
                    return r;
                }
            }
        }
        /** We didn't find it - return null*/
        return null;
    }

    /**
     * Recursively finds a report for a TestEntity and flattens it into a Vector
     *
     * @param top         top-level report to flatten
     * @param flatReports flattened test report
     */
    protected void getReportsFlat(TestReportContainer<? extends SimRunnableOutput> top,
        Vector<SimRunnableOutput> flatReports)
    {
        // Pre-order: each report is added before its descendants, so a nested container appears
        // ahead of its own children.
        Iterator<? extends SimRunnableOutput> iter = top.getReports().iterator();

        while (iter.hasNext()) {
            SimRunnableOutput tr = (SimRunnableOutput) iter.next();

            /** First, add the top report. */
            flatReports.add(tr);
            if (tr instanceof TestReportContainer) {
                TestReportContainer<? extends TestReport> report = (TestReportContainer<? extends TestReport>)tr;
                /** then add the children. */
                getReportsFlat(report, flatReports);
            }
        }
    }

    /**
     * Gets the <code>TestReport</code> for the given test id.
     */
    protected SimRunnableOutput getReport(Object id)
    {
        // Searches direct children only, not nested ones, and returns the first match by ID. Child
        // IDs must be non-null.
        Iterator<T> iter = _reports.iterator();

        while (iter.hasNext()) {
            SimRunnableOutput tr = (SimRunnableOutput) iter.next();

            /** First, check for a direct match in the list. */
            if (tr.getID().equals(id))
                return tr;
        }
        /** We didn't find it - return null*/
        return null;
    }

    /**
     * The other report must be of this class or a subclass; otherwise the error is logged and
     * nothing changes. Direct children are matched by ID and merged recursively. Unmatched
     * children are deep-copied and appended at the end, and a failed copy is logged and skipped.
     */
    public synchronized void merge(SimRunnableOutput otherReport)
    {
        if (otherReport == null || !this.getClass().isAssignableFrom(otherReport.getClass())) {
            Log.component().error(STR_UNEXPECTED_TYPE + " " +
                                  (otherReport == null ? "null" : otherReport.getClass().getName()) + NL_IN_TEST_REPORT_MERGE);
            return;
        }

        TestReportContainer<? extends SimRunnableOutput> mergeTo = (TestReportContainer<? extends SimRunnableOutput>) otherReport;
        Iterator<? extends SimRunnableOutput> iter = mergeTo.getReports().iterator();
        while (iter.hasNext()) {
        	SimRunnableOutput tr = (SimRunnableOutput)iter.next();
            // sub-reports are matched by their ID
            SimRunnableOutput matchTr = getReport(tr.getID());
            if (matchTr != null) {
                matchTr.merge(tr);
            } else {
                try {
                    SimRunnableOutput copy = (SimRunnableOutput)CopyUtil.copy(tr);
                    // TODO - add a new report in right place in order
                    addReport((T)copy);
                } catch (CopyFailedException e) {
                    Log.general().error(e.getMessage(), e);
                }
            }
        }
    }


    public SimRunnableOutput mergeIntoNew(SimRunnableOutput otherReport)
    {
        // Merging into a clone leaves this report unchanged; this relies on clone returning a deep
        // copy of the same container type.
        TestReportContainer<T> newReport = (TestReportContainer<T>) clone();
        newReport.merge(otherReport);
        return newReport;
    }

    /**
     * Get a flattened list of all the reports that this report
     * contains, recursively.
     */
    public synchronized Vector<SimRunnableOutput> getReportsFlat()
    {
        /** Go recursively get all the reports. */
        Vector<SimRunnableOutput> iterations = new Vector<SimRunnableOutput>();
        getReportsFlat(this, iterations);
        return iterations;
    }

    /**
     * Return the number of failures occurred during the execution of this test
     */
    public synchronized long getFailureCount()
    {
        // Sums over every entry of the flattened tree, which includes nested containers as well as
        // their descendants.
        int count = 0;
        Vector<SimRunnableOutput> vuOutputs = getReportsFlat();
        Iterator<SimRunnableOutput> vuOutputsIt = vuOutputs.iterator();
        while (vuOutputsIt.hasNext()) {
            SimRunnableOutput output = vuOutputsIt.next();
            count += output.getFailureCount();
        }
        return count;
    }

    /**
     * Return the number of runs for the execution of this test
     */
    public synchronized long getRunCount()
    {
        // Sums over every entry of the flattened tree, which includes nested containers as well as
        // their descendants.
        int count = 0;
        Vector<SimRunnableOutput> vuOutputs = getReportsFlat();
        Iterator<SimRunnableOutput> vuOutputsIt = vuOutputs.iterator();
        while (vuOutputsIt.hasNext()) {
            SimRunnableOutput output = vuOutputsIt.next();
            count += output.getRunCount();
        }
        return count;
    }

    public LongStats getExecTime()
    {
        // An empty container returns a fresh LongStats with nothing merged.
        LongStats execTime = new LongStats();
        for (Iterator<SimRunnableOutput> it = getReportsFlat().iterator(); it.hasNext();) {
            SimRunnableOutput simRunnableOutput = it.next();
            execTime.merge(simRunnableOutput.getExecTime());
        }
        return execTime;
    }

    public synchronized void writeExternal(SerializationOutput out) throws IOException
    {
        // Layout: version, superclass fields, child count, then each child via writeOn (class name
        // plus data) so readFrom can rebuild the concrete class. Every child must be a TestReport
        // for the cast.
        out.writeIntVersion(VERSION);

        /** Write information about myself.*/
        super.writeExternal(out);

        /** Write sub-report information.*/
        int size = _reports.size();
        out.writeInt(size, "testReportsSize");
        for (int i = 0; i < size; i++) {
            ((TestReport)_reports.elementAt(i)).writeOn(out);
        }
    }

    public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        testReportContainerReadExternal(in);
    }

    public synchronized void testReportContainerReadExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        // Versions above VERSION throw UnsupportedVersion; versions below FIRST_REAL_VERSION read
        // no child list.
        int version = in.readIntVersion();
        if ((version < FIRST_REAL_VERSION /* read old version */)) {
            super.readExternal(in, version);
        } else {
            if (version > VERSION) {
                throw new UnsupportedVersion(version);
            } else {
                /*
                 * Read information about myself
                 */
                super.readExternal(in);
                switch (version) {
                    case 7:
                        // Existing children are cleared so reading into a used object replaces the
                        // list instead of appending to it.
                        _reports.removeAllElements();
                        int size = in.readInt("testReportsSize");
                        for (int i = 0; i < size; i++)
                            addReport((T)SimRunnableOutput.readFrom(in));
                        break;
                    default:
                        //This should not happen, we've handled it above
                        throw new UnsupportedVersion(version);
                }
            }
        }
    }

    public void toXML(PrintStream out, String offset) {
        // Every XMLOutputProvider in the flattened tree is written, in pre-order. This container
        // itself is not written unless it appears as a child.
        Iterator<SimRunnableOutput> iterator = getReportsFlat().iterator();
        while (iterator.hasNext()) {
            SimRunnableOutput report = iterator.next();
            if (report instanceof XMLOutputProvider) {
                XMLOutputProvider simReport = (XMLOutputProvider) report;
                simReport.toXML(out, offset);
            }
        }
    }
}
