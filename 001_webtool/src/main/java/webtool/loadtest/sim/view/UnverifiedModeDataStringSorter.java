package webtool.loadtest.sim.view;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.output.SimRunnableOutputStringSorter;

import webtool.report.loadtest.ReportPair;

/**
 * Abstract class for string comparators - similar to the
 * SimRunnableOutputStringSorter class.
 */
abstract class UnverifiedModeDataStringSorter extends SimRunnableOutputStringSorter {
    /** Sets the direction in which to sort. */
    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /** #getComparatoryValue(ReportPair) is called by this. */
    public int compare(Object o1, Object o2) {
        ReportPair d1 = (ReportPair) o1;
        ReportPair d2 = (ReportPair) o2;
        String s1 = getComparatoryValue(d1);
        String s2 = getComparatoryValue(d2);
        // Both arguments must be ReportPair objects, and their comparatory values must be
        // non-null, since compareTo is called on them.
        return reversed ? s2.compareTo(s1) : s1.compareTo(s2);
    }

    /**
     * compare never uses this overload; it exists only to satisfy the superclass.
     */
    protected String getComparatoryValue(SimRunnableOutput output) {
        return null;
    }

    /** Called by #compare method. */
    protected abstract String getComparatoryValue(ReportPair pairs);
}
