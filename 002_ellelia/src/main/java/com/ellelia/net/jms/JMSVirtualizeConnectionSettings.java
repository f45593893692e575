/*
 * Holds the settings for reaching a JMS provider through JNDI: provider URL, initial context,
 * connection factory name, destination type with its queue or topic names, extra context
 * properties and a reply-to flag. isReady checks that the fields needed for the chosen type have
 * content. readExternal and writeExternal persist the fields in one fixed order behind a version
 * byte. getInitialContext(ClassLoader) builds a JNDI context from these settings, and the two
 * lookup methods take such a context to find the connection factory and the destination by their
 * stored names.
 */
package com.ellelia.net.jms;

import com.ellelia.net.ConnectionSettings;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JMSVirtualizeConnectionSettings extends ConnectionSettings {

    /**
     * Format version written by writeExternal; readExternal accepts 1 through this value and
     * throws UnsupportedVersion for anything else.
     */
    private static final int VERSION = 3;

    private String _providerURL;

    private String _initialContext;

    private String _connectionFactory;

    /** Must be one of the NL_* types, below. */
    private String _destinationType = NL_QUEUE;
    static public final String NL_QUEUE = "Queue";
    static public final String NL_TOPIC = "Topic";

    private String _destinationQueue;

    private String _replyToQueue;

    private String _topic;

    /**
     * Extra environment entries for the JNDI context; the default TreeMap iterates keys in sorted
     * order unless a caller supplies a different map.
     */
    private Map<String, String> _initialContextProperties = new TreeMap<String, String>();

    private boolean _useReplyTo = false;

    public String getProviderURL() {
        return this._providerURL;
    }

    public void setProviderURL(String s) {
        this._providerURL = s;
    }

    public String getInitialContext() {
        return this._initialContext;
    }

    public void setInitialContext(String s) {
        this._initialContext = s;
    }

    public String getConnectionFactory() {
        return this._connectionFactory;
    }

    public void setConnectionFactory(String s) {
        this._connectionFactory = s;
    }

    public String getType() {
        return this._destinationType;
    }

    /**
     * Any value other than the two exact constants, such as null or "queue" in lower case, is
     * stored as NL_QUEUE, so getType only returns one of the two.
     */
    public void setType(String s) {
        if (!NL_QUEUE.equals(s) && !NL_TOPIC.equals(s)) {
            s = NL_QUEUE;
        }
        this._destinationType = s;
    }

    public String getDestinationQueue() {
        return this._destinationQueue;
    }

    public void setDestinationQueue(String s) {
        this._destinationQueue = s;
    }

    public String getReplyToQueue() {
        return this._replyToQueue;
    }

    public void setReplyToQueue(String s) {
        this._replyToQueue = s;
    }

    public String getTopic() {
        return this._topic;
    }

    public void setTopic(String s) {
        this._topic = s;
    }
    
    public boolean useReplyTo(){
    	return this._useReplyTo;
    }
    
    public void setUseReplyTo(boolean replyTo){
    	this._useReplyTo = replyTo;
    }

    public Map<String, String> getInitialContextProperties() {
        return this._initialContextProperties;
    }

    /**
     * A null map is replaced by an empty TreeMap, so the field is not left null; a non-null map is
     * stored as given, not copied, so the caller's later changes show here.
     */
    public void setInitialContextProperties(Map<String, String> map) {
        if (map == null) {
            this._initialContextProperties = new TreeMap<String, String>();
        } else {
            this._initialContextProperties = map;
        }
    }

    @Override
    public boolean isReady() {
        boolean result = false;
        // The three connection strings are needed for both types. NL_QUEUE also needs the
        // destination and reply-to queue names, and the other type needs only the topic. Example:
        // type Topic, topic "orders", all three connection strings set and the queue names empty
        // gives true. The useReplyTo flag plays no part.
        boolean subresult = StringUtil.hasContent(this._providerURL)
                && StringUtil.hasContent(this._initialContext)
                && StringUtil.hasContent(this._connectionFactory);
        if (NL_QUEUE.equals(this._destinationType)) {
            result = subresult
                    && StringUtil.hasContent(this._destinationQueue)
                    && StringUtil.hasContent(this._replyToQueue);
        } else {
            result = subresult && StringUtil.hasContent(this._topic);
        }
        return result;
    }

    /**
     * Copies each field after the superclass fields; the property map is shared by reference, so a
     * later change to either object's map is seen by both.
     */
    public void set(JMSVirtualizeConnectionSettings settings) {
        super.set(settings);
        this._providerURL = settings._providerURL;
        this._initialContext = settings._initialContext;
        this._connectionFactory = settings._connectionFactory;
        this._destinationType = settings._destinationType;
        this._destinationQueue = settings._destinationQueue;
        this._replyToQueue = settings._replyToQueue;
        this._topic = settings._topic;
        this._initialContextProperties = settings._initialContextProperties;
        this._useReplyTo = settings._useReplyTo;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        // Compares superclass state, each string field with StringUtil.equals, the property maps
        // by content, and the flag.
        if (object instanceof JMSVirtualizeConnectionSettings) {
            JMSVirtualizeConnectionSettings other = (JMSVirtualizeConnectionSettings) object;
            result = super.equals(other)
                    && StringUtil.equals(this._providerURL, other._providerURL)
                    && StringUtil.equals(this._initialContext,
                            other._initialContext)
                    && StringUtil.equals(this._connectionFactory,
                            other._connectionFactory)
                    && StringUtil.equals(this._destinationType,
                            other._destinationType)
                    && StringUtil.equals(this._destinationQueue,
                            other._destinationQueue)
                    && StringUtil.equals(this._replyToQueue,
                            other._replyToQueue)
                    && StringUtil.equals(this._topic, other._topic)
                    && this._initialContextProperties
                            .equals(other._initialContextProperties)
                    && this._useReplyTo == other._useReplyTo;
        }
        return result;
    }

    @Override
    protected void readExternal(SerializationInput in) throws IOException,
            ClassNotFoundException {
        // Fields are read in the same order writeExternal writes them, and changing either order
        // breaks data already written.
        int version = in.readByteVersion();
        if (version <= VERSION && version >= 1) {

            super.readExternal(in);

            this._useReplyTo = in.readBoolean("useReplyTo", false);
            this._providerURL = in.readString("providerURL");
            this._initialContext = in.readString("initialContext");
            this._connectionFactory = in.readString("connectionFactory");
            // Version 1 reads destinationType without a default, while later versions pass
            // NL_QUEUE as the default; either way setType normalizes the value.
            this.setType(version == 1 ? in.readString("destinationType") : in.readString("destinationType", NL_QUEUE) );
            this._destinationQueue = in.readString("destinationQueue");
            this._replyToQueue = in.readString("replyToQueue");
            this._topic = in.readString("topic");
            int size = in.readInt("size");
            // Clearing in place empties whatever map the field holds before entries are read,
            // including a map shared through set or setInitialContextProperties.
            this._initialContextProperties.clear();
            // A size of zero or less reads no list, which matches writeExternal writing the list
            // only for a positive count.
            if (size > 0) {
                in.startList("initialContextProperties");
                for (int i = 0; i < size; ++i) {
                    in.prepareForListItem();
                    // Item names are indexed from 0: a size of 2 reads key0 and value0, then key1
                    // and value1.
                    String key = in.readString("key" + i);
                    String value = in.readString("value" + i);
                    this._initialContextProperties.put(key, value);
                }
                in.endList();
            }
        } else {
            throw new UnsupportedVersion(version);
        }
    }

    @Override
    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);

        super.writeExternal(out);

        // This order must match the reads in readExternal.
        out.writeBoolean(this._useReplyTo, "useReplyTo", false);
        out.writeString(this._providerURL, "providerURL");
        out.writeString(this._initialContext, "initialContext");
        out.writeString(this._connectionFactory, "connectionFactory");
        out.writeString(this._destinationType, "destinationType", NL_QUEUE);
        out.writeString(this._destinationQueue, "destinationQueue");
        out.writeString(this._replyToQueue, "replyToQueue");
        out.writeString(this._topic, "topic");

        // Keys are written in the map's iteration order. Example: a TreeMap {a=1, b=2} writes size
        // 2, then key0 "a", value0 "1", key1 "b", value1 "2".
        Set<String> keySet = this._initialContextProperties.keySet();
        int size = keySet.size();
        out.writeInt(size, "size");
        if (size > 0) {
            String[] keys = new String[size];
            keys = keySet.toArray(keys);
            out.startList("initialContextProperties", size);
            for (int i = 0; i < size; ++i) {
                out.prepareForListItem();
                out.writeString(keys[i], "key" + i);
                out.writeString(this._initialContextProperties.get(keys[i]),
                        "value" + i);
            }
            out.endList();
        }
    }

    /** 
     * Get the destination from the context, using destination type and destination name.
     * 
     * @param context
     * @return The destination from context, or null if not found.
     */
    public Destination getDestinationFromContext(InitialContext context) {
        Destination destination = null;
        // lookup the destination
        if (context != null) {
            try {
                Object obj;
                // The name looked up depends on the type: the destination queue name for NL_QUEUE,
                // otherwise the topic name.
                if (NL_QUEUE.equals(this._destinationType)) {
                    obj = context.lookup(this.getDestinationQueue());
                } else {
                    obj = context.lookup(this.getTopic());
                }
                if (obj instanceof Destination) {
                    destination = (Destination) obj;
                }
            } catch (NamingException e) {
                // bury it
            }
        }
        return destination;
    }

    /** 
     * Returns connection factory from the InitialContext, using the connection factory name.
     * @param context
     * @return The connection factory from context.
     */
    public ConnectionFactory getConnectionFactoryFromContext(InitialContext context, ClassLoader classLoader) throws DetailedMessageException {
        // Delegates using the stored connection factory name, with null as the last argument.
        String cfname = this.getConnectionFactory();
        return JMSMessageUtil.getConnectionFactoryFromContext(context, cfname, classLoader, null);
    }

    /** 
     * Get the JNDI naming context in use.
     * @param classLoader 
     * @return naming context.
     */
    public InitialContext getInitialContext(ClassLoader classLoader) throws DetailedMessageException {
        // Builds the context from the provider URL, the initial context string, the superclass
        // username and password, the class loader and the extra properties.
        return JMSMessageUtil.getJndiInitialContext(this.getProviderURL(), this.getInitialContext(),
                this.getUsername(), this.getPassword(), classLoader, null,
                this.getInitialContextProperties());
    }
}
