/*
 * Builds and drives the on-screen progress view of a load test, for a single scenario or for a
 * compound profile. A constructor sets up a fixed-size graph panel and a tab pane and hands them
 * to a LoadTestWindow. It then calls start, which creates a MachineManager with this object and
 * polls until the run ends. createProgressGraphs fills the tabs from the MonkeyInfo settings.
 * totalStats reads each worker's counters into ProgressGraph series and rebuilds a status table.
 * Check boxes add or remove tabs by matching their text against tab titles, so those strings must
 * stay identical.
 */
package webtool.monkey.gui;

import com.ellelia.app.App;
import com.ellelia.gui.LoadTestWindow;
import com.ellelia.gui.ProgressGraph;
import com.ellelia.gui.ResultWindow;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.reporting.Test;
import com.ellelia.simulator.MonitorContainer;
import com.ellelia.swing.SortableTable;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ThreadUtil;
import com.ellelia.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.WebtoolConsole;
import webtool.monkey.MachineManager;
import webtool.monkey.MachineWorker;
import webtool.monkey.MonitorDataCollector;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyProfile;
import webtool.monkey.Scenario;

/**
 * Encapsulates performance test progress GUI components.
 * Used in both compound and scenario contexts
 */
public class LoadTestProgress
	{
	/**
	 * Localized texts are looked up once, when the class loads; several serve as tab titles,
	 * column headers or status cell values.
	 */
	private static final String STR_USERS =
	    WebtoolConstants.get("users2");
	private static final String STR_LOADING_RATE =
	    WebtoolConstants.get("loading.rate");
	private static final String STR_THINK_TIME =
	    WebtoolConstants.get("think.time");
	private static final String STR_LOADING_TIME =
	    WebtoolConstants.get("loading.time2");
	private static final String STR_SNAPSHOT =
	    WebtoolConstants.get("snapshot");
	
	private static final String STR_MACHINE =
	    WebtoolConstants.get("machine");
	private static final String STR_USER_ID =
	    WebtoolConstants.get("user.id");
	private static final String STR_THREAD_ID =
	    WebtoolConstants.get("thread.id");
	private static final String STR_PROFILE =
	    WebtoolConstants.get("profile");
	private static final String STR_STATUS =
	    WebtoolConstants.get("status");
	private static final String STR_ITEM =
	    WebtoolConstants.get("item");
	private static final String STR_ELAPSED_TIME_SECONDS =
	    WebtoolConstants.get("elapsed.time.seconds");
	private static final String STR_TOTAL_USERS =
	    WebtoolConstants.get("total.users");
	private static final String STR_TOTAL_USER_CLICKS =
	    WebtoolConstants.get("total.user.clicks.per");
	private static final String STR_AVERAGE_THINK_TIME =
	    WebtoolConstants.get("average.think.time.milliseconds");
	private static final String STR_AVERAGE_LOADING_TIME =
	    WebtoolConstants.get("average.loading.time.milliseconds");

	private static final String STR_CLOSE =
	    WebtoolConstants.get("close");
	private static final String STR_IDLE =
	    WebtoolConstants.get("idle");
	private static final String STR_ACTIVE =
	    WebtoolConstants.get("active");
	private static final String STR_SELECT_VIEWS =
	    WebtoolConstants.get("select.views");

	
	/**
	 * Literal BorderLayout region names; the code passes them both before and after the component
	 * in add.
	 */
	private static final String NL_CENTER  =
	    "Center";
	private static final String NL_SOUTH = "South";
	private static final String NL_EAST = "East";
	
	/**
	 * Public aliases of the view titles; each is a check box text and a tab title, and addGraph
	 * and removeGraph choose a view by comparing a label to them with equals.
	 */
	public static final String USERS      = STR_USERS;
	public static final String LOADING_RATE = STR_LOADING_RATE;
	public static final String THINK_TIME = STR_THINK_TIME;
	public static final String LOADING_TIME = STR_LOADING_TIME;
	public static final String SNAPSHOT   = STR_SNAPSHOT;

	/**
	 * Run settings, read throughout for which views to show, profile names and labels, and the
	 * monitor container.
	 */
	MonkeyInfo info;
	/**
	 * Stays null for a compound run; a non-null value makes start arm a timed stop and lets
	 * totalStats update that scenario's panel.
	 */
	Scenario scenario;
	MonkeyProfile profile;
	Test test;

	/**
	 * Its content is replaced as a whole by show, so the window keeps one stable component while
	 * the view changes.
	 */
	JPanel graph;  // placeholder for progress graph
	JTabbedPane tabPane;

	/**
	 * Null before start, after a failed or aborted start, and after reset or testsRunning(false);
	 * the graph builders and addGraph depend on it being set.
	 */
	protected MachineManager manager;
	/**
	 * Either one slot per worker, indexed by worker id, or a single slot when user graphs are
	 * combined.
	 */
	ProgressGraph[] usersGraph = null;
	ProgressGraph   loadRateGraph = null;
	ProgressGraph   thinkTimeGraph = null;
	ProgressGraph   loadingTimeGraph = null;
	SortableTable   statusTable    = null;
	/**
	 * Parallel to showMonitors: slot i plots the counter whose title is the text of
	 * showMonitors[i].
	 */
	ProgressGraph[] monitorGraph   = null;
	
	
	/**
	 * Set only by the background thread started in createProgressGraphs, so it stays null in train
	 * mode, in server mode and when server metrics are off.
	 */
	MonitorDataCollector dataCollector = null;
	
	JCheckBox showUsers;
	JCheckBox showLoadRate;
	JCheckBox showThinkTime;
	JCheckBox showLoadingTime;
	JCheckBox showSnapshot;
	/**
	 * Built from the collector's titles; its order fixes the indices used in monitorGraph.
	 */
	JCheckBox[] showMonitors;
	
	/**
	 * Adds a thread id column; addStatusTable's headers and the rows built in updateStatusTable
	 * both test it, so it must not change while a table is shown.
	 */
	public static boolean showThreadID = false;

	/**
	 * Creates a new progress view for a scenario-based performance
	 * test and starts the test.
	 * @param info the load test settings
	 * @param scenario the scenario to run
	 * @param test the test object (tracks data)
	 */
	public LoadTestProgress(MonkeyInfo info, Scenario scenario, Test test) {
		// The private constructor must run first, so the scenario and test are stored after the
		// window exists but before start uses them.
		this(info, 
				new StringBuilder("Load Test - ").append(scenario.getName()).toString());
		this.scenario = scenario;
		this.test     = test;
		// start polls until the manager is done, so this constructor returns only when the run has
		// ended or failed to start.
		start(null);
	}

	/** For compound */
	public LoadTestProgress(MonkeyInfo info, MonkeyProfile profile) 
		{
		// Same setup with a compound title; start receives the profile and no scenario.
		this(info, WebtoolConstants.get("train.compound", profile.getName()));

		// A null scenario means start arms no timed stop.
		scenario = null;
		start(profile);
		}
	
	/**
	 * Common constructor logic for compound and scenario
	 */
	private LoadTestProgress(MonkeyInfo info, String title)
		{
		this.info = info;
		
		// The preferred size is fixed at 400 by 300 whatever the content, which sets the window's
		// initial layout size.
		graph = new JPanel(new BorderLayout())
		    {
		    public Dimension getPreferredSize()
			{ return new Dimension(400, 300); }
		    };
		tabPane = new JTabbedPane();
		
		
		// Handed to the window so its stop action ends the test through stop.
		Runnable stopSequence = new Runnable()
			{
			public void run()
			    { stop(); }
			};
			
		LoadTestWindow ltView = new LoadTestWindow(graph, stopSequence);
		ltView.lockAndLoad();
	    }
	
	/**
	 * Written by testsRunning; start reads it right after manager.start() and, if it is still
	 * false, treats the manager as aborted and drops it.
	 */
	protected boolean running = false;
	/**
	 * Exists only for scenario runs; stop interrupts and clears it.
	 */
	Thread stopThread = null;
	
	/**
	 * Attempts to start the test. Called automatically by constructor.
	 */
    private void start(MonkeyProfile profile)
		{
    	/*
    	 * Clearing the Result Window of all tool results before performance test
    	 * starts.
    	 */
    	final WebtoolConsole console = WebtoolApp.getWebtoolApp().
														getWebtoolConsole();
    	if (console != null)
    		{
    		// Clearing the tool result windows is posted through SwingUtil so it happens on the
    		// Swing thread.
    		SwingUtil.invokeSoonest(new Runnable()
				{
				public void run() { console.clearToolResultWindows(); }
				});
    		}		
		try
		    {
		    manager = new MachineManager(this, info, scenario, profile, test, -1L);
		    }
		catch (IOException e)
		    {
		    // On a setup failure the message shows the exception text; close is called and start
		    // returns with no manager, so no polling loop runs.
		    AppLogger.showMessage(
			    WebtoolConstants.get("unable.to.run.compound", Util.getMessage(e)),
			    0);
		    close();
		    return;
		    }
		// A non-null error means the manager could not be prepared; it is discarded before it is
		// started.
		String error = manager.getError();
		if (error != null)
		    {
		    AppLogger.showMessage(error, 0);
		    manager = null;
		    close();
		    return;
		    }
		manager.start();
		if (!running)  // manager aborted
		    manager = null;

		if (manager != null)
		    {
		    if (scenario != null)
			{
			// Scenario runs are stopped after their duration in seconds; for example, a duration
			// of 60 sleeps 60000 ms. An interrupt from stop ends the sleep without calling stop
			// again.
			stopThread = new Thread()
			    {
			    public void run()
				{
				try
				    {
				    Thread.sleep(1000 * scenario.getDuration());
				    LoadTestProgress.this.stop();
				    }
				catch (InterruptedException e) { }
				}
			    };
			stopThread.start();
			}
		// Makes sure that stop and the memory message happen only once, even if memory stays low
		// on later polls.
		boolean stopping = false;			
    	    // Polls every 500 ms; the loop also ends when another call sets manager to null.
    	    while (manager != null && !manager.isDone())
        		{
        		ThreadUtil.sleep(500);

	    	    // Total heap is read before the probe so the message can report it.
	    	    long heap = Runtime.getRuntime().totalMemory();
        		    long free = Runtime.getRuntime().freeMemory();
        		    
	            try
        			{					
                    // With less than 2 MiB free, a 2 MiB array is allocated as a probe; an
                    // OutOfMemoryError means the heap cannot grow, and the test is stopped.
                    if (free < 2*1024*1024) // 2M
        			    dummy(new byte[2*1024*1024]);
        			}
	            catch(OutOfMemoryError oom)
	        			{
	            if (!stopping)
	        			    {
	        				stopping = true;
	        				stop();
	                // The suggested memory in MiB is 2 plus twice the current heap; for example, a
	                // 64 MiB heap (67108864 >> 20 = 64) gives "130".
	                AppLogger.showMessage(WebtoolConstants.get(
	        				    "not.enough.memory.compound", 
	        				    "Load Test",
	        				    String.valueOf(2 + 2*(heap>>20)),
	        				    App.getAppName()), 0);
	        			    }
	                } 
        		}	
		    }
		} 
	
	/**
	 * Gives the probe array a use.
	 */
	private static void dummy(byte[] bytes)
	    {
	    }
	    
	/**
	 * Stops the current test.
	 */
	public void stop()
	    {
	    // The timed stop thread is interrupted first, so it cannot fire later, before the manager
	    // itself is stopped.
	    if (stopThread != null)
		{
		if (stopThread.isAlive())
		    stopThread.interrupt();
		stopThread = null;
		}
	    if (manager != null)
		manager.stop();
	    }

	/**
	 * Drops the reference to the machine manager.
	 */
	public void reset()
	    {
	    // After this, addGraph will not build worker-based views, and the polling loop in start
	    // ends on its next check.
	    manager = null;
	    }
	    
	/**
	 * Called when the run status of tests changes.
	 */
	public void testsRunning(boolean train, boolean running)
	    {
	    // Any change to false drops the manager and closes the view; the train flag is not
	    // consulted.
	    this.running = running;
	    if (!this.running)
		{
		manager = null;
		close();
		}
	    }

	/**
	 * Closes the progress view; currently does nothing.
	 */
	public void close()
	    {
	    }
	    
	/**
	 * Sets the graph component.  The graph can be changed during the run.
	 */
	public void show(final JComponent c)
		{
	    // The component must be final for the Runnable. The panel is emptied first so only the
	    // newest view is shown, then it is revalidated to lay out the new child.
	    SwingUtil.invokeSoonest(new Runnable() 
	    	{
	    	public void run() 
				{
				graph.removeAll();
			    graph.add(c, NL_CENTER);
    	    graph.revalidate();
	        graph.repaint(); 
				}
	    	});
		}
		
	    
		public MachineManager	getManager()
		{
		return manager;
		}

	public void createProgressGraphs(boolean train) 
	    {
			
	    // Train mode shows only the load rate graph, directly and without tabs or check boxes, and
	    // only when it is enabled.
	    if (train)
		{
		if (info.getShowLoadRate())
		    show(createLoadRateGraph(true));
		}
	    else
		{
		JPanel panel = new JPanel(new BorderLayout());
		// The control panel is built before the graphs so the add methods can tick the check boxes
		// it creates.
		final JPanel controlPanel = controlPanel();
		
		panel.add(NL_CENTER, tabPane);
		
		panel.add(NL_SOUTH, controlPanel);
		show(panel);
		    
		// Each view enabled in the settings gets its tab here, with series seeded at zero.
		if (info.getShowUsersProgress())
		    addUsersGraph(true);
		if (info.getShowLoadRate())
		    addLoadRateGraph(true);
		if (info.getShowThinkTime())
		    addThinkTimeGraph(true);
		if (info.getShowLoadingTime())
		    addLoadingTimeGraph(true);
		if (info.getShowSnapshots())
		    addStatusTable();
		
		// createControl leaves every box disabled; the built-in ones are enabled only after the
		// initial tabs exist.
		if (showUsers != null) showUsers.setEnabled(true);
		if (showLoadRate != null) showLoadRate.setEnabled(true);
		if (showThinkTime != null) showThinkTime.setEnabled(true);
		if (showLoadingTime != null) showLoadingTime.setEnabled(true);
		if (showSnapshot != null) showSnapshot.setEnabled(true);
		
		// Server metrics are collected only outside server mode. Collection runs on a daemon
		// thread, so it does not block this call or keep the JVM alive.
		if (!WebtoolApp.getWebtoolApp().isServer())
		    {
		    if (info.getShowServerMetrics()) 
		      {
  		 	  Thread th = new Thread()
	    			{
	      		    public void run()
				{
				MonitorContainer mc = info.getMonitorContainer();
				dataCollector = new MonitorDataCollector(mc);
				Vector v = dataCollector.collect();
				// showMonitors must be assigned before addMonitorGraph runs, because that method
				// finds the index by text in it and returns early while it is null.
				JCheckBox[] boxes = new JCheckBox[v.size()];
				for (int i=0; i < v.size(); i++)
				    boxes[i] = new JCheckBox((String) v.elementAt(i), false);
				showMonitors = boxes;
				for (int i=0; i < v.size(); i++)
				    {
				    String s = (String) v.elementAt(i);
				    JCheckBox chk = 
					boxes[i];
				    // Each monitor box is registered disabled, and addMonitorGraph enables and
				    // ticks it once its graph exists.
				    createControl(controlPanel, chk);
				    addMonitorGraph(s);
				    }
				controlPanel.revalidate();
				controlPanel.repaint();
				}
		      	    };
		    	  th.setDaemon(true);
		 	  th.start();
			}
		    }
		}
	    }

	protected void addUsersGraph(boolean startFromZero)
	    {
	    if (!info.getCombineUserGraphs())
		{
		// Each worker id needs a slot; createUsersGraph returns null for an id outside the array,
		// and that worker then gets no tab.
		usersGraph = new ProgressGraph[manager.getWorkers().size()];
		for (Iterator it = manager.getWorkers().iterator(); it.hasNext();)
		    {
		    MachineWorker worker = (MachineWorker) it.next();
		    int id = worker.id();
		    // The same title is rebuilt in removeGraph to find and remove the tab, so both calls
		    // must match.
		    String s = WebtoolConstants.get("users.compound", 
			info.getMachineProfileAt(id).getLabel());
		    JPanel p = createUsersGraph(id, s, startFromZero);
		    if (p != null )
			tabPane.addTab(s, p);
		    }	    
		}
	    else
		{
		// Combined mode uses one graph with one series for the total of all users.
		usersGraph = new ProgressGraph[1];
		tabPane.addTab(USERS, createTotalUsersGraph(startFromZero));
		}
	    // In train mode no check box exists yet, hence the null test.
	    if (showUsers != null) showUsers.setSelected(true);
	    }
	    
	protected void addLoadRateGraph(boolean startFromZero)
	    {
	    tabPane.addTab(LOADING_RATE, createLoadRateGraph(startFromZero));
	    if (showLoadRate != null) showLoadRate.setSelected(true);
	    }
	    
	protected void addThinkTimeGraph(boolean startFromZero)
	    {
	    tabPane.addTab(THINK_TIME, createThinkTimeGraph(startFromZero));
	    if (showThinkTime != null) showThinkTime.setSelected(true);
	    }
	    
	protected void addLoadingTimeGraph(boolean startFromZero)
	    {
	    tabPane.addTab(LOADING_TIME, createLoadingTimeGraph(startFromZero));
	    if (showLoadingTime != null) showLoadingTime.setSelected(true);
	    }
	    
	protected void addStatusTable()
	    {
	    // The header order must match the cells that updateStatusTable appends: machine, user id,
	    // optional thread id, profile, status, item.
	    String[] titles = showThreadID ? new String[] {
	    	STR_MACHINE,
	      STR_USER_ID,
	      STR_THREAD_ID,
	      STR_PROFILE,
	      STR_STATUS,
	      STR_ITEM,
	      } : new String[] {
	    	STR_MACHINE,
	    	STR_USER_ID,
	    	STR_PROFILE,
	    	STR_STATUS,
	    	STR_ITEM };
			statusTable = new SortableTable(null, titles);
	  // The last column takes any extra width, which suits the free-text item column.
	  statusTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    JPanel p = new JPanel(new BorderLayout());
    p.add(NL_CENTER, new JScrollPane(statusTable));
    tabPane.addTab(SNAPSHOT, p);
    if (showSnapshot != null) showSnapshot.setSelected(true);
	    }
    
    protected void addMonitorGraph(String title)
    	{ 
    	// Monitor graphs can be made only after the background thread has built the box list.
    	if (showMonitors == null) return;

    	for (int i=0; i < showMonitors.length; i++)
    	    {
    	    // The first box whose text matches gives the index into monitorGraph; later boxes with
    	    // the same text are ignored.
    	    if (showMonitors[i].getText().equals(title))
		    	{
		    	JPanel p = createMonitorGraph(i, title);
   	   			if (p != null)
  					{
    				tabPane.addTab(title, p);
    				showMonitors[i].setSelected(true);
    				showMonitors[i].setEnabled(true);
    				}
    	    	break;
    	    	}
    	    }
    	}
	    
	protected JPanel createTotalUsersGraph(boolean startFromZero)
	    {
	    JPanel p = new JPanel(new BorderLayout());
	    // One series; startFromZero seeds series 0 with a point at time 0 and value 0.
	    usersGraph[0] = createGraph(1);
	    if (startFromZero) 
            usersGraph[0].updateGraph(0, 0, 0);
	    usersGraph[0].setXLabel(STR_ELAPSED_TIME_SECONDS);
	    usersGraph[0].setYLabel(STR_TOTAL_USERS);
	    p.add(NL_CENTER, usersGraph[0]);
	    return p;
	    }

	protected JPanel createUsersGraph(int id, String label, boolean startFromZero)
	    {
	    JPanel p;
	    // An id outside the array yields null, so the caller adds no tab for it.
	    if (id >= 0 && id < usersGraph.length)
		{
		p = new JPanel(new BorderLayout());
		// One series per profile, matching the per-profile counts that totalStats plots as series
		// j; a legend appears only when there are two or more.
		int ct = info.getProfilesCount();
		usersGraph[id] = createGraph(ct);
		if (startFromZero)
		    for (int i=0; i<ct; i++)
			usersGraph[id].updateGraph(i, 0, 0);
		usersGraph[id].setXLabel(STR_ELAPSED_TIME_SECONDS);
		usersGraph[id].setYLabel(label);
		p.add(NL_CENTER, usersGraph[id]);
		if (ct > 1)
		    {
		    String[] labels = new String[ct];
		    for (int i=0; i<ct; i++)
			{
			labels[i] = info.getProfileAt(i).getName();
			}
		    p.add(NL_EAST, usersGraph[id].activeLegend(labels));
		    }
		}
	      else
		p = null;
		return p;
	    }

	protected JPanel createLoadRateGraph(boolean startFromZero)
	    {
	    JPanel p = new JPanel(new BorderLayout());
	    // One series per worker; series i is the i-th entry of getWorkers, the same index
	    // totalStats uses when it plots the load rate.
	    int ct = manager.getWorkers().size();
	    loadRateGraph = createGraph(ct);
	    if (startFromZero)
		for (int i=0; i < ct; i++)
		    loadRateGraph.updateGraph(i, 0, 0);
	    loadRateGraph.setXLabel(STR_ELAPSED_TIME_SECONDS);
		loadRateGraph.setYLabel(STR_TOTAL_USER_CLICKS);
	    p.add(NL_CENTER, loadRateGraph);
	    if (ct > 1)
		{
		String[] labels = new String[ct];
		int i = 0;
		for (Iterator it = manager.getWorkers().iterator(); it.hasNext();)
		    {
		    MachineWorker mw = (MachineWorker) it.next();
		    int id = mw.id();
		    // Legend entries follow worker order, while the label comes from the profile at the
		    // worker's id.
		    labels[i] = manager.getProfile(id).getLabel();
		    i++;
		    }
		p.add(NL_EAST, loadRateGraph.activeLegend(labels));
		}
	    return p;
	    }
	    
	protected JPanel createThinkTimeGraph(boolean startFromZero)
	    {
	    JPanel p = new JPanel(new BorderLayout());
	    // Built like the load rate graph: series i is the i-th worker, and a legend is added only
	    // for two or more workers.
	    int ct = manager.getWorkers().size();
	    thinkTimeGraph = createGraph(ct);
	    if (startFromZero)
		for (int i=0; i < ct; i++)
		    thinkTimeGraph.updateGraph(i, 0, 0);
	    thinkTimeGraph.setXLabel(STR_ELAPSED_TIME_SECONDS);
		thinkTimeGraph.setYLabel(STR_AVERAGE_THINK_TIME);
	    p.add(NL_CENTER, thinkTimeGraph);
	    if (ct > 1)
		{
		String[] labels = new String[ct];
		int i = 0;
		for (Iterator it = manager.getWorkers().iterator(); it.hasNext();)
		    {
		    MachineWorker mw = (MachineWorker) it.next();
		    int id = mw.id();
		    labels[i] = manager.getProfile(id).getLabel();
		    i++;
		    }
		p.add(NL_EAST, thinkTimeGraph.activeLegend(labels));
		}
	    return p;
	    }
	    
	protected JPanel createLoadingTimeGraph(boolean startFromZero)
	    {
	    JPanel p = new JPanel(new BorderLayout());
	    // Built like the load rate graph, with one series per worker in getWorkers order.
	    int ct = manager.getWorkers().size();
	    loadingTimeGraph = createGraph(ct);
	    if (startFromZero)
		for (int i=0; i < ct; i++)
		    loadingTimeGraph.updateGraph(i, 0, 0);
	    loadingTimeGraph.setXLabel(STR_ELAPSED_TIME_SECONDS);
		loadingTimeGraph.setYLabel(STR_AVERAGE_LOADING_TIME);
	    p.add(NL_CENTER, loadingTimeGraph);
	    if (ct > 1)
		{
		String[] labels = new String[ct];
		int i = 0;
		for (Iterator it = manager.getWorkers().iterator(); it.hasNext();)
		    {
		    MachineWorker mw = (MachineWorker) it.next();
		    int id = mw.id();
		    labels[i] = manager.getProfile(id).getLabel();
		    i++;
		    }
		p.add(NL_EAST, loadingTimeGraph.activeLegend(labels));
		}
	    return p;
	    }
	    
	protected JPanel createMonitorGraph(int i, String title)
			{
		    // Sized on first use to the number of monitor boxes; updateServerMetrics plots only
		    // while the two lengths agree.
		    if (monitorGraph == null)
			monitorGraph = new ProgressGraph[showMonitors.length];
		    JPanel p = new JPanel(new BorderLayout());
		    monitorGraph[i] = createGraph(1);
		    monitorGraph[i].setXLabel(STR_ELAPSED_TIME_SECONDS);
		    monitorGraph[i].setYLabel(title);
		    p.add(NL_CENTER, monitorGraph[i]);
	    	    return p;
			}
			
    /**
     * While the manager's status thread is alive, the popup offers only the colour change.
     * Afterwards it adds the default items and a Close entry that closes the application's result
     * window when that window allows it.
     */
    private ProgressGraph createGraph(int sz)
	    {
	    ProgressGraph graph = new ProgressGraph(sz, 100)
	    	{
	    	public void addExtraPopup(JPopupMenu menu, MouseEvent ev)
			{
			if (manager != null 
				&& manager.getStatusThread() != null
				&& manager.getStatusThread().isAlive())
			    super.addChangeColorPopup(menu);
			    
			else
			    {
			    super.addExtraPopup(menu, ev);
			    JMenuItem close = new JMenuItem(STR_CLOSE);
				    close.addActionListener(new ActionListener()
						{
						public void actionPerformed(ActionEvent e)
						    {
						    ResultWindow win = 
							App.getApp().getConsole().getResultWindow();
						    if (win.allowDelete() && win.isReadyToClose())
								win.close();
							}
						});
			    menu.add(close);
				    }
				}
			};
	    graph.setVerticalYLabel(true);
		return graph;
	    }
		
	/**
	 * Elapsed seconds at the previous totalStats call; starting at 0 makes the first interval
	 * equal to the time since the start.
	 */
	double lastUpdate = 0;    
	/**
	 * Updates the status of all workers.
	 */
	public void totalStats()
	    {
	    // The long millisecond difference is divided by 1000.0, so t keeps fractions of a second.
	    // For example, 2500 ms gives 2.5.
	    double t = (System.currentTimeMillis() - manager.getStartTime()) / 1000.0;
	    // Seconds since the previous call. Two calls within the same millisecond give 0, and the load
	    // rate is then plotted as 0 rather than divided by zero.
	    double delay = t - lastUpdate;
	    lastUpdate = t;
		
		/*
		 * Updates the current time in the scenario panel if it is the
		 * current page and shows this scenario
		 */
		WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
		JComponent comp = console != null ? console.getCurrentConfiguration() : null;
			
		// Only when the console's current page is a ScenarioPanel holding this very scenario
		// object do its graphs get the current time.
		if (comp instanceof ScenarioPanel)
			{
			ScenarioPanel sp = (ScenarioPanel) comp;
			Scenario sc = sp.getScenario();
			if (sc == scenario)
				{
				if (sp.usersGraph != null) sp.usersGraph.setCurrentTime(t);
				if (sp.ratiosGraph != null)
					{
					for (int i=0; i<sp.ratiosGraph.length; i++)
						{
						if (sp.ratiosGraph[i] != null)
							sp.ratiosGraph[i].setCurrentTime(t);
						}
					}
				}			
			}

	    // Arrays are sized to the worker count on each call; status[i] stays null when no table is
	    // shown, which updateStatusTable skips.
	    Vector workers = manager.getWorkers();
	    long thinkTime[]    = new long[workers.size()];
	    long loadingTime[]  = new long[workers.size()];
	    Vector status[]     = new Vector[workers.size()];
	    
			int totalUsers = 0;

	    for (int i=0; i < workers.size(); i++)
		{
		MachineWorker mw = (MachineWorker) workers.elementAt(i);

		if (loadRateGraph != null)
		    {
		    // The rate is the activity count divided by the interval; for example, 30 over 1.5 s
		    // gives 20.
		    int n = mw.activity();
		    double pos = delay > 0.0 ? (((double)n) / delay) : 0.0;
		    loadRateGraph.updateGraph(i, t, pos);
		    }
		
		if (usersGraph != null)
		    {
		    // Entry j goes to series j of the worker's own graph, and it is always added to the
		    // running total used by the combined graph.
		    int u[] = mw.activity2();
		    if (u != null)
			for (int j=0; j<u.length; j++)
			    {
			    int id = mw.id();
					  totalUsers += u[j];
			    if (id >= 0 && 
				id < usersGraph.length &&
				!info.getCombineUserGraphs())
				{
				usersGraph[id].updateGraph(j, t, u[j]);
				}
			    }
		    }
		 
		 if (thinkTimeGraph != null)
		    {
		    thinkTime[i] = mw.getThinkTime();
		    // Non-positive think times are not plotted, so the series shows a gap instead of a
		    // drop to zero.
		    if (thinkTime[i] > 0) 
				thinkTimeGraph.updateGraph(i, t, thinkTime[i]);
		    }
		if (loadingTimeGraph != null)
		    {
			    loadingTime[i] = mw.getLoadingTime();
		    // As with think time, only positive loading times are plotted.
		    if (loadingTime[i] > 0)
				loadingTimeGraph.updateGraph(i, t, loadingTime[i]);
		    }
		if (this.statusTable != null)
		    status[i] = mw.activity3();
		}
		
	    // The combined total is plotted once, after every worker has been summed.
	    if (info.getCombineUserGraphs() && 
		    usersGraph != null && 
		    usersGraph.length == 1)
		{
		usersGraph[0].updateGraph(0, t, totalUsers);			
		}

	    // The cast truncates; for example, 2.9 s becomes 2.
	    updateStatusTable((int) t, status);
	    updateServerMetrics(t);
	    }
	    
	void updateStatusTable(int time, Vector[] v)
	    {
	    if (statusTable == null) return;
			    
	    DefaultTableModel model = 
		(DefaultTableModel) statusTable.getModel();
	    
	    // The table is rebuilt from scratch on every call, so rows never accumulate across ticks.
	    model.setRowCount(0);
	    model.fireTableDataChanged();
	    for (int i=0; i < v.length; i++)
		{
		if (v[i] != null) 
		    for (Iterator it = v[i].iterator(); it.hasNext();)
			{
			String s = (String) it.next();
			// Fields are separated by '|': user id, thread id, profile index, status code, then an
			// optional item. For example, "12|345|0|1|home" gives the machine label, 12, then 345
			// only if thread ids are shown, profile 0's name, the active text and "home".
			StringTokenizer st = new StringTokenizer(s, "|");
			Vector row = new Vector();
			try
			    {
			    // The machine label is taken by the worker's position i in the vector.
			    row.add(
				info.getMachineProfileAt(i).getLabel());
			    row.add(
				Long.valueOf(st.nextToken()));
			    Long threadID = Long.valueOf(st.nextToken());
			    if (showThreadID)
				    row.add(threadID);
			    int profileID = Integer.parseInt(st.nextToken());
			    row.add(info.getProfileAt(profileID).getName());
			    int status = Integer.parseInt(st.nextToken());
			    // 0 is idle, 1 is active, and any other code leaves the cell blank.
			    switch (status)
				{
				case 0:
				    row.add(STR_IDLE);
				    break;
				case 1:
				    row.add(STR_ACTIVE);
				    break;
				default:
				    row.add("");
				}
			    // With no item token, the "starting" text fills the last column.
			    if (st.hasMoreTokens())
				row.add(st.nextToken());
			    else
				row.add(WebtoolConstants.get("starting"));
			    }
			catch (Exception e)
			    {
			    // A malformed string is logged, and the row is still added with whatever cells
			    // were filled before the failure.
			    AppLogger.firewall(
				new StringBuilder("Unexpected error processing status string: ").append(s).toString());
			    AppLogger.logException(e);
			    }
			statusTable.addRow(row);
			}
		}
	    statusTable.repaint();
	    }
	
	void updateServerMetrics(double t)
	{
		// Nothing happens until the background thread has created the collector.
		if (dataCollector == null) return;
		for (Iterator it = dataCollector.getMonitors(); it.hasNext();)
		{
		Monitor monitor = (Monitor) it.next();
		MonitorOutput mo = monitor.collect();
		// Each monitor is collected on every tick, but its values are neither stored nor plotted
		// until the boxes and graphs exist with equal lengths.
		if (showMonitors == null || 
				monitorGraph == null ||
				showMonitors.length != monitorGraph.length)
			    continue;
		for (Iterator vit = mo.getValues(); vit.hasNext();)
			{
			CounterValue cv = (CounterValue) vit.next();
			String title = cv.getTitle();
			// Each value is stored in the collector under its title, then plotted as series 0 of
			// the first box with that title, if that graph exists and the value is non-null.
			dataCollector.put(title, cv);
			for (int i=0; i < showMonitors.length; i++) 
				{
			    if (title.equals(showMonitors[i].getText()))
					{
				    if (monitorGraph[i] != null)
						{
						Number n = cv.getValue();
						if (n != null)
						    monitorGraph[i].updateGraph(0, t, n.doubleValue());
						}
					break;
					}
					}
				}
				}
	  }
	  
	    /**
     * Stops the update timers.
     */
    public void stopTimers()
	{
	// Stops each graph that still exists; the status table has no timer.
	stopTimer(loadRateGraph);
	if (usersGraph != null)
	    for (int i = 0; i < usersGraph.length; i++)
		stopTimer(usersGraph[i]);
	if (monitorGraph != null)
	    for (int i = 0; i < monitorGraph.length; i++)
		stopTimer(monitorGraph[i]);
	stopTimer(thinkTimeGraph);
	stopTimer(loadingTimeGraph);
	}

    /**
     * Null-tolerant, so slots of views that were never made or were removed are skipped.
     */
    public void stopTimer(ProgressGraph graph)
	{
	if (graph != null)
	    graph.stopTimer();
	}
	
	public JPanel controlPanel()
		{
		// FlowLayout's preferred height counts one row; this override adds the height of the
		// wrapped rows when the children are wider than the parent.
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0))
		    {
		    public Dimension getPreferredSize()
			{
			Dimension d = super.getPreferredSize();
			Container parent = getParent();
			if (parent == null)
			   return d;
			Dimension d0 = parent.getSize();
			// too wide for the parent: add the height of the wrapped rows
			if (d.width > d0.width)
			{
			    int w, w0, h0, h;
			    w = h = h0 = 0;
			    int padding = 0;
			    Border border = getBorder();
			    if (border != null)
			    {
				Insets insets = border.getBorderInsets(this);
				padding = insets.left + insets.right;
			    }
			    int rows = 1;
			    Component c[] = getComponents();
			    for (int i=0; i<c.length; i++)
				{
				Dimension dc = c[i].getPreferredSize();
			    	// Each child takes its width plus the 5-pixel gap. When it no longer fits
			    	// inside the parent, less the border insets, a new row starts and the finished
			    	// row's tallest height is added to h.
			    	w0 = dc.width + 5;
			    	if (w + w0 > d0.width - padding)
			    	    {
				    rows++;
				    h += h0;
				    h0 = 0;
				    w = w0;
				    }
			        else
				    w += w0;
				h0 = Math.max(h0, dc.height);
				}
			    // For example, with a 300-wide parent and three boxes of 120 (125 with the gap),
			    // the third wraps, so one extra row height is added to the single-row height.
			    return new Dimension(d0.width, d.height+h);
			    }
			return d;
			}
		    };
		// The assignments inside the calls keep the boxes in fields so the add methods can tick
		// them later.
		createControl(p, showUsers = new JCheckBox(USERS, false));
		createControl(p, showLoadRate = new JCheckBox(LOADING_RATE, false));
		createControl(p, showThinkTime = new JCheckBox(THINK_TIME, false));
		createControl(p, showLoadingTime = new JCheckBox(LOADING_TIME, false));
		createControl(p, showSnapshot = new JCheckBox(SNAPSHOT, false));
	
		p.setBorder(new TitledBorder(new EtchedBorder(
						EtchedBorder.LOWERED), STR_SELECT_VIEWS));
		return p;
		}
		
	void createControl(JPanel p, final JCheckBox cb)
	    {
	    // A box toggles its view by its own text, so the text must equal a view title or a monitor
	    // title.
	    cb.addActionListener(new ActionListener() 
		{
		public void actionPerformed(ActionEvent e)
		    { 
		    if (cb.isSelected()) 
			addGraph(cb.getText());
		    else
			removeGraph(cb.getText());
	    }
		});
	    // Boxes start disabled and are enabled only once their view can be built.
	    cb.setEnabled(false);
	    p.add(cb);
	    }
	
	public void addGraph(String label)
		{
	    // The worker-based views need the manager, and a view that already exists is not built
	    // again. Any label that falls through goes to addMonitorGraph, which does nothing if no
	    // monitor box has that text.
	    if ( label.equals(USERS) && usersGraph == null && manager != null )
	        addUsersGraph(false);
	    else if (label.equals(LOADING_RATE) && loadRateGraph == null && manager != null)
			addLoadRateGraph(false);
	     else if (label.equals(THINK_TIME) && thinkTimeGraph == null && manager != null)
			addThinkTimeGraph(false);
	      else if (label.equals(LOADING_TIME) && loadingTimeGraph == null && manager != null)
			addLoadingTimeGraph(false);
	     else if (label.equals(SNAPSHOT) && statusTable == null)
	        addStatusTable();
	     else 
	  	 	addMonitorGraph(label);
	    }
	    
	public void removeGraph(String label)
		{
		int idx;
	    // Each users graph's timer is stopped and its slot cleared before the tabs are removed.
	    if ( label.equals(USERS) && usersGraph != null ) 
	        {
	        for (int i=0; i < usersGraph.length; i++)
	        	{
	        	stopTimer(usersGraph[i]);
	        	usersGraph[i] = null;
	        	}
	       			
			if (!info.getCombineUserGraphs())
				{
				// Worker ids index the machine profiles, so every profile is tried; this also works
				// after the run, when the manager is gone.
				for (int id = 0; id < info.getMachineProfilesCount(); id++)
	    			{
		   	    	String s = WebtoolConstants.get("users.compound", 
						info.getMachineProfileAt(id).getLabel());
					idx = tabPane.indexOfTab(s);
					if (idx >= 0)
						tabPane.removeTabAt(idx);
					}
				}
			else
				{
				// In combined mode the single tab is titled USERS.
				idx = tabPane.indexOfTab(USERS);
				if (idx >= 0)
					tabPane.removeTabAt(idx);
				}
	    	// Nulling the array makes totalStats skip users entirely and lets addGraph rebuild it.
	    	usersGraph = null; 		    	 
	    	}
	    else if ( label.equals(LOADING_RATE) && loadRateGraph != null) 
	    	{
			stopTimer(loadRateGraph);
			idx = tabPane.indexOfTab(LOADING_RATE);
			if (idx >= 0)
				tabPane.removeTabAt(idx);
			loadRateGraph = null;
			}
	    else if ( label.equals(THINK_TIME) && thinkTimeGraph != null) 
	    	{
			stopTimer(thinkTimeGraph);
			idx = tabPane.indexOfTab(THINK_TIME);
			if (idx >= 0)
				tabPane.removeTabAt(idx);
			thinkTimeGraph = null;
			}
			
	    else if ( label.equals(LOADING_TIME) && loadingTimeGraph != null) 
	    	{
			stopTimer(loadingTimeGraph);
			idx = tabPane.indexOfTab(LOADING_TIME);
			if (idx >= 0)
				tabPane.removeTabAt(idx);
			loadingTimeGraph = null;
			}
			
	    else if ( label.equals(SNAPSHOT) && statusTable != null) 
	    	{ 
			// With the table gone, totalStats stops gathering status strings.
			idx = tabPane.indexOfTab(SNAPSHOT);
			if (idx >= 0)
				tabPane.removeTabAt(idx);
	    	statusTable = null; 
			}
	    else 
	    	{
	    	// A monitor tab is removed by title; its graph slot is cleared, so updateServerMetrics
	    	// still stores that counter's values but stops plotting them.
	    	idx = tabPane.indexOfTab(label);
			if (idx >= 0)
				tabPane.removeTabAt(idx);
			if (showMonitors != null)
				{
	    		for (int i=0; i < showMonitors.length; i++) 
	    			{
	    			if (label.equals(showMonitors[i].getText()))
						{
		    			stopTimer(monitorGraph[i]);
		    			monitorGraph[i] = null;		
		    			break;
		    			}						    			
		    		}
		    	}
			} 
		}

	/**
	 * Returns the <code>MonitorDataCollector</code> which collects
	 * data from the monitors.
	 *
	 * @return the <code>MonitorDataCollector</code> 
	 */
    public MonitorDataCollector getMonitorDataCollector()
	{
	// Null until the background thread in createProgressGraphs has created it.
	return dataCollector;
	}	
	}
