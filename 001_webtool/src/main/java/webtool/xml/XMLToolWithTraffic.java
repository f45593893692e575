/*
 * A tool with fixed values that answers schema and traffic queries. The constructor stores the
 * request, the response and two flags, and their getters return them unchanged. Every other
 * schema, WSDL, parent-branch, message-type and service-info getter returns null or false, and
 * every setter does nothing. getTrafficTestRuns builds its traffic from the two message constants,
 * not from the stored request and response.
 */
package webtool.xml;

import com.ellelia.data.ControlKey;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;

import java.util.TreeMap;
import java.util.Vector;

import webtool.tool.SchemaAwareTool;
import webtool.tool.ServiceInfo;
import webtool.traffic.Invocation;
import webtool.traffic.NamedObjectUsable;
import webtool.traffic.TestRun;
import webtool.traffic.TrafficGeneratorTool;

/**
 * Stand-in tool for use with the XML validation tools, or other tools. It
 * supplies fixed request and response values and, optionally, one test run of
 * traffic.
 */
class XMLToolWithTraffic implements SchemaAwareTool, TrafficGeneratorTool {
    /**
     * Both messages declare an empty default namespace, so element a is in no namespace.
     */
    static final String NL_REQUEST_MESSAGE = "<a xmlns=\"\">request message</a>";

    static final String NL_RESPONSE_MESSAGE = "<a xmlns=\"\">response message</a>";

    private String request;

    private String response;

    private boolean isClient;

    /**
     * Decides whether getTrafficTestRuns returns one test run or none.
     */
    private boolean hasTraffic;

    XMLToolWithTraffic(String request, String response, boolean isClient, boolean hasTraffic) {
        this.request = request;
        this.response = response;
        this.isClient = isClient;
        this.hasTraffic = hasTraffic;
    }

    public String getFullSchemaFileLocation() {
        return null;
    }

    public String getFullWsdl() {
        return null;
    }

    public boolean getConstrainToSchema() {
        return false;
    }

    public boolean getRefreshWsdl() {
        return false;
    }

    public String getRequestValue() {
        return request;
    }

    public String getResponseValue() {
        return response;
    }

    public String getSchemaFileLocation() {
        return null;
    }

    public boolean getUsingWSDL() {
        return false;
    }

    public String getWsdl() {
        return null;
    }

    public boolean isClient() {
        return isClient;
    }

    public Branch getParentBranch() {
        return null;
    }

    public void setConstrainToSchema(boolean arg) {
    }

    public void setRefreshWsdl(boolean arg) {
    }

    public void setSchemaFileLocation(String schema) {
    }

    public void setWsdl(String url) {
    }

    public Vector<TestRun> getTrafficTestRuns() {
        // A new vector is built on each call, so callers never share one result.
        Vector<TestRun> ret = new Vector<TestRun>();
        if (hasTraffic) {
            NamedObjectUsable trafficObject = new NamedObjectUsable();
            // The body wrappers are built from the constants, so these bodies do not vary with the
            // constructor's arguments.
            trafficObject.setRequestBody(new ByteStringWrapper(NL_REQUEST_MESSAGE, null));
            trafficObject.setResponseBody(new ByteStringWrapper(NL_RESPONSE_MESSAGE, null));
            // If building the invocation or run throws, the exception is only logged and the empty
            // vector is returned, so an empty result may also mean a failure.
            try {
                Invocation inv = new Invocation(trafficObject, null);
                TestRun tr = new TestRun("", null);
                // The single invocation is keyed by a control key over an empty map.
                tr.addInvocation(new ControlKey(new TreeMap()), inv);
                ret.add(tr);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        return ret;
    }

    public String getMessageType() {
        return null;
    }

    public void setMessageType(String messageType) {
    }

    @Override
    public ServiceInfo getServiceInfo() {
        return null;
    }

    @Override
    public void setServiceInfo(ServiceInfo serviceInfo) {
    }
}
