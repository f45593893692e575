package webtool.loadtest.sim.view;

import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathProvider;
import com.ellelia.simulator.output.SimRunnableOutputNumberSorter;
import com.ellelia.simulator.output.SimRunnableOutputSorter;
import com.ellelia.simulator.output.SimRunnableOutputStringSorter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.DataSetExporter;
import com.ellelia.simulator.output.view.OutputTableViewColumnProps;
import com.ellelia.simulator.output.view.OutputTableViewContainer;
import com.ellelia.simulator.output.view.OutputTableViewFactory;
import com.ellelia.simulator.output.view.table.TableErrorString;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.starter.view.ObjectRunnable;
import com.ellelia.starter.view.ProgressAction;
import com.ellelia.starter.view.ProgressListener;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorView;
import webtool.errview.MiscError;
import webtool.report.loadtest.TestReport;
import webtool.report.loadtest.TrafficReportContainer;
import webtool.test.ResultCollector;

/**
 * Default test error view factory.
 * <p>
 * Inherently initializes with default properties and columns.
 */
@SuppressWarnings("serial")
public class TestErrorViewFactory extends OutputTableViewFactory {
  private static final String STR_ERROR_TABLE = WebtoolConstants.get("error.table");
  private static final String STR_PATH = ResourceBundleManager.getString("path"); //$NON-NLS-1$
  private static final String STR_TEST = ResourceBundleManager.getString("test"); //$NON-NLS-1$
  private static final String STR_TEST_SUITE = ResourceBundleManager.getString("suite"); //$NON-NLS-1$
  private static final String STR_TEST_INDEX = ResourceBundleManager.getString("index"); //$NON-NLS-1$
  private static final String STR_TEST_NAME = ResourceBundleManager.getString("name"); //$NON-NLS-1$
  private static final String STR_COMPLETION_TIME_SEC = WebtoolConstants.get("completion.time.sec");
  private static final String STR_TEST_DURATION_MS = WebtoolConstants.get("test.duration.ms");
  private static final String STR_TEST_DURATION = WebtoolConstants.get("test.duration");
  private static final String STR_ERRORS = WebtoolConstants.get("errors2");
  private static final String STR_VIEW_NOT_SUPPORTED = WebtoolConstants.get("view.not.supported");
  private static final String STR_PREPARING_ERROR_DETAILS = WebtoolConstants.get("preparing.error.details");
  private static final String STR_UNDEFINED = ResourceBundleManager.getString("undefined"); //$NON-NLS-1$
  private static final String STR_DETAILS = ResourceBundleManager.getString("details"); //$NON-NLS-1$
  private static final String STR_EXPORT_DETAILS = ResourceBundleManager.getString("export.details"); //$NON-NLS-1$
  private static final String STR_OF_THIS_VIEW = ResourceBundleManager.getString("of.this.view"); //$NON-NLS-1$
  private static final String STR_OF_THIS_DATA_SET = ResourceBundleManager.getString("of.this.data.set"); //$NON-NLS-1$
  private static final String STR_EXPORTING = ResourceBundleManager.getString("exporting"); //$NON-NLS-1$
  private static final String STR_EXPORTING_ERRORS = ResourceBundleManager.getString("exporting.errors"); //$NON-NLS-1$
  /** Serializable version. */
  private static final int version = 1;

  /**
   * This is the only view name getView serves and the only entry in getViewNames; any other name
   * gets a "not supported" label.
   */
  public static final String ERROR_TABLE = STR_ERROR_TABLE;
  /** The ID for the Test Path column. */
  protected static final String VIEW_TEST_PATH = STR_PATH;
  /**
   * Each view ID and its control label share one string, except the duration pair, where the view
   * label names the unit and the control label does not.
   */
  protected static final String CONTROL_TEST_PATH = STR_PATH;
  /** The ID for the Suite Name column. */
  protected static final String VIEW_TEST_SUITE = STR_TEST_SUITE;
  protected static final String CONTROL_TEST_SUITE = STR_TEST_SUITE;
  /** The ID for the Single Test Repeat Index column. */
  protected static final String VIEW_TEST_INDEX = STR_TEST_INDEX;
  protected static final String CONTROL_TEST_INDEX = STR_TEST_INDEX;
  /** The ID for the Single Test Name column. */
  protected static final String VIEW_TEST_NAME = STR_TEST_NAME;
  protected static final String CONTROL_TEST_NAME = STR_TEST_NAME;
  /** The ID for the Completion Time column. */
  protected static final String VIEW_TEST_TIME = STR_COMPLETION_TIME_SEC;
  protected static final String CONTROL_TEST_TIME = STR_COMPLETION_TIME_SEC;
  /** The ID for the Test Duration column. */
  protected static final String VIEW_TEST_DURATION = STR_TEST_DURATION_MS;
  protected static final String CONTROL_TEST_DURATION = STR_TEST_DURATION;
  /** The id for the Details column. */
  protected static final String VIEW_DETAILS_STRING = STR_DETAILS;
  protected static final String CONTROL_DETAILS_STRING = STR_DETAILS;
  /** Control to prepare entry with blank data. */
  protected static final String BLANK_STRING = ""; //$NON-NLS-1$
  /////////////////////////////////////////////////////////////////////////////
  private static final Vector<ProgressListener> progressListeners = new Vector<ProgressListener>();

