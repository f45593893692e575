/*
 * Shows a load-test simulation output as a result window and exports it as HTML, XML or binary
 * report files. The constructors wrap the output in a LoadTestOutputView, first giving the output
 * a new LoadTestOutputViewConfig if it has none. A simulator configuration, when given, supplies
 * project-level report options and becomes the parent branch. Report actions first call
 * prepareOutputView so the detailed graph holds data, then take the HTML report options from the
 * output, the project or defaults built from the graph and histogram axes, and export on a
 * background thread. Binary saves run under a ProgressAction, and closing offers to save changed
 * or unsaved reports and detaches the output from the simulator.
 */
package webtool.loadtest.sim.view;

import com.ellelia.file.WriteContext;
import com.ellelia.gui.GuiConstants;
import com.ellelia.gui.ResultWindow;
import com.ellelia.simulator.SimulationOutputProvider;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.SimulationOutputInterval;
import com.ellelia.simulator.output.cache.ReportDiskCache;
import com.ellelia.simulator.output.raw.FileRawOutput;
import com.ellelia.simulator.output.raw.RawOutputException;
import com.ellelia.simulator.output.view.FilterableView;
import com.ellelia.simulator.output.view.RawOutputView;
import com.ellelia.simulator.output.view.SimulationOutputView;
import com.ellelia.simulator.view.PopupMenuChainLink;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.starter.view.ObjectRunnable;
import com.ellelia.starter.view.ProgressAction;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.report.HTMLReportOption;
import webtool.loadtest.sim.report.LoadTestReportExporter;
import webtool.loadtest.sim.report.XMLSimulationOutput;
import webtool.loadtest.sim.report.XMLStatisticsReport;
import webtool.loadtest.sim.report.view.HTMLReportOptionsDialog;
import webtool.loadtest.sim.report.view.HTMLReportOptionsView;
import webtool.loadtest.sim.report.view.ReportGraphView;
import webtool.tfm.TempFile;

/**
 * Result window for one SimulationOutput that also acts as a popup menu link, a source of graph
 * axes, an output provider and a branch in the tree of results.
 */
