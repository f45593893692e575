/*
 * Builds a Swing table view in which each row is one hit of a simulation run, with columns for the
 * test that produced it, its timings, traffic sizes, success, virtual user and data source row.
 * The constructor registers every column in two places: a numeric id in viewColumnIds, with its
 * default visibility in visibleColumns, and an OutputTableViewColumnProps in columnProps that
 * renders and sorts a hit for that column. The hits vector is the row source for fillTable, the
 * header's sortBy, selection, double-click, the popup menu and the CSV row iterator. Row numbers
 * stay equal to positions in hits because sorting reorders hits itself and then rebuilds the
 * model. Test names, suites, indexes, paths and data sources are looked up through outputMap,
 * which is built once from the merged output, and serialization writes the base state before a
 * version number that reading expects in the same order.
 */
package webtool.loadtest.sim.view;

import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.InputDescriptor;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.output.SimRunnableOutputSorter;
import com.ellelia.simulator.output.SimRunnableOutputStringSorter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.SingleOutputNumberSorter;
import com.ellelia.simulator.output.SingleOutputSorter;
import com.ellelia.simulator.output.SingleOutputStringSorter;
import com.ellelia.simulator.output.SingleOutputVUSorter;
import com.ellelia.simulator.output.SystemTimeFormat;
import com.ellelia.simulator.output.VUID;
import com.ellelia.simulator.output.raw.SingleOutputNameResolver;
import com.ellelia.simulator.output.raw.TrafficProvider;
import com.ellelia.simulator.output.util.FormatUtil;
import com.ellelia.simulator.output.view.DataSetExporter;
import com.ellelia.simulator.output.view.OutputTableViewColumnProps;
import com.ellelia.simulator.output.view.OutputTableViewContainer;
import com.ellelia.simulator.output.view.OutputTableViewFactory;
import com.ellelia.simulator.output.view.table.TableErrorString;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.starter.view.ProgressAction;
import com.ellelia.swing.DecoratedSortableTableHeader;
import com.ellelia.swing.table.GroupableTableHeader;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import webtool.errview.ErrorView;
import webtool.errview.MiscError;
import webtool.report.loadtest.TestReport;
import webtool.report.loadtest.TrafficReport;
import webtool.report.loadtest.TrafficReportContainer;
import webtool.test.ResultCollector;

public class IndividualHitTableViewFactory extends OutputTableViewFactory {
  /**
   * Labels are read from the resource bundle once, when the class loads; they serve both as column
   * titles and as the text by which getID finds a column id.
   */
  private static final String STR_HITS_TABLE = ResourceBundleManager.getString( "hits.table" );
  private static final String STR_PATH = ResourceBundleManager.getString( "path" );
  
  private static final String STR_TEST = ResourceBundleManager.getString( "test" );
  private static final String STR_TEST_SUITE = ResourceBundleManager.getString( "suite" );
  private static final String STR_TEST_INDEX = ResourceBundleManager.getString( "index" );
  private static final String STR_TEST_NAME = ResourceBundleManager.getString( "name" );
  private static final String STR_ELAPSED = ResourceBundleManager.getString( "elapsed" );
  private static final String STR_SYSTEM = ResourceBundleManager.getString( "system" );
  private static final String STR_SIZE_BYTES = ResourceBundleManager.getString( "size.bytes" );
  private static final String STR_REQUEST = ResourceBundleManager.getString( "request" );
  private static final String STR_RESPONSE = ResourceBundleManager.getString( "response" );
  
  private static final String STR_UNDEFINED = ResourceBundleManager.getString( "undefined" );
  private static final String STR_VIEW_NOT_SUPPORTED = ResourceBundleManager.getString( "view.not.supported" );
  private static final String STR_SUCCESS = ResourceBundleManager.getString( "success2" );
  private static final String STR_DETAILS = ResourceBundleManager.getString( "details" );
  private static final String STR_IIT = ResourceBundleManager.getString( "inter.invocation.time" );
  final static String STR_COMPLETION_TIME = ResourceBundleManager.getString( "completion.time" );
  private static final String STR_EXEC_TIME = ResourceBundleManager.getString( "exec.time" );
  private static final String STR_TRUE = ResourceBundleManager.getString( "true" );
  private static final String STR_FALSE = ResourceBundleManager.getString( "false" );
  private static final String STR_SHOW_VU_HITS = ResourceBundleManager.getString( "show.all.hits.of.this.vu" );
  private static final String STR_VU_ID = ResourceBundleManager.getString( "vu.id" );
  private static final String STR_DATA_SOURCE_NAME_ROW = ResourceBundleManager.getString( "data.source.name.row" );
  private static final String STR_EXPORT_HITS = ResourceBundleManager.getString( "export.hits" );
  private static final String STR_OF_THIS_VIEW = ResourceBundleManager.getString( "of.this.view" );
  private static final String STR_OF_THIS_DATA_SET = ResourceBundleManager.getString( "of.this.data.set" );
  public static final String STR_TRAFFIC = ResourceBundleManager.getString( "traffic.square" );
  