  public static void addProgressListener(ProgressListener listener) {
    progressListeners.addElement(listener);
  }

  /**
   * Sets the details text on every listener before any progress counts are sent.
   */
  protected static void initProgressListeners() {
    Iterator iter = progressListeners.iterator();
    while (iter.hasNext()) {
      ProgressListener pa = (ProgressListener) iter.next();
      pa.setProgressDetails(TestErrorViewFactory.STR_PREPARING_ERROR_DETAILS);
    }
  }

  /**
   * Called with the row index before that row is processed, so for 4 rows the listeners see 0/4
   * through 3/4 and never 4/4.
   */
  protected static void notifyProgressListeners(int part, int whole) {
    Iterator iter = progressListeners.iterator();
    while (iter.hasNext()) {
      ProgressListener pa = (ProgressListener) iter.next();
      pa.currentProgress(part, whole);
    }
  }

  protected static void removeAllProgressListeners() {
    progressListeners.removeAllElements();
  }
  /////////////////////////////////////////////////////////////////////////////
  private OutputTableViewContainer container;

  /**
   * Constructs a new test error view factory.
   */
  public TestErrorViewFactory() {
    // With no simOutput there are no paths, so the suite and index columns are made visible
    // instead of the path column.
    this(null, null, null);
  }

  /**
   * Constructs a new test error view factory with data.
   *
   * @param container the container of the table view, used to reach the
   * parent view when exporting all errors.
   * @param simRunnableOutputs an enumeration of SimRunnableOutput objects.
   * @param simOutput the SimulationOutput object.
   *
   * @see com.ellelia.simulator.api.output.SimRunnableOutput
   * @see com.ellelia.simulator.output.SimulationOutput
   */
  public TestErrorViewFactory(OutputTableViewContainer container, Enumeration simRunnableOutputs, SimulationOutput simOutput) {
    super(simRunnableOutputs, simOutput);
    this.container = container;
    Integer id = null;
    // Column IDs run from 1000 (path) to 1005 (details); the name column is 1003.
    int base = 1000;

    //check to see if the output was generated as part of a path
    boolean showPath = simOutput != null && simOutput.getSimulationOutputHelper().hasRunnableOutputPaths();
    if (showPath) {
      //add to the path view - Path
      id = new Integer(base);
      viewColumnIds.put(id, VIEW_TEST_PATH);
      visibleColumns.add(id);
    }
    //add to the flat view - Suite
    id = new Integer(base + 1);
    viewColumnIds.put(id, VIEW_TEST_SUITE);
    if (!showPath) {
      visibleColumns.add(id);
    }
    //add to the flat view - Index
    id = new Integer(base + 2);
    viewColumnIds.put(id, VIEW_TEST_INDEX);
    if (!showPath) {
      visibleColumns.add(id);
    }
    //add to the base view - Name
    id = new Integer(base + 3);
    viewColumnIds.put(id, VIEW_TEST_NAME);
    visibleColumns.add(id);
    //add to base view - Completion Time
    id = new Integer(base + 4);
    viewColumnIds.put(id, VIEW_TEST_TIME);
    visibleColumns.add(id);
    //add to base view - Details
    id = new Integer(base + 5);
    viewColumnIds.put(id, VIEW_DETAILS_STRING);
    visibleColumns.add(id);
    //create the 'path' column props
    OutputTableViewColumnProps p = new OutputTableViewColumnProps(
        VIEW_TEST_PATH, CONTROL_TEST_PATH, true) {

      public SimRunnableOutputSorter getSorter() {
        return new SimRunnableOutputStringSorter() {
          protected String getComparatoryValue(SimRunnableOutput o) {
            return getPathString(o);
          }
        };
      }

      // The cell holds a Path object for PathProvider outputs and a string otherwise, while the
      // sorter always compares the string form.
      public Object getTableEntry(SimRunnableOutput o) {
        Object tableEntry;
        tableEntry = getPathString(o);
        if (o instanceof PathProvider) {
          PathProvider pp = (PathProvider) o;
          tableEntry = pp.getPath();
        }
        return tableEntry;
      }

      public String getGroupName() {
        return STR_TEST;
      }
    };
    columnProps.add(p);
    //create the 'suite = property' column props
    p = new OutputTableViewColumnProps(
        VIEW_TEST_SUITE, CONTROL_TEST_SUITE, true) {

      public SimRunnableOutputSorter getSorter() {
        return new SimRunnableOutputStringSorter() {
          protected String getComparatoryValue(SimRunnableOutput o) {
            return getSuiteName(o);
          }
        };
      }

      public String getTableEntry(SimRunnableOutput o) {
        return getSuiteName(o);
      }

      public String getGroupName() {
        return STR_TEST;
      }
    };
    columnProps.add(p);
    //create the 'test index' column props
    p = new OutputTableViewColumnProps(
        VIEW_TEST_INDEX, CONTROL_TEST_INDEX, true) {

      public SimRunnableOutputSorter getSorter() {
        return new SimRunnableOutputNumberSorter() {
          protected Number getComparatoryValue(SimRunnableOutput o) {
            return new Integer(getTestIndex(o));
          }
        };
      }

      public String getTableEntry(SimRunnableOutput o) {
        return String.valueOf(getTestIndex(o));
      }


      public String getGroupName() {
        return STR_TEST;
      }
    };
    columnProps.add(p);
    //create the 'test name' column props
    p = new OutputTableViewColumnProps(
        VIEW_TEST_NAME, CONTROL_TEST_NAME, true) {

      public SimRunnableOutputSorter getSorter() {
        return new SimRunnableOutputStringSorter() {
          protected String getComparatoryValue(SimRunnableOutput o) {
            return getTestName(o);
          }
        };
      }

      public String getTableEntry(SimRunnableOutput o) {
        return getTestName(o);
      }

      public String getGroupName() {
        return STR_TEST;
      }
    };
    columnProps.add(p);
    //create 'completion time' column props
    p = new OutputTableViewColumnProps(
        VIEW_TEST_TIME, CONTROL_TEST_TIME, true) {
      public SimRunnableOutputSorter getSorter() {
        return new SimRunnableOutputNumberSorter() {
          protected Number getComparatoryValue(SimRunnableOutput o) {
            // Sorts on milliseconds while the cell shows whole seconds, so rows that finish within
            // the same second still sort in order.
            return new Long(getRelativeCompletionTime(o, true));
          }
        };
      }

      public String getTableEntry(SimRunnableOutput output) {
        return String.valueOf(getRelativeCompletionTime(output, false));
      }
    };
    columnProps.add(p);
    //create the 'Test duration' column
    p = new OutputTableViewColumnProps(
        VIEW_TEST_DURATION, CONTROL_TEST_DURATION, true) {
      public SimRunnableOutputSorter getSorter() {
        return new SimRunnableOutputNumberSorter() {
          protected Number getComparatoryValue(SimRunnableOutput o) {
            return new Long(o.getExecTime().getMin());
          }
        };
      }

      public String getTableEntry(SimRunnableOutput o) {
        return String.valueOf(o.getExecTime().getMin());
      }
    };
    //create the 'details' column
    p = new OutputTableViewColumnProps(
        VIEW_DETAILS_STRING, CONTROL_DETAILS_STRING, true) {
      public SimRunnableOutputSorter getSorter() {
        return new SimRunnableOutputStringSorter() {
          protected String getComparatoryValue(SimRunnableOutput o) {
            // The entry is the blank string, the error string or the traffic label, so toString
            // never sees null here.
            return getEntryObject(o).toString();
          }
        };
      }

      public Object getTableEntry(SimRunnableOutput o) {
        return getEntryObject(o);
      }

      // A non-empty error string takes precedence. The traffic label is shown only when there is
      // no error and the report holds traffic; otherwise the cell is blank.
      final Object getEntryObject(SimRunnableOutput o) {
        Object entry = BLANK_STRING;
        String errString = o.getErrorString();
        if ((errString != null) && (errString.length() > 0)) {
          entry = errString;
        } else {
          if (o instanceof TrafficReportContainer) {
            TrafficReportContainer trc = (TrafficReportContainer) o;
            if (trc.getTrafficReport().getTraffic() != null) {
              return IndividualHitTableViewFactory.STR_TRAFFIC;
            }
          }
        }
        return entry;
      }
    };
    //size the 'details' column by the longest error string
    SortableVector ro = runnableOutputs;
    initProgressListeners();
    for (int i = 0; i < ro.size(); i++) {
      notifyProgressListeners(i, ro.size());
      String s = new TableErrorString((SimRunnableOutput) ro.elementAt(i)).toString();
      p.setLongestString(s);
    }
    // Listeners are cleared here, so any listener registered earlier gets progress from this
    // construction only.
    removeAllProgressListeners();
    // The details column is added only after the sizing loop, so it keeps the longest string
    // found.
    columnProps.add(p);
  }

