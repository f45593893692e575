package webtool.tool;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataSourceNameChangeListener;
import com.ellelia.data.DataSourceUserVisitor;
import com.ellelia.data.DataSourceUtil;
import com.ellelia.data.DataValue;
import com.ellelia.data.FileDataValue;
import com.ellelia.file.FileUtil;
import com.ellelia.tool.IBatchContext;
import com.ellelia.tool.SingleToolProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolInputWrapper;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import webtool.app.WebtoolConstants;
import webtool.site.NamedReference;
import webtool.site.SourceProvider;
import webtool.site.WebItemReference;

/**
 * Usable that allows selecting some input from a column from a data source
 */
public class InputUsableDataSource implements Branch,
                                               DataSourceNameChangeListener,
                                               SourceProvider,
                                               ToolUsable
{
    /**
     * Only this version is readable. A change to writeExternal needs a new number and a new case
     * in readExternal.
     */
    private static final int VERSION = 1;

    private Branch _parentBranch;

    /** The column name */
    private String _columnName;

    /**
     * Default constructor
     */
    public InputUsableDataSource()
    {
    }

    /**
     * Constructor
     *
     * @param parent The parent branch
     */
    public InputUsableDataSource(Branch parent)
    {
        this._parentBranch = parent;
    }

    /**
     * Gets the column name
     *
     * @return the name of the column
     */
    public String getColumnName()
    {
        return this._columnName;
    }

    /**
     * Sets the column name
     *
     * @param columnName The name of the column
     */
    public void setColumnName(final String columnName)
    {
        this._columnName = columnName;
    }

    /**
     * Gets the input stream
     *
     * @param batchContext The batch context
     *
     * @return The input stream, or null if the columnName cannot be used
     *
     * @throws IOException If there is an I/O error
     */
    public InputStream getInputStream(final IBatchContext batchContext) throws IOException
    {
        // Without a batch context an empty stream is returned, never null.
        if (batchContext == null)
            return new ByteArrayInputStream(new byte[]{});

        InputStream stream = null;
        try {
            // A missing column name is filled in from the tool's first column and kept, so it is
            // written out on the next save. It stays null, and is retried, if no column is found.
            if (this._columnName == null)
                this._columnName = this.getFirstColumnName();
            final DataValue dv = batchContext.getDataSourceValue(this._columnName);
            // A file value is streamed from the file. Any other non-null value is encoded with the
            // platform default charset. A null value returns null.
            if (dv instanceof FileDataValue)
                stream = new FileInputStream(((FileDataValue)dv).getValueAsFile());
            else if (dv != null)
                stream = new ByteArrayInputStream(dv.getValueAsString().getBytes());
        } catch (DataSourceException dse) {
            // A data source failure is logged and yields null. IOException from opening a file
            // still propagates.
            AppLogger.logException(dse);
        }

        return stream;
    }

    /**
     * Gets the reader
     *
     * @param batchContext The batch context
     *
     * @return The reader, or null if the columnName cannot be used
     *
     * @throws IOException If there is an I/O error
     */
    public Reader getReader(final IBatchContext batchContext) throws IOException
    {
        // Without a batch context an empty reader is returned, never null.
        if (batchContext == null)
            return new StringReader(""); //$NON-NLS-1$

        Reader reader = null;
        try {
            if (this._columnName == null)
                this._columnName = this.getFirstColumnName();
            final DataValue dv = batchContext.getDataSourceValue(this._columnName);
            // Same branching as getInputStream; FileReader reads with the platform default
            // charset.
            if (dv instanceof FileDataValue)
                reader = new FileReader(((FileDataValue)dv).getValueAsFile());
            else if (dv != null)
                reader = new StringReader(dv.getValueAsString());
        } catch (DataSourceException dse) {
            AppLogger.logException(dse);
        }
        return reader;
    }

    /**
     * Writes this object to the given output stream
     *
     * @param out The stream on which to write the data
     * @param externalName The external name of the serialized data
     *
     * @throws IOException If a serialization exception occurs
     */
    protected void writeExternal(SerializationOutput out, String externalName) throws IOException
    {
        out.writeByteVersion(VERSION);
        FileUtil.writeUTF(out, this._columnName, "columnName"); //$NON-NLS-1$
    }

    /**
     * Writes this object to the given output stream
     *
     * @param out The stream on which to write the data
     *
     * @throws IOException If a serialization exception occurs
     */
    public void writeOn(SerializationOutput out) throws IOException
    {
        this.writeOn(out, null);
    }

    /**
     * Writes this object to the given output stream
     *
     * @param out The stream on which to write the data
     * @param externalName The external name of the serialized data
     *
     * @throws IOException If a serialization exception occurs
     */
    public void writeOn(SerializationOutput out, String externalName) throws IOException
    {
        out.startClass(this);
        out.writeClassName();

        this.writeExternal(out, externalName);

        out.endClass();
    }

    /**
     * Reads this object from the given input stream
     *
     * @param in The stream from which to read the data
     * @param externalName The external name of the serialized data
     *
     * @throws IOException If an I/O error occurs
     * @throws ClassNotFoundException If a particular class cannot be found
     */
    protected void readExternal(SerializationInput in, String externalName) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        // Only version 1 exists; any other byte throws UnsupportedVersion.
        switch (version) {
            case VERSION:
                this._columnName = FileUtil.readUTF(in, "columnName"); //$NON-NLS-1$
                break;
            default:
                throw new UnsupportedVersion(version);
        }
    }

    /**
     * Reads this object from the given input stream
     *
     * @param in The stream from which to read the data
     * @param parent The parent branch
     *
     * @return The read object
     *
     * @throws IOException If an I/O error occurs
     * @throws ClassNotFoundException If a particular class cannot be found
     */
    public static InputUsableDataSource readFrom(SerializationInput in, Branch parent)
    throws IOException, ClassNotFoundException
    {
        return readFrom(in, parent, null);
    }

    /**
     * Reads this object from the given input stream
     *
     * @param in The stream from which to read the data
     * @param parent The parent branch
     * @param externalName The external name of the serialized data
     *
     * @return The read object
     *
     * @throws IOException If an I/O error occurs
     * @throws ClassNotFoundException If a particular class cannot be found
     */
    public static InputUsableDataSource readFrom(SerializationInput in, Branch parent, String externalName)
    throws IOException, ClassNotFoundException
    {
        String className;
        InputUsableDataSource dataSource;

        in.startClass();
        className = in.readClassName();
        try {
            dataSource = (InputUsableDataSource)Class.forName(className).newInstance();
            // The parent is set before the fields are read, as in InputUsable.readFrom.
            dataSource._parentBranch = parent;
            dataSource.readExternal(in, externalName);
        } catch (InstantiationException e) {
            throw new IOException(e);
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }

        in.endClass();

        return dataSource;
    }

    /* (non-Javadoc)
     * @see com.ellelia.util.Branch#getParentBranch()
     */
    public Branch getParentBranch()
    {
        return this._parentBranch;
    }

    /* (non-Javadoc)
     * @see com.ellelia.tool.ToolUsable#getKeyValue(char)
     */
    public String getKeyValue(char key)
    {
        // This input has no key values, specific object or file aliasing; these return null, null
        // and false.
        return null;
    }

    /* (non-Javadoc)
     * @see com.ellelia.tool.ToolUsable#getSpecific()
     */
    public Object getSpecific()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see webtool.site.SourceProvider#getSourceReference()
     */
    public WebItemReference getSourceReference() {
        return new NamedReference(WebtoolConstants.get("data.source.input")); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.ellelia.tool.ToolUsable#setFileAliasing(boolean)
     */
    public boolean setFileAliasing(final boolean arg)
    {
        return false;
    }

    /* (non-Javadoc)
     * @see com.ellelia.data.DataSourceNameChangeListener#dataSourceNameChanged(java.lang.String, java.lang.String)
     */
    public void dataSourceNameChanged(final String oldName, final String newName)
    {
        // Renames the stored column only when it matches oldName exactly.
        if (StringUtil.equals(this._columnName, oldName))
            this._columnName = newName;
    }

    public File getFile(IBatchContext batchContext) {
        File file = null;
        try {
            // Unlike the stream methods, a null context still triggers the column lookup. The file
            // is null unless the value is a FileDataValue.
            if (this._columnName == null) {
                this._columnName = this.getFirstColumnName();
            }
            if (batchContext != null) {
                final DataValue dv = batchContext.getDataSourceValue(this._columnName);
                if (dv instanceof FileDataValue) {
                    file = ((FileDataValue)dv).getValueAsFile();
                }
            }
        } catch (DataSourceException dse) {
            AppLogger.logException(dse);
        }
        return file;
    }

    /**
     * Gets the first column name
     *
     * @return The name of the first column name, or null if one could not be found
     */
    private String getFirstColumnName()
    {
        String ret = null;
        // "First" is whatever the tool's column set yields first. Null when there is no enclosing
        // Tool or the set is null or empty.
        final Tool tool = (Tool)BranchUtil.getBranch(this, Tool.class);
        if (tool != null) {
            final Set<String> columns = tool.getDataSourceColumnsSet();
            if (columns != null) {
                final Iterator<String> it = columns.iterator();
                if (it.hasNext())
                    ret = it.next();
            }
        }
        return ret;
    }

    public void addDataSources(final TopBatchContext context) {
        // Adds the data source only when an enclosing single tool names one and this column is
        // among its columns, or the source has no columns yet (never read), so that the run's
        // refresh reads it. Otherwise nothing is added.
        if (context == null)
            return;

        final SingleToolProvider stp = (SingleToolProvider)BranchUtil.getBranch(this, SingleToolProvider.class);
        if (stp != null) {
            final Tool tool = stp.getTool();
            if (tool != null) {
                final String dsName = tool.getDataSourceName();
                if (dsName != null) {
                    // make sure that at least one of the columns in the data source is being used
                    final List<String> dsColumns = DataSourceUtil.getDataSourceColumns(this, dsName);
                    if (dsColumns == null || dsColumns.isEmpty() || this.isUsingDataSource(new HashSet<String>(dsColumns))) {
                        final DataSource dataSource = DataSourceUtil.getDataSource(this, dsName);
                        if (dataSource != null)
                            context.addDataSource(dataSource);
                    }
                }
            }
        }
    }

    public boolean isUsingDataSource(final Set<String> columns) {
        // Checks only the one selected column against the given set.
        return VariableResolverUtil.isUsingAccessorForColumns(columns, Collections.singleton(this._columnName));
    }

    public void acceptVisitor(final DataSourceUserVisitor visitor) {
        // no op
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof InputUsableDataSource))
            return false;

        final InputUsableDataSource other = (InputUsableDataSource)obj;
        // Identity is the column name alone; the parent branch is ignored.
        return StringUtil.equals(this._columnName, other._columnName);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // A null column name hashes to 0, which matches equals treating two null names alike.
        return this._columnName != null ? this._columnName.hashCode() : 0;
    }

    public IToolInput getToolInput() {
        return new ToolInputWrapper(this);
    }
}
