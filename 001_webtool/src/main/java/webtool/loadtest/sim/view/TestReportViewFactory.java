/*
 * Builds the sortable Swing table of per-test timing statistics for a load-test run: run and
 * failure counts, min, average and max times, standard deviation and execution-time percentiles.
 * When a filter is given, the constructor first groups raw single outputs per runnable output into
 * outputMap. It then registers numbered column ids against their control names and adds one
 * column-properties object per column, each pairing a sorter with a cell formatter. Callers pass
 * and receive visible-column lists without the test-name column, which is added back on input and
 * left out on output. Column choices and configs are copied into the matching factory of the view
 * configuration or the simulation configuration, and serialization appends an int version tag
 * after the superclass state.
 */
package webtool.loadtest.sim.view;

import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.api.output.transaction.TransactionOutputProvider;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.SimRunnableOutputNumberSorter;
import com.ellelia.simulator.output.SimRunnableOutputSorter;
import com.ellelia.simulator.output.SimRunnableOutputStringSorter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.raw.view.SingleOutputMapAction;
import com.ellelia.simulator.output.util.FormatUtil;
import com.ellelia.simulator.output.view.FilterableView;
import com.ellelia.simulator.output.view.OutputTableViewColumnProps;
import com.ellelia.simulator.output.view.OutputTableViewFactory;
import com.ellelia.simulator.output.view.table.BoldTableEntry;
import com.ellelia.simulator.output.view.table.OutputTableViewHeader;
import com.ellelia.simulator.output.view.treetable.PathRendererComponent;
import com.ellelia.simulator.stats.StatsUtil;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.DecoratedSortableTableHeader;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.report.loadtest.TestReport;

/**
 * Only TestReport outputs pass accept, which is why every column below casts its output to
 * TestReport.
 */
public class TestReportViewFactory extends OutputTableViewFactory implements FilterableView {
  
  /**
   * Localized labels, looked up once when the class loads; the CONTROL names built from them are
   * also the keys that getID matches, so changing the resource text changes those keys as well.
   */
  private static final String
    STR_EXECUTION_TIME_TABLE = WebtoolConstants.get("execution.time.table"),
    STR_MIN_TIME = WebtoolConstants.get("min.time"),
    STR_MAX_TIME = WebtoolConstants.get("max.time"),
    STR_AVG_TIME = WebtoolConstants.get("avg.time"),
    STR_STANDARD_DEVIATION = WebtoolConstants.get("std.deviation"),
    STR_GENERIC_REPORTS = WebtoolConstants.get("generic.reports"),
    STR_VIEW_NOT_SUPPORTED = WebtoolConstants.get("view.not.supported"),
    STR_AVG = WebtoolConstants.get("avg"),
    STR_MAX = WebtoolConstants.get("max"),
    STR_MIN = WebtoolConstants.get("min2"),
    STR_TOTAL_TIME = ResourceBundleManager.getString("total.time"),
    STR_TOTAL_TIME_MS = ResourceBundleManager.getString("total.time.ms");
    
        
  /**
   * Serialization version tag
   */
  private static final int version = 2;
  
  /**
   * Name of the only view this factory offers; getView serves the table for this name alone.
   */
  public static final String TIME_TABLE = STR_EXECUTION_TIME_TABLE;
  
  /**
   * Each column has a VIEW name given to its column properties and a CONTROL name stored in
   * viewColumnIds and matched by getID; several pairs share the same TestReport string. Percentile
   * control names are formed later by appending CONTROL_TOTAL_TIME, e.g. "90%" followed by the
   * total-time label.
   */
  protected static final String 
    VIEW_AVG    = STR_AVG,
    VIEW_MAX    = STR_MAX,
    VIEW_MIN    = STR_MIN,
    
    VIEW_TOTAL_TIME = STR_TOTAL_TIME_MS,
    CONTROL_TOTAL_TIME = STR_TOTAL_TIME,
    
    VIEW_TEST_PATH = TestReport.TEST_PATH,
    CONTROL_TEST_PATH = TestReport.TEST_PATH,
    
    VIEW_TEST_SUITE = TestReport.TEST_SUITE,
    CONTROL_TEST_SUITE = TestReport.TEST_SUITE,
    
    VIEW_TEST_INDEX = TestReport.TEST_INDEX,
    CONTROL_TEST_INDEX = TestReport.TEST_INDEX,
    
    VIEW_TEST_NAME = TestReport.TEST_NAME,
    CONTROL_TEST_NAME = TestReport.TEST_NAME,
    
    VIEW_MIN_TIME = TestReport.MIN_TIME_MS,
    CONTROL_MIN_TIME = STR_MIN_TIME,
    
