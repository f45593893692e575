/*
 * Collects the runnable outputs of a simulation that match a success, failure or combined
 * criterion into a vector. The public getDetails fetches the top-level outputs for a raw output
 * filter and reports progress for each of them. It hands each one to a private recursive walk that
 * descends through containers and expands multi-iteration test reports into their iterations. The
 * walk appends the outputs that accept judges to match. The three named getters only fix the
 * DetailsType.
 */
package webtool.loadtest.sim.report;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SimRunnableOutputContainer;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.starter.view.ProgressListener;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import webtool.report.loadtest.TestReport;
import webtool.report.loadtest.TrafficReport;
import webtool.report.loadtest.TrafficReportContainer;

public class LoadTestReportHelper {
    public Vector<SimRunnableOutput> getErrorDetails(SimulationOutput output, RawOutputFilter filter, Vector v,
            ProgressListener pl) throws InterruptedException {
        return getDetails(output, filter, v, pl, DetailsType.FAILURE);
    }

    public Vector<SimRunnableOutput> getSuccessDetails(SimulationOutput output, RawOutputFilter filter, Vector v,
            ProgressListener pl) throws InterruptedException {
        return getDetails(output, filter, v, pl, DetailsType.SUCCESS);
    }

    public Vector<SimRunnableOutput> getAllDetails(SimulationOutput output, RawOutputFilter filter, Vector v,
            ProgressListener pl) throws InterruptedException {
        return getDetails(output, filter, v, pl, DetailsType.ALL);
    }

    public Vector<SimRunnableOutput> getDetails(SimulationOutput output, RawOutputFilter filter, Vector v,
            ProgressListener pl, DetailsType type) throws InterruptedException {
        // A caller's vector is appended to in place and the same vector is returned, so results
        // accumulate across calls; null starts a fresh one.
        if (v == null) {
            v = new Vector<SimRunnableOutput>();
        }
        //get the output based on outermost filter path, then recursively get details based on type
        Collection<SimRunnableOutput> runnableOutputs = output.getRawOutput().get(filter, 1);
        // Progress counts from 1 per top-level output: with three outputs the listener sees 1/3,
        // 2/3 and 3/3, each reported before that output is walked.
        int progressPart = 0;
        int progressWhole = runnableOutputs.size();
        Iterator<SimRunnableOutput> iter = runnableOutputs.iterator();
        while (iter.hasNext()) {
            progressPart++;
            if (pl != null) {
                pl.currentProgress(progressPart, progressWhole);
            }
            v = getDetails(iter.next(), v, type);
        }
        return v;
    }

    private Vector<SimRunnableOutput> getDetails(SimRunnableOutput ro, Vector<SimRunnableOutput> v, DetailsType type)
            throws InterruptedException {
        if (ro instanceof SimRunnableOutputContainer) {
            SimRunnableOutputContainer trc = (SimRunnableOutputContainer)ro;
            //get all test reports and test traffic reports within this container
            Collection<SimRunnableOutput> innerReports = trc.getOutputs(0);
            for (SimRunnableOutput innerReport : innerReports) {
                // The return value is not needed here because the recursion appends to the same
                // vector.
                getDetails(innerReport, v, type);
            }
            return v;
        } else if (ro instanceof TestReport) {
            TestReport tr = (TestReport)ro;
            /* With more than one iteration, the accepted iteration reports are
               added; otherwise the test report itself is added if accepted. */
            Vector subReports = tr.getIterationTestReports();
            if (subReports.size() > 1) {
                Iterator it = subReports.iterator();
                while (it.hasNext()) {
                    TestReport ir = (TestReport)it.next();
                    if (accept(ir, type)) {
                        v.add(ir);
                    }
                }
            } else {
                if (accept(tr, type)) {
                    v.add(tr);
                }
            }
            return v;
        }
        //just add the runnable
        if (accept(ro, type)) {
            v.add(ro);
        }
        return v;
    }

    /**
     * SUCCESS holds only for a TrafficReportContainer whose traffic report and that report's
     * traffic are both non-null; FAILURE holds when the failure count is positive; ALL is their
     * union, so an output matching both is still added once.
     */
    private boolean accept(SimRunnableOutput output, DetailsType type) {
        boolean accept = false;
        switch (type) {
            case SUCCESS:
                if (output instanceof TrafficReportContainer) {
                    TrafficReport tr = ((TrafficReportContainer)output).getTrafficReport();
                    accept = tr != null && tr.getTraffic() != null;
                }
                break;
            case FAILURE:
                accept = output.getFailureCount() > 0;
                break;
            case ALL: {
                accept = accept(output, DetailsType.SUCCESS) || accept(output, DetailsType.FAILURE);
                break;
            }

        }
        return accept;
    }

    /**
     * Selects which outputs getDetails keeps, as decided by accept.
     */
    public enum DetailsType {
        SUCCESS,
        FAILURE,
        ALL
    }
}
