/*
 * Holds the six fixed fields of an MQRFH2 header (version, encoding, coded character set id,
 * format, flags and name-value coded character set id) as name-value pairs whose values are
 * resolved against a batch context. Each pair is tied to this configuration as its parent, both
 * when it is created and when a setter replaces it. isUsed and isUsingDataSource tell callers
 * whether any field matters. writeExternal and readExternal persist the pairs in one fixed order,
 * and getSearchFields exposes them to search.
 */
package webtool.messaging.mq;

import com.ellelia.gui.AbstractApplyableConfiguration;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import webtool.data.NameValuePair;
import webtool.messaging.MessagingConstants;

public class ApplyableMQRFH2FieldsConfiguration extends AbstractApplyableConfiguration implements Searchable
{
    /**
     * Format version written before the fields; readExternal accepts only this exact value.
     */
    private static final int VERSION = 1;

    private static final String VERSION_STR = MessagingConstants.get("version"); //$NON-NLS-1$
    private static final String ENCODING_STR = MessagingConstants.get("encoding"); //$NON-NLS-1$
    private static final String CODED_CHAR_SET_ID_STR = MessagingConstants.get("coded.char.set.id"); //$NON-NLS-1$
    private static final String FORMAT_STR = MessagingConstants.get("format"); //$NON-NLS-1$
    private static final String FLAGS_STR = MessagingConstants.get("flags"); //$NON-NLS-1$
    private static final String NAME_VALUE_CODED_CHAR_SET_ID_STR = MessagingConstants.get("name.value.coded.char.set.id"); //$NON-NLS-1$

    private static final String LABEL = MessagingConstants.get("mqrfh2.fields"); //$NON-NLS-1$

    private NameValuePair _version;
    private NameValuePair _encoding;
    private NameValuePair _codedCharSetId;
    private NameValuePair _format;
    private NameValuePair _flags;
    private NameValuePair _nameValueCodedCharSetId;

    /**
     * Leaves every pair null, so an instance built this way must be filled by readExternal or the
     * setters before any method that touches the pairs is called.
     */
    @Deprecated
    public ApplyableMQRFH2FieldsConfiguration()
    {
        init(LABEL);
    }

    /**
     * Starts every field with an empty value, which isUsed treats as not set.
     */
    public ApplyableMQRFH2FieldsConfiguration(Branch parentBranch)
    {
        super(parentBranch);
        init(LABEL);
        _version = new NameValuePair(VERSION_STR, ""); //$NON-NLS-1$
        _encoding = new NameValuePair(ENCODING_STR, ""); //$NON-NLS-1$
        _codedCharSetId = new NameValuePair(CODED_CHAR_SET_ID_STR, ""); //$NON-NLS-1$
        _format = new NameValuePair(FORMAT_STR, ""); //$NON-NLS-1$
        _flags = new NameValuePair(FLAGS_STR, ""); //$NON-NLS-1$
        _nameValueCodedCharSetId = new NameValuePair(NAME_VALUE_CODED_CHAR_SET_ID_STR, ""); //$NON-NLS-1$

        _version.setParentBranch(this);
        _encoding.setParentBranch(this);
        _codedCharSetId.setParentBranch(this);
        _format.setParentBranch(this);
        _flags.setParentBranch(this);
        _nameValueCodedCharSetId.setParentBranch(this);
    }

    public NameValuePair getVersion()
    {
        return _version;
    }

    /**
     * The replacement must be non-null because it is re-parented to this configuration at once;
     * the same holds for every setter below.
     */
    public void setVersion(NameValuePair version)
    {
        _version = version;
        _version.setParentBranch(this);
    }

    public NameValuePair getEncoding()
    {
        return _encoding;
    }

    public void setEncoding(NameValuePair encoding)
    {
        _encoding = encoding;
        _encoding.setParentBranch(this);
    }

    public NameValuePair getCodedCharSetId()
    {
        return _codedCharSetId;
    }

    public void setCodedCharSetId(NameValuePair codedCharSetId)
    {
        _codedCharSetId = codedCharSetId;
        _codedCharSetId.setParentBranch(this);
    }

    public NameValuePair getFormat()
    {
        return _format;
    }