  /**
   * Utility method for getting the path string from a Simulation Runnable
   * Output object.
   *
   * @param out the SimRunnableOutput object.
   */
  protected String getPathString(SimRunnableOutput out) {
    // Outputs that are not CommonTestOutput show the localized "undefined" text.
    String pathString = STR_UNDEFINED;
    if (out instanceof CommonTestOutput) {
      Path path = ((CommonTestOutput) out).getPath();
      pathString = path.toString();
    }
    return pathString;
  }

  /**
   * Utility method for getting the suite name from a Simulation Runnable
   * Output object.
   *
   * @param out the SimRunnableOutput object.
   */
  protected String getSuiteName(SimRunnableOutput out) {
    String suiteName = STR_UNDEFINED;
    if (out instanceof CommonTestOutput) {
      suiteName = ((CommonTestOutput) out).getParentName();
    }
    return suiteName;
  }

  /**
   * Utility method for getting the test name from a Simulation Runnable
   * Output object.
   *
   * @param out the SimRunnableOutput object.
   */
  protected String getTestName(SimRunnableOutput out) {
    // A null output gives a blank name. Outputs that are not CommonTestOutput fall back to their
    // ID.
    String testName = BLANK_STRING;
    if (out != null) {
      testName = out.getID().toString();
      if (out instanceof CommonTestOutput) {
        testName = ((CommonTestOutput) out).getName();
      }
    }
    return testName;
  }

