/*
 * Base class for data source implementations. It holds the current Data (column names), a name,
 * optional advanced options, a parent branch that is not persisted, and an LRU cache of positions
 * found by criteria matching. Serialization goes through writeOn, which writes a wrapper of class
 * version 1 and the class name before writeExternal. readFrom reads that wrapper, creates the
 * named class by reflection, sets the parent and then calls readExternal. readExternal stores the
 * format version in a static field that readColumnNames consults, so it must run before any column
 * names are read.
 */
package com.ellelia.data;

import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.util.Branch;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.criteria.CriteriaExpression;
import com.ellelia.util.criteria.CriteriaParser;
import com.ellelia.util.criteria.CriteriaParserFactory;
import com.ellelia.util.criteria.EvaluationContext;
import com.ellelia.util.criteria.StringValue;
import com.ellelia.util.resources.ResourceElement;

import java.io.IOException;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DataSourceImpl
implements Branch, ReadyProvider, ResourceElement
{
    protected static final String NL_CONFIGURATION1 = "<Configuration>";
    protected static final String NL_CONFIGURATION2 = "</Configuration>";
    protected static final String NL_RESOURCE1 = "<Resource>";
    protected static final String NL_RESOURCE2 = "</Resource>";

    /**
     * Format version written by writeExternal; readExternal accepts 1 through this value.
     */
    private static final int VERSION = 4;
    /**
     * Static, so it holds the format version last read by any instance's readExternal, shared by
     * all instances.
     */
    private static int version;

    protected Data data;
    protected String dataSourceName;
    // Options that can affect the positioning algorithm in implementations of this
    // class.
    protected AdvancedOptions advancedOptions;

    // Note: this field is not persisted.
    protected transient Branch parentBranch;

    /**
     * Maps a key built from the requested column values to the position found for them; every
     * access is synchronized on the cache itself.
     */
    protected final LRUCache cache = new LRUCache();


    public abstract String getType();

    protected abstract Data readData(RowSpecifier specifier)
        throws DataSourceException;

    public Data getCurrentData() {
        return this.data;
    }

    /**
      *  Returns a list of column names.  Null is returned if no column is found.
      */
    public List<String> getColumnNames() {
        if (data != null) {
            return data.getColumnNames();
        }
        return null;
    }

    /**
     * Get columns that can be used to correlate results from other data sources.
     */
    public List<String> getCorrelationColumnNames() throws DataSourceException {
        // Default implementation: all columns.  Subclasses may restrict the list.
        return getColumnNames();
    }

    protected void setCurrentData(Data data) {
        this.data = data;
        // Cached positions belong to the previous data, so they are dropped whenever the data is
        // replaced.
        synchronized (cache) {
            cache.clear();
        }
    }

    protected void setDataSourceName(String name) {
        this.dataSourceName = name;
    }

    protected boolean allowTransfer() {
        return false;
    }

    public void setParentBranch(Branch parent) {
        parentBranch = parent;
    }

    /**
     * Gets the parent branch. Implements the Branch interface.
     * @return the parent branch, or null if there is none
     */
    public Branch getParentBranch() {
        return this.parentBranch;
    }

    public abstract DataSourceImpl createCopy();


    protected void writeColumnNames(Data data, SerializationOutput out)
        throws IOException
    {
        // The flag comes first so readColumnNames can return null without reading any names when
        // no data was written.
        out.writeBoolean(data != null, "data");
        if (data != null) {
            FileUtil.writeUTF(out, data.getColumnNames(), "columnName");
        }
    }

    protected Data readColumnNames(SerializationInput in)
        throws IOException
    {
        return readColumnNames(new Data(), in);
    }

    /**
     * Returns null and leaves this.data untouched when the flag is false. Otherwise it appends the
     * names to the given Data, or to a new one if null, so existing columns stay. The result then
     * becomes the current data and the cache is cleared.
     */
    protected Data readColumnNames(Data data, SerializationInput in)
        throws IOException
    {
        if (in.readBoolean("data")) {

            if (data == null) {
                data = new Data();
            }

            // Versions after 3 read the whole name list in one call. Older ones read a count
            // first: a byte in version 1, an int in versions 2 and 3. For example, version 2 with
            // a count of 3 reads an int and then three names.
            if (version > 3) {
                // More recent data file.
                ArrayList<String> names = new ArrayList<String>();
                FileUtil.readUTF(in, "columnName", names);
                for (String name : names) {
                    data.addColumn(name);
                }
            } else {
                // Backward compatibility : Version 1, 2, or 3.
                int namesSize;
                if (version == 1) {
                    namesSize = in.readByte("namesSize");
                } else {
                    namesSize = in.readInt("namesSize");
                }
                // A zero or negative count reads no names; null names use up a count but are not
                // added.
                while (namesSize > 0) {
                    String column = FileUtil.readUTF(in, "name");
                    if (column != null) {
                        data.addColumn(column);
                    }
                    namesSize--;
                } // while
            }

            this.data = data;
            synchronized (cache) {
                cache.clear();
            }

            return data;

        }

        return null;
    }

    protected void writeExternal(SerializationOutput out)
        throws IOException
    {
        // The layout written here is the version 4 layout: options flag, then the options when
        // present.
        out.writeByteVersion(VERSION);
        out.writeBoolean(advancedOptions != null, "advancedOptions");
        if (advancedOptions != null) {
            advancedOptions.writeOn(out);
        }
    }

    /**
     * Final so the wrapper layout stays fixed; subclasses add their fields by overriding
     * writeExternal.
     */
    public final void writeOn(SerializationOutput out)
        throws IOException
    {
        out.startClass(this);
        out.writeByteVersion(1);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    protected void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        version = in.readByteVersion();

        // Values outside 1 to VERSION are rejected before the switch.
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }

        switch (version) {

            case 1:
            case 2:
                // Previous version.  Do nothing (keep the version number).
                break;

            case 3:
            case 4:
                // Only versions 3 and 4 carry the options flag; for older versions advancedOptions
                // keeps whatever value it already had.
                if (in.readBoolean("advancedOptions")) {
                    advancedOptions = AdvancedOptions.readFrom(in);
                }
                break;

            default:
                throw new UnsupportedVersion(version);
        }
    }

    public static DataSourceImpl readFrom(SerializationInput in, Branch parentBranch)
        throws IOException, ClassNotFoundException
    {
        in.startClass();

        // This wrapper version is separate from VERSION, and only 1 is accepted.
        int v = in.readByteVersion();
        if (v != 1) {
            throw new UnsupportedVersion(v);
        }

        String className = in.readClassName();
        DataSourceImpl impl;

        try {
            // Needs an accessible no-argument constructor. ClassNotFoundException propagates to
            // the caller, and instantiation or access failures become an IOException with only the
            // message. A class that is not a DataSourceImpl fails the cast.
            impl = (DataSourceImpl)Class.forName(className).newInstance();
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }

        // The parent is set before readExternal so subclass reading code can use it.
        impl.parentBranch = parentBranch;
        impl.readExternal(in);

        in.endClass();

        return impl;
    }

    /**
     * Ready only when data exists and has at least one column.
     */
    public boolean isReady() {
        if (data != null && data.getColumnCount() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns the primitive data sources that this corresponds to.  Returns
     * null if the concept does not apply.
     */
    protected Collection<DataSource> getPrimitiveDataSources() {
        return null;
    }

    /**
     * Whether to show the data source row panel.
     */
    protected boolean enableRowPanel() {
        return true;
    }

    /**
     * Creates a data row from the passed parameters.
     */
    protected DataRow createDataRow(DataSource source, int row) {
        return new DataRow(source, row);
    }

    public DataSourcePosition createDataSourcePosition(DataSource source) {
        // A multi-row position is used only when options exist and request it.
        if (advancedOptions != null && advancedOptions.doMultiRow()) {
            return new MultiRowDataSourcePosition(source);
        }
        return new DataSourcePosition(source);
    }


    // Advanced options (versions 3 and up).

    /**
     * Does not create the instance if it doesn't exist.
     */
    AdvancedOptions getAdvancedOptions() {
        return advancedOptions;
    }

    void setAdvancedOptions(AdvancedOptions advancedOptions) {
        this.advancedOptions = advancedOptions;
    }

    /**
     * Returns an options instance to modify.
     */
    AdvancedOptions createAdvancedOptions() {
        // A null options object, or one rejected by acceptAdvancedOptions, is replaced by a new
        // plain AdvancedOptions and the old one is discarded. An accepted instance is returned as
        // is, so the caller edits the stored object.
        if (!acceptAdvancedOptions(advancedOptions)) {
            // In case the subclass requires specific advanced options.
            advancedOptions = new AdvancedOptions();
        }
        return advancedOptions;
    }

    /**
     * Can be overridden by subclasses.
     * Used to indicate whether the subclass can work with the
     * advanced options passed in.
     */
    boolean acceptAdvancedOptions(AdvancedOptions advancedOptions) {
        // The check is by exact class, so by default any subclass of AdvancedOptions is rejected.
        if (advancedOptions != null &&
            advancedOptions.getClass().equals(AdvancedOptions.class)) {
            return true;
        }
        return false;
    }

    void doLastPosition() {
        // Default no-op.
    }


    public boolean isDbDataSourceImpl() {
        return false;
    }

    /**
     * Defaults to no-op.
     */
    public void writeConfiguration(Writer out, WriteContext wc, DataSource specifier)
        throws IOException
    {
    }



    /**
     * Finds the position where the current data's row matches the given values.
     * The current position is unchanged.
     */
    public DataSourcePosition getPositionMatching(DataSource source,
                                                  Map<String,String> values,
                                                  CriteriaParserFactory parserFactory)
        throws DataSourceException
    {
        // Cache it by the map
        Set<Map.Entry<String,String>> set = values.entrySet();
        // The key comes from the whole entry set. A cache hit returns the stored position. A miss
        // starts matching from a fresh position, so the source's own position is not moved.
        String key = LRUCache.getKey(set);
        DataSourcePosition pos = cache.get(key);

        if (pos != null) {
            return pos;
        }
        return matchToCriteria(source, createDataSourcePosition(source), values, parserFactory, key);
    }

    protected DataSourcePosition matchToCriteria(DataSource source,
                                              DataSourcePosition pos,
                                              Map<String,String> values,
                                              CriteriaParserFactory parserFactory,
                                              String key) throws DataSourceException {

        // A row matches only if every requested entry matches. The value at the position for that
        // column is parsed as a criteria expression and evaluated against the requested value. The
        // first failing entry stops the check for that row. A parse error is logged and counts as
        // no match. An empty map never matches, because match stays false on each row.
        boolean match;

        do {
            match = false;

            for (Map.Entry<String,String> entry : values.entrySet())
            {
                String dsValue = getDataSourcePositionKey(pos, entry.getKey());
                String entryValue = entry.getValue();
                try {
                    CriteriaParser parser = parserFactory.createParser(dsValue);
                    CriteriaExpression expr = parser.parse().getExpression();

                    match = expr.evaluate(new EvaluationContext(new StringValue(entryValue)));
                } catch (ParseException pe) {
                    match = false;
                    Logger.getLogger().warn(pe);
                }
                if (!match) {
                    break;
                }
            }

            // Before the match is stored, the cache's maximum size is set to the source's current
            // row count.
            if (match) {
                synchronized (cache) {
                    cache.setMaxSize(source.getRowCount());
                    cache.put(key, pos);
                }
                break;
            }

        } while (pos.advance());

        // Null means advance() ran out of positions with no row matching.
        return (match ? pos : null);
    }

    /**
     * Hook that lets subclasses change how a column's value is read at a position; the default
     * reads it straight from the position.
     */
    protected String getDataSourcePositionKey(DataSourcePosition pos, String key)
        throws DataSourceException
    {
        return pos.getValue(key);
    }

}
