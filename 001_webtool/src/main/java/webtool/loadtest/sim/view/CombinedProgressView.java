/*
 * Shows a live load-test progress chart that combines a fixed set of test statistics with one
 * series per available monitor counter, either standalone or as a tile inside a
 * ProgressViewContainer. init builds the series names and restores selection, scale, fill and
 * colors from the tile config when one exists, or else from ltViewConfig. It then creates the
 * graph and filters and replays earlier snapshots. update receives each LoadTestSnapshot, keeps a
 * filtered copy in a bounded stack and pushes its values to the graph on the Swing thread; when a
 * filter changes, it rebuilds all series from that stack. Legend and control panel layout depend
 * on whether a container is present and on its layout number.
 */
package webtool.loadtest.sim.view;

import com.ellelia.gui.PopupUtil;
import com.ellelia.monitor.Counter;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.deployable.DeployableMonitorWrapper;
import com.ellelia.monitor.jmx.JMXMonitor;
import com.ellelia.simulator.Instance;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.view.OutputFiltersPanel;
import com.ellelia.simulator.output.view.OutputFiltersPanelSelection;
import com.ellelia.simulator.output.view.filter.FilterTreeView;
import com.ellelia.simulator.output.view.filter.OutputFilterView;
import com.ellelia.simulator.output.view.filter.OutputFilterViewConfig;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.FixedSizeStack;
import com.ellelia.util.GraphPoint;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.LoadTestSnapshot;
import webtool.loadtest.sim.LoadTestUtil;
import webtool.loadtest.sim.util.PathElementTreeBuilder;
import webtool.loadtest.sim.view.filter.FilterTreeNodeSelectorFactory;
import webtool.loadtest.sim.view.progress.ProgressViewContainerConfig;
import webtool.loadtest.sim.view.progress.ProgressViewContainerLayout;
import webtool.loadtest.sim.view.progress.ProgressViewControlPanel;
import webtool.loadtest.sim.view.progress.ProgressViewLayoutConfig;
import webtool.loadtest.sim.view.progress.ProgressViewTileConfig;

/**
 * Series order matters throughout: indices 0 to baseParamCount-1 are the fixed statistics,
 * followed by one index per entry of monitorIDs in the same order. paramNames, the displayed-graph
 * flags and the graph data all share these indices.
 */
public class CombinedProgressView extends AbstractProgressView implements GraphTitles
{
  private static final String STR_LOG_SCALE = WebtoolConstants.get("log.scale");
  private static final String STR_TIME_SEC = WebtoolConstants.get("time.sec.1");
  private static final String STR_FILL_GRAPH_AREAS =
      WebtoolConstants.get("fill.graph.areas");
  private static final String STR_VIEW_OPTIONS =
      ResourceBundleManager.getString("view.options");
  private static final String STR_FILTERS = ResourceBundleManager.getString("filters");

  /**
   * Used both as the size of the snapshot stack and as the limit passed to each LoadTestGraph, so
   * history and plot are sized by the same number.
   */
  public static final int GRAPH_LIMIT = 100;

  /**
   * One MonitorID per monitor series, in the order the series names were appended in init; update
   * reads values through these to fill the indices after the fixed statistics.
   */
  protected Vector monitorIDs = new Vector();
  protected OutputFiltersPanel filtersPanel;
  protected OutputFilterView progressFilter;
  /**
   * Filtered copies of received snapshots, kept so a filter change can recompute every series
   * without new data; created with GRAPH_LIMIT as its size.
   */
  protected FixedSizeStack snapshots = new FixedSizeStack(GRAPH_LIMIT);

  protected GraphKeyExtractor keyExtractor;
  protected JPanel mainPanel;
  /**
   * Current legend component in the south of mainPanel; updateLegend removes it before building a
   * replacement, so it must be the component actually added.
   */
  protected JComponent paramsLegend;

  protected ProgressViewControlPanel controlPanel;

  /**
   * The container is null for a standalone view; most methods branch on it to choose the tile
   * config, popup menu, legend and control panel layout.
   */
  public CombinedProgressView(Simulator sim, ProgressViewContainer container)
  {
    super(null, sim);
    this.container = container;
  }