  /**
   * Each VIEW_ and CONTROL_ pair holds the same label; both are passed to the column's
   * OutputTableViewColumnProps, and the VIEW_ one is also the value stored under the column id in
   * viewColumnIds.
   */
  public static final String HITS_TABLE = STR_HITS_TABLE;
  protected static final String VIEW_TEST_PATH = STR_PATH;
  protected static final String CONTROL_TEST_PATH = STR_PATH;
  protected static final String VIEW_TEST_SUITE = STR_TEST_SUITE;
  protected static final String CONTROL_TEST_SUITE = STR_TEST_SUITE;
  protected static final String VIEW_TEST_INDEX = STR_TEST_INDEX;
  protected static final String CONTROL_TEST_INDEX = STR_TEST_INDEX;
  protected static final String VIEW_TEST_NAME = STR_TEST_NAME;
  protected static final String CONTROL_TEST_NAME = STR_TEST_NAME;
  protected static final String VIEW_TEST_TIME_ELAPSED = STR_ELAPSED;
  protected static final String CONTROL_TEST_TIME_ELAPSED = STR_ELAPSED;
  protected static final String VIEW_TEST_TIME_SYSTEM = STR_SYSTEM;
  protected static final String CONTROL_TEST_TIME_SYSTEM = STR_SYSTEM;
  protected static final String VIEW_SIZE_REQUEST = STR_REQUEST;
  protected static final String CONTROL_SIZE_REQUEST = STR_REQUEST;
  protected static final String VIEW_SIZE_RESPONSE = STR_RESPONSE;
  protected static final String CONTROL_SIZE_RESPONSE = STR_RESPONSE;
  protected static final String VIEW_IIT = STR_IIT;
  protected static final String CONTROL_IIT = STR_IIT;
  protected static final String VIEW_EXEC_TIME = STR_EXEC_TIME;
  protected static final String CONTROL_EXEC_TIME = STR_EXEC_TIME;
  protected static final String VIEW_SUCCESS = STR_SUCCESS;
  protected static final String CONTROL_SUCCESS = STR_SUCCESS;
  protected static final String VIEW_DETAILS = STR_DETAILS;
  protected static final String CONTROL_DETAILS = STR_DETAILS;
  public static final String VIEW_VU_ID = STR_VU_ID;
  protected static final String CONTROL_VU_ID = STR_VU_ID;
  public static final String VIEW_DS = STR_DATA_SOURCE_NAME_ROW;
  protected static final String CONTROL_DS = STR_DATA_SOURCE_NAME_ROW;
  
  // FIELDS "version" FORMAT OF SERIALIZATION. ---------------------------------------------------------------------------------------
  private static final int VERSION = 1;
  //-----------------------------------------------------------------------------------------------------------------------------------
  
  private SortableVector<SingleOutput> hits;
  
  /**
   * Supplies the full hit set and a second factory for exporting all data, shows a virtual user's
   * hits in a new view, and can act as the file dialog parent.
   */
  private OutputTableViewContainer container;
  
  /**
   * Keyed by the integer a hit reports through getID; all name, suite, index, path and data source
   * lookups read from it, and double-click and selection use it when a hit carries no output of
   * its own.
   */
  Map<Integer, SimRunnableOutput> outputMap;
    
