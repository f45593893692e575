/*
 * Builds a table report with one row per pair of verified and unverified test outputs, each pair
 * holding run counts, failure counts and failure estimates. init fetches the pairs from
 * UnverifiedReportHelper and registers ten column ids (1000 to 1009), each with a
 * column-properties object. Each of those objects supplies a sorter over ReportPair, used by sort,
 * and a cell string, used by fillTable. The legend's combo box replaces the shared
 * confidenceLevel, pushes it into every pair and refills the table. The column-selection methods
 * always append the test-name id, so that column stays visible. They mirror each selection into
 * the factory held by the simulation output's LoadTestOutputViewConfig.
 */
package webtool.loadtest.sim.view;

import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.transaction.TransactionOutputProvider;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.output.SimRunnableOutputSorter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.TableLegendProvider;
import com.ellelia.simulator.output.unverified.IReportPair;
import com.ellelia.simulator.output.unverified.IReportPairProvider;
import com.ellelia.simulator.output.view.DataSetExporter;
import com.ellelia.simulator.output.view.OutputTableViewColumnProps;
import com.ellelia.simulator.output.view.OutputTableViewFactory;
import com.ellelia.simulator.stats.ConfidenceLevel;
import com.ellelia.starter.view.ProgressAction;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableModel;

import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.report.UnverifiedReportHelper;
import webtool.report.loadtest.ReportPair;
import webtool.report.loadtest.TestReport;

/**
 *
 * UnverifiedModeReportViewFactory generates an output table report for
 * Unverified Mode runs.
 *
 */