    VIEW_MAX_TIME = TestReport.MAX_TIME_MS,
    CONTROL_MAX_TIME = STR_MAX_TIME,
    
    VIEW_AVG_TIME = TestReport.AVG_TIME_MS,
    CONTROL_AVG_TIME = STR_AVG_TIME,
    
    VIEW_RUN_COUNT = TestReport.RUN_COUNT,
    CONTROL_RUN_COUNT = TestReport.RUN_COUNT,
    
    VIEW_FAILURE_COUNT = TestReport.FAILURE_COUNT,
    CONTROL_FAILURE_COUNT = TestReport.FAILURE_COUNT,
    
    VIEW_STD_DEV = TestReport.STD_DEV_MS,
    CONTROL_STD_DEV = STR_STANDARD_DEVIATION,
    
    VIEW_P10 = "10%",
    VIEW_P25 = "25%",
    VIEW_P50 = "50%",
    VIEW_P60 = "60%",
    VIEW_P70 = "70%",
    VIEW_P80 = "80%",
    VIEW_P85 = "85%",
    VIEW_P90 = "90%",
    VIEW_P95 = "95%",
    VIEW_P98 = "98%",
    VIEW_P99 = "99%";

  /**
   * Fractions passed to StatsUtil.getPercentile, one per VIEW_Pxx label; P90 = 0.90 belongs to the
   * "90%" column.
   */
  protected static final double
    P10 = 0.10D,
    P25 = 0.25D,
    P50 = 0.50D,
    P60 = 0.60D,
    P70 = 0.70D,
    P80 = 0.80D,
    P85 = 0.85D,
    P90 = 0.90D,
    P95 = 0.95D,
    P98 = 0.98D,
    P99 = 0.99D;

  
  /**
   * Above this many single outputs, the map-building action runs with progress on the app console
   * while the constructor waits for it; at or below it, the action runs inline on the calling
   * thread.
   */
  private static final int SINGLE_HITS_PROGRESS_LIM = 150000;
  
