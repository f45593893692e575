package com.ellelia.net.jms;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.NetConstants;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.PropertiesUtil;
import com.ellelia.util.ReflectionUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.jms.BytesMessage;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageEOFException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;

/**
 * JMS Message Helper class
 */
public class JMSMessageUtil {
    private static final String NL_NL = "\r\n"; //$NON-NLS-1$
    
    public final static String NL_JMS_MESSAGE = "JMSMessage"; //$NON-NLS-1$
    public final static String NL_HEADERS = "Headers"; //$NON-NLS-1$
    public final static String NL_CONTENT = "Content"; //$NON-NLS-1$
    
    public final static String NL_JMS_REPLY_TO = "JMSReplyTo"; //$NON-NLS-1$
    public final static String NL_JMS_DESTINATION = "JMSDestination"; //$NON-NLS-1$
    public final static String NL_JMS_MESSAGE_ID = "JMSMessageID"; //$NON-NLS-1$
    public final static String NL_JMS_CORRELATION_ID = "JMSCorrelationID"; //$NON-NLS-1$
    public final static String NL_JMS_EXPIRATION = "JMSExpiration"; //$NON-NLS-1$
    public final static String NL_JMS_TIMESTAMP = "JMSTimestamp"; //$NON-NLS-1$
    public final static String NL_JMS_PRIORITY = "JMSPriority"; //$NON-NLS-1$
    public final static String NL_JMS_DELIVERY_MODE = "JMSDeliveryMode"; //$NON-NLS-1$
    public final static String NL_JMS_TYPE = "JMSType"; //$NON-NLS-1$
    public final static String NL_JMS_REDELIVERED = "JMSRedelivered"; //$NON-NLS-1$

    public final static String[] NL_JMS_EXISTING_PROPERTIES = new String[] {
            NL_JMS_REPLY_TO, NL_JMS_DESTINATION,
            NL_JMS_CORRELATION_ID, NL_JMS_EXPIRATION,
            NL_JMS_TIMESTAMP, NL_JMS_PRIORITY,
            NL_JMS_DELIVERY_MODE, NL_JMS_TYPE,
            NL_JMS_REDELIVERED
    };
    
    public final static String NL_JMS_CLASS = "JMSMessageClass"; //$NON-NLS-1$

    /**
     * Returns all of the headers as a string.
     *
     * @param jmsMsg <code>Message</code> whose headers are to be returned.
     * @return The JMS header as a string.
     */
    public static String getStringHeader(Message jmsMsg) {
        return getStringHeader(jmsMsg, true, false);
    }

    /**
     * Returns all of the headers as a string.
     *
     * @param jmsMsg <code>Message</code> whose headers are to be returned.
     * @param logExceptions Whether to log exceptions or not.
     * @return The JMS header as a string.
     */
    public static String getStringHeader(Message jmsMsg, boolean logExceptions, boolean xml) {
        Map<String, String> hashtable = getHeaders(jmsMsg, logExceptions);
        return getStringHeader(hashtable, jmsMsg, logExceptions, xml);
    }

    public static String getStringHeader(Map<String, String> map, Message jmsMsg) {
        return getStringHeader(map, jmsMsg, true);
    }

    public static String getStringHeader(Map<String, String> map, Message jmsMsg, boolean logExceptions) {
        return getStringHeader(map, jmsMsg, logExceptions, false);
    }

