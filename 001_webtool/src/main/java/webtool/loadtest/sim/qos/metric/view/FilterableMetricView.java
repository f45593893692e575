/*
 * A Swing view for one metric that lets the user narrow the metric with filters, shown either as a
 * filter tree (OutputFilterView) or as a flat panel of choosers (OutputFiltersPanel). The
 * constructor calls init, which picks one of the two from the parent simulation output.
 * addNotesComponents later stacks that filter view above a notes pane in a borderless split pane.
 * This view observes whichever filter view it built, and update copies the user's selection back
 * into the FilterableMetric and rebuilds the tooltip. In reporting mode the filter data comes from
 * the simulation output provider two branches up; otherwise it comes from the current simulator
 * configuration.
 */
package webtool.loadtest.sim.qos.metric.view;

import com.ellelia.simulator.SimulationOutputProvider;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.FilterableView;
import com.ellelia.simulator.output.view.OutputFiltersPanel;
import com.ellelia.simulator.output.view.filter.FilterTreeView;
import com.ellelia.simulator.output.view.filter.OutputFilterView;
import com.ellelia.simulator.output.view.filter.OutputFilterViewConfig;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.Branch;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import webtool.loadtest.sim.LoadTestUtil;
import webtool.loadtest.sim.qos.metric.FilterableMetric;
import webtool.loadtest.sim.util.PathElementTreeBuilder;
import webtool.loadtest.sim.view.filter.FilterTreeNodeSelectorFactory;

public abstract class FilterableMetricView extends MetricView implements Observer, FilterableView{

	private static final String STR_APPLIES_TO = ResourceBundleManager.getString("applies.to"); //$NON-NLS-1$
	private static final String STR_FILTERS = ResourceBundleManager.getString("filters"); //$NON-NLS-1$	

	/**
	 * Stays null unless initTreeView builds it, so every use checks for null. oldFilterView, by
	 * contrast, starts as an empty panel, so getSelected*, refresh and setEnabled can call it even
	 * when the tree is the one shown.
	 */
	protected OutputFilterView filterView;
	
	// flat filter panel (instances, profiles, tests choosers)
	protected OutputFiltersPanel oldFilterView = new OutputFiltersPanel(); 
	
	
	public FilterableMetricView( FilterableMetric metric, Branch parent )
	{
		super(metric, parent);
		// The metric field is set only after super and the field initializers have run, so init
		// and metric() see the FilterableMetric.
		this.metric = metric;	
		init(metric);
	}

	//------------------------------------------
	//
	//  INITIALIZATION
	//
	//------------------------------------------
	
	/**
	 * Uses the tree filter view unless the parent output has no runnable output paths,
	 * in which case the flat filter view is used.
	 * */
	protected void init(FilterableMetric metric) 
	{
		// A missing output falls back to the tree. An output whose helper reports no runnable
		// output paths gets the flat choosers instead.
		SimulationOutput output = metric.getParentSimulationOutput();
		if (output != null)
		{
			if (output.getSimulationOutputHelper().hasRunnableOutputPaths())
			{
				initTreeView(metric);
			}
			else
			{
				initFlatView(metric);
			}
		}
		else
		{
			initTreeView(metric);
		}
	}
	