  /**
   * Maps each SimRunnableOutput to its SingleOutput[] hits. It stays an empty map when no filter
   * is given or building it fails, and getHits then returns null.
   */
  protected Map outputMap;
  
  
  /**
   * Builds a factory with no outputs, simulation output or filter. The null filter skips both the
   * hit map and the percentile-column check, so this constructor's body never dereferences the
   * null simOutput.
   */
  public TestReportViewFactory() {
    this(null, null, null);
  }

  
  /**
   * When filter is non-null, simOutput must be non-null, because its raw output is queried both
   * here and in the percentile check further down.
   */
  public TestReportViewFactory(final Enumeration simRunnableOutputs, final SimulationOutput simOutput, final OutputFilter filter) {
    super(simRunnableOutputs, simOutput);
    outputMap = new HashMap();
    if (filter != null) {
      try {
        // The action is built over runnableOutputs as set by the superclass constructor, so it has
        // to come after super(...).
        final SingleOutputMapAction action = new SingleOutputMapAction(simOutput, this.runnableOutputs, filter);
        if (simOutput.getRawOutput().getAllSingleOutputs(1).size() > SINGLE_HITS_PROGRESS_LIM) {
          action.start(WebtoolApp.getAppConsole());
          // Blocks until the background action is done, so outputMap is complete before any column
          // reads it.
          action.waitForActionToComplete();
        } else {
          // do synchronously
          action.getRunnable().run(action);
        }
        // Reached only when the action ran without throwing; otherwise outputMap keeps the empty
        // map created above.
        outputMap = action.getOutputMap();
      } catch (InterruptedException e) {
      } catch (Exception e) {
        // Any other failure is logged and the table is still built, just with an empty hit map.
        AppLogger.logException(e);
      }
    }

    Integer id = null;
    // Column ids run from 1000 to 1020 in the order registered, 21 in all. Only the 11 ids also
    // added to visibleColumns start visible: test name, min, max, average, run count, failure
    // count, and the 50, 85, 90, 95 and 98 percent columns.
    int base = 1000;
    id = new Integer(base);
    viewColumnIds.put(id, CONTROL_TEST_PATH);
    id = new Integer(base+1);
    viewColumnIds.put(id, CONTROL_TEST_SUITE);
    id = new Integer(base+2);
    viewColumnIds.put(id, CONTROL_TEST_INDEX);
    id = new Integer(base+3);
    viewColumnIds.put(id, CONTROL_TEST_NAME);
    visibleColumns.add(id);
    id = new Integer(base + 4);
    viewColumnIds.put(id, CONTROL_MIN_TIME);
    visibleColumns.add(id);
    id = new Integer(base+5);
    viewColumnIds.put(id, CONTROL_MAX_TIME);
    visibleColumns.add(id);
    id = new Integer(base+6);
    viewColumnIds.put(id, CONTROL_AVG_TIME);
    visibleColumns.add(id);
    id = new Integer(base + 7);
    viewColumnIds.put(id, CONTROL_STD_DEV);
    id = new Integer(base+8);
    viewColumnIds.put(id, CONTROL_RUN_COUNT);
    visibleColumns.add(id);
    id = new Integer(base+9);
    viewColumnIds.put(id, CONTROL_FAILURE_COUNT);
    visibleColumns.add(id);
    id = new Integer(base+10);
    // Percentile control names join the percent label and the total-time label.
    // createPercentileProp and removePercentileColumns must build exactly the same string for
    // getID to find the id.
    viewColumnIds.put(id, VIEW_P10 + CONTROL_TOTAL_TIME);
    id = new Integer(base+11);
    viewColumnIds.put(id, VIEW_P25 + CONTROL_TOTAL_TIME);
    id = new Integer(base+12);
    viewColumnIds.put(id, VIEW_P50 + CONTROL_TOTAL_TIME);
    visibleColumns.add(id);
    id = new Integer(base+13);
    viewColumnIds.put(id, VIEW_P60 + CONTROL_TOTAL_TIME);
    id = new Integer(base+14);
    viewColumnIds.put(id, VIEW_P70 + CONTROL_TOTAL_TIME);
    id = new Integer(base+15);
    viewColumnIds.put(id, VIEW_P80 + CONTROL_TOTAL_TIME);
    id = new Integer(base+16);
    viewColumnIds.put(id, VIEW_P85 + CONTROL_TOTAL_TIME);
    visibleColumns.add(id);
    id = new Integer(base+17);
    viewColumnIds.put(id, VIEW_P90 + CONTROL_TOTAL_TIME);
    visibleColumns.add(id);
    id = new Integer(base+18);
    viewColumnIds.put(id, VIEW_P95 + CONTROL_TOTAL_TIME);
    visibleColumns.add(id);
    id = new Integer(base+19);
    viewColumnIds.put(id, VIEW_P98 + CONTROL_TOTAL_TIME);
    visibleColumns.add(id);
    id = new Integer(base+20);
    // The 99% column is registered but not visible by default.
    viewColumnIds.put(id, VIEW_P99 + CONTROL_TOTAL_TIME);
    
    try {
      // Percentile columns are dropped only when a filter was supplied and the raw output holds no
      // single outputs; with no filter they stay, even though outputMap is then empty.
      if (filter != null 
          && simOutput.getRawOutput().getAllSingleOutputs(1).size() <= 0) {
        removePercentileColumns();
      }
    } catch (InterruptedException e) {
    }
    
    // Column properties are appended to columnProps in this order: path, suite, index, name, run
    // count, failure count, max, average, min, percentiles from 99% down to 10%, then standard
    // deviation.
    OutputTableViewColumnProps p = new OutputTableViewColumnProps(VIEW_TEST_PATH, CONTROL_TEST_PATH, true) {
      public SimRunnableOutputSorter getSorter() {
        return new SimRunnableOutputStringSorter() {
          protected String getComparatoryValue(final SimRunnableOutput o) {
            return ((TestReport) o).getPath().toString();
          }
        };
      }
      
      // Returns the Path object itself rather than its text, so createTable can choose
      // PathRendererComponent for it; a null output yields the unavailable string and keeps the
      // default renderer.
      public Object getTableEntry(final SimRunnableOutput output) {
        Object value = getUnavailableString();
        if (output != null) {
          value = ((TestReport) output).getPath();
        }
        return value;
      }
    };
    columnProps.add(p);

    p = new OutputTableViewColumnProps(VIEW_TEST_SUITE, CONTROL_TEST_SUITE, true) {
      public SimRunnableOutputSorter getSorter() {
        return new SimRunnableOutputStringSorter() {
          protected String getComparatoryValue(final SimRunnableOutput o) {
            return ((TestReport) o).getParentName();
          }
        };
      }
      
      public String getTableEntry(final SimRunnableOutput output) {
        String value = getUnavailableString();
        if (output != null) {
          value = ((TestReport) output).getParentName();
        }
        return value;
      }
    };
    columnProps.add(p);

    p = new OutputTableViewColumnProps(VIEW_TEST_INDEX, CONTROL_TEST_INDEX, true) {
      public SimRunnableOutputSorter getSorter() {
        return new SimRunnableOutputNumberSorter() {
          protected Number getComparatoryValue(final SimRunnableOutput o) {
            return new Integer(((TestReport) o).getIndex());
          }
        };
      }
      
      public String getTableEntry(final SimRunnableOutput output) {
        String value = getUnavailableString();
        if (output != null) {
          value = String.valueOf(((TestReport) output).getIndex());
        }
        return value;
      }
    };
    columnProps.add(p);

    p = new OutputTableViewColumnProps(VIEW_TEST_NAME, CONTROL_TEST_NAME, true) {
      public SimRunnableOutputSorter getSorter() {
        return new SimRunnableOutputStringSorter() {
          protected String getComparatoryValue(final SimRunnableOutput o) {
            return ((TestReport) o).getName();
          }
        };
      }
      
      public Object getTableEntry(final SimRunnableOutput output) {
        Object value = getUnavailableString();
        if (output != null) {
          value = ((TestReport) output).getName();
          // Outputs that also provide transactions show their name through BoldTableEntry.
          if (output instanceof TransactionOutputProvider) {
            value = new BoldTableEntry(value);
          }
        }
        return value;
      }
    };
    columnProps.add(p);

    p = new OutputTableViewColumnProps(VIEW_RUN_COUNT, CONTROL_RUN_COUNT, true) {
      public SimRunnableOutputSorter getSorter() {
        return new SimRunnableOutputNumberSorter() {
          protected Number getComparatoryValue(final SimRunnableOutput o) {
            return new Long(((TestReport) o).getRunCount());
          }
        };
      }
      
      public String getTableEntry(final SimRunnableOutput output) {
        String value = getUnavailableString();
        if (output != null) {
          value = String.valueOf(((TestReport) output).getRunCount());
        }
        return value;
      }
    };
    columnProps.add(p);

    p = new OutputTableViewColumnProps(VIEW_FAILURE_COUNT, CONTROL_FAILURE_COUNT, true) {
      public SimRunnableOutputSorter getSorter() {
        return new SimRunnableOutputNumberSorter() {
          protected Number getComparatoryValue(final SimRunnableOutput o) {
            return new Long(((TestReport) o).getFailureCount());
          }
        };
      }
      
      public String getTableEntry(final SimRunnableOutput output) {
        String value = getUnavailableString();
        if (output != null) {
          value = String.valueOf(((TestReport) output).getFailureCount());
        }
        return value;
      }
    };
    columnProps.add(p);

    // The max, average and min columns all format through getMinTimeEntry and report
    // VIEW_TOTAL_TIME as their group name, as the percentile columns do.
    p = new OutputTableViewColumnProps(VIEW_MAX, CONTROL_MAX_TIME, true) {
      public SimRunnableOutputSorter getSorter() {
        return new SimRunnableOutputNumberSorter() {
          protected Number getComparatoryValue(final SimRunnableOutput o) {
            return new Long(((TestReport) o).getExecTime().getMax());
          }
        };
      }
      
      public String getTableEntry(final SimRunnableOutput output) {
        String value = getUnavailableString();
        if (output != null) {
          final long max = ((TestReport) output).getExecTime().getMax();
          value = getMinTimeEntry(max);
        }
        return value;
      }
      
      public String getGroupName() {
        return VIEW_TOTAL_TIME;
      }
    };
    columnProps.add(p);

    p = new OutputTableViewColumnProps(VIEW_AVG, CONTROL_AVG_TIME, true) {
      public SimRunnableOutputSorter getSorter() {
        return new SimRunnableOutputNumberSorter() {
          protected Number getComparatoryValue(final SimRunnableOutput o) {
            return new Long(((TestReport) o).getExecTime().getAverage());
          }
        };
      }
      
      public String getTableEntry(final SimRunnableOutput output) {
        String value = getUnavailableString();
        if (output != null) {
          final long avg = ((TestReport) output).getExecTime().getAverage();
          value = getMinTimeEntry(avg);
        }
        return value;
      }
      
      public String getGroupName() {
        return VIEW_TOTAL_TIME;
      }
    };
    columnProps.add(p);

    p = new OutputTableViewColumnProps(VIEW_MIN, CONTROL_MIN_TIME, true) {
      public SimRunnableOutputSorter getSorter() {
        return new SimRunnableOutputNumberSorter() {
          protected Number getComparatoryValue(final SimRunnableOutput o) {
            return new Long(((TestReport) o).getExecTime().getMin());
          }
        };
      }
      
      public String getTableEntry(final SimRunnableOutput output) {
        String value = getUnavailableString();
        if (output != null) {
          final long min = ((CommonTestOutput) output).getExecTime().getMin();
          value = getMinTimeEntry(min);
        }
        return value;
      }
      
      public String getGroupName() {
        return VIEW_TOTAL_TIME;
      }
    };
    columnProps.add(p);
    
    // Percentile columns are added from highest to lowest. Each reads raw hits for display and the
    // hits in outputMap for sorting.
    columnProps.add(createPercentileProp(VIEW_P99, P99));
    columnProps.add(createPercentileProp(VIEW_P98, P98));
    columnProps.add(createPercentileProp(VIEW_P95, P95));
    columnProps.add(createPercentileProp(VIEW_P90, P90));
    columnProps.add(createPercentileProp(VIEW_P85, P85));
    columnProps.add(createPercentileProp(VIEW_P80, P80));
    columnProps.add(createPercentileProp(VIEW_P70, P70));
    columnProps.add(createPercentileProp(VIEW_P60, P60));
    columnProps.add(createPercentileProp(VIEW_P50, P50));
    columnProps.add(createPercentileProp(VIEW_P25, P25));
    columnProps.add(createPercentileProp(VIEW_P10, P10));
    
    p = new OutputTableViewColumnProps(VIEW_STD_DEV, CONTROL_STD_DEV, true) {
      public SimRunnableOutputSorter getSorter() {
        return new SimRunnableOutputNumberSorter() {
          protected Number getComparatoryValue(final SimRunnableOutput o) {
            try {
              // Sorting parses the displayed text back to an int. The unavailable string fails to
              // parse and maps to Integer.MIN_VALUE, so such rows compare as the smallest value.
              return new Integer(Integer.parseInt(getStdDeviation((TestReport) o)));
            } catch (NumberFormatException e) {
              return new Integer(Integer.MIN_VALUE);
            }
          }
        };
      }
      
      public String getTableEntry(final SimRunnableOutput output) {
        // A null output is handled inside getStdDeviation, which returns the unavailable string.
        return getStdDeviation((TestReport) output);
      }
    };
    columnProps.add(p);
  }
  
  
  /**
   * Each percentile column is deselected first, while getID can still find its name, and only then
   * is its id removed from viewColumnIds; in the reverse order getID would return -1 for the
   * deselect. On a second call every name is already gone, so -1 is passed throughout.
   */
  protected void removePercentileColumns() {
    selectColumn(getID(VIEW_P10 + CONTROL_TOTAL_TIME), false);
    selectColumn(getID(VIEW_P25 + CONTROL_TOTAL_TIME), false);
    selectColumn(getID(VIEW_P50 + CONTROL_TOTAL_TIME), false);
    selectColumn(getID(VIEW_P60 + CONTROL_TOTAL_TIME), false);
    selectColumn(getID(VIEW_P70 + CONTROL_TOTAL_TIME), false);
    selectColumn(getID(VIEW_P80 + CONTROL_TOTAL_TIME), false);
    selectColumn(getID(VIEW_P85 + CONTROL_TOTAL_TIME), false);
    selectColumn(getID(VIEW_P90 + CONTROL_TOTAL_TIME), false);
    selectColumn(getID(VIEW_P95 + CONTROL_TOTAL_TIME), false);
    selectColumn(getID(VIEW_P98 + CONTROL_TOTAL_TIME), false);
    selectColumn(getID(VIEW_P99 + CONTROL_TOTAL_TIME), false);
    
    viewColumnIds.remove(new Integer(getID(VIEW_P10 + CONTROL_TOTAL_TIME)));
    viewColumnIds.remove(new Integer(getID(VIEW_P25 + CONTROL_TOTAL_TIME)));
    viewColumnIds.remove(new Integer(getID(VIEW_P50 + CONTROL_TOTAL_TIME)));
    viewColumnIds.remove(new Integer(getID(VIEW_P60 + CONTROL_TOTAL_TIME)));
    viewColumnIds.remove(new Integer(getID(VIEW_P70 + CONTROL_TOTAL_TIME)));
    viewColumnIds.remove(new Integer(getID(VIEW_P80 + CONTROL_TOTAL_TIME)));
    viewColumnIds.remove(new Integer(getID(VIEW_P85 + CONTROL_TOTAL_TIME)));
    viewColumnIds.remove(new Integer(getID(VIEW_P90 + CONTROL_TOTAL_TIME)));
    viewColumnIds.remove(new Integer(getID(VIEW_P95 + CONTROL_TOTAL_TIME)));
    viewColumnIds.remove(new Integer(getID(VIEW_P98 + CONTROL_TOTAL_TIME)));
    viewColumnIds.remove(new Integer(getID(VIEW_P99 + CONTROL_TOTAL_TIME)));
  }
  
  
  /**
   * Builds one percentile column for fraction pct. Its control name is the percent label plus the
   * total-time label, which matches the id registered in the constructor.
   */
  private OutputTableViewColumnProps createPercentileProp(final String name, final double pct) {
    return new OutputTableViewColumnProps(name, name + CONTROL_TOTAL_TIME, true) {
      public SimRunnableOutputSorter getSorter() {
        return new SimRunnableOutputNumberSorter() {
          protected Number getComparatoryValue(final SimRunnableOutput o) {
            // Sorting uses the hits stored in outputMap for this output, not the raw outputs
            // passed to getTableEntry.
            final double p = StatsUtil.getPercentile(pct, getHits(o));
            return new Double(p);
          }
        };
      }
      
      // Marks this column as fed from raw single outputs, which is why its getTableEntry takes a
      // SingleOutput array.
      public boolean useRawOutput() {
        return true;
      }
      
      public String getTableEntry(final SingleOutput[] outputs) {
        String ret = "-";
        // Null or empty hit arrays show "-". Otherwise the percentile is rounded up to a whole
        // number before formatting: 12.3 becomes 13, while exactly 12.0 stays 12.
        if (outputs != null && outputs.length > 0) {
          final double p = StatsUtil.getPercentile(pct, outputs);
          final int intPercentile = new Double(Math.ceil(p)).intValue();
          ret = getMinTimeEntry(intPercentile);
        }
        return ret;
      }
      
      public String getGroupName() {
        return VIEW_TOTAL_TIME;
      }
    };
  }
  
  
  /**
   * Formats a time value through FormatUtil with argument 1L; every time column uses it, including
   * max and average.
   */
  protected String getMinTimeEntry(final long value) {
    return FormatUtil.formatValue(value, 1L);
  }