    // assumes all headers have values of type String
    public static String getStringHeader(Map<String, String> map, Message jmsMsg, boolean logExceptions, boolean xml) {
        StringBuilder header = new StringBuilder();
        if (map == null) {
            return header.toString();
        }
        append(header, NL_JMS_CLASS, map.get(NL_JMS_CLASS), xml);
        append(header, NL_JMS_REPLY_TO, map.get(NL_JMS_REPLY_TO), xml);
        append(header, NL_JMS_DESTINATION, map.get(NL_JMS_DESTINATION), xml);
        
        append(header, NL_JMS_MESSAGE_ID, map.get(NL_JMS_MESSAGE_ID), xml);
        append(header, NL_JMS_CORRELATION_ID, map.get(NL_JMS_CORRELATION_ID), xml);
        append(header, NL_JMS_EXPIRATION, map.get(NL_JMS_EXPIRATION), xml);
        append(header, NL_JMS_TIMESTAMP, map.get(NL_JMS_TIMESTAMP), xml);
        append(header, NL_JMS_PRIORITY, map.get(NL_JMS_PRIORITY), xml);
        append(header, NL_JMS_DELIVERY_MODE, map.get(NL_JMS_DELIVERY_MODE), xml);
        append(header, NL_JMS_TYPE, map.get(NL_JMS_TYPE), xml);
        append(header, NL_JMS_REDELIVERED, map.get(NL_JMS_REDELIVERED), xml);
        
        try {
            Enumeration<?> enumr = jmsMsg.getPropertyNames();
            Iterator<?> itr = JMSMessageUtil.sort(enumr);
            while (itr.hasNext()) {
                String name = (String) itr.next();
                boolean existingProperty = false;
                for (String key : NL_JMS_EXISTING_PROPERTIES) {
                    if (key.equals(name)) {
                        existingProperty = true;
                        break;
                    }
                }
                if (!existingProperty) {
                    String value = jmsMsg.getStringProperty(name);
                    append(header, name, value, xml);
                }
            }
        }
        catch (JMSException e) {
            if (logExceptions) {
                Logger.getLogger().warnTrace(e);
            }
        }
        if (!xml) {
            header.append(NL_NL);
        }
        return header.toString();
    }

    // sorts message property names
    private static Iterator<?> sort(Enumeration<?> enumr) {
        if (enumr != null && enumr.hasMoreElements()) {
            Set<Object> set = new TreeSet<Object>();
            while (enumr.hasMoreElements()) {
                Object name = enumr.nextElement();
                set.add(name);
            }
            return set.iterator();
        }
        else {
            return new EmptyIterator<Object>();
        }
    }

    public static String getHeader(JMSVirtualizeHeadersData headers) {
        StringBuilder header = new StringBuilder();
        append(header, NL_JMS_REPLY_TO, headers.getJMSReplyTo(), false);
        append(header, NL_JMS_DESTINATION, headers.getJMSDestination(), false);
        append(header, NL_JMS_MESSAGE_ID, headers.getJMSMessageID(), false);
        append(header, NL_JMS_CORRELATION_ID, headers.getJMSCorrelationID(), false);
        append(header, NL_JMS_EXPIRATION, String.valueOf(headers.getJMSExpiration()), false);
        append(header, NL_JMS_TIMESTAMP, String.valueOf(headers.getJMSTimestamp()), false);
        append(header, NL_JMS_PRIORITY, String.valueOf(headers.getJMSPriority()), false);        
        append(header, NL_JMS_DELIVERY_MODE, String.valueOf(headers.getJMSDeliveryMode()), false);
        append(header, NL_JMS_TYPE, headers.getJMSType(), false);
        append(header, NL_JMS_REDELIVERED, String.valueOf(headers.getJMSRedelivered()), false);

        return header.toString();
    }

    /**
     * Returns all of the headers as a hashtable.
     *
     * @param jmsMsg <code>Message</code> whose headers are to be returned.
     * @return A hashtable containing the JMS headers for a given <code>Message</code>.
     *         Returns null if supplied <code>Message</code> is null.
     */
    public static Hashtable<String, String> getHeaders(Message jmsMsg) {
        return getHeaders(jmsMsg, true);
    }
    
