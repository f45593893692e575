/*
 * Specialises the simulation output view for load-test reports by overriding each sub-view
 * factory. Each factory either builds a view wired to the owning LoadTestReportView's popup menu
 * (and, for some, to the sticky working directory) or returns null when the output lacks the
 * needed data. When a report cache exists, a refresh button closes the active report window and
 * re-reads the cache on a background thread. Otherwise the refresh path shows a cache-state
 * dialog. getOutputFilterView builds the filter tree and hands it to the detailed report view.
 * reportView is also the parent branch.
 */
package webtool.loadtest.sim.view;

import com.ellelia.app.App;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.cache.ReportDiskCache;
import com.ellelia.simulator.output.cache.view.ActiveReportStateView;
import com.ellelia.simulator.output.raw.NullRawOutput;
import com.ellelia.simulator.output.raw.RawOutput;
import com.ellelia.simulator.output.view.MessageOutputView;
import com.ellelia.simulator.output.view.OutputFiltersPanel;
import com.ellelia.simulator.output.view.OutputViewFactoryProvider;
import com.ellelia.simulator.output.view.QOSOutputView;
import com.ellelia.simulator.output.view.RawOutputView;
import com.ellelia.simulator.output.view.SimulationInfoView;
import com.ellelia.simulator.output.view.SimulationOutputView;
import com.ellelia.simulator.output.view.StatOutputTreeTableView;
import com.ellelia.simulator.output.view.StatOutputView;
import com.ellelia.simulator.output.view.filter.FilterTreeView;
import com.ellelia.simulator.output.view.filter.OutputFilterView;
import com.ellelia.simulator.output.view.filter.OutputFilterViewConfig;
import com.ellelia.simulator.util.WorkingDirectoryProvider;
import com.ellelia.simulator.view.PopupMenuChainLink;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.StickyDirectoryManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.LoadTestUtil;
import webtool.loadtest.sim.file.ReportFileOpener;
import webtool.loadtest.sim.util.PathElementTreeBuilder;
import webtool.loadtest.sim.view.filter.FilterTreeNodeSelectorFactory;
import webtool.loadtest.sim.view.treetable.ReportTreeTableViewFactoryProvider;

public class LoadTestOutputView extends SimulationOutputView implements Branch
{
	private static final String STR_REFRESH_ACTIVE_REPORT = ResourceBundleManager.getString("refresh.active.report");
	private static final String STR_ACTIVE_LOAD_TEST_REPORT =  WebtoolConstants.get("active.load.test.report");
	
	/**
	 * The owning report view: it supplies the standard popup menu entries and is returned as the
	 * parent branch.
	 */
	protected LoadTestReportView reportView;
	
	public LoadTestOutputView(LoadTestReportView reportView, SimulationOutput output, ReportDiskCache reportCache)
	{
		super(output, reportCache);
		this.reportView = reportView;
		// reportView is assigned before init runs, so anything init reaches through this class's
		// overrides sees it set.
		init();
	}
	
	/**
	 * Each call to getPopupMenu builds a fresh menu filled by reportView.addStandardMenu with the
	 * given args. setParentPopupMenuLink ignores its argument, so no parent link is consulted.
	 */
	protected PopupMenuChainLink getPopupMenuChainLink() {
	    return new PopupMenuChainLink() 
	    {
            public void setParentPopupMenuLink(PopupMenuChainLink parentLink) {
            }	        
            
            public JPopupMenu getPopupMenu(Hashtable args) {
                JPopupMenu menu = new JPopupMenu();
                reportView.addStandardMenu(menu, args);
                return menu;
            }
        };
	}
	
