/*
 * Builds a generic report table of per-test timing statistics, admitting only runnable outputs
 * that are CommonTestOutput instances. When a filter is supplied, the constructor first maps each
 * runnable output to its raw single-output hits through SingleOutputMapAction. It then registers
 * numbered column ids with their control names and default visibility, and adds a
 * column-properties object per column that supplies a sorter and a cell value. The percentile
 * columns read hits from outputMap through getHits, while the other statistics come from each
 * output's exec-time summary. The column selection methods translate between caller id arrays,
 * which omit the name column, and the stored visible list, which includes it.
 */
package com.ellelia.simulator.output.view;

import com.ellelia.app.App;
import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathProvider;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.SimRunnableOutputNumberSorter;
import com.ellelia.simulator.output.SimRunnableOutputSorter;
import com.ellelia.simulator.output.SimRunnableOutputStringSorter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.raw.view.SingleOutputMapAction;
import com.ellelia.simulator.stats.StatsUtil;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.DecoratedSortableTableHeader;
import com.ellelia.swing.table.GroupableTableHeader;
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

/**
 * Creates a view for displaying common test output.  Supports a single view which is a table view.
 */
public class CommonTestOutputTableViewFactory extends OutputTableViewFactory implements FilterableView {
   /**
    * Serialization format version written after the superclass data by writeExternal and checked
    * by readExternal; only 1 is accepted on read.
    */
   private static final int version = 1;
   
   /**
    * Name of the single view this factory offers; getView builds the table only when asked for
    * exactly this name.
    */
   protected static final String TIME_TABLE = ResourceBundleManager.getString("exec.time.table");

   /**
    * Each VIEW_ constant is header text and its CONTROL_ twin is the name stored in viewColumnIds;
    * both come from the same resource key, so getID(VIEW_NAME) finds the column registered under
    * CONTROL_NAME.
    */
   protected static final String VIEW_PATH = ResourceBundleManager.getString("path");
   protected static final String CONTROL_PATH = ResourceBundleManager.getString("path");
   /**
    * Also the group name returned by the min, max, average and percentile columns, and the suffix
    * appended to each percentile label to form its control name.
    */
   protected static final String VIEW_TOTAL_TIME = ResourceBundleManager.getString("total.time.ms");
   protected static final String CONTROL_TOTAL_TIME = ResourceBundleManager.getString("total.time.ms");
   protected static final String VIEW_PARENT_NAME = ResourceBundleManager.getString("parent.name");
   protected static final String CONTROL_PARENT_NAME = ResourceBundleManager.getString("parent.name");
   protected static final String VIEW_INDEX = ResourceBundleManager.getString("index");
   protected static final String CONTROL_INDEX = ResourceBundleManager.getString("index");
   protected static final String VIEW_NAME = ResourceBundleManager.getString("name");
   protected static final String CONTROL_NAME = ResourceBundleManager.getString("name");
   protected static final String VIEW_MIN_TIME = ResourceBundleManager.getString("min");
   protected static final String CONTROL_MIN_TIME = ResourceBundleManager.getString("min");
   protected static final String VIEW_MAX_TIME = ResourceBundleManager.getString("max");
   protected static final String CONTROL_MAX_TIME = ResourceBundleManager.getString("max");
   protected static final String VIEW_AVG_TIME = ResourceBundleManager.getString("avg");
   protected static final String CONTROL_AVG_TIME = ResourceBundleManager.getString("avg");
   protected static final String VIEW_RUN_COUNT = ResourceBundleManager.getString("run.count");
   protected static final String CONTROL_RUN_COUNT = ResourceBundleManager.getString("run.count");
   protected static final String VIEW_FAILURE_COUNT = ResourceBundleManager.getString("failure.count");
   protected static final String CONTROL_FAILURE_COUNT = ResourceBundleManager.getString("failure.count");
   protected static final String VIEW_STD_DEV = ResourceBundleManager.getString("std.dev");
   protected static final String CONTROL_STD_DEV = ResourceBundleManager.getString("std.dev");

   /**
    * Default report name, set in the constructor and used by getName when name is null.
    */
   private static final String STR_GENERIC_REPORTS = ResourceBundleManager.getString("generic.reports");
   private static final String STR_VIEW_NOT_SUPPORTED = ResourceBundleManager.getString("view.not.supported");
   private static final String STR_UNKNOWN = ResourceBundleManager.getString("unknown");
   private static final String STR_UNDEFINED = ResourceBundleManager.getString("undefined");
   