  /**
   * Utility method for getting the test index from a Simulation Runnable
   * Output object.
   *
   * @param out the SimRunnableOutput object.
   */
  protected int getTestIndex(SimRunnableOutput out) {
    // Outputs that are not CommonTestOutput count as index 1.
    int index = 1;
    if (out instanceof CommonTestOutput) {
      index = ((CommonTestOutput) out).getIndex();
    }
    return index;
  }

  /**
   * Utility method for getting the relative completion time of a SimRunnable
   * Output object.
   *
   * @param output the SimRunnableOutput object.
   * @param ms true if millisecond and false if second.
   */
  protected long getRelativeCompletionTime(SimRunnableOutput output, boolean ms) {
    // Completion is start plus minimum exec time, e.g. start 2500 ms plus 700 ms gives 3200 ms,
    // shown as 3 s. A null output gives 0.
    long testCompletionTime = 0;
    if (output != null) {
      testCompletionTime = output.getRelativeStartTime() + output.getExecTime().getMin();
    }
    if (ms) {
      return testCompletionTime;
    } else {
      // Integer division truncates, so 3999 ms becomes 3 s.
      return testCompletionTime /= 1000;
    }
  }

  /**
   * Get the name for the specified view column.
   *
   * @param id the view column ID.
   * @return the name.
   */
  public String getName(int id) {
    // Returns null for an ID that was never registered.
    Object name = viewColumnIds.get(new Integer(id));
    if (name != null) {
      return name.toString();
    } else {
      return null;
    }
  }