    /**
     * Returns all of the headers as a hashtable.
     *
     * @param jmsMsg <code>Message</code> whose headers are to be returned.
     * @param logExceptions Whether to log exceptions or not.
     * @return A hashtable containing the JMS headers for a given <code>Message</code>.
     *         Returns null if supplied <code>Message</code> is null.
     */
    public static Hashtable<String, String> getHeaders(Message jmsMsg, boolean logExceptions) {
        if (jmsMsg == null) {
            return null;
        }
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        
        // First put all of the existing properties in.
        hashtable.put(NL_JMS_CLASS, jmsMsg.getClass().getName());
        try {
            Destination jmsReplyTo = jmsMsg.getJMSReplyTo();
            if (jmsReplyTo != null) {
                hashtable.put(NL_JMS_REPLY_TO, jmsReplyTo.toString());
            }
        }
        catch (JMSException e) {
            if (logExceptions) {
                Logger.getLogger().warnTrace(e);
            }
        }
        try {
            Destination jmsDestination = jmsMsg.getJMSDestination();
            if (jmsDestination != null) {
                hashtable.put(NL_JMS_DESTINATION, jmsDestination.toString());
            }
        }
        catch (JMSException e) {
            if (logExceptions) {
                Logger.getLogger().warnTrace(e);
            }
        }
        
        try {
            String jmsMessageID = jmsMsg.getJMSMessageID();
            if (jmsMessageID != null) {
                hashtable.put(NL_JMS_MESSAGE_ID, jmsMessageID);
            }
        }
        catch (JMSException e) {
            if (logExceptions) {
                Logger.getLogger().warnTrace(e);
            }
        }
        
        try {
            String jmsCorrelationID = jmsMsg.getJMSCorrelationID();
            if (jmsCorrelationID != null) {
                hashtable.put(NL_JMS_CORRELATION_ID, jmsCorrelationID);
            }
        }
        catch (JMSException e) {
            if (logExceptions) {
                Logger.getLogger().warnTrace(e);
            }
        }
        
        try {
            String jmsExpiration = String.valueOf(jmsMsg.getJMSExpiration());
            if (jmsExpiration != null) {
                hashtable.put(NL_JMS_EXPIRATION, jmsExpiration);
            }
        }
        catch (JMSException e) {
            if (logExceptions) {
                Logger.getLogger().warnTrace(e);
            }
        }
        
        try {
            String jmsTimestamp = String.valueOf(jmsMsg.getJMSTimestamp());
            if (jmsTimestamp != null) {
                hashtable.put(NL_JMS_TIMESTAMP, jmsTimestamp);
            }
        }
        catch (JMSException e) {
            if (logExceptions) {
                Logger.getLogger().warnTrace(e);
            }
        }
        
        try {
            String jmsPriority = String.valueOf(jmsMsg.getJMSPriority());
            if (jmsPriority != null) {
                hashtable.put(NL_JMS_PRIORITY, jmsPriority);
            }
        }
        catch (JMSException e) {
            if (logExceptions) {
                Logger.getLogger().warnTrace(e);
            }
        }
        
        try {
            String jmsDeliveryMode = String.valueOf(jmsMsg.getJMSDeliveryMode());
            if (jmsDeliveryMode != null) {
                hashtable.put(NL_JMS_DELIVERY_MODE, jmsDeliveryMode);
            }
        }
        catch (JMSException e) {
            if (logExceptions) {
                Logger.getLogger().warnTrace(e);
            }
        }
        
        try {
            String jmsType = jmsMsg.getJMSType();
            if (jmsType != null) {
                hashtable.put(NL_JMS_TYPE, jmsType);
            }
        }
        catch (JMSException e) {
            if (logExceptions) {
                Logger.getLogger().warnTrace(e);
            }
        }
        
        try {
            String jmsRedelivered = String.valueOf(jmsMsg.getJMSRedelivered());
            if (jmsRedelivered != null) {
                hashtable.put(NL_JMS_REDELIVERED, jmsRedelivered);
            }
        }
        catch (JMSException e) {
            if (logExceptions) {
                Logger.getLogger().warnTrace(e);
            }
        }
        
       // Then add the user properties (it overwrites if necessary).
        try {
            Enumeration<?> enumr = jmsMsg.getPropertyNames();
            while (enumr.hasMoreElements()) {
                String name = (String) enumr.nextElement();
                String value = jmsMsg.getStringProperty(name);
                if (name != null && value != null) {
                    hashtable.put(name, value);
                }
            }
        }
        catch (JMSException e) {
            if (logExceptions) {
                Logger.getLogger().warnTrace(e);
            }
        }
        return hashtable;
    }
    
    private static void append(StringBuilder header, String prop, String value, boolean xml) {
        if (xml) {
            header.append(XMLUtil.createElement(prop, value)).append(NL_NL);
        } else {
            header.append(prop).append(": ").append(value).append(NL_NL); //$NON-NLS-1$
        }
    }

    public static String getStringContent(Message jmsMessage) throws JMSException {
        ByteStringWrapper content = getContent(jmsMessage, "UTF-8"); //$NON-NLS-1$
        return content != null ? content.getString() : null;
    }