   /**
    * Percentile header labels; a percentile column's control name is its label followed by
    * CONTROL_TOTAL_TIME, so the eleven names stay distinct.
    */
   protected static final String VIEW_P10 = "10%";
   protected static final String VIEW_P25 = "25%";
   protected static final String VIEW_P50 = "50%";
   protected static final String VIEW_P60 = "60%";
   protected static final String VIEW_P70 = "70%";
   protected static final String VIEW_P80 = "80%";
   protected static final String VIEW_P85 = "85%";
   protected static final String VIEW_P90 = "90%";
   protected static final String VIEW_P95 = "95%";
   protected static final String VIEW_P98 = "98%";
   protected static final String VIEW_P99 = "99%";   
   
   /**
    * Fractions handed to StatsUtil.getPercentile, paired one-to-one with the labels above in
    * createPercentileProp calls.
    */
   protected static final double P10 = 0.10;
   protected static final double P25 = 0.25;
   protected static final double P50 = 0.50;
   protected static final double P60 = 0.60;
   protected static final double P70 = 0.70;
   protected static final double P80 = 0.80;
   protected static final double P85 = 0.85;
   protected static final double P90 = 0.90;
   protected static final double P95 = 0.95;
   protected static final double P98 = 0.98;
   protected static final double P99 = 0.99;
   
   /**
    * If the raw output holds more single outputs than this, the hit mapping runs as a console
    * action while the constructor waits; at or below it, it runs inline on the calling thread.
    */
   private static final int SINGLE_HITS_PROGRESS_LIM = 150000;
   
   /**
    * Keyed by SimRunnableOutput, holding that output's SingleOutput array; filled only when the
    * constructor gets a filter, so otherwise getHits returns null for every output.
    */
   protected Map outputMap = new HashMap();

   /**
    * Creates a factory with no outputs, simulation output or filter.
    */
   public CommonTestOutputTableViewFactory() {
      // With a null filter the constructor skips both the hit mapping and the empty-raw-output
      // check, so all percentile columns stay registered.
      this(null, null, null);
   }