  /**
   * The parameter shadows the field: it is only the source of history to replay, while the view
   * keeps its own stack of copies. Must run before the view is used, because progressGraph,
   * paramNames, the filters and mainPanel are all created here.
   */
  public void init(FixedSizeStack snapshots)
  {
    keyExtractor = new GraphKeyExtractor();

    boolean highThroughput = false;

    // A single instance in exec mode 1 is enough to switch the whole view to the total/verified
    // statistic set.
    for (Enumeration e = sim.getInstances(); e.hasMoreElements();)
    {
      Instance instance = (Instance)e.nextElement();

      // exec mode 1 marks a high-throughput instance
      if (instance.getInfo().getExecMode().getValue() == 1)
      {
        highThroughput = true;
      }
    }

    Vector paramNamesVec = new Vector();

    if (highThroughput == false)
    {
      paramNamesVec.add(PARAM_TESTS_COMPLETED);
      paramNamesVec.add(PARAM_TESTS_STARTED);
      paramNamesVec.add(PARAM_TESTS_ERRORS);
      paramNamesVec.add(PARAM_VIRT_USERS);
      paramNamesVec.add(PARAM_MAX_TIME);
      paramNamesVec.add(PARAM_MIN_TIME);
      paramNamesVec.add(PARAM_AVG_TIME);
    }
    else
    {
      paramNamesVec.add(PARAM_TOTAL_TESTS_COMPLETED);
      paramNamesVec.add(PARAM_VERIFIED_TESTS_COMPLETED);
      paramNamesVec.add(PARAM_TOTAL_TESTS_STARTED);
      paramNamesVec.add(PARAM_TOTAL_VIRT_USERS);
      paramNamesVec.add(PARAM_VERIFIED_TESTS_ERRORS);
      paramNamesVec.add(PARAM_VERIFIED_MAX_TIME);
      paramNamesVec.add(PARAM_VERIFIED_MIN_TIME);
      paramNamesVec.add(PARAM_VERIFIED_AVG_TIME);
    }

    // Marks where monitor series start; used below to turn on only the monitor graphs.
    int baseParamCount = paramNamesVec.size();

    for (Iterator it = sim.getConfiguration().getMonitorContainer().getMonitors();
        it.hasNext();)
    {
      Monitor monitor = (Monitor)it.next();

      if (monitor.isAvailable())
      {
        for (Iterator iter = monitor.getCounters(); iter.hasNext();)
        {
          Counter counter = (Counter)iter.next();

          // Unavailable monitors and counters get neither a series name nor a MonitorID, which
          // keeps both lists aligned.
          if (counter.isAvailable())
          {
            // The label prefers the counter title and falls back to its ID when the title is null
            // or empty; the MonitorID below keeps both for the value lookup.
            String oidStr = "";

            if (counter.getTitle() == null || counter.getTitle().equals(""))
            {
              oidStr = counter.getID();
            }
            else
            {
              oidStr = counter.getTitle();
            }

            // JMX and deployable monitors are labelled by name instead of host, and the same name
            // is used as the lookup host below, so label and lookup key agree.
            String monitorTitle = monitor.getHost();

            if (monitor instanceof JMXMonitor)
            {
              monitorTitle = ((JMXMonitor)monitor).getName();
            }
            else if (monitor instanceof DeployableMonitorWrapper)
            {
              monitorTitle = ((DeployableMonitorWrapper)monitor).getName();
            }

            paramNamesVec.add(monitorTitle + " " + oidStr);
            MonitorID monitorID = new MonitorID();
            monitorID.host = monitor.getHost();

            if (monitor instanceof JMXMonitor)
            {
              monitorID.host = ((JMXMonitor)monitor).getName();
            }
            else if (monitor instanceof DeployableMonitorWrapper)
            {
              monitorID.host = ((DeployableMonitorWrapper)monitor).getName();
            }

            monitorID.oid = counter.getID();
            monitorID.title = counter.getTitle();
            monitorIDs.add(monitorID);
          }
        }
      }
    }

    ProgressViewTileConfig tileConfig = getTileConfig();
    boolean[] selection = new boolean[paramNamesVec.size()];

    // initialize selection from the stored configuration, or select only the first graph
    for (int i = 0; i < selection.length; i++)
    {
      // Selection is restored by graph title, not by index, so adding or removing a counter does
      // not shift the saved state of other graphs.
      if (ltViewConfig != null)
      {
        String graphTitle = paramNamesVec.elementAt(i).toString();
        if (tileConfig == null)
        {
          selection[i] = ltViewConfig.isGraphSelected(graphTitle);
        }
        else
        {
          selection[i] = tileConfig.isGraphSelected(graphTitle);
        }
      }
      else
      {
        if (i == 0)
        {
          selection[i] = true;
        }
        else
        {
          selection[i] = false;
        }
      }
    }

    if (container != null)
    {
      ProgressViewContainerLayout containerLayout = container.getContainerLayout();

      // In layout 4 with a saved tile that has nothing selected, all monitor series are turned on;
      // for example, 7 base statistics plus 3 counters gives selection[7..9] = true. Nothing
      // changes when there are no monitor series.
      if (containerLayout.getLayout() == 4
          && ltViewConfig != null && tileConfig != null)
      {
        boolean emptySelection = true;

        for (int i = 0; i < selection.length; i++)
        {
          if (selection[i] == true)
          {
            emptySelection = false;
            break;
          }
        }

        if (emptySelection == true && selection.length > baseParamCount)
        {
          for (int i = baseParamCount; i < selection.length; i++)
          {
            selection[i] = true;
          }
        }
      }
    }

    paramNames = new String[paramNamesVec.size()];

    for (int i = 0; i < paramNamesVec.size(); i++)
    {
      paramNames[i] = paramNamesVec.elementAt(i).toString();
    }

    if (container != null)
    {
      // Inside a container, the right-click menu is rebuilt on every click from
      // container.getMenus(), so it reflects the container's current menus.
      progressGraph = new LoadTestGraph(this, paramNames, GRAPH_LIMIT)
      {
        // context menu built from the container's menus
        @Override
        public void popup(MouseEvent event)
        {
          JPopupMenu popup = new JPopupMenu();

          for (Iterator i = CombinedProgressView.this.container.getMenus(); i.hasNext();)
          {
            JMenu menu = (JMenu)i.next();
            popup.add(menu);
          }

          if (popup != null)
          {
            PopupUtil.show(popup, this, event.getX(), event.getY());
          }
        }
      };
    }
    else
    {
      progressGraph = new LoadTestGraph(this, paramNames, GRAPH_LIMIT);
    }

    progressGraph.setLegendRenderMode(0);
    progressGraph.setDrawDots(false);
    progressGraph.setDashedGrid(true);
    progressGraph.setXLabel(STR_TIME_SEC);
    progressGraph.setYLabel("");
    // The flags are matched to series by index, so the array length equals paramNames.length.
    progressGraph.setDisplayedGraphs(selection);

    // The progressGraph is initialized based on the LTViewConfig if the tileConfig is
    // null. Otherwise, the tileConfig is used.
    if (tileConfig == null)
    {
      progressGraph.setLogScale(ltViewConfig.getLogScale());
      progressGraph.setFillGraphAreas(ltViewConfig.getFillGraphAreas());
      restoreProgressColors(ltViewConfig.getProgressColors());
    }
    else
    {
      progressGraph.setLogScale(tileConfig.isLogScale());
      progressGraph.setFillGraphAreas(tileConfig.isFillGraphs());
      restoreProgressColors(tileConfig.getProgressColors());
    }

    // Filters must exist before snapshots are replayed, because update attaches progressFilter to
    // each copy; mainPanel must exist before updateLegend, which adds to it.
    initFiltersPanel(tileConfig);
    this.initSnapshots(snapshots);

    mainPanel = new JPanel(new BorderLayout());
    mainPanel.add(BorderLayout.CENTER, progressGraph);

    updateLegend();

    this.setLayout(new BorderLayout());

    if (container == null)
    {
      // Only a standalone view embeds its own control panel here; a contained view does not add
      // one.
      add(BorderLayout.NORTH, getControlPanel());
    }

    add(BorderLayout.CENTER, mainPanel);
  }

