/*
 * Plots one line per loaded output source of a report composite, with one point for each cluster
 * output of that source, and takes the x and y values from the quantities chosen in two combo
 * boxes. reload builds the control row first and the graph panel second, because createGraphPanel
 * reads the combo selections and the log-scale checkbox. The last chosen axes, the log-scale
 * choice and the previous graph's legend flags live in fields so that a rebuild can restore them.
 * The graph's popup menu opens an HTML report in a browser on a background thread or opens a
 * dialog for the report options.
 */
package webtool.loadtest.sim.report.view;

import com.ellelia.gui.ProgressGraph;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorGroupOutput;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.composite.OutputSource;
import com.ellelia.simulator.output.raw.RawOutput;
import com.ellelia.simulator.output.view.OutputFiltersPanel;
import com.ellelia.util.AppLogger;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.EtchedBorder;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.LoadTestSnapshot;
import webtool.loadtest.sim.report.LoadTestReportExporter;
import webtool.loadtest.sim.report.ReportComposite;
import webtool.loadtest.sim.view.DetailedReportGraphView;
import webtool.tfm.TempFile;

public
class
CompositeReportGraphView
extends JPanel
implements ReportGraphView
  {
    /**
     * Display strings are looked up once, when the class loads, from the application's constant
     * table.
     */
    private static final String STR_GRAPH_DATA_NOT =
      WebtoolConstants.get("graph.data.not.available");
    private static final String STR_X_AXIS =
      WebtoolConstants.get("x.axis2");
    private static final String STR_Y_AXIS =
      WebtoolConstants.get("y.axis");
    private static final String STR_LOG_SCALE =
      WebtoolConstants.get("log.scale");
    private static final String STR_VIEW_REPORT =
      WebtoolConstants.get("view.report");
    private static final String STR_VIEW_REPORT_CONFIG =
      WebtoolConstants.get("view.report.configuration");
    private static final String STR_HTML_REPORT_OPTIONS =
      WebtoolConstants.get("html.report.options");
    private static final String STR_OK =
      WebtoolConstants.get("ok");
    private static final String STR_CANCEL =
      WebtoolConstants.get("cancel");
    private static final String STR_WARNING =
      WebtoolConstants.get("warning");
    private static final String STR_COULD_NOT_FIND_BROWSER =
      WebtoolConstants.get("could.not.find.browser");

    /**
     * These are the property names that createGraphPanel reads from its reportProps table, and the
     * public REPORT_ aliases give callers the same strings for building that table.
     */
    private static final String NL_BG_COLOR = "BG_COLOR";
    private static final String NL_LOG_SCALE = "LOG_SCALE";
    private static final String NL_NO_BORDER = "NO_BORDER";

    public static final String REPORT_BG_COLOR = NL_BG_COLOR;
    public static final String REPORT_LOG_SCALE = NL_LOG_SCALE;
    public static final String REPORT_NO_BORDER = NL_NO_BORDER;

    /**
     * Supplies the standard popup menu entries and the saveHTML fallback used when no browser can
     * be opened.
     */
    protected CompositeReportGraphWindow compositeWindow;
    /**
     * Source of the loaded outputs that are plotted and of the report options; it must be non-null
     * before reload runs, because createControlPanel iterates its sources.
     */
    protected ReportComposite composite;
    protected JPanel graphPanel, controlPanel;

    /**
     * Kept outside the checkbox because createControlPanel creates a new checkbox on every reload
     * and sets its initial state from this field.
     */
    protected boolean logScaleSelected;
    /**
     * Remembered axis names are selected again after a rebuild if the new combo lists still
     * contain them; otherwise the first item is selected.
     */
    protected String lastSelectedXParam;
    protected String lastSelectedYParam;

    /**
     * Both combo boxes are created anew on each createControlPanel call, so listeners always read
     * the current pair.
     */
    protected JComboBox yParamSelection, xParamSelection;
    /**
     * Holds the most recently built graph; the next build reads its displayed-graph flags so the
     * legend's on/off choices carry over.
     */
    protected ProgressGraph graph;
    protected JCheckBox logScaleCheck;

    /**
     * Calls reload immediately, so the control row and the graph exist as soon as construction
     * returns.
     */
    public
    CompositeReportGraphView(ReportComposite composite,
	                     CompositeReportGraphWindow compositeWindow)
      {
	this.composite = composite;
	this.compositeWindow = compositeWindow;
        setLayout(new BorderLayout());
	reload();
      }

    /**
     * Rebuilds both panels from the composite's current sources, which picks up new monitor
     * counter names and new data.
     */
    public void
    reload()
      {
        // The old panel is removed before the new one is added, so only the latest panel stays in
        // this container.
        if (controlPanel != null)
          {
            remove(controlPanel);
          }
        // Must run before createGraphPanel: the graph build reads xParamSelection, yParamSelection
        // and logScaleCheck, which this step creates.
        createControlPanel();
	add(controlPanel, BorderLayout.NORTH);

        if (graphPanel != null)
          {
            remove(graphPanel);
          }
	// Neither selection is null here: the x list always has two defaults and the y list at least
	// seven. If no source yields a point, createGraphPanel removes the control row that was just
	// added, and only the not-available message remains.
	graphPanel = createGraphPanel(xParamSelection.getSelectedItem().toString(), yParamSelection.getSelectedItem().toString(), null);
	add(graphPanel, BorderLayout.CENTER);
        revalidate();
        repaint();
      }

    public ReportComposite getReportComposite()
      {
        return composite;
      }

    /**
     * Returns an empty vector instead of null when there is no composite.
     */
    public Vector getReportOptions()
      {
        if (composite != null)
          {
            return composite.getReportOptions();
          }
        return new Vector();
      }


    /**
     * Passes the options straight to the composite.
     */
    public void setReportOptions(Vector options)
      {
        composite.setReportOptions(options);
      }

    /**
     * Builds a new panel on each call and sets the graph field as a side effect when there is
     * data. reportProps may be null, as the interactive callers here pass it, or may hold the
     * REPORT_ keys to override the background color, the log scale and the border.
     */
    public JPanel 
    createGraphPanel(String xLabel, String yLabel, Hashtable reportProps)
      {
        JPanel graphPanel = new JPanel(new BorderLayout());

        int i = 0;
        Vector loadedSources = composite.getLoadedSources();
        // Series slot i collects the points of loaded source i; empty slots are dropped later,
        // together with their titles.
        SortableVector[] pointArray = new SortableVector[loadedSources.size()];
        for (i = 0; i < pointArray.length; i++)
          {
            pointArray[i] = new SortableVector();
          }
        // A single filter built from empty vectors and an empty table is shared by every snapshot
        // in this build.
        OutputFilter filter =
          new OutputFiltersPanel(new Vector(),
                                 new Vector(),
                                 new Hashtable());

        i = 0;
        Iterator iter = loadedSources.iterator();
        while (iter.hasNext())
          {
            OutputSource source = (OutputSource)iter.next();
            SimulationOutput output = source.getOutput();
            if (output != null)
              {
                RawOutput rawOut = output.getRawOutput();
                if (rawOut != null)
                  {
                    // Only the cluster outputs returned for argument 0 are read; each one becomes
                    // a new snapshot and gives at most one point.
                    Iterator outputIter = rawOut.getClusterOutputIterator(0);
                    while (outputIter.hasNext())
                      {
                        ClusterOutput clOut = (ClusterOutput)outputIter.next();
                        // A fresh snapshot per cluster output gets its monitors output, is
                        // analyzed and then given the filter, before getKey reads rates, times or
                        // counters from it.
                        LoadTestSnapshot ltSnap = new LoadTestSnapshot();
                        ltSnap.setMonitorsOutput(clOut.getMonitorsOutput());
                        ltSnap.analyzeOutput(clOut);
                        ltSnap.setFilter(filter);
                        Key xKey = getKey(xLabel, ltSnap);
                        Key yKey = getKey(yLabel, ltSnap);

                        // A cluster output adds no point when the lookup for either axis returns
                        // null, so a source without the chosen counter can end with an empty
                        // series.
                        if (xKey != null && yKey != null)
                          {
                            GraphPoint gp =
                              new GraphPoint(xKey.getValue(), yKey.getValue());
                            pointArray[i].add(gp);
                          }
                      }
                  }
              }
            // The slot advances for every source, so it matches the source index.
            i++;
          }

          // Drops empty series while keeping titles aligned. For example, with three sources where
          // the second has no points, pointArray becomes two vectors and yLabels holds the titles
          // of sources 0 and 2.
          Vector filledVectors = new Vector();
          Vector filledLabels = new Vector();
          for (i = 0; i < pointArray.length; i++)
            {
              if (pointArray[i].size() > 0)
                {
                  filledVectors.add(pointArray[i]);
                  filledLabels.add(
                    ((OutputSource)loadedSources.elementAt(i)).getTitle());
                }
            }
          
          pointArray = new SortableVector[filledVectors.size()];
          for (i = 0; i < pointArray.length; i++)
            {
              pointArray[i] = (SortableVector)filledVectors.elementAt(i);
            }
          String yLabels[] = new String[filledLabels.size()];

          for (i = 0; i < filledLabels.size(); i++)
            {
              yLabels[i] = filledLabels.elementAt(i).toString();
            }

        // Orders points by ascending x. It returns the sign of the difference rather than casting
        // it to int, so a gap such as 0.4 still sorts as greater instead of truncating to 0.
        Sorter sorter = new Sorter()
          {
            public int compare(Object first, Object second)
              {
                double diff = ((GraphPoint)first).x -
                    ((GraphPoint)second).x;

                if (diff > 0)
                  {
                    return 1;
                  }
                else if (diff < 0)
                  {
                    return -1;
                  }
                return 0;
              }
            };
          

          for (i = 0; i < pointArray.length; i++)
            {
              pointArray[i].sort(sorter);
            }
          // Builds a graph only when at least one series survived; otherwise it shows the
          // not-available message.
          if (pointArray.length > 0)
            {
        
              // display all graphs by default
              boolean[] displayFlags = null;  
                                          
              // Reuses the previous legend flags only if the series count matches. For example, if
              // three series were shown before and two remain now, the flags are discarded and
              // every series is shown.
              if (graph != null)
                {
                  displayFlags = graph.getDisplayedGraphs();
                  if (displayFlags != null && displayFlags.length != yLabels.length)
                    {
                      displayFlags = null;
                    }
                } 
              
              
              // The anonymous subclass adds the report and report-configuration items to the
              // graph's right-click menu, followed by the window's standard entries.
              graph = new ProgressGraph(pointArray)
                {
                  public void addExtraPopup(JPopupMenu menu, MouseEvent event)
                    {
                      JMenuItem reportItem = new JMenuItem(STR_VIEW_REPORT);
                      JMenuItem reportConfigItem =
                        new JMenuItem(STR_VIEW_REPORT_CONFIG);

                      reportItem.addActionListener(new ActionListener()
                        {
                          public void actionPerformed(ActionEvent e)
                            {
                              viewReport();
                            }
                        });
                        
                      reportConfigItem.addActionListener(new ActionListener()
                        {
                          public void actionPerformed(ActionEvent e)
                            {
                              viewReportConfig();
                            }
                        });
                      
                      menu.add(reportItem);
                      menu.add(reportConfigItem);

                      compositeWindow.addStandardMenu(menu);
                    }
                };
              // A background color is applied only when the property holds a Color; any other
              // value is ignored.
              if (reportProps != null && reportProps.get(NL_BG_COLOR) instanceof Color)
                {
                  graph.setMarginColor((Color) reportProps.get(NL_BG_COLOR));
                }
              graph.setXLabel (xLabel);
              // No y label is set, because the legend below names each series by its source title.
              graph.setYLabel (null);
              graph.setThickLine (true);
              // A Boolean property overrides the checkbox, which lets callers fix the scale;
              // without it, the scale follows logScaleCheck, which must already exist.
              if (reportProps != null && reportProps.get(NL_LOG_SCALE) instanceof Boolean)
                {
                  graph.setLogScale((Boolean) reportProps.get(NL_LOG_SCALE));
                }
              else
                {
                  graph.setLogScale(logScaleCheck.isSelected());
                }
              // Runs after the scale is chosen so that the limits are computed for the chosen
              // scale.
              graph.adjustLimits ();
        
              if (displayFlags == null)
                {
                  displayFlags = new boolean [yLabels.length];
                  for (i = 0; i < displayFlags.length; i++)
                    {
                      displayFlags[i] = true;
                    }
                }
        
              // The legend gets one entry per surviving series, using the same index order as
              // pointArray and displayFlags.
              JPanel graphLegend = 
                graph.activeLegend(yLabels, displayFlags, null,
                                   new FlowLayout(FlowLayout.LEFT,5,0));
        
              JPanel graphHolder = new JPanel( new BorderLayout() );
              graphHolder.add( graph, BorderLayout.CENTER );
                // The etched border is drawn unless the NO_BORDER property is Boolean true.
                boolean drawBorder = true;
                if (reportProps != null)
                {
                    Object noBorder = reportProps.get(NL_NO_BORDER);
                    if (noBorder instanceof Boolean && (Boolean)noBorder)
                    {
                        drawBorder = false;
                    }
                }
                if (drawBorder)
                {
                    graphHolder.setBorder(new EtchedBorder (EtchedBorder.LOWERED));
                }
              graphPanel.add( graphHolder, BorderLayout.CENTER );
              graphPanel.add(graphLegend, BorderLayout.SOUTH);
            }
          else
            {
              // The control row is taken off this view as well, so when there is no data only the
              // message panel is shown.
              if (controlPanel != null)
                {
                  remove(controlPanel);
                }
              JPanel emptyPanel = new JPanel(new BorderLayout());
              emptyPanel.add(
                new JLabel(STR_GRAPH_DATA_NOT, JLabel.CENTER),
                BorderLayout.CENTER);
              graphPanel.add(emptyPanel, BorderLayout.CENTER);
            }

        return graphPanel;
      }

    /**
     * Returns the x combo items in display order; it only works after createControlPanel has
     * created the combo box.
     */
    public String[]
    getXParams()
      {
        String xParams[] = new String[xParamSelection.getItemCount()];
        for (int i = 0; i < xParams.length; i++)
          {
            xParams[i] = xParamSelection.getItemAt(i).toString();
          }
        
        return xParams;
      }

    /**
     * Returns the y combo items: the seven default quantities first, then any monitor counter
     * titles.
     */
    public String[]
    getYParams()
      {
        String yParams[] = new String[yParamSelection.getItemCount()];
        for (int i = 0; i < yParams.length; i++)
          {
            yParams[i] = yParamSelection.getItemAt(i).toString();
          }
        
        return yParams;
      }
    
    /**
     * Runs on a new thread so that exporting the report and launching the browser do not block the
     * caller. The outer catch covers creating the temp file, and the inner catch covers export and
     * display; both log the error and show the same message.
     */
    public void 
    viewReport()
      {
        new Thread()
        {
          public void
          run()
          {
            final String NL_HTML = ".html";
            final String NL_COMPOSITE_LT = "LTCompositeReport";
            try
              {
                TempFile tf = 
                  WebtoolApp.getWebtoolApp().getTempFilename(NL_COMPOSITE_LT, NL_HTML);
                File file = tf.getFile();

                try
                  {
                    LoadTestReportExporter exporter =
                      new LoadTestReportExporter();
                    // The exporter receives this view, from which it builds the composite HTML
                    // into the temp file.
                    exporter.exportCompositeHTML(file,
                                                 CompositeReportGraphView.this);

                    if (!showInBrowser(file))
                      {
                        Object[] options = { STR_OK, STR_CANCEL };
                        int selection =
                          JOptionPane.showOptionDialog(CompositeReportGraphView.this,
                                                       STR_COULD_NOT_FIND_BROWSER,
                                                       STR_WARNING,
                                                       JOptionPane.DEFAULT_OPTION,
                                                       JOptionPane.WARNING_MESSAGE,
                                                       null,
                                                       options,
                                                       options[0]
                                                       );
                        // Because a custom options array is passed, the dialog returns the index
                        // of the chosen button; index 0 is STR_OK and equals OK_OPTION, so only OK
                        // leads to saveHTML.
                        if (selection == JOptionPane.OK_OPTION)
                          {
                            compositeWindow.saveHTML();
                          }
                      }
                  }
                catch (Exception ioe)
                  {
                    AppLogger.logException(ioe);
                    AppLogger.showMessage(WebtoolConstants.get("unable.to.create.compound", Util.getMessage(ioe)),
                                          0);
                  }
              }
            catch (IOException ioe)
              {
                AppLogger.logException(ioe);
                AppLogger.showMessage(WebtoolConstants.get("unable.to.create.compound", Util.getMessage(ioe)),
                                      0);
              }
          }
        }.start();
      }
    
    /**
     * Returns false without asking the browser while the static testPR_51318 flag is set, which
     * sends viewReport to its warning dialog.
     */
    protected boolean showInBrowser(File file)
      {
        boolean success = false;
        if (!testPR_51318) success = WebtoolApp.getBrowser().show(file);
        return success;
      }

    /**
     * Opens the HTML report options dialog for this view, with its options panel sized to 400 by
     * 250.
     */
    protected void
    viewReportConfig()
      {
        CompositeHTMLReportOptionsView view =
          new CompositeHTMLReportOptionsView(this);
        view.setPreferredSize(new Dimension(400, 250));
        CompositeHTMLReportOptionsDialog dialog =
          CompositeHTMLReportOptionsDialog.buildInstance(this,
                                                         view,
                                                         STR_HTML_REPORT_OPTIONS);
        dialog.display();
      }

    /**
     * Builds a single row of axis choosers and the log-scale checkbox, and replaces all three
     * controls in their fields.
     */
    protected void 
    createControlPanel()
      {
        controlPanel = new JPanel();

        // The y choices start with the seven built-in quantities, and monitor counter titles are
        // appended after them.
        Vector outputNames = new Vector();
        outputNames = getDefaultOutputNames();
        
	Iterator iter = composite.getLoadedSources().iterator();
	while (iter.hasNext())
	  {
	    OutputSource source = (OutputSource)iter.next();
	    SimulationOutput output = source.getOutput();
	    RawOutput rawOutput = (output == null) ? null : output.getRawOutput();
            Iterator clusterIter = (rawOutput == null) ? null : rawOutput.getClusterOutputIterator(0);
            // Only the first cluster output of each source is scanned for counter names; a source
            // with no output, no raw output or no clusters adds nothing.
            if (clusterIter != null && clusterIter.hasNext())
              {
                ClusterOutput clOut = (ClusterOutput)clusterIter.next();
                addMonitorOutputNames(clOut, outputNames);
              }
	  }
        
        xParamSelection = new JComboBox();
        Vector xParams = getDefaultXParams();
        for (int i = 0; i < xParams.size(); i++)
          {
            xParamSelection.addItem(xParams.elementAt(i).toString());
          }
        // The selection is set before any listener is attached, so it does not trigger a graph
        // rebuild. At this point yParamSelection still refers to the old combo box or is null.
        if (lastSelectedXParam == null)
          {
            xParamSelection.setSelectedIndex(0);
          }
        else
          {
            if (xParams.contains(lastSelectedXParam))
              {
                xParamSelection.setSelectedItem(lastSelectedXParam);
              }
            else
              {
                xParamSelection.setSelectedIndex(0);
              }
          }
        // On a change, the x listener records the choice and rebuilds only the graph panel; the
        // control row stays as it is.
        xParamSelection.addActionListener(
          new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
                {
                  if (graphPanel != null)
                    {
                      remove(graphPanel);
                    }
        
                  lastSelectedXParam =
                    xParamSelection.getSelectedItem().toString();

                  graphPanel =
                    createGraphPanel(xParamSelection.getSelectedItem().toString(),
                                     yParamSelection.getSelectedItem().toString(),
                                     null);
                  add(graphPanel, BorderLayout.CENTER);
                  revalidate();
                  repaint();
                }
            });
        
	yParamSelection = new JComboBox();
        for (int i = 0; i < outputNames.size(); i++)
          {
            yParamSelection.addItem(outputNames.elementAt(i).toString());
          }
        // Restores the y choice in the same way: it keeps the last name if it is still listed,
        // otherwise it selects the first item, which is the tests-completed quantity.
        if (lastSelectedYParam == null)
          {
            yParamSelection.setSelectedIndex(0);
          }
        else
          {
            if (outputNames.contains(lastSelectedYParam))
              {
                yParamSelection.setSelectedItem(lastSelectedYParam);
              }
            else
              {
                yParamSelection.setSelectedIndex(0);
              }
          }
	yParamSelection.addActionListener(
          new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
                {
                  if (graphPanel != null)
                    {
                      remove(graphPanel);
                    }
                  
                  lastSelectedYParam =
                    yParamSelection.getSelectedItem().toString();

                  graphPanel =
                    createGraphPanel(xParamSelection.getSelectedItem().toString(),
                                     yParamSelection.getSelectedItem().toString(),
                                     null);
                  add(graphPanel, BorderLayout.CENTER);
                  revalidate();
                  repaint();
                }
            });

        // The checkbox starts from logScaleSelected so that the choice survives reload. Toggling
        // it rescales the current graph in place instead of rebuilding the panel.
        logScaleCheck = new JCheckBox(STR_LOG_SCALE);
        logScaleCheck.setSelected(logScaleSelected);
        logScaleCheck.addActionListener(
          new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
                {
                  logScaleSelected = logScaleCheck.isSelected();
                  graph.setLogScale(logScaleCheck.isSelected());
                  graph.adjustLimits();
                  graph.repaint();
                }
            });
        

	// All controls sit in one row, with gridx incremented per component: x label, x combo, y
	// label, y combo, checkbox. Each has 5-pixel insets.
	GridBagLayout bag = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
	c.insets.left = 5;
	c.insets.right = 5;
	c.insets.top = 5;
	c.insets.bottom = 5;
	c.gridx = 0; 
	c.gridy = 0; 
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.WEST;

	controlPanel.setLayout(bag);

        JLabel xAxisLabel = new JLabel(STR_X_AXIS);
	bag.setConstraints(xAxisLabel,c);
	controlPanel.add(xAxisLabel);

	c.gridx++;
	bag.setConstraints(xParamSelection,c);
	controlPanel.add(xParamSelection,c);

	c.gridx++;
        JLabel yAxisLabel = new JLabel(STR_Y_AXIS);
        bag.setConstraints(yAxisLabel,c);
        controlPanel.add(yAxisLabel);

        c.gridx++;
	bag.setConstraints(yParamSelection,c);
	controlPanel.add(yParamSelection);

	c.gridx++;
	bag.setConstraints(logScaleCheck,c);
	controlPanel.add(logScaleCheck);
      }

    /**
     * The order here sets the y combo order, and its first entry is the default selection.
     */
    protected Vector
    getDefaultOutputNames()
      {
        Vector defaultOutputNames = new Vector();

        defaultOutputNames.add(DetailedReportGraphView.PARAM_TESTS_COMPLETED);
        defaultOutputNames.add(DetailedReportGraphView.PARAM_TESTS_STARTED);
        defaultOutputNames.add(DetailedReportGraphView.PARAM_TESTS_ERRORS);
        defaultOutputNames.add(DetailedReportGraphView.PARAM_VIRT_USERS);
        defaultOutputNames.add(DetailedReportGraphView.PARAM_MAX_TIME);
        defaultOutputNames.add(DetailedReportGraphView.PARAM_MIN_TIME);
        defaultOutputNames.add(DetailedReportGraphView.PARAM_AVG_TIME);

        return defaultOutputNames;
      }

    /**
     * There are two x choices, and completion time comes first, so it is the default.
     */
    protected Vector
    getDefaultXParams()
      {
        Vector defaultXParams = new Vector();
        
        defaultXParams.add(DetailedReportGraphView.PARAM_TESTS_COMP_TIME);
        defaultXParams.add(DetailedReportGraphView.PARAM_VIRT_USERS);

        return defaultXParams;
      }
    
    /**
     * Appends each counter title from the cluster's monitors that is not already listed, so a
     * counter shared by several sources appears once. A null monitors output adds nothing.
     */
    protected void 
    addMonitorOutputNames(ClusterOutput clOut, Vector outputNames)
      {
        MonitorGroupOutput monitorsOutput = clOut.getMonitorsOutput();
        if (monitorsOutput != null)
          {
            Iterator monIter = monitorsOutput.getOutputs();
            while (monIter.hasNext())
              {
                MonitorOutput monOut = (MonitorOutput)monIter.next();
                Iterator valIter = monOut.getValues();
                while (valIter.hasNext())
                  {
                    CounterValue value = (CounterValue)valIter.next();
                    String counterID = value.getTitle();
                    if (!outputNames.contains(counterID))
                      {
                        outputNames.add(counterID);
                      }
                  }
              }
          }
      }

    /**
     * Maps an axis name to the snapshot value that is plotted; names checked in turn against the
     * built-in quantities, and any other name is looked up as a monitor counter title.
     */
    protected Key
    getKey(String paramName, LoadTestSnapshot ltSnap)
      {
        if (paramName.equals(DetailedReportGraphView.PARAM_TESTS_COMPLETED))
          {
            return ltSnap.getOutputRate();
          }
        if (paramName.equals(DetailedReportGraphView.PARAM_TESTS_STARTED))
          {
            return ltSnap.getInputRate();
          }
        if (paramName.equals(DetailedReportGraphView.PARAM_TESTS_ERRORS))
          {
            return ltSnap.getErrorRate();
          }
        if (paramName.equals(DetailedReportGraphView.PARAM_VIRT_USERS))
          {
			return ltSnap.getAvgAgentCount();
          }
        if (paramName.equals(DetailedReportGraphView.PARAM_MIN_TIME))
          {
            return ltSnap.getMinTime();
          }
        if (paramName.equals(DetailedReportGraphView.PARAM_MAX_TIME))
          {
            return ltSnap.getMaxTime();
          }
        if (paramName.equals(DetailedReportGraphView.PARAM_AVG_TIME))
          {
            return ltSnap.getAvgTime();
          }
        if (paramName.equals(DetailedReportGraphView.PARAM_TESTS_COMP_TIME))
          {
            // Completion time reuses the output-rate key, but both constructor arguments are its
            // arg, so the point takes that argument instead of the rate.
            Key key = ltSnap.getOutputRate();
            return new Key(key.getArg(), key.getArg());
          }
        // Any name that is not built-in is treated as a counter title from the monitors, as listed
        // by addMonitorOutputNames.
        return ltSnap.getCounterValue(paramName);
      }
      /**
       * This flag is static, so setting it affects showInBrowser in every instance.
       */
      private static boolean testPR_51318 = false;

      public static void setTestPR_51318(boolean state)
      {
          testPR_51318 = state;
      }
  }
