package webtool.assertion.data;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.assertion.AssertionConstants;
import webtool.assertion.data.assertor.DateRangeAssertor;
import webtool.assertion.data.assertor.RangeAssertor;
import webtool.assertion.data.gui.DataRangeControl;
import webtool.assertion.data.gui.DateRangeControl;
import webtool.assertion.data.validator.DataInputValidator;
import webtool.assertion.data.validator.DateInputValidator;

/**
 * This class is used to describe a date range. 
 */
public class DateRange extends DataRange
{
    /* UI strings */
    private static final String STR_DATE = AssertionConstants.get("date");
    
    /* dateRange version */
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
    public void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        // The DateRange version byte comes before the DataRange data, matching writeExternal. An
        // unknown version is reported only after the bounds have been read.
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
        // This class's version byte is written ahead of the bounds, and readExternal relies on
        // that order.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
    }

    /*
     * (non Javadoc)
     * 
     * @see webtool.assertion.data.DataRange#createControl(Branch)
     */
    public DataRangeControl createControl(Branch parentBranch)
	{
		return new DateRangeControl(this, parentBranch);
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see webtool.assertion.data.DataRange#createAssertor()
	 */
	public RangeAssertor createAssertor()
	{
		return new DateRangeAssertor();
	}

    /*
     * (non Javadoc)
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
     * @see webtool.assertion.data.DataRange#getTypeName()
     */
    public String getTypeName()
    {
        return STR_DATE;
    }

    /**
     * Equal bounds are not enough. The other object must also be a DateRange.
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
            if (obj instanceof DateRange)
            {
                equal = true;
            }
        }
        return equal;
    }
}