  /**
   * Same FormatUtil call with argument 0L instead of 1L.
   */
  protected String getMinTrafficEntry(final long value) {
    return FormatUtil.formatValue(value, 0L);
  }

  
  /**
   * Returns null when outputMap has no entry for the output, for example when no filter was given
   * or building the map failed.
   */
  public SingleOutput[] getHits(final SimRunnableOutput sro) {
    return (SingleOutput[]) outputMap.get(sro);
  }

  
  /**
   * The standard deviation is truncated to int, so 12.9 shows as 12. A null report, or an
   * ArithmeticException from the computation, leaves the unavailable string.
   */
  protected String getStdDeviation(final TestReport tr) {
    String value = getUnavailableString();
    try {
      if (tr != null) {
        value = String.valueOf((int) tr.getExecTime().getStdDeviation());
      }
    } catch (ArithmeticException e) {
    }
    return value;
  }

  
  protected JTable createTable() {
    // Cells are never editable.
    final JTable table = new JTable(model) {
      public boolean isCellEditable(int row, int column) {
        return false;
      }
      
      public TableCellRenderer getCellRenderer(int row, int column) {
    	// Starts from the renderer that getColumnRenderer chooses around the default one, and
    	// replaces it only for Path values in the first column.
    	Object renderer = getColumnRenderer(row, column, super.getCellRenderer(row, column));

        // The row >= 0 check keeps negative rows away from the model query. Only Path values, as
        // returned by the test-path column, get PathRendererComponent.
        if (column == 0 && row >= 0) {
          final TableModel model = getModel();
          final Object cellValue = model.getValueAt(row, column);
          if (cellValue instanceof Path) {
              renderer = new PathRendererComponent();
          }
        }
        return (TableCellRenderer) renderer;
      }
    };
    // Single selection matches onDoubleClick, which takes one row index.
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    return table;
  }

  
  /**
   * Returns the control name registered for id, or null if the id is unknown or was removed by
   * removePercentileColumns.
   */
  public String getName(final int id) {
    Object name = viewColumnIds.get(new Integer(id));
    if (name != null) {
      return name.toString();
    }
    return null;
  }
  