	/**
	 * Looks up StickyDirectoryManager on every call rather than caching it. When that feature is
	 * absent, getWorkingDirectory returns null and setWorkingDirectory does nothing.
	 */
	protected WorkingDirectoryProvider getWorkingDirectoryProvider() {
        return new WorkingDirectoryProvider() {

            public String getWorkingDirectory() {
                StickyDirectoryManager manager = (StickyDirectoryManager)AppFeatureProvider.getAppFeature(StickyDirectoryManager.class);
                if ( manager != null ) {
                    return manager.getStickyDirectory();
                }
                return null;
            }

            public void setWorkingDirectory(String dir) {
                StickyDirectoryManager manager = (StickyDirectoryManager)AppFeatureProvider.getAppFeature(StickyDirectoryManager.class);
                if ( manager != null ) {
                    manager.setStickyDirectory(dir);
                }
            }
        };
	}
	
	protected StatOutputView createStatOutputView()
	{
		// Same statistics view, but it swaps in ReportViewFactoryProvider for each profile output
		// and filter.
		StatOutputView sow = new StatOutputView(this.output, this) 
					{
						protected OutputViewFactoryProvider getViewFactoryProvider(ProfileOutput po, OutputFilter filter){
							return new ReportViewFactoryProvider(po, output,filter);			
						}
					};
		sow.setParentPopupMenuLink(getPopupMenuChainLink());
        sow.setWorkingDirectoryProvider(getWorkingDirectoryProvider());
		return sow;
	}
	
	protected StatOutputTreeTableView createStatOutputTreeTableView()
	{
	    // When the tree format is unsupported this returns null, so no tree-table view is made.
	    if(supportsTreeFormat())
	    {
	        StatOutputTreeTableView sow = new StatOutputTreeTableView(this.output, this){
	            protected OutputViewFactoryProvider getViewFactoryProvider(ProfileOutput po, OutputFilter filter){
                    return new ReportTreeTableViewFactoryProvider(po, output,filter);           
	            }
            };
	        
	        sow.setParentPopupMenuLink(getPopupMenuChainLink());
	        sow.setWorkingDirectoryProvider(getWorkingDirectoryProvider());
	        return sow;
	    }
	    return null;

	}
	
	protected RawOutputView createRawOutputView()
	{
		RawOutput ro = output.getRawOutput();
		// Raw-data views are made only for a real raw output: a null value or a NullRawOutput both
		// yield null.
		if (ro != null && !(ro instanceof NullRawOutput)) {
			DetailedReportView drw = new DetailedReportView(output, reportView);
			drw.setParentPopupMenuLink(getPopupMenuChainLink());
			
			return drw;
		}
		 
		return null;
	}
	
	protected QOSOutputView createQOSOutputView()
        {
                RawOutput ro = output.getRawOutput();
                // Uses the same raw-output test as createRawOutputView, so the QOS view exists
                // exactly when the detailed view does.
                if(ro != null && !(ro instanceof NullRawOutput))
                {
			QOSReportView view = new QOSReportView(output, reportView);
			view.setParentPopupMenuLink(getPopupMenuChainLink());
                	return view;
                }
                return null;
        }
	
	protected MessageOutputView createMessageOutputView()
	{
		MessageOutputView mow = new MessageOutputView(this.output);
		mow.setParentPopupMenuLink(getPopupMenuChainLink());
        mow.setWorkingDirectoryProvider(getWorkingDirectoryProvider());
		return mow;
	}
	
	protected SimulationInfoView createSimulationInfoView()
	{
		// An empty descriptor yields no info view.
		if (!output.getDescriptor().isEmpty()){
			LoadTestInfoView view = new LoadTestInfoView(reportView, output.getDescriptor());
			view.setParentPopupMenuLink(getPopupMenuChainLink());
            return view;
		}
		return null;
	}

