/*
 * Measures how HTTP keep-alive affects throughput and CPU use by running two scenarios of one
 * project in turn, "HTTP 1.0" and then "HTTP 1.1 KeepAlive", each with the argument 180. After
 * each run it opens the detailed report and sums the y values of the graph's first and last point
 * series into a hit total and a CPU total. The test passes when both keep-alive totals stay within
 * 25 percent of the HTTP 1.0 totals.
 */
package webtool.loadtest.app.test.performance.component.soatest;

import com.ellelia.util.FixedSizeStack;
import com.ellelia.util.GraphPoint;

import webtool.loadtest.app.test.EltProjectTest;
import webtool.loadtest.app.test.report.ReportViewsTestUtil;
import webtool.loadtest.sim.view.DetailedReportGraphView;
import webtool.loadtest.sim.view.DetailedReportView;
import webtool.loadtest.sim.view.LoadTestGraph;

/**
 * performance test for HTTP Keep-Alive
 */
public class HTTPKeepAlivePerformanceTest extends EltProjectTest {

    public HTTPKeepAlivePerformanceTest(String name) {
        super(name);
        setUpOnce = true;
    }

    public void testSOAtestHTTPKeepAlivePerformance() throws Exception {
        final String NL_PROJECT = "tests/loadtester/performance/components/SoatestRunnable/HTTPKeepAlivePerformance.lt";

        openProject(NL_PROJECT);

        runScenario("HTTP 1.0", 180);
        double[] http10 = getHitAndCpuRate(ReportViewsTestUtil
                .getDetailedReportView());
        System.out.println(http10[0] + " " + http10[1]);

        runScenario("HTTP 1.1 KeepAlive", 180);
        double[] http11KeepAlive = getHitAndCpuRate(ReportViewsTestUtil
                .getDetailedReportView());
        System.out.println(http11KeepAlive[0] + " " + http11KeepAlive[1]);

        // The hit-rate difference is absolute, so keep-alive may be up to 25 percent higher or
        // lower. The CPU difference keeps its sign, so any CPU drop passes: with HTTP 1.0 at 50,
        // keep-alive at 40 gives -20 and passes, while 65 gives 30 and fails.
        final double hitRatePercentDiff = 100 * (Math.abs(http11KeepAlive[0] - http10[0]) / http10[0]);
        final double cpuPercentDiff = 100 * ((http11KeepAlive[1] - http10[1]) / http10[1]);
        assertTrue("Hit rate difference=" + hitRatePercentDiff, (hitRatePercentDiff < 25));
        assertTrue("CPU rate difference=" + cpuPercentDiff, (cpuPercentDiff < 25));
    }

    private double[] getHitAndCpuRate(DetailedReportView drView) {
        double[] hitAndCpuRate = new double[2]; // [0] - hit rate, [1] - CPU
                                                // utilization
        DetailedReportGraphView graphView = drView
                .getGraphView();
        LoadTestGraph theGraph = graphView.getGraph();
        FixedSizeStack[] points = theGraph.getPoints(); // first - Successful hits,
                                                        // last - CPU
        hitAndCpuRate[0] = getGraphPointSum(points[0], 0);
        // If the graph holds a single series, both entries are summed from that same series.
        hitAndCpuRate[1] = getGraphPointSum(points[points.length - 1], 0);
        return hitAndCpuRate;
    }

    /**
     * Adds the y of every point from index to the end. The only caller passes 0, so the whole
     * series is summed, and an empty series gives 0.0.
     */
    private double getGraphPointSum(FixedSizeStack graphPoints, int index) {
        int size = graphPoints.size();
        double ySum = 0.0;
        for (int i = index; i < size; i++) {
            GraphPoint gp = (GraphPoint) graphPoints.elementAt(i);
            ySum += gp.y;
        }
        return ySum;
    }

}
