package webtool.loadtest.sim.view;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.output.SimRunnableOutputNumberSorter;

import webtool.report.loadtest.ReportPair;

/**
 * Abstract class for number comparators - similar to the
 * SimRunnableOutputNumberSorter class.
 */
abstract class UnverifiedModeDataNumberSorter extends SimRunnableOutputNumberSorter {
    /** Sets the direction in which to sort. */
    public void setReversed(boolean reversed) {
        // Sets the inherited direction flag that compare reads.
        this.reversed = reversed;
    }

    /** #getComparatoryValue(ReportPair) is called by this. */
    public int compare(Object o1, Object o2) {
        ReportPair d1 = (ReportPair) o1;
        ReportPair d2 = (ReportPair) o2;
        Number v1 = getComparatoryValue(d1);
        Number v2 = getComparatoryValue(d2);
        // Both arguments must be ReportPair objects. The values are compared as doubles, so
        // fractional differences are kept: 0.4 against 0.9 sorts 0.4 first.
        return reversed ? Double.compare(v2.doubleValue(), v1.doubleValue()) : Double.compare(v1.doubleValue(), v2.doubleValue());
    }

    /**
     * compare never uses this overload; it exists only to satisfy the superclass.
     */
    protected Number getComparatoryValue(SimRunnableOutput output) {
        return null;
    }

    /** Called by #compare method. */
    protected abstract Number getComparatoryValue(ReportPair pairs);
}
