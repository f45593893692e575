/*
 * Checks that a report can be opened and refreshed while a command-line run is still producing
 * output. The test clears the reports directory, starts run.cmd, and opens the active report
 * dialog. It polls the dialog's finder until an active report cache appears, then accepts the
 * dialog. Next it counts the report's cluster outputs, refreshes the report from the cache, and
 * expects the count to have grown. Fixed ten-second sleeps between these steps give the run and
 * the GUI time to advance.
 */
package webtool.loadtest.app.test.report;

import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.cache.ActiveReportDiskCacheFinder;
import com.ellelia.simulator.output.cache.view.ActiveReportDiskCacheFinderView;

import java.awt.Component;
import java.io.File;
import java.util.Iterator;

import webtool.gui.WebtoolConsoleMenuManager;
import webtool.loadtest.app.test.EltProjectTest;
import webtool.loadtest.app.test.wait.WaitAction;
import webtool.loadtest.app.test.wait.WaitActionRunnable;
import webtool.loadtest.sim.view.LoadTestOutputView;
import webtool.loadtest.sim.view.LoadTestReportView;

public class RunTimeReportTest extends EltProjectTest {

    /**
     * Constructor.
     *
     * @param name
     *            the name of the test case.
     */
    public RunTimeReportTest (String name) {
        super(name);
        setUpOnce = true;
    }

    public void testRunTimeReport() throws Exception {
        final String NL_TEST_BASE =
            "tests//loadtester//enterpriselt//app//RunTimeReportTest";

        // Deletes each entry left in the reports directory. If the directory does not exist,
        // nothing is deleted.
        File reportsDir = new File(NL_TEST_BASE + File.separator + "reports");
        if (reportsDir.exists()) {
            File[] files = reportsDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }

        startCmdRun(NL_TEST_BASE + File.separator + "run.cmd");

        WebtoolConsoleMenuManager mm = app.getWebtoolConsole().getMenuManager();

        ActiveReportDiskCacheFinderView.FinderDialog okDialog = (ActiveReportDiskCacheFinderView.FinderDialog)mm.showActiveReportDialog();

        Component c = okDialog.getContentPane().getComponent(0);
        ActiveReportDiskCacheFinderView finderView = (ActiveReportDiskCacheFinderView)c;
        final ActiveReportDiskCacheFinder finder = finderView.getFinder();

        // Blocks in WaitAction until done() sees a non-null active report cache. The assertNotNull
        // after it fails if the wait ended without one.
        new WaitAction().wait(new WaitActionRunnable() {
            @Override
            public boolean done() {
                if (finder.getActiveReportCache() != null) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        assertNotNull(finderView.getFinder().getActiveReportCache());

        okDialog.onOk();

        Thread.sleep(10000L);

        LoadTestReportView reportView = getReportView();
        int outCount = getClusterOutputCount(reportView.getOutput());
        // More than one cluster output must already be present when the report is first read
        // mid-run.
        assertTrue(outCount > 1);

        Thread.sleep(10000L);
        LoadTestOutputView outputView = (LoadTestOutputView) reportView.getSimOutputView();
        outputView.refreshReportFromCache();

        Thread.sleep(10000L);

        reportView = getReportView();
        int nextOutCount = getClusterOutputCount(reportView.getOutput());
        // The comparison is strictly greater, so the refresh must bring in outputs written after
        // the first count; an unchanged count fails.
        assertTrue(nextOutCount > outCount);
    }

    /**
     * Counts cluster outputs by walking the raw output's iterator, created with argument 0, to its
     * end. An empty output gives 0.
     */
    private int getClusterOutputCount(SimulationOutput out) {
        int count = 0;
        Iterator<ClusterOutput> ci =
            out.getRawOutput().getClusterOutputIterator(0);
        while(ci.hasNext()) {
            ci.next();
            count++;
        }
        return count;
    }
}
