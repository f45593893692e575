/*
 * Shows a load test's detailed report as a Swing panel. The constructor starts a worker thread
 * that loads every single hit from the raw output. The worker then hands the building of a tabbed
 * pane to SwingUtil, which adds a graph tab, a histogram tab (only when hits were loaded) and a
 * table tab. Switching tabs changes which filter container is active in the shared group, and
 * enables or disables the parent's filters. Filter requests go to the graph or histogram view for
 * the selected tab, and long actions run on their own thread, with a progress dialog when the
 * output is large.
 */
package webtool.loadtest.sim.view;

import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.raw.FileRawOutput;
import com.ellelia.simulator.output.raw.RawOutput;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.simulator.output.raw.SingleOutputFilter;
import com.ellelia.simulator.output.view.FilterableView;
import com.ellelia.simulator.output.view.RawOutputView;
import com.ellelia.simulator.output.view.filter.FilterTreeViewContainer;
import com.ellelia.simulator.output.view.filter.FilterTreeViewContainerGroup;
import com.ellelia.simulator.output.view.filter.FilterView;
import com.ellelia.simulator.output.view.filter.OutputFilterView;
import com.ellelia.simulator.view.PopupMenuChainLink;
import com.ellelia.starter.view.ObjectRunnable;
import com.ellelia.starter.view.ProgressAction;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.StickyDirectoryManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

