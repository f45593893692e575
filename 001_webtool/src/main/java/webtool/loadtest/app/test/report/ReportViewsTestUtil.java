package webtool.loadtest.app.test.report;

import com.ellelia.gui.ApplyableConfigurationNodePanel;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.SimulationOutputView;
import com.ellelia.simulator.output.view.StatOutputTreeTableView;
import com.ellelia.simulator.output.view.StatOutputView;
import com.ellelia.simulator.output.view.filter.FilterTreeView;
import com.ellelia.simulator.output.view.filter.OutputFilterView;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.ThreadUtil;

import java.awt.Point;

import javax.swing.JComboBox;

import webtool.app.WebtoolApp;
import webtool.loadtest.sim.qos.view.MetricConfigurationView;
import webtool.loadtest.sim.qos.view.QOSDetailsView;
import webtool.loadtest.sim.qos.view.QOSView;
import webtool.loadtest.sim.view.DetailedReportGraphView;
import webtool.loadtest.sim.view.DetailedReportTableView;
import webtool.loadtest.sim.view.DetailedReportView;
import webtool.loadtest.sim.view.GraphTitles;
import webtool.loadtest.sim.view.IndividualHitTableViewFactory;
import webtool.loadtest.sim.view.LoadTestOutputViewConfig;
import webtool.loadtest.sim.view.LoadTestReportView;
import webtool.loadtest.sim.view.QOSReportView;
import webtool.loadtest.sim.view.TestErrorViewFactory;
import webtool.loadtest.sim.view.filter.FilterTreeNodeTestRequestSelector;

/**
 * Contains convenience methods for testing many of the standard views
 * that appear in reports.
 */
public class ReportViewsTestUtil {

//// Main load test views

    /**
     * Gets LoadTestReportView currently displayed in the Web Console GUI.
     * @throws Exception If the LoadTestReportView cannot be found.
     */
    public static LoadTestReportView getReportView() throws Exception {
        LoadTestReportView reportView = null;

        ResultWindowManager rwm =
            WebtoolApp.getWebtoolApp().getConsole().getResultWindowManager();
        // Polls the top result window once a second, at most 30 times. This can block for about 30
        // s before the method throws.
        ResultWindow rw = rwm.top(null);

        int maxAttempts = 30;
        int curAttempt = 0;
        while (!(rw instanceof LoadTestReportView)
               && (curAttempt < maxAttempts)) {
            curAttempt++;
            try {
                Thread.sleep(1000);
                rw = rwm.top(null);
            } catch (InterruptedException e) {
             /* ignore */
            }
        }
        if (rw instanceof LoadTestReportView) {
            reportView = (LoadTestReportView) rw;
            if (reportView == null) {
                throw new IllegalStateException();
            }
            // Brings the report to the top of the window manager before it is returned.
            rwm.raise(reportView);

            return (LoadTestReportView) rw;
        }
        else {
            throw new Exception("LoadTestReportView not active");
        }
    }

    /**
     * Gets the StatOutputView for the active LoadTestReportView instance.
     * @throws Exception
     */
    public static StatOutputView getStatOutputTableView() throws Exception {
        StatOutputView statView = null;
        LoadTestReportView reportView = getReportView();
        SimulationOutputView outputView = reportView.getSimOutputView();
        statView = outputView.getStatOutputView();

        // make sure this view is selected
        Thread worker = outputView.selectView(statView.getTitle());
        // A null worker is treated as already finished. Otherwise join blocks until the view
        // switch completes, so the returned view is the selected one.
        if (worker != null) {
            worker.join();
        }

        return statView;
    }

    /**
     * Gets the StatOutputTreeTableView main report view for the
     * active LoadTestReportView instance.
     * @throws Exception If the reported view cannot be found.
     */
    public static StatOutputTreeTableView getStatOutputTreeTableView()
        throws Exception {

        StatOutputTreeTableView statView = null;
        LoadTestReportView reportView = getReportView();
        SimulationOutputView outputView = reportView.getSimOutputView();
        statView = outputView.getStatOutputTreeTableView();
        // Joined as in getStatOutputTableView, so the tree table view is selected when this
        // returns.
        Thread worker = outputView.selectView(statView.getTitle());
        if (worker != null) {
            worker.join();
        }

        return statView;
    }