  /**
   * Registers this view as an observer of both the filters panel and the filter view, so their
   * notifications reach update.
   */
  private void initFiltersPanel(ProgressViewTileConfig tileConfig)
  {
    SimulatorConfiguration config = sim.getConfiguration();
    filtersPanel =
        new OutputFiltersPanel(config.getInstanceIDs(), config.getEnabledProfileIDs(),
            LoadTestUtil.getTestsMap(sim.getConfiguration()), getControlPanelLayout());
    if (tileConfig != null)
    {
      filtersPanel.setSelection(tileConfig.getFiltersSelection());
    }
    filtersPanel.addObserver(this);

    // Without a tile config the filter view starts from a default config.
    progressFilter =
        new OutputFilterView(tileConfig != null ? tileConfig.getFilterViewConfig()
            : new OutputFilterViewConfig(), sim.getConfiguration(),
            null, null, new PathElementTreeBuilder(), this, OutputFilterView.LAYOUT.VERTICAL);

    FilterTreeView treeFilter = progressFilter.getFilterTreeView();
    // Tree node selectors are built from the simulator configuration; the sub-test slot receives
    // the test-request selector.
    if (treeFilter != null)
    {
      FilterTreeNodeSelectorFactory selectorFactory =
          new FilterTreeNodeSelectorFactory();
      treeFilter.setFilterTreeDefaultNodeSelector(selectorFactory
          .getFilterTreeDefaultNodeSelector(config));
      treeFilter.setFilterTreeTestNodeSelector(selectorFactory
          .getFilterTreeTestNodeSelector(config));
      treeFilter.setFilterTreeTestSuiteNodeSelector(selectorFactory
          .getFilterTreeTestSuiteNodeSelector(config));
      treeFilter.setFilterTreeSubTestNodeSelector(selectorFactory
          .getFilterTreeTestRequestNodeSelector(config));
    }

    progressFilter.addObserver(this);
  }