public class DetailedReportView extends RawOutputView
    implements PopupMenuChainLink, FilterableView {
    private static final String CSV_EXTENSION = "csv"; //$NON-NLS-1$
    private static final String DOT = "."; //$NON-NLS-1$
    private static final String STR_CSV_FILES = WebtoolConstants.get("csv.files"); //$NON-NLS-1$
    private static final String STR_DETAILED_REPORT = WebtoolConstants.get("detailed.report"); //$NON-NLS-1$
    private static final String STR_GRAPH = WebtoolConstants.get("graph"); //$NON-NLS-1$
    private static final String STR_HISTO = WebtoolConstants.get("histogram"); //$NON-NLS-1$
    private static final String STR_TABLE = WebtoolConstants.get("table"); //$NON-NLS-1$
    private static final String STR_LOADING_DATA = WebtoolConstants.get("loading.data"); //$NON-NLS-1$
    private static final String STR_LOADING_REPORT_DATA =
    	                                                  WebtoolConstants.get("loading.report.data"); //$NON-NLS-1$

    /**
     * The progress thresholds: more than 300 snapshots or more than 1500 failures brings up graph
     * progress, and more than 5 failures brings up table progress.
     */
    private static final int GRAPH_POINT_PROGRESS_LIM = 300;
    private static final int GRAPH_FAILURE_LIM = 1500;
    private static final int TABLE_FAILURE_LIM = 5;
    /**
     * Supplies the simulation output view, whose filter view and current filter the tabs and
     * getFilter use.
     */
    protected LoadTestReportView parentView;
    protected DetailedReportGraphView graphView;
    protected DetailedReportHistogram histoView;
    protected DetailedReportTableView tableView;
    protected FilterTreeViewContainer graphViewContainer;
    protected FilterTreeViewContainer histoViewContainer;
    /**
     * Shared by the graph and histogram containers, so at most one of them is the active target
     * for the filter tree at any time.
     */
    protected FilterTreeViewContainerGroup viewContainerGroup =
        new FilterTreeViewContainerGroup();
    /**
     * Stays null when no parent link is set, and getPopupMenu then builds an empty menu.
     */
    protected PopupMenuChainLink parentPopupMenuLink;
    /**
     * Starts empty and is replaced by the single hits that the worker in addViews loads.
     */
    protected Vector singleOutputs = new Vector();
    /**
     * Null until createDataView runs on the worker's task, so the filterable checks and
     * applyFilter need the data view to have been added first.
     */
    protected JTabbedPane tabs;

    /**
     * The layout and both containers must exist before addViews, because the worker's task fills
     * the containers and adds the tabs to this panel.
     */
    public DetailedReportView(SimulationOutput simOutput,
                              LoadTestReportView parentView) {
        super(simOutput);
        this.parentView = parentView;
        setLayout(new BorderLayout());
        graphViewContainer = new FilterTreeViewContainer(null, null,
                                                         viewContainerGroup);
        histoViewContainer = new FilterTreeViewContainer(null, null,
                                                         viewContainerGroup);
        addViews();
    }

    public LoadTestReportView getParentView() {
        return parentView;
    }

    public String getTitle() {
        return STR_DETAILED_REPORT;
    }

    public DetailedReportGraphView getGraphView() {
        return graphView;
    }

    public DetailedReportHistogram getHistogramView() {
        return histoView;
    }

    public DetailedReportTableView getTableView() {
        return tableView;
    }

    protected void addViews() {
        Thread worker = new Thread(new Runnable() {

                public void run() {
                    try {
                        // If the load is interrupted, singleOutputs keeps its initial empty
                        // Vector, so no histogram tab is added and the graph view is told there
                        // are no hits.
                        singleOutputs = getSingleHits(null);
                    }
                    catch (InterruptedException ie) {}
                    // The components are built in a task handed to SwingUtil, not on the worker
                    // thread, and only after the hits are known, because the tab set depends on
                    // their count.
                    SwingUtil.invokeSoonest(new Runnable() { // append the data view

                            public void run() {
                                add(createDataView(), BorderLayout.CENTER);
                            }
                        });
                }
            });
        worker.start();
    }

    protected Component createDataView() {
        tabs = new JTabbedPane();
        tableView = new DetailedReportTableView(this);
        tableView.setParentPopupMenuLink(this);
        histoView = new DetailedReportHistogram(output, this);
        histoView.setParentPopupMenuLink(this);
        histoViewContainer.setView(histoView);
        viewContainerGroup.addViewContainer(histoViewContainer);
        // The flag tells the graph view whether any single hits were loaded. It uses the same test
        // that decides whether the histogram tab is added.
        graphView = new DetailedReportGraphView(output, this,
                                                singleOutputs.size() > 0);
        graphView.setParentPopupMenuLink(this);
        graphViewContainer.setView(graphView);
        viewContainerGroup.addViewContainer(graphViewContainer);
        // The graph tab is added first and so is selected at the start, which is why its filter
        // tree is shown from the outset.
        graphViewContainer.showFilterView(true);
        tabs.addTab(STR_GRAPH, graphViewContainer);
        if (singleOutputs.size() > 0) {
            tabs.addTab(STR_HISTO, histoViewContainer);
        }
        tabs.addTab(STR_TABLE, tableView);
        tabs.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    FilterView filterView = parentView.getSimOutputView().
                        getFilterView();
                    if (tabs.getSelectedComponent() ==
                        histoViewContainer) {
                        // A null histogram means it has not been built yet, so the current view is
                        // filtered once before the histogram container becomes active.
                        if (histoView.getHistogramView() == null) {
                            parentView.getSimOutputView().filterCurrentView();
                        }
                        viewContainerGroup.setActiveViewContainer(
                            histoViewContainer);
                        filterView.enableAllFilters();
                    }
                    else if (tabs.getSelectedComponent() ==
                             graphViewContainer) {
                        viewContainerGroup.setActiveViewContainer(
                            graphViewContainer);
                        filterView.enableAllFilters();
                    }
                    else {
                        // The table tab has no filter container, so the group is cleared and every
                        // filter is disabled while it is shown.
                        viewContainerGroup.setActiveViewContainer(null);
                        filterView.disableAllFilters();
                    }
                }
            });
        return tabs;
    }

    // PopupMenuChainLink method
    public JPopupMenu getPopupMenu(Hashtable args) {
        // Child views name this panel as their parent link, so menu requests pass up the chain to
        // the top link. Only that top link, with no parent, makes a fresh menu.
        JPopupMenu popup = null;
        if (parentPopupMenuLink != null) {
            popup = parentPopupMenuLink.getPopupMenu(args);
        }
        else {
            popup = new JPopupMenu();
        }
        return popup;
    }

    public void setParentPopupMenuLink(PopupMenuChainLink parentLink) {
        parentPopupMenuLink = parentLink;
    }

    /**
     * The instance, profile and output checks all give the same answer: true on the graph or
     * histogram tab, false on the table tab.
     */
    public boolean isInstanceFilterable() {
        if (tabs.getSelectedComponent() != tableView) {
            return true;
        }
        return false;
    }

    public boolean isProfileFilterable() {
        if (tabs.getSelectedComponent() != tableView) {
            return true;
        }
        return false;
    }

    public boolean isOutputFilterable() {
        if (tabs.getSelectedComponent() != tableView) {
            return true;
        }
        return false;
    }

    public Thread applyFilter(OutputFilter outputFilter) {
        // Stays null when the table tab is selected, so callers get no thread to follow in that
        // case.
        Thread actionThread = null;
        if (tabs.getSelectedComponent() == graphViewContainer) {
            actionThread = graphView.filterChanged(outputFilter);
        }
        else if (tabs.getSelectedComponent() == histoViewContainer) {
            actionThread = histoView.filterChanged(outputFilter);
        }
        return actionThread;
    }

    public OutputFilter getFilter() {
        return parentView.getSimOutputView().getFilter();
    }

    public RawOutputFilter getRawOutputFilter(OutputFilter outputFilter,
                                              Map map) {
        // Wraps the output filter and its map in a SingleOutputFilter, which getSingleHits can
        // take as its argument.
        return new SingleOutputFilter(outputFilter, map);
    }

    public Vector getSingleHits(RawOutputFilter filter) throws
        InterruptedException {
        RawOutput rawOut = output.getRawOutput();
        Vector hits = null;
        // A null filter loads all single outputs, and any other filter loads only the matching
        // ones. The results are cast to Vector.
        if (filter != null) {
            hits = (Vector)rawOut.getSingleOutputs(filter, 0);
        }
        else {
            hits = (Vector)rawOut.getAllSingleOutputs(0);
        }
        return hits;
    }

    public Vector getSingleOutputs() {
        return singleOutputs;
    }

    public JTabbedPane getTabs() {
        return tabs;
    }

    /**
     * Returns null when the user cancels or the file cannot be opened, and otherwise an open
     * writer that the caller must close.
     */
    public Writer getCSVFileWriter() {
        StickyDirectoryManager manager =
            (StickyDirectoryManager)AppFeatureProvider.getAppFeature(StickyDirectoryManager.class);
        BufferedWriter out = null;
        JFileChooser chooser = null;
        if (manager != null) {
            chooser = new JFileChooser(manager.getStickyDirectory());
        }
        else {
            chooser = new JFileChooser();
        }
        ExtensionFileFilter csv = new ExtensionFileFilter(CSV_EXTENSION, STR_CSV_FILES);
        chooser.addChoosableFileFilter(csv);
        if (chooser.showSaveDialog(WebtoolApp.getWebtoolApp().getConsole()) ==
            JFileChooser.APPROVE_OPTION) {
            try {
                File file = chooser.getSelectedFile();
                // The sticky directory is updated before the file is opened, so it changes even
                // when opening fails.
                if (manager != null) {
                    manager.setStickyDirectory(file.getParent());
                }
                // The check ignores case: "report" becomes "report.csv", while "Report.CSV" is
                // kept as typed.
                if (!file.getName().toLowerCase().endsWith(".csv")) { //$NON-NLS-1$
                    file = new File(file.getParentFile(),
                                    file.getName() + DOT + CSV_EXTENSION);
                }
                out = new BufferedWriter(new FileWriter(file));
            }
            catch (IOException e) {
                AppLogger.logException(e);
            }
        }
        return out;
    }

    protected boolean shouldShowGraphProgress() {
        boolean showProgress = output.getRawOutput().
                               getSnapshotCount() > GRAPH_POINT_PROGRESS_LIM;
        // Either limit turns progress on. For example, 301 snapshots with no failures is enough.
        // The following line then turns it off again whenever there is no app console.
        showProgress |= output.getTotalFailureCount() > GRAPH_FAILURE_LIM;
        showProgress &= (WebtoolApp.getAppConsole() != null);
        return showProgress;
    }

    protected boolean shouldShowTableProgress() {
        // This check does not look at the console. For example, 6 failures shows table progress
        // while 5 does not.
        boolean showProgress = output.getTotalFailureCount() > TABLE_FAILURE_LIM;
        return showProgress;
    }

    protected boolean shouldShowLoadingProgress() {
        if (shouldShowGraphProgress() || shouldShowTableProgress()) {
            return true;
        }
        return false;
    }

    protected Thread runAction(final ObjectRunnable runnable) {
        ProgressAction progress = null;
        if (shouldShowLoadingProgress()) {
            // One progress action serves both kinds of loading. Each listener list is cleared
            // before it is added, so only the current action receives progress events.
            progress = new ProgressAction(runnable, STR_LOADING_DATA, STR_LOADING_REPORT_DATA);
            if (shouldShowTableProgress()) {
                // The table listener is registered with TestErrorViewFactory and the graph
                // listener with FileRawOutput, each only when its own threshold is exceeded.
                TestErrorViewFactory.removeAllProgressListeners();
                TestErrorViewFactory.addProgressListener(progress);
            }
            if (shouldShowGraphProgress()) {
                FileRawOutput.removeAllProgressListeners();
                FileRawOutput.addProgressListener(progress);
            }
        }
        return runAction(runnable, progress);
    }

    protected Thread runAction(final ObjectRunnable runnable, ProgressAction progress) {
        Thread actionThread = null;
        // With progress, starting the dialog on the console creates the action thread, which is
        // then returned.
        if (progress != null) {
            progress.start(WebtoolApp.getWebtoolApp().getConsole());
            actionThread = progress.getActionThread();
        }
        else { // no progress, run on a separate thread anyway
            // Without progress, the runnable still runs off the caller's thread with a null
            // argument. Any exception is logged, not passed to the caller.
            actionThread = (new Thread(new Runnable() {
                public void run() {
                    try {
                        runnable.run(null);
                    }
                    catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            }));
            actionThread.start();
        }
        return actionThread;
    }

    public void setOutputFilterView(OutputFilterView filterView) {
        // The graph container is made active to match the graph tab that createDataView selects
        // first.
        viewContainerGroup.setFilterTreeView(filterView.getFilterTreeView());
        viewContainerGroup.setActiveViewContainer(graphViewContainer);
    }

    public void showFilterTreeView(boolean show) {
        // Both containers are switched, so the histogram keeps the same filter tree visibility
        // when its tab is chosen later.
        graphViewContainer.showFilterView(show);
        histoViewContainer.showFilterView(show);
    }
}