  /**
   * The base class receives nulls and simOutput is assigned directly instead, so the argument must
   * not be null: the constructor itself calls getMergedOutput, getSimulationOutputHelper and
   * getDescriptor on it.
   */
  public IndividualHitTableViewFactory( OutputTableViewContainer container, SortableVector<SingleOutput> hits, SimulationOutput simOutput ) {
    super( null, null );

    this.simOutput = simOutput;
    
    this.hits = hits;
    this.container = container;
    
    outputMap = SingleOutputNameResolver.getTestNameMap(simOutput.getMergedOutput());
    
    // Column ids run from 1000 to 1013 in a fixed order. The path column is registered only when
    // the run has runnable output paths, and then suite and index are registered but left hidden.
    // Example: with paths the initially visible ids are 1000, 1003 to 1006 and 1008 to 1013;
    // without paths they are 1001 to 1006 and 1008 to 1013.
    int base = 1000;
    Integer id = null;
    boolean showPath = simOutput.getSimulationOutputHelper().hasRunnableOutputPaths();
    if (showPath) {
      id = new Integer( base );
      viewColumnIds.put( id, VIEW_TEST_PATH );
      visibleColumns.add(id);
    }
    
    id = new Integer( base + 1 );
    viewColumnIds.put( id, VIEW_TEST_SUITE );
    if (! showPath) {
      visibleColumns.add(id);
    }

    id = new Integer( base + 2 );
    viewColumnIds.put( id, VIEW_TEST_INDEX );
    if (! showPath) { 
      visibleColumns.add(id);
    }

    id = new Integer( base + 3 );
    viewColumnIds.put( id, VIEW_TEST_NAME );
    visibleColumns.add(id);

    id = new Integer( base + 4 );
    viewColumnIds.put( id, VIEW_TEST_TIME_ELAPSED );
    visibleColumns.add(id);
    
    id = new Integer( base + 5 );
    viewColumnIds.put( id, VIEW_TEST_TIME_SYSTEM );
    visibleColumns.add(id);
    
    id = new Integer( base + 6 );
    viewColumnIds.put( id, VIEW_EXEC_TIME );
    visibleColumns.add(id);

    // The inter-invocation time column gets an id but is not added to visibleColumns, so it stays
    // hidden until a caller lists it through setVisibleColumns.
    id = new Integer( base + 7 );
    viewColumnIds.put( id, VIEW_IIT );
    
    id = new Integer( base + 8 );
    viewColumnIds.put( id, VIEW_SIZE_REQUEST );
    visibleColumns.add(id);
    
    id = new Integer( base + 9 );
    viewColumnIds.put( id, VIEW_SIZE_RESPONSE );
    visibleColumns.add(id);
    
    id = new Integer( base + 10 );
    viewColumnIds.put( id, VIEW_SUCCESS );
    visibleColumns.add(id);

    id = new Integer( base + 11 );
    viewColumnIds.put( id, VIEW_DETAILS );
    visibleColumns.add(id);
    
    id = new Integer( base + 12 );
    viewColumnIds.put( id, VIEW_VU_ID );
    visibleColumns.add(id);

    id = new Integer( base + 13 );
    viewColumnIds.put( id, VIEW_DS );
    visibleColumns.add(id);
    
    // Props are appended in display order, which is not the id order: details, id 1011, is added
    // last, after the virtual user and data source columns. The path props are added even when no
    // path column id was registered.
    OutputTableViewColumnProps p;
    p = new OutputTableViewColumnProps( VIEW_TEST_PATH, CONTROL_TEST_PATH, true ) {        
      /**
       * @see com.ellelia.simulator.output.view.OutputTableViewColumnProps#getSorter()
       */
      public SimRunnableOutputSorter getSorter() {
        // Path sorting casts each runnable output to TestReport, so every output it compares must
        // be one.
        return new SimRunnableOutputStringSorter() {
          /**
           * @see com.ellelia.simulator.output.SimRunnableOutputStringSorter#getComparatoryValue(com.ellelia.simulator.api.output.SimRunnableOutput)
           */
          protected String getComparatoryValue( SimRunnableOutput o ) {
            return ((TestReport)o).getPath().toString();
          }
        };
      }
      
      /**
       * @see com.ellelia.simulator.output.view.OutputTableViewColumnProps#getTableEntry(com.ellelia.simulator.api.output.SingleOutput)
       */
      public Object getTableEntry( SingleOutput hit ) {
        // The cell holds the resolved Path object itself rather than a string.
        return SingleOutputNameResolver.resolvePath(outputMap,hit);
      }

      /**
       * @see com.ellelia.simulator.output.view.OutputTableViewColumnProps#getGroupName()
       */
      public String getGroupName() {
        return STR_TEST;
      }
    };
    columnProps.add( p );
    
    p = new OutputTableViewColumnProps( VIEW_TEST_SUITE, CONTROL_TEST_SUITE, true ) {        
      public SingleOutputSorter getSingleOutputSorter() {
        return new SingleOutputStringSorter() {          
          protected String getComparatoryValue( SingleOutput hit ) {
            // Sort key and cell both come from resolveSuiteName, so the column sorts by exactly
            // the text it shows.
            return SingleOutputNameResolver.resolveSuiteName( outputMap, hit );
          }
        }; 
      }
      /**
       * @see com.ellelia.simulator.output.view.OutputTableViewColumnProps#getTableEntry(com.ellelia.simulator.api.output.SingleOutput)
       */
      public String getTableEntry( SingleOutput hit ) {
        return SingleOutputNameResolver.resolveSuiteName( outputMap, hit );
      }

      /**
       * @see com.ellelia.simulator.output.view.OutputTableViewColumnProps#getGroupName()
       */
      public String getGroupName() {
        return STR_TEST;
      }
    };
    columnProps.add( p );

    p = new OutputTableViewColumnProps( VIEW_TEST_INDEX, CONTROL_TEST_INDEX, true ) {        
      public SingleOutputSorter getSingleOutputSorter() {
        return new SingleOutputNumberSorter() {
          protected Number getComparatoryValue( SingleOutput hit ) {
            // Sorting compares the resolved index as a number while the cell shows its text, so
            // index 10 sorts after 9 even though "10" would precede "9" as text.
            return SingleOutputNameResolver.resolveTestIndex( outputMap, hit );
          }
        };
      }
      
      public String getTableEntry( SingleOutput hit ) {
        return String.valueOf( SingleOutputNameResolver.resolveTestIndex( outputMap, hit ) );
      }

      /**
       * @see com.ellelia.simulator.output.view.OutputTableViewColumnProps#getGroupName()
       */
      public String getGroupName() {
        return STR_TEST;
      }
    };
    columnProps.add( p );

    p = new OutputTableViewColumnProps( VIEW_TEST_NAME, CONTROL_TEST_NAME, true ) {        
      public SingleOutputSorter getSingleOutputSorter() {
        return new SingleOutputStringSorter() {
          protected String getComparatoryValue( SingleOutput hit ) {
            return SingleOutputNameResolver.resolveTestName( outputMap, hit );
          }
        };
      }

      public String getTableEntry( SingleOutput hit ) {
        return SingleOutputNameResolver.resolveTestName( outputMap, hit );
      }

      /**
       * @see com.ellelia.simulator.output.view.OutputTableViewColumnProps#getGroupName()
       */
      public String getGroupName() {
        return STR_TEST;
      }
    };
    columnProps.add( p );

    p = new OutputTableViewColumnProps( VIEW_TEST_TIME_ELAPSED, CONTROL_TEST_TIME_ELAPSED, true ) {        
      public SingleOutputSorter getSingleOutputSorter() {
        return new SingleOutputNumberSorter() {
          protected Number getComparatoryValue( SingleOutput hit ) {
            // Sorting uses the completion time in milliseconds shifted by getPathInfluencedValue,
            // so hits with equal times are ordered by path length while the cell still shows plain
            // seconds.
            return getPathInfluencedValue(hit,hit.getCompletionTime());
          }          
        };
      }
      public String getTableEntry( SingleOutput hit ) {
        // The pattern keeps at most three decimals and drops trailing zeros: 2500 ms shows as 2.5,
        // 1234 ms as 1.234 and 0 ms as 0.
        DecimalFormat timeFormat = new DecimalFormat( "#.###" );
        int complTimeMs = hit.getCompletionTime();
        double time = (double)complTimeMs / 1000.00;
        return timeFormat.format( time );
      }

      /**
       * @see com.ellelia.simulator.output.view.OutputTableViewColumnProps#getGroupName()
       */
      public String getGroupName() {
        return STR_COMPLETION_TIME;
      }
    };
    columnProps.add( p );

    // Captured once for the whole table; a hit's system time is this start instant plus its
    // completion time in milliseconds.
    final Date startTime = simOutput.getDescriptor().getStartTime();
    p = new OutputTableViewColumnProps( VIEW_TEST_TIME_SYSTEM, CONTROL_TEST_TIME_SYSTEM, true ) {        
      public SingleOutputSorter getSingleOutputSorter() {
        return new SingleOutputNumberSorter() {
          protected Number getComparatoryValue( SingleOutput hit ) {
            return new Long(getCompletionDateTime( hit ).getTime());
          }
        };
      }
      public String getTableEntry( SingleOutput hit ) {
        return new SystemTimeFormat().format( getCompletionDateTime( hit ) );
      }

      // Example: a start of 1,000,000 epoch milliseconds and a completion time of 2500 ms give an
      // instant of 1,002,500, which is both the sort key and the value formatted by
      // SystemTimeFormat.
      final Date getCompletionDateTime( SingleOutput hit ) {
        int complTimeMs = hit.getCompletionTime(); 
        return new Date( startTime.getTime() + complTimeMs );
      }

      /**
       * @see com.ellelia.simulator.output.view.OutputTableViewColumnProps#getGroupName()
       */
      public String getGroupName() {
        return STR_COMPLETION_TIME;
      }
    };
    columnProps.add( p );

    p = new OutputTableViewColumnProps( VIEW_EXEC_TIME, CONTROL_EXEC_TIME, true ) {        
      public SingleOutputSorter getSingleOutputSorter() {
        return new SingleOutputNumberSorter() {
          protected Number getComparatoryValue( SingleOutput hit ) {
            // Sorting compares the raw execution time as a Long while the cell shows it through
            // FormatUtil.formatValue.
            return new Long( hit.getExeTime() );
          }
        };
      }

      public String getTableEntry( SingleOutput hit ) {
        return String.valueOf(FormatUtil.formatValue(hit.getExeTime(),1L));
      }
    };
    columnProps.add( p );

    p = new OutputTableViewColumnProps( VIEW_IIT, CONTROL_IIT, true ) {        
      public SingleOutputSorter getSingleOutputSorter() {
        return new SingleOutputNumberSorter() {
          protected Number getComparatoryValue( SingleOutput hit ) {
            // Both the sort key and the cell use the raw inter-invocation time without formatting.
            return new Long( hit.getInterInvocationTime() );
          }
        };
      }

      public String getTableEntry( SingleOutput hit ) {
        return String.valueOf( hit.getInterInvocationTime() );
      }
    };
    columnProps.add( p );

    p = new OutputTableViewColumnProps( VIEW_SIZE_REQUEST, CONTROL_SIZE_REQUEST, true ) {        
      public SingleOutputSorter getSingleOutputSorter() {
        return new SingleOutputNumberSorter() {
          protected Number getComparatoryValue( SingleOutput hit ) {
            int size = 0;
            // Hits that are not TrafficProvider sort as 0 here but show "-" in the cell, so they
            // are grouped with zero-byte requests.
            if( hit instanceof TrafficProvider ) {
              size = ((TrafficProvider)hit).getBytesOut();
            }
            return size;
          }
        };
      }

      public String getTableEntry( SingleOutput hit ) {
        String entry = "-";
        if( hit instanceof TrafficProvider ) {
          entry = String.valueOf(((TrafficProvider)hit).getBytesOut());
        }
        return entry;
      }

      /**
       * @see com.ellelia.simulator.output.view.OutputTableViewColumnProps#getGroupName()
       */
      public String getGroupName() {
        return STR_SIZE_BYTES;
      }
    };
    columnProps.add( p );

    p = new OutputTableViewColumnProps( VIEW_SIZE_RESPONSE, CONTROL_SIZE_RESPONSE, true ) {        
      public SingleOutputSorter getSingleOutputSorter() {
        return new SingleOutputNumberSorter() {
          protected Number getComparatoryValue( SingleOutput hit ) {
            int size = 0;
            if( hit instanceof TrafficProvider ) {
              // Same scheme as the request column, using the bytes received: non-TrafficProvider
              // hits sort as 0 and show "-".
              size = ((TrafficProvider)hit).getBytesIn();
            }
            return size;
          }
        };
      }

      public String getTableEntry( SingleOutput hit ) {
        String entry = "-";
        if( hit instanceof TrafficProvider ) {
          entry = String.valueOf(((TrafficProvider)hit).getBytesIn());
        }
        return entry;
      }

      /**
       * @see com.ellelia.simulator.output.view.OutputTableViewColumnProps#getGroupName()
       */
      public String getGroupName() {
        return STR_SIZE_BYTES;
      }
    };
    columnProps.add( p );

    p = new OutputTableViewColumnProps( VIEW_SUCCESS, CONTROL_SUCCESS, true ) {        
      public SingleOutputSorter getSingleOutputSorter() {
        return new SingleOutputNumberSorter() {
          protected Number getComparatoryValue( SingleOutput hit ) {
            // State 0 counts as success and gets sort key 1, every other state gets 0, so an
            // ascending sort lists failed hits first.
            return hit.getState() == 0 ? 1 : 0;
          }
        };
      }
      public String getTableEntry( SingleOutput hit ) {
        // Any state other than 0, not only 1, is shown as false.
        return hit.getState() == 0 ? STR_TRUE : STR_FALSE;
      }
      // Keeps the true/false text left-aligned.
      public boolean isRightAligned() {
        return false;
      }
    };
    columnProps.add( p );
    
    p = new OutputTableViewColumnProps( VIEW_VU_ID, CONTROL_VU_ID, true ) {        
      public SingleOutputSorter getSingleOutputSorter() {
        return new SingleOutputVUSorter() {
          protected VUID getComparatoryValue( SingleOutput hit ) {
            // The global virtual user id is resolved against the raw output on every sort
            // comparison and every cell request; the cell shows the VUID's toString.
            return SingleOutputNameResolver.getGlobalVuId(simOutput.getRawOutput(), hit );
          }
        };
      }

      public String getTableEntry( SingleOutput hit ) {
        return SingleOutputNameResolver.getGlobalVuId( simOutput.getRawOutput(), hit ).toString();
      }
    };
    columnProps.add( p );
    
    p = new OutputTableViewColumnProps( VIEW_DS, CONTROL_DS, true ) {        
      public SingleOutputSorter getSingleOutputSorter() {
        return new SingleOutputStringSorter() {
          protected String getComparatoryValue( SingleOutput hit ) {
            return getDsString( hit );
          }
        };
      }

      public String getTableEntry( SingleOutput hit ) {
        return getDsString( hit );
      }

      /**
       * @param hit
       */
      protected String getDsString( SingleOutput hit ) {
        // Builds "source:row" from the hit's input descriptor, e.g. a source named Users and row 7
        // give "Users:7"; a hit without a descriptor gets an empty string, used for both sorting
        // and display.
        String ds = "";
        InputDescriptor id = SingleOutputNameResolver.resolveInputDescriptor( outputMap, hit );
        if (id != null) {
          ds += id.getDataSourceName();
          ds += ":";
          ds += id.getRow();
        }
        return ds;
      }
    };
    columnProps.add( p );
    
    p = new OutputTableViewColumnProps( VIEW_DETAILS, CONTROL_DETAILS, true ) {
      // Fallback cell text, returned whenever a hit has nothing to show in the details column.
      final static String NL_EMPTY = "";

      public SingleOutputSorter getSingleOutputSorter() {
        return new SingleOutputStringSorter() {
          protected String getComparatoryValue( SingleOutput hit ) {
            // The sort key is the rendered cell as text, so failed rows sort by the text of their
            // TableErrorString.
            Object tableEntry = getTableEntry(hit);
            return tableEntry != null ? tableEntry.toString() : NL_EMPTY;
          }
        };
      }
      
      public Object getTableEntry( SingleOutput hit ) {
        Object tableEntry = null;
        SimRunnableOutput hitOutput = hit.getHitOutput();
        // State 1 shows a TableErrorString built from the hit's output, or an empty string when
        // there is no output. For other states, an output that is a TrafficReportContainer shows
        // the traffic label only when its report and that report's traffic are both present. Every
        // remaining case, including a traffic container without traffic, ends as an empty string
        // through the final check.
        if (hit.getState() == 1) {
          if (hitOutput != null) {
            tableEntry = new TableErrorString(hitOutput);
          }
          if (tableEntry == null) {
            tableEntry = NL_EMPTY;
          }
        }
        else if (hitOutput instanceof TrafficReportContainer) {
          TrafficReport tr = ((TrafficReportContainer)hitOutput).getTrafficReport();
          if ((tr != null) && (tr.getTraffic() != null)) {
            tableEntry = STR_TRAFFIC;
          }
        } 
        else {
          tableEntry = NL_EMPTY;
        }
        return (tableEntry != null) ? tableEntry : NL_EMPTY;
      }
      
    };
    columnProps.add( p );
  }

