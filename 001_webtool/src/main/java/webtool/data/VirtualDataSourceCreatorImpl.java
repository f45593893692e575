package webtool.data;

import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.VirtualDataSourceColumnFilter;
import com.ellelia.data.VirtualDataSourceCreator;
import com.ellelia.data.VirtualDataSourceIndex;
import com.ellelia.data.VirtualDataSourceOwner;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UniqueNameProvider;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import webtool.util.LoadTestStatusIndicator;

/**
 * Holds the ordered writable columns of one virtual data source and tells the
 * VirtualDataSourceOwner found through the branch composition when the list changes. Equality and
 * hash code depend only on the column list.
 */
public class VirtualDataSourceCreatorImpl implements VirtualDataSourceCreator {

    private static final String NL_TEST = "Test ";               // § nls:off

    private static final String NL_WEBTOOL_TOOL_VIRTUALDATASOURCECREATORIMPL   = "webtool.tool.VirtualDataSourceCreatorImpl";   // § nls:off
    private static final String NL_WEBTOOL_SOAP_VIRTUALDATASOURCECREATORIMPL   = "webtool.soap.VirtualDataSourceCreatorImpl";   // § nls:off
    private static final String NL_WEBTOOL_DATA_VIRTUALDATASOURCECREATORIMPL   = "webtool.data.VirtualDataSourceCreatorImpl";   // § nls:off

    private static final int VERSION = 1;

    private List<WritableColumn> _writableColumns = new Vector<WritableColumn>();

    private transient Branch parentBranch;

    public VirtualDataSourceCreatorImpl() {
    }

    public VirtualDataSourceCreatorImpl(Branch parentBranch) {
        this.parentBranch = parentBranch;
    }

    public Branch getParentBranch() {
        return this.parentBranch;
    }

    public void setParentBranch(Branch branch) {
        this.parentBranch = branch;
    }

    public String createUniqueColumnName(String desiredName, List<String> additionalNames, String uniqueSuffixSeparator) {
        return createUniqueColumnName(desiredName, additionalNames, uniqueSuffixSeparator, true);
    }

    public String createUniqueColumnName(String desiredName, List<String> additionalNames, String uniqueSuffixSeparator, boolean usePrefix) {
        // Without an owner the prefix is "Test : ", so a desired name "Total" is checked as "Test
        // : Total".
        String columnName = (usePrefix ? getPrefix() : "") + desiredName;

        // Use all existing DS columns (except standard ones)
        List<String> existingNames = getExistingVirtualDataSourceColumnNames();
        // With an owner, the additional names are appended to the vector the owner returned. With
        // no owner, only the additional names are checked. When both are null, a null list reaches
        // getUniqueName.
        if(existingNames != null && additionalNames != null) {
            existingNames.addAll(additionalNames);
        } else if(additionalNames != null) {
            existingNames = additionalNames;
        }

        columnName = UniqueNameProvider.getUniqueName(columnName, existingNames, uniqueSuffixSeparator);

        return columnName;
    }

    public String createUniqueColumnName(String desiredName, String uniqueSuffixSeparator) {
        return createUniqueColumnName(desiredName, null, uniqueSuffixSeparator);
    }

    public WritableColumn getWritableColumn(int index) {
        return _writableColumns.get(index);
    }

    public void setWritableColumn(WritableColumn value, int index) {
        // Replacing an existing index notifies the owner only when the new value differs, and
        // calls equals on the new value, so it must not be null. An index equal to the size
        // appends. Any larger index is ignored without notice.
        if(_writableColumns.size() > index) {
            Object oldValue = _writableColumns.get(index);
            _writableColumns.set(index, value);
            if(!value.equals(oldValue)) {
                updateOwner();
            }
        } else if(index == _writableColumns.size()) {
            _writableColumns.add(value);
            updateOwner();
        }
    }

    /**
     * The given list is kept as is rather than copied, so later changes to it change this
     * creator's columns. Null clears the current list instead.
     */
    public void setWritableColumns(List<WritableColumn> writableColumns) {
        if(writableColumns != null) {
            _writableColumns = writableColumns;
        } else {
            _writableColumns.clear();
        }
        updateOwner();
    }

    public void addWritableColumn(WritableColumn value) {
        _writableColumns.add(value);
        updateOwner();
    }

