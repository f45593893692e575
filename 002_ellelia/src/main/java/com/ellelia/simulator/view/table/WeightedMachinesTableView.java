/*
 * Shows, for each machine, the time and value keys of its agent scheduler's interpolator as a pair
 * of table rows, and writes edited rows back as keys. init picks the machine list: every
 * configured instance, or a single master instance when the scenario is instance-invariant.
 * getRowCount, getColumnCount and getTableValues all size and fill the grid from that list. Row 2k
 * holds the machine name and the key times, row 2k+1 holds the key values, and key cells start at
 * column 2.
 */
package com.ellelia.simulator.view.table;

import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.InstanceScenario;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimpleStaticAgentScheduler;
import com.ellelia.simulator.graph.Interpolator;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.graph.KeySet;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.simulator.view.TimeString;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class WeightedMachinesTableView extends WeightedTableView {

    private static final String STR_MACHINE = ResourceBundleManager.getString("machine");
    private static final String STR_TIME_VALUE = ResourceBundleManager.getString("time.value");
    private static final String STR_TIME = ResourceBundleManager.getString("time");
    private static final String STR_EACH_MACHINE = ResourceBundleManager.getString("each.machine");

    /**
     * Filled by init; its order fixes the order of the row pairs in the table.
     */
    protected Vector /*<InstanceInfo>*/ machines;

    public WeightedMachinesTableView(Scenario scenario, WeightedScenarioTableView parentView) {
        super(scenario, parentView);
    }

    protected void init() {
        machines = new Vector();

        if (!scenario.instanceInvariant()) {
            for (Enumeration instanceEnum = scenario.getConfiguration().getInstances(); instanceEnum.hasMoreElements();) {
                InstanceInfo ii = (InstanceInfo)instanceEnum.nextElement();
                machines.add(ii);
            }
        } else {
            machines.add(InstanceInfo.createMasterInstance());
        }
        // Runs last so that machines is already set for the row, column and value methods, which
        // all read it.
        super.init();
    }

    /**
     * The width is two label columns plus the largest key count over all machines; machines
     * holding 3 and 5 keys give 7 columns, and the shorter pair leaves its last two cells null.
     */
    protected int getColumnCount() {
        int maxKeys = 0;
        for (Iterator machineIter = machines.iterator(); machineIter.hasNext();) {
            InstanceInfo ii = (InstanceInfo)machineIter.next();
            InstanceScenario is = scenario.getInstanceScenario(ii);
            if (is != null) {
                SimpleStaticAgentScheduler as = (SimpleStaticAgentScheduler)is.getAgentScheduler();
                Interpolator interpol = as.getInterpolator();
                int curKeys = interpol.getKeySet().getKeyCount();
                maxKeys = (maxKeys > curKeys)? maxKeys : curKeys;
            } else {
                Log.firewall("Unexpected value");
            }
        }
        return 2 + maxKeys;
    }

    protected Object[] getColumnNames(int colCount) {
        Object[] columnNames = new Object[colCount];
        columnNames[0] = STR_MACHINE;
        for (int i = 1; i < columnNames.length; i++) {
            columnNames[i] = STR_TIME_VALUE;
        }
        return columnNames;
    }

    protected int getRowCount() {
        return machines.size() * 2;
    }

    protected Object[][] getTableValues(int rowCount, int colCount) {
        Object[][] tableValues = new Object[rowCount][colCount];
        int entryStartRow = 0;
        for (Iterator machineIter = machines.iterator(); machineIter.hasNext();) {
            InstanceInfo ii = (InstanceInfo)machineIter.next();
            if (!scenario.instanceInvariant()) {
                tableValues[entryStartRow][0] = ii.toString();
            } else {
                tableValues[entryStartRow][0] = STR_EACH_MACHINE;
            }
            tableValues[entryStartRow][1] = STR_TIME;
            // The value row's label is the controlled parameter name taken from the scenario
            // view's own parent view.
            tableValues[entryStartRow+1][1] = parentView.getParentView().getControlledParamName();
            InstanceScenario is = scenario.getInstanceScenario(ii);
            if (is != null) {
                SimpleStaticAgentScheduler as = (SimpleStaticAgentScheduler)is.getAgentScheduler();
                KeySet keys = as.getInterpolator().getKeySet();
                int colIndex = 2;
                for (Iterator keyIter = keys.getIterator(); keyIter.hasNext();) {
                    Key key = (Key)keyIter.next();
                    // Times are cast to whole seconds for TimeString and values are floored, so a
                    // key at 90.7 with value 3.9 shows as TimeString(90) over "3".
                    tableValues[entryStartRow][colIndex] = new TimeString((int)key.getArg());
                    tableValues[entryStartRow+1][colIndex] = String.valueOf(((int)Math.floor(key.getValue())));

                    colIndex++;
                }
            } else {
                Log.firewall("Unexpected value");
            }
            entryStartRow += 2;   //row number to start putting next machine data
        }
        return tableValues;
    }

    public String canApply() {
        // Null means no objection; the scenario view asks the profiles view only when this returns
        // null.
        return null;
    }

    public void apply() {
        // Iterates the scenario's instances rather than the machines list; in instance-invariant
        // mode every instance reads the shared each-machine row and so receives the same keys.
        for (Enumeration instances = scenario.getInstances(); instances.hasMoreElements();) {
            InstanceInfo ii = (InstanceInfo)instances.nextElement();

            // -1 marks a row that was not found; that instance is logged as an error and its keys
            // stay as they were.
            int machineRow = -1;
            if (scenario.instanceInvariant()) {
                machineRow = getEntryRow(STR_EACH_MACHINE);
            } else {
                machineRow = getEntryRow(ii.toString());
            }
            if (machineRow >= 0) {
                InstanceScenario is = scenario.getInstanceScenario(ii);
                if (is != null) {
                    SimpleStaticAgentScheduler sas = (SimpleStaticAgentScheduler)is.getAgentScheduler();
                    KeySet keys = sas.getInterpolator().getKeySet();
                    // Existing keys are dropped first, so a row whose cells are all blank leaves
                    // the key set empty; the remaining fields are added in column order.
                    keys.removeAllKeys();
                    for (int col = 2; col < tableModel.getColumnCount(); col++) {
                        DetailsTableField field = getTableField(machineRow, col);
                        if (!field.isBlank()) {
                            long time = field.getTime().getTimeSeconds();
                            int value = field.getValue();
                            keys.addKey(new Key(time, value));
                        }
                    }
                } else {
                    Log.firewall("Unexpected value");
                }
            } else {
                final String NL_ERR = "Machine row not found: ";
                Log.general().error(NL_ERR + ii.toString());
            }
        }
    }
}
