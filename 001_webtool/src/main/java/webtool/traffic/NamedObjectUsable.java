/*
 * Stores traffic data in a TreeMap keyed by fixed names such as "XML Request" and "End Point". The
 * same map is also the inherited object that getSpecific returns. The typed getters and setters go
 * through get and put with matching key strings and cast values to String, ByteStringWrapper or
 * MIMEType. writeTraffic and readTraffic move only the request and response headers and bodies, in
 * a fixed order, so the endpoint and MIME types are not kept across serialization.
 */
package webtool.traffic;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.file.FileUtil;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import webtool.mime.MIMEType;
import webtool.tool.ObjectUsable;
import webtool.tool.TrafficUsable;

/**
 * ObjectUsable containing named data. The data is stored in a Map.
 */
public class NamedObjectUsable extends ObjectUsable implements TrafficUsable {

    private static final String NL_NAME = "Traffic";

    /**
     * Sorted by key. With natural ordering, keys must be mutually comparable and non-null, or put
     * throws ClassCastException or NullPointerException.
     */
    private Map<Object,Object> map = new TreeMap<>();

    public NamedObjectUsable() {
        super(null, MIMEType.CONTENT_UNKNOWN, NL_NAME);
        // Field initializers run only after super() returns, so the map cannot be passed to the
        // superclass constructor and is assigned here instead.
        object = map;
    }

    public NamedObjectUsable(NamedObjectUsable nou) {
        super(nou);
        // Copies the entries into a new map, so later puts and removes on either object do not
        // affect the other. The stored values themselves are shared.
        map = new TreeMap<Object,Object>(nou.map);
        // Points the inherited object at this copy rather than at the source's map.
        object = map;
    }

    /**
     * Returns the live map, so changes made through it change this object.
     */
    public Map<Object,Object> getMap() {
        return map;
    }

    public Object get(String key) {
        // The null check matters because TreeMap.get(null) throws with natural ordering, so a null
        // key yields null instead.
        return (key != null) ? map.get(key) : null;
    }

    public void put(Object key, Object object) {
        map.put(key, object);
    }

    public void remove(Object key) {
        map.remove(key);
    }

    public Iterator<Object> keysIterator() {
        return map.keySet().iterator();
    }

    @Override
    public String toString() {
        // Appends each entry as key=value in key order with no separator. For example, keys "A"→x
        // and "B"→y give "A=xB=y".
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<Object,Object>> itr = map.entrySet().iterator();
        while (itr.hasNext()) {
            sb.append(itr.next().toString());
        }
        return sb.toString();
    }

    @Override
    public Object getSpecific() {
        return getMap();
    }

    public String getDataValueText(String key) {
        Object value = (key != null) ? map.get(key) : null;
        return (value != null) ? value.toString() : null;
    }

    public static void writeTraffic(NamedObjectUsable traffic, SerializationOutput out)
            throws IOException {
        // A null traffic still writes all four named fields, as nulls, so readTraffic always finds
        // the same sequence.
        if (traffic != null) {
            out.writeLongString(traffic.getRequestHeader(), "requestHeader");
            out.writeLongString(StringUtil.valueOf(traffic.getRequestBody(), null), "requestBody");
            out.writeLongString(traffic.getResponseHeader(), "responseHeader");
            out.writeLongString(StringUtil.valueOf(traffic.getResponseBody(), null), "responseBody");
        } else {
            out.writeLongString(null, "requestHeader");
            out.writeLongString(null, "requestBody");
            out.writeLongString(null, "responseHeader");
            out.writeLongString(null, "responseBody");
        }
    }

    public static NamedObjectUsable readTraffic(SerializationInput in)
            throws IOException {
        // Fields must be read in the same order writeTraffic writes them.
        NamedObjectUsable traffic = new NamedObjectUsable();
        String headerRequest = in.readLongString("requestHeader");
        String bodyRequest = in.readLongString("requestBody");
        String headerResponse = in.readLongString("responseHeader");
        String bodyResponse = in.readLongString("responseBody");
        // A null field leaves its key absent, so the matching getter returns null.
        if (headerRequest != null) {
            traffic.setRequestHeader(headerRequest);
        }
        if (bodyRequest != null) {
            traffic.setRequestBody(new ByteStringWrapper(bodyRequest, null));
        }
        if (headerResponse != null) {
            traffic.setResponseHeader(headerResponse);
        }
        if (bodyResponse != null) {
            traffic.setResponseBody(new ByteStringWrapper(bodyResponse, null));
        }

        return traffic;
    }

    // For compatibility.
    @Deprecated
    public static NamedObjectUsable readTrafficDeprecated(SerializationInput in)
            throws IOException {
        NamedObjectUsable traffic = new NamedObjectUsable();
        // Reads the same four fields in the same order through FileUtil.readUTF instead of
        // readLongString.
        String headerRequest = FileUtil.readUTF(in, "requestHeader");
        String bodyRequest = FileUtil.readUTF(in, "requestBody");
        String headerResponse = FileUtil.readUTF(in, "responseHeader");
        String bodyResponse = FileUtil.readUTF(in, "responseBody");
        if (headerRequest != null) {
            traffic.setRequestHeader(headerRequest);
        }
        if (bodyRequest != null) {
            traffic.setRequestBody(new ByteStringWrapper(bodyRequest, null));
        }
        if (headerResponse != null) {
            traffic.setResponseHeader(headerResponse);
        }
        if (bodyResponse != null) {
            traffic.setResponseBody(new ByteStringWrapper(bodyResponse, null));
        }
        return traffic;
    }

    @Override
    public IToolInput getToolInput() {
        return new TrafficInputWrapper(this);
    }

    @Override
    public String getEndpoint() {
        // Each cast requires that the value was stored under this key with the matching setter.
        // Any other type under the key throws ClassCastException.
        return (String) get("End Point");
    }

    @Override
    public String getRequestHeader() {
        return (String) get("Request HTTP Headers");
    }

    @Override
    public ByteStringWrapper getRequestBody() {
        return (ByteStringWrapper) get("XML Request");
    }

    @Override
    public MIMEType getRequestMIMEType() {
        return (MIMEType) get("Request MIME");
    }
    
    @Override
    public String getResponseHeader() {
        return (String) get("Response HTTP Headers");
    }

    @Override
    public ByteStringWrapper getResponseBody() {
        return (ByteStringWrapper) get("XML Response");
    }

    @Override
    public MIMEType getResponseMIMEType() {
        return (MIMEType) get("Response MIME");
    }

    /**
     * Key strings here must match the getters exactly. For example, setRequestBody and
     * getRequestBody both use "XML Request".
     */
    public void setEndpoint(String endpoint) {
        put("End Point", endpoint);
    }

    public void setRequestBody(ByteStringWrapper body) {
        put("XML Request", body);
    }
    
    public void setRequestHeader(String header) {
        put("Request HTTP Headers", header);
    }

    public void setRequestMIMEType(MIMEType mimetype) {
        put("Request MIME", mimetype);
    }

    public void setResponseBody(ByteStringWrapper body) {
        put("XML Response", body);
    }

    public void setResponseHeader(String header) {
        put("Response HTTP Headers", header);
    }

    public void setResponseMIMEType(MIMEType mimetype) {
        put("Response MIME", mimetype);
    }
}
