package com.ellelia.stub.deployment;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationOutputContext;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLSerializationOutput;
import com.ellelia.xml.XMLSerializationOutputCreator;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Configuration object holding data required for stub's performance profile durring deployment.
 * 
 */
public class StubPerformanceConfiguration implements StubDeploymentConstants
{
    /**
     * Written twice per object: as the int version by writeOn and as the byte version by
     * writeExternal. readFrom checks the int version against a literal 1, so raising this also
     * needs readFrom changed.
     */
    private static final int VERSION = 1;

    /**
     * Maps a performance group name to a profile name. There is one profile per group, and
     * iteration order is undefined.
     */
    private Properties _perfGroupToProfileMap;

    /**
     * Constructs an empty stub performance configuration.
     */
    public StubPerformanceConfiguration()
    {
        _perfGroupToProfileMap = new Properties();
    }

    /**
     * Clears profile group map
     */
    public void clearProfileMap()
    {
        _perfGroupToProfileMap.clear();
    }

    /**
     * Maps group to a performance profile.
     * 
     * @param perfGroupName Performance group name
     * @param perfProfileName Profile name
     */
    public void mapGroupToProfile(String perfGroupName, String perfProfileName)
    {
        // Properties throws NullPointerException for a null name. Mapping the same group again
        // replaces its profile.
        _perfGroupToProfileMap.setProperty(perfGroupName, perfProfileName);
    }

    /**
     * @return Performance group names
     */
    public String[] getGroupNames()
    {
        // The order follows the hash table, not insertion order. The array is empty when nothing
        // is mapped.
        Set<Object> keys = _perfGroupToProfileMap.keySet();
        String[] groupNames = new String[keys.size()];
        int i = 0;
        for (Object key : keys)
        {
            groupNames[i++] = key.toString();
        }
        return groupNames;
    }

    public String getGroupProfileName(String perfGroupName)
    {
        // Returns null for a group with no mapping.
        return _perfGroupToProfileMap.getProperty(perfGroupName);
    }

    /**
     * @param in Serialization input to read stub performance configuration from
     * @return stub performance configuration
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws UnsupportedVersion
     * @see #writeOn(SerializationOutput)
     */
    public static StubPerformanceConfiguration readFrom(SerializationInput in)
            throws IOException, ClassNotFoundException
    {
        in.startClass();
        int streamVersion = in.readIntVersion();
        // Only the exact layout written by writeOn is accepted.
        if (streamVersion != 1)
        {
            throw new UnsupportedVersion(streamVersion);
        }
        // The concrete class comes from the name written by writeClassName, so a subclass is read
        // back as itself. It needs an accessible no-argument constructor, or the failure arrives
        // as IOException.
        String name = in.readClassName();
        StubPerformanceConfiguration result;
        try
        {
            @SuppressWarnings("unchecked")
            Class<StubPerformanceConfiguration> clazz = (Class<StubPerformanceConfiguration>)Class.forName(name);
            result = clazz.newInstance();
        }
        catch (InstantiationException e)
        {
            // Only the message is kept; the cause is not chained.
            throw new IOException(e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            throw new IOException(e.getMessage());
        }
        // Virtual call, so a subclass reads its own fields.
        result.readExternal(in);
        in.endClass();
        return result;
    }

    /**
     * Reads the stub performance configuration from serialization input.
     * 
     * @param in Serialization input
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws UnsupportedVersion
     */
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        // The inner version is a byte and must lie in 1..VERSION.
        if (version > VERSION || version < 1)
        {
            throw new UnsupportedVersion(version);
        }
        // Replaces the map, so entries held before reading are discarded, not merged.
        _perfGroupToProfileMap = new Properties();
        int size;
        switch (version)
        {
            // The only supported layout; a new VERSION needs a separate case here to keep reading
            // older data.
            case VERSION:
                size = in.startList("profileGroupMap", -1);
                for (int i = 0; i < size; i++)
                {
                    in.prepareForListItem();
                    // Java evaluates arguments left to right, so groupName is read before
                    // profileName, matching the order in writeExternal.
                    _perfGroupToProfileMap.setProperty(in.readString("groupName"), in.readString("profileName"));
                }
                break;
            default:
                throw new UnsupportedVersion(version);
        }
    }

    /**
     * Writes the stub performance configuration on serialization output.
     * 
     * @param out Serialization output
     * @throws IOException
     * @see #readFrom(SerializationInput)
     */
    public void writeOn(SerializationOutput out) throws IOException
    {
        // This order must mirror readFrom: class start, int version, class name, body, class end.
        out.startClass(this);
        out.writeIntVersion(VERSION);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    /**
     * Writes the stub performance configuration on serialization output, without preparing call.
     * 
     * @param out Serialization output
     * @throws IOException
     */
    protected void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeByteVersion(VERSION);
        int size = _perfGroupToProfileMap.size();
        // The declared size must equal the number of items written below.
        out.startList("profileGroupMap", size, -1);
        Set<Map.Entry<Object, Object>> set = _perfGroupToProfileMap.entrySet();
        for (Map.Entry<Object, Object> elem : set)
        {
            out.prepareForListItem();
            out.writeString(elem.getKey().toString(), "groupName");
            out.writeString(elem.getValue().toString(), "profileName");
        }
        out.endList();
    }

    /**
     * @return XML-serialized stub configuration.
     */
    public String toXML()
    {
        SerializationOutput out = null;
        final String productVersion = "0";
        final String spVersion = "0";
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        SerializationOutputContext soc = new SerializationOutputContext(productVersion, spVersion,
                new XMLSerializationOutputCreator(), NL_PERFORMANCE_CONFIGURATION);
        try
        {
            out = new XMLSerializationOutput(os, soc);
            this.writeOn(out);
            out.flush();
            // Appends the closing tag of the root element and then strips the prolog, so the
            // result is a bare element.
            String xml = os.toString() + XMLUtil.closeElement(NL_PERFORMANCE_CONFIGURATION);
            return XMLUtil.stripXMLProlog(xml);
        }
        catch (IOException e)
        {
            ParasoftLogger.getLogger().error("Failed to serialize " + Util.debug(this), //$NON-NLS-1$
                    e);
            // On failure it logs and returns an empty root element instead of throwing.
            return XMLUtil.createElement(NL_PERFORMANCE_CONFIGURATION, null);
        }
    }
}