	/**
	 * Initialize tree view version of Filtrable Metric view
	 * */
	protected void initTreeView(FilterableMetric metric)
	{
		final OutputFilterView.LAYOUT layout = OutputFilterView.LAYOUT.TREE_OPTIONAL;
    	
		OutputFilterViewConfig viewConfig = metric.getFilterConfig();
		
		// The path builder is passed only when output filtering is enabled. This class always
		// returns true, but subclasses may override isOutputFilterable.
		PathElementTreeBuilder pathBuilder = (isOutputFilterable()) ? new PathElementTreeBuilder() : null;		
		
		if (isReporting())
		{
			// If this provider is null, filterView stays null and addNotesComponents shows the
			// default empty flat panel instead.
			SimulationOutputProvider soProvider = (SimulationOutputProvider)parent.getParentBranch();
			
			if (soProvider != null)
			{
				SimulationOutput output = soProvider.getOutput();
				filterView = new OutputFilterView(viewConfig, null, output, null, pathBuilder, null, layout);		
				
				FilterTreeView filterTreeView = filterView.getFilterTreeView();
				if (filterTreeView != null)
				{
		        	// Each node kind gets a selector built from the same output. The sub-test slot
		        	// receives the test-request selector.
		        	final FilterTreeNodeSelectorFactory selectorFactory = new FilterTreeNodeSelectorFactory();					
					filterTreeView.setFilterTreeDefaultNodeSelector(selectorFactory.getFilterTreeDefaultNodeSelector(output));
					filterTreeView.setFilterTreeTestNodeSelector(selectorFactory.getFilterTreeTestNodeSelector(output));
					filterTreeView.setFilterTreeTestSuiteNodeSelector(selectorFactory.getFilterTreeTestSuiteNodeSelector(output));
					filterTreeView.setFilterTreeSubTestNodeSelector(selectorFactory.getFilterTreeTestRequestNodeSelector(output));
					// With default selection on, every test is ticked and the tree's view config
					// is updated to match.
					if(viewConfig.getFilterTreeViewConfig().isDefaultSelection())
					{
						filterTreeView.selectAllTests();
						filterTreeView.updateTreeViewConfig();
					}
				}
			}
		}
		else
		{
			// Outside reporting there is no output yet, so the tree and its selectors are built
			// from the live simulator configuration.
			SimulatorConfiguration config = SimulatorConfiguration.getCurrentConfiguration();						
			filterView = new OutputFilterView(viewConfig, config, null, null, pathBuilder, null, layout);
			
			FilterTreeView treeFilter = filterView.getFilterTreeView();
			if( treeFilter != null ) {
				final FilterTreeNodeSelectorFactory selectorFactory = new FilterTreeNodeSelectorFactory();
				
				treeFilter.setFilterTreeDefaultNodeSelector(selectorFactory.getFilterTreeDefaultNodeSelector(config));

				treeFilter.setFilterTreeTestNodeSelector(selectorFactory.getFilterTreeTestNodeSelector(config));
			
				treeFilter.setFilterTreeTestSuiteNodeSelector(selectorFactory.getFilterTreeTestSuiteNodeSelector(config));
				treeFilter.setFilterTreeSubTestNodeSelector(selectorFactory.getFilterTreeTestRequestNodeSelector(config));
				
				if(viewConfig.getFilterTreeViewConfig().isDefaultSelection()){
					treeFilter.selectAllTests();
					treeFilter.updateTreeViewConfig();
				}
			}
		}
		
		if (filterView != null)
		{
			// The observer is registered last, so selections made during setup above are not
			// delivered to update.
			filterView.addObserver(this);
		}
	}
	
	/**
	 * Initialize flat version (combo boxes for instances, profiles, tests) of Filtrable Metric view
	 * */	
	protected void initFlatView(FilterableMetric metric)
	{
		Vector<String> instanceIDs = new Vector<String>();
		Vector<String> profileIDs = new Vector<String>();
		Hashtable<String, String> testsMap = new Hashtable<String, String>();
		
		getData(instanceIDs, profileIDs, testsMap);
		
		
		// Replaces the empty panel from the field initializer with one filled from current data.
		oldFilterView = new OutputFiltersPanel(instanceIDs, profileIDs, testsMap);	
		
		// Preselects the instance, test and profile already stored on the metric, so reopening the
		// view shows the earlier choice.
		oldFilterView.setSelectedInstanceID( metric.getInstanceID() );
		oldFilterView.setSelectedOutputID( metric.getOutputID() );
		oldFilterView.setSelectedProfileID( metric.getProfileID() );
		oldFilterView.addObserver( this );
		oldFilterView.enableControls( this );
		
		//To have refresh lists for every popup, refresh data in mouse enter event
		oldFilterView.addMouseListener(new MouseAdapter()
		{
			// Re-reads the data on each mouse entry, so the choosers list instances, profiles and
			// tests added since the panel was built.
			public void mouseEntered(MouseEvent e){					
           		   refresh();
               }
        });
	}
	