public class UnverifiedModeReportViewFactory extends OutputTableViewFactory implements TableLegendProvider,
        IReportPairProvider {
    /****************************************************************
     *  constants
     ****************************************************************/
    // version information for serialization only
    private static final int VERSION = 1;

    // report string & titles
    public static final String STR_REPORT_NAME = WebtoolConstants.get("unverified.mode.report");
    /**
     * These localized strings serve as both column headers and keys in viewColumnIds, and getID
     * matches by this text. If two ever resolved to the same value, getID would return whichever
     * entry its scan reached first.
     */
    private static final String STR_VM_RUN_COUNT = WebtoolConstants.get("vm.runs");
    private static final String STR_VM_FAILURE_COUNT = WebtoolConstants.get("vm.failures");
    private static final String STR_UM_RUN_COUNT = WebtoolConstants.get("um.runs");
    private static final String STR_UM_FAILURE_ESTIMATE = WebtoolConstants.get("um.failure.estimate");
    private static final String STR_TOTAL_RUN_COUNT = WebtoolConstants.get("total.runs");
    private static final String STR_TOTAL_FAILURE_ESTIMATE = WebtoolConstants.get("total.failure.estimate");

    // explanation at bottom of report
    private static final String STR_CONFIDENCE_LEVEL_APPLIES_1 = WebtoolConstants.get("confidence.level.applies.1");
    private static final String STR_CONFIDENCE_LEVEL_APPLIES_2 = WebtoolConstants.get("confidence.level.applies.2");

    // report view(s)
    private static final String STR_VIEW_NOT_SUPPORTED = WebtoolConstants.get("view.not.supported");

    // short error string (for use within cells)
    protected static final String STR_UNAVAILABLE = WebtoolConstants.get("unavailable");

    // NL strings
    private static final String NL_90_PERCENT = "90%";
    /**
     * These labels are the combo box items in getTableLegend and also the values its listener
     * compares the selection against with equals, so changing one text changes both.
     */
    private static final String NL_95_PERCENT = "95%";
    private static final String NL_99_PERCENT = "99%";

    // IDs and keys
    protected static final String VIEW_TEST_PATH = TestReport.TEST_PATH;
    /**
     * Each VIEW_/CONTROL_ pair holds the same string, so init registering the path column under
     * CONTROL_TEST_PATH gives the same key as VIEW_TEST_PATH.
     */
    protected static final String CONTROL_TEST_PATH = TestReport.TEST_PATH;

    protected static final String VIEW_TEST_SUITE = TestReport.TEST_SUITE;
    protected static final String CONTROL_TEST_SUITE = TestReport.TEST_SUITE;

    protected static final String VIEW_TEST_INDEX = TestReport.TEST_INDEX;
    protected static final String CONTROL_TEST_INDEX = TestReport.TEST_INDEX;

    protected static final String VIEW_TEST_NAME = TestReport.TEST_NAME;
    protected static final String CONTROL_TEST_NAME = TestReport.TEST_NAME;

    /**
     * Run and failure keys reuse the header strings above, so getID and getName resolve columns by
     * their displayed text.
     */
    protected static final String VIEW_VM_RUN_COUNT = STR_VM_RUN_COUNT;
    protected static final String CONTROL_VM_RUN_COUNT = STR_VM_RUN_COUNT;

    protected static final String VIEW_VM_FAILURE_COUNT = STR_VM_FAILURE_COUNT;
    protected static final String CONTROL_VM_FAILURE_COUNT = STR_VM_FAILURE_COUNT;

    protected static final String VIEW_UM_RUN_COUNT = STR_UM_RUN_COUNT;
    protected static final String CONTROL_UM_RUN_COUNT = STR_UM_RUN_COUNT;

    protected static final String VIEW_UM_FAILURE_ESTIMATE = STR_UM_FAILURE_ESTIMATE;
    protected static final String CONTROL_UM_FAILURE_ESTIMATE = STR_UM_FAILURE_ESTIMATE;

    protected static final String VIEW_TOTAL_RUN_COUNT = STR_TOTAL_RUN_COUNT;
    protected static final String CONTROL_TOTAL_RUN_COUNT = STR_TOTAL_RUN_COUNT;

    protected static final String VIEW_TOTAL_FAILURE_ESTIMATE = STR_TOTAL_FAILURE_ESTIMATE;
    protected static final String CONTROL_TOTAL_FAILURE_ESTIMATE = STR_TOTAL_FAILURE_ESTIMATE;

    /**
     * The only view name getViewNames offers; getView builds the table only for this exact string.
     */
    public static final String FAILURE_ESTIMATE_VIEW = STR_REPORT_NAME;
    /**
     * Pairs in row order: sort reorders this vector in place and fillTable walks it in that order.
     * It stays empty when no simulation output is given.
     */
    protected SortableVector<ReportPair> reports = new SortableVector<ReportPair>();

    /**
     * Starts at 95%. init builds the pairs with it, and every getTableEntry reads it. Only the
     * legend's selector replaces it.
     */
    protected ConfidenceLevel confidenceLevel = ConfidenceLevel.get95PercentLevel();

    /*
     * @see #readExternal()
     */
    public UnverifiedModeReportViewFactory() {
        // Used before readExternal; with a null output, init registers the columns but leaves
        // reports empty.
        this(null, null);
    }

    /**
     * constructor.
     *
     * @param  outputsEnum  outputs
     */
    @SuppressWarnings("unchecked")
    public UnverifiedModeReportViewFactory(Enumeration<SimRunnableOutput> outputsEnum, SimulationOutput simOutput) {

        // A null enumeration leaves the inherited runnableOutputs untouched.
        if (outputsEnum != null) {
            while (outputsEnum.hasMoreElements())
                this.runnableOutputs.add((SimRunnableOutput) outputsEnum.nextElement());
        }
        // Must be assigned before init, because init reads simOutput to decide whether to build
        // report pairs.
        this.simOutput = simOutput;
        init();
    }

    /****************************************************************
     *  initialize
     ****************************************************************/
    protected void init() {
        // Column ids run from base to base+9 in the order registered below: path 1000, suite 1001,
        // index 1002, name 1003, and so on up to total failure estimate 1009.
        int base = 1000;
        Integer id = null;

        // Without a simulation output there is nothing to pair, so reports keeps its empty vector.
        // The pairs are built with the confidence level current at this point, and updated when
        // the legend's selector changes it.
        if (simOutput != null) {
            UnverifiedReportHelper helper = new UnverifiedReportHelper(simOutput);
            reports = helper.getReportPairs(confidenceLevel);
        }



        // Set column IDs
        id = new Integer(base);
        // Path, suite and index (1000 to 1002) get ids but are not added to visibleColumns, so a
        // new factory shows only ids 1003 to 1009 until setVisibleColumns replaces the set.
        this.viewColumnIds.put(id, CONTROL_TEST_PATH);
        id = new Integer(base + 1);
        this.viewColumnIds.put(id, VIEW_TEST_SUITE);
        id = new Integer(base + 2);
        this.viewColumnIds.put(id, VIEW_TEST_INDEX);
        id = new Integer(base + 3);
        this.viewColumnIds.put(id, VIEW_TEST_NAME);
        // The test name (1003) is the id that setVisibleColumns and saveSettings always append and
        // that getAllColumns and getVisibleColumns leave out.
        this.visibleColumns.add(id);
        id = new Integer(base + 4);
        this.viewColumnIds.put(id, VIEW_VM_RUN_COUNT);
        this.visibleColumns.add(id);
        id = new Integer(base + 5);
        this.viewColumnIds.put(id, VIEW_VM_FAILURE_COUNT);
        this.visibleColumns.add(id);
        id = new Integer(base + 6);
        this.viewColumnIds.put(id, VIEW_UM_RUN_COUNT);
        this.visibleColumns.add(id);
        id = new Integer(base + 7);
        this.viewColumnIds.put(id, VIEW_UM_FAILURE_ESTIMATE);
        this.visibleColumns.add(id);
        id = new Integer(base + 8);
        this.viewColumnIds.put(id, VIEW_TOTAL_RUN_COUNT);
        this.visibleColumns.add(id);
        id = new Integer(base + 9);
        this.viewColumnIds.put(id, VIEW_TOTAL_FAILURE_ESTIMATE);
        this.visibleColumns.add(id);


        // Hookup Column Ids to actual Columns
        OutputTableViewColumnProps p = new OutputTableViewColumnProps(VIEW_TEST_PATH, CONTROL_TEST_PATH, true) {
            @Override
            public SimRunnableOutputSorter getSorter() {
                return new UnverifiedModeDataStringSorter() {
                    @Override
                    protected String getComparatoryValue(ReportPair p) {
                        // The path is rendered as HTML with an enlarged bold slash between
                        // segments. A null path both sorts and displays as the unavailable string.
                        return (p.getPath() != null) ? p.getPath().toHtmlString("<FONT size=+1><B> / </B></FONT>") : getUnavailableString();
                    }
                };
            }

            @Override
            public String getTableEntry(SimRunnableOutput verified, SimRunnableOutput unverified) {
                Path path = new ReportPair(verified, unverified, confidenceLevel).getPath();
                return (path != null) ? path.toHtmlString("<FONT size=+1><B> / </B></FONT>") : getUnavailableString();
            }
        };
        columnProps.add(p);

        p = new OutputTableViewColumnProps(VIEW_TEST_SUITE, CONTROL_TEST_SUITE, true) {
            @Override
            public SimRunnableOutputSorter getSorter() {
                return new UnverifiedModeDataStringSorter() {
                    @Override
                    protected String getComparatoryValue(ReportPair p) {
                        return p.getParentName();
                    }
                };
            }

            @Override
            public String getTableEntry(SimRunnableOutput verified, SimRunnableOutput unverified) {
                return new ReportPair(verified, unverified, confidenceLevel).getParentName();
            }
        };
        columnProps.add(p);

        p = new OutputTableViewColumnProps(VIEW_TEST_INDEX, CONTROL_TEST_INDEX, true) {
            @Override
            public SimRunnableOutputSorter getSorter() {
                // The index is boxed as an Integer so the number sorter orders it numerically,
                // putting 10 after 9 instead of before it as text would.
                return new UnverifiedModeDataNumberSorter() {
                    @Override
                    protected Number getComparatoryValue(ReportPair p) {
                        return new Integer(p.getIndex());
                    }
                };
            }

            @Override
            public String getTableEntry(SimRunnableOutput verified, SimRunnableOutput unverified) {
                return String.valueOf(new ReportPair(verified, unverified, confidenceLevel).getIndex());
            }
        };
        columnProps.add(p);

        p = new OutputTableViewColumnProps(VIEW_TEST_NAME, CONTROL_TEST_NAME, true) {
            @Override
            public SimRunnableOutputSorter getSorter() {
                return new UnverifiedModeDataStringSorter() {
                    @Override
                    protected String getComparatoryValue(ReportPair p) {
                        return p.getName();
                    }
                };
            }

            @Override
            public String getTableEntry(SimRunnableOutput verified, SimRunnableOutput unverified) {
                String value = new ReportPair(verified, unverified, confidenceLevel).getName();
                // Rows whose verified output is a TransactionOutputProvider show the name in bold
                // through HTML label markup. The sorter still compares the plain name, so the
                // markup does not affect ordering.
                if (verified instanceof TransactionOutputProvider) {
                    value = new StringBuilder("<HTML><B>").append(value).append("</B></HTML>").toString();
                }

                return value;
            }
        };
        columnProps.add(p);

        p = new OutputTableViewColumnProps(VIEW_VM_RUN_COUNT, CONTROL_VM_RUN_COUNT, true) {
            @Override
            public SimRunnableOutputSorter getSorter() {
                return new UnverifiedModeDataNumberSorter() {
                    @Override
                    protected Number getComparatoryValue(ReportPair p) {
                        // Sorting uses the raw count as a Long, while the cell shows
                        // getVerifiedRunCountString, so display formatting never changes the
                        // order.
                        return new Long(p.getVerifiedRunCount());
                    }
                };
            }

            @Override
            public String getTableEntry(SimRunnableOutput verified, SimRunnableOutput unverified) {
                return new ReportPair(verified, unverified, confidenceLevel).getVerifiedRunCountString();
            }
        };
        columnProps.add(p);

        p = new OutputTableViewColumnProps(VIEW_VM_FAILURE_COUNT, CONTROL_VM_FAILURE_COUNT, true) {
            @Override
            public SimRunnableOutputSorter getSorter() {
                return new UnverifiedModeDataNumberSorter() {
                    @Override
                    protected Number getComparatoryValue(ReportPair p) {
                        return new Long(p.getVerifiedFailureCount());
                    }
                };
            }

            @Override
            public String getTableEntry(SimRunnableOutput verified, SimRunnableOutput unverified) {
                return new ReportPair(verified, unverified, confidenceLevel).getVerifiedFailureCountString();
            }
        };
        columnProps.add(p);

        p = new OutputTableViewColumnProps(VIEW_UM_RUN_COUNT, CONTROL_UM_RUN_COUNT, true) {
            @Override
            public SimRunnableOutputSorter getSorter() {
                return new UnverifiedModeDataNumberSorter() {
                    @Override
                    protected Number getComparatoryValue(ReportPair p) {
                        return new Long(p.getUnverifiedRunCount());
                    }
                };
            }

            @Override
            public String getTableEntry(SimRunnableOutput verified, SimRunnableOutput unverified) {
                return new ReportPair(verified, unverified, confidenceLevel).getUnverifiedRunCountString();
            }
        };
        columnProps.add(p);

        p = new OutputTableViewColumnProps(VIEW_UM_FAILURE_ESTIMATE, CONTROL_UM_FAILURE_ESTIMATE, true) {
            @Override
            public SimRunnableOutputSorter getSorter() {
                // The estimate column sorts on the interval text through a string sorter, not on a
                // number, so rows follow text order.
                return new UnverifiedModeDataStringSorter() {
                    @Override
                    protected String getComparatoryValue(ReportPair p) {
                        return p.getUnverifiedFailureIntervalString();
                    }
                };
            }

            @Override
            public String getTableEntry(SimRunnableOutput verified, SimRunnableOutput unverified) {
                return new ReportPair(verified, unverified, confidenceLevel).getUnverifiedFailureIntervalString();
            }

            // Right-aligns this column's cells; only the two failure-estimate columns override
            // this.
            public boolean isRightAligned() {
                return true;
            };
        };
        columnProps.add(p);

        p = new OutputTableViewColumnProps(VIEW_TOTAL_RUN_COUNT, CONTROL_TOTAL_RUN_COUNT, true) {
            @Override
            public SimRunnableOutputSorter getSorter() {
                return new UnverifiedModeDataNumberSorter() {
                    @Override
                    protected Number getComparatoryValue(ReportPair p) {
                        return new Long(p.getTotalRunCount());
                    }
                };
            }

            @Override
            public String getTableEntry(SimRunnableOutput verified, SimRunnableOutput unverified) {
                // Unlike the verified and unverified run columns, the total is shown as the bare
                // number through String.valueOf rather than a ReportPair string method.
                return String.valueOf(new ReportPair(verified, unverified, confidenceLevel).getTotalRunCount());
            }
        };
        columnProps.add(p);

        p = new OutputTableViewColumnProps(VIEW_TOTAL_FAILURE_ESTIMATE, CONTROL_TOTAL_FAILURE_ESTIMATE, true) {
            @Override
            public SimRunnableOutputSorter getSorter() {
                return new UnverifiedModeDataStringSorter() {
                    @Override
                    protected String getComparatoryValue(ReportPair p) {
                        String returnVal;
                        returnVal = p.getTotalFailureIntervalString();
                        return returnVal;
                    }
                };
            }

            @Override
            public String getTableEntry(SimRunnableOutput verified, SimRunnableOutput unverified) {
                return new ReportPair(verified, unverified, confidenceLevel).getTotalFailureIntervalString();
            }

            public boolean isRightAligned() {
                return true;
            };
        };
        columnProps.add(p);
    }

    /**
     * Returns the level currently applied to cells and pairs, which is 95% until the legend
     * selector changes it.
     */
    public ConfidenceLevel getConfidenceLevel() {
        return confidenceLevel;
    }

    protected JMenuItem getExportTableMenu() {
        // The menu text is inherited. On click, the exporter callback passes the chosen file to
        // writeCSVProgress and returns its ProgressAction.
        JMenuItem exportTable = new JMenuItem(STR_EXPORT_TABLE);
        exportTable.addActionListener(new ActionListener() {
            /*
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            public void actionPerformed(ActionEvent e) {
                exportTable(new DataSetExporter() {
                    public ProgressAction export(File file) {
                        return writeCSVProgress(file, false);
                    }
                });
            }

        });
        return exportTable;
    }

    /*
     * @see
     * com.ellelia.simulator.output.view.OutputTableViewFactory#accept
     * (com.ellelia.simulator.api.output.SimRunnableOutput)
     */
    protected boolean accept(SimRunnableOutput o) {
        // Only CommonTestOutput instances are accepted into this report.
        return o instanceof CommonTestOutput;
    }

    public String getName() {
        return STR_REPORT_NAME;
    }

    @SuppressWarnings("unchecked")
    public Enumeration getViewNames() {
        Vector viewNames = new Vector();
        // A single view is offered, named after the report itself.
        viewNames.add(FAILURE_ESTIMATE_VIEW);
        return viewNames.elements();
    }

    public Component getView(String viewName) {
        // Any other name gets a label saying the view is unsupported. A null name throws
        // NullPointerException at equals.
        if (viewName.equals(FAILURE_ESTIMATE_VIEW)) return super.getView(FAILURE_ESTIMATE_VIEW);
        return new JLabel(STR_VIEW_NOT_SUPPORTED);
    }

    /**
     * Writes the selection into the factory held by the configuration's output view config, so the
     * choice persists with the configuration. The cast throws ClassCastException if that config is
     * another type.
     */
    protected void selectColumnsInConfig(int[] colIds) {
        if (simOutput == null || simOutput.getConfiguration() == null) return;

        LoadTestOutputViewConfig viewConfig = (LoadTestOutputViewConfig) this.simOutput.getConfiguration()
                .getOutputViewConfig();
        UnverifiedModeReportViewFactory viewFactory = viewConfig.getUnverifiedModeViewFactory();
        // The ids replace the target's whole visible list, in the order given.
        viewFactory.visibleColumns.removeAllElements();
        for (int i = 0; i < colIds.length; i++)
            viewFactory.visibleColumns.addElement(new Integer(colIds[i]));
    }

    /**
     * Same as selectColumnsInConfig, but it targets the simulation output's view configuration,
     * which is the one that restoreColumnConfigs and saveColumnConfigs also use.
     */
    protected void selectColumnsInReport(int[] colIds) {
        if (simOutput == null) return;

        LoadTestOutputViewConfig viewConfig = (LoadTestOutputViewConfig) this.simOutput.getViewConfiguration();
        UnverifiedModeReportViewFactory viewFactory = viewConfig.getUnverifiedModeViewFactory();
        viewFactory.visibleColumns.removeAllElements();
        for (int i = 0; i < colIds.length; i++)
            viewFactory.visibleColumns.addElement(new Integer(colIds[i]));
    }

    /**
     * Double-clicking a row does nothing in this report.
     */
    public void onDoubleClick(int selectedRow) {
    }

    protected int getDefaultSelectedColumn() {
        return 2;
    }

    /**
     * Returns null for an id that was never registered.
     */
    public String getName(int id) {
        Object name = this.viewColumnIds.get(new Integer(id));
        if (name != null) return name.toString();
        return null;
    }

    /**
     * Linear scan over the id map comparing each value's text; returns -1 when nothing matches. A
     * null name throws NullPointerException.
     */
    public int getID(String name) {
        Set entrySet = this.viewColumnIds.entrySet();
        Iterator iter = entrySet.iterator();
        Map.Entry entry;
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();
            if (name.equals(entry.getValue().toString())) return ((Integer) entry.getKey()).intValue();
        }
        return -1;
    }

    /**
     * Callers pass ids without the test name, and it is appended last. For example, {1004, 1007}
     * becomes {1004, 1007, 1003}, which is stored here, mirrored into the report's view config,
     * and then applied and redrawn.
     */
    public void setVisibleColumns(int[] incompleteIds) {
        int[] ids = new int[incompleteIds.length + 1];
        System.arraycopy(incompleteIds, 0, ids, 0, incompleteIds.length);
        ids[ids.length - 1] = getID(VIEW_TEST_NAME);

        this.visibleColumns.removeAllElements();
        int i;
        for (i = 0; i < ids.length; i++)
            this.visibleColumns.add(new Integer(ids[i]));
        selectColumnsInReport(ids);
        doColumnSelection();

        refreshOutputView();
    }

    /**
     * The array has one slot fewer than the map because the test-name id is skipped. With ten
     * registered ids it returns nine, in the order the key enumeration yields them.
     */
    public int[] getAllColumns() {
        int[] columns = new int[viewColumnIds.size() - 1];
        int i = 0;
        int colId;
        for (Enumeration keys = viewColumnIds.keys(); keys.hasMoreElements();) {
            colId = ((Integer) keys.nextElement()).intValue();
            if (colId == getID(VIEW_TEST_NAME)) continue;
            columns[i] = colId;
            i++;
        }
        return columns;
    }

    public int[] getVisibleColumns() {
        // Sized one less than visibleColumns because the test-name id, which setVisibleColumns
        // always appends, is skipped. For example, seven visible ids give an array of six.
        int[] visible = new int[visibleColumns.size() - 1];
        int i = 0;
        int colId;
        for (Enumeration keys = visibleColumns.elements(); keys.hasMoreElements();) {
            colId = ((Integer) keys.nextElement()).intValue();
            if (colId == getID(VIEW_TEST_NAME)) continue;
            visible[i] = colId;
            i++;
        }
        return visible;
    }

    /**
     * Appends the test-name id like setVisibleColumns, but stores the result only in the
     * configuration; this table is not redrawn.
     */
    public void saveSettings(int[] incompleteIds) {
        int[] ids = new int[incompleteIds.length + 1];
        System.arraycopy(incompleteIds, 0, ids, 0, incompleteIds.length);
        ids[ids.length - 1] = getID(VIEW_TEST_NAME);
        selectColumnsInConfig(ids);
    }

    public boolean allowSaveSettings() {
        // Matches the guard in selectColumnsInConfig: saving is offered only when a configuration
        // exists to receive it.
        if (simOutput == null || simOutput.getConfiguration() == null) return false;
        else return true;
    }

    /**
     * Copies the column configs kept by the view config's factory into this one; saveColumnConfigs
     * does the reverse copy.
     */
    public void restoreColumnConfigs() {
        if (simOutput == null) return;

        LoadTestOutputViewConfig viewConfig = (LoadTestOutputViewConfig) this.simOutput.getViewConfiguration();
        UnverifiedModeReportViewFactory viewFactory = viewConfig.getUnverifiedModeViewFactory();
        setColumnConfigs(viewFactory.getColumnConfigsCopy());
    }

    public void saveColumnConfigs() {
        if (simOutput == null) return;

        LoadTestOutputViewConfig viewConfig = (LoadTestOutputViewConfig) this.simOutput.getViewConfiguration();
        UnverifiedModeReportViewFactory viewFactory = viewConfig.getUnverifiedModeViewFactory();
        viewFactory.setColumnConfigs(getColumnConfigsCopy());
    }

    /**
     * Returns a bordered panel with an HTML sentence naming both modes and the confidence selector
     * between two explanatory labels. The bold tags are passed to WebtoolConstants.get as
     * arguments.
     */
    public Component getTableLegend() {
        final String NL_B_OPEN = "<B>";
        final String NL_B_CLOSE = "</B>";
        final String NL_HTML_OPEN = "<html>";
        final String NL_HTML_CLOSE = "</html>";

        final String VERIFIED = WebtoolConstants.get("vm.verified.mode", NL_B_OPEN, NL_B_CLOSE);
        final String UNVERIFIED = WebtoolConstants.get("um.unverified.mode", NL_B_OPEN, NL_B_CLOSE);

        JPanel legend = new JPanel();
        String html = new StringBuilder(NL_HTML_OPEN).append(VERIFIED).append("; ").append(UNVERIFIED).append(". ")
                .append(NL_HTML_CLOSE).toString();

        final JComboBox confidenceSelector = new JComboBox();
        confidenceSelector.addItem(NL_90_PERCENT);
        confidenceSelector.addItem(NL_95_PERCENT);
        confidenceSelector.addItem(NL_99_PERCENT);
        // Preselects the item whose percent equals the current level's. If none matches, the combo
        // keeps the first item, which JComboBox selected when it was added.
        if (confidenceLevel.getPercent() == ConfidenceLevel.get90PercentLevel().getPercent()) confidenceSelector
                .setSelectedItem(NL_90_PERCENT);
        else if (confidenceLevel.getPercent() == ConfidenceLevel.get95PercentLevel().getPercent()) confidenceSelector
                .setSelectedItem(NL_95_PERCENT);
        else if (confidenceLevel.getPercent() == ConfidenceLevel.get99PercentLevel().getPercent()) confidenceSelector
                .setSelectedItem(NL_99_PERCENT);

        // The listener is attached after preselection, so setting the initial item does not
        // trigger a refill.
        confidenceSelector.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // A selection change fires DESELECTED for the old item and SELECTED for the new
                // one; acting only on SELECTED rebuilds the table once.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    Object selection = confidenceSelector.getSelectedItem();
                    if (selection.equals(NL_90_PERCENT)) confidenceLevel = ConfidenceLevel.get90PercentLevel();
                    else if (selection.equals(NL_95_PERCENT)) confidenceLevel = ConfidenceLevel.get95PercentLevel();
                    else if (selection.equals(NL_99_PERCENT)) confidenceLevel = ConfidenceLevel.get99PercentLevel();
                    // Updates the stored pairs so sorters read values at the new level. The cells
                    // are rebuilt from fresh pairs using confidenceLevel when fillTable runs on
                    // the inherited model.
                    for (ReportPair rp : reports) rp.setConfidenceLevel(confidenceLevel);
                    clearTable();
                    fillTable(model);
                    table.revalidate();
                    table.repaint();
                }
            }
        });

        legend.add(new JLabel(html, JLabel.CENTER));
        legend.add(new JLabel(STR_CONFIDENCE_LEVEL_APPLIES_1));
        legend.add(confidenceSelector);
        legend.add(new JLabel(STR_CONFIDENCE_LEVEL_APPLIES_2));
        legend.setBorder(new MatteBorder(1, 1, 1, 1, Color.GRAY));
        return legend;
    }

    @Override
    protected void sort(SimRunnableOutputSorter sorter) {
        // Reorders reports in place; the cast requires every column sorter to also be a Sorter.
        // The new order shows on the next fillTable.
        reports.sort((Sorter) sorter);
    }

    public boolean isEmpty() {
        // True when there are no pairs, for example a factory built without a simulation output.
        if (reports.size() == 0) return true;
        return false;
    }

    /**
     * Linear search over the pairs for the first whose verified report has a path equal to the
     * given output's. Returns null when that path is null or nothing matches.
     */
    public IReportPair getReportPair(CommonTestOutput verified) {
        IReportPair thePair = null;
        Path outPath = verified.getPath();
        Path curPath = null;

        if (outPath != null) {
            for (Iterator iterator = reports.iterator(); iterator.hasNext();) {
                ReportPair rp = (ReportPair) iterator.next();
                curPath = rp.getVerifiedReport().getPath();
                if (curPath != null && outPath.equals(curPath)) {
                    thePair = rp;
                    break;
                }
            }
        }
        return thePair;
    }

    /**
     * Adds one row per pair in reports order. A cell is added only for each displayed column, in
     * columnProps order, so every row has as many cells as there are displayed columns.
     */
    protected void fillTable(DefaultTableModel model) {
        for (Iterator<ReportPair> reportIterator = reports.iterator(); reportIterator.hasNext();) {
            ReportPair rp = (ReportPair) reportIterator.next();
            Vector curRow = new Vector();

            for (Iterator columnIterator = columnProps.iterator(); columnIterator.hasNext();) {
                OutputTableViewColumnProps p = (OutputTableViewColumnProps) columnIterator.next();
                if (p.getDisplayed()) {
                    curRow.add(p.getTableEntry(rp.getVerifiedReport(), rp.getUnverifiedReport()));
                }
            }
            model.addRow(curRow);
        }
    }

    /**
     * The version is written after the superclass block, and readExternal reads it in that same
     * position.
     */
    public void writeExternal(SerializationOutput out) throws IOException {
        out.startBufferingWrites();
        super.writeExternal(out);
        out.stopBufferingWrites();
        out.writeIntVersion(VERSION);
    }

    @SuppressWarnings("unchecked")
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // Only version 1 is accepted; any other value throws UnsupportedVersion. reports and
        // confidenceLevel are not read here, so they keep the values the no-arg constructor gave.
        int version = in.readIntVersion();
        switch (version) {
        case 1:
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }
}
