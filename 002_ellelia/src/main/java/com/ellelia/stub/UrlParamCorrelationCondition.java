package com.ellelia.stub;

import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * URL parameter correlation condition.
 */
public class UrlParamCorrelationCondition extends NameValueCorrelationCondition {

    /**
     * Object serialization version.
     */
    private static final int VERSION = 1;
    /*
     * Formatting strings
     */
    private static final String NL_URLPARAMS_CORRELATION2 = "</UrlParametersCorrelation>"; //$NON-NLS-1$
    private static final String NL_URLPARAMS_CORRELATION1 = "<UrlParametersCorrelation"; //$NON-NLS-1$
    private static final String STR_NAME = StubConstants.get( "url.parameter.correlation" ); //$NON-NLS-1$

    /**
     * Construct.
     */
    public UrlParamCorrelationCondition() {
        this(null);
    }

    /**
     * Construct.
     */
    public UrlParamCorrelationCondition(Branch parent) {
        super(parent);
        // New conditions start disabled, so matches accepts every message until correlation is
        // turned on.
        setEnableCorrelation(false);
    }

    /**
     * True when any value of the parameter equals the expected value; e.g. x=1&x=2 matches an
     * expected 2.
     */
    private static boolean containsCorrelationValue(String[] values, String correlationValue) {
        for (String value : values) {
            if (StringUtil.equals(value, correlationValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean matches(IMessageCorrelationPayload messageCorrelation, Map<String, String> substitutes) {
        if (!getEnableCorrelation()) {
            return true;
        }

        // Payloads without HTTP URL data cannot be checked, so they pass.
        if( !(messageCorrelation instanceof IHTTPMessageCorrelationPayload) ) {
            return true;
        }
        IHTTPMessageCorrelationPayload httpCorrelationMessage = (IHTTPMessageCorrelationPayload) messageCorrelation;
        Map<String, String[]> urlParams = httpCorrelationMessage.getUrlParameters();
        // Once correlation is enabled, an HTTP payload with no parameter map fails.
        if (urlParams == null) {
            return false;
        }

        for (UrlNameValuePair pair : this.nameValuePairs) {
            String name = pair.getName();
            // A pair with no name fails the whole condition.
            if (name == null) {
                return false;
            }
            String correlationValue = pair.getValue();
            // With an expected value, the parameter must carry that value. Without one, a present
            // parameter is enough and the pair is skipped. An absent parameter reaches the null
            // check below and fails.
            if (StringUtil.hasContent(correlationValue) || !urlParams.containsKey(name)) {
                // only check the name if there is no correlation value, otherwise continue
                String[] values = urlParams.get(name);
                if (values == null) {
                    return false;
                }
                if (!containsCorrelationValue(values, correlationValue)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * @inheritDoc
     */
    public String getName() {
        return STR_NAME;
    }

    /**
     * Write the object as XML.
     * @param out output writer
     * @exception IOException thrown on I/O error
     */
    public void writeXML(Writer out) throws IOException {
        // Super output is written between the opening and closing element text.
        out.write(NL_URLPARAMS_CORRELATION1);

        super.writeXML(out);

        out.write(NL_URLPARAMS_CORRELATION2);
    }


    /**
     * Persists the object state to an object stream. The serialization format
     * is:
     * <ul>
     * <li>byte version</li>
     * <li>super parent object</li>
     * </ul>
     * @param out the object stream
     * @throws IOException on external IO error
     */
    public void writeExternal( SerializationOutput out )
    throws IOException
    {
        out.writeByteVersion(VERSION);

        // write super
        super.writeExternal(out);
    }


    /**
     * Reloads the object state from the input stream. We incur and obligation
     * to handle older versions of the data.
     * @param in the object stream
     * @throws IOException on external IO error
     * @throws ClassNotFoundException required for reading from stream, but not thrown
     */
    public void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();

        // Only version 1 is accepted. The version byte comes before super data, matching
        // writeExternal.
        if ( version > VERSION || version < 1 ) {
            throw new UnsupportedVersion(version);
        }

        super.readExternal(in);


        switch ( version ) {
        case 1:
            // no-op
            break;
        default:
            break;
        }
    }

    /**
     * Get the names of the search fields.
     * @return search field names
     */
    public static List<String> getSearchFieldNames()
    {
        List<String> names = new ArrayList<String>();
        names.add( StubConstants.get( "url.params.condition" ) ); //$NON-NLS-1$

        return names;
    }

    /**
     * Get the search fields that we support.
     * @param displayName the display name
     * @return the search fields
     */
    public List<SearchField> getSearchFields(String displayName)
    {
        return getSearchFields(StubConstants.get( "url.params.condition" ), displayName); //$NON-NLS-1$
    }
}
