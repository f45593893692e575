/*
 * Models a numeric difference assertion: a base value plus one difference value stored under the
 * "Difference Value" key. It writes a version byte ahead of the parent's data and reads them back
 * in that order, accepting only version 1. It pairs itself with the numeric assertor, input
 * validator and control.
 */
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
import webtool.assertion.data.assertor.DifferenceAssertor;
import webtool.assertion.data.assertor.NumericDifferenceAssertor;
import webtool.assertion.data.gui.DataDifferenceControl;
import webtool.assertion.data.gui.NumericDifferenceControl;
import webtool.assertion.data.validator.DataInputValidator;
import webtool.assertion.data.validator.NumericInputValidator;
import webtool.data.MultiValue;

public class NumericDifference extends DataDifference
{
    private static final String STR_NUMERIC = AssertionConstants.get("numeric"); // NON-NLS-1$

    /**
     * Passed as the label for the single display piece, so the difference is shown without a unit
     * label, unlike the date/time variant.
     */
    private static final String NL_EMPTY = ""; // NON-NLS-1$
    /**
     * Key used both by getDifferenceDisplayString0 and by getValue in getSearchFields.
     */
    public static final String NL_DIFFERENCE_VALUE = "Difference Value"; // NON-NLS-1$

    public NumericDifference()
    {
    }

    @Override
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        // As in writeExternal, the version byte precedes the parent data. An unknown version is
        // reported only after the parent has read its fields.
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

    protected String getDifferenceDisplayString()
    {
        String str = getDifferenceDisplayString0(NL_DIFFERENCE_VALUE, NL_EMPTY);
        return str;
    }

    public DifferenceAssertor createAssertor()
    {
        return new NumericDifferenceAssertor();
    }

    public DataInputValidator createValidator()
    {
        return new NumericInputValidator();
    }

    public DataDifferenceControl createControl(Branch parentBranch)
    {
        return new NumericDifferenceControl(this, parentBranch);
    }

    public String getTypeName()
    {
        return STR_NUMERIC;
    }

    /**
     * True for the same instance, or when the parent's comparison holds and the other object is
     * also a NumericDifference.
     */
    public boolean equals(Object obj)
    {
        boolean equal = false;
        if (obj == this)
        {
            equal = true;
        }
        else if (super.equals(obj) && obj instanceof NumericDifference)
        {
            equal = true;
        }
        return equal;
    }

    public List<SearchField> getSearchFields()
    {
        // Two groups: the base value tagged BASE_VALUE, then the difference value tagged
        // DIFFERENCE_VALUE.
        List<SearchField> searchFields = new ArrayList<SearchField>();

        searchFields.addAll(MultiValue.getSearchFields(getBaseValue().getMultiValue(), IReplaceableConstants.BASE_VALUE));
        searchFields.addAll(MultiValue.getSearchFields(getValue(NL_DIFFERENCE_VALUE).getMultiValue(), IReplaceableConstants.DIFFERENCE_VALUE));

        return searchFields;
    }

    private static final int VERSION = 1;
}