   /**
    * Creates a generic report factory.  Generic reports may be applied to any output filtered on CommonTestOutput.
    * @param simRunnableOutputs the outputs to use for building the table.
    * @param simOutput the config this view was created from.
    * @param filter any filter which should be applied to the test runs.  This value may be null if no filter exists.
    */
   public CommonTestOutputTableViewFactory(Enumeration simRunnableOutputs, SimulationOutput simOutput, OutputFilter filter) {
      super(simRunnableOutputs, simOutput);
      if (filter != null) {
         try {
            // runnableOutputs is the inherited field; the action pairs those outputs with their
            // single outputs under the filter, and its map replaces the empty default.
            SingleOutputMapAction action = new SingleOutputMapAction(simOutput, runnableOutputs, filter);
            // Example: 200000 single outputs exceed 150000, so the action is started on the app
            // console and waited on; with 1000 the runnable is run directly with the action as its
            // argument.
            if (simOutput.getRawOutput().getAllSingleOutputs(1).size() > SINGLE_HITS_PROGRESS_LIM) {
               action.start(App.getAppConsole());
               action.waitForActionToComplete();
            } else {
               action.getRunnable().run(action);
            }
            // Reached only when the action finishes without throwing; on failure outputMap stays
            // the empty map created with the field.
            outputMap = action.getOutputMap();
         } catch (InterruptedException ie) {
         } catch (Exception e) {
            AppLogger.logException(e);
         }
      }
      
      // Sets the inherited name; getName falls back to the same text if it is later null.
      name = STR_GENERIC_REPORTS;

      // Ids are consecutive from 1000 in registration order: path 1000, parent name 1001, index
      // 1002, name 1003, min 1004, max 1005, average 1006, run count 1007, failure count 1008, std
      // dev 1009, then 10% at 1010 through 99% at 1020.
      int base = 1000;
      Integer id = null;

      id = new Integer(base++);
      viewColumnIds.put(id, CONTROL_PATH);
      // Only columns followed by visibleColumns.add are shown by default: path, name, min, max,
      // average, run count, failure count, std dev, and the 50%, 90%, 95% and 99% percentiles.
      visibleColumns.add(id);
      id = new Integer(base++);
      // Parent name and index are registered but not added to visibleColumns, so they stay hidden
      // until a caller selects them.
      viewColumnIds.put(id, CONTROL_PARENT_NAME);
      id = new Integer(base++);
      viewColumnIds.put(id, CONTROL_INDEX);
      id = new Integer(base++);
      viewColumnIds.put(id, CONTROL_NAME);
      visibleColumns.add(id);
      id = new Integer(base++);
      viewColumnIds.put(id, CONTROL_MIN_TIME);
      visibleColumns.add(id);
      id = new Integer(base++);
      viewColumnIds.put(id, CONTROL_MAX_TIME);
      visibleColumns.add(id);
      id = new Integer(base++);
      viewColumnIds.put(id, CONTROL_AVG_TIME);
      visibleColumns.add(id);
      id = new Integer(base++);
      viewColumnIds.put(id, CONTROL_RUN_COUNT);
      visibleColumns.add(id);
      id = new Integer(base++);
      viewColumnIds.put(id, CONTROL_FAILURE_COUNT);
      visibleColumns.add(id);
      id = new Integer(base++);
      viewColumnIds.put(id, CONTROL_STD_DEV);
      visibleColumns.add(id);
      id = new Integer(base++);
      // Percentile control names are the label plus CONTROL_TOTAL_TIME; removePercentileColumns
      // looks them up by exactly this concatenation.
      viewColumnIds.put(id, VIEW_P10 + CONTROL_TOTAL_TIME);
      id = new Integer(base++);
      viewColumnIds.put(id, VIEW_P25 + CONTROL_TOTAL_TIME);
      id = new Integer(base++);
      viewColumnIds.put(id, VIEW_P50 + CONTROL_TOTAL_TIME);
      visibleColumns.add(id);      
      id = new Integer(base++);
      viewColumnIds.put(id, VIEW_P60 + CONTROL_TOTAL_TIME);
      id = new Integer(base++);
      viewColumnIds.put(id, VIEW_P70 + CONTROL_TOTAL_TIME);
      id = new Integer(base++);
      viewColumnIds.put(id, VIEW_P80 + CONTROL_TOTAL_TIME);
      id = new Integer(base++);
      viewColumnIds.put(id, VIEW_P85 + CONTROL_TOTAL_TIME);
      id = new Integer(base++);
      viewColumnIds.put(id, VIEW_P90 + CONTROL_TOTAL_TIME);
      visibleColumns.add(id);      
      id = new Integer(base++);
      viewColumnIds.put(id, VIEW_P95 + CONTROL_TOTAL_TIME);
      visibleColumns.add(id);      
      id = new Integer(base++);
      viewColumnIds.put(id, VIEW_P98 + CONTROL_TOTAL_TIME);
      id = new Integer(base++);
      viewColumnIds.put(id, VIEW_P99 + CONTROL_TOTAL_TIME);
      visibleColumns.add(id);
      
      try {
         // With a filter but no single outputs there are no hits to rank, so every percentile
         // column is deselected and unregistered; if the size query is interrupted the columns are
         // kept.
         if (filter != null && simOutput.getRawOutput().getAllSingleOutputs(1).size() <= 0) {
            removePercentileColumns();
         }
      } catch (InterruptedException ie) {}
      
      
      //Fill in the column properties.
      OutputTableViewColumnProps p = new OutputTableViewColumnProps(VIEW_PATH, CONTROL_PATH, true) {
         public SimRunnableOutputSorter getSorter() {
            return new SimRunnableOutputStringSorter() {
               protected String getComparatoryValue(SimRunnableOutput o) {
                  // Outputs that are not PathProviders, or whose path is null, sort under the
                  // unavailable string.
                  String value = getUnavailableString();
                  if (o instanceof PathProvider) {
                     Path path = ((PathProvider)o).getPath();
                     if (path != null) {
                        value = path.toString();
                     }
                  }
                  return value;
               }
            };
         }

         public Object getTableEntry(SimRunnableOutput o) {
            // The cell holds the Path object itself, not its string; a PathProvider with a null
            // path yields a null entry, unlike the sorter, which falls back to the unavailable
            // string.
            Object value = getUnavailableString();
            if (o instanceof PathProvider) {
               value = ((PathProvider)o).getPath();
            }
            return value;
         }
      };
      columnProps.add(p);

      p = new OutputTableViewColumnProps(VIEW_PARENT_NAME, CONTROL_PARENT_NAME, true) {
         public SimRunnableOutputSorter getSorter() {
            return new SimRunnableOutputStringSorter() {
               protected String getComparatoryValue(SimRunnableOutput o) {
                  // A null parent name sorts as STR_UNDEFINED while the cell shows the unavailable
                  // string; the direct cast holds because accept admits only CommonTestOutput
                  // rows.
                  String compValue = STR_UNDEFINED;
                  String parentName = ((CommonTestOutput)o).getParentName();
                  if (parentName != null) {
                     compValue = parentName;
                  }
                  return compValue;
               }
            };
         }

         public String getTableEntry(SimRunnableOutput o) {
            String value = getUnavailableString();
            if (o != null) {
               String parentName = ((CommonTestOutput)o).getParentName();
               if (parentName != null) {
                  value = parentName;
               }
            }
            return value;
         }
      };
      columnProps.add(p);

      p = new OutputTableViewColumnProps(VIEW_INDEX, CONTROL_INDEX, true) {
         public SimRunnableOutputSorter getSorter() {
            return new SimRunnableOutputNumberSorter() {
               protected Number getComparatoryValue(SimRunnableOutput o) {
                  // Indexes sort numerically, so 10 follows 9 rather than 1, while the cell shows
                  // the same number as text.
                  return new Integer(((CommonTestOutput)o).getIndex());
               }
            };
         }

         public String getTableEntry(SimRunnableOutput o) {
            String value = getUnavailableString();
            if (o != null) {
               value = String.valueOf(((CommonTestOutput)o).getIndex());
            }
            return value;
         }
      };
      columnProps.add(p);

      p = new OutputTableViewColumnProps(VIEW_NAME, CONTROL_NAME, true) {
         public SimRunnableOutputSorter getSorter() {
            return new SimRunnableOutputStringSorter() {
               protected String getComparatoryValue(SimRunnableOutput o) {
                  String compValue = STR_UNDEFINED;
                  // The name may be any object; its toString is both compared and displayed, and a
                  // null name becomes STR_UNDEFINED for sorting.
                  Object id = ((CommonTestOutput)o).getName();
                  if (id != null) {
                     compValue = id.toString();
                  }

                  return compValue;
               }
            };
         }

         public String getTableEntry(SimRunnableOutput o) {
            String value = getUnavailableString();
            if (o != null) {
               Object id = ((CommonTestOutput)o).getName();
               if (id != null) {
                  value = id.toString();
               }
            }
            return value;
         }
      };
      columnProps.add(p);


      p = new OutputTableViewColumnProps(VIEW_RUN_COUNT, CONTROL_RUN_COUNT, true) {
         public SimRunnableOutputSorter getSorter() {
            return new SimRunnableOutputNumberSorter() {
               protected Number getComparatoryValue(SimRunnableOutput o) {
                  // Run count is the number of samples in the exec-time statistics, boxed as a
                  // Long for numeric comparison.
                  return new Long(((CommonTestOutput)o).getExecTime().getCount());
               }
            };
         }

         public String getTableEntry(SimRunnableOutput o) {
            String value = getUnavailableString();
            if (o != null) {
               value = String.valueOf(((CommonTestOutput)o).getExecTime().getCount());
            }
            return value;
         }
      };
      columnProps.add(p);

      p = new OutputTableViewColumnProps(VIEW_FAILURE_COUNT, CONTROL_FAILURE_COUNT, true) {
         public SimRunnableOutputSorter getSorter() {
            return new SimRunnableOutputNumberSorter() {
               protected Number getComparatoryValue(SimRunnableOutput o) {
                  // Failure count comes from the output itself rather than from its exec-time
                  // statistics.
                  return new Long(((CommonTestOutput)o).getFailureCount());
               }
            };
         }

         public String getTableEntry(SimRunnableOutput o) {
            String value = getUnavailableString();
            if (o != null) {
               value = String.valueOf(((CommonTestOutput)o).getFailureCount());
            }
            return value;
         }
      };
      columnProps.add(p);

      p = new OutputTableViewColumnProps(VIEW_MIN_TIME, CONTROL_MIN_TIME, true) {
         public SimRunnableOutputSorter getSorter() {
            return new SimRunnableOutputNumberSorter() {
               protected Number getComparatoryValue(SimRunnableOutput o) {
                  return new Long(((CommonTestOutput)o).getExecTime().getMin());
               }
            };
         }

         public String getTableEntry(SimRunnableOutput o) {
            String value = getUnavailableString();
            if (o != null) {
               value = String.valueOf(((CommonTestOutput)o).getExecTime().getMin());
            }

            return value;
         }
         
         // Returns the total-time text as group name, shared with max, average and each percentile
         // column.
         public String getGroupName() {
            return VIEW_TOTAL_TIME;
         }
      };
      columnProps.add(p);

      p = new OutputTableViewColumnProps(VIEW_MAX_TIME, CONTROL_MAX_TIME, true) {
         public SimRunnableOutputSorter getSorter() {
            return new SimRunnableOutputNumberSorter() {
               protected Number getComparatoryValue(SimRunnableOutput o) {
                  return new Long(((CommonTestOutput)o).getExecTime().getMax());
               }
            };
         }

         public String getTableEntry(SimRunnableOutput o) {
            String value = getUnavailableString();
            if (o != null) {
               value = String.valueOf(((CommonTestOutput)o).getExecTime().getMax());
            }

            return value;
         }
         
         public String getGroupName() {
            return VIEW_TOTAL_TIME;
         }
      };
      columnProps.add(p);

      p = new OutputTableViewColumnProps(VIEW_AVG_TIME, CONTROL_AVG_TIME, true) {
         public SimRunnableOutputSorter getSorter() {
            return new SimRunnableOutputNumberSorter() {
               protected Number getComparatoryValue(SimRunnableOutput o) {
                  // The average is boxed as a Long, so the sort compares the same value the cell
                  // shows.
                  return new Long(((CommonTestOutput)o).getExecTime().getAverage());
               }
            };
         }

         public String getTableEntry(SimRunnableOutput o) {
            String value = getUnavailableString();
            if (o != null) {
               value = String.valueOf(((CommonTestOutput)o).getExecTime().getAverage());
            }

            return value;
         }
         
         public String getGroupName() {
            return VIEW_TOTAL_TIME;
         }
      };
      columnProps.add(p);
      
      // Percentile columns are added from 99% down to 10%, each built from its label and matching
      // fraction.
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
      
      // Sorting parses the cell text back to an int; an unavailable value fails to parse and sorts
      // as Integer.MIN_VALUE, below every real deviation in ascending order, e.g. "12" sorts as
      // 12.
      p = new OutputTableViewColumnProps(VIEW_STD_DEV, CONTROL_STD_DEV, true) {
         public SimRunnableOutputSorter getSorter() {
            return new SimRunnableOutputNumberSorter() {
               protected Number getComparatoryValue(SimRunnableOutput o) {
                  try {
                     return new Integer(Integer.parseInt(getStdDeviation((CommonTestOutput)o)));
                  } catch (NumberFormatException nfe) {
                     // return min value if string can't be parsed as new Integer
                     return new Integer(Integer.MIN_VALUE);
                  }
               }
            };
         }

         public String getTableEntry(SimRunnableOutput output) {
            // Shows the truncated deviation, or the unavailable string when the statistics throw
            // ArithmeticException.
            return getStdDeviation((CommonTestOutput)output);
         }
      };
      columnProps.add(p);            
   }
   