	protected void addNotesComponents( GridBagLayout bag1, GridBagConstraints c1 ) 
	{
		// Puts the panel on a new row below the previous one, spanning all columns and taking the
		// spare vertical space.
		c1.gridx = 0;
		c1.gridy += 1;
		c1.weighty = 1;
		c1.insets.left = 0;
		c1.insets.bottom = 6;
		c1.gridwidth = GridBagConstraints.REMAINDER;
		
		JScrollPane notesPane = new JScrollPane();
		// Fixes the notes pane's preferred height at 100 pixels and keeps its default width.
		notesPane.setPreferredSize( new Dimension(notesPane.getPreferredSize().width, 100) );
		
		processEvents( notesPane );
		notesPane.setBorder( new TitledBorder(STR_NOTES) );
		notesPane.getViewport().add( notesArea );
		
		JComponent panel = null;
		
		if (filterView != null) {
		    filterView.setBorder(new TitledBorder(STR_FILTERS)); //$NON-NLS-1$			
			
			JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, filterView, notesPane);

			// The tree gets 90% of any extra height when output filtering is on. With a weight of
			// 0, the notes pane takes all of it.
			double resizeWeight = (isOutputFilterable()) ? 0.9D : 0.D;

			configureSplitPane(splitPane, resizeWeight);
			
			panel = splitPane;
		} else if (oldFilterView != null) {
			oldFilterView.setBorder(new TitledBorder(STR_FILTERS));
			
			JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, oldFilterView, notesPane);

			// The flat choosers need little room, so they get only 10% of the extra height.
			configureSplitPane(splitPane, 0.1D);
			
