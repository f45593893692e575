package com.ellelia.stub;

import com.ellelia.file.FileUtil;
import com.ellelia.stub.deployment.StubConfiguration;
import com.ellelia.stub.deployment.StubConfigurationUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Correlation condition based on a resource path correlation. Used mainly by HTTP-based stubs. 
 */
public class UrlPathCorrelationCondition extends CorrelationCondition {

    /**
     * Object serialization version.
     */
    private static final int VERSION = 1;
    private static final String STR_RESOURCE_PATH = StubConstants.get( "url.path" ); //$NON-NLS-1$
    private static final String NL_RESOURCE_PATH_CORRELATION_START = "<UrlPathCorrelation"; //$NON-NLS-1$
    private static final String NL_RESOURCE_PATH_CORRELATION_END = "</UrlPathCorrelation>"; //$NON-NLS-1$
    private static final String NL_RESOURCE_PATH = "resourcePath"; //$NON-NLS-1$
    private static final String NL_SLASH = "/"; //$NON-NLS-1$
    private String _resourcePath;

    /**
     * Construct
     */
    public UrlPathCorrelationCondition() {
        this(null);
    }

    /**
     * Construct
     */
    public UrlPathCorrelationCondition(Branch parentBranch) {
        super(parentBranch);
    }

    /**
     * {@inheritDoc}
     */
    public boolean matches(IMessageCorrelationPayload messageCorrelation, Map<String, String> substitutes) {
        boolean ret = true;
        // Matching is skipped, giving true, when correlation is off, the payload is not HTTP, or
        // no resource path is set. An empty request URI also passes.
        if (getEnableCorrelation() && messageCorrelation instanceof IHTTPMessageCorrelationPayload && StringUtil.hasContent(_resourcePath)) {

            String requestURI = ((IHTTPMessageCorrelationPayload) messageCorrelation).getRequestURI();
            if (StringUtil.hasContent(requestURI)) {
                String testCorrelationResourcePath = getCompleteTestCorrelationResourcePath();
                // Prefix match: with stub path "/svc" and resource path "/orders", "/svc/orders/7"
                // matches.
                ret = StringUtil.startsWith(requestURI, testCorrelationResourcePath);
            }
        }

        return ret;
    }

    /**
     * Looks at the stub configuration path and adds to the temp resource path.
     */
    private String getCompleteTestCorrelationResourcePath() {
        // Joins the owning stub's path and the resource path; null when no stub configuration is
        // found for this condition.
        String ret = null;
        StubConfiguration stubConfig = StubConfigurationUtil.getStubConfiguration(this);
        if (stubConfig != null) {
            String basePath = stubConfig.getPath();
            // One trailing slash is dropped, so "/svc/" plus "/orders" gives "/svc/orders", not
            // "/svc//orders". Only one slash is removed.
            if (basePath.endsWith(NL_SLASH)) {
                basePath = basePath.substring(0, basePath.length() - 1);
            }
            ret = new StringBuilder(basePath).append(_resourcePath).toString();
        }
        return ret;
    }

    /**
     * Set the resource path
     * @param resourceName the new resource path
     */
    public void setResourcePath(String resourceName) {
        // Stored as given, with no normalisation; it is appended to the stub path when matching.
        this._resourcePath = resourceName;
    }

    /**
     * Get the resource path
     * @return resource path
     */
    public String getResourcePath() {
        return _resourcePath;
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        return STR_RESOURCE_PATH;
    }

    /**
     * {@inheritDoc}
     */
    public String getConditionAsString() {
        return _resourcePath;
    }

    /**
     * {@inheritDoc}
     */
    public void clearCondition() {
        // With no path set, matches passes every message.
        this._resourcePath = null;
    }

    /**
     * Write the object as XML.
     * @param out output writer
     * @exception IOException thrown on I/O error
     */
    public void writeXML(Writer out) throws IOException {
        out.write(NL_RESOURCE_PATH_CORRELATION_START);

        writeEnabledXML(out);

        out.write("<Entry"); //$NON-NLS-1$

        out.write(XMLUtil.getAttribute("factor", NL_RESOURCE_PATH)); //$NON-NLS-1$
        out.write(">"); //$NON-NLS-1$
        // A null path is written as an empty entry.
        out.write(XMLUtil.toXML((_resourcePath != null ? _resourcePath : ""), false)); //$NON-NLS-1$
        out.write("</Entry>"); //$NON-NLS-1$

        out.write(NL_RESOURCE_PATH_CORRELATION_END);
    }

    /**
     * Reloads the object state from the input stream. We incur and obligation to handle older versions of the data.
     * @param in the object stream
     * @throws IOException on external IO error
     * @throws ClassNotFoundException required for reading from stream, but not thrown
     */
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();

        // Only version 1 is accepted. The read order of version, super, then path must match
        // writeExternal.
        if (version > VERSION || version < UrlPathCorrelationCondition.VERSION) {
            throw new UnsupportedVersion(version);
        }

        super.readExternal(in);

        switch (version) {
        case UrlPathCorrelationCondition.VERSION:
            _resourcePath = FileUtil.readUTF(in, NL_RESOURCE_PATH);
            break;
        default:
            // no-op
            break;
        }
    }

    /**
     * Persists the object to an output stream. The serialization format is:
     * <ul>
     * <li>byte version</li>
     * <li>super</li>
     * <li>{@link FileUtil#writeUTF(com.ellelia.util.SerializationOutput, String, String)} _resourcePath</li>
     * </ul>
     * @param out the object stream
     * @throws IOException on external IO error
     */
    public void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        // Written after super; readExternal reads it in the same position.
        FileUtil.writeUTF(out, _resourcePath, NL_RESOURCE_PATH);
    }

    /**
     * Get the names of the search fields.
     * @return search field names
     */
    public static List<String> getSearchFieldNames() {
        List<String> names = new ArrayList<String>();
        names.add( StubConstants.get( "url.path.condition" ) );

        return names;
    }

    /**
     * Get the search fields that we support.
     * @param displayName the display name
     * @return the search fields
     */
    public List<SearchField> getSearchFields(String displayName) {
        List<SearchField> fields = new ArrayList<SearchField>();

        fields.add(new SearchField( StubConstants.get( "url.path.condition" ), StubConstants.get( "url.path.condition2", displayName ) ) //$NON-NLS-1$ //$NON-NLS-2$
        {
            /**
             * @inheritDoc
             */
            public String getValue() {
                // The search field reads and writes this condition's path directly; null shows as
                // empty.
                return _resourcePath == null ? "" : _resourcePath; //$NON-NLS-1$
            }

            /**
             * @inheritDoc
             */
            public void setValue(String s) {
                _resourcePath = s;
            }
        });

        return fields;
    }
}
