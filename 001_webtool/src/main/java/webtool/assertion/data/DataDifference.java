package webtool.assertion.data;

import com.ellelia.file.FileUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import webtool.assertion.AssertionConstants;
import webtool.assertion.data.assertor.DifferenceAssertor;
import webtool.assertion.data.gui.DataDifferenceControl;
import webtool.data.NameValuePair;

/**
 * A base value plus named difference fields, keyed by strings chosen by each subclass. Subclasses
 * add their own version byte ahead of this class's serialized data.
 */
public abstract class DataDifference implements DataInput, Searchable
{
    /* UI strings */
    private static final String STR_BASE_VALUE = AssertionConstants.get("base.value");
    
    /* NL objects */
    protected static final String NL_COMMA_SPACE = ", ";
    protected static final String NL_SPACE = " ";
    
    /* dataDifference version */
    private static final int VERSION = 2;
    
    /* base value */
    private NameValuePair base;

    /* value */
    private final HashMap<String, NameValuePair> data;
    
    /**
     * Creates an empty <tt>DataDifference</tt> object.
     */
    public DataDifference()
    {
        // The base starts with an empty value, so the getters and the string setter work before
        // anything is loaded.
        base = new NameValuePair(STR_BASE_VALUE, "");
        data = new HashMap<String, NameValuePair>();
    }
    
    /**
     * Gets the string value of the base value.
     * 
     * @param context
     *            batch context used to expand variables
     * @return base value
     */
    public String getBaseValue(BatchContext context)
    {
        return base.getValue(context);
    }
    
    /**
     * Gets the object of the base value.
     * 
     * @return base value object
     */
    public NameValuePair getBaseValue()
    {
        return base;
    }

    /**
     * Sets the base value.
     * 
     * @param base
     *            base value object
     */
    public void setBaseValue(NameValuePair base)
    {
        this.base = base;
    }

    /**
     * Sets the base value to the specified string value.
     * 
     * @param value
     *            base string value
     */
    public void setBaseValue(String value)
    {
        // This changes the current base pair in place, so any holder of that pair sees the new
        // value. The NameValuePair overload replaces the pair instead.
        base.setValue(value);
    }
    
    /**
     * Gets the string value of the specified field name.
     * 
     * @param key
     *            field name
     * @param context
     *            batch context used to expand variables
     * @return the string value of the specified key or null if it doesn't
     *         exist
     */
    public String getValue(String key, BatchContext context)
    {
        String ret = null;
        NameValuePair nvp = data.get(key);
        if (nvp != null)
        {
            ret = nvp.getValue(context);
        }
        return ret;
    }
    
    /**
     * Gets the object of the specified key.
     * 
     * @param key
     *            key
     * @return the object of the specified key or null if it doesn't exist
     */
    public NameValuePair getValue(String key)
    {
        return data.get(key);
    }
    
    /**
     * Sets the value object of the specified key.
     * 
     * @param key
     *            key
     * @param nvp
     *            value object
     */
    public void setValue(String key, NameValuePair nvp)
    {
        data.put(key, nvp);
    }

    /**
     * Sets the string value of the specified key.
     * 
     * @param key
     *            key
     * @param value
     *            string value
     */
    public void setValue(String key, String value)
    {
        // The first write to a key creates its pair, named after the key. Later writes update that
        // pair in place.
        NameValuePair nvp = data.get(key);
        if (nvp == null)
        {
            nvp = new NameValuePair(key, "");
            data.put(key, nvp);
        }
        nvp.setValue(value);
    }
    
