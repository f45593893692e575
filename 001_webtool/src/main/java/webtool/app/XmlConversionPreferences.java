/*
 * Stores the XML conversion preferences, currently only the list of data model directories. The
 * list is kept in a default provider object that handles the getters and setters. For
 * serialization, the directories are written as absolute path strings after an int version, and
 * when read back the paths are turned into File objects again.
 */
package webtool.app;

import com.ellelia.file.FilePathUtil;
import com.ellelia.preferences.DefaultXmlConversionPreferenceProvider;
import com.ellelia.preferences.XmlConversionPreferenceProvider;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the XML conversion preferences.
 */
public final class XmlConversionPreferences
    implements ParasoftExternalizable, XmlConversionPreferenceProvider {

    private static final int VERSION = 1;

    // Backing store for the preference values.
    private DefaultXmlConversionPreferenceProvider _provider =
        new DefaultXmlConversionPreferenceProvider();

    @Override
    public List<File> getDataModelDirectories() {
        return _provider.getDataModelDirectories();
    }

    @Override
    public void setDataModelDirectories(final List<File> dirs) {
        _provider.setDataModelDirectories(dirs);
    }

    /**
     * Directories are written as absolute paths, so relative entries are resolved at write time
     * and read back in resolved form.
     */
    @Override
    public void writeExternal(final SerializationOutput out) throws IOException {
        out.writeIntVersion(VERSION);

        out.writeString(
                FilePathUtil.convertFilesToAbsolutePaths(
                        this.getDataModelDirectories()),
                "dataModelDirectories");
    }

    @Override
    public void readExternal(final SerializationInput in) throws IOException,
            ClassNotFoundException {

        final int version = in.readIntVersion();

        // Only version 1 is accepted; any other value throws before anything else is read. As a
        // result, the check below always passes for data that reaches it.
        if (version > VERSION || version < VERSION) {
            throw new UnsupportedVersion(version);
        }

        if (version >= VERSION) {
            final List<String> dataModelDirPaths = new ArrayList<String>();
            // The serializer fills the list passed in with the stored path strings.
            in.readString("dataModelDirectories", dataModelDirPaths);
            _provider.setDataModelDirectories(FilePathUtil
                    .convertPathsToFiles(dataModelDirPaths));
        }
    }

}
