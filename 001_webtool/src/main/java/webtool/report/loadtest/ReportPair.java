package webtool.report.loadtest;

import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.output.unverified.IReportPair;
import com.ellelia.simulator.stats.ConfidenceLevel;
import com.ellelia.simulator.stats.StatsUtil;

/**
 * <p>
 * A pairing between a verified report and the corresponding unverified report.
 * </p>
 * <p>
 * Note that it is a requirement that the verified and unverified TestOutput objects represent the
 * same test. If this class is constructed out of disparate TestOutputs, it will
 * present inaccurate and inconsistent information.
 * </p>
 */
public class ReportPair implements IReportPair {

    /** Null string, shown when the actual string is unavailable. */
    public static final String NL_UNAVAILABLE = "unavailable";

    /** The TestOutput from the verified mode pass. */
    protected CommonTestOutput verifiedModeReport;

    /** The TestOutput from the unverified mode pass. */
    protected CommonTestOutput unverifiedModeReport;

    /** The tuple containing the bounds of the unverified failure interval. */
    protected long[] unverifiedFailureInterval;

    /** The tuple containing the bounds of the aggregate failure interval. */
    protected long[] totalFailureInterval;

    /** The confidence level values are calculated for. */
    protected ConfidenceLevel confidence;

    /**
     * Uses the default confidence level.
     * 
     * @param verifiedModeReport Result from the first pass of a load test, in verified mode.
     * @param unverifiedModeReport Result from the second pass of a load test with verified mode
     *            turned off.
     */
    public ReportPair(SimRunnableOutput verifiedModeReport, SimRunnableOutput unverifiedModeReport) {
        // Delegates with the default confidence level, so the failure intervals are computed here
        // too.
        this(verifiedModeReport, unverifiedModeReport, ConfidenceLevel.getDefaultLevel());
    }

    /**
     * @param verifiedModeReport Result from the first pass of a load test, in verified mode.
     * @param unverifiedModeReport Result from the second pass of a load test with verified mode
     *            turned off.
     * @param confidence The level of confidence at which to report potential greater failure.
     */
    public ReportPair(SimRunnableOutput verifiedModeReport, SimRunnableOutput unverifiedModeReport,
            ConfidenceLevel confidence) {
        this.verifiedModeReport = (CommonTestOutput)verifiedModeReport;
        this.unverifiedModeReport = (CommonTestOutput)unverifiedModeReport;

        // Setting the confidence computes the failure intervals. A pair built from two non-null
        // reports always has both intervals filled.
        setConfidenceLevel(confidence);
    }

    /**
     * Sets the confidence level and recalculates the failure intervals.
     * 
     * @param confidence The level of confidence at which to report potential greater failure.
     */
    public void setConfidenceLevel(ConfidenceLevel confidence) {
        this.confidence = confidence;
        initFailureIntervals();
    }

    /**
     * Calculates the failure intervals from the verified and unverified reports.
     */
    public void initFailureIntervals() {
        // If either report is null, neither interval is touched, and the String getters then
        // return "unavailable".
        if ((verifiedModeReport != null) && (unverifiedModeReport != null)) {
            long verifiedRunCount = verifiedModeReport.getRunCount();
            long verifiedFailureCount = verifiedModeReport.getFailureCount();
            long unverifiedRunCount = unverifiedModeReport.getRunCount();

            // The unverified failure range is derived from the verified run and failure counts
            // together with the unverified run count, at the chosen confidence.
            unverifiedFailureInterval = StatsUtil.getErrorInterval(verifiedRunCount, verifiedFailureCount,
                    unverifiedRunCount, confidence);
            // The total range adds the verified failures to both bounds. For example, an
            // unverified range {2, 5} with 3 verified failures gives {5, 8}.
            totalFailureInterval = new long[] {
                unverifiedFailureInterval[0] + verifiedModeReport.getFailureCount(),
                unverifiedFailureInterval[1] + verifiedModeReport.getFailureCount() };
        }
    }

    /**
     * The setters do not recompute the intervals. Call initFailureIntervals or setConfidenceLevel
     * afterwards to refresh them.
     */
    public void setVerifiedReport(CommonTestOutput verifiedModeReport) {
        this.verifiedModeReport = verifiedModeReport;
    }

    public void setUnverifiedReport(CommonTestOutput unverifiedModeReport) {
        this.unverifiedModeReport = unverifiedModeReport;
    }