  /**
   * Scans viewColumnIds linearly, comparing each value's text with name, and returns the first
   * matching id or -1 if none matches. name must not be null, since equals is called on it.
   */
  public int getID(final String name) {
    final Set entrySet = viewColumnIds.entrySet();
    final Iterator iter = entrySet.iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();
      if (name.equals(entry.getValue().toString())) {
        return ((Integer) entry.getKey()).intValue();
      }
    }
    return -1;
  }
  

  /**
   * Callers pass ids without the test-name column, which is appended last so it stays visible
   * whatever was chosen. For example, {1004, 1005} becomes {1004, 1005, 1003}. The list replaces
   * visibleColumns, is copied into the view configuration's factory, and is then applied before
   * the view is refreshed.
   */
  public void setVisibleColumns(final int[] incompleteIds) {
    int[] ids = new int[incompleteIds.length + 1];
    System.arraycopy(incompleteIds, 0, ids, 0, incompleteIds.length);
    ids[ids.length - 1] = getID(VIEW_TEST_NAME);
    visibleColumns.removeAllElements();
    for (int i = 0; i < ids.length; i++) {
      visibleColumns.add(new Integer(ids[i]));
    }
    selectColumnsInReport(ids);
    doColumnSelection();
    refreshOutputView();
  }

  
  /**
   * Lists every registered id except the test-name id, so the array has one slot fewer than
   * viewColumnIds; this requires the test-name id to be registered exactly once. The order follows
   * the key enumeration of viewColumnIds, not ascending ids.
   */
  public int[] getAllColumns() {
    int[] columns = new int[viewColumnIds.size() - 1];
    
    final Enumeration keys = viewColumnIds.keys();
    int i = 0;
    
    while (keys.hasMoreElements()) {
      final int colId = ((Integer) keys.nextElement()).intValue();
    	if (colId != getID(VIEW_TEST_NAME))
    {        
    	  columns[i] = colId;
        i++;
      }
    }
    return columns;
  }
  

  /**
   * Counterpart of setVisibleColumns: visibleColumns must hold the test-name id exactly once, as
   * setVisibleColumns appends it, and that id is left out of the result.
   */
  public int[] getVisibleColumns() {
    int[] visible = new int[visibleColumns.size() - 1];
    
    final Enumeration keys = visibleColumns.elements();
    int i = 0;
    
    while (keys.hasMoreElements()) {
      final int colId = ((Integer) keys.nextElement()).intValue();
    	if (colId != getID(VIEW_TEST_NAME)) {
    	  visible[i] = colId;
        i++;
      }
    }
    return visible;
  }

  
  /**
   * Appends the test-name id as setVisibleColumns does, but writes only to the factory held by the
   * simulation configuration; the current table is left unchanged.
   */
  public void saveSettings(final int[] incompleteIds) {
    int[] ids = new int[incompleteIds.length + 1];
    System.arraycopy(incompleteIds, 0, ids, 0, incompleteIds.length);
    ids[ids.length - 1] = getID(VIEW_TEST_NAME);
    selectColumnsInConfig(ids);
  }  


  /**
   * True only when a simulation configuration exists, which is the same condition under which
   * selectColumnsInConfig does anything.
   */
  public boolean allowSaveSettings() {
    if ((simOutput == null) || (simOutput.getConfiguration() == null)) {
      return false;
    }
    return true;
  }

  
  /**
   * Limits the table to TestReport outputs, which the column casts depend on.
   */
  protected boolean accept(SimRunnableOutput o) {
    return (o instanceof TestReport);
  }

  
  /**
   * Falls back to the generic-reports label when no name has been set.
   */
  public String getName() {
    return (name != null) ? name : STR_GENERIC_REPORTS;
  }
  
  
  /**
   * The time table is the only view name offered.
   */
  public Enumeration getViewNames() {
    final Vector viewNames = new Vector();
    viewNames.add(TIME_TABLE);
    return viewNames.elements();
  }

  
  /**
   * Any other name gets a label saying the view is not supported; viewName must not be null.
   */
  public Component getView(final String viewName) {
    if (viewName.equals(TIME_TABLE)) {
      return super.getView(viewName);
    } else {
      return new JLabel(STR_VIEW_NOT_SUPPORTED);
    }
  }

  
  protected DecoratedSortableTableHeader createTableHeader() {
    final DecoratedSortableTableHeader tableHeader = new OutputTableViewHeader(table.getColumnModel(), this) {
      public void sortBy() {
        // Only columns that have a sorter are re-sorted; the others are just repainted.
        final SimRunnableOutputSorter sorter = getTableSorter(selectedColumn);
        if (sorter != null) {
          // removing old rows
          for (int i=model.getRowCount()-1; i>=0; i--) {
            // Rows are removed from the last one down, so each index stays valid as the model
            // shrinks.
            model.removeRow(i);
          }
          // The header's reversed flag is set on the sorter before sorting, and the table is then
          // refilled from the sorted outputs.
          sorter.setReversed(reversed);
          sort(sorter);
          fillTable(model);
        }
        repaint();
      }
    };
    return tableHeader;
  }

  
  /**
   * Writes the column choice into the simulation configuration's view config.
   * SOAPRPCReportViewFactory instances update the SOAP factory, and all others update the test
   * factory. Without a configuration, it returns without doing anything.
   */
  protected void selectColumnsInConfig(final int[] colIds) {
    if ((simOutput == null) || (simOutput.getConfiguration() == null)) {
      return;
    }
    final LoadTestOutputViewConfig viewConfig = 
      (LoadTestOutputViewConfig) simOutput.getConfiguration().getOutputViewConfig();
    TestReportViewFactory viewFactory = null;
    if (this instanceof SOAPRPCReportViewFactory) {
      viewFactory = viewConfig.getSOAPViewFactory();
    } else {
      viewFactory = viewConfig.getTestViewFactory();
    }
    
    viewFactory.visibleColumns.removeAllElements();
    for (int i = 0; i < colIds.length; i++) {
        viewFactory.visibleColumns.addElement(new Integer(colIds[i]));
    }
  }
  
  /**
   * Works like selectColumnsInConfig but targets the factory in the simulation output's own view
   * configuration, so it only needs simOutput to be non-null.
   */
  protected void selectColumnsInReport(final int[] colIds) {
	if (simOutput == null) {
	  return;
	}
    
	final LoadTestOutputViewConfig viewConfig = (LoadTestOutputViewConfig) simOutput.getViewConfiguration();
	TestReportViewFactory viewFactory = null;
	if (this instanceof SOAPRPCReportViewFactory) {
	  viewFactory = viewConfig.getSOAPViewFactory();
	} else {
	  viewFactory = viewConfig.getTestViewFactory();
	}
    
	viewFactory.visibleColumns.removeAllElements();
	for (int i = 0; i < colIds.length; i++) {
	  viewFactory.visibleColumns.addElement(new Integer(colIds[i]));
    }
  }

  
  /**
   * Replaces this factory's column configs with those of the matching factory in the view
   * configuration; saveColumnConfigs copies the other way.
   */
  public void restoreColumnConfigs() {
    if (simOutput == null) {
      return;
    }
    
    final LoadTestOutputViewConfig viewConfig = 
      (LoadTestOutputViewConfig) simOutput.getViewConfiguration();
    TestReportViewFactory viewFactory = null;
    
    if (this instanceof SOAPRPCReportViewFactory) {
      viewFactory = viewConfig.getSOAPViewFactory();
    } else {
      viewFactory = viewConfig.getTestViewFactory();
    }
    
    setColumnConfigs(viewFactory.getColumnConfigsCopy());
  }
 

  /**
   * Stores this factory's column configs, obtained through getColumnConfigsCopy, in the matching
   * factory of the view configuration.
   */
  public void saveColumnConfigs() {
    if (simOutput == null) {
      return;
    }
    
    final LoadTestOutputViewConfig viewConfig = 
      (LoadTestOutputViewConfig) simOutput.getViewConfiguration();
    TestReportViewFactory viewFactory = null;
    
    if (this instanceof SOAPRPCReportViewFactory) {
      viewFactory = viewConfig.getSOAPViewFactory();
    } else {
      viewFactory = viewConfig.getTestViewFactory();
    }
    
    viewFactory.setColumnConfigs(getColumnConfigsCopy());
  }

  
  protected int getDefaultSelectedColumn() {
    return 0;
  }

  
  /**
   * The row index is used directly as an index into runnableOutputs, so table rows must follow
   * that list's order. showResults runs on a new thread so the Swing event thread is not held up;
   * an interruption just ends that thread.
   */
  public void onDoubleClick(final int selectedRow) {
    final TestReport report = (TestReport) runnableOutputs.get(selectedRow);
    final Thread thread = new Thread() {
      public void run() {
        try {
          report.showResults();
        } catch (InterruptedException e) {
        }
      }
    };
    thread.start();
  }


  /**
   * Instance and profile filtering are supported. Output filtering is not, and accordingly
   * applyFilter starts nothing and returns null.
   */
  public boolean isInstanceFilterable() {
    return true;
  }


  public boolean isProfileFilterable() {
    return true;
  }


  public boolean isOutputFilterable() {
  	return false;
  }
  

  public Thread applyFilter(final OutputFilter filter) {
    return null;
  }
  
  
  /**
   * Superclass state is written between startBufferingWrites and stopBufferingWrites, and the
   * version tag follows it; readExternal reads them in the same order.
   */
  public void writeExternal(final SerializationOutput out) throws IOException {
    out.startBufferingWrites();
    
    super.writeExternal(out);   
    
    out.stopBufferingWrites();
    out.writeIntVersion(version);
  }
  
  
  public void readExternal(final SerializationInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
    
    // Versions 1 and 2 are accepted and recorded; any other value throws UnsupportedVersion.
    int version = in.readIntVersion();
    switch (version) {
      case 1:
      case 2:
        serializedVersion = version;
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }
  
  
  /**
   * Stays -1 until readExternal records a version, so factories built in code report -1.
   */
  private int serializedVersion = -1;


  protected int getSerializedVersion() {
    return serializedVersion;
  }
  
}
