/*
 * Runs a remote-machine report project with a checker that keeps a copy of each cluster output,
 * then inspects those copies. setUp registers the checker class, and checkReport fetches the
 * checker from the simulator's output coordinator. It expects each output to hold two instances,
 * with per-run detail only in the first outputs and hits in both the first and last ones.
 */
package webtool.loadtest.app.test.report;

import com.ellelia.simulator.OutputCollectionCoordinator;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.InstanceOutput;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import webtool.loadtest.app.test.EltProjectTest;
import webtool.loadtest.sim.test.TestConstants;

/**
 * Report content test for SOAtestRunnable
 */
public class ReportContentTest extends EltProjectTest
    implements TestConstants {

    public ReportContentTest (String name) {
        super(name);
        setUpOnce = true;
    }

    @Override
    protected void setUp() throws Exception {
        // This runs before super.setUp(), so the class is registered before the inherited setup.
        // checkReport later casts the coordinator's checker to this class, and that cast fails if
        // a different checker is in place.
        OutputCollectionCoordinator.setOutputContentCheckerClass(
            SOAtestReportContentChecker.class.getName());
        super.setUp();
    }

    public void testReportContent()  throws Exception {
        startServer();

        final String NL_PROJECT =
             "tests/loadtester/enterpriselt/reports/RemoteMachineReportDetailsLimitTest/RemoteMachineReportDetailsLimitTest.lt";

        openProject(NL_PROJECT);

        runFirstScenario(60);

        checkReport();
    }


    private void checkReport() throws Exception {
        SOAtestReportContentChecker reportChecker = (SOAtestReportContentChecker)
            Simulator.instance().getOutputCollectionCoordinator()
            .getOutputContentChecker();
        Vector<ClusterOutput> clOuts = reportChecker.getClusterOutputs();

        int headTailLimit = 5;
        int headDetailCount = 0;
        int tailDetailCount = 0;
        int headHitCount = 0;
        int tailHitCount = 0;

        int iter = 0;
        Iterator<ClusterOutput> cit = clOuts.iterator();
        while(cit.hasNext()) {
            ClusterOutput out = cit.next();
            int instCount = 0;
            Enumeration<InstanceOutput> e = out.getInstanceOutputs();
            while (e.hasMoreElements()) {
                InstanceOutput io = e.nextElement();

                Collection<SimRunnableOutput> runOuts =
                        io.getRawOutput().getAll();
                Collection<SingleOutput> hits =
                        io.getRawOutput().getAllSingleOutputs();

                // Head is the first five outputs (iter 0 to 4), and tail is iter above size minus
                // five, which is the last four. With 10 outputs, 0 to 4 are head, 6 to 9 are tail,
                // and 5 is counted in neither. Because of the else-if, an output that meets both
                // tests counts only as head.
                if (iter < headTailLimit) {
                    headDetailCount += runOuts.size();
                    headHitCount += hits.size();
                }
                else if (iter > clOuts.size() - headTailLimit) {
                    tailDetailCount += runOuts.size();
                    tailHitCount += hits.size();
                }
                instCount++;
            }
            // Every cluster output must hold exactly two instance outputs.
            assertEquals(2, instCount);
            iter++;
        }

        // Details must total at least 20 at the head and none at the tail, while hits must be
        // recorded in both ranges.
        assertTrue(headDetailCount >= 20);
        assertEquals(0, tailDetailCount);
        assertTrue(headHitCount > 0);
        assertTrue(tailHitCount > 0);
    }
}