    /**
     * Add a writeable column and don't call updateOwner() method.
     * @param value - the writable column to add
     */
    public void addWritableColumnWithoutUpdate(WritableColumn value) {
        _writableColumns.add(value);
    }

    public void removeWritableColumn(int index) {
        _writableColumns.remove(index);
        updateOwner();
    }

    public void removeAllColumns() {
        _writableColumns.clear();
        updateOwner();
    }

    public int getWritableColumnSize() {
        return _writableColumns.size();
    }

    /**
     *
     * @return The prefix as determined by the parent Branch that
     * implements VirtualDataSourceOwner, or "Test : " if there is none.
     */
    public String getPrefix() {
        return getPrefix(false);
    }

    /**
     *
     * @return The prefix as determined by the parent Branch that
     * implements VirtualDataSourceOwner, or "Test : " if there is none.
     * Prefix safe for parsing the VDS header into
     * Data Source and Column name.
     */
    public String getSafePrefix(){
        return getPrefix(true);
    }

    /**
     * Without an owner in the branch composition, the "Test : " default is returned and a firewall
     * entry is logged. getIndex, updateOwner and getExistingVirtualDataSourceColumnNames follow
     * the same pattern.
     */
    public String getPrefix(boolean safeVirtCheck){
        String prefix = NL_TEST + ":" + ' ';                     // § nls:off
        VirtualDataSourceOwner owner = (VirtualDataSourceOwner)BranchUtil.getBranch(this, VirtualDataSourceOwner.class);
        if(owner != null){
            if (safeVirtCheck){
                prefix = owner.getSafePrefix(this);
            } else {
                prefix = owner.getPrefix(this);
            }
        } else {
            AppLogger.firewall(""); // § nls:off
        }
        return prefix;
    }

    /**
     *
     *
     * @return If there is an owner in the branch composition, the index the owner assigns to this creator,
     * otherwise null.
     */
    protected VirtualDataSourceIndex getIndex() {
        VirtualDataSourceIndex index = null;
        VirtualDataSourceOwner owner = (VirtualDataSourceOwner)BranchUtil.getBranch(this, VirtualDataSourceOwner.class);
        if(owner != null){
            index = owner.getIndex(this);
        } else {
            AppLogger.firewall(""); // § nls:off
        }
        return index;
    }

    /**
     * With excludeStandardDSColumns set, every column not in custom name mode is skipped, test
     * variable columns included. A filter that rejects this creator yields an empty vector.
     */
    private Vector<String> getColumnNames(boolean excludeStandardDSColumns, VirtualDataSourceColumnFilter filter){
        Vector<String> vec = new Vector<String>();

        if(filter == null || filter.acceptsColumns(this)){
            for(WritableColumn col : _writableColumns){
                if (excludeStandardDSColumns && col.getMode() != WritableColumn.useCustomName ){
                    continue;
                }

                // Fetch all column names from the writable column object
                vec.addAll(col.getColumnNames());
            }
        }

        return vec;
    }

    /**
     *
     * @param filter Object that determines whether columns should be included or not.
     * @return a list of all DS columns associated with the VDS.
     */
    public Vector<String> getColumnNames (VirtualDataSourceColumnFilter filter){
        return getColumnNames(false, filter);
    }

    /**
     *
     * @param filter Object that determines whether columns should be included or not.
     * @return a list of the columns associated with the VDS that use a custom column name
     */
    public Vector<String> getColumnNamesExcludingDataSource(VirtualDataSourceColumnFilter filter){
        return getColumnNames(true, filter);

    }

    /**
     * The iterator walks the live list, not a copy.
     */
    public Iterator<WritableColumn> getWritableColumns() {
        return _writableColumns.iterator();
    }

    public boolean isActive() {
        if(_writableColumns.size() > 0) {
            return true;
        }
        return false;
    }

    public void updateOwner() {
        VirtualDataSourceOwner owner = (VirtualDataSourceOwner)BranchUtil.getBranch(this, VirtualDataSourceOwner.class);
        if(owner != null){
            owner.updateVirtualDataSource(this, owner.getIndex(this));
        } else {
            AppLogger.firewall(""); // § nls:off
        }
    }