  /**
   * Get the ID for the column with the given name.
   *
   * @param name the column name.
   * @return the ID, or -1 if there is no such column.
   */
  public int getID(String name) {
    // A linear search over the column names that returns the first match. The name must not be
    // null, because name.equals is called on it.
    Set entrySet = viewColumnIds.entrySet();
    Iterator iter = entrySet.iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();
      if (name.equals(entry.getValue().toString())) {
        return ((Integer) entry.getKey()).intValue();
      }
    }
    return -1;
  }

  /**
   * Set the visible columns (always add the test name column).
   *
   * @param incompleteIds the column IDs as an array of integers.
   */
  public void setVisibleColumns(int[] incompleteIds) {
    // The name column ID is always appended, so the name column stays visible. If the caller
    // already passed it, it is added twice, because duplicates are not removed.
    int[] ids = new int[incompleteIds.length + 1];
    System.arraycopy(incompleteIds, 0, ids, 0, incompleteIds.length);
    //add the test name column
    ids[ids.length - 1] = getID(VIEW_TEST_NAME);
    //now process the ids normally
    visibleColumns.removeAllElements();
    for (int i = 0; i < ids.length; i++) {
      visibleColumns.add(new Integer(ids[i]));
    }
    // The column selection is applied before the view is refreshed.
    doColumnSelection();
    refreshOutputView();
  }

  /**
   * Get all column IDs except the test name column.
   *
   * @return the column IDs (array).
   */
  public int[] getAllColumns() {
    //return the available columns
    int[] columns = new int[viewColumnIds.size() - 1];
    int colId;
    Enumeration keys = viewColumnIds.keys();
    int i = 0;
    while (keys.hasMoreElements()) {
      colId = ((Integer) keys.nextElement()).intValue();
      if (colId != getID(VIEW_TEST_NAME)) {
        columns[i] = colId;
        i++;
      }
    }
    return columns;
  }

  /**
   * Get the visible columns IDs except the test name column.
   *
   * @return the visible column IDs (array).
   */
  public int[] getVisibleColumns() {
    // Assumes the name column is among the visible ones. The constructor makes it visible, and
    // setVisibleColumns always appends it.
    int[] visible = new int[visibleColumns.size() - 1];
    int colId;
    Enumeration<Integer> keys = visibleColumns.elements();
    int i = 0;
    while (keys.hasMoreElements()) {
      colId = keys.nextElement().intValue();
      if (colId != getID(VIEW_TEST_NAME)) {
        visible[i] = colId;
        i++;
      }
    }
    return visible;
  }

  /**
   * Save the default visible columns with the specified column IDs.
   * <p>
   * Method does nothing unless overridden by subclasses.
   *
   * @param ids the column IDs.
   */
  public void saveSettings(int[] ids) {
    return;
  }

  /**
   * Checks if allowed to save settings.
   *
   * @return <code>true</code> if allowed and <code>false</code> if not.
   */
  public boolean allowSaveSettings() {
    // Settings can be saved only when there is a simulation output with a configuration.
    if ((simOutput == null) || (simOutput.getConfiguration() == null)) {
      return false;
    }
    return true;
  }

  /**
   * Filters the outputs according to whether they are a CommonTestOutput
   * object.
   *
   * @param o the simulation runnable output object.
   * @return true if a CommonTestOutput and false if not.
   */
  protected boolean accept(SimRunnableOutput o) {
    // Only CommonTestOutput rows are accepted, which is why the getters above fall back to
    // defaults for other types.
    return o instanceof CommonTestOutput;
  }

  /**
   * Get the name of the view.
   *
   * @return the name "Errors" (localized).
   */
  public String getName() {
    return STR_ERRORS;
  }

  /**
   * Get the view names for the supported views.
   *
   * @return the view names.
   */
  public Enumeration getViewNames() {
    Vector viewNames = new Vector();
    viewNames.add(ERROR_TABLE);
    return viewNames.elements();
  }

  /**
   * Get the component with the report view for the given name.
   * <p>
   * Implemented by the parent OutputTableViewFactory.
   *
   * @param viewName the view name.
   * @return the view component, or a "not supported" label for other names.
   *
   * @see com.ellelia.simulator.output.view.OutputTableViewFactory
   */
  public Component getView(String viewName) {
    if (viewName.equals(ERROR_TABLE)) {
      return super.getView(viewName);
    } else {
      return new JLabel(STR_VIEW_NOT_SUPPORTED);
    }
  }

  /**
   * Gets the default selected column, based on whether path simulation
   * has been used.
   *
   * @return the default selected column.
   */
  protected int getDefaultSelectedColumn() {
    // Returns 2 when the outputs carry paths and 3 otherwise, including when there is no
    // simOutput.
    int col = 3;
    if (simOutput != null) {
      col = simOutput.getSimulationOutputHelper().hasRunnableOutputPaths() ? 2 : 3;
    }
    return col;
  }

  /**
   * Get the default column sorter which sorts on the relative completion
   * time.
   *
   * @return the sorter for the default column.
   */
  protected SimRunnableOutputSorter getDefaultSorter() {
    // Compares milliseconds, matching the completion-time column sorter.
    return new SimRunnableOutputNumberSorter() {
      protected Number getComparatoryValue(SimRunnableOutput output) {
        return new Long(getRelativeCompletionTime(output, true));
      }
    };
  }

  /**
   * Show details on a double-click.
   *
   * @param selectedRow the currently selected row.
   */
  public void onDoubleClick(int selectedRow) {
    //get the output
    SimRunnableOutput out = (SimRunnableOutput) runnableOutputs.get(selectedRow);
    // The selected row is used directly as an index into runnableOutputs.
    if (out instanceof TestReport) {
      final TestReport report = (TestReport) runnableOutputs.get(selectedRow);
      // Results are shown on a new thread so the caller does not wait. An interruption ends that
      // thread silently.
      Thread thread = new Thread() {
        public void run() {
          try {
            report.showResults();
          } catch (InterruptedException e) {
          }
        }
      };
      thread.start();
    } else {
      //get the error string and show it
      final String error = out.getErrorString();
      // Nothing is shown for a null or empty error string.
      if (error != null && error.length() > 0) {
        Thread thread = new Thread() {
          @Override
          public void run() {
            try {
              ErrorView errResult = new ErrorView(""); //$NON-NLS-1$
              errResult.report(MiscError.create(null, 0, error, null, null));
              ResultCollector.presentResult(errResult);
            } catch (InterruptedException e) {
            }
          }
        };
        thread.start();
      }
    }
  }

  /**
   * Builds the export menu with entries for this view and the whole data set.
   */
  protected JMenuItem getExportTableMenu() {
    JMenu export = new JMenu(STR_EXPORT_DETAILS);
    JMenuItem exportTable = new JMenuItem(STR_OF_THIS_VIEW);
    exportTable.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exportTableData();
      }
    });
    export.add(exportTable);
    JMenuItem exportAll = new JMenuItem(STR_OF_THIS_DATA_SET);
    exportAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exportAllData();
      }
    });
    export.add(exportAll);
    return export;
  }

  /**
   * Get the table data exporter for this factory.
   *
   * @return the DataSetExporter object.
   */
  public DataSetExporter getTableDataExporter() {
    return new DataSetExporter() {
      public ProgressAction export(File file) {
        return writeCSVProgress(file, false);
      }
    };
  }

  protected void exportTableData() {
    exportTable(getTableDataExporter());
  }

  /**
   * Get the all data exporter for this factory.
   *
   * @return the DataSetExporter object.
   */
  public DataSetExporter getAllDataExporter() {
    class ExportAction implements ObjectRunnable {
      AllErrorsExporter exporter;

      public void setProgressListener(ProgressAction pa) {
        // The container given to the constructor must be a DetailedReportTableView, or this throws
        // ClassCastException.
        DetailedReportTableView parentView = (DetailedReportTableView) container;
        exporter = new AllErrorsExporter(parentView, TestErrorViewFactory.this, pa);
      }

      public AllErrorsExporter getExporter() {
        return exporter;
      }

      public void run(Object o) throws Exception {
        exportTable(exporter);
      }
    }
    // Export to file.
    ExportAction exportAction = new ExportAction();
    ProgressAction progress = new ProgressAction(exportAction, STR_EXPORTING, STR_EXPORTING_ERRORS);
    exportAction.setProgressListener(progress);
    return exportAction.getExporter();
  }

  /**
   * Exports all errors using an AllErrorsExporter.
   */
  protected void exportAllData() {
    // The cast holds because getAllDataExporter returns the AllErrorsExporter. Starting its
    // progress action runs ExportAction.run, which performs the export.
    AllErrorsExporter exporter = (AllErrorsExporter) getAllDataExporter();
    exporter.getProgressAction().start();
  }

  /**
   * For exporting table data.
   */
  public Iterator getTableRowIterator() {
    return model.getDataVector().iterator();
  }

  /**
   * For exporting table data.
   */
  public int getTableRowCount() {
    return model.getDataVector().size();
  }
  ////////////////////////////////////////////////////////////////

  public void writeExternal(SerializationOutput out) throws IOException {
    // Superclass data is written first and the version last; readExternal must read them in the
    // same order.
    out.startBufferingWrites();
    super.writeExternal(out);
    out.stopBufferingWrites();
    out.writeIntVersion(version);
  }

  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
    // Only version 1 is accepted. Any other value throws after the superclass state has already
    // been read.
    int version = in.readIntVersion();
    switch (version) {
      case 1:
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }
}