			panel = splitPane;
		} else {
			panel = new JPanel(new BorderLayout());
			((JPanel)panel).add(notesPane, BorderLayout.CENTER);
		}
		
		bag1.setConstraints(panel, c1);
		add(panel, c1);
	}	

	
	/**
	 * Common split pane configuration: sets the resize weight and removes the divider and pane borders.
	 * */
	protected void configureSplitPane(JSplitPane splitPane, double resizeWeight){
		// The resize weight is the share of extra space given to the top component: 0 gives it all
		// to the bottom, 1 gives it all to the top.
		splitPane.setResizeWeight(resizeWeight);
		
		// The divider's setBorder is a no-op, so no border the UI tries to install on it is ever
		// drawn.
		splitPane.setUI(new BasicSplitPaneUI() 
		{
		    public BasicSplitPaneDivider createDefaultDivider() 
		    {
		    	return new BasicSplitPaneDivider(this) 
		    	{            
		    	    public void setBorder(Border b) {}
		    	};
		    }
		});
		
		splitPane.setBorder(null);			
	}
	
	
	//------------------------------------------
	//
	//  PUBLIC METHODS
	//
	//------------------------------------------

	/**
	 * Public accessable method to refresh profiles, instances and tests data in the flat filter panel
	 * */
	public void refresh() {
		Vector<String> instanceIDs = new Vector<String>();
		Vector<String> profileIDs = new Vector<String>();
		Hashtable<String, String> testsMap = new Hashtable<String, String>();

		// getData refills the lists in place. Each chooser is then refilled, which affects only
		// the flat panel.
		getData(instanceIDs, profileIDs, testsMap);
		oldFilterView.fillInstanceChooser( instanceIDs );
		oldFilterView.fillProfileChooser( profileIDs );	
		oldFilterView.fillOutputChooser( testsMap );
	}
	
	/**
	 * Auxiliary method to get profiles, instances and tests data from reporting mode or simulation
	 * @param instanceIDs - instances container
	 * @param profileIDs - profiles container
	 * @param testsMap - tests container
	 * */
	private void getData(Vector<String> instanceIDs, Vector<String> profileIDs, Hashtable<String, String> testsMap){
		
		// The containers are emptied first, so repeated calls replace earlier entries rather than
		// adding to them.
		instanceIDs.removeAllElements();
		profileIDs.removeAllElements();
		testsMap.clear();
		
		//get current data
		if ( isReporting() ) {
			SimulationOutputProvider soProvider = (SimulationOutputProvider)parent.getParentBranch();
			
			if ( soProvider != null ) {
				// Instance and profile IDs are added only when the provider has an output, while
				// the tests map is always requested.
				if(soProvider.getOutput() != null){
					instanceIDs.addAll( soProvider.getOutput().getInstanceIDs() );
					profileIDs.addAll( soProvider.getOutput().getProfileIDs() );					
				}
				testsMap.putAll( LoadTestUtil.getTestsMap(soProvider.getOutput()) );
			}
		} else {
			SimulatorConfiguration config = SimulatorConfiguration.getCurrentConfiguration();			
			instanceIDs.addAll( config.getInstanceIDs() );
			// Only enabled profiles are offered. Instances and tests are taken unfiltered.
			profileIDs.addAll( config.getEnabledProfileIDs() );
			testsMap.putAll( LoadTestUtil.getTestsMap(config) );
		}
	}	
	
	/**
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update( Observable o, Object arg )
	{
		// Runs the base class handling first, then interprets arg as the filter view that changed.
		super.update(o, arg);

		// The flat panel copies its three separate selections, while the tree view hands over its
		// whole view config.
		if (arg instanceof OutputFiltersPanel) {
			metric().setProfileID( ((OutputFiltersPanel)arg).getSelectedProfileID() );
			metric().setInstanceID( ((OutputFiltersPanel)arg).getSelectedInstanceID() );
			metric().setOutputID( ((OutputFiltersPanel)arg).getSelectedOutputID() );
		} else if (arg instanceof OutputFilterView) {
			OutputFilterView ofView = (OutputFilterView) arg;
			metric().setFilterConfig(ofView.getViewConfig());
		}
		
		// Rebuilt after the metric is updated, so the tip shows the new selection.
		setToolTipText();
	}
	
	/**
	 * Returns a constant true. Subclasses may override it and the next two methods to turn off a
	 * kind of filtering.
	 */
	public boolean isInstanceFilterable() {
		return true;
	}
	
	public boolean isProfileFilterable() {
		return true;
	}
	
	public boolean isOutputFilterable() {
		return true;
	}
	
	/**
	 * Does not start any filtering thread.
	 * @param filter output filter
	 * @return always null
	 */
	public Thread applyFilter(OutputFilter filter) {
		return null;
    }
    
	protected String generateFilterTip()
	{
		// Builds a two-row HTML table. For example, with nothing selected it shows the applies-to
		// label beside ALL_MACHINES, then ALL_PROFILES. The output ID is not shown.
		String tip = "<table>"; //$NON-NLS-1$
		
		tip += "<tr><td>"+STR_APPLIES_TO+"</td>"; //$NON-NLS-1$ //$NON-NLS-2$
		tip += "<td>"; //$NON-NLS-1$
		tip += getSelectedInstanceID()+"</td>"; //$NON-NLS-1$
		tip += "</tr>"; //$NON-NLS-1$
		
		tip += "<tr><td></td><td>"+getSelectedProfileID(); //$NON-NLS-1$
		tip += "</td></tr>"; //$NON-NLS-1$
		
		tip += "</table>"; //$NON-NLS-1$
		
		return tip;
	}
	
	protected String getSelectedInstanceID() {
		// A null selection, meaning none made, maps to the panel's "all" constant. The two getters
		// below follow the same rule.
		String instanceID = oldFilterView.getSelectedInstanceID();
		if( instanceID == null ) {
			instanceID = OutputFiltersPanel.ALL_MACHINES;
		}
		return instanceID;
	}
	
	protected String getSelectedProfileID() {
		String profileID = oldFilterView.getSelectedProfileID();
		if( profileID == null ) {
			profileID = OutputFiltersPanel.ALL_PROFILES;
		}
		return profileID;
	}	
	
	protected String getSelectedOutputID() {
		String outputID = oldFilterView.getSelectedOutputID();
		if( outputID == null ) {
			outputID = OutputFiltersPanel.ALL_TESTS;
		}
		return outputID;
	}
	
	public void setEnabled(boolean b) {
		// Both filter views follow the enabled state. Only on enable is enableControls called
		// again, so the panel can set its individual controls for this view.
		super.setEnabled(b);
		oldFilterView.setEnabled(b);
		if( filterView != null ) {
			filterView.setEnabled(b);
		}
		if( b ) {
			oldFilterView.enableControls( this );
		}
	}
	
	private FilterableMetric metric() {
		// Casting is valid because the constructor only accepts a FilterableMetric.
		return (FilterableMetric)metric;
	}

	/**
	 * NOTE: Method placed here to fit with interface FilterableView.
	 * @return filter view
	 * */
	public OutputFilterView getFilterView() {
		// Null when the flat layout is in use.
		return filterView;
	}
}
