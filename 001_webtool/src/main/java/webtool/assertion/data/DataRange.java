package webtool.assertion.data;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import webtool.assertion.AssertionConstants;
import webtool.assertion.data.assertor.RangeAssertor;
import webtool.assertion.data.gui.DataRangeControl;
import webtool.data.MultiValue;
import webtool.data.NameValuePair;

/**
 * This class is used to describe a data range. 
 */
public abstract class DataRange implements DataInput, Searchable
{
    /* UI strings */
    private static final String STR_LOWER_BOUND_VALUE = AssertionConstants.get("lower.bound.value");
    private static final String STR_UPPER_BOUND_VALUE = AssertionConstants.get("upper.bound.value");
    
    /* dataRange version */
    private static final int VERSION = 1;
    
    /* lower bound */
    protected NameValuePair lower;
    
    /* upper bound */
	protected NameValuePair upper;

    /**
     * Creates an empty <code>DataRange</code> object.
     */
    public DataRange()
    {
        // Both bounds start with empty values, so they are never null right after construction.
        lower = new NameValuePair(STR_LOWER_BOUND_VALUE, "");
        upper = new NameValuePair(STR_UPPER_BOUND_VALUE, "");
    }
    
	/**
     * Gets the string value of the lower bound.
     * 
     * @param context
     *            batch context used to expand variables
     * @return lower bound value
     */
    public String getLowerBoundValue(BatchContext context)
    {
        return lower.getValue(context);
    }
    
    /**
     * Gets the object of the lower bound.
     * 
     * @return lower bound value
     */
    public NameValuePair getLowerBoundValue()
    {
        return lower;
    }
    
	/**
     * Sets the object of the lower bound.
     * 
	 * @param lower
	 * 		lower bound object
	 */
    public void setLowerBoundValue(NameValuePair lower)
    {
        this.lower = lower;
    }
    
	/**
     * Sets the string value of the lower bound.
     * 
	 * @param value
	 * 		the lower bound string
	 */
    public void setLowerBoundValue(String value)
    {
        // This updates the existing lower pair in place, while the NameValuePair overload replaces
        // it. The same rule holds for the upper bound.
        lower.setValue(value);
    }
    
	/**
     * Gets the string value of the upper bound.
     * 
     * @param context
     *            batch context used to expand variables
     * @return upper bound value
     */
    public String getUpperBoundValue(BatchContext context)
    {
        return upper.getValue(context);
    }
    
    /**
     * Gets the object of the upper bound.
     * 
     * @return upper bound value
     */
    public NameValuePair getUpperBoundValue()
    {
        return upper;
    }
    
	/**
     * Sets the object of the upper bound.
     * 
	 * @param upper
	 * 		upper bound object
	 */
    public void setUpperBoundValue(NameValuePair upper)
    {
        this.upper = upper;
    }
    
	/**
     * Sets the string value of the upper bound.
     * 
	 * @param value
	 * 		the upper bound string
	 */
    public void setUpperBoundValue(String value)
    {
        upper.setValue(value);
    }
    
    /**
     * Reads from an input stream.
     * 
     * @param in
     *            input stream to read from
     * @return data range object
     * @throws IOException
     *             if an input/output exception occurs
     * @throws ClassNotFoundException
     *             if the object cannot be cast to this class
     */
    public static DataRange readFrom(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        // The class name written by writeOn picks the subclass, which needs a public no-argument
        // constructor. Any load, instantiation or cast failure becomes an IOException that carries
        // only the message.
        DataRange data = null;
        in.startClass();
        String className = in.readClassName();
        try
        {
            data = (DataRange) Class.forName(className).newInstance();
        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage());
        }
        // The subclass's readExternal reads its own version byte before this class's data.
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
    public void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        // Only version 1 exists, so any other byte throws UnsupportedVersion. Lower is read before
        // upper to match writeExternal.
        byte version = in.readByteVersion();
        switch (version)
        {
            case VERSION:
                lower = NameValuePair.readFrom(in, null);
                upper = NameValuePair.readFrom(in, null);
                break;
            default:
                throw new UnsupportedVersion(version);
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
        // The class name must come before the data, because readFrom uses it to pick the subclass
        // before reading.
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
        // The field order is version, lower, upper. readExternal depends on this order.
        out.writeByteVersion(VERSION);
        lower.writeOn(out);
        upper.writeOn(out);
    }
    
    /**
     * Only the bounds are compared here. Subclasses add a type check so that ranges of different
     * kinds with equal bounds are not equal.
     */
    public boolean equals(Object obj)
    {
        boolean equal = false;
        if (obj == this)
        {
            equal = true;
        }
        else if (obj instanceof DataRange)
        {
            equal =
                Util.equals(lower, ((DataRange) obj).lower)
                    && Util.equals(upper, ((DataRange) obj).upper);
        }
        return equal;
    }
    
    /**
     * Creates a range control of this kind.
     * 
     * @return created range control
     */
    public abstract DataRangeControl createControl(Branch parentBranch);

	/**
     * Creates a range assertor of this kind.
     * 
	 * @return created assertor
	 */
	public abstract RangeAssertor createAssertor();
    
    /**
     * Gets the type name of the data range.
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
    public boolean isUsingDataSource(Set columns)
    {
        // This is true when either bound refers to a column.
        if (!lower.isUsingDataSource(columns)
            && !upper.isUsingDataSource(columns))
        {
            return false;
        }
        return true;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ellelia.util.Searchable#getSearchFields()
     */
    public List<SearchField> getSearchFields()
    {
        // Lower-bound fields come first, then upper-bound fields, each tagged so a replacement
        // knows which bound it targets.
        List<SearchField> searchFields = new ArrayList<SearchField>();
        searchFields.addAll(MultiValue.getSearchFields(lower.getMultiValue(),
            IReplaceableConstants.LOWER_BOUND_VALUE));
        searchFields.addAll(MultiValue.getSearchFields(upper.getMultiValue(),
            IReplaceableConstants.UPPER_BOUND_VALUE));
        return searchFields;
    }
}
