/*
 * Callbacks through which DataChooserControl reads, stores and announces the user's chosen data
 * source names.
 */
package com.ellelia.gui;

import java.util.List;

public interface DataChooserControlUser {

    public List<String> getDataSourceNames();
    
    public void setDataSourceNames(List<String> names);
    
    public void dataSourceChanged();
    
    public boolean allowMultipleDataSources();
}