    /**
     * Gets the JMS message's content.
     *
     * @param jmsMessage The JMS message which to get the content.
     * @param encoding The name of a supported character encoding
     * @return the JMS message's content, or null if the message is null.
     *
     * @throws javax.jms.JMSException if there is an internal error
     */
    public static ByteStringWrapper getContent(Message jmsMessage, String encoding) throws JMSException {
        ByteStringWrapper strMessage = null;

        if (jmsMessage == null) {
            return null;
        }
        
        if (jmsMessage instanceof TextMessage) {
            strMessage = new ByteStringWrapper(((TextMessage)jmsMessage).getText(), encoding);
        }
        else if (jmsMessage instanceof BytesMessage) {
            BytesMessage bytesJmsMsg = (BytesMessage)jmsMessage;
            if ("UTF-8".equals(encoding)) { //$NON-NLS-1$
                Logger.getLogger().debug("BytesMessage.readUTF()");  //$NON-NLS-1$
                try {
                    strMessage = new ByteStringWrapper(bytesJmsMsg.readUTF(), encoding);
                }
                catch (JMSException e) {
                    // fall back to reading the raw bytes instead of failing
                    Logger.getLogger().warn("BytesMessage.readUTF() has failed, attempting readBytes()...", e); //$NON-NLS-1$
                    bytesJmsMsg.reset();
                    strMessage = readBytesMessage(encoding, bytesJmsMsg);
                }
                bytesJmsMsg.reset();
            }
            else { // data may be binary
                strMessage = readBytesMessage(encoding, bytesJmsMsg);
            }
        }
        else if (jmsMessage instanceof StreamMessage) {
            StreamMessage streamMsg = (StreamMessage)jmsMessage;
            
            // first attempt to read the content as a string
            try {
                strMessage = new ByteStringWrapper(streamMsg.readString(), encoding);
                streamMsg.reset();
            } catch (JMSException e) {
                // fall back to reading the content byte by byte
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try {
                    while (true) {
                        bytes.write(streamMsg.readByte());
                    }
                } catch(MessageEOFException e2) {
                    // end of stream reached
                } finally {
                    strMessage = new ByteStringWrapper(bytes.toByteArray(), encoding);
                    streamMsg.reset();
                }
            }
        }
        else if (jmsMessage instanceof ObjectMessage) {
            strMessage = new ByteStringWrapper(JMSMessageUtil.getSerializableAsXML(((ObjectMessage)jmsMessage).getObject()), encoding);
            
        }
        else {
            Logger.getLogger().warn("Unsupported JMS message type: " + jmsMessage.getClass());  //$NON-NLS-1$
            strMessage = new ByteStringWrapper(NetConstants.get("counld.not.get.message.content", new Object[] {jmsMessage.getClass()}), encoding); //$NON-NLS-1$
        }
        return strMessage;
    }
    
    private static ByteStringWrapper readBytesMessage(String encoding, BytesMessage bytesJmsMsg) throws JMSException {
        ByteStringWrapper strMessage;
        long length = bytesJmsMsg.getBodyLength();
        if (length <= Integer.MAX_VALUE) {
            byte[] bytes = new byte[(int)length];
            Logger.getLogger().debug("BytesMessage.readBytes(" + length + ")");  //$NON-NLS-1$//$NON-NLS-2$
            bytesJmsMsg.readBytes(bytes);
            bytesJmsMsg.reset();
            strMessage = new ByteStringWrapper(bytes, encoding);
        } else {
            Object[] args = {Long.toString(length), Integer.toString(Integer.MAX_VALUE)};
            strMessage = new ByteStringWrapper(NetConstants.get("message.too.large.compound", args), encoding); //$NON-NLS-1$
        }
        return strMessage;
    }

