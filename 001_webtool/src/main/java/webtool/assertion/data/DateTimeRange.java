/*
 * Date/time form of a data range assertion: it adds a version byte to the parent's serialized form
 * and supplies the date/time range control, assertor and input validator. readExternal reads the
 * version byte, then the parent's data, and only then rejects any version other than 1.
 */
package webtool.assertion.data;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.assertion.AssertionConstants;
import webtool.assertion.data.assertor.DateTimeRangeAssertor;
import webtool.assertion.data.assertor.RangeAssertor;
import webtool.assertion.data.gui.DataRangeControl;
import webtool.assertion.data.gui.DateTimeRangeControl;
import webtool.assertion.data.validator.DataInputValidator;
import webtool.assertion.data.validator.DateTimeInputValidator;

public class DateTimeRange extends DataRange
{
    private static final String STR_DATETIME = AssertionConstants.get("datetime"); // NON-NLS-1$

    public DateTimeRange()
    {
    }

    @Override
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        // Read order mirrors writeExternal; the parent's fields are consumed even when the version
        // is then rejected.
        final byte version = in.readByteVersion();
        super.readExternal(in);
        switch (version)
        {
            case VERSION:
            {
                break;
            }
            default:
            {
                throw new UnsupportedVersion(version);
            }
        }
    }

    @Override
    public void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
    }

    public DataRangeControl createControl(Branch parentBranch)
    {
        return new DateTimeRangeControl(this, parentBranch);
    }

    public RangeAssertor createAssertor()
    {
        return new DateTimeRangeAssertor();
    }

    public DataInputValidator createValidator()
    {
        return new DateTimeInputValidator();
    }

    public String getTypeName()
    {
        return STR_DATETIME;
    }

    /**
     * True for the same instance, or when the parent fields are equal and the other object is also
     * a DateTimeRange; a NumericRange with equal parent fields does not match.
     */
    public boolean equals(Object obj)
    {
        boolean equal = false;
        if (obj == this)
        {
            equal = true;
        }
        else if (super.equals(obj) && obj instanceof DateTimeRange)
        {
            equal = true;
        }

        return equal;
    }

    /**
     * Because the case label is this constant, changing it makes data written with the old value
     * fail with UnsupportedVersion.
     */
    private static final int VERSION = 1;
}