  // 2 inside a container, 1 when standalone
  private int getControlPanelLayout()
  {
    return container != null ? 2 : 1;
  }

  /**
   * Replays from the last element down to index 0 through update, so each snapshot is copied,
   * filtered and drawn as if it had just arrived. A null stack leaves the graph empty.
   */
  public void initSnapshots(FixedSizeStack snapshots)
  {
    if (snapshots != null)
    {
      for (int i = snapshots.size() - 1; i >= 0; i--)
      {
        this.update(null, (LoadTestSnapshot)snapshots.elementAt(i));
      }
    }
  }

  /**
   * Returns null when standalone, when no layout config exists for the container's current layout,
   * or when that config has none for this view's index. Expects ltViewConfig to be set whenever a
   * container is present. Each call looks the tile up afresh, so a layout switch is picked up.
   */
  public ProgressViewTileConfig getTileConfig()
  {
    ProgressViewTileConfig tileConfig = null;
    if (container != null)
    {
      ProgressViewContainerConfig containerConfig = ltViewConfig.getContainerConfig();
      ProgressViewLayoutConfig layoutConfig =
          containerConfig.getLayoutConfig(container.getContainerLayout(), sim
              .getConfiguration());
      if (layoutConfig != null)
      {
        tileConfig = layoutConfig.getTileConfig(container.getViewIndex(this));
      }
    }
    return tileConfig;
  }

  public OutputFiltersPanel getFiltersPanel()
  {
    return this.filtersPanel;
  }

  public OutputFilterView getFilterView()
  {
    return this.progressFilter;
  }

