package webtool.diff;

import com.ellelia.api.Context;
import com.ellelia.data.ControlKey;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.RestorableState;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import webtool.app.WebtoolConstants;

/**
 * Base for differencers. Holds an optional ControlSource; most accessors delegate to it and return
 * a fixed fallback when it is null.
 */
public abstract  class AbstractDiffer implements Branch,Searchable
{
    /**
     * Written by writeOn and writeExternal; readFrom and readExternal reject any other value, so
     * changing it makes existing streams unreadable.
     */
    private static final byte VERSION = 1;

    protected static final String NL_EXTENSION = ".txt";

    /**
     * May be null. Every accessor below checks it, except getControlSource and getSearchFields'
     * inner fields.
     */
    protected ControlSource source;

    // parent: not actually written out;
    // is set by the creator of this instance
    protected transient Branch parent;

    // externalName is used by subclasses to
    // differentiate streams; not actually written out;
    // is set before readExternal called
    // should be set to null before writeExternal called
    protected transient String externalName;

    public AbstractDiffer()
    {
    }

    public AbstractDiffer(ControlSource controlSource)
    {
        source = controlSource;
    }

    /**
     * Construct differencer
     *
     * @param parent the parent of this item
     * @param file   the control file(s) used by this differencer
     * @param source source of control
     */
    public AbstractDiffer(
            Branch parent,
            RelativeLocation file,
            int source
    )
    {
        this.parent = parent;
        // The parameter named source shadows this field, so the field must be qualified with this.
        this.source = new ControlSource(this, source, file);
    }

    public abstract boolean isUsingDataSource(Set<String> columnsToBeUsed);

    // Responsibility of subclasses:
    public abstract boolean doDiff(ToolUsable input, DiffContext dc, Context context)
        throws InterruptedException, IOException, DetailedMessageException;

    public abstract boolean updateControl(ControlKey key, Object content);

    // returns this controlled by the given differ control
    public abstract java.awt.Component createControl(DiffToolControl diffToolControl);

    public abstract String toString();

    public abstract boolean equals(Object o);

    public abstract boolean isVerbose();

    public abstract void setVerbose(boolean verbose);

    /**
     * Default of 0; a subclass that should act as its own default input source overrides this
     * (BinaryDiffer returns 1).
     */
    public int getDirectInputSource()
    {
        return 0;
        // need to override this to be used as default input source
    }

    /**
     * Returns true if this differencer is ready to diff
     *
     * @return true if this differencer is ready to diff
     */
    public boolean isReady()
    {
        // control source needs to be valid
        if ((source != null)
                && (source.getSource() == 2)
                && (source.getFile() == null))
        {
            // control file is not defined
            return false;
        }

        // A null source counts as ready; only source kind 2 without a control file is not ready.
        return true;
    }


    /**
     * Gets the name of the column which is diffed.
     *
     * @return the name of the column which is diffed
     */
    public String getColumnName()
    {
        if (source == null)
        {
            return null;
        }
        return source.getColumnName();
    }


    /**
     * Sets the name of the column which is diffed. The given column will be diffed.
     *
     * @param columnName the column name
     */
    public void setColumnName(String columnName)
    {
        if (source != null)
        {
            source.setColumnName(columnName);
        }
    }

    public void setFile(RelativeLocation file)
    {
        if (source != null)
        {
            source.setFile(file);
        }
    }

    public RelativeLocation getFile()
    {
        if (source == null)
        {
            return null;
        }
        return source.getFile();
    }

    /**
     * Returns true if the control file is specified with
     * relative path
     */
    public boolean isRelativePath()
    {
        if (source == null)
        {
            return false;
        }
        return source.isRelativePath();
    }

    /**
     * Sets the content of the control for the given key.
     *
     * @param key  the key
     * @param text the control text
     */
    public void setTextControlContent(ControlKey key, String text)
    {
        if (source != null)
        {
            source.setTextControlContent(key, text);
        }
    }

    /**
     * Gets the current text content of the control for the given key.
     *
     * @param key the key
     * @return the current text content of the control
     */
    public String getTextControlContent(ControlKey key)
    {
        if (source == null)
        {
            return null;
        }
        return source.getTextControlContent(key);
    }

    /**
     * The int parameter shadows the field, so the field is reached through this.source.
     */
    public void setInputSource(int source)
    {
        if (this.source != null)
        {
            this.source.setSource(source);
        }
    }

