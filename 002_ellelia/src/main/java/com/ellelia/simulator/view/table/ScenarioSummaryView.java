/*
 * Shows a scenario's parameter values as editable Swing tables and writes edits back into the
 * scenario's schedulers. `init` picks one of two layouts by the scenario's profile type. Profile
 * type 1 gets a single table of per-profile value ranges, with per-machine and combined columns.
 * Any other type gets a vertical split with a machine value table and a profile weight table, plus
 * an HPS limit table when the controlled parameter is 0. Each model listener parses the edited
 * cell, updates interpolator keys or HPS limits, then calls `refresh`, which removes the center
 * component and reruns `init` to rebuild every table.
 */
package com.ellelia.simulator.view.table;

import com.ellelia.gui.WholeNumberField;
import com.ellelia.simulator.AgentSchedulerHpsLimit;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.InstanceScenario;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimpleStaticAgentScheduler;
import com.ellelia.simulator.SimpleStaticProfileScheduler;
import com.ellelia.simulator.graph.Interpolator;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.graph.KeySet;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.simulator.view.StaticScenarioView;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * Panel whose model and table fields hold what the latest `init` call built. `init` reassigns the
 * fields for the layout it builds, so tables obtained through the getters are replaced after any
 * edit triggers `refresh`.
 */
public class ScenarioSummaryView extends ApplyableView {
    /**
     * The ordinals are the HPS limit table's column indexes: `INSTANCE_ID` 0, `HPS_LIMIT_VALUE` 1,
     * `HPS_LIMIT_ALLOWED` 2. They match the header order and the `addColumn` indexes used when
     * that table is built. Reordering the constants would move the editability and listener checks
     * onto other columns.
     */
    public static enum HpsLimitTableColumns {
        INSTANCE_ID, HPS_LIMIT_VALUE, HPS_LIMIT_ALLOWED
    };

    /**
     * Localized labels, resolved once through `ResourceBundleManager` when the class loads.
     */
    private final static String STR_PROFILE_NAME = ResourceBundleManager.getString("profile.name");
    private final static String STR_CONTROLLED_PARAMETER = ResourceBundleManager.getString("controlled.parameter");
    private final static String STR_EACH_MACHINE = ResourceBundleManager.getString("each.machine");
    private final static String STR_MACHINE = ResourceBundleManager.getString("machine");
    private final static String STR_TOTAL = ResourceBundleManager.getString("total");
    private final static String STR_PROFILE_WEIGHT = ResourceBundleManager.getString("profile.weight");
    private final static String STR_HPS_LIMIT = ResourceBundleManager.getString("hps.limit");
    private final static String STR_ALLOW_HPS_THROTTLING = ResourceBundleManager.getString("allow.hps.throttling");
    private final static String STR_NONE = ResourceBundleManager.getString("none");
    /**
     * Separates min and max in every range string, for example "10-20". Every `isCellEditable`
     * looks for '-' to make range cells read-only, so the separator and those checks must change
     * together.
     */
    private final static String NL_DASH = "-";
    /**
     * Source of every displayed value and target of every edit. Edits change the interpolator keys
     * and HPS limits of its instance scenarios in place.
     */
    protected Scenario scenario;
    /**
     * Supplies the controlled parameter name, the preferred height used for the first split
     * divider, and the scenario checked for controlled parameter 0.
     */
    protected StaticScenarioView parentView;
    protected TableModel directProfModel;
    protected JTable directProfTable;
    protected TableModel weightedMachModel;
    protected JTable weightedMachTable;
    protected TableModel weightedProfModel;
    protected JTable weightedProfTable;
    protected TableModel hpsLimitModel;
    protected JTable hpsLimitTable;
    protected JScrollPane tableScroll;
    /**
     * Component currently added at `BorderLayout.CENTER`. `refresh` removes it before `init` adds
     * the new one; without that step the old table would stay in the panel beside the new one.
     */
    protected Component center;
    protected String controlledParamName;
    /**
     * Kept across refreshes so the next `init` can copy the user's divider position into the newly
     * created split pane.
     */
    protected JSplitPane weightedPanel;

    /**
     * `init` runs at once and reads both fields, so they are assigned before the call.
     */
    public ScenarioSummaryView(Scenario scenario, StaticScenarioView parentView) {
        this.scenario = scenario;
        this.parentView = parentView;
        init();
    }