public class LoadTestReportView extends ResultWindow implements PopupMenuChainLink,
                                                                ReportGraphView,
                                                                SimulationOutputProvider,
                                                                Branch
{
  /**
   * Labels are looked up once, when the class loads, so a change of locale after that is not
   * reflected.
   */
  private static final String STR_VIEW_REPORT=
      WebtoolConstants.get("view.report");

  private static final String STR_VIEW_CONFIGURATION_REPORT =
      WebtoolConstants.get("view.configuration.of.report");
  private static final String STR_HAS_CHANGED_DO =
      WebtoolConstants.get("has.changed.do.you");
  private static final String STR_REPORT_CHANGED =
      WebtoolConstants.get("report.changed");
  private static final String STR_SAVING_REPORT =
      WebtoolConstants.get("saving.report");
  private static final String STR_HTML_REPORT_OPTIONS =
      WebtoolConstants.get("html.report.options");
  private static final String STR_VIEW_REPORT_CONFIG =
      WebtoolConstants.get("view.report.configuration");

  /**
   * STR_GRAPH carries a trailing space so that a graph name can be appended directly.
   */
  public  static final String STR_ADD_TO_REPORT = WebtoolConstants.get("add.to.report");
  public  static final String STR_GRAPH =  WebtoolConstants.get("graph") + " ";
  public  static final String STR_ENTIRE_REPORT = WebtoolConstants.get("entire.report");
  public  static final String STR_SELECTED_INTERVAL = WebtoolConstants.get("selected.interval");
  public  static final String STR_OK = WebtoolConstants.get("ok");
  public  static final String STR_CANCEL = WebtoolConstants.get("cancel");
  public  static final String STR_WARNING = WebtoolConstants.get("warning");
  public  static final String STR_COULD_NOT_FIND_BROWSER = WebtoolConstants.get("could.not.find.browser");

  /**
   * NL_RPT has no leading dot, unlike NL_HTML, because reportFile matches and appends the suffix
   * itself.
   */
  private final static String NL_RPT  = "rpt";
  private final static String NL_HTML = ".html";

  /**
   * output and view are set in every constructor; config stays null unless the three-argument
   * constructor is used, and that null turns off every project-level fallback below.
   */
  protected SimulationOutput output;
  protected LoadTestOutputView view;
  protected SimulatorConfiguration config;

  public LoadTestReportView(SimulationOutput out)
  {
    this(out, null);
  }

  public LoadTestReportView(SimulationOutput out, ReportDiskCache diskCache)
  {
    // The window title starts as the output's ID; doWriteBinary later resets it to the ID of
    // whatever was written.
    super(out.getID());
    output = out;
    // The view configuration must exist before the view is built, because getReportOptions,
    // configureReportOptions and close read it through output.getViewConfiguration() without a
    // null check.
    if (output.getViewConfiguration() == null)
    {
      output.setViewConfiguration(new LoadTestOutputViewConfig());
    }
    view = new LoadTestOutputView(this, output, diskCache);
    view.setup();
  }

  public LoadTestReportView(SimulationOutput out, SimulatorConfiguration config, ReportDiskCache diskCache)
  {
    // config is assigned only after the chained constructor returns, so view.setup() runs while
    // config is still null.
    this(out, diskCache);
    this.config = config;
  }

  public SimulationOutputView getSimOutputView()
  {
    return view;
  }

  public Branch getParentBranch()
  {
    // Without a configuration the output itself is the parent, which requires the output to
    // implement Branch or the cast throws ClassCastException.
    return config != null ? config : (Branch) output;
  }

  /**
   * Returns a JPopupMenu.
   *  
   * @return JPopupMenu with the standard items.
   */
  public JPopupMenu getPopupMenu(Hashtable args)
  {
    JPopupMenu menu = new JPopupMenu();
    addStandardMenu(menu, args);
    return menu;
  }

  public void setParentPopupMenuLink(PopupMenuChainLink parentLink)
  {
  }

  public SimulationOutput getOutput()
  {
    return output;
  }
  
  public String[][] getGraphAxes()
  {
    // Returns null when there is no raw output view. Otherwise the x labels are a fixed pair and
    // the y labels come from the detailed graph view.
    DetailedReportView drv = (DetailedReportView)view.getRawOutputView();
    String[][] labels = null;
    
    if( drv != null )
    {
      DetailedReportGraphView drgv = drv.getGraphView();
      String[] yLabels = drgv.getYLabels();
      String[] xLabels = { DetailedReportGraphView.PARAM_TESTS_COMP_TIME,
                           DetailedReportGraphView.PARAM_VIRT_USERS };
      labels = new String[][] { xLabels, yLabels };
    }
    
    return labels;
  }
  
  public String[] getHistoAxes()
  {
    String[] histoAxes = null;
    // Null results when either the raw view or its histogram is missing.
    DetailedReportView drv = (DetailedReportView) view.getRawOutputView();
    
    if (drv != null)
    {
      DetailedReportHistogram drh = drv.getHistogramView();
      
      if (drh != null)
      {
        histoAxes = drh.getYLabels();
      }
    }
    
    return histoAxes;
  }
  
  /**
   * Items are added in this order: view report, then the configuration item and an optional
   * caller-supplied item (both only with a detailed view), then a separator and the base window's
   * items. A null menu is replaced by a local one.
   */
  public void addStandardMenu(JPopupMenu menu, Hashtable args)
  {
    if ( menu == null )
      menu = new JPopupMenu();

    JMenuItem item = new JMenuItem(STR_VIEW_REPORT);
    item.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        viewReport();
      }
    });
    menu.add(item);

    // enable the report configuration menu only if there's a detailed output view
    if (view.getRawOutputView() != null)
    {
      JMenuItem viewConfigItem = new JMenuItem(STR_VIEW_REPORT_CONFIG);

      viewConfigItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          showReportConfiguration(getReportOptions());
        }
      });
      menu.add(viewConfigItem);
      
      if ( args != null )
      {
        // The extra item is looked up under this class object as the key and is added only if it
        // really is a JMenuItem.
        Object o = args.get(LoadTestReportView.class); 
        if ( o instanceof JMenuItem )
        {
          menu.add((JMenuItem)o);
        }            
      }
    }
    menu.addSeparator();
    super.addStandardMenu(menu);
  }

  public void setReportOptions(Vector options)
  {
    // Replaces the options held in the output's own view configuration, so they are saved with the
    // output.
    LoadTestOutputViewConfig reportViewConfig = (LoadTestOutputViewConfig)output.getViewConfiguration();
    reportViewConfig.setReportOptions(options);
  }

  public Vector<HTMLReportOption> getReportOptions()
  {
    LoadTestOutputViewConfig reportViewConfig = (LoadTestOutputViewConfig)output.getViewConfiguration();
    Vector<HTMLReportOption> reportOptions = reportViewConfig.getReportOptions();
    
    // Example: the output holds 0 options, a configuration exists and the project holds 3. The 3
    // are copied into the output's configuration and returned, so the next call finds them in the
    // output directly.
    if (reportOptions.size() == 0 && config != null)
    {
      // If report options have not been set in the output and if this is an output for the whole project,
      // use the options set in the project.
      LoadTestOutputViewConfig projectViewConfig = (LoadTestOutputViewConfig)config.getOutputViewConfig();
      Vector projectOptions = projectViewConfig.getReportOptions();
      
      if (projectOptions != null)
        reportViewConfig.setReportOptions(projectOptions);
      
      reportOptions = projectOptions;
    }
    
    return reportOptions;
  }
  
  // waits for the graph view and makes sure it has graph data
  public void prepareOutputView()
  {
    // Runs on the caller's thread and can block for a long time: first until the graph view
    // exists, then until filtering has produced graph data.
    DetailedReportView drv = (DetailedReportView) view.getRawOutputView();
    
    if (drv != null)
    {
      // A private local monitor means nothing ever notifies it, so wait(100) only polls every 100
      // ms; an interrupt is swallowed and polling goes on.
      Object wait = new Object();
      
      synchronized(wait)
      {
        while (drv.getGraphView() == null)
        {
          try
          {
            wait.wait(100);
          }
          catch (InterruptedException ie)
          {
          }
        }
      }
      
      if (drv.getGraphView().getGraph() == null)
      {
        // The GraphView needs actual graph data before proceeding.
        // This condition will exist by default during a report load.
        try
        {
          // Applying the view's current filter is what fills the graph; the returned thread, if
          // any, is joined so the data is present before the caller goes on.
          Thread actionThread = ((FilterableView)view.getRawOutputView()).applyFilter(view.getFilter());
          
          if (actionThread != null)
          {
            actionThread.join();
          }
        }
        catch (InterruptedException ie)
        {
          AppLogger.logException(ie);
        }
      }
    }          
  }

  public void viewReport()
  {
    // prepareOutputView and configureReportOptions run on the calling thread before the export
    // thread starts, so the options are already stored when the HTML is written.
    prepareOutputView(); // this ensures that the HTML report is always created when
                         // the output view isn't already instantiated, eg when a
                         // report is loaded.

    configureReportOptions();

    new Thread()
    {
      public void run()
      {
        File file = null;
        
        try
        {
          // Each preview goes to a temporary file named after the window title.
          TempFile tf = WebtoolApp.getWebtoolApp()
                                  .getTempFilename(getTitle(), NL_HTML);
          file = tf.getFile();

          writeHTML(file, null);
          boolean ok = showInBrowser(file);

          if ( !ok )
          {
            Object[] options = {STR_OK, STR_CANCEL};
            int selection = JOptionPane.showOptionDialog(view,
                STR_COULD_NOT_FIND_BROWSER, STR_WARNING,
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null, options, options[0]);

            // Index 0 is STR_OK, so only the first button leads to the inherited save-as-HTML
            // action; Cancel or closing the dialog does nothing.
            if ( selection == 0 )
              processSaveHTMLAction(null);
          }
        }
        catch (IOException ioe)
        {
          AppLogger.logException(ioe);
          AppLogger.showMessage(WebtoolConstants.get(
              "unable.to.create.compound", Util.getMessage(ioe)),
              0);
        }
      }
    }.start();
  }

  protected boolean showInBrowser(File file)
  {
    boolean success = false;
    
    // the browser is skipped when the unit tests set testPR_51318
    if ( !testPR_51318 )
    {
      // When the unit-test flag is set the browser is never called and false is returned, which
      // sends viewReport down its warning-dialog path.
      success = WebtoolApp.getBrowser().show(file);
    }
    return success;
  }

  /**
   * Settles the options by priority: the output's own options, then the project's, then defaults
   * built from the graph. The result is stored in the output's configuration, not returned.
   */
  public void configureReportOptions()
  {
    // try the view configuration for the report
    LoadTestOutputViewConfig reportViewConfig = (LoadTestOutputViewConfig)output.getViewConfiguration();
    LoadTestOutputViewConfig projectViewConfig = null;
    if (config != null )
    {
      projectViewConfig = (LoadTestOutputViewConfig)config.getOutputViewConfig();
    }

    Vector reportOptions = reportViewConfig.getReportOptions();

    if (reportOptions.size() == 0 )
    {
      // use the report options set in the project for the project's output view;
      // use them for the preview.
      if(projectViewConfig != null && projectViewConfig.getReportOptions() != null)
      {
        // The project's vector is reused as it is, and if not empty it is stored into the output's
        // configuration below.
        reportOptions = projectViewConfig.getReportOptions();
      }

      if ( reportOptions.size() == 0 )
      {
        // there are no associated report options; build the default options
        // from the graph axes.
        String[][] graphAxes = getGraphAxes();

        // With no detailed view there are no axes, so nothing is stored and the output's options
        // stay empty.
        if (graphAxes != null)
        {
          String[] histoAxes = getHistoAxes();
          // reportOptions is empty here, so the view builds its defaults from the axes alone and
          // those defaults become the output's options.
          HTMLReportOptionsView reportOptsView = new HTMLReportOptionsView(graphAxes[0], graphAxes[1], histoAxes, reportOptions, this);
          reportViewConfig.setReportOptions(reportOptsView.getOptions());
        }
      }
      else
      {
        reportViewConfig.setReportOptions(reportOptions);
      }
    }
  }

  public void showReportConfiguration(Vector reportOptions)
  {
    // The graph must hold data before axes can be read, as in viewReport.
    prepareOutputView();

    String[][] graphAxes = getGraphAxes();

    if (graphAxes != null)
    {
      String[] histoAxes = getHistoAxes();
      HTMLReportOptionsView reportOptsView = new HTMLReportOptionsView(graphAxes[0], graphAxes[1], histoAxes, reportOptions, this);
      // The view is given its dialog after the dialog is built, since the dialog itself is built
      // around that view. No dialog appears without a detailed view.
      reportOptsView.setLastIndex();

      HTMLReportOptionsDialog dialog =
        HTMLReportOptionsDialog.buildInstance(view, reportOptsView, STR_HTML_REPORT_OPTIONS);
      reportOptsView.setDialog(dialog);
      dialog.display();
    }
  }

  public SimulationOutputView getOutputView()
  {
    return view;
  }

  /**
   * Get the view component.
   *
   * @return the component of this view.
   */
  public JComponent getComponent()
  {
    return view;
  }

  public void clear()
  {
    view.clear();
  }

  public void write(Writer out) throws IOException
  {
  }

  public String getText()
  {
    return null;
  }

  protected void addCustomBinaryReportItems(JMenu parent, JPopupMenu menu)
  {
    // Both items use the chooser-based writeBinary; a null interval means the whole report. The
    // selected-interval item also saves the whole report when no interval is selected, because
    // getSelectedInterval then returns null.
    JMenu binaryMenu = new JMenu(GuiConstants.get("binary"));

    JMenuItem entireReport = new JMenuItem(STR_ENTIRE_REPORT);
    JMenuItem selectedInterval = new JMenuItem(STR_SELECTED_INTERVAL);

    binaryMenu.add(entireReport);
    binaryMenu.add(selectedInterval);

    parent.add(binaryMenu);

    entireReport.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        writeBinary(null);
      }
    });

    selectedInterval.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        writeBinary(getSelectedInterval());
      }
    });
  }

  public void closeUnconditionaly()
  {
    // Closes without any prompt: clean up, then detach the output from the simulator only if the
    // simulator still holds this very object.
    output.cleanup();
    if (config != null && config.getSimulator() != null)
    {
      if (config.getSimulator().getOutput() == output )
      {
        config.getSimulator().setOutput( null );
      }
    }
    super.close();
  }

  public void close()
  {
    String NL_NL = "\n";
    String NL_SPACE_NL = " \n";

    // Check if the output view configuration has changed since creation or
    // the last save/export. If so, prompt user to save the report.
    if ((output.getFile() != null) && (output.getViewConfiguration().isDirty()))
    {
      String msg = STR_VIEW_CONFIGURATION_REPORT + NL_SPACE_NL +
                   output.getFile().getAbsolutePath() + NL_NL +
                   STR_HAS_CHANGED_DO;

      if (JOptionPane.showConfirmDialog(WebtoolApp.getApp().getConsole(),
            msg, STR_REPORT_CHANGED, JOptionPane.YES_NO_OPTION) ==
            JOptionPane.YES_OPTION)
      {
        ObjectRunnable runnable = new ObjectRunnable()
        {
          public void run(Object obj)
          {
            try
            {
              output.writeToFile(output.getFile());
              // The qualified super call reaches ResultWindow.close, not this override, which
              // would prompt again. If writing fails the exception is logged and the window stays
              // open.
              LoadTestReportView.super.close(); // only close the view if the output can be written
            
              if ( obj instanceof ProgressAction )
                ((ProgressAction)obj).currentProgress(100, 100);
    
              output.cleanup();
              if (config != null && config.getSimulator() != null && config.getSimulator().getOutput() == output)
                config.getSimulator().setOutput( null );
            }
            catch (IOException ioe)
            {
              AppLogger.logException(ioe);
            }
          }
        };

        ProgressAction reportLoad = new ProgressAction(runnable, STR_SAVING_REPORT, "");
        FileRawOutput.addProgressListener(reportLoad);
        reportLoad.start(WebtoolApp.getWebtoolApp().getConsole(), false);

        // Returning here leaves closing and cleanup to the runnable, after the save has succeeded.
        return;
      }
    }

    if (output.getFile() == null)
    {
      // notify the user they've just closed an unsaved report.

      final String STR_REPORT_NOT_SAVED = WebtoolConstants.get("load.test.report.not.saved", "\"" + this.getTitle() + "\"");
      final String STR_SAVE_REPORT = WebtoolConstants.get("save.report2");
      final String STR_WOULD_YOU_LIKE_SAVE_IT = WebtoolConstants.get("would.you.like.to");

      String msg = STR_REPORT_NOT_SAVED + NL_NL +
      STR_WOULD_YOU_LIKE_SAVE_IT;

      if (JOptionPane.showConfirmDialog(WebtoolApp.getApp().getConsole(),
          msg, STR_SAVE_REPORT, JOptionPane.YES_NO_OPTION) ==
             JOptionPane.YES_OPTION)
      {
        // Whatever the answer, closing continues below; the save runs through a chooser and a
        // progress action of its own.
        writeBinary(null);
      }
    }

    // Same cleanup and identity check against the simulator as in closeUnconditionaly.
    output.cleanup();

    if (config != null && config.getSimulator() != null)
    {
      if (config.getSimulator().getOutput() == output )
      {
        config.getSimulator().setOutput( null );
      }
    }

    super.close();
  }

  /**
   * Asks for the file to save the binary report in, then saves it; a null interval saves the
   * entire report.
   */
  public void writeBinary(double[] interval)
  {
    javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
    // Cancelling the chooser, or approving with no file selected, writes nothing.
    if (chooser.showSaveDialog(WebtoolApp.getApp().getConsole()) == javax.swing.JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null)
    {
      try
      {
        writeBinary(chooser.getSelectedFile(), interval);
      }
      catch (IOException e)
      {
        AppLogger.logException(e);
      }
    }
  }

  public void writeBinary(File out, double[] interval) throws IOException
  {
    // The write runs inside the ProgressAction; on success the progress is set to 100 of 100 so
    // the action shows as complete.
    ObjectRunnable runnable = new ObjectRunnable()
    {
      public void run(Object obj)
      {
        try
        {
          doWriteBinary(out, interval);
          if ( obj instanceof ProgressAction )
            ((ProgressAction)obj).currentProgress(100, 100);
        }
        catch (Exception e)
        {
          // An IOException caused by an InterruptedException is treated as a cancel. The file the
          // report was being written to is deleted and no message is shown. Any other failure is
          // logged and reported to the user.
          if ( e instanceof IOException && e.getCause() instanceof InterruptedException )
            reportFile(out).delete();
          else
          {
            AppLogger.logException(e);
            AppLogger.showMessage(WebtoolConstants.get("failed.to.save.compound",out.getAbsolutePath()));
          }
        }
      }
    };
    
    // Only interval saves get a details line, because they first extract the interval's data.
    String detailsMessage = "";
    
    if (interval != null)
    {
      detailsMessage = ResourceBundleManager.getString("extracting.interval.data");
    }
    
    ProgressAction reportLoad = new ProgressAction(runnable, STR_SAVING_REPORT, detailsMessage);
    // Registering the action with FileRawOutput lets the raw-output writing report progress to it.
    FileRawOutput.addProgressListener(reportLoad);
    reportLoad.start(WebtoolApp.getWebtoolApp().getConsole());
  }

  /**
   * The file a report is written to. The suffix check has no dot and ignores case. "results"
   * becomes "results.rpt", while "results.RPT" and "myrpt" are kept unchanged.
   */
  private static File reportFile(File out)
  {
    String name = out.getName();
    if (!name.toLowerCase().endsWith(NL_RPT))
      out = new File(out.getParentFile(), name + "." + NL_RPT);
    return out;
  }

  protected void doWriteBinary(File out, double[] interval)
      throws IOException, RawOutputException
  {
    // Suffix handling is done in one place, so the failure branch in writeBinary deletes the same
    // file that was written.
    out = reportFile(out);

    if (interval != null)
    {
      // For an interval, a separate output covering just that range is built and written, and its
      // ID becomes the window title instead of the full output's ID.
      SimulationOutputInterval segment =
        new SimulationOutputInterval(output, interval);
      SimulationOutput intervalOutput = segment.getIntervalOutput();
      intervalOutput.writeToFile(out);

      setTitle(intervalOutput.getID());
    }
    else
    {
      output.writeToFile(out);
      setTitle(output.getID());
    }

    // remember the written report in the recent reports list
    WebtoolApp.getWebtoolApp().addRecentReport(out);
  }

  public Thread writeHTML(Writer out, WriteContext writeContext)
      throws IOException, InterruptedException
  {
    // The given Writer is not used; the report goes to the context's transformed report file on a
    // new thread, which is returned so the caller can join it.
    final File reportFile = writeContext.getTransformedReportFile();
    Thread t = new Thread(new Runnable()
    {
      public void run()
      {
        writeHTML(reportFile, STR_SAVING_REPORT);
      }
    });
    t.start();
    
    return t;
  }

  public void writeXML(Writer out) throws IOException
  {
    // The two null arguments are passed as they are; the statistics section uses the layout that
    // shows both parts.
    XMLSimulationOutput xml = new XMLSimulationOutput(output,
        null, null, XMLStatisticsReport.XMLStatisticsReportLayout.BOTH);
    xml.writeXML(out);
  }

  public void writeXML(File file) throws IOException
  {
    // Any Throwable from toXML is logged and rethrown as an IOException,
    // and the stream is always flushed and closed.
    PrintStream out = new PrintStream(new FileOutputStream(file));

    try
    {
      output.toXML(out, "");
    }
    catch (Throwable e)
    {
      AppLogger.logException(e);
      throw new IOException(e);
    }
    finally
    {
      out.flush();
      out.close();
    }
  }

  /**
   * Exceptions are logged and shown but not rethrown, so callers such as viewReport go on to open
   * the file even after a failed export.
   */
  public void writeHTML(File file, String progressTitle)
  {
    try
    {
      LoadTestReportExporter exporter = new LoadTestReportExporter();
      exporter.exportHTML(file, output, progressTitle);
    }
    catch (Exception ioe)
    {
      AppLogger.logException(ioe);
      AppLogger.showMessage(WebtoolConstants.get(
          "unable.to.create.compound", Util.getMessage(ioe)),
          0);
    }
  }

  public double[] getSelectedInterval()
  {
    double[] selection = null;
    // Returns null unless the raw view is a detailed report with a graph view; even then the
    // graph's selection itself may be null.
    RawOutputView rawOut = view.getRawOutputView();

    if (rawOut instanceof DetailedReportView)
    {
      DetailedReportView drView = (DetailedReportView)rawOut;
      DetailedReportGraphView drGraphView = drView.getGraphView();
      // aka interval
      if (drGraphView != null)
        selection = drGraphView.getSelectionInterval();
    }

    return selection;
  }

  public boolean supports(int format)
  {
    // Codes 4 and 1 are supported in both cases; 6 only while an interval is selected, and 2 only
    // while none is.
    boolean supports = false;

    // export format codes
    if (getSelectedInterval() != null)
      supports = ((format == 6) ||
                  (format == 4) ||
                  (format == 1));
    else
      supports = ((format == 2) ||
                  (format == 4) ||
                  (format == 1));

    return supports;
  }
  
  /**
   * Static, so setting it changes showInBrowser for every instance until it is reset.
   */
  private static boolean testPR_51318 = false;
  
  // hook for unit tests only!
  public static void setTestPR_51318(boolean state)
  {
    testPR_51318 = state;
  }
}