    public int getInputSource()
    {
        if (source != null)
        {
            return source.getSource();
        }
        // -1 means there is no control source.
        return -1;
    }

    /**
     * Sets the current data record key.
     *
     * @param key the index
     */
    public void setCurrentKey(ControlKey key)
    {
        if (source != null)
        {
            source.setCurrentKey(key);
        }
    }

    /**
     * Gets the current data record key.
     *
     * @return the current data record key
     */
    public ControlKey getCurrentKey()
    {
        if (source == null)
        {
            // Without a source the differ behaves as a single-control differ.
            return ControlKey.SINGLE_CONTROL_KEY;
        }
        return source.getCurrentKey();
    }

    /**
     * Returns the regression options
     *
     * @return the regression options
     */
    public RegressionOptions getRegressionOptions()
    {
        if (source == null)
        {
            // Logged through the firewall, then a throwaway RegressionOptions(-1, -1) is returned;
            // setting values on it changes nothing stored.
            AppLogger.firewall("No regression options");
            return new RegressionOptions(-1, -1);
        }

        return source.getRegressionOptions();
    }


    /**
     * Sets the regression options
     *
     * @param options the regression options
     */
    public void setRegressionOptions(RegressionOptions options)
    {
        if (source != null)
        {
            source.setRegressionOptions(options);
        }
    }


    /**
     * Gets the number of controls.
     *
     * @return the number of controls
     */
    public int getControlCount()
    {
        if (source != null)
        {
            return source.getControlCount();
        }
        // Without a source one control is reported, matching SINGLE_CONTROL_KEY in getCurrentKey.
        return 1;
    }


    public void clearControls()
    {
        if (source != null)
        {
            source.clearControls();
        }
    }


    /**
     * @return control source
     */
    public ControlSource getControlSource()
    {
        return source;
    }


    /**
     * @param src new control source
     */
    public void setControlSource(ControlSource src)
    {
        source = src;
    }


    /**
     * @return parent branch
     */
    public Branch getParentBranch()
    {
        return parent;
    }

    /**
     * @return mode
     */
    public abstract int getMode();

    public static AbstractDiffer readFrom(
            SerializationInput in,
            Branch parent
    ) throws IOException, ClassNotFoundException
    {
        return readFrom(in, parent, null);
    }

    /**
     * Stream layout: version byte, class name, then the subclass's own data through readExternal;
     * writeOn writes the same order. parent and externalName are set before readExternal because
     * the base readExternal passes both to ControlSource.readFrom.
     */
    public static AbstractDiffer readFrom(
            SerializationInput in,
            Branch parent,
            String externalName
    ) throws IOException, ClassNotFoundException
    {
        AbstractDiffer differ;

        in.startClass();

        final int version = in.readByteVersion();
        if (version != VERSION)
        {
            throw new UnsupportedVersion(version);
        }

        String name = in.readClassName();

        // Streams that stored the old class name are remapped so they still load under the new
        // class.
        String oldSoapDifferName =
                "webtool.diff.SoapDiffer";
        String newSoapDifferName =
                "webtool.soap.diff.SoapDiffer";

        // backwards compatibility
        if (Util.equals(
                name,
                oldSoapDifferName))
        {
            name = newSoapDifferName;
        }

        try
        {
            Class<?> differClass = Class.forName(name);
            // Needs a public no-arg constructor. A name that is not an AbstractDiffer fails with
            // ClassCastException, and an unknown name with ClassNotFoundException; neither is
            // wrapped.
            differ = (AbstractDiffer) differClass.newInstance();
            differ.parent = parent;
        }
        catch (InstantiationException ex)
        {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new IOException(ex.getMessage());
        }
        catch (IllegalAccessException ex)
        {
            throw new IOException(ex.getMessage());
        }

        // Must come before readExternal, which hands it to ControlSource.readFrom.
        differ.externalName = externalName;
        differ.readExternal(in);

        in.endClass();

        return differ;
    }


    public void writeOn(SerializationOutput out)
            throws IOException
    {
        writeOn(out, null);
    }

    public void writeOn(SerializationOutput out, String externalName)
            throws IOException
    {
        out.startClass(this);

        out.writeByteVersion(VERSION);
        out.writeClassName();

        // Stays set on this instance after the write; it is handed to the control source so it can
        // tell its streams apart.
        this.externalName = externalName;
        writeExternal(out);

        out.endClass();
    }