    /**
     * Reads from an input stream.
     * 
     * @param in
     *            input stream to read from
     * @throws IOException
     *             if an input/output exception occurs
     * @throws ClassNotFoundException
     *             if the object cannot be cast to this class
     */
    public static DataDifference readFrom(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        // The class name stored in the stream decides which subclass is built. It needs a public
        // no-argument constructor. Any failure to load, instantiate or cast is rethrown as an
        // IOException that keeps only the message.
        DataDifference data = null;
        in.startClass();
        String className = in.readClassName();
        try
        {
            data = (DataDifference) Class.forName(className).newInstance();
        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage());
        }
        // The subclass reads its own version byte first and then calls back into this class's
        // layout.
        data.readExternal(in);
        in.endClass();
        return data;
    }
    
    /**
     * Reads from an input stream.
     * 
     * @param in
     *            input stream to read from
     * @throws IOException
     *             if an input/output exception occurs
     * @throws ClassNotFoundException
     *             if the object cannot be cast to this class
     */
    protected void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        // Version 1 put the base first, followed by a plain count and the entries. Version 2
        // writes the entries as a named list before the base. The order must stay in step with
        // writeExternal.
        byte version = in.readByteVersion();
        switch (version)
        {
            // Version 1 has nothing stored ahead of the base.
            case 1:
                break;
                
            case VERSION:
                int size = in.startList("value");
                for (int i = 0; i < size; i++)
                {
                    in.prepareForListItem();
                    String key = FileUtil.readUTF(in, "key");
                    NameValuePair value = NameValuePair.readFrom(in, null);
                    // Entries are added to the current map. A repeated key keeps the last pair
                    // read.
                    data.put(key, value);
                }
                in.endList();
                break;
                
            default:
                throw new UnsupportedVersion(version);
        }
        base = NameValuePair.readFrom(in, null);
        // In version 1 the entries come after the base, as an int "dataSize" count followed by
        // key/pair items without list markers.
        if (version < VERSION)
        {
            int size = in.readInt("dataSize");
            for (int i = 0; i < size; i++)
            {
                String key = FileUtil.readUTF(in, "key");
                NameValuePair value = NameValuePair.readFrom(in, null);
                data.put(key, value);
            }
        }
    }
    
    /**
     * Writes to an output stream.
     * 
     * @param out
     *            output stream to write to
     * @exception IOException
     *                if an input/output exception occurs
     */
    public void writeOn(SerializationOutput out)
        throws IOException
    {
        out.startClass(this);
        out.writeClassName();
        this.writeExternal(out);
        out.endClass();
    }
    
    /**
     * Writes to an output stream.
     * 
     * @param out
     *            output stream to write to
     * @exception IOException
     *                if an input/output exception occurs
     */
    public void writeExternal(SerializationOutput out)
        throws IOException
    {
        // This always writes version 2, so data read in the version 1 layout is saved in the new
        // layout.
        out.writeByteVersion(VERSION);
        int size = data.size();
        out.startList("value", size);
        // HashMap order is not stable between runs. The reader stores entries by key and does not
        // depend on their order.
        for (Map.Entry<String, NameValuePair> entry : data.entrySet())
        {
            out.prepareForListItem();
            FileUtil.writeUTF(out, entry.getKey(), "key");
            entry.getValue().writeOn(out);
        }
        out.endList();
        base.writeOn(out);
    }
    
    /**
     * Gets the display name of the difference printed in the assert tree.
     * 
     * @return difference displayed in the assert tree
     */
    protected abstract String getDifferenceDisplayString();
    
    /**
     * Gets the display string of the specified difference for
     * <tt>getDifferenceDisplayString</tt>.
     * 
     * @param key
     *            difference key
     * @param postfix
     *            display postfix
     * @return difference displayed if key exists or empty string if the key
     *         doesn't exist
     */
    protected String getDifferenceDisplayString0(String key, String postfix)
    {
        // A missing key gives "". The postfix, which carries the unit and any separator, is added
        // only when the display value has content.
        String ret = "";
        NameValuePair value = data.get(key);
        if (value != null)
        {
            ret = value.getDisplayValue()
                + (StringUtil.hasContent(value.getDisplayValue()) ? (NL_SPACE
                    + postfix)
                    : "");
        }
        return ret;
    }
    
    /**
     * Gets the display value of the difference printed in the difference
     * control. The value is parsed from <tt>getDifferenceDisplayString</tt>.
     * 
     * @return difference of the assertion
     */
    public String getDifferenceDisplayValue()
    {
        // Fields are joined with trailing separators, so the last non-empty field can leave ", "
        // or " " at the end. Only one separator is removed. Comma-space is checked first because
        // it also ends in a space, and checking the space first would leave a dangling comma.
        String str = getDifferenceDisplayString();
        if (str.endsWith(NL_COMMA_SPACE))
        {
            str = str.substring(0, str.length() - NL_COMMA_SPACE.length());
        }
        else
            if (str.endsWith(NL_SPACE))
            {
                str = str.substring(0, str.length() - NL_SPACE.length());
            }
        return str;
    }
    
    /**
     * This compares the base and every field, but not the concrete class. Subclasses add their own
     * type check.
     */
    public boolean equals(Object obj)
    {
        boolean equal = false;
        if (obj == this)
        {
            equal = true;
        }
        else if (obj instanceof DataDifference)
        {
            equal =
                Util.equals(base, ((DataDifference) obj).base)
                    && Util.equals(data, ((DataDifference) obj).data);
        }
        return equal;
    }
    
    /**
     * Creates an assertor of this kind.
     * 
     * @return created assertor
     */
    public abstract DifferenceAssertor createAssertor();
    
    /**
     * Creates a control of this kind.
     * 
     * @return created control
     */
    public abstract DataDifferenceControl createControl(Branch parentBranch);
    
    /**
     * Gets the type name of the data difference.
     * 
     * @return type name
     */
    public abstract String getTypeName();
    
    /**
     * Checks if the data object uses data source/
     * 
     * @param columns
     *            data source columns
     * @return true if it uses data source, false otherwise
     */
    public boolean isUsingDataSource(Set<String> columns)
    {
        // Only the base value is checked against the data source columns. The difference fields
        // are not.
        return base.isUsingDataSource(columns);
    }
}