    /**
     * @return The TestOutput from the verified mode pass.
     */
    public CommonTestOutput getVerifiedReport() {
        return verifiedModeReport;
    }

    /**
     * @return The TestOutput from the unverified mode pass.
     */
    public CommonTestOutput getUnverifiedReport() {
        return unverifiedModeReport;
    }

    public Path getPath() {
        // The verified report is preferred. At least one report must be non-null, or this throws
        // NullPointerException; the same holds for the three getters below.
        return (verifiedModeReport != null) ? verifiedModeReport.getPath() : unverifiedModeReport.getPath();
    }

    public String getParentName() {
        return (verifiedModeReport != null) ? verifiedModeReport.getParentName() : unverifiedModeReport.getParentName();
    }

    public int getIndex() {
        return (verifiedModeReport != null) ? verifiedModeReport.getIndex() : unverifiedModeReport.getIndex();
    }

    public String getName() {
        return (verifiedModeReport != null) ? verifiedModeReport.getName() : unverifiedModeReport.getName();
    }

    public long getVerifiedRunCount() {
        // A missing report counts as 0 here and as "unavailable" in the String variant.
        return (verifiedModeReport != null) ? verifiedModeReport.getRunCount() : 0;
    }

    public String getVerifiedRunCountString() {
        return (verifiedModeReport != null) ? String.valueOf(verifiedModeReport.getRunCount()) : NL_UNAVAILABLE;
    }

    public long getVerifiedFailureCount() {
        return (verifiedModeReport != null) ? verifiedModeReport.getFailureCount() : 0;
    }

    public String getVerifiedFailureCountString() {
        return (verifiedModeReport != null) ? String.valueOf(verifiedModeReport.getFailureCount()) : NL_UNAVAILABLE;
    }

    public long getUnverifiedRunCount() {
        return (unverifiedModeReport != null) ? unverifiedModeReport.getRunCount() : 0;
    }

    public String getUnverifiedRunCountString() {
        return (unverifiedModeReport != null) ? String.valueOf(unverifiedModeReport.getRunCount()) : NL_UNAVAILABLE;
    }

    /**
     * A missing report adds nothing. For example, 100 verified and 250 unverified runs give 350.
     */
    public long getTotalRunCount() {
        long results = 0;
        results = (verifiedModeReport != null) ? results + verifiedModeReport.getRunCount() : results;
        results = (unverifiedModeReport != null) ? results + unverifiedModeReport.getRunCount() : results;
        return results;
    }

    /**
     * Get the tuple containing the bounds of the unverified failure interval.
     * 
     * @return the tuple containing the bounds of the unverified failure interval.
     */
    public long[] getUnverifiedFailureInterval() {
        // Returns the stored array itself, so changes by the caller change this pair's interval.
        return unverifiedFailureInterval;
    }

    /**
     * Get a string representing the bounds of the possible range for unverified failures to have
     * occurred in.
     * 
     * @return A String representation of the unverified failure interval.
     */
    public String getUnverifiedFailureIntervalString() {
        String results = NL_UNAVAILABLE;
        if (unverifiedFailureInterval != null) {
            results = new String(String.valueOf(unverifiedFailureInterval[0]) + "-" +
                    String.valueOf(unverifiedFailureInterval[1]));
        }
        return results;
    }

    /**
     * Get the tuple containing the bounds of the aggregate failure interval.
     * 
     * @return the tuple containing the bounds of the aggregate failure interval.
     */
    public long[] getTotalFailureInterval() {
        return totalFailureInterval;
    }

    /**
     * Get a string representing the bounds of the possible range for total failures to have
     * occurred in.
     * 
     * @return A String representation of the total failure interval.
     */
    public String getTotalFailureIntervalString() {
        String results = NL_UNAVAILABLE;
        // Both intervals are assigned together, so a non-null unverified interval means the total
        // interval is set as well.
        if (unverifiedFailureInterval != null) {
            results = new String(String.valueOf(totalFailureInterval[0]) + "-" +
                    String.valueOf(totalFailureInterval[1]));
        }
        return results;
    }

    /**
     * Get the confidence level values are calculated for.
     * 
     * @return The confidence level the threshold analysis is performed for.
     */
    public ConfidenceLevel getConfidence() {
        return confidence;
    }
}
