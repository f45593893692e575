/*
 * Shows each configured profile's weight keys as a pair of table rows and writes edits back. Each
 * profile ID gets a time row and then a weight row, with key cells from column 2 and the width set
 * by the profile with the most keys. getTableValues and getColumnCount read only the scheduler
 * from getProfileScheduler, while apply writes into every scheduler from getProfileSchedulers.
 */
package com.ellelia.simulator.view.table;

import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimpleStaticProfileScheduler;
import com.ellelia.simulator.graph.Interpolator;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.graph.KeySet;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.simulator.view.TimeString;

import java.util.Enumeration;
import java.util.Iterator;

public class WeightedProfilesTableView extends WeightedTableView {
    private static final String STR_TIME = ResourceBundleManager.getString("time");
    private static final String STR_PROFILE = ResourceBundleManager.getString("profile");
    private static final String STR_TIME_VALUE = ResourceBundleManager.getString("time.value");
    private static final String STR_PROFILE_WEIGHT = ResourceBundleManager.getString("profile.weight");

    public WeightedProfilesTableView(Scenario scenario, WeightedScenarioTableView parentView) {
        super(scenario, parentView);
    }

    protected void init() {
        super.init();
    }

    protected Object[][] getTableValues(int rowCount, int colCount) {
        Object[][] tableValues = new Object[rowCount][colCount];

        int entryStartRow = 0;
        SimpleStaticProfileScheduler ps = (SimpleStaticProfileScheduler)scenario.getProfileScheduler();
        // With no profile scheduler the grid stays all null and a firewall message is logged;
        // getColumnCount returns 2 in the same case.
        if (ps != null) {
            // Row pair k belongs to the kth profile ID; getRowCount walks the same ID collection
            // to size the grid.
            for (Iterator profileIter = scenario.getConfiguration().getProfileIDs().iterator();
                 profileIter.hasNext();)
            {
                tableValues[entryStartRow][1] = STR_TIME;
                tableValues[entryStartRow+1][1] = STR_PROFILE_WEIGHT;
                String profileId = (String)profileIter.next();
                tableValues[entryStartRow][0] = profileId;
                KeySet keys = ps.getInterpolator(profileId).getKeySet();

                int colIndex = 2;
                for (Iterator keyIter = keys.getIterator(); keyIter.hasNext();) {
                    Key key = (Key)keyIter.next();
                    tableValues[entryStartRow][colIndex] = new TimeString((int)key.getArg());
                    // As in the machines table, times are cast to whole seconds and weights are
                    // floored, so a weight of 2.99 shows as 2.
                    tableValues[entryStartRow+1][colIndex] = String.valueOf(((int)Math.floor(key.getValue())));

                    colIndex++;
                }
                entryStartRow += 2;
            }
        } else {
            Log.firewallUnexpectedValue(ps);
        }
        return tableValues;
    }

    protected int getRowCount() {
        int rowCount = 0;
        // Counts the IDs by advancing the iterator; three profiles give 6 rows.
        for (Iterator iter = scenario.getConfiguration().getProfileIDs().iterator(); iter.hasNext(); rowCount++) {
            iter.next();
        }
        return rowCount * 2;
    }

    protected int getColumnCount() {
        int maxKeys = 0;
        SimpleStaticProfileScheduler ps = (SimpleStaticProfileScheduler)scenario.getProfileScheduler();
        if (ps != null) {
            for (Iterator profileIter = scenario.getConfiguration().getProfileIDs().iterator();
                 profileIter.hasNext();)
            {
                String profileId = (String)profileIter.next();
                KeySet keys = ps.getInterpolator(profileId).getKeySet();
                if (keys.getKeyCount() > maxKeys) {
                    maxKeys = keys.getKeyCount();
                }
            }
        }
        // Two label columns plus the largest key count; profiles with 4, 1 and 6 keys give 8
        // columns.
        return 2 + maxKeys;
    }

    protected Object[] getColumnNames(int colCount) {
        Object[] columnNames = new Object[colCount];
        columnNames[0] = STR_PROFILE;
        for (int i = 1; i < columnNames.length; i++) {
            columnNames[i] = STR_TIME_VALUE;
        }
        return columnNames;
    }

    public String canApply() {
        return null;
    }

    public void apply() {
        // Each scheduler is rebuilt from the same table rows, so after apply all schedulers hold
        // the same keys for a given profile.
        for (Enumeration schedulers = scenario.getProfileSchedulers(); schedulers.hasMoreElements();) {
             SimpleStaticProfileScheduler ps = (SimpleStaticProfileScheduler)schedulers.nextElement();
            for (Iterator profileIter = scenario.getConfiguration().getProfileIDs().iterator();
                 profileIter.hasNext();)
            {
                String profileID = (String)profileIter.next();
                // A negative row means the profile has no row pair; its keys are left untouched
                // and an error is logged.
                int profileRow = getEntryRow(profileID);
                if (profileRow >= 0) {
                    Interpolator interpol = ps.getInterpolator(profileID);
                    KeySet keys = interpol.getKeySet();
                    // Keys are cleared before the non-blank fields of the row pair are added back
                    // in column order, so an all-blank pair empties the profile's key set.
                    keys.removeAllKeys();
                    for (int col = 2; col < tableModel.getColumnCount(); col++) {
                        DetailsTableField field = getTableField(profileRow, col);
                        if (!field.isBlank()) {
                            long time = field.getTime().getTimeSeconds();
                            int value = field.getValue();
                            keys.addKey(new Key(time, value));
                        }
                    }
                } else {
                    final String NL_ERR = "Profile row not found: ";
                    Log.general().error(NL_ERR + profileID);
                }
            }
        }
    }
}
