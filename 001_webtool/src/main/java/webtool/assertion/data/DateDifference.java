package webtool.assertion.data;

import com.ellelia.util.Branch;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import webtool.assertion.AssertionConstants;
import webtool.assertion.data.assertor.DateDifferenceAssertor;
import webtool.assertion.data.assertor.DifferenceAssertor;
import webtool.assertion.data.gui.DataDifferenceControl;
import webtool.assertion.data.gui.DateDifferenceControl;
import webtool.assertion.data.validator.DataInputValidator;
import webtool.assertion.data.validator.DateInputValidator;
import webtool.data.MultiValue;

/**
 * The <code>DateDifference</code> class is used to describe a date difference
 * for assertion use. The valid date difference depends on the realization.
 * 
 */
public class DateDifference extends DataDifference
{
    /* UI strings */
    private static final String STR_DATE = AssertionConstants.get("date");
    private static final String STR_YEARS = AssertionConstants.get("years2");
    private static final String STR_MONTHS = AssertionConstants.get("months2");
    private static final String STR_DAYS = AssertionConstants.get("days2");
    /* NL objects */
    public static final String NL_YEARS = "Year";
    public static final String NL_MONTHS = "Month";
    public static final String NL_DAYS = "Day";
    
    /* dateDifference version */
    private static final int VERSION = 1;
    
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
        // This class's version byte comes before the base-class data, mirroring writeExternal. The
        // version is checked only after the base data has been read.
        byte version = in.readByteVersion();
        super.readExternal(in);
        switch (version)
        {
            case VERSION:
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
    public void writeExternal(SerializationOutput out)
        throws IOException
    {
        // The order is this class's version byte, then the DataDifference layout. readExternal
        // reads in the same order.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
    }

    protected String getDifferenceDisplayString()
    {
        // The years and months postfixes end in ", " so the next field can follow. If Day is
        // absent but Year and Month are set, the string ends in ", ", and
        // getDifferenceDisplayValue removes it.
        String str =
            getDifferenceDisplayString0(NL_YEARS, STR_YEARS + NL_COMMA_SPACE);
        str +=
            getDifferenceDisplayString0(NL_MONTHS, STR_MONTHS + NL_COMMA_SPACE);
        str += getDifferenceDisplayString0(NL_DAYS, STR_DAYS);
        return str;
    }
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see webtool.assertion.data.DataDifference#createAssertor()
	 */
	public DifferenceAssertor createAssertor()
	{
		return new DateDifferenceAssertor();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see webtool.assertion.data.DataInput#createValidator()
	 */
	public DataInputValidator createValidator()
	{
		return new DateInputValidator();
	}
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see webtool.assertion.data.DataDifference#createControl(Branch)
	 */
	public DataDifferenceControl createControl(Branch parentBranch)
	{
		return new DateDifferenceControl(this, parentBranch);
	}
	
    /*
     * (non-Javadoc)
     * 
     * @see webtool.assertion.data.DataDifference#getTypeName()
     */
    public String getTypeName()
    {
        return STR_DATE;
    }
    
    /**
     * Equality needs equal base and field values and the other object to be a DateDifference.
     */
    public boolean equals(Object obj)
    {
        boolean equal = false;
        if (obj == this)
        {
            equal = true;
        }
        else if (super.equals(obj))
        {
            if (obj instanceof DateDifference)
            {
                equal = true;
            }
        }
        return equal;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ellelia.util.Searchable#getSearchFields()
     */
    public List<SearchField> getSearchFields()
    {
        // This expects Year, Month and Day entries to exist, because getValue returns null for a
        // missing key. The order is base, years, months, days.
        List<SearchField> searchFields = new ArrayList<SearchField>();
        searchFields.addAll(MultiValue.getSearchFields(getBaseValue().getMultiValue(),
            IReplaceableConstants.BASE_VALUE));
        searchFields.addAll(MultiValue.getSearchFields(getValue(NL_YEARS)
            .getMultiValue(),
            IReplaceableConstants.YEARS));
        searchFields.addAll(MultiValue.getSearchFields(getValue(NL_MONTHS)
            .getMultiValue(), IReplaceableConstants.MONTHS));
        searchFields.addAll(MultiValue.getSearchFields(getValue(NL_DAYS)
            .getMultiValue(), IReplaceableConstants.DAYS));
        return searchFields;
    }
}