    /**
     * Converts the JMS message to XML.
     *
     * @param msg The JMS message to convert to XML.
     * @param wrapTextContentWithCDATA Whether to wrap the content with
     * CDATA. If content is not well-formed xml, you will have to specify true
     * in order to retain all of the info. from the original message.
     * Alternatively, you could set this parameter to false to render the
     * contents as XML.
     * @return The XML representation of the JMS message.
     * @throws JMSException if there is an internal error
     */
    public static String toXML(Message msg, boolean wrapTextContentWithCDATA) throws JMSException {
        StringBuilder buf = new StringBuilder();
        buf.append(XMLUtil.openElement(JMSMessageUtil.NL_JMS_MESSAGE));
        buf.append(NL_NL);
        buf.append(XMLUtil.openElement(JMSMessageUtil.NL_HEADERS));
        buf.append(NL_NL);
        buf.append(JMSMessageUtil.getStringHeader(msg, false, true));
        buf.append(XMLUtil.closeElement(JMSMessageUtil.NL_HEADERS));
        buf.append(NL_NL);
        buf.append(XMLUtil.openElement(JMSMessageUtil.NL_CONTENT));
        buf.append(NL_NL);
        if(wrapTextContentWithCDATA && !(msg instanceof ObjectMessage)) {
            buf.append(XMLUtil.wrapCDATA(getStringContent(msg)));
        }
        else {
            buf.append(XMLUtil.stripXMLProlog(getStringContent(msg)));
        }
        buf.append(NL_NL);
        buf.append(XMLUtil.closeElement(JMSMessageUtil.NL_CONTENT));
        buf.append(NL_NL);
        buf.append(XMLUtil.closeElement(JMSMessageUtil.NL_JMS_MESSAGE));
        return buf.toString();
    }
    
    
    /**
     * Converts the Object to XML representation using XStream library
     *
     * @param obj The Object to convert to XML.
     * @return The XML representation of the JMS ObjectMessage.
     */
    public static String getSerializableAsXML(Object obj) {
        try {
            if(isPrimitiveWrapper(obj)) {
                return obj.toString();
            }

            XStream objectToXMLTransformer = new XStream(new DomDriver());
            if (obj != null) {
                objectToXMLTransformer.alias(obj.getClass().getName(),obj.getClass());
            }
            return objectToXMLTransformer.toXML(obj);
        }
        catch (Exception e) {
            Logger.getLogger().warnTrace(e);
            return ""; //$NON-NLS-1$
        }

    }

    /**
     * Returns true if supplied object is an instance of
     * primitive wrapper class.
     */
    public static boolean isPrimitiveWrapper(Object obj) {
        if (!(obj instanceof String) && !(obj instanceof Integer) && !(obj instanceof Byte) &&
                !(obj instanceof Short) && !(obj instanceof Long) && !(obj instanceof Character)
                && !(obj instanceof Float) && !(obj instanceof Double) && !(obj instanceof Boolean)) {
            return false;
        }
        return true;
    }

    /**
     * @param ictx The InitialContext to use for the JNDI lookup, may be null.
     * @param session The JMS session used to create a physical destination.
     * @param name The JNDI or physical destination name.
     * @param p2p Whether the destination is a queue (true) or a topic (false).
     * @param newContextClassLoader The ClassLoader to use when performing lookup in thread context
     * @return destination, either as an instance of javax.jms.Queue or javax.jms.Topic
     * @throws NamingException if the lookup fails and no destination could be created
     * @throws JMSException if the destination could not be created
     */
    public static Object attemptContextThenPhysicalDestinationLookup(InitialContext ictx, Object session, String name, boolean p2p, ClassLoader newContextClassLoader) throws NamingException, JMSException {
        // attempt a JNDI lookup first; if it fails, the dest name may
        // actually be a physical destination name
        Object dest = null;
        NamingException e = null;
        if (ictx != null) {
            try {
                Logger.getLogger().debug("Attempting JNDI lookup of " + name); //$NON-NLS-1$
                dest = lookup(ictx, name, newContextClassLoader);
                Logger.getLogger().debug("JNDI lookup of " + name + " returned " + dest); //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch(NamingException e1) {
                Logger.getLogger().debug("JNDI lookup of " + name + " threw " + e1.getMessage(), e1); //$NON-NLS-1$ //$NON-NLS-2$
                e = e1;
            }
        }
        if (dest == null) {
            try { // maybe session is null
                Logger.getLogger().debug("JNDI lookup failed. Session: " + session); //$NON-NLS-1$
                if (session instanceof Session) {
                    Session sess = (Session)session;
                    if (p2p) {
                        Logger.getLogger().debug("Creating JMS 1.1 destination using physical queue name " + name); //$NON-NLS-1$
                        dest = sess.createQueue(name);
                    }
                    else {
                        Logger.getLogger().debug("Creating JMS 1.1 destination using physical topic name " + name); //$NON-NLS-1$
                        dest = sess.createTopic(name);
                    }
                }
                // If this is a JMS 1.0 session
                else if (session instanceof QueueSession) {
                    Logger.getLogger().debug("Creating JMS 1.0 destination using physical queue name " + name); //$NON-NLS-1$
                    QueueSession sess = (QueueSession)session;
                    dest = sess.createQueue(name);
                }
                else if (session instanceof TopicSession) {
                    Logger.getLogger().debug("Creating JMS 1.0 destination using physical topic name " + name); //$NON-NLS-1$
                    TopicSession sess = (TopicSession)session;
                    dest = sess.createTopic(name);
                }
                else if (e != null) {
                    // no session to create a physical destination with,
                    // so just throw the original NamingException
                    Logger.getLogger().debug("Throwing " + e.getMessage(), e); //$NON-NLS-1$
                    throw e;
                }
            }
            catch (JMSException e2) {
                Logger.getLogger().warnTrace(e2);
                if (e != null) { // prefer the NamingException from the lookup
                    throw e;
                }
                throw e2;
            }
        }
        Logger.getLogger().debug("Returning destination: " + dest); //$NON-NLS-1$
        return dest;
    }
    