   /**
    * Looks up the control name registered for an id; an unregistered id, such as a removed
    * percentile column, gives null, e.g. 1003 gives the name text.
    */
   public String getName(int id) {
      Object name = viewColumnIds.get(new Integer(id));
      if (name != null) {
         return name.toString();
      }
      return null;
   }

   /**
    * Linear scan over all registered entries comparing each value's string; returns the key of the
    * match found, or -1 when the name is not registered.
    */
   public int getID(String name) {
      Set entrySet = viewColumnIds.entrySet();
      for (Iterator iter = entrySet.iterator(); iter.hasNext();) {
         Map.Entry entry = (Map.Entry)iter.next();
         if (name.equals(entry.getValue().toString())) {
            return ((Integer)entry.getKey()).intValue();
         }
      }
      return -1;
   }

   
   /**
    * Appends the name column id last, so the name column is always visible after this call, e.g.
    * [1000, 1004] becomes [1000, 1004, 1003], then the selection is applied and the view
    * refreshed.
    */
   public void setVisibleColumns(int[] incompleteIds) {
      // The incoming ids don't include the name column id; add it here.
      int[] ids = new int[incompleteIds.length+1];
      System.arraycopy(incompleteIds, 0, ids, 0, incompleteIds.length);
      ids[ids.length - 1] = getID(VIEW_NAME);
      
      visibleColumns.removeAllElements();
      for (int i=0; i<ids.length; i++) {
         visibleColumns.add(new Integer(ids[i]));
      }
      
      doColumnSelection();
      refreshOutputView();         
   }
   