  /**
   * Subtracts one ten-thousandth per path element, counting at most 1000 elements, so the shift
   * never exceeds 0.1 and cannot reorder values that differ by a whole millisecond. Example: 2500
   * with a 3-element path gives 2499.9997, smaller than the 2500 of a hit without a path. Without
   * a path the value comes back as an Integer, with one as a Double.
   */
  protected Number getPathInfluencedValue(SingleOutput hit, int value) {
    final int MAX_PATH_SIZE = 1000;
    final double PATH_ELEMENT_WEIGHT = 1.0 / 10000;
    Number piValue = value;
    Path path = SingleOutputNameResolver.resolvePath(outputMap,hit);
    if (path != null) {
      int pathSize = path.getElementCount() < MAX_PATH_SIZE ? path.getElementCount() : MAX_PATH_SIZE;
      piValue = value - (pathSize * PATH_ELEMENT_WEIGHT);
    }
    return piValue;
  }

  // Methods _____________________________________________________________________________________________________________________
  
  protected String getSuiteName( SimRunnableOutput out ) {
    // Only CommonTestOutput carries a parent name; every other output gets the undefined label.
    String suiteName = STR_UNDEFINED;
    if( out instanceof CommonTestOutput ) {
      suiteName = ((CommonTestOutput)out).getParentName();
    }
    return suiteName;
  }