    /**
     * Builds all tables from the scenario's current state and adds the result at center. Called by
     * the constructor and by `refresh`; it expects any earlier center component to be removed
     * already.
     */
    protected void init() {
        setLayout(new BorderLayout());
        // Cached in a field because `getControlledParamColumn` reads it instead of asking the
        // parent view.
        controlledParamName = parentView.getControlledParamName();

        // Copies the instance enumeration into a Vector because an Enumeration can be walked only
        // once. The listeners below also need to index instances by row or column; the variable is
        // never reassigned, so the anonymous classes can capture it.
        Vector instances = new Vector();
        Enumeration ie = scenario.getConfiguration().getInstances();
        while (ie.hasMoreElements()) {
            InstanceInfo ii = (InstanceInfo) ie.nextElement();
            instances.add(ii);
        }

        // Profile type 1 builds the single direct table; any other value builds the weighted split
        // pane in the else branch.
        if (scenario.getProfileType() == 1) {
            // direct parameter setting machine columns
            if (scenario.instanceInvariant()) {
                // one machine only
                final int profileNamePos = 0;
                final int controlledParamPos = 1;
                final int eachMachinePos = 2;
                final int allMachinesPos = 3;
                // Instance count passed as the message argument of the all-machines header.
                Integer count = new Integer(instances.size());
                Object[] columnNames = new String[] { STR_PROFILE_NAME, STR_CONTROLLED_PARAMETER, STR_EACH_MACHINE,
                		ResourceBundleManager.getString("all.n.machines", new Object[] { count }) };
                // Immediately declare this final, for use in inner classes
                final Vector profileIDs = scenario.getConfiguration().getProfileIDs();
                // With `addTotal` true this column has one row per profile ID plus a final total
                // row, so the table gets profiles + 1 rows.
                Object[] profileNamesColumn = getProfileNamesColumn(profileIDs, true);
                Object[][] tableValues = new Object[profileNamesColumn.length][columnNames.length];
                addColumn(tableValues, profileNamesColumn, profileNamePos);
                // One entry per profile plus one for the total row, so every row, the total
                // included, shows the parameter name.
                Object[] controlledParamColumn = getControlledParamColumn(profileIDs);
                addColumn(tableValues, controlledParamColumn, controlledParamPos);
                // Stays null until the first instance is read, so the first pass can fill the
                // single-machine column from that instance alone.
                int[][] combinedRanges = null;
                for (int i = 0; i < instances.size(); i++) {
                    InstanceInfo ii = (InstanceInfo) instances.elementAt(i);
                    // Each entry holds min and max for one profile, and the last entry holds the
                    // machine total.
                    int[][] ranges = getMachineColumnRange(ii, profileIDs);
                    if (combinedRanges == null) {
                        combinedRanges = ranges;
                        // Only the first instance fills the each-machine column; later instances
                        // only add to the combined sums. Example: two instances, each with a
                        // profile range of 10 to 20, show "10-20" per machine and "20-40" for all
                        // machines.
                        Object[] machineColumn = getMachineColumn(ranges);
                        addColumn(tableValues, machineColumn, eachMachinePos);
                    } else {
                        // Sums mins and maxes row by row, so each combined cell spans the sum of
                        // all machines' ranges.
                        combinedRanges = mergeRanges(combinedRanges, ranges);
                    }
                }
                Object[] machineColumn = getMachineColumn(combinedRanges);
                addColumn(tableValues, machineColumn, allMachinesPos);

                // A cell is editable only in the each-machine column, only on a profile row (the
                // total row sits at `profileIDs.size()`), and only when it shows one number rather
                // than a range.
                directProfModel = new DefaultTableModel(tableValues, columnNames) {
                    public boolean isCellEditable(int row, int col) {
                        boolean editable = false;
                        if (col == eachMachinePos && row < profileIDs.size()) {
                            // Reads through the `directProfModel` field, which is already assigned
                            // by the time a table asks this model about a cell.
                            String cellValue = directProfModel.getValueAt(row, col).toString();
                            editable = (cellValue.indexOf('-') < 0);
                        }
                        return editable;
                    }
                };
                // Writes an accepted edit back to the scenario. The position checks skip events
                // whose column is `ALL_COLUMNS` (-1), events on the total row, and header events
                // with a negative first row.
                directProfModel.addTableModelListener(new TableModelListener() {
                    public void tableChanged(TableModelEvent e) {
                        int col = e.getColumn();
                        int row = e.getFirstRow();
                        if (col == eachMachinePos && (row < profileIDs.size()) && row >= 0) {
                            // Row index equals the profile's index in `profileIDs`, because the
                            // names column was filled in that order.
                            String profileID = (String) profileIDs.elementAt(row);
                            try {
                                // The editor hands back text, so it is parsed here. Text that is
                                // not an integer goes to the empty catch and the scenario stays
                                // unchanged.
                                int newValue = Integer.parseInt(directProfModel.getValueAt(row, col).toString());
                                // A null instance applies the value to every profile scheduler in
                                // the scenario, which keeps all machines equal as this layout
                                // expects.
                                changeProfileValue(profileID, null, newValue);
                            } catch (NumberFormatException e1) {
                                // invalid number is typed into the cell
                            } finally {
                            	// Runs even after a parse failure, so the table is rebuilt from
                            	// the scenario and a rejected entry disappears.
                            	refresh();
                            }
                        }
                    }
                });

            } else {
                // one column for each machine
                final int profileNamePos = 0;
                final int controlledParamPos = 1;
                // Index of the last machine column, one past the parameter column plus the
                // instance count. With 3 instances: name 0, parameter 1, machines 2 to 4, so
                // `eachMachinePos` is 4, `allMachinesPos` is 5, and there are 6 headers.
                final int eachMachinePos = controlledParamPos + instances.size();
                final int allMachinesPos = eachMachinePos + 1;
                Object[] columnNames = new Object[allMachinesPos + 1];
                columnNames[profileNamePos] = STR_PROFILE_NAME;
                columnNames[controlledParamPos] = STR_CONTROLLED_PARAMETER;
                // Immediately declare this final, for use in inner classes
                final Vector profileIDs = scenario.getConfiguration().getProfileIDs();
                for (int i = 0; i < instances.size(); i++) {
                    InstanceInfo ii = (InstanceInfo) instances.elementAt(i);
                    // Machine i gets column i + 2, with its instance ID as the header.
                    columnNames[controlledParamPos + i + 1] = ii.getID();
                }
                Integer count = new Integer(instances.size());
                // The last header labels the all-machines column.
                columnNames[columnNames.length - 1] = ResourceBundleManager.getString("all.n.machines",
                        new Object[] { count });
                Object[] profileNamesColumn = getProfileNamesColumn(profileIDs, true);
                Object[][] tableValues = new Object[profileNamesColumn.length][columnNames.length];
                addColumn(tableValues, profileNamesColumn, profileNamePos);
                Object[] controlledParamColumn = getControlledParamColumn(profileIDs);
                addColumn(tableValues, controlledParamColumn, controlledParamPos);

                int[][] combinedRanges = null;
                int machineIdx;
                // The loop index is declared outside the loop so its final value, the instance
                // count, places the combined column at `allMachinesPos` after the loop.
                for (machineIdx = 0; machineIdx < instances.size(); machineIdx++) {
                    InstanceInfo ii = (InstanceInfo) instances.elementAt(machineIdx);
                    int[][] ranges = getMachineColumnRange(ii, profileIDs);
                    if (combinedRanges == null) {
                        combinedRanges = ranges;
                    } else {
                        combinedRanges = mergeRanges(combinedRanges, ranges);
                    }
                    // Unlike the shared-values layout, each machine gets its own column built from
                    // its own ranges.
                    Object[] machineColumn = getMachineColumn(ranges);
                    addColumn(tableValues, machineColumn, controlledParamPos + machineIdx + 1);
                }
                Object[] machineColumn = getMachineColumn(combinedRanges);
                addColumn(tableValues, machineColumn, controlledParamPos + machineIdx + 1);

                directProfModel = new DefaultTableModel(tableValues, columnNames) {
                    public boolean isCellEditable(int row, int col) {
                        boolean editable = false;
                        // Editable only in a machine column (between the parameter and
                        // all-machines columns), only on profile rows, and only for single values.
                        if ((col > controlledParamPos) && col < allMachinesPos && row < profileIDs.size()) {
                            String cellValue = directProfModel.getValueAt(row, col).toString();
                            editable = (cellValue.indexOf('-') < 0);
                        }
                        return editable;
                    }
                };
                directProfModel.addTableModelListener(new TableModelListener() {
                    public void tableChanged(TableModelEvent e) {
                        int col = e.getColumn();
                        int row = e.getFirstRow();
                        // Same filtering as the table's editability rule, so only per-machine
                        // profile cells write back. Structure, total-row and all-machines events
                        // are ignored.
                        if ((col > controlledParamPos) && (col < allMachinesPos) && (row >= 0) && (row < profileIDs.size())) {
                            String profileID = (String) profileIDs.elementAt(row);
                            // Maps the column back to its instance: column 2 is instance 0, column
                            // 3 is instance 1, and so on.
                            InstanceInfo ii = (InstanceInfo) instances.elementAt(col - controlledParamPos - 1);

                            try {
                                int newValue = Integer.parseInt(directProfModel.getValueAt(row, col).toString());
                                // A non-null instance changes only that machine's profile
                                // interpolator.
                                changeProfileValue(profileID, ii, newValue);
                            } catch (NumberFormatException e1) {
                                // invalid number is typed into the cell
                            } finally {
                                refresh();
                            }
                        }
                    }
                });
            }
            // Wraps whichever model the branch above created.
            directProfTable = new JTable(directProfModel);

            // set direct parameter table cells renderer and editor
            directProfTable.setDefaultRenderer(directProfTable.getColumnClass(1), new DirectTableRenderer());

            WholeNumberField editor = new WholeNumberField(0, 0, 1000, null);
            // Registered for the same `Object` class, so every editable cell uses this text field
            // editor.
            directProfTable.setDefaultEditor(directProfTable.getColumnClass(1), new DefaultCellEditor(editor));
            // Keeps columns in the fixed positions the editability rules and listeners are written
            // for.
            directProfTable.getTableHeader().setReorderingAllowed(false);
            tableScroll = new JScrollPane(directProfTable);
            center = tableScroll;
            add(center, BorderLayout.CENTER);

        } else {
            int tableViewHeight;
            // On a refresh, the field still holds the split pane from the previous `init`. On the
            // first build it is null.
            JSplitPane oldPanel = null;
            if (weightedPanel != null) {
                oldPanel = weightedPanel;
            }

            weightedPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            // Keep the divider location of the previous panel, if any
            if (oldPanel != null) {
                // Carries the user's divider position over to the rebuilt pane so editing a cell
                // does not reset the layout.
                weightedPanel.setDividerLocation(oldPanel.getDividerLocation());
            } else {
                // Half of the parent's preferred height; a parent preferring 500 pixels puts the
                // divider at 250.
                tableViewHeight = parentView.getPreferredSize().height / 2;
                // If zero, parent view itself is not visible yet. Set
                // to arbitrary default value
                if (tableViewHeight == 0) {
                    // Fallback used while the parent has no preferred height yet.
                    int DEFAULT_TABLE_VIEW_HEIGHT = 200;
					tableViewHeight = DEFAULT_TABLE_VIEW_HEIGHT;
                }
                weightedPanel.setDividerLocation(tableViewHeight);
            }
            weightedPanel.setDividerSize(2);

            // Two columns: the machine label and the values of the controlled parameter, named by
            // the parent view.
            Object[] machinesColNames = new Object[] { STR_MACHINE, parentView.getControlledParamName() };
            if (scenario.instanceInvariant()) {
                // one machine only
                final int machineNamePos = 0;
                final int machineValuePos = 1;
                // Two rows: one standing for every machine and one for the total.
                Object[][] machTableValues = new Object[2][machinesColNames.length];
                Object[] machineNamesColumn = new Object[] { STR_EACH_MACHINE, STR_TOTAL };
                addColumn(machTableValues, machineNamesColumn, machineNamePos);
                // Reads the range from the master instance only. The total multiplies it by the
                // instance count: a range of 5 to 8 with 4 instances shows "5-8" and "20-32", and
                // a fixed 6 shows "6" and "24".
                int range[] = scenario.getParameterRange(InstanceInfo.createMasterInstance());
                String machineRange = String.valueOf(range[0]);
                String totalRange = String.valueOf(range[0] * instances.size());
                if (range[0] != range[1]) {
                    machineRange = String.valueOf(range[0]) + NL_DASH + String.valueOf(range[1]);
                    totalRange = String.valueOf(range[0] * instances.size()) + NL_DASH
                            + String.valueOf(range[1] * instances.size());
                }
                Object[] machineValuesColumn = new Object[] { machineRange, totalRange };
                addColumn(machTableValues, machineValuesColumn, machineValuePos);

                // Two here. Editability stops at `rowCount` - 1, which keeps the total row
                // read-only.
                final int rowCount = machineValuesColumn.length;
                weightedMachModel = new DefaultTableModel(machTableValues, machinesColNames) {
                    public boolean isCellEditable(int row, int col) {
                        boolean editable = false;
                        if ((col == machineValuePos) && (row < rowCount - 1)) {
                            String cellValue = weightedMachModel.getValueAt(row, col).toString();
                            editable = (cellValue.indexOf('-') < 0);
                        }
                        return editable;
                    }
                };
                weightedMachModel.addTableModelListener(new TableModelListener() {
                    public void tableChanged(TableModelEvent e) {
                        int col = e.getColumn();
                        int row = e.getFirstRow();
                        // Only the each-machine row writes back. Passing null makes
                        // `changeMachineValue` set every instance, so the total follows on
                        // refresh.
                        if (col == machineValuePos && row == 0)// type value into master instance
                        {
                            try {
                                int newValue = Integer.parseInt(weightedMachModel.getValueAt(row, col).toString());
                                changeMachineValue(null, newValue);
                            } catch (NumberFormatException e1) {
                                // invalid number is typed into the cell
                            } finally {
                                refresh();
                            }
                        }
                    }
                });

            } else {
                final int machineNamePos = 0;
                final int machineValuePos = 1;
                // One row per instance plus a total row.
                Object[][] machTableValues = new Object[instances.size() + 1][machinesColNames.length];
                Object[] machineNamesColumn = getMachineNamesColumn(instances);
                addColumn(machTableValues, machineNamesColumn, machineNamePos);
                // Per-instance ranges followed by their summed total, in the same order as the
                // names column.
                Object[] machineValuesColumn = getMachineValuesColumn(instances);
                addColumn(machTableValues, machineValuesColumn, machineValuePos);

                // Equals instances + 1, so `rowCount` - 1 is the total row's index, which is not
                // editable.
                final int rowCount = machineValuesColumn.length;
                weightedMachModel = new DefaultTableModel(machTableValues, machinesColNames) {
                    public boolean isCellEditable(int row, int col) {
                        boolean editable = false;
                        if ((col == machineValuePos) && (row < rowCount - 1)) {
                            String cellValue = weightedMachModel.getValueAt(row, col).toString();
                            editable = (cellValue.indexOf('-') < 0);
                        }
                        return editable;
                    }
                };
                weightedMachModel.addTableModelListener(new TableModelListener() {
                    public void tableChanged(TableModelEvent e) {
                        int col = e.getColumn();
                        int row = e.getFirstRow();
                        // Row index maps straight to the instance at the same position in
                        // `instances`, matching the row order of the names column.
                        if (col == machineValuePos && row < instances.size() && row >= 0) {
                            InstanceInfo ii = (InstanceInfo) instances.elementAt(row);
                            try {
                                int newValue = Integer.parseInt(weightedMachModel.getValueAt(row, col).toString());
                                changeMachineValue(ii, newValue);
                            } catch (NumberFormatException e1) {
                                // invalid number is typed into the cell
                            } finally {
                                refresh();
                            }
                        }
                    }
                });
            }
            weightedMachTable = new JTable(weightedMachModel);
            // Column 1's class is `Object`, so this renderer covers every cell of the machine
            // table.
            weightedMachTable.setDefaultRenderer(weightedMachTable.getColumnClass(1), new WeightedMachineTableRenderer());
            WholeNumberField machineEditor = new WholeNumberField(0, 0, 1000, null);
            weightedMachTable.setDefaultEditor(weightedMachTable.getColumnClass(1),
                    new DefaultCellEditor(machineEditor));
            weightedMachTable.getTableHeader().setReorderingAllowed(false);
            JScrollPane machScroll = new JScrollPane(weightedMachTable);
            // Sets a 200-pixel height hint for the top half of the split.
            machScroll.setPreferredSize(new Dimension(machScroll.getSize().width, 200));
            weightedPanel.setTopComponent(machScroll);

            Object[] profileColNames = new Object[] { STR_PROFILE_NAME, STR_PROFILE_WEIGHT };
            final int profileNamePos = 0;
            final int profileValuePos = 1;
            // Immediately declare this final, for use in inner classes
            final Vector profileIDs = scenario.getConfiguration().getProfileIDs();
            // `addTotal` is false, so there is no total row: weights are listed per profile only.
            Object[] profileNamesColumn = getProfileNamesColumn(profileIDs, false);
            Object[][] tableValues = new Object[profileNamesColumn.length][profileColNames.length];
            addColumn(tableValues, profileNamesColumn, profileNamePos);
            // Weights come from the master instance's profile interpolators through
            // `getProfileRange`.
            Object[] profileValuesColumn = getProfileValues(profileIDs);
            addColumn(tableValues, profileValuesColumn, profileValuePos);
            // Any profile row is editable in the weight column as long as it shows one number
            // rather than a range.
            weightedProfModel = new DefaultTableModel(tableValues, profileColNames) {
                public boolean isCellEditable(int row, int col) {
                    boolean editable = false;
                    if (col == profileValuePos) {
                        String cellValue = weightedProfModel.getValueAt(row, col).toString();
                        editable = (cellValue.indexOf('-') < 0);
                    }
                    return editable;
                }
            };
            weightedProfModel.addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent e) {
                    int col = e.getColumn();
                    int row = e.getFirstRow();
                    if ((col == profileValuePos) && (row < profileIDs.size()) && (row >= 0)) {
                        String profileID = (String) profileIDs.elementAt(row);
                        try {
                            int newValue = Integer.parseInt(weightedProfModel.getValueAt(row, col).toString());
                            // A null instance writes the weight into every profile scheduler,
                            // keeping all machines equal.
                            changeProfileValue(profileID, null, newValue);
                        } catch (NumberFormatException e1) {
                            // invalid number is typed into the cell
                        } finally {
                        	refresh();
                        }
                    }
                }
            });

            weightedProfTable = new JTable(weightedProfModel);
            // Uses the machine table's column 1 class, which is `Object`, so `ColorRenderer` draws
            // every cell of the profile table.
            weightedProfTable.setDefaultRenderer(weightedMachTable.getColumnClass(1), new ColorRenderer());
            WholeNumberField profileEditor = new WholeNumberField(0, 0, 1000, null);
            weightedProfTable.setDefaultEditor(weightedProfTable.getColumnClass(1),
                    new DefaultCellEditor(profileEditor));
            weightedProfTable.getTableHeader().setReorderingAllowed(false);
            JScrollPane profScroll = new JScrollPane(weightedProfTable);
            // Height hint for the profile table, which may end up nested in a second split pane
            // below.
            profScroll.setPreferredSize(new Dimension(profScroll.getSize().width, 100));

            // Controlled parameter 0 gets an additional HPS limit table below the profile weights
            if (parentView.getScenario().getControlledParameter() == 0) {

                Object[] hpsLimitColNames = new Object[] { STR_MACHINE, STR_HPS_LIMIT, STR_ALLOW_HPS_THROTTLING };
                // One row per instance plus a total row, or just "each machine" and total when the
                // scenario is instance-invariant. The value columns below return the same row
                // counts.
                Object[] machineNamesColumn = getMachinesColumn();
                final int hpsLimRowCount = machineNamesColumn.length;
                Object[][] hpsLimTableValues = new Object[hpsLimRowCount][hpsLimitColNames.length];

                addColumn(hpsLimTableValues, machineNamesColumn, 0);
                // Limit text per row with the total last, or the "none" label where no limit is
                // set.
                addColumn(hpsLimTableValues, getMachineHpsLimitValues(), 1);
                // A Boolean per machine row and an empty string for the total row. The total
                // therefore holds a String rather than a checkbox value.
                addColumn(hpsLimTableValues, getThrottlingAllowedValues(), 2);

                hpsLimitModel = new DefaultTableModel(hpsLimTableValues, hpsLimitColNames) {
                    public boolean isCellEditable(int row, int col) {
                        boolean editable = false;
                        // The limit cell is editable outside the total row only when throttling is
                        // on for that machine. The machine is looked up by the text in its name
                        // cell; in instance-invariant mode that text is ignored and the master's
                        // state decides.
                        if ((col == HpsLimitTableColumns.HPS_LIMIT_VALUE.ordinal()) && (row < hpsLimRowCount - 1)) {
                            // hps limit column
                            Object instanceId = getValueAt(row, HpsLimitTableColumns.INSTANCE_ID.ordinal());
                            if (instanceId != null) {
                                // allow changes based on the value in the throttling column for this
                                // machine row
                                editable = getAllowHpsThrottling(instanceId.toString());
                            }
                        } else if (col == HpsLimitTableColumns.HPS_LIMIT_ALLOWED.ordinal()) {
                            // The throttling column's editability test compares against the row
                            // count.
                            editable = (row < getRowCount());
                        }
                        return editable;
                    }

                    /*
                     * JTable uses this method to determine the default renderer/ editor for each
                     * cell. If we didn't implement this method, then the throttling column could
                     * contain a text renderer/ editor, because of our customization of the jtable.
                     * However, we want the throttling column to contain a boolean renderer/editor
                     * allowing the use of a nice checkbox instead of true/false text values.
                     */
                    public Class getColumnClass(int c) {
                        // Row 0 holds a Boolean in the throttling column, so `JTable` selects the
                        // Boolean renderer and editor registered below for that column. Columns 0
                        // and 1 hold Strings in row 0.
                        return getValueAt(0, c).getClass();
                    }
                };
                hpsLimitModel.addTableModelListener(new TableModelListener() {
                    public void tableChanged(TableModelEvent e) {
                    	final int machineCol = HpsLimitTableColumns.INSTANCE_ID.ordinal();
                    	final int hpsLimitCol = HpsLimitTableColumns.HPS_LIMIT_VALUE.ordinal();
                        int col = e.getColumn();
                        int row = e.getFirstRow();
                        // Only limit edits are handled here. Throttling checkbox changes go to the
                        // editor built with this view.
                        if (col == hpsLimitCol) {
                            // HPS limit column
                            try {
                                int newValue = Integer.parseInt(hpsLimitModel.getValueAt(row, col).toString());
                                // The machine is identified by its name cell text. In
                                // instance-invariant mode `setMachineHpsLimit` ignores it and sets
                                // every instance.
                                String machineId = hpsLimitModel.getValueAt(row, machineCol).toString();
                                setMachineHpsLimit(machineId, newValue);
                            } catch (NumberFormatException e1) {
                                // invalid number is typed into the cell
                            } finally {
                            	refresh();
                            }
                        }
                    }
                });

                hpsLimitTable = new JTable(hpsLimitModel);
                // Shrinks the machine table's height hint to make room for the extra HPS table.
                machScroll.setPreferredSize(new Dimension(machScroll.getSize().width, 150));
                // Row 0's value in the limit column is a String, so this renderer applies to every
                // String-class column, including the names.
                hpsLimitTable.setDefaultRenderer(hpsLimitTable.getColumnClass(HpsLimitTableColumns.HPS_LIMIT_VALUE
                        .ordinal()), new WeightedMachineTableRenderer());

                WholeNumberField hpsLimitEditor = new WholeNumberField(0, 0, 1000, null);
                hpsLimitTable.setDefaultEditor(hpsLimitTable.getColumnClass(HpsLimitTableColumns.HPS_LIMIT_VALUE
                        .ordinal()), new DefaultCellEditor(hpsLimitEditor));

                // Column 2's class is Boolean (from row 0), so the throttling cells get their own
                // renderer and editor.
                hpsLimitTable.setDefaultRenderer(hpsLimitTable.getColumnClass(HpsLimitTableColumns.HPS_LIMIT_ALLOWED
                        .ordinal()), new AllowHpsThrottlingRenderer());
                hpsLimitTable.setDefaultEditor(hpsLimitTable.getColumnClass(HpsLimitTableColumns.HPS_LIMIT_ALLOWED
                        .ordinal()), new AllowHpsThrottlingEditor(this));
                hpsLimitTable.getTableHeader().setReorderingAllowed(false);
            }
            if (hpsLimitTable != null) {
                // Create a new split pane and add the profiles table and hps limit table to it.
                JSplitPane hpsLimitAndWeightsPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
                JScrollPane hpsLimitScroll = new JScrollPane(hpsLimitTable);
                hpsLimitScroll.setPreferredSize(new Dimension(hpsLimitScroll.getSize().width, 100));
                hpsLimitAndWeightsPanel.setTopComponent(profScroll);
                hpsLimitAndWeightsPanel.setBottomComponent(hpsLimitScroll);
                hpsLimitAndWeightsPanel.setPreferredSize(new Dimension(hpsLimitAndWeightsPanel.getSize().width, 100));
                hpsLimitAndWeightsPanel.setDividerSize(2);
                // Places the divider between the profile weights and the HPS limit table 150
                // pixels from the top.
                hpsLimitAndWeightsPanel.setDividerLocation(150);

                weightedPanel.setBottomComponent(hpsLimitAndWeightsPanel);
            } else {
                // Just add the profiles table as the component.
                weightedPanel.setBottomComponent(profScroll);
            }
            // The center field is updated so the next `refresh` removes this pane.
            add(weightedPanel, BorderLayout.CENTER);
            center = weightedPanel;
        }
    }

    /**
     * Returns the split pane built by the latest `init` with the weighted layout, or null if none
     * has been built yet.
     */
    public JSplitPane getSplitPane() {
        return weightedPanel;
    }

    /**
     * Uses each instance's `toString` as the row label and appends the total label, giving
     * `machines.size()` + 1 rows.
     */
    protected Object[] getMachineNamesColumn(Vector machines) {
        Object[] rows = new Object[machines.size() + 1];
        int i = 0;
        for (Iterator iter = machines.iterator(); iter.hasNext();) {
            rows[i++] = iter.next().toString();
        }
        rows[i] = STR_TOTAL;
        return rows;
    }

    /**
     * With `addTotal`, the total label goes last, after one row per profile ID in the Vector's
     * order.
     */
    protected Object[] getProfileNamesColumn(Vector profileIDs, boolean addTotal) {
        Object[] rows = null;
        if (addTotal) {
            rows = new Object[profileIDs.size() + 1];
            rows[rows.length - 1] = STR_TOTAL;
            for (int i = 0; i < rows.length - 1; i++) {
                rows[i] = profileIDs.elementAt(i);
            }
        } else {
            rows = new Object[profileIDs.size()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = profileIDs.elementAt(i);
            }
        }
        return rows;
    }

    /**
     * Has one more row than there are profiles, so the total row also shows the parameter name.
     */
    protected Object[] getControlledParamColumn(Vector profileIDs) {
        Object[] rows = new Object[profileIDs.size() + 1];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = controlledParamName;
        }
        return rows;
    }

    /**
     * Sums mins and maxes separately across machines. Ranges 2 to 4 and 3 to 3 show "2-4" and "3",
     * with a total of "5-7".
     */
    protected Object[] getMachineValuesColumn(Vector machines) {
        Object[] rows = new Object[machines.size() + 1];
        int pos = 0;
        int[] totalRange = new int[2];
        for (Iterator i = machines.iterator(); i.hasNext();) {
            InstanceInfo ii = (InstanceInfo) i.next();
            int range[] = scenario.getParameterRange(ii);
            totalRange[0] += range[0];
            totalRange[1] += range[1];
            if (range[0] == range[1]) {
                rows[pos++] = String.valueOf(range[0]);
            } else {
                rows[pos++] = String.valueOf(range[0]) + NL_DASH + String.valueOf(range[1]);
            }
        }
        if (totalRange[0] == totalRange[1]) {
            rows[pos++] = String.valueOf(totalRange[0]);
        } else {
            rows[pos++] = String.valueOf(totalRange[0]) + NL_DASH + String.valueOf(totalRange[1]);
        }
        return rows;
    }

    /**
     * Floors the min and max Y of the profile's interpolator in the master instance, so 12.7 shows
     * as 12. If the master has no instance scenario, it logs and returns 0 to 0, which shows as
     * "0".
     */
    protected int[] getProfileRange(String profileName) {
        int range[] = new int[2];
        InstanceScenario is = scenario.getInstanceScenario(InstanceInfo.createMasterInstance());
        if (is != null) {
            SimpleStaticProfileScheduler ps = (SimpleStaticProfileScheduler) is.getProfileScheduler();
            Interpolator interpol = ps.getInterpolator(profileName);
            range[0] = (int) Math.floor(interpol.getMinY());
            range[1] = (int) Math.floor(interpol.getMaxY());
        } else {
            AppLogger.firewall("Unexpected null InstanceScenario");
        }
        return range;
    }

    /**
     * Rows follow the order of `profileNames`. Each row is one number when min equals max,
     * otherwise a range.
     */
    protected Object[] getProfileValues(Vector profileNames) {
        Object[] rows = new Object[profileNames.size()];
        int pos = 0;
        for (Iterator i = profileNames.iterator(); i.hasNext();) {
            String profileName = (String) i.next();
            int range[] = getProfileRange(profileName);
            if (range[0] == range[1]) {
                rows[pos] = String.valueOf(range[0]);
            } else {
                rows[pos] = String.valueOf(range[0]) + NL_DASH + String.valueOf(range[1]);
            }
            pos++;
        }
        return rows;
    }

    /**
     * Returns one min/max pair per profile ID plus a final pair holding their sums. If the
     * instance has no scenario, it logs and every pair stays 0 to 0.
     */
    protected int[][] getMachineColumnRange(InstanceInfo ii, Vector profileIDs) {
        // profile-names + total
        int[][] rows = new int[profileIDs.size() + 1][2];
        InstanceScenario is = scenario.getInstanceScenario(ii);
        if (is != null) {
            SimpleStaticProfileScheduler ps = (SimpleStaticProfileScheduler) is.getProfileScheduler();
            int pi = 0;
            int machineMax = 0;
            int machineMin = 0;
            for (Iterator i = profileIDs.iterator(); i.hasNext();) {
                String profileID = (String) i.next();
                Interpolator interpol = ps.getInterpolator(profileID);
                int profileMax = (int) Math.floor(interpol.getMaxY());
                int profileMin = (int) Math.floor(interpol.getMinY());
                machineMin += profileMin;
                machineMax += profileMax;
                rows[pi][0] = profileMin;
                rows[pi][1] = profileMax;
                pi++;
            }
            rows[pi][0] = machineMin;
            rows[pi][1] = machineMax;
        } else {
            AppLogger.firewall("Unexpected null InstanceScenario");
        }
        return rows;
    }

    /**
     * Element-wise sum. The second array must have at least as many rows as the first; both come
     * from `getMachineColumnRange` with the same profile IDs.
     */
    protected int[][] mergeRanges(int[][] first, int[][] second) {
        int[][] merged = new int[first.length][2];
        for (int i = 0; i < first.length; i++) {
            merged[i][0] = first[i][0] + second[i][0];
            merged[i][1] = first[i][1] + second[i][1];
        }
        return merged;
    }

    /**
     * Turns min/max pairs into display strings: one number when equal, otherwise "min-max".
     */
    protected Object[] getMachineColumn(int[][] ranges) {
        Object[] rows = new Object[ranges.length];
        for (int i = 0; i < ranges.length; i++) {
            if (ranges[i][0] == ranges[i][1]) {
                rows[i] = String.valueOf(ranges[i][0]);
            } else {
                rows[i] = String.valueOf(ranges[i][0]) + NL_DASH + String.valueOf(ranges[i][1]);
            }
        }
        return rows;
    }

    /**
     * Fills rows 0 to `column.length` - 1 of one column. The table must have at least that many
     * rows; the same array is returned.
     */
    protected Object[][] addColumn(Object[][] table, Object[] column, int colIndex) {
        for (int i = 0; i < column.length; i++) {
            table[i][colIndex] = column[i];
        }
        return table;
    }

    /**
     * Sets every key of the profile's interpolator to `newValue`, which flattens the curve. After
     * the refresh, min and max are both `newValue` and the cell shows a single editable number.
     */
    protected void changeProfileValue(String profileID, InstanceInfo ii, int newValue) {
        if (ii == null) {
            // all instances
            for (Enumeration e = scenario.getProfileSchedulers(); e.hasMoreElements();) {
                SimpleStaticProfileScheduler sh = (SimpleStaticProfileScheduler) e.nextElement();

                Interpolator interpol = sh.getInterpolator(profileID);
                KeySet keys = interpol.getKeySet();
                for (Iterator i = keys.getIterator(); i.hasNext();) {
                    Key key = (Key) i.next();
                    key.setValue(newValue);
                }
            }
        } else {
            // single instance
            InstanceScenario is = scenario.getInstanceScenario(ii);
            if (is != null) {
                SimpleStaticProfileScheduler sh = (SimpleStaticProfileScheduler) is.getProfileScheduler();
                Interpolator interpol = sh.getInterpolator(profileID);
                KeySet keys = interpol.getKeySet();
                for (Iterator i = keys.getIterator(); i.hasNext();) {
                    Key key = (Key) i.next();
                    key.setValue(newValue);
                }
            } else {
                AppLogger.firewall("Unexpected null InstanceScenario");
            }
        }
    }

    /**
     * Flattens the agent scheduler interpolator's keys to `newValue`, for every instance when `ii`
     * is null, otherwise for just that instance.
     */
    protected void changeMachineValue(InstanceInfo ii, int newValue) {
        if (ii == null) {
            // master instance - changes should apply equally to all machines
            Enumeration e;
            // The parameter `ii` is reused as the loop variable, so each pass targets the next
            // instance.
            for (e = scenario.getInstances(); e.hasMoreElements();) {
                ii = (InstanceInfo) e.nextElement();
                InstanceScenario is = scenario.getInstanceScenario(ii);
                if (is != null) {
                    SimpleStaticAgentScheduler as = (SimpleStaticAgentScheduler) is.getProfileScheduler()
                            .getAgentScheduler();
                    Interpolator interpol = as.getInterpolator();
                    KeySet keys = interpol.getKeySet();
                    for (Iterator i = keys.getIterator(); i.hasNext();) {
                        Key key = (Key) i.next();
                        key.setValue(newValue);
                    }
                } else {
                    AppLogger.firewall("Unexpected null InstanceScenario");
                }
            }
        } else {
        	// not master
            InstanceScenario is = scenario.getInstanceScenario(ii);
            if (is != null) {
                SimpleStaticAgentScheduler as = (SimpleStaticAgentScheduler) is.getProfileScheduler().getAgentScheduler();
                Interpolator interpol = as.getInterpolator();
                KeySet keys = interpol.getKeySet();
                for (Iterator i = keys.getIterator(); i.hasNext();) {
                    Key key = (Key) i.next();
                    key.setValue(newValue);
                }
            } else {
                AppLogger.firewall("Unexpected null InstanceScenario");
            }
        }
    }

    /**
     * Returns one Boolean per instance, or one for the master when instance-invariant, then an
     * empty string for the total row. This matches the row count of `getMachinesColumn`.
     */
    protected Object[] getThrottlingAllowedValues() {
        Vector values = new Vector();

        if (!scenario.instanceInvariant()) {
            Enumeration e = scenario.getInstances();
            while (e.hasMoreElements()) {
                AgentSchedulerHpsLimit masterLimit = getMachineHpsLimit((InstanceInfo) e.nextElement());
                values.add(new Boolean(masterLimit.hasLimit()));
            }
        } else {
            AgentSchedulerHpsLimit masterLimit = getMachineHpsLimit(InstanceInfo.createMasterInstance());
            values.add(new Boolean(masterLimit.hasLimit()));
        }

        values.add("");
        return values.toArray();
    }

    /**
     * Row labels for the HPS table: instance names plus total, or the "each machine" and total
     * labels when instance-invariant.
     */
    protected Object[] getMachinesColumn() {
        Object[] machines = null;
        if (!scenario.instanceInvariant()) {
            Vector<String> instNames = new Vector<String>();
            for (Enumeration e = scenario.getInstances(); e.hasMoreElements();) {
                InstanceInfo ii = (InstanceInfo) e.nextElement();
                instNames.add(ii.toString());
            }
            instNames.add(STR_TOTAL);
            machines = instNames.toArray();
        } else {
            machines = new Object[] { STR_EACH_MACHINE, STR_TOTAL };
        }
        return machines;
    }

    /**
     * Instance-invariant mode sums the master's limit and each other instance's limit: a master at
     * 100 plus two others at 100 shows "100" and "300". Otherwise each instance shows its limit or
     * "none". The total is the sum unless any row is "none": 50 and 70 total "120", but 50 and
     * none total "none".
     */
    protected Object[] getMachineHpsLimitValues() {
        int limitSum = 0;
        Vector<String> limitValues = new Vector<String>();

        if (scenario.instanceInvariant()) {
            // one machine only
            AgentSchedulerHpsLimit masterLimit = getMachineHpsLimit(InstanceInfo.createMasterInstance());
            if (masterLimit.hasLimit()) {
                limitSum += masterLimit.getConstantLimit();
            }

            for (Enumeration e = scenario.getInstances(); e.hasMoreElements();) {
                InstanceInfo ii = (InstanceInfo) e.nextElement();
                // The master was already added above, so it is skipped here to avoid counting it
                // twice.
                if (!ii.equals(InstanceInfo.createMasterInstance())) {
                    AgentSchedulerHpsLimit instLimit = getMachineHpsLimit(ii);

                    if (instLimit.hasLimit()) {
                        limitSum += instLimit.getConstantLimit();
                    }
                    // Compares constant limits even when an instance has no limit set, and only
                    // logs; the displayed values are unaffected.
                    if (instLimit.getConstantLimit() != masterLimit.getConstantLimit()) {
                        // kind of a firewall: HPS limit should be the same in all
                        // machines
                        // and should be set from the summary
                        AppLogger.firewall("Master and remote machine HPS limits differ.");
                    }
                }
            }

            // A sum of 0 shows "none" in both rows, including when every configured limit is 0.
            if (limitSum > 0) {
                limitValues.add(String.valueOf(masterLimit.getConstantLimit()));
                limitValues.add(String.valueOf(limitSum));
            } else {
                limitValues.add(STR_NONE);
                limitValues.add(STR_NONE);
            }
        } else {

            // multiple machines
            for (Enumeration e = scenario.getInstances(); e.hasMoreElements();) {
                AgentSchedulerHpsLimit limit = getMachineHpsLimit((InstanceInfo) e.nextElement());
                if (limit.hasLimit()) {
                    limitValues.add(String.valueOf(limit.getConstantLimit()));
                    limitSum += limit.getConstantLimit();
                } else {
                    limitValues.add(STR_NONE);
                }
            }

            // A single "none" row makes the total "none", because the sum would leave out those
            // machines.
            if (limitValues.contains(STR_NONE)) {
                // some machine in the group has the "none" hps limit, so the total
                // is also "none"
                limitValues.add(STR_NONE);
            } else {
                limitValues.add(String.valueOf(limitSum));
            }
        }
        return limitValues.toArray();
    }

    /**
     * In instance-invariant mode the ID is ignored and the master's limit decides. Otherwise the
     * limit is looked up by the given ID.
     */
    protected boolean getAllowHpsThrottling(String instanceId) {
        AgentSchedulerHpsLimit limit = null;
        if (scenario.instanceInvariant()) {
            limit = getMachineHpsLimit(InstanceInfo.createMasterInstance());
        } else {
        	limit = getMachineHpsLimit(instanceId);
        }
        return limit.hasLimit();
    }

    /**
     * Turning throttling on applies the default limit and turning it off removes the limit. In
     * instance-invariant mode every instance changes together to keep them equal.
     */
    protected void setAllowHpsThrottling(String instanceId, Boolean allow) {
        if (scenario.instanceInvariant()) {
            for (Enumeration e = scenario.getInstances(); e.hasMoreElements();) {
                InstanceInfo ii = (InstanceInfo) e.nextElement();
                AgentSchedulerHpsLimit limit = getMachineHpsLimit(ii);
                if (allow) {
                    limit.setDefaultLimit();
                } else {
                    limit.setNoLimit();
                }
            }
        } else {
            AgentSchedulerHpsLimit limit = getMachineHpsLimit(instanceId);
            if (allow) {
                limit.setDefaultLimit();
            } else {
                limit.setNoLimit();
            }
        }
    }

    /**
     * In instance-invariant mode the ID is ignored and every instance gets the new limit.
     * Otherwise only the instance that `scenario.getInstance` returns for the ID changes.
     */
    protected void setMachineHpsLimit(String instanceId, int newValue) {
        if (scenario.instanceInvariant()) {
            for (Enumeration e = scenario.getInstances(); e.hasMoreElements();) {
                InstanceInfo ii = (InstanceInfo) e.nextElement();
                setMachineHpsLimit(ii, newValue);
            }
        } else {
            InstanceInfo ii = scenario.getInstance(instanceId);
            setMachineHpsLimit(ii, newValue);
        }
    }

    /**
     * Writes a constant limit into the instance's agent scheduler. A missing instance scenario is
     * logged and nothing is written.
     */
    private void setMachineHpsLimit(InstanceInfo ii, int limit) {
        InstanceScenario is = scenario.getInstanceScenario(ii);
        if (is != null) {
            SimpleStaticAgentScheduler as = (SimpleStaticAgentScheduler) is.getProfileScheduler().getAgentScheduler();
            as.getAgentSchedulerHpsLimit().setConstantLimit(limit);
        } else {
            AppLogger.firewall("Unexpected null InstanceScenario");
        }
    }

    private AgentSchedulerHpsLimit getMachineHpsLimit(String machineId) {
        return getMachineHpsLimit(scenario.getInstance(machineId));
    }

    /**
     * Returns the limit object held by the instance's agent scheduler, so setters called on it
     * change the scenario. If the instance scenario is missing, it logs and returns a new object
     * the scenario does not hold, and changes made to it are lost.
     */
    private AgentSchedulerHpsLimit getMachineHpsLimit(InstanceInfo ii) {
        AgentSchedulerHpsLimit hpsLimit = new AgentSchedulerHpsLimit();
        InstanceScenario is = scenario.getInstanceScenario(ii);
        if (is != null) {
            SimpleStaticAgentScheduler as = (SimpleStaticAgentScheduler) is.getProfileScheduler().getAgentScheduler();
            hpsLimit = as.getAgentSchedulerHpsLimit();
        } else {
            AppLogger.firewall("Unexpected null InstanceScenario");
        }
        return hpsLimit;
    }

    /**
     * Rebuilds the whole panel from the scenario. Every listener calls this after an edit, so all
     * derived cells, totals and range strings are recomputed. The old models and tables are
     * dropped.
     */
    public void refresh() {
        remove(center);
        init();
        revalidate();
        repaint();
    }

    /**
     * Commits a cell still being edited in the current layout's tables. `stopCellEditing` pushes
     * the editor value into the model, which fires the listener that writes the scenario and
     * refreshes.
     */
    public void apply() {
        if (scenario.getProfileType() == 1) {
            if (directProfTable != null) {
                // force commit current cell
                int row = directProfTable.getSelectedRow();
                int col = directProfTable.getSelectedColumn();
                if ((row >= 0) && (col >= 0)) {
                    // The editor comes from the selected cell. A selection without an active
                    // editor still returns the column's editor, and `stopCellEditing` on it
                    // commits whatever it holds.
                    TableCellEditor ed = directProfTable.getCellEditor(row, col);
                    if (ed != null) {
                        ed.stopCellEditing();
                    }
                }
            }
        } else {
            if (weightedMachTable != null) {
                // force commit current cell
                int row = weightedMachTable.getSelectedRow();
                int col = weightedMachTable.getSelectedColumn();
                if ((row >= 0) && (col >= 0)) {
                    TableCellEditor ed = weightedMachTable.getCellEditor(row, col);
                    if (ed != null) {
                        ed.stopCellEditing();
                    }
                }
            }
            if (weightedProfTable != null) {
                // force commit current cell
                int row = weightedProfTable.getSelectedRow();
                int col = weightedProfTable.getSelectedColumn();
                if ((row >= 0) && (col >= 0)) {
                    TableCellEditor ed = weightedProfTable.getCellEditor(row, col);
                    if (ed != null) {
                        ed.stopCellEditing();
                    }
                }
            }
        }
    }

    /**
     * Returns null unconditionally.
     */
    public String canApply() {
        return null;
    }

    /**
     * Returns the profile weight table from the latest `init`. A refresh replaces it, so callers
     * should fetch it again after edits.
     */
    public JTable getWeightedProfTable() {
        return this.weightedProfTable;
    }

    public JTable getWeightedMachTable() {
        return this.weightedMachTable;
    }

    /**
     * Set only when an `init` built the HPS limit table; otherwise null or left from an earlier
     * build.
     */
    public JTable getHpsLimitTable() {
        return this.hpsLimitTable;
    }
}