   public int[] getAllColumns() {
      // Callers work without the name column id; leave it out.
      int[] columns = new int[viewColumnIds.size()-1];
      
      Enumeration keys = viewColumnIds.keys();
      int i=0;
      while (keys.hasMoreElements()) {
         int colId = ((Integer)keys.nextElement()).intValue();
         // getID(VIEW_NAME) is recomputed by a full scan on each pass; every other id is copied in
         // enumeration order.
         if (colId == getID(VIEW_NAME)) {
            continue;
         }
         columns[i] = colId;
         i++;
      }
      return columns;
   }

   public int[] getVisibleColumns() {
      // Callers work without the name column id; leave it out.
      int[] visible = new int[visibleColumns.size()-1];
      
      Enumeration keys = visibleColumns.elements();
      int i=0;
      while (keys.hasMoreElements()) {
         int colId = ((Integer)keys.nextElement()).intValue();
         if (colId == getID(VIEW_NAME)) {
            continue;
         }
         visible[i] = colId;
         i++;
      }
      return visible;         
   }

   /**
    * Pads the ids with the name id exactly as setVisibleColumns does, but writes them into the
    * configuration's factory instead of this one, so the displayed table is left unchanged.
    */
   public void saveSettings(int[] incompleteIds) {
      // The incoming ids don't include the name column id; add it here.
      int[] ids = new int[incompleteIds.length+1];
      System.arraycopy(incompleteIds, 0, ids, 0, incompleteIds.length);
      ids[ids.length - 1] = getID(VIEW_NAME);
      
      selectColumnsInConfig(ids);
   }
   
