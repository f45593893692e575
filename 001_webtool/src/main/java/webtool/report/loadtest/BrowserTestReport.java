/*
 * A report that holds SOAPRPCToolTestReport children through its container superclass. clone uses
 * the copy constructor, and mergeIntoNew merges into that copy, so this report is left unchanged.
 * setRelativeStartTime passes the same start time down to every child, and iterationComplete
 * recomputes the transaction statistics from the children. The serialized form is versioned:
 * version 3 is written, and versions 1 to 3 can be read.
 */
package webtool.report.loadtest;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Browser-based test report.
 */
public class BrowserTestReport extends TransactionTestReportContainer<SOAPRPCToolTestReport> {

    /**
     * The version writeExternal writes and the highest one readExternal accepts.
     */
    private static final int VERSION = 3;

    /**
     * Default constructor.
     */
    public BrowserTestReport() {
        // nop
    }

    public BrowserTestReport(String parentName, int priority, String name, ToolUsable target, Path path) {
        super(parentName, priority, name, target, path);
    }

    public BrowserTestReport(Enumeration<SOAPRPCToolTestReport> reports) {
        super(reports);
    }

    /**
     * Copy constructor.
     */
    protected BrowserTestReport(BrowserTestReport toCopy) {
        super(toCopy);
    }

    @Override
    public SimRunnableOutput mergeIntoNew(SimRunnableOutput merge) {
        // The merge is applied to the clone rather than to this object.
        BrowserTestReport newTestReport = (BrowserTestReport)this.clone();
        newTestReport.merge(merge);
        return newTestReport;
    }

    @Override
    public Object clone() {
        return new BrowserTestReport(this);
    }

    @Override
    public SimRunnableOutput newInstance() {
        // Builds the new report with the five-argument constructor, passing getResult() as the
        // target.
        return new BrowserTestReport(getParentName(), getIndex(), getName(), getResult(), getPath());
    };

    @Override
    public void setRelativeStartTime(long relativeStartTime) {
        super.setRelativeStartTime(relativeStartTime);
        // Each child gets the same relative start time as this container.
        Iterator<SOAPRPCToolTestReport> it = getReports().iterator();
        while (it.hasNext()) {
            SOAPRPCToolTestReport report = it.next();

            report.setRelativeStartTime(relativeStartTime);
        }
    };

    @Override
    public void iterationComplete() {
        // The children's current data is collected into the transaction output at the end of each
        // iteration.
        calculateTransactionStatistics(getTransactionOutput(), getReports());
    }

    @Override
    public synchronized void writeExternal(SerializationOutput os) throws IOException {
        os.writeIntVersion(VERSION); // [3]
        super.writeExternal(os);
    }

    @Override
    public synchronized void readExternal(SerializationInput is) throws IOException, ClassNotFoundException {
        int version = is.readIntVersion(); // [1..3]
        if ((version < 1) || (version > VERSION)) {
            throw new UnsupportedVersion(version);
        }

        // Versions 1 and 2 hold the base state in the older container layout, so they are read
        // with testReportContainerReadExternal; version 3 uses the superclass reader.
        if (version < 3) {
            testReportContainerReadExternal(is);
        } else {
            super.readExternal(is);
        }

        switch (version) {
            case 1:
                break;

            // Only version 2 streams carry a transaction report after the base state, and it is
            // read and installed as the transaction output.
            case 2: {
                SOAPRPCToolTestReport transactionReport = new SOAPRPCToolTestReport();
                transactionReport.readExternal(is);
                setTransactionOutput(transactionReport);
                break;
            }

            case 3:
                break;

            default:
                throw new UnsupportedVersion(version);
        }
    }

}