    /**
     * Gets the DetailedReportView detailed report view for the
     * active LoadTestReportView instance.
     * @throws Exception If the reported view cannot be found.
     */
    public static DetailedReportView getDetailedReportView()
        throws Exception {

        // give the views time to initialize
        ReportViewsTestUtil.pause();

        // With its three pauses, this method always takes at least 9 s, plus any polling inside
        // getReportView.
        LoadTestReportView reportView = getReportView();

        SimulationOutput output = reportView.getOutput();
        LoadTestOutputViewConfig outViewConfig =
            (LoadTestOutputViewConfig)
            output.getViewConfiguration();

        // enable details for successful and failed hits
        outViewConfig.setHitGraphSelection(GraphTitles.HIT_SUCCESS, true);
        outViewConfig.setHitGraphSelection(GraphTitles.HIT_FAILURE, true);

        // pause to make sure that the model changes have been finished
        ReportViewsTestUtil.pause();

        SimulationOutputView outputView = reportView.getSimOutputView();

        // make sure this view is selected
        Thread worker =
            outputView.selectView(outputView.getRawOutputView().getTitle());
        if (worker != null) {
            worker.join();
        }

        ReportViewsTestUtil.pause();

        // The cast requires the raw output view of a load test report to be a DetailedReportView.
        // Any other type throws ClassCastException.
        DetailedReportView detailedView = (DetailedReportView)
            outputView.getRawOutputView();

        return detailedView;
    }

    /**
     * Gets the OutputFilterView for the DetailedReportView instance.
     * @throws Exception If the filter view cannot be found.
     */
    public static OutputFilterView getDetailedReportFilterView()
        throws Exception {

        // This adds a fourth 3 s pause after the three inside getDetailedReportView.
        DetailedReportView detailedView = getDetailedReportView();

        // pause to make sure that the model changes have been finished
        ReportViewsTestUtil.pause();

        // QUESTION: Where else are there filter views other than in
        // the detailed report?
        return (OutputFilterView) detailedView.getParentView()
            .getOutputView().getFilterView();
    }

    /**
     * Gets the DetailedReportTableView for the Individual Hits metric
     * in the DetailedReportView.
     *
     * @param errorsOnly
     *            If true, only error hits will be shown in the report table
     *            view.
     * @throws Exception
     *             If the table view cannot be found.
     */
    public static DetailedReportTableView getIndividualHitsTable(boolean errorsOnly)
        throws Exception {

        DetailedReportView detailedView = getDetailedReportView();
        DetailedReportGraphView graphView =
            detailedView.getGraphView();
        Point limits = new Point();
        limits.setLocation(0, Integer.MAX_VALUE);
        graphView.showHits(detailedView.getFilter());
        // Both ranges passed here span 0 to Integer.MAX_VALUE, so the table is narrowed only by
        // errorsOnly.
        graphView.showHitDetails(0.0,
                Integer.MAX_VALUE,  0.0, Integer.MAX_VALUE, errorsOnly);

        DetailedReportTableView tableView = detailedView.getTableView();
        return tableView;
    }

    /**
     * Gets the IndividualHitTableViewFactory for the DetailedReportTableView
     *  Individual Hits metric table view.
     *
     * @param errorsOnly
     *         If true, only error hits will be shown in the report table
     *         view.
     * @throws Exception
     *         IndividualHitTableViewFactory cannot be found.
     */
    public static IndividualHitTableViewFactory getIndividualHitsTableViewFactory(boolean errorsOnly)
        throws Exception {

        DetailedReportTableView tableView = getIndividualHitsTable(errorsOnly);
        IndividualHitTableViewFactory viewFactory = (IndividualHitTableViewFactory) tableView
            .getViewFactory();

        return viewFactory;
    }