    public void setFormat(NameValuePair format)
    {
        _format = format;
        _format.setParentBranch(this);
    }

    public NameValuePair getFlags()
    {
        return _flags;
    }

    public void setFlags(NameValuePair flags)
    {
        _flags = flags;
        _flags.setParentBranch(this);
    }

    public NameValuePair getNameValueCodedCharSetId()
    {
        return _nameValueCodedCharSetId;
    }

    public void setNameValueCodedCharSetId(NameValuePair nameValueCodedCharSetId)
    {
        _nameValueCodedCharSetId = nameValueCodedCharSetId;
        _nameValueCodedCharSetId.setParentBranch(this);
    }

    /**
     * Returns true if at least one of the six resolved values has content. For example, a header
     * with only a format value set and all other fields empty counts as used.
     */
    public boolean isUsed(BatchContext context)
    {
        if(!StringUtil.hasContent(_version.getValue(context)) &&
           !StringUtil.hasContent(_encoding.getValue(context)) &&
           !StringUtil.hasContent(_codedCharSetId.getValue(context)) &&
           !StringUtil.hasContent(_format.getValue(context)) &&
           !StringUtil.hasContent(_flags.getValue(context)) &&
           !StringUtil.hasContent(_nameValueCodedCharSetId.getValue(context)))
        {
            return false;
        }

        return true;
    }

    /**
     * True if any single pair reads from one of the given data source columns; false only when
     * none of the six do.
     */
    public boolean isUsingDataSource(Set<String> columns)
    {
        if(!_version.isUsingDataSource(columns) &&
           !_encoding.isUsingDataSource(columns) &&
           !_codedCharSetId.isUsingDataSource(columns) &&
           !_format.isUsingDataSource(columns) &&
           !_flags.isUsingDataSource(columns) &&
           !_nameValueCodedCharSetId.isUsingDataSource(columns))
        {
            return false;
        }
        return true;
    }

    @Override
    public void writeExternal(SerializationOutput out) throws IOException
    {
        // Layout: version byte, then the superclass state, then the six pairs in the order
        // version, encoding, coded character set id, format, flags, name-value coded character set
        // id. readExternal relies on exactly this order.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        _version.writeOn(out);
        _encoding.writeOn(out);
        _codedCharSetId.writeOn(out);
        _format.writeOn(out);
        _flags.writeOn(out);
        _nameValueCodedCharSetId.writeOn(out);
    }

    @Override
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        // Rejects any version other than 1 before touching the superclass state, so a stream
        // written with version 2 fails at once with UnsupportedVersion.
        if(version > VERSION || version < VERSION)
        {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in);
        switch(version) {
            case 1:
                // Each pair is read back with this configuration passed in, and the restored pairs
                // replace whatever the constructor created.
                _version = NameValuePair.readFrom(in, this);
                _encoding = NameValuePair.readFrom(in, this);
                _codedCharSetId = NameValuePair.readFrom(in, this);
                _format = NameValuePair.readFrom(in, this);
                _flags = NameValuePair.readFrom(in, this);
                _nameValueCodedCharSetId = NameValuePair.readFrom(in, this);
                break;
            default:
                throw new UnsupportedVersion(version);
        }
    }

    public Component createControl(Branch parent)
    {
        return null;
    }

    /**
     * Static list of the six localized field labels, in the same order in which getSearchFields
     * appends the pairs' own search fields.
     */
    public static List<String> getSearchFieldNames()
    {
        return Arrays.asList(new String[]{VERSION_STR, ENCODING_STR, CODED_CHAR_SET_ID_STR, FORMAT_STR, FLAGS_STR, NAME_VALUE_CODED_CHAR_SET_ID_STR});
    }

    @Override
    public List<SearchField> getSearchFields()
    {
        // Joins each pair's search fields in the fixed field order; a pair with no search fields
        // simply adds nothing.
        List<SearchField> fields = new ArrayList<SearchField>();
        fields.addAll(_version.getSearchFields());
        fields.addAll(_encoding.getSearchFields());
        fields.addAll(_codedCharSetId.getSearchFields());
        fields.addAll(_format.getSearchFields());
        fields.addAll(_flags.getSearchFields());
        fields.addAll(_nameValueCodedCharSetId.getSearchFields());
        return fields;
    }
}