  protected String getTestName( SimRunnableOutput out ) {
    // Outputs that are not CommonTestOutput are named by the text of their id.
    String testName = out.getID().toString();
    if( out instanceof CommonTestOutput ) {
      testName = ((CommonTestOutput)out).getName();
    }
    return testName;
  }

  protected int getTestIndex( SimRunnableOutput out ) {
    // Outputs that are not CommonTestOutput get index 1.
    int index = 1;
    if( out instanceof CommonTestOutput ) {
      index = ((CommonTestOutput)out).getIndex();
    }
    return index;
  }

  protected long getRelativeCompletionTime( SimRunnableOutput output, boolean ms ) {
    // Completion is the relative start plus the smallest recorded execution time. Without ms the
    // sum is integer-divided: 1500 + 700 = 2200 ms gives 2, dropping the fraction.
    long testCompletionTime = output.getRelativeStartTime() + output.getExecTime().getMin();
    if( ms ) return testCompletionTime;
    else return testCompletionTime / 1000;
  }
  
  public String getName(int id) {
    // Returns null for an id that was never registered.
    Object name = viewColumnIds.get(new Integer(id));
    if (name != null) {
      return name.toString();
    }
    else {
      return null;
    }
  }
    
  public int getID(String name) {
    // Scans every column entry and compares label text, returning -1 when none matches; name must
    // not be null.
    Set entrySet = viewColumnIds.entrySet();
    Iterator iter = entrySet.iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry)iter.next();
      if (name.equals(entry.getValue().toString())) {
        return ((Integer)entry.getKey()).intValue();
      }
    }
    return -1;
  }

  public void setVisibleColumns(int[] incompleteIds) {
    // Callers pass ids without the test name column; its id is appended at the end so the name
    // column stays visible, after which the columns are reselected and the view redrawn.
    int[] ids = new int[incompleteIds.length + 1];
    System.arraycopy(incompleteIds, 0, ids, 0, incompleteIds.length);
    ids[ids.length-1] = getID(VIEW_TEST_NAME);
    visibleColumns.removeAllElements();
    for (int i = 0; i < ids.length; i++) {
      visibleColumns.add(new Integer(ids[i]));
    }
    doColumnSelection();
    refreshOutputView();
  }

  /**
   * This method returns array containing IDs of all available columns excluding "Test Name" column ID.
   * @return
   */
  public int[] getAllColumns() {
    // The array is one shorter than the map because the test name id is skipped; the order follows
    // the key enumeration of viewColumnIds, not ascending id order.
    int[] columns = new int[viewColumnIds.size() - 1];
    Enumeration keys = viewColumnIds.keys();
    int i = 0;
    while (keys.hasMoreElements()) {
      int colId = ((Integer)keys.nextElement()).intValue();
      if (colId != getID(VIEW_TEST_NAME)) {
        columns[i] = colId;
        i++;
      }
    }
    return columns;
  }
  
  /**
   * This method returns array containing IDs of visible columns excluding "Test Name" column ids.
   * @return
   */
  public int[] getVisibleColumns() {
    // Sized on the assumption that visibleColumns holds the test name id exactly once, which the
    // constructor and setVisibleColumns both arrange.
    int[] visible = new int[visibleColumns.size() - 1];
    Enumeration keys = visibleColumns.elements();
    int i = 0;
    while (keys.hasMoreElements()) {
      int colId = ((Integer)keys.nextElement()).intValue();
      if (colId != getID(VIEW_TEST_NAME)) {
        visible[i] = colId;
        i++;
      }
    }
    return visible;
  }

  public void saveSettings(int[] incompleteIds) {
  }

  public boolean allowSaveSettings() {
    // Saving is offered only when both the simulation output and its configuration are present.
    if ((simOutput != null) && (simOutput.getConfiguration() != null)) {
      return true;
    }
    return false;
  }

  protected boolean accept(SimRunnableOutput o) {
      // Only CommonTestOutput instances are accepted.
      return o instanceof CommonTestOutput;
}

  public String getName() {
    return STR_HITS_TABLE;
  }
 
  public Enumeration getViewNames() {
    // This factory offers a single view, the hits table.
    Vector viewNames = new Vector();
    viewNames.add(STR_HITS_TABLE);
    return viewNames.elements();
  }

  public Component getView(String viewName) {
    // Any other view name gets a label saying the view is not supported instead of a table.
    if (viewName.equals(STR_HITS_TABLE)) {
      return super.getView(viewName);
    }
    else {
      return new JLabel(STR_VIEW_NOT_SUPPORTED);
    }
  }
  
  protected SingleOutputSorter getColumnSorter( int columnIndex ) {
    // Returns null when the column index has no props; callers then skip sorting.
    OutputTableViewColumnProps props = getColumnProps( columnIndex );
    if( props != null ) {
      return props.getSingleOutputSorter();
    }
    else
      return null;
  }
  
  protected DecoratedSortableTableHeader createTableHeader() {
    return new GroupableTableHeader( table.getColumnModel() ) {
      // Rows are removed from last to first so the remaining indexes do not shift during removal.
      // Then hits is sorted in place and the model refilled, so row i again shows element i of
      // hits. Without a sorter the header is only repainted.
      public void sortBy() {
        SingleOutputSorter sorter = getColumnSorter( selectedColumn );
        if( sorter != null ) {
          for( int i = model.getRowCount() - 1; i >= 0; i-- ) {
            model.removeRow( i );
          }
          sorter.setReversed( reversed );
          hits.sort( (Sorter)sorter );
          fillTable( model );
        }
        repaint();
      }
    };
  }

  /**
   * Returns true when there are no hits to show.
   * 
   * @see com.ellelia.simulator.output.view.OutputTableViewFactory#isEmpty()
   */
  public boolean isEmpty() {
    if( hits.size() == 0 ) {
      return true;
    }
    else
      return false;
  }

  protected int getDefaultSelectedColumn() {
    // Column index 2 is the default when the run has paths and 3 otherwise, and 3 also when
    // simOutput is null.
    int col = 3;
    if (this.simOutput != null) {
      col = this.simOutput.getSimulationOutputHelper().hasRunnableOutputPaths() ? 2 : 3;
    }
    return col;
  }

  public void onDoubleClick( int selectedRow ) {
    // Expects selectedRow to be a valid index into hits; this method does no bounds check of its
    // own.
    final SingleOutput so = (SingleOutput)hits.get( selectedRow );
    final SimRunnableOutput hitOutput;
    {
      SimRunnableOutput _hitOutput = so.getHitOutput();
      if (_hitOutput == null) {
        // Fall back to the output stored in the test name map.
        _hitOutput = (SimRunnableOutput)outputMap.get(new Integer(so.getID()));
      }
      hitOutput = _hitOutput;
    }
    
    // Test reports open their results and other outputs with a non-empty error string open an
    // error view, each on a new thread so the caller returns at once; an interrupt ends that
    // thread without a message. Outputs with neither get no response.
    if (hitOutput instanceof TestReport) {
      final TestReport report = (TestReport)hitOutput;
      Thread thread = new Thread() {
        public void run() {
          try {
            report.showResults();
          } catch (InterruptedException e) {
            // interrupted
          }
        }
      };
      thread.start();
    }
    else if (hitOutput != null) {
      final String error = hitOutput.getErrorString();
      if (error != null && error.length() > 0) {
        Thread thread = new Thread() {
          public void run() {
            try {
              ErrorView errResult = new ErrorView("");
              // The error view is titled with an empty string and gets one error built from the
              // text alone.
              errResult.report( MiscError.create( null, 0, error, null, null ) ); 
              ResultCollector.presentResult(errResult);
            } catch (InterruptedException e) {
              // interrupted
            }
          }
        };
        thread.start();

      }
    }
  }
  
  protected void fillTable( DefaultTableModel model ) {
    // Each row holds the cells of the displayed columns in columnProps order, followed by the
    // SingleOutput itself as one extra final value.
    for( Enumeration hitsEnum = hits.elements(); hitsEnum.hasMoreElements(); ) {
      SingleOutput hit = (SingleOutput)hitsEnum.nextElement();
      Vector curRow = new Vector();
      Enumeration enumr = columnProps.elements();
      while( enumr.hasMoreElements() ) {
        OutputTableViewColumnProps p = (OutputTableViewColumnProps)enumr.nextElement();
        if( p.getDisplayed() ) {
          curRow.add( p.getTableEntry( hit ) );
        }
      }
      curRow.add( hit );
      model.addRow( curRow );
    }
  }
  
  public SingleOutput getHitAt( int row ) {
    SingleOutput out = null;
    // Returns null for any row outside 0 to size minus 1.
    if( row >= 0 && row < hits.size() ) {
      out = (SingleOutput)hits.elementAt( row );
    }
    return out;
  }

  public Iterator getTableRowIterator() {
    // Rows are built lazily from hits, one fresh Vector per call to next, with the same cells as
    // fillTable but without the trailing hit object; remove has no effect.
    final Iterator hitsIter = hits.iterator();
    return new Iterator() {
      /**
       * @see java.util.Iterator#hasNext()
       */
      public boolean hasNext() {
        return hitsIter.hasNext();
      }

      /**
       * @see java.util.Iterator#next()
       */
      public Object next() {
        SingleOutput hit = (SingleOutput)hitsIter.next();
        Vector row = new Vector();
        for (Enumeration enumr = columnProps.elements(); enumr.hasMoreElements();) {
          OutputTableViewColumnProps p = (OutputTableViewColumnProps)enumr.nextElement();
          if (p.getDisplayed()) {
            row.add(p.getTableEntry(hit));
          }
        }
        return row;
      }

      /**
       * @see java.util.Iterator#remove()
       */
      public void remove() {
      }
    };
  }
  
  public int getTableRowCount() {
    // Counts hits rather than model rows, since both hold the same number after fillTable.
    return hits.size();
  }

  protected void addTablePopupMenu( JPopupMenu menu ) {
    super.addTablePopupMenu( menu );
    // Adds an item that collects every hit of the selected hit's virtual user from the raw output
    // and shows them through the container, titled with that user's global id.
    JMenuItem showVuHits = new JMenuItem( STR_SHOW_VU_HITS );
    showVuHits.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        int selectedRow = table.getSelectedRow();
        // Does nothing when no row is selected (index -1) or the index lies beyond hits.
        if (selectedRow < 0 || selectedRow >= hits.size()) {
          return;
        }
        SortableVector<SingleOutput> vuHits;
        vuHits = new SortableVector();
        SingleOutput hit = (SingleOutput)hits.get( selectedRow );
        try {
          vuHits = SingleOutputNameResolver.getThisVuHits( IndividualHitTableViewFactory.this.simOutput.getRawOutput(), hit );
          String title = ResourceBundleManager.getString( "hits.by.vu", new Object[] {SingleOutputNameResolver.getGlobalVuId( IndividualHitTableViewFactory.this.simOutput.getRawOutput(), hit ).toString()} );
          container.showSingleOutputs( vuHits, true, title );
        } 
        catch( InterruptedException ex ) {
        }
      }
    } );
    menu.addSeparator();
    menu.add( showVuHits );
  }

  protected JMenuItem getExportTableMenu() {
    // Offers two exports: the rows of this view, or the container's whole data set.
    JMenu export = new JMenu( STR_EXPORT_HITS );
    JMenuItem exportTable = new JMenuItem( STR_OF_THIS_VIEW );
    exportTable.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        exportTableData();
      }
    } );
    export.add( exportTable );
    JMenuItem exportAll = new JMenuItem( STR_OF_THIS_DATA_SET );
    exportAll.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        exportAllData();
      }
    } );
    export.add( exportAll );
    return export;
  }
  
  protected ListSelectionListener getTableSelectionListener() {
    return new ListSelectionListener()  {
      public void valueChanged( ListSelectionEvent event ) {
        // Nothing is reported when no table listener is set.
        if (tableListener != null) {
          int selectedRow = table.getSelectedRow();
          // A valid selection reports the hit's output, falling back to outputMap; a cleared or
          // out-of-range selection reports null.
          if (selectedRow >= 0 && selectedRow < hits.size()) {
            SingleOutput so = (SingleOutput)hits.get( selectedRow );
            SimRunnableOutput hitOutput = so.getHitOutput();
            if (hitOutput == null) {
              // Fall back to the output stored in the test name map.
              hitOutput = (SimRunnableOutput)outputMap.get(new Integer(so.getID()));
            }
            tableListener.rowSelected(hitOutput);
          }
          else {
            tableListener.rowSelected(null);
          }
        }
      }
    };
  }
  
  protected Component getFileChooserDialogParentView() {
    // Prefers the output view as dialog parent, then the container if it is a Component, otherwise
    // null.
    Component view = outputView;
    if (view == null) {
      if (container instanceof Component) {
        view = (Component)container;
      }
    }
    return view;
  }
  
  public DataSetExporter getTableDataExporter() {
    return new DataSetExporter() {
      public ProgressAction export( File file ) {
        // Exports the rows of this view, in their current order, through this factory's
        // writeCSVProgress.
        return writeCSVProgress( file, false );
      }
    };
  }
  
  protected void exportTableData() {
    exportTable( getTableDataExporter() );
  }
  
  public DataSetExporter getAllDataExporter() {
    // Exports the container's whole hit set. It is sorted at the moment this method runs, by the
    // header's current column and direction, not when the export starts. A separate factory from
    // the container receives this view's visible column ids, so the CSV has the same columns as
    // this table.
    final SortableVector<SingleOutput> exportHits;
    exportHits = container.getSingleOutputs();
    SingleOutputSorter sorter = getColumnSorter( header.getSelectedColumn() );
    if( sorter != null ) {
      sorter.setReversed( header.getReversed() );
      exportHits.sort( (Sorter)sorter );
    }
    final OutputTableViewFactory f;
    f = container.getFactory( exportHits );
    f.setVisibleColumnIds( this.getVisibleColumnIds() );
    f.doColumnSelection();
    return new DataSetExporter() {
      public ProgressAction export( File file ) {
        return f.writeCSVProgress( file, false );
      }
    }; 
  }

  protected void exportAllData() {
    exportTable( getAllDataExporter() );
  }

  public void writeExternal( SerializationOutput out ) throws IOException {
    // The base state is written inside a buffered section and the version after it; readExternal
    // reads them in the same order, so both methods must change together.
    out.startBufferingWrites();
    super.writeExternal( out );
    out.stopBufferingWrites();
    out.writeIntVersion( VERSION );
  }
  
  /* (non-Javadoc)
   * @see com.ellelia.simulator.output.view.OutputTableViewFactory#readExternal(com.ellelia.util.SerializationInput)
   */
  public void readExternal( SerializationInput in ) throws IOException, ClassNotFoundException {
    super.readExternal( in );
    // Only version 1 is accepted; any other version throws UnsupportedVersion after the base state
    // has already been read.
    int version = in.readIntVersion();
    switch( version ) {
    case VERSION:
      break;
    default:
      throw new UnsupportedVersion( version );
    }
  }
}