    /**
     * Get the existing non standard DS columns from the owner.
     * @return An existing list of non standard DS columns, or null if there is no owner.
     */
    public Vector<String> getExistingVirtualDataSourceColumnNames() {
        Vector<String> ret = null;
        VirtualDataSourceOwner owner = (VirtualDataSourceOwner)BranchUtil.getBranch(this, VirtualDataSourceOwner.class);
        if(owner != null){
            // The owner is always asked for lastIndex, never for this creator's own index.
            ret = owner.getNonStandardDataSourceColumns(VirtualDataSourceIndex.lastIndex);
        } else {
            AppLogger.firewall(""); // § nls:off
        }
        return ret;
    }

    /**
     * Objects other than WritableColumn are ignored, and the owner is not notified.
     */
    public void add(Object obj) {
        if (obj instanceof WritableColumn) {
            _writableColumns.add((WritableColumn) obj);
        }
    }

    public boolean equals(Object obj) {
        if( !(obj instanceof VirtualDataSourceCreatorImpl)) {
            return false;
        }

        VirtualDataSourceCreatorImpl other = (VirtualDataSourceCreatorImpl) obj;
        return Util.equals(_writableColumns, other._writableColumns);
    }

    public int hashCode() {
        return _writableColumns.hashCode();
    }

    /**
     * Write value through BatchContext and, unless load testing, to the
     * resolved data source as well.
     *
     * @param bc            Handle to BatchContext
     * @param dataSourceName The expected data source name property
     * @param columnName     Table column name for data write request
     * @param value          New value
     */
    public void writeValue(BatchContext bc, String dataSourceName, String columnName, String value)
            throws DataSourceException {
        // The BatchContext always receives the value. The data source itself is written only
        // outside load testing and only if the name resolves.
        bc.writeValue(dataSourceName, columnName, value);
        // Don't write to the data source itself while load testing.
        if (!LoadTestStatusIndicator.isLoadTesting()){
            DataSource ds = bc.resolveDataSource(dataSourceName);
            if(ds != null) {
                ds.writeValue(columnName, value);
            }
        }
    }

    /**
     * Layout is int version, class name, then writeExternal's byte version, column count and each
     * column. readFrom and readExternal consume it in this order.
     */
    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeIntVersion(VERSION);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    protected void writeExternal(SerializationOutput out) throws IOException {
        // This must stay equal to VERSION, because readExternal rejects every other byte version.
        out.writeByteVersion(1);
        int size = _writableColumns.size();
        out.writeInt(size, "writableColumnsSize");
        if (size > 0) {
            for(int i = 0; i < size; i++) {
                WritableColumn column = _writableColumns.get(i);
                column.writeOn(out);
            }
        }
    }

    public static VirtualDataSourceCreatorImpl readFrom(SerializationInput in, Branch parentBranch) throws IOException, ClassNotFoundException {
        in.startClass();
        int tver = in.readIntVersion();
        if(tver != VERSION){
            throw new UnsupportedVersion(tver);
        }
        String name = in.readClassName();
        // Class names under the webtool.tool and webtool.soap packages are read as this class, so
        // streams carrying them still load.
        if(NL_WEBTOOL_TOOL_VIRTUALDATASOURCECREATORIMPL.equals(name) || NL_WEBTOOL_SOAP_VIRTUALDATASOURCECREATORIMPL.equals(name)){
            name = NL_WEBTOOL_DATA_VIRTUALDATASOURCECREATORIMPL;
        }
        VirtualDataSourceCreatorImpl value;
        try {
            // The class is taken from the stream, so a subclass name yields that subclass. A name
            // that is not a VirtualDataSourceCreatorImpl fails the cast with ClassCastException.
            Class<?> valueClass = Class.forName(name);
            value = (VirtualDataSourceCreatorImpl)valueClass.newInstance();
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
        // The parent branch is transient and not in the stream, so the caller supplies it here
        // before the columns are read.
        value.parentBranch = parentBranch;
        value.readExternal(in);
        in.endClass();
        return value;
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        // Only byte version 1 is accepted, so the default branch below never runs with any other
        // value.
        if(version > VERSION || version < VERSION){
            throw new UnsupportedVersion(version);
        }
        switch(version){
            default:
            case VERSION:
                int size = in.readInt("writableColumnsSize");
                for(int i = 0; i < size; i++){
                    // Columns are appended to the fresh instance's list without calling
                    // updateOwner.
                    _writableColumns.add(WritableColumn.readFrom(in));
                }
                break;
        }
    }
}