	public void refreshReportFromCache() {
	    
	    // Recovery is attempted only when a cache is present and reports that it can recover.
	    if ( (reportCache != null) && reportCache.canRecover() ) {
	        final Console console = WebtoolApp.getWebtoolApp().getConsole();
	        ResultWindowManager rwm = console.getResultWindowManager();
	        // This local shadows the reportView field. It is the console window titled as the
	        // active load-test report, closed first so the recovered report can take that title
	        // again.
	        ResultWindow reportView = rwm.getWindow(STR_ACTIVE_LOAD_TEST_REPORT);
	        if ( reportView instanceof LoadTestReportView ) {
	            ((LoadTestReportView)reportView).closeUnconditionaly();
	        }
	        // Recovery runs off the calling thread so reading the cache does not block the
	        // button's event handling.
	        new Thread( new Runnable() {
	            public void run() {
    	            SimulationOutput output = reportCache.recover(console);
    	            // A null result means nothing was recovered, and no report is opened.
    	            if ( output != null ) {
    	                ReportFileOpener fileOpener = new ReportFileOpener(true);
    	                fileOpener.displayReport(output, reportCache, STR_ACTIVE_LOAD_TEST_REPORT);
    	            }   	            
	            }
	        } ).start();
	        
	    } else {
	        // Without a recoverable cache, the user gets the cache-state dialog instead.
	        ActiveReportStateView cacheStateView = new ActiveReportStateView();
	        cacheStateView.showDialog(this);
	    }
	    
	}	
	
	/**
	 * Links the QOS view to the info view. It expects both to have been created as QOSReportView
	 * and LoadTestInfoView, so raw output must be present and the descriptor non-empty.
	 */
	public void setup() {
	    ((QOSReportView)qosOutputView).addAdapter( (LoadTestInfoView) this.simulationInfoView);
	}
	
	public Branch getParentBranch() {
		return reportView;
	}
	
	protected JPanel getRefreshPanel()
	{
	    String NL_ICON_TITLE = "RefreshTool";
	    
	    JPanel refreshPanel = null;

	    // With no report cache there is nothing to refresh from, so this returns null and no
	    // button is made.
	    if ( reportCache != null ) {
            refreshPanel = new JPanel();        
            JButton refreshButton = new JButton(App.getApp().getIcon(NL_ICON_TITLE));
            refreshButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    refreshReportFromCache();
                               
                }            
            });
            refreshButton.setPreferredSize(new Dimension(22,22));
            refreshButton.setToolTipText(STR_REFRESH_ACTIVE_REPORT);
            refreshPanel.add(refreshButton);
	    }
        return refreshPanel;     
	}
	
    protected OutputFiltersPanel getOutputFiltersPanel()
    {
        // Built from the output's instance IDs, profile IDs and test map. This view observes it so
        // filter changes reach it.
        OutputFiltersPanel filtersPanel = new OutputFiltersPanel(output.getInstanceIDs(), output.getProfileIDs(), LoadTestUtil.getTestsMap(output));
        filtersPanel.addObserver(this);
        return filtersPanel;
    }
    
    /**
     * Get View for filter selection.
     */
    protected OutputFilterView getOutputFilterView()
    {
        OutputFilterViewConfig viewConfig = new OutputFilterViewConfig();

        PathElementTreeBuilder treeBuilder = new PathElementTreeBuilder();
        
        // Uses a PathElementTreeBuilder for the filter tree and a horizontal layout.
        OutputFilterView filterView = new OutputFilterView(viewConfig, null, this.output, this, treeBuilder, null, OutputFilterView.LAYOUT.HORIZONTAL);
        
        FilterTreeView filterTreeView = filterView.getFilterTreeView();
        if (filterTreeView != null) {
        	// Each tree level (default, test suite, test, request) gets its node selector from the
        	// factory for this output.
        	FilterTreeNodeSelectorFactory f = new FilterTreeNodeSelectorFactory();
			filterTreeView.setFilterTreeDefaultNodeSelector(f.getFilterTreeDefaultNodeSelector(output));
			filterTreeView.setFilterTreeTestSuiteNodeSelector(f.getFilterTreeTestSuiteNodeSelector(output));
			filterTreeView.setFilterTreeTestNodeSelector(f.getFilterTreeTestNodeSelector(output));
			filterTreeView.setFilterTreeSubTestNodeSelector(f.getFilterTreeTestRequestNodeSelector(output));
        }
        
        // Assumes rawOutputView is a DetailedReportView, which createRawOutputView makes only when
        // real raw output exists.
        DetailedReportView drw = (DetailedReportView)rawOutputView;
        drw.setOutputFilterView(filterView);
        
        return filterView;
    }

}
