/*
 * Holds a list of data source names and joins them with "/" for display; for example, ["a", "b",
 * "c"] gives "a/b/c".
 */
package com.ellelia.data;

import com.ellelia.util.AppLogger;

import java.util.List;

public class DataSourceNameWrapper {
    private List<String> dataSourceNames;

    public DataSourceNameWrapper(List<String> dataSourceNames) {
        this.dataSourceNames = dataSourceNames;
    }

    public String getDisplayName() {
        // A null list is logged and gives an empty result; a null element is appended as "null".
        StringBuilder sb = new StringBuilder();
        if (dataSourceNames != null) {
            for (int i = 0; i < dataSourceNames.size(); i++) {
                String dsName = dataSourceNames.get(i);
                if (i > 0) {
                    sb.append("/");
                }
                sb.append(dsName);
            }
        } else { // should not be null
            AppLogger.firewall("Should not be null");
        }
        return sb.toString();
    }

    public List<String> getDataSourceNames() {
        return dataSourceNames;
    }

    public int size() {
        // Unlike getDisplayName, this throws NullPointerException when the list is null.
        return dataSourceNames.size();
    }

}
