/*
 * Holds the list of data model directories, which stays empty until the setter is called.
 */
package com.ellelia.preferences;

import java.io.File;
import java.util.Collections;
import java.util.List;

public final class DefaultXmlConversionPreferenceProvider implements XmlConversionPreferenceProvider {

    private List<File> _dataModelDirs = Collections.emptyList();

    public DefaultXmlConversionPreferenceProvider() {

    }

    public List<File> getDataModelDirectories() {

        // Callers get a read-only view over the stored list, so later changes to the caller's own
        // list still show through, and a stored null makes this throw NullPointerException.
        return Collections.unmodifiableList(_dataModelDirs);
    }

    public void setDataModelDirectories( List<File> dirs ) {

        _dataModelDirs = dirs;
    }

}