   public boolean allowSaveSettings() {
      return true;
   }

   /**
    * Instance and profile filtering are offered, output filtering is not; the filter is fixed when
    * the factory is constructed.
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

   /**
    * No filtering work is started here, so no thread is returned.
    */
   public Thread applyFilter(OutputFilter filter) {
      return null;
   }

   /**
    * Replaces the visible list of the factory held by the simulation configuration's view config,
    * which may be another instance; it does nothing without a simOutput or configuration, and
    * triggers no refresh.
    */
   protected void selectColumnsInConfig(int[] colIds) {
      if (simOutput == null || simOutput.getConfiguration() == null) {
         return;
      }
      AbstractOutputViewConfig viewConfig = simOutput.getConfiguration().getOutputViewConfig();
      CommonTestOutputTableViewFactory viewFactory = viewConfig.getCommonTestOutputViewFactory();
      viewFactory.visibleColumns.removeAllElements();
      for (int i = 0; i < colIds.length; i++) {
         viewFactory.visibleColumns.addElement(new Integer(colIds[i]));
      }
   }
   
   /**
    * Like selectColumnsInConfig, but targets the factory in the simulation output's own view
    * configuration.
    */
   protected void selectColumnsInReport(int[] colIds) {
      if (simOutput == null) {
         return;
      }
      AbstractOutputViewConfig viewConfig = simOutput.getViewConfiguration();
      CommonTestOutputTableViewFactory viewFactory = viewConfig.getCommonTestOutputViewFactory();
      viewFactory.visibleColumns.removeAllElements();
      for (int i = 0; i < colIds.length; i++) {
         viewFactory.visibleColumns.addElement(new Integer(colIds[i]));
      }      
   }
   
   protected boolean accept(SimRunnableOutput o) {
      // Only CommonTestOutput rows are admitted, which is what allows the column code to cast
      // without checking.
      return o instanceof CommonTestOutput;
   }

   public String getName() {
      // Falls back to the generic reports text when the inherited name is null.
      return name != null ? name : STR_GENERIC_REPORTS;
   }

   public Enumeration getViewNames() {
      // Exactly one view, the time table, is offered.
      Vector viewNames = new Vector();
      viewNames.add(TIME_TABLE);
      return viewNames.elements();
   }

