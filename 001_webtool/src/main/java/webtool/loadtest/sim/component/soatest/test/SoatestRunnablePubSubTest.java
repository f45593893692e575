/*
 * Runs a load-test project whose scenario has a setup step, then checks in the per-hit detailed
 * report that every hit resolved to the test name "Subscribe" finished no earlier than the
 * "Publish" hit. It first recreates an empty publish file in the test root. Then it runs the
 * project and selects tests in the detailed report. Each row of the individual-hits table is
 * mapped to a test name through the merged simulation output. A hit's finish time is its start
 * time plus its execution time.
 */
package webtool.loadtest.sim.component.soatest.test;

import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.raw.SingleOutputNameResolver;

import java.io.File;
import java.util.Map;

import webtool.loadtest.app.test.EltProjectTest;
import webtool.loadtest.app.test.report.ReportViewsTestUtil;
import webtool.loadtest.sim.component.soatest.SoatestRunnable;
import webtool.loadtest.sim.view.IndividualHitTableViewFactory;

public class SoatestRunnablePubSubTest extends EltProjectTest
{

    public SoatestRunnablePubSubTest(String name)
    {
        super(name);
        setUpOnce = true;
    }
   
    public void testTimingOfScenarioTestsWithSetUp() throws Exception
    {
        File publish = new File(findTestRoot(), "publish.txt");
        // Clear out any stale publish file
        if (publish.exists())
        {
            publish.delete();
            assertFalse(publish.exists());
        }
        // createNewFile returns false when the file already exists, so this assertion also
        // confirms that the delete above worked and the run starts with a fresh, empty file.
        assertTrue(publish.createNewFile());
        
        runDurationSec = -1;
        String PROJECT = "tests/loadtester/enterpriselt/components/SoatestRunnable/TestSuiteLoop/ScenarioWithSetUpTiming.lt";
        runEltProject(PROJECT, SoatestRunnable.class,
                "ScenarioWithSetUpTiming.tst", true);
        
        ReportViewsTestUtil.selectTestsInDetailedReport();
        IndividualHitTableViewFactory hitsTableViewFactory =
            ReportViewsTestUtil.getIndividualHitsTableViewFactory(false);
        SimulationOutput output = Simulator.instance().getOutput();
        // The project must produce exactly 21 hit rows; any other count fails before the timing
        // check.
        assertEquals(21,
            hitsTableViewFactory.getTableRowCount());
        Map<Integer, SimRunnableOutput> hitMap = 
            SingleOutputNameResolver.getTestNameMap(output.getMergedOutput());
        
        // Stays -1 if no Publish row is found, which the assertion after the loop catches; if
        // several Publish rows exist, the last one's finish time wins.
        long pubTime = -1;
        for (int i = 0; i < hitsTableViewFactory.getTableRowCount(); i++)
        {
            SingleOutput hit = hitsTableViewFactory.getHitAt(i);
            String testName = SingleOutputNameResolver
                .resolveTestName(hitMap, hit);
            // The finish time is start plus execution time, e.g. start 1000 and exe 250 give 1250.
            if (testName.equals("Publish"))
                pubTime = hit.getStartTime() + hit.getExeTime();
        }
        assertTrue(pubTime > 0);
        //check that all subscribes happened after the publish
        for (int i = 0; i < hitsTableViewFactory.getTableRowCount(); i++)
        {
            SingleOutput hit = hitsTableViewFactory.getHitAt(i);
            String testName = SingleOutputNameResolver
                .resolveTestName(hitMap, hit);
            if (testName.equals("Subscribe"))
            {
                long subTime = hit.getStartTime() + hit.getExeTime();
                // Equal finish times pass, so a subscribe ending at the same instant as the
                // publish is accepted.
                assertTrue(pubTime <= subTime);
            }
        }
    }
    
}
