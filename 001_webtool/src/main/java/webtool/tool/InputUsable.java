package webtool.tool;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.DataSourceUserVisitor;
import com.ellelia.data.DataSourceUtil;
import com.ellelia.file.FileProvider;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.IconProvider;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.BatchUsableProvider;
import com.ellelia.tool.IBatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.DeserializationUtil;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.util.resources.ResourceVisitor;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;

import webtool.app.WebtoolConstants;
import webtool.environment.IEnvironmentResolver;
import webtool.file.FileAdaptor;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.site.NamedReference;
import webtool.site.WebItemReference;

/**
 * Model that provides an input source; e.g., a file or input text.
 */
public class InputUsable implements BatchUsableProvider, ControlFactory,
                                    DataProvider, FileProvider, ReadyProvider,
                                    RelocatableBranch, IconProvider,
                                    DataSourceUser, DynamicFileProvider,
                                    IEnvironmentResolver
{
    /**
     * The text that specifies that text input should be used
     */
    private static final String STR_TEXT_INPUT = WebtoolConstants.get("text.input"); //$NON-NLS-1$

    private static final String STR_DATA_SOURCE = WebtoolConstants.get("data.source"); //$NON-NLS-1$

    /**
     * Version byte written by writeExternal. readExternal still accepts versions 1 to 4, so any
     * change to the written layout needs a new number and its own read case.
     */
    private static final int VERSION = 5;

    /**
     * The value of use to indicate the input will come from text
     */
    public static final int USE_TEXT = 1;

    /**
     * The value of use to indicate the input will come from the webtool input adaptor
     */
    public static final int USE_WEBTOOLINPUT = 2;

    /**
     * The value of use to indicate the input will come from a data source column
     */
    public static final int USE_DATA_SOURCE = 3;

    /**
     * The text to be used when use is <code>USE_TEXT</code>
     */
    private TextUsable textUsable;

    /**
     * The input adaptor to be used when use is <code>USE_WEBTOOLINPUT</code>
     */
    private WebtoolInputAdaptor inputAdaptor;

    /**
     * The data source column to be used when use is <code>USE_DATA_SOURCE</code>
     */
    private InputUsableDataSource _dataSource;

    /**
     * Integer that indicates what type of input should be used:
     * <code>USE_TEXT</code>, <code>USE_WEBTOOLINPUT</code>, or
     * <code>USE_DATA_SOURCE</code>.
     */
    private int use;

    /** The parent branch */
    private transient Branch parentBranch;


    /**
     * Constructs an empty object.
     */
    public InputUsable() {
        // readFrom builds instances through this constructor by reflection. It leaves text mode
        // active with an empty adaptor and an empty data source.
        this(new TextUsable());
    }

    /**
     * Constructs an object, with the given parameters.
     *
     * @param theTextUsable The actual text usable
     * @param fileAdaptor The file to be used
     * @param useType The value of <code>use</code> to be used
     */
    public InputUsable(TextUsable theTextUsable,
                       FileAdaptor fileAdaptor, int useType) {
        // The file is wrapped in a new adaptor, which also gets this object as its parent branch.
        this(theTextUsable, new WebtoolInputAdaptor(fileAdaptor), useType);
    }

    /**
     * Constructs an object, with the given input adaptor.
     *
     * @param adaptor The webtool input adaptor to be used
     */
    public InputUsable(WebtoolInputAdaptor adaptor) {
        this(new TextUsable(), adaptor, USE_WEBTOOLINPUT);
    }


    /**
     * Constructs an object, with the given parameters.
     *
     * @param theTextUsable The actual text usable
     * @param adaptor The webtool input adaptor to be used
     * @param useType The value of <code>use</code> to be used
     */
    public InputUsable(TextUsable theTextUsable,
                       WebtoolInputAdaptor adaptor, int useType) {
        // The adaptor must be non-null because it is given this object as parent at once. All
        // three inputs exist after construction whatever useType is, so switching modes later
        // needs no new objects.
        this.textUsable = theTextUsable;
        this.inputAdaptor = adaptor;
        this.inputAdaptor.setParentBranch(this);
        this._dataSource = new InputUsableDataSource(this);
        this.use = useType;
    }

    /**
     * Constructs an object, with the given usable.
     *
     * @param usable The usable to be used
     */
    public InputUsable(TextUsable usable)
    {
        this(usable, new WebtoolInputAdaptor(), USE_TEXT);
    }

    /**
     * Gets the text usable
     *
     * @return The usable
     */
    public TextUsable getTextUsable()
    {
        return this.textUsable;
    }

    /* (non-Javadoc)
     * @see com.ellelia.util.RelocatableBranch#getParentBranch()
     */
    public Branch getParentBranch()
    {
        return this.parentBranch;
    }

    /* (non-Javadoc)
     * @see com.ellelia.util.RelocatableBranch#setParentBranch(com.ellelia.util.Branch)
     */
    public void setParentBranch(Branch parent)
    {
        this.parentBranch = parent;
    }

    /**
     * Sets the text usable
     *
     * @param usable The usable to be used
     */
    public void setTextUsable(TextUsable usable) {
        // Setting the text also switches the mode to text.
        this.textUsable = usable;
        this.use = USE_TEXT;
    }

    /**
     * Gets the data source input usable
     *
     * @return The data source input usable
     */
    public InputUsableDataSource getInputUsableDataSource()
    {
        return this._dataSource;
    }

    /**
     * Returns the value of use
     */
    public int getUse() {
        return this.use;
    }

    public Component createControl() {
        return new InputUsableControl(this);
    }

    /**
     * Gets the input adaptor; this method is not appropriate to use if use is not
     * <code>USE_WEBTOOLINPUT</code>.
     *
     * @return The input adaptor to be used
     */
    public WebtoolInputAdaptor getWebtoolInputAdaptor() {
        return this.inputAdaptor;
    }

    /**
     * Sets the input adaptor
     *
     * @param adaptor The webtool input adaptor to be used
     */
    public void setWebtoolInputAdaptor(WebtoolInputAdaptor adaptor) {
        // Setting the adaptor also switches the mode to webtool input, and reparents the adaptor
        // to this object.
        this.inputAdaptor = adaptor;
        this.inputAdaptor.setParentBranch(this);
        this.use = USE_WEBTOOLINPUT;
    }

    /**
     * Only webtool input mode yields a file here, and it is resolved without a batch context. Data
     * source mode returns null here, unlike getFile(IBatchContext).
     */
    public File getFile()
    {
        return (this.use==USE_WEBTOOLINPUT) ? this.inputAdaptor.getFile(null) : null;
    }

    /* (non-Javadoc)
     * @see com.ellelia.file.FileProvider#getIdentifier()
     */
    @Override
    public String getIdentifier()
    {
        return this.getToolUsable().toString();
    }

    /**
     * Any use value other than USE_TEXT or USE_WEBTOOLINPUT falls through to the data source,
     * unknown values included. getReader and getToolUsable branch the same way.
     */
    public InputStream getInputStream(final IBatchContext batchContext) throws IOException {
        InputStream ret = null;
        if (this.use == USE_TEXT)
            ret = this.textUsable.getInputStream(batchContext);
        else if (this.use == USE_WEBTOOLINPUT)
            ret = this.inputAdaptor.getInputStream(batchContext);
        else
            ret = this._dataSource.getInputStream(batchContext);
        return ret;
    }

    public String getKeyValue(char key) {
        return this.getToolUsable().getKeyValue(key);
    }

    public Reader getReader(final IBatchContext batchContext) throws IOException {
        Reader reader = null;
        if (this.use == USE_TEXT)
            reader = this.textUsable.getReader(batchContext);
        else if (this.use == USE_WEBTOOLINPUT)
            reader = this.inputAdaptor.getReader(batchContext);
        else
            reader = this._dataSource.getReader(batchContext);
        return reader;
    }

    public ToolUsable getToolUsable() {
        ToolUsable usable = null;
        if (this.use == USE_TEXT)
            usable = this.textUsable;
        else if (this.use == USE_WEBTOOLINPUT)
            usable = this.inputAdaptor;
        else
            usable = this._dataSource;
        return usable;
    }

    /* (non-Javadoc)
     * @see webtool.tool.DataProvider#getSpecific()
     */
    public Object getSpecific() {
        return this.getToolUsable().getSpecific();
    }

    /* (non-Javadoc)
     * @see webtool.tool.DataProvider#getSpecific(java.lang.Class)
     */
    public Object getSpecific(Class<?> theClass) {
        // Returns null when the active input is not a DataProvider.
        Object specific = null;
        ToolUsable usable = this.getToolUsable();
        if (usable instanceof DataProvider)
            specific = ((DataProvider)usable).getSpecific(theClass);
        return specific;
    }

    public MIMEType getType() {
        return WebTool.getType(this.getToolUsable());
    }

    /**
     * Text and data source modes return fixed labels; only webtool input mode names the actual
     * input.
     */
    public String getName() {
        String ret = null;
        if (this.use == USE_TEXT)
            ret = STR_TEXT_INPUT;
        else if (this.use == USE_WEBTOOLINPUT)
            ret = this.inputAdaptor.toString();
        else
            ret = STR_DATA_SOURCE;
        return ret;
    }

    /**
     * Reads the external of this object from the given <CODE>SerializationInput</CODE>.
     *
     * @param in The input stream from which to read from
     * @param externalName The external name of the serialized data
     *
     * @throws IOException If a serialization exception occurs
     * @throws ClassNotFoundException If a particular class cannot be found; e.g., on an de-serialization read operation
     */
    protected void readExternal(SerializationInput in, String externalName) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();

        switch (version) {
            // Version 1 stored a bare FileAdaptor, which is wrapped here. No data source was
            // stored, so the one made by the no-arg constructor stays.
            case 1:
                {
                    this.use = in.readInt("use"); //$NON-NLS-1$
                    this.textUsable = TextUsable.readFrom(in);
                    this.inputAdaptor = new WebtoolInputAdaptor(FileAdaptor.readFrom(in, this));
                    this.inputAdaptor.setParentBranch(this);
                    break;
                }
            // Version 2 stores a full adaptor but still no data source.
            case 2:
                {
                    this.use = in.readInt("use"); //$NON-NLS-1$
                    this.textUsable = TextUsable.readFrom(in);
                    this.inputAdaptor = WebtoolInputAdaptor.readFrom(in, this);
                    DeserializationUtil.createdObject(in, this);
                    break;
                }
            // Current layout, mirroring writeExternal: use, text, the adaptor only in webtool
            // input mode, then the data source. In other modes the adaptor from the no-arg
            // constructor is kept. Falls through on purpose.
            case VERSION:
                this.use = in.readInt("use"); //$NON-NLS-1$
                this.textUsable = TextUsable.readFrom(in, externalName);
                if (this.use == USE_WEBTOOLINPUT)
                    this.inputAdaptor = WebtoolInputAdaptor.readFrom(in, this);
            // Versions 4 and 5 both carry a data source. In version 4 it comes before use, so this
            // case also falls through.
            case 4:
                this._dataSource = InputUsableDataSource.readFrom(in, this, externalName);
            case 3:
                // Versions 3 and 4 store use after any data source, and then only one of text or
                // adaptor. Every use other than USE_TEXT reads an adaptor.
                if (version < VERSION) {
                    this.use = in.readInt("use");
                    if (this.use == USE_TEXT)
                        this.textUsable = TextUsable.readFrom(in, externalName);
                    else
                        this.inputAdaptor = WebtoolInputAdaptor.readFrom(in, this);
                }
                DeserializationUtil.createdObject(in, this);
            break;
            default:
                throw new UnsupportedVersion(version);
        }
    }

    /**
     * Reads the external of object from the given <CODE>SerializationInput</CODE>.
     *
     * @param in The input stream from which to read from
     * @param parent The parent branch object
     *
     * @return The created usable
     *
     * @throws IOException If a serialization exception occurs
     * @throws ClassNotFoundException If a particular class cannot be found; e.g., on an de-serialization read operation
     */
    public static InputUsable readFrom(SerializationInput in, Branch parent)
    throws IOException, ClassNotFoundException {
        return readFrom(in, parent, null);
    }

    /**
     * Reads the external of object from the given <CODE>SerializationInput</CODE>.
     *
     * @param in The input stream from which to read from
     * @param parent The parent branch object
     * @param externalName The external name of the serialized data
     *
     * @return The created usable
     *
     * @throws IOException If a serialization exception occurs
     * @throws ClassNotFoundException If a particular class cannot be found; e.g., on an de-serialization read operation
     */
    public static InputUsable readFrom(SerializationInput in, Branch parent, String externalName)
    throws IOException, ClassNotFoundException {
        in.startClass();
        final String className = in.readClassName();

        try {
            // The class name comes from the stream, so a subclass needs a public no-arg
            // constructor. ClassNotFoundException propagates; the two reflection errors are
            // rethrown as IOException.
            InputUsable usable = (InputUsable)Class.forName(className).newInstance();
            // The parent is set before the fields are read, so the chain is already in place when
            // nested objects are read with this as parent.
            usable.setParentBranch(parent);
            usable.readExternal(in, externalName);

            in.endClass();

            return usable;
        } catch (InstantiationException e) {
            throw new IOException(e);
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }

    }

    public boolean setFileAliasing(boolean arg)
    {
        return this.getToolUsable().setFileAliasing(arg);
    }

    /**
     * Sets the use value to the given value
     *
     * @param newUse The new use value
     */
    public void setUse(int newUse) {
        this.use = newUse;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return this.getToolUsable().toString();
    }

    /**
     * Writes the given <CODE>SerializationOutput</CODE> do external.
     *
     * @param out The stream on which to write the data
     * @param externalName The external name of the serialized data
     *
     * @throws IOException If a serialization exception occurs
     */
    protected void writeExternal(SerializationOutput out, String externalName) throws IOException
    {
        // The write order must match the VERSION case in readExternal. The adaptor is written only
        // in webtool input mode, while text and data source are always written.
        out.writeByteVersion(VERSION);
        out.writeInt(this.use, "use"); //$NON-NLS-1$
        this.textUsable.writeOn(out, externalName);
        if (this.use == USE_WEBTOOLINPUT)
            this.inputAdaptor.writeOn(out);
        this._dataSource.writeOn(out, externalName);
    }

    /**
     * Writes the given <CODE>SerializationOutput</CODE>.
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
     * Writes the given <CODE>SerializationOutput</CODE>.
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
     * Only text mode can be empty, when the text has length 0. The other modes never report empty,
     * whatever their content.
     */
    public boolean isEmpty() {
        if (this.use == USE_TEXT) {
            if (this.textUsable.getText().length() == 0)
                return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof InputUsable))
            return false;

        final InputUsable usable = (InputUsable)o;
        // Inactive inputs are compared too. Two objects in the same mode with the same active
        // input can still differ.
        if (this.use != usable.use)
            return false;

        if (!Util.equals(this.textUsable, usable.textUsable))
            return false;
        if (!Util.equals(this.inputAdaptor, usable.inputAdaptor))
            return false;
        if (!Util.equals(this._dataSource, usable._dataSource))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses the same three members as equals, so equal objects hash alike. Each member must be
        // non-null here.
        return this.textUsable.hashCode() ^ this.inputAdaptor.hashCode() ^ this._dataSource.hashCode();
    }

    /* (non-Javadoc)
     * @see com.ellelia.tool.BatchUsableProvider#getBatchUsable()
     */
    public BatchUsable getBatchUsable() {
        BatchUsable ret = null;
        // Null unless in webtool input mode.
        if (this.use == USE_WEBTOOLINPUT)
            ret = this.inputAdaptor.getBatchUsable();
        return ret;
    }

    /* (non-Javadoc)
     * @see com.ellelia.tool.BatchUsableProvider#getBatchUsableProvider()
     */
    public ToolUsable getBatchUsableProvider() {
        // Returns the adaptor whatever the mode, unlike getBatchUsable.
        return this.inputAdaptor;
    }

    /* (non-Javadoc)
     * @see com.ellelia.util.ReadyProvider#isReady()
     */
    public boolean isReady() {
        // Only an adaptor can be not ready; text and data source modes are always ready.
        if (this.use == USE_WEBTOOLINPUT)
            return this.inputAdaptor.isReady();
        return true;
    }

    public Icon getIcon() {
        final MIMEType type = this.getType();

        return MIMEManager.getIcon(type);
    }

    public WebItemReference getReference() {
        if (this.use == USE_WEBTOOLINPUT) {
            Object o = this.inputAdaptor.getSelectedInput();
            if (o instanceof WebItemReference)
                return (WebItemReference)o;
        }
        // Falls back to a reference naming this object when the adaptor's selection is not a
        // WebItemReference, or in other modes.
        return new NamedReference(this);
    }

    public void dataSourceNameChanged(String oldName, String newName) {
        if (this.use == USE_WEBTOOLINPUT)
            this.inputAdaptor.dataSourceNameChanged(oldName, newName);
        else if (this.use == USE_DATA_SOURCE)
            this._dataSource.dataSourceNameChanged(oldName, newName);
    }

    public void addDataSources(final TopBatchContext context) {
        if (this.use == USE_WEBTOOLINPUT)
            this.inputAdaptor.addDataSources(context);
        else if (this.use == USE_DATA_SOURCE)
            this._dataSource.addDataSources(context);
    }

    /**
     * Only data source mode counts as direct use. Text that refers to the columns is reported by
     * isUsingDataSource, but not here.
     */
    public boolean directlyUsesDataSource(String name) {
        if (this.use == USE_DATA_SOURCE) {
            DataSource dataSource = DataSourceUtil.getDataSource(this, name);
            if (dataSource != null) {
                return this.isUsingDataSource(new HashSet<String>(dataSource.getColumnNames()));
            }
        }

        return false;
    }

   public boolean isUsingDataSource(final Set<String> columns) {
        boolean ret = false;
        // A null or empty column set is never in use. Webtool input mode always yields false.
        if (columns != null && !columns.isEmpty()) {
            switch (this.use) {
            case USE_TEXT:
                if (this.textUsable != null) {
                    final String text = this.textUsable.getText();
                    // Text counts only if it has content and refers to one of the columns through
                    // a variable accessor.
                    ret = StringUtil.hasContent(text) && VariableResolverUtil.isUsingAccessorForColumns(columns, text);
                }
                break;
            case USE_DATA_SOURCE:
                ret = this._dataSource != null && this._dataSource.isUsingDataSource(columns);
                break;
            default:
                break;
            }
        }

        return ret;
    }

    public void acceptVisitor(DataSourceUserVisitor visitor) {
        // Visits this object first, then only the nested user of the active mode.
        visitor.visit(this);

        if (this.use == USE_WEBTOOLINPUT) {
            this.inputAdaptor.acceptVisitor(visitor);
        } else if (this.use == USE_DATA_SOURCE) {
            this._dataSource.acceptVisitor(visitor);
        }
    }

    public void addReferencedColumnNames(final Set<String> columnNames) {
        // not needed
    }

    public File getFile(IBatchContext batchContext) {
        File file = null;
        // Text mode has no file, so null is returned.
        switch (this.use) {
            case USE_WEBTOOLINPUT:
                file = this.inputAdaptor.getFile(batchContext);
                break;
            case USE_DATA_SOURCE:
                file = this._dataSource.getFile(batchContext);
                break;
        }
        return file;
    }

    public boolean getResolveVariables() {
        if (this.use == USE_WEBTOOLINPUT) {
            if (this.inputAdaptor.getResolveVariables())
                return true;
        }
        return false;
    }

    /**
     * Accepts the given visitor
     *
     * @param visitor The visitor to accept
     */
    public void accept(final ResourceVisitor visitor) {
        // Visits the adaptor whenever it exists, even when another mode is active.
        if (this.inputAdaptor != null)
            this.inputAdaptor.accept(visitor);
    }

    public IToolInput getToolInput() {
        return new DataInputWrapper(this);
    }
}