   public Component getView(String viewName) {
      // Any other view name yields a label saying the view is not supported rather than null.
      if (viewName.equals(TIME_TABLE)) {
         Component view = super.getView(viewName);
         return view;
      } else {
         return new JLabel(STR_VIEW_NOT_SUPPORTED);

      }
   }

   /**
    * Does nothing.
    * @param selectedRow The row selected by the double click event.
    */
   public void onDoubleClick(int selectedRow) {
      // Double clicks are ignored; no detail view is opened for the row.
      return;
   }

   protected int getDefaultSelectedColumn() {
      // Hands the fixed position 2 to the superclass as the initially selected column.
      return 2;
   }
   
   protected String getStdDeviation(CommonTestOutput o) {
      String value = getUnavailableString();
      if (o != null) {
         try {            
            // The deviation is truncated toward zero by the int cast, so 12.9 shows as "12"; a
            // null output keeps the unavailable string.
            value = String.valueOf((int)o.getExecTime().getStdDeviation());
            
         } catch (ArithmeticException e) {
            // keep the unavailable value
         }         
      }
      return value;
   }
   
   protected void removePercentileColumns() {
      // Deselection must happen before the ids are unregistered, because getID finds ids by name
      // in viewColumnIds and would return -1 once an entry is removed.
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

      // Each id is resolved just before its own removal, so every lookup still finds its entry.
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
    * The control name is the label plus CONTROL_TOTAL_TIME, and pct is captured by the anonymous
    * class, so each column computes its own fraction.
    */
   private OutputTableViewColumnProps createPercentileProp(String name, final double pct) {
      OutputTableViewColumnProps ret = new OutputTableViewColumnProps(name, name + CONTROL_TOTAL_TIME, true) {
         public SimRunnableOutputSorter getSorter() {
            return new SimRunnableOutputNumberSorter() {
               protected Number getComparatoryValue(SimRunnableOutput o) {
                  // Sorting computes the percentile from this output's hits in outputMap as an
                  // unrounded double.
                  double p = StatsUtil.getPercentile(pct, getHits(o));
                  return new Double(p);
               }
            };
         }

         // Marks this column as one whose entry is computed from raw single outputs rather than
         // from the runnable output.
         public boolean useRawOutput() {
            return true;
         }
         
         public String getTableEntry(SingleOutput[] outputs) {
            // A null or empty hit array shows "-"; otherwise the percentile is rounded up, e.g.
            // 12.3 displays as "13" and 12.0 as "12".
            String ret = "-";
            if (outputs != null && outputs.length > 0) {
               double p = StatsUtil.getPercentile(pct, outputs);
               ret = Integer.toString(new Double(Math.ceil(p)).intValue());
            }
            return ret;
         }
         
         public String getGroupName() {
            return VIEW_TOTAL_TIME;
         }
      };
      return ret;
   }

   public SingleOutput[] getHits(SimRunnableOutput sro) {
      // Returns the hits mapped for this output, or null when it has none, such as when no filter
      // was given.
      return (SingleOutput[])outputMap.get(sro);
   }
   
   protected DecoratedSortableTableHeader createTableHeader() {
      // Sorting clears the table, sorts the outputs and refills it; if the selected column has no
      // sorter the rows stay as they are, but the header still repaints.
      return new GroupableTableHeader(table.getColumnModel()) {
         public void sortBy() {
            SimRunnableOutputSorter sorter = getTableSorter(selectedColumn);
            if (sorter != null) {
               // Rows are removed from the last one down, so each index stays valid while rows
               // before it are untouched.
               for (int i = model.getRowCount() - 1; i >= 0; i--) { // remove the table data;
                  model.removeRow(i);
               }
               // The reversal flag must be set on the sorter before sort runs, or the order would
               // ignore the header's direction.
               sorter.setReversed(reversed);
               sort(sorter);
               fillTable(model);
            }
            repaint();
         }
      };
   }
   
   public void writeExternal(SerializationOutput out) throws IOException {
      // The superclass state is written inside the buffered section and the version after it;
      // readExternal reads the superclass state first, then the version.
      out.startBufferingWrites();

      super.writeExternal(out);

      out.stopBufferingWrites();     
      out.writeIntVersion(version);
   }

   public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
      super.readExternal(in);
      
      // Version 1 carries no fields of its own, so nothing more is read; any other value throws
      // UnsupportedVersion.
      int version = in.readIntVersion();
      switch (version) {
         case 1:
            break;
         default:
            throw new UnsupportedVersion(version);
      }      
   }


}