    /**
     * Reads a second version byte, separate from the one in readFrom. Each subclass level reads
     * its own byte first and then calls super, for example BinaryDiffer byte, AbstractDiffer byte,
     * flag, then an optional source.
     */
    protected void readExternal(SerializationInput in)
            throws IOException, ClassNotFoundException
    {
        final int version = in.readByteVersion();

        // assumes subclass does not change version
        if (version > VERSION
                || version < VERSION)
        {
            throw new UnsupportedVersion(version);
        }

        switch (version)
        {
            case 1:
                // When the flag is false the field is left as it was, which is null on an instance
                // made by readFrom.
                boolean sourceIsNotNull = in.readBoolean("source");
                if (sourceIsNotNull)
                {
                    source = ControlSource.readFrom(in, parent, externalName);
                }
                break;

            default:
                throw new UnsupportedVersion(version);
        }
    }


    /**
     * Must write exactly what readExternal reads, in the same order: version byte, "source" flag,
     * then the source only if the flag is true.
     */
    public void writeExternal(SerializationOutput out)
            throws IOException
    {
        out.writeByteVersion(VERSION);

        boolean sourceIsNotNull = source != null;
        out.writeBoolean(sourceIsNotNull, "source");
        if (sourceIsNotNull)
        {
            source.writeOn(out, externalName);
        }
    }

    /**
     * removes the diff that matches the ignore item
     *
     * @param ignore the ignore item
     * @return the removed diff
     */
    protected IgnoredDiff ignoreDiff(IgnoredDiff ignore)
    {
        // Default when ignoring is not supported: nothing is removed and null is returned.
        // Subclasses that can ignore diffs override this.
        return null;
    }

    /**
     * checks whether given ignore item is present in diff list
     *
     * @param ignore ignore item
     * @return true if present, false otherwise
     */
    protected boolean hasIgnoredDiff(IgnoredDiff ignore)
    {
        return false;
    }

    /**
     * creates ignore control
     *
     * @param parent parent component
     * @return created control, null if not implemented
     */
    abstract protected AbstractIgnoreControl createIgnoreControl(Component parent);

    /**
     * @return true if instance can ignore matching diffs
     */
    protected boolean canIgnoreDiffs()
    {
        return false;
    }

    /**
     * Set feature for ignoring diffs
     *
     * @param v vector of diffs to ignore
     * @see IgnoredDiff */
    public void setIgnoredDiffs(Vector<? extends IgnoredDiff> v)
    {

    }


    // returns the state of the control source, or null if there is none
    public RestorableState getState()
    {
        RestorableState state = null;

        if (source != null)
        {
            state = source.getState();
        }

        return state;
    }

    public List<SearchField> getSearchFields()
    {
        List<SearchField> searchFields = new ArrayList<SearchField>();
        // Only text control sources are searchable. Any other source, or no source, gives an empty
        // list.
        if (source != null && source.isText())
        {
            if (source.isMultiple())
            {
                // The count is taken once. Getters read by position, and setters map the position
                // back to a key through the keys vector captured here.
                int controlCount = getControlCount();

                Vector<ControlKey> keys = source.getKeys();

                for (int controlIndex = 0; controlIndex < controlCount; controlIndex++)
                {
                    // Final copy needed so each anonymous field captures its own position.
                    final int index = controlIndex;
                    String label =
                            WebtoolConstants.get(
                                    "regression.control.datasource.compound",
                                    new Integer(index + 1));
                    searchFields.add(
                            new SearchField(IReplaceableConstants.LITERAL_REGRESSION_CONTROL, label)
                            {
                                public String getValue()
                                {
                                    return source.getTextControlContent(index);
                                }

                                public void setValue(String s)
                                {
                                    ControlKey key = keys.get(index);
                                    setTextControlContent(key, s);
                                }
                            });
                }
            }
            else
            {

                searchFields.add(
                        new SearchField(IReplaceableConstants.LITERAL_REGRESSION_CONTROL)
                        {
                            public String getValue()
                            {
                                return getTextControlContent(ControlKey.SINGLE_CONTROL_KEY);
                            }

                            public void setValue(String s)
                            {
                                setTextControlContent(ControlKey.SINGLE_CONTROL_KEY, s);
                            }
                        });
            }
        }
        return searchFields;
    }

    public String getDefaultControlFileExtension()
    {
        return NL_EXTENSION;
    }
}
