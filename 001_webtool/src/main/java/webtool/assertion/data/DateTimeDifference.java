/*
 * Models a date/time difference assertion: a base value plus one stored value per unit from years
 * down to milliseconds, each looked up by an NL_ key. Serialization writes a version byte before
 * the parent's data and reads them back in that same order, accepting only version 1. The display
 * string and the search fields both walk the same per-unit keys. The factory methods pair this
 * type with the date/time assertor, input validator and GUI control.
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
import webtool.assertion.data.assertor.DateTimeDifferenceAssertor;
import webtool.assertion.data.assertor.DifferenceAssertor;
import webtool.assertion.data.gui.DataDifferenceControl;
import webtool.assertion.data.gui.DateTimeDifferenceControl;
import webtool.assertion.data.validator.DataInputValidator;
import webtool.assertion.data.validator.DateTimeInputValidator;
import webtool.data.MultiValue;

public class DateTimeDifference extends DataDifference
{
    /**
     * Localized type label returned by getTypeName; DateTimeRange reads the same "datetime"
     * resource key.
     */
    private static final String STR_DATETIME = AssertionConstants.get("datetime"); // NON-NLS-1$

    /**
     * Localized unit labels used only to build the display string; the values themselves are
     * fetched under the non-localized NL_ keys below.
     */
    private static final String STR_YEARS = AssertionConstants.get("years2"); // NON-NLS-1$
    private static final String STR_MONTHS = AssertionConstants.get("months2"); // NON-NLS-1$
    private static final String STR_DAYS = AssertionConstants.get("days2"); // NON-NLS-1$
    private static final String STR_HOURS = AssertionConstants.get("hours2"); // NON-NLS-1$
    private static final String STR_MINUTES = AssertionConstants.get("minutes2"); // NON-NLS-1$
    private static final String STR_SECONDS = AssertionConstants.get("seconds2"); // NON-NLS-1$
    private static final String STR_MILLISECONDS = AssertionConstants.get("milliseconds2"); // NON-NLS-1$

    /**
     * Non-localized keys passed to both getDifferenceDisplayString0 and getValue, so display and
     * search refer to a unit's value through the same constant.
     */
    public static final String NL_YEARS = "Year"; // NON-NLS-1$
    public static final String NL_MONTHS = "Month"; // NON-NLS-1$
    public static final String NL_DAYS = "Day"; // NON-NLS-1$
    public static final String NL_HOURS = "Hour"; // NON-NLS-1$
    public static final String NL_MINUTES = "Minute"; // NON-NLS-1$
    public static final String NL_SECONDS = "Second"; // NON-NLS-1$
    public static final String NL_MILLISECONDS = "Millisecond"; // NON-NLS-1$

    public DateTimeDifference()
    {
    }

    @Override
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        // The version byte is read first and the parent's data next, mirroring writeExternal. The
        // version is checked only afterwards, so an unknown version has already had its parent
        // fields consumed when UnsupportedVersion is thrown.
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
        // Must precede the parent's data, because readExternal reads the version byte before
        // calling the parent.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
    }

    protected String getDifferenceDisplayString()
    {
        // Each unit adds one piece, keyed by its NL_ constant, with its localized label followed
        // by ", ". Milliseconds is the last piece and gets its label with no separator.
        String str = getDifferenceDisplayString0(NL_YEARS, STR_YEARS + ", "); // NON-NLS-1$
        str += getDifferenceDisplayString0(NL_MONTHS, STR_MONTHS + ", "); // NON-NLS-1$
        str += getDifferenceDisplayString0(NL_DAYS, STR_DAYS + ", "); // NON-NLS-1$
        str += getDifferenceDisplayString0(NL_HOURS, STR_HOURS + ", "); // NON-NLS-1$
        str += getDifferenceDisplayString0(NL_MINUTES, STR_MINUTES + ", "); // NON-NLS-1$
        str += getDifferenceDisplayString0(NL_SECONDS, STR_SECONDS + ", "); // NON-NLS-1$
        str += getDifferenceDisplayString0(NL_MILLISECONDS, STR_MILLISECONDS); // NON-NLS-1$
        return str;
    }

    /**
     * Each call returns a new assertor instance.
     */
    public DifferenceAssertor createAssertor()
    {
        return new DateTimeDifferenceAssertor();
    }

    public DataInputValidator createValidator()
    {
        return new DateTimeInputValidator();
    }

    public DataDifferenceControl createControl(Branch parentBranch)
    {
        return new DateTimeDifferenceControl(this, parentBranch);
    }

    public String getTypeName()
    {
        return STR_DATETIME;
    }

    /**
     * True for the same instance, or when the parent's comparison holds and the other object is
     * also a DateTimeDifference. A NumericDifference with equal parent fields therefore does not
     * match.
     */
    public boolean equals(Object obj)
    {
        boolean equal = false;
        if (obj == this)
        {
            equal = true;
        }
        else if (super.equals(obj) && obj instanceof DateTimeDifference)
        {
            equal = true;
        }

        return equal;
    }

    public List<SearchField> getSearchFields()
    {
        // The base value comes first, tagged BASE_VALUE. Then come the seven units from years to
        // milliseconds, each tagged with its matching IReplaceableConstants field, for eight
        // groups in all.
        List<SearchField> searchFields = new ArrayList<SearchField>();

        searchFields.addAll(MultiValue.getSearchFields(getBaseValue().getMultiValue(), IReplaceableConstants.BASE_VALUE));
        searchFields.addAll(MultiValue.getSearchFields(getValue(NL_YEARS).getMultiValue(), IReplaceableConstants.YEARS));
        searchFields.addAll(MultiValue.getSearchFields(getValue(NL_MONTHS).getMultiValue(), IReplaceableConstants.MONTHS));
        searchFields.addAll(MultiValue.getSearchFields(getValue(NL_DAYS).getMultiValue(), IReplaceableConstants.DAYS));
        searchFields.addAll(MultiValue.getSearchFields(getValue(NL_HOURS).getMultiValue(), IReplaceableConstants.HOURS));
        searchFields.addAll(MultiValue.getSearchFields(getValue(NL_MINUTES).getMultiValue(), IReplaceableConstants.MINUTES));
        searchFields.addAll(MultiValue.getSearchFields(getValue(NL_SECONDS).getMultiValue(), IReplaceableConstants.SECONDS));
        searchFields.addAll(MultiValue.getSearchFields(getValue(NL_MILLISECONDS).getMultiValue(), IReplaceableConstants.MILLISECONDS));

        return searchFields;
    }

    /**
     * Written as one byte. Because the readExternal case label is this constant, changing it makes
     * data written with the old value fail with UnsupportedVersion.
     */
    private static final int VERSION = 1;
}