    /**
     * Performs JNDI lookup in a safe manner
     *
     * @param ictx The InitialContext to use.
     * @param name The name to lookup.
     * @param newContextClassLoader The ClassLoader to use when performing lookup in thread context
     * @return the looked up object, or null if the context is null
     * @throws NamingException if the lookup fails
     */
    public static Object lookup(InitialContext ictx, String name, ClassLoader newContextClassLoader) throws NamingException {
        Object ret = null;
        if(ictx != null) {
            ret = (newContextClassLoader != null) ? lookup0(ictx, name, newContextClassLoader) : ictx.lookup(name);
        }
        return ret;
    }

    private static Object lookup0(InitialContext ictx, String name, ClassLoader newContextClassLoader) throws NamingException {
        Object ret = null;
        ClassLoader oldContextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(newContextClassLoader);
            ret = ictx.lookup(name);
        } finally {
            Thread.currentThread().setContextClassLoader(oldContextClassLoader);
        }
        return ret;
    }

    public static ConnectionFactory getConnectionFactory(String url, String connFactoryClassName,
            String cnfeDetails, ClassLoader classLoader) throws DetailedMessageException {
        if (classLoader == null) {
            Logger.getLogger().warn("null classloader"); //$NON-NLS-1$
            return null;
        }
        if (connFactoryClassName == null) {
            Logger.getLogger().warn("null connFactoryClassName"); //$NON-NLS-1$
            return null;
        }
        String NL_STRING = "(String)"; //$NON-NLS-1$
        try {
            Class<ConnectionFactory> cls = (Class<ConnectionFactory>)classLoader.loadClass(connFactoryClassName);
            Constructor<ConnectionFactory> constructor = cls.getConstructor(String.class);
            ConnectionFactory cf = constructor.newInstance(url);
            return cf;
        }
        catch(ClassNotFoundException e) {
            Logger.getLogger().warnTrace(e);
            throw new DetailedMessageException(
                e,
                NetConstants.get("could.not.create.instance.factory.compound", new Object[] { connFactoryClassName }),
                cnfeDetails == null ? e.getMessage() : cnfeDetails);
        }
        catch(Throwable e) {
            Logger.getLogger().warnTrace(e);
            throw new DetailedMessageException(
                e,
                NetConstants.get("could.not.create.instance.factory.compound", new Object[] { connFactoryClassName + NL_STRING }), //$NON-NLS-1$
                e.getMessage());
        }
    }

    public static ConnectionFactory getConnectionFactoryFromContext(InitialContext context, String connectionFactoryName, ClassLoader classLoader, String cnfeDetails) throws DetailedMessageException {
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(classLoader);
            Object obj = context.lookup(connectionFactoryName);
            if(obj instanceof ConnectionFactory) {
                return (ConnectionFactory)obj;
            }
            throw new DetailedMessageException(
                null,
                NetConstants.get("could.not.create.instance.factory.compound", new Object[] { connectionFactoryName }),
                cnfeDetails);
        }
        catch(Throwable e) {
            Logger.getLogger().warnTrace(e);
            throw new DetailedMessageException(
                    e,
                    NetConstants.get("could.not.create.instance.factory.compound", new Object[] { connectionFactoryName }),
                    getErrorDetails(e, cnfeDetails));
        }
        finally {
            Thread.currentThread().setContextClassLoader(oldClassLoader);
        }
    }

    public static InitialContext getJndiInitialContext(String providerUrl, String initialContextFactory, String username, String password, ClassLoader classLoader, String cnfeDetails) throws DetailedMessageException {
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(classLoader);
            Properties props = new Properties();
            props.setProperty("java.naming.provider.url", providerUrl); //$NON-NLS-1$
            props.setProperty("java.naming.factory.initial", initialContextFactory); //$NON-NLS-1$
            if (StringUtil.hasContent(username)) {
                props.setProperty("java.naming.security.principal", username); //$NON-NLS-1$
                props.setProperty("java.naming.security.credentials", password); //$NON-NLS-1$
            }
            Logger.getLogger().debug("JNDI Properties: " + listPropertiesForLog(props)); //$NON-NLS-1$
            InitialContext ictx = new InitialContext(props);
            Logger.getLogger().debug("constructed InitialContext: " + ictx); //$NON-NLS-1$
            return ictx;
        }
        catch(Throwable e) {
            Logger.getLogger().warnTrace(e);
            throw new DetailedMessageException(
                e,
                NetConstants.get("could.not.create.initial.context.compound", new Object[] { initialContextFactory }),
                getErrorDetails(e, cnfeDetails));
        }
        finally {
            Thread.currentThread().setContextClassLoader(oldClassLoader);
        }
    }

    public static InitialContext getJndiInitialContext(String providerUrl, String initialContextFactory, String username, String password, ClassLoader classLoader, String cnfeDetails, Map<String, String> initialContextProperties) throws DetailedMessageException {
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(classLoader);
            Properties props = new Properties();
            props.setProperty("java.naming.provider.url", providerUrl); //$NON-NLS-1$
            props.setProperty("java.naming.factory.initial", initialContextFactory); //$NON-NLS-1$
            if (StringUtil.hasContent(username)) {
                props.setProperty("java.naming.security.principal", username); //$NON-NLS-1$
                props.setProperty("java.naming.security.credentials", password); //$NON-NLS-1$
            }
            if (initialContextProperties != null && initialContextProperties.size() > 0) {
                Set<String> keySet = initialContextProperties.keySet();
                Object[] keys = keySet.toArray();
                for (int i = 0; i < initialContextProperties.size(); i++) {
                    props.setProperty((String)keys[i], (String)initialContextProperties.get(keys[i]));
                }
            }
            Logger.getLogger().debug("JNDI Properties: " + listPropertiesForLog(props)); //$NON-NLS-1$
            InitialContext ictx = new InitialContext(props);
            Logger.getLogger().debug("constructed InitialContext: " + ictx); //$NON-NLS-1$
            return ictx;
        }
        catch(Throwable e) {
            Logger.getLogger().warnTrace(e);
            throw new DetailedMessageException(
                e,
                NetConstants.get("could.not.create.initial.context.compound", new Object[] { initialContextFactory }),
                getErrorDetails(e, cnfeDetails));
        }
        finally {
            Thread.currentThread().setContextClassLoader(oldClassLoader);
        }
    }

    // lists the JNDI properties with the credentials hidden
    private static String listPropertiesForLog(Properties props) {
        Properties logged = (Properties)props.clone();
        if (logged.containsKey("java.naming.security.credentials")) { //$NON-NLS-1$
            logged.setProperty("java.naming.security.credentials", "****"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return PropertiesUtil.listProperties(logged);
    }

    public static ConnectionFactory createWebSphereMQConnectionFactory(String host, int port, String connFactoryClassName, String queueManager, String channel, ClassLoader cl) throws DetailedMessageException {
        int transportType = 1;
        int failIfQuiesce = 1;
        boolean useConnectionPooling = true;
        try {
            Class<ConnectionFactory> cls = (Class<ConnectionFactory>)cl.loadClass(connFactoryClassName);
            ConnectionFactory cf = (javax.jms.ConnectionFactory)cls.newInstance();
            Logger.getLogger().debug("created instance of " + Util.debug(cf)); //$NON-NLS-1$
            ReflectionUtil.getDeclaredMethod(cls, "setHostName", String.class).invoke(cf, host); //$NON-NLS-1$
            ReflectionUtil.getDeclaredMethod(cls, "setPort", int.class).invoke(cf, port); //$NON-NLS-1$
            ReflectionUtil.getDeclaredMethod(cls, "setQueueManager", String.class).invoke(cf, queueManager); //$NON-NLS-1$
            ReflectionUtil.getDeclaredMethod(cls, "setChannel", String.class).invoke(cf, channel); //$NON-NLS-1$
            ReflectionUtil.getDeclaredMethod(cls, "setTransportType", int.class).invoke(cf, transportType); //$NON-NLS-1$
            ReflectionUtil.getDeclaredMethod(cls, "setFailIfQuiesce", int.class).invoke(cf, failIfQuiesce); //$NON-NLS-1$
            ReflectionUtil.getDeclaredMethod(cls, "setUseConnectionPooling", boolean.class).invoke(cf, useConnectionPooling); //$NON-NLS-1$
            return cf;
        }
        catch(ClassNotFoundException e) {
            Logger.getLogger().warnTrace(e);
            throw new DetailedMessageException(
                e,
                NetConstants.get("could.not.create.instance.factory.compound", new Object[] { connFactoryClassName }),
                NetConstants.get("make.sure.websphere.jar"));
        }
        catch(Throwable e) {
            Logger.getLogger().warnTrace(e);
            throw new DetailedMessageException(
                e,
                NetConstants.get("could.not.create.instance.factory.compound", new Object[] { connFactoryClassName }),
                e.getMessage());
        }
    }

    /**
     * Recursively dumps javax.jms.Queue entries from the JNDI tree
     * @param ictx The InitialContext to search, may be null.
     * @param newContextClassLoader The ClassLoader to use when performing lookups in thread context
     * @throws NamingException if the root of the tree cannot be listed
     */
    public static List<String> getQueueNames(InitialContext ictx, ClassLoader newContextClassLoader) throws NamingException {
        List<String> ret = new ArrayList<String>();
        if (ictx != null) {
            NamingEnumeration<NameClassPair> bindings = null;
            try {
                bindings = ictx.list(""); //$NON-NLS-1$
                ret = getQueueNamesFromBindings(bindings, "", ictx, newContextClassLoader); //$NON-NLS-1$
            }
            finally {
                if (bindings != null) {
                    bindings.close();
                }
            }
        }
        return ret;
    }

    private static List<String> getQueueNamesFromBindings(NamingEnumeration<NameClassPair> bindings, String prefix, InitialContext ictx, ClassLoader newContextClassLoader) {
        List<String> ret = new Vector<String>();
        try {
            while (bindings.hasMore()) {
                NameClassPair pair = (NameClassPair)bindings.next();
                String name = prefix + pair.getName();
                try {
                    Object object = JMSMessageUtil.lookup(ictx, name, newContextClassLoader);
                    if(object instanceof Queue) {
                        ret.add(name);
                    }
                } catch(NamingException e) {
                    // this entry cannot be looked up, so skip it
                }
                NamingEnumeration<NameClassPair> subContextBindings = null;
                try {
                    subContextBindings = ictx.list(name);
                    ret.addAll(getQueueNamesFromBindings(subContextBindings, name + "/", ictx, newContextClassLoader)); //$NON-NLS-1$
                }
                catch (NotContextException e) {
                    // This entry is not a Context, so there is nothing to descend into
                }
                catch (NamingException e) {
                    // This is a Context that we simply can't dump
                }
                finally {
                    if (subContextBindings != null) {
                        subContextBindings.close();
                    }
                }
            }
        } catch(NamingException e) {
            // enumeration threw exception
            Logger.getLogger().warnTrace(e);
        }
        return ret;
    }

    private static String getErrorDetails(Throwable t, String cnfeDetails) {
        String detail = t.getMessage();
        if(cnfeDetails != null) {
            if(detail != null) {
                detail += "\n" + cnfeDetails;
            }
            else {
                detail = cnfeDetails;
            }
        }
        return detail;
    }
}