    /**
     * Gets the DetailedReportTableView for the Errors metric
     *  in the DetailedReportView.
     *
     * @throws Exception
     */
    public static DetailedReportTableView getErrorsTable()
        throws Exception {

        DetailedReportView detailedView = getDetailedReportView();
        DetailedReportGraphView graphView =
            detailedView.getGraphView();
        Point limits = new Point();
        limits.setLocation(0, Integer.MAX_VALUE);

        // Point holds int coordinates, so Integer.MAX_VALUE is the largest upper bound it can
        // carry.
        graphView.showDetails(limits);
        DetailedReportTableView tableView = detailedView.getTableView();
        return tableView;
    }

    /**
     * Gets the TestErrorViewFactory  factory
     *  for the DetailedReportTableView for the Errors metric in the
     * DetailedReportView.
     *
     * @throws Exception
     */
    public static TestErrorViewFactory getErrorTableViewFactory()
        throws Exception {

        DetailedReportTableView tableView = getErrorsTable();
        TestErrorViewFactory viewFactory = (TestErrorViewFactory) tableView
            .getViewFactory();

        return viewFactory;
    }


//// QOS views

    /**
     * Gets the QOSOutputView for the active LoadTestReportView instance.
     * @throws Exception
     */
    public static QOSReportView getQOSOutputView() throws Exception {
        // pause to make sure that the model changes have been finished
       ReportViewsTestUtil.pause();

       LoadTestReportView reportView = getReportView();
       SimulationOutputView outputView = reportView.getSimOutputView();
       QOSReportView qosReportView = (QOSReportView) outputView.getQOSOutputView();
       // The worker returned by selectView is not joined, so the QOS view may still be switching
       // when it is returned.
       outputView.selectView(qosReportView.getTitle());
       return qosReportView;
   }

    //// Convenience methods

    /**
     * Selects the given profile in the filter view's profile chooser.
     */
    public static void selectFilterProfile(
            OutputFilterView filterView,
            final String profileName)
        throws Exception {

        final OutputFilterView.TestHelper testHelper =
            filterView.getTestHelper();
        final JComboBox profileChooser = testHelper.getProfileChooser();

        // Swing components are changed on the event dispatch thread. invokeAndWait also blocks
        // until the selection is applied, so the caller sees the new profile.
        SwingUtil.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                profileChooser.setSelectedItem(profileName);
            }
        });
    }

    public static void selectTestsInDetailedReport() throws Exception {
        DetailedReportView detailedReportView = getDetailedReportView();
        OutputFilterView filterView = (OutputFilterView)
            detailedReportView.getFilter();
        FilterTreeView filterTreeView =
            filterView.getFilterTreeView();
        FilterTreeView.TestHelper filterTreeTestHelper = filterTreeView
            .new TestHelper(filterTreeView);
        // Selects using whatever node selector the tree already has. Unlike
        // selectTestsRequestsInDetailedReport, this method sets none.
        filterTreeTestHelper.selectAllTests();
    }

    /**
     * Selects all tests and requests in the output filter tree.
     */
    public static void selectTestsRequestsInDetailedReport() throws Exception {
        DetailedReportView detailedReportView = getDetailedReportView();
        OutputFilterView filterView = (OutputFilterView)
            detailedReportView.getFilter();
        FilterTreeView filterTreeView =
            filterView.getFilterTreeView();
        // include requests when selecting tests
        filterTreeView.setFilterTreeTestNodeSelector(
            new FilterTreeNodeTestRequestSelector());
        // The request-including selector set above stays on the tree after this method returns.
        FilterTreeView.TestHelper filterTreeTestHelper = filterTreeView
            .new TestHelper(filterTreeView);
        filterTreeTestHelper.selectAllTests();
    }

    public static ApplyableConfigurationNodePanel getQOSMetricNodePanel()
        throws Exception {

        QOSReportView qosReportView = getQOSOutputView();
        QOSView qosView = qosReportView.getQOSView();
        QOSDetailsView qosDetailsView =
            qosView.selectQOSDetailsView();
        MetricConfigurationView metricConfigView =
            qosDetailsView.getMetricConfigurationView();
        return metricConfigView.getNodePanel();
    }

    /**
     * Wait for the GUI to complete operations in the main thread.
     */
    public static void pause() {
        // A fixed 3000 ms sleep rather than a wait on a condition. Every call adds 3 s to a test.
        ThreadUtil.sleep(3000);
    }
}