  /**
   * Builds a new panel on every call and, as a side effect, reapplies the tile's saved filter
   * selection to filtersPanel. The checkbox listeners write back to the tile config when one
   * exists, otherwise to ltViewConfig.
   */
  public JPanel getControlPanel()
  {
    JPanel controlPanel = new JPanel(new BorderLayout());
    final JCheckBox logScale = new JCheckBox(STR_LOG_SCALE);

    if (container != null)
    {
      ProgressViewTileConfig tileConfig = getTileConfig();
      if (tileConfig != null)
      {
        logScale.setSelected(tileConfig.isLogScale());
        OutputFiltersPanelSelection filtersSelection = tileConfig.getFiltersSelection();
        filtersPanel.setSelection(filtersSelection);
      }
    }
    else
    {
      logScale.setSelected(ltViewConfig.getLogScale());
    }

    logScale.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Log scale changes the axis range, so limits are recomputed before the repaint; the fill
        // option below only needs a repaint.
        progressGraph.setLogScale(logScale.isSelected());
        progressGraph.adjustLimits();
        progressGraph.repaint();
        ProgressViewTileConfig tileConfig = getTileConfig();
        if (tileConfig == null)
        {
          ltViewConfig.setLogScale(logScale.isSelected());
        }
        else
        {
          tileConfig.setLogScale(logScale.isSelected());
        }
      }
    });

    final JCheckBox fillGraphAreas = new JCheckBox(STR_FILL_GRAPH_AREAS);

    if (container != null && getTileConfig() != null)
    {
      fillGraphAreas.setSelected(getTileConfig().isFillGraphs());
    }
    else
    {
      fillGraphAreas.setSelected(ltViewConfig.getFillGraphAreas());
    }

    fillGraphAreas.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        progressGraph.setFillGraphAreas(fillGraphAreas.isSelected());
        progressGraph.repaint();
        ProgressViewTileConfig tileConfig = getTileConfig();
        if (tileConfig == null)
        {
          ltViewConfig.setFillGraphAreas(fillGraphAreas.isSelected());
        }
        else
        {
          tileConfig.setFillGraphs(fillGraphAreas.isSelected());
        }
      }
    });

    {
      JPanel graphOptionsPanel = new JPanel();
      graphOptionsPanel.add(fillGraphAreas);
      graphOptionsPanel.add(logScale);

      // Layout 1 is the standalone case: options go on the east and the bold scenario name on the
      // west, with 20 px left padding. Layout 2 stacks titled options above the filter view.
      if (getControlPanelLayout() == 1)
      {
        controlPanel.add(BorderLayout.EAST, graphOptionsPanel);
      }
      else
      {
        graphOptionsPanel.setBorder(new TitledBorder(STR_VIEW_OPTIONS));
        filtersPanel.setBorder(new TitledBorder(STR_FILTERS));
        controlPanel.add(BorderLayout.NORTH, graphOptionsPanel);
      }

      if (getControlPanelLayout() == 1)
      {
        String title = sim.getConfiguration().getCurrentScenario().getName();
        JLabel titleLbl = new JLabel(title, JLabel.CENTER);
        titleLbl.setFont(titleLbl.getFont().deriveFont(Font.BOLD));
        controlPanel.add(BorderLayout.WEST, titleLbl);
        controlPanel.setBorder(new EmptyBorder(0, 20, 0, 0));
      }
    }
    controlPanel.add(BorderLayout.CENTER, progressFilter);
    return controlPanel;
  }

  /**
   * Synchronized so that snapshot pushes and filter rebuilds do not interleave on the snapshots
   * stack; the graph changes themselves are handed to the Swing thread.
   */
  public synchronized void update(Observable o, Object arg)
  {
    if (arg instanceof LoadTestSnapshot)
    {
      final LoadTestSnapshot original = (LoadTestSnapshot)arg;

      // copy the snapshot data before attaching the filter
      final LoadTestSnapshot dataCopy = new LoadTestSnapshot();
      dataCopy.setCommonData(original.getCommonData());
      // The copy, not the original, is stacked and given this view's filter, so the caller's
      // snapshot is left without it.
      snapshots.push(dataCopy);

      dataCopy.setFilter(progressFilter);
      Runnable r = new Runnable()
      {
        public void run()
        {
          // Series index i advances only when a key is found, so statistics without a key leave no
          // gap, and monitor values take the next indices. Example: 7 statistics all found and 2
          // counters fill indices 0 to 8.
          int i = 0;
          for (int j = 0; j < paramNames.length; j++)
          {
            Key key = getKey(dataCopy, paramNames[j]);
            if (key != null)
            {
              progressGraph.updateGraph(i, key.getArg(), key.getValue());
              i++;
            }
          }

          {
            for (Iterator iter = monitorIDs.iterator(); iter.hasNext();)
            {
              MonitorID monitorID = (MonitorID)iter.next();
              Key key =
                  dataCopy.getMonitorValue(monitorID.host, monitorID.oid, monitorID.title);
              progressGraph.updateGraph(i, key.getArg(), key.getValue());
              i++;
            }
          }
        }
      };

      SwingUtil.invokeSoonest(r);
    }
    else if (arg instanceof OutputFilter)
    {
      // Rebuilds every series from the stacked snapshots after reapplying the filter to each;
      // indices are filled the same way as on the live path.
      final Vector points[] = new Vector[paramNames.length];
      for (int i = 0; i < points.length; i++)
      {
        points[i] = new Vector();
      }

      for (Iterator snapIter = snapshots.iterator(); snapIter.hasNext();)
      {
        LoadTestSnapshot os = (LoadTestSnapshot)snapIter.next();
        os.applyFilter();

        int i = 0;
        for (int j = 0; j < paramNames.length; j++)
        {
          Key key = getKey(os, paramNames[j]);
          if (key != null)
          {
            // Each point goes to the front of its vector, so a series ends up in the reverse of
            // the stack's iteration order.
            points[i].insertElementAt(new GraphPoint(key.getArg(), key.getValue()), 0);
            i++;
          }
        }

        for (Iterator iter = monitorIDs.iterator(); iter.hasNext();)
        {
          MonitorID monitorID = (MonitorID)iter.next();
          Key key = os.getMonitorValue(monitorID.host, monitorID.oid, monitorID.title);
          points[i].insertElementAt(new GraphPoint(key.getArg(), key.getValue()), 0);
          i++;
        }
      }

      // All series are handed over at once on the Swing thread, and the limits are recomputed
      // afterwards for the new values.
      SwingUtil.invokeSoonest(new Runnable()
      {
        public void run()
        {
          progressGraph.setData(points, true);
          progressGraph.adjustLimits();
        }
      });

      // Only changes coming from the filters panel are persisted, and only into a tile config; a
      // standalone view does not save the selection here.
      if (arg == filtersPanel)
      {
        OutputFiltersPanel filter = (OutputFiltersPanel)arg;
        OutputFiltersPanelSelection selection = filter.getSelection();
        ProgressViewTileConfig tileConfig = getTileConfig();
        if (tileConfig != null)
        {
          tileConfig.setFiltersSelection(selection);
        }
      }
    }
  }

  /**
   * A new verified-machines filter is built on each call and passed to the key extractor together
   * with the snapshot.
   */
  public Key getKey(LoadTestSnapshot ltSnap, String paramName)
  {
    return keyExtractor.getKey(paramName, ltSnap, getVerifiedMachinesFilter());
  }

  /**
   * Accepts every profile and output ID. An instance ID is checked by scanning all instances on
   * each call, and IDs that match no instance are rejected.
   */
  private OutputFilter getVerifiedMachinesFilter()
  {
    return new OutputFilter()
    {
      // accepts only instances running in exec mode 0
      public boolean acceptInstanceID(String id)
      {
        for (Enumeration e = sim.getInstances(); e.hasMoreElements();)
        {
          InstanceInfo ii = ((Instance)e.nextElement()).getInfo();
          if (id.equals(ii.getID()) && ii.getExecMode().getValue() == 0)
          {
            return true;
          }
        }

        return false;
      }

      public boolean acceptProfileID(String id)
      {
        return true;
      }

      public boolean acceptOutputID(String id)
      {
        return true;
      }
    };
  }

  /**
   * With a tile config, saves the per-title display flags, the filter view config and the colors
   * into the tile; otherwise defers to the base class. Titles are the keys, matching how init
   * restores them.
   */
  @Override
  public void saveConfiguration()
  {
    ProgressViewTileConfig tileConfig = getTileConfig();
    if (tileConfig != null)
    {
      boolean[] displayed = progressGraph.getDisplayedGraphs();
      for (int i = 0; i < paramNames.length; i++)
      {
        tileConfig.setGraphSelected(paramNames[i], displayed[i]);
      }
      tileConfig.setOutputFilterViewConfig(progressFilter.getViewConfig());

      saveProgressColors(tileConfig.getProgressColors());
    }
    else
    {
      super.saveConfiguration();
    }
  }

  /**
   * Creates a new dialog panel each time and keeps the latest one, which
   * getProgressViewControlPanel returns; that getter yields null before the first call.
   */
  @Override
  public void modifyGraphSelection()
  {
    controlPanel = new ProgressViewControlPanel(this);
    controlPanel.showDialog();
  }

  public ProgressViewControlPanel getProgressViewControlPanel()
  {
    return this.controlPanel;
  }

  /**
   * Counts the true flags; updateLegend uses this count to decide whether the legend needs
   * scrolling.
   */
  protected int getSelectedGraphCount()
  {
    int count = 0;
    boolean[] displayed = progressGraph.getDisplayedGraphs();
    for (int i = 0; i < displayed.length; i++)
    {
      if (displayed[i] == true)
      {
        count++;
      }
    }
    return count;
  }

  /**
   * Replaces the legend in the south area of mainPanel and revalidates. Inside a container, the
   * scroll threshold depends on the layout number and the selected graph count; standalone, it
   * depends on the total number of series.
   */
  public void updateLegend()
  {
    if (paramsLegend != null)
    {
      mainPanel.remove(paramsLegend);
    }

    paramsLegend = null;

    if (container != null)
    {
      paramsLegend =
          progressGraph.activeLegend(paramNames, null, this,
              progressGraph.new ConfigurableLegendLayout());

      int selGraphCount = getSelectedGraphCount();
      boolean addScroll = false;

      ProgressViewContainerLayout layout = container.getContainerLayout();

      // the legend scrolls once the selected graphs exceed a per-layout count
      if (layout.getLayout() == 1)
      {
        if (selGraphCount > 20)
        {
          addScroll = true;
        }
      }
      else if (layout.getLayout() == 2)
      {
        if (selGraphCount > 10)
        {
          addScroll = true;
        }
      }
      else if (layout.getLayout() == 3)
      {
        if (selGraphCount > 10)
        {
          addScroll = true;
        }
      }
      else if (layout.getLayout() == 4)
      {
        // Example: layout 4 with 7 selected graphs scrolls, with 6 it does not; layout numbers
        // outside 1 to 5 never scroll.
        if (selGraphCount > 6)
        {
          addScroll = true;
        }
      }
      else if (layout.getLayout() == 5)
      {
        if (selGraphCount > 3)
        {
          addScroll = true;
        }
      }

      if (addScroll)
      {
        JScrollPane scroll = new JScrollPane(paramsLegend,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // Fixes the height at 65 px while keeping the legend's preferred width, so the scroll pane
        // handles the overflow.
        JPanel wrapperPanel = new JPanel(new BorderLayout())
        {
          @Override
          public Dimension getPreferredSize()
          {
            return new Dimension(super.getPreferredSize().width, 65);
          }
        };

        wrapperPanel.add(scroll, BorderLayout.CENTER);
        paramsLegend = wrapperPanel;
      }
    }
    else
    {
      paramsLegend =
          progressGraph.activeLegend(paramNames, null, this,
              new FlowLayout(FlowLayout.LEFT, 5, 0));

      // Standalone, more than 20 series in total, selected or not, puts the legend in a fixed 400
      // by 150 scroll area.
      if (paramNames.length > 20)
      {
        JScrollPane scroll = new JScrollPane(paramsLegend,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        JPanel wrapperPanel = new JPanel(new BorderLayout())
        {
          @Override
          public Dimension getPreferredSize()
          {
            return new Dimension(400, 150);
          }
        };

        wrapperPanel.add(scroll, BorderLayout.CENTER);
        paramsLegend = wrapperPanel;
      }
    }

    mainPanel.add(BorderLayout.SOUTH, paramsLegend);
    mainPanel.revalidate();
    mainPanel.repaint();
  }

  /**
   * Legend changes are persisted at once: the legend is rebuilt and the configuration saved.
   * Always returns false.
   */
  public boolean legendStateChanged()
  {
    updateLegend();
    saveConfiguration();
    return false;
  }
}
