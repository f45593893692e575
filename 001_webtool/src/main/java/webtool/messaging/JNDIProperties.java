/*
 * Holds the JMS transport settings of a test or stub: connection properties, request and reply
 * queues, messaging model, message type, message properties, response correlation, expiration and
 * consumer options. Constructors route through one full constructor that builds defaults, and init
 * creates the editable configuration objects. getApplyableConfigurations hands those same objects
 * to an editor, so edits there change this instance directly. writeExternal stores the fields
 * newest-first under a version byte, and readExternal replays them with switch fall-through so
 * older streams can still load. writeXML renders the settings as a Configuration element with
 * message and context property children.
 */
package webtool.messaging;

import com.ellelia.file.FileUtil;
import com.ellelia.gui.AbstractApplyableConfiguration;
import com.ellelia.gui.ApplyableBooleanConfiguration;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.ApplyableStringEnumerationConfiguration;
import com.ellelia.property.Property;
import com.ellelia.property.PropertyType;
import com.ellelia.property.PropertyUser;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.ws.wsdl.JMSServiceAddress;
import com.ellelia.ws.wsdl.ServiceAddress;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.data.NameValuePair;
import webtool.data.UniqueValue;
import webtool.security.Authentication;
import webtool.tool.ErrorOutputBatchContext;

/**
 * JMS transport settings, written out as a Configuration element.
 */
public class JNDIProperties extends ProtocolProperties implements PropertyUser, ParasoftExternalizable {

	//////////////// SerializationInput/Output version ////////////
	protected final static int VERSION = 21;
	//////////////// SerializationInput/Output version ////////////
		
	private static final String STR_MESSAGING_MODEL = WebtoolConstants.get("messaging.model"); //$NON-NLS-1$
	private static final String STR_POINT_TO_POINT = WebtoolConstants.get("point.to.point"); //$NON-NLS-1$
	private static final String STR_PUBLISH_AND_SUBSCRIBE = WebtoolConstants.get("publish.and.subscribe"); //$NON-NLS-1$
	public static final String STR_MSG_TYPE = WebtoolConstants.get("message.type"); //$NON-NLS-1$
	public static final String STR_BYTES_MESSAGE_METHOD = WebtoolConstants.get("method"); //$NON-NLS-1$
	
	public static final String NL_JMS_DELIVERY_MODE = "JMSDeliveryMode"; //$NON-NLS-1$
	public static final String NL_JMS_MESSAGE_ID = "JMSMessageID"; //$NON-NLS-1$
	public static final String NL_JMS_TIMESTAMP = "JMSTimestamp"; //$NON-NLS-1$
	public static final String NL_JMS_EXPIRATION = "JMSExpiration"; //$NON-NLS-1$
	public static final String NL_JMS_REDELIVERED = "JMSRedelivered"; //$NON-NLS-1$
	public static final String NL_JMS_PRIORITY = "JMSPriority"; //$NON-NLS-1$
	public static final String NL_JMS_CORRELATION_ID = "JMSCorrelationID"; //$NON-NLS-1$
	public static final String NL_JMS_TYPE = "JMSType"; //$NON-NLS-1$
	
	/**
	 * Only four of the eight header names above appear here; the message-ID, timestamp, expiration
	 * and redelivered names are not in this array.
	 */
	public static final String PROPERTIES[] = {
		NL_JMS_DELIVERY_MODE,
		NL_JMS_PRIORITY,
		NL_JMS_CORRELATION_ID,
		NL_JMS_TYPE,
	};
	
 	/**
 	 * These keys are the standard JNDI environment property names from javax.naming.Context; none
 	 * of them is referenced elsewhere in this class.
 	 */
 	public static final String[] INITIAL_CONTEXT_PROPERTIES =
 		{
 		"java.naming.applet", //$NON-NLS-1$

 		"java.naming.authoritative", //$NON-NLS-1$

 		"java.naming.batchsize", //$NON-NLS-1$

 		"java.naming.dns.url", //$NON-NLS-1$

 		"java.naming.language", //$NON-NLS-1$

 		"java.naming.factory.object", //$NON-NLS-1$

 		"java.naming.referral", //$NON-NLS-1$

 		"java.naming.security.authentication", //$NON-NLS-1$  

 		"java.naming.security.credentials", //$NON-NLS-1$  

 		"java.naming.security.principal", //$NON-NLS-1$ 

 		"java.naming.security.protocol", //$NON-NLS-1$ 

 		"java.naming.factory.state", //$NON-NLS-1$  

 		"java.naming.factory.url.pkgs"  //$NON-NLS-1$
 		};                                                                                                                                        

	/**
	 * Default request and reply queue names, used when a shorter constructor does not supply them.
	 */
	private static final String NL_JMS_REQUEST = "JMS_RequestQueue"; //$NON-NLS-1$
	private static final String NL_JMS_RESPONSE = "JMS_ResponseQueue"; //$NON-NLS-1$
	
	public static final String NL_DESTINATION = "JMSDestination"; //$NON-NLS-1$
	public static final String NL_REPLY_TO = "JMSReplyTo"; //$NON-NLS-1$

	public static final String NL_JMS_TEXT_MESSAGE = "javax.jms.TextMessage"; //$NON-NLS-1$
	public static final String NL_JMS_BYTES_MESSAGE = "javax.jms.BytesMessage"; //$NON-NLS-1$
	public static final String NL_JMS_STREAM_MESSAGE = "javax.jms.StreamMessage"; //$NON-NLS-1$
	public static final String NL_JMS_OBJECT_MESSAGE = "javax.jms.ObjectMessage"; //$NON-NLS-1$
	public static final String NL_JMS_MAP_MESSAGE = "javax.jms.MapMessage"; //$NON-NLS-1$ 
	
	/**
	 * Choices offered by the message type enumeration, in display order; text messages come first
	 * and are also the default set by setDefaultMsgType.
	 */
	private static final String NL_MESSAGE_TYPES[] = {
		NL_JMS_TEXT_MESSAGE,
		NL_JMS_BYTES_MESSAGE,
		NL_JMS_STREAM_MESSAGE,
		NL_JMS_OBJECT_MESSAGE,
		NL_JMS_MAP_MESSAGE,
	};
	
	public static final String NL_BYTES_MESSAGE_READ_UTF = "readUTF()"; //$NON-NLS-1$
	public static final String NL_BYTES_MESSAGE_READ_BYTES = "readBytes(byte[] value)"; //$NON-NLS-1$
	
	/**
	 * Ways to read a BytesMessage body; readUTF() is the default set by setDefaultMsgType.
	 */
	protected static final String[] NL_BYTES_MESSAGE_METHODS = {
		NL_BYTES_MESSAGE_READ_UTF,
		NL_BYTES_MESSAGE_READ_BYTES,
	};
	
	private static final String NL_JMS_DESTINATION = "jmsDestination"; //$NON-NLS-1$
	private static final String NL_JMS_REPLY_TO = "jmsReplyTo"; //$NON-NLS-1$
	/**
	 * These fragments already carry a leading space and quoted value, so writeXML writes them
	 * straight into the start tag instead of going through XMLUtil.getAttribute.
	 */
	private static final String NL_MODEL_P2P = " model=\"Point to Point\""; //$NON-NLS-1$
	private static final String NL_MODEL_PS = " model=\"Publish and Subscribe\""; //$NON-NLS-1$
	private static final String NL_MSG_TYPE = "msgType"; //$NON-NLS-1$
	private static final String NL_MSG_PROPERTIES1 = "<MsgProperties>"; //$NON-NLS-1$
	private static final String NL_MSG_PROPERTIES2 = "</MsgProperties>"; //$NON-NLS-1$
	private static final String NL_CONTEXT_PROPERTIES1 = "<ContextProperties>"; //$NON-NLS-1$
	private static final String NL_CONTEXT_PROPERTIES2 = "</ContextProperties>"; //$NON-NLS-1$
	private static final String NL_PROPERTY1 = "<Property"; //$NON-NLS-1$
	private static final String NL_PROPERTY2 = "</Property>"; //$NON-NLS-1$
	
	/**
	 * Passed to JMSConnectionPropertiesPropertyInstance so the connection editor offers this one
	 * shareable property type.
	 */
	private static final Class<?> propertyTypes[] = { JMSConnectionPropertiesPropertyType.class }; 

	/**
	 * Set to true by init; a stream of version 3 or higher overwrites it in readExternal, and no
	 * setter is shown.
	 */
	private boolean useSync;

	/**
	 * true means point-to-point and false means publish and subscribe, matching the label order in
	 * initUseP2P and the model attribute in writeXML.
	 */
	private ApplyableBooleanConfiguration useP2P;
	private JMSResponseCorrelation responseCorrelation;
	private JMSStubResponseCorrelation stubCorrelation;
	
	
	protected JMSConnectionProperties connProperties;
	private String propertyName;
	/**
	 * 0 uses the local connProperties; 1 makes getSelectedJMSConnectionProperties look up the
	 * shared property named by propertyName, while usesProperty counts any nonzero value as
	 * sharing.
	 */
	private int shareMode;
	private QueueProperties queueProperties;
	private JMSMessageExpiration msgExpiration;
	
	private boolean createConsumerBeforeSend = false;
	/**
	 * Starts at 1, and 1 is also the default passed when reading the field from a version 20 or
	 * newer stream.
	 */
	private int workerCount = 1;
	
	protected JMSMessageTypeProperties msgType;
	
	/**
	 * addMsgProperty keeps names unique, but setMsgProperties and readExternal store lists as
	 * given.
	 */
	private Vector<NameValuePair> msgProperties;

	/**
	 * Each shorter constructor fills in a default: no parent, then the default request queue, then
	 * the default reply queue, then new connection settings and no message properties.
	 */
	public JNDIProperties() {
		this(null);
	}

	public JNDIProperties(Branch parent) 
	{
		this(NL_JMS_REQUEST, parent);
	}
	
	public JNDIProperties(String requestQueue, Branch parent) {
		this(null, requestQueue, NL_JMS_RESPONSE, parent);
	}
	
	public JNDIProperties(JMSConnectionProperties connProperties,
			String requestQueue,
			String responseQueue,
			Branch parent)
	{
		this(connProperties, requestQueue, responseQueue, parent, null);
	}
	
	public JNDIProperties(JMSConnectionProperties connProperties,
					String requestQueue,
					String responseQueue,
					Branch parent, Map<String, String> messageProperties)
	{
		super(parent);
		// A null argument is replaced by fresh settings so methods such as isReady and
		// writeContextProperties always have an object to call.
		this.connProperties = connProperties != null ? connProperties : new JMSConnectionProperties();
		// Overridable hook run from this constructor, so an override in a subclass runs before
		// that subclass's own field initializers.
		setDefaultConnectionProperties();
		// Destination and reply-to pairs get a scripted-value option but no unique-value option.
		queueProperties = new QueueProperties(
			createNewNameValuePair(NL_DESTINATION, requestQueue, false),
			createNewNameValuePair(NL_REPLY_TO, responseQueue, false), 
			this
			);
		// init must run before msgExpiration is built; it creates useP2P, msgType and both
		// correlation objects that the getters and getApplyableConfigurations use.
		init(messageProperties);
		msgExpiration = new JMSMessageExpiration(this);
	}

	protected void setDefaultConnectionProperties()
	{
		// noop
	}
	
	/**
	 * Returns null unless the address is a JMS address. An Authentication is made only when a user
	 * name or password has content, and each part is set only if it has content, so a user name
	 * with an empty password yields an Authentication holding only the user name.
	 */
	public static JNDIProperties create(ServiceAddress serviceAddress,
			Branch parent) {
		JNDIProperties ret = null;
		if (serviceAddress instanceof JMSServiceAddress) {
			JMSServiceAddress jsa = (JMSServiceAddress) serviceAddress;
			String endpoint = jsa.getAddress();
			String initFactory = jsa.getInitialContextFactory();
			String factoryName = jsa.getJNDIConnectionFactoryName();
			String destName = jsa.getJNDIDestinationName();
			String userName = jsa.getUserName();
			String password = jsa.getPassword();

			Authentication auth = null;
			if (StringUtil.hasContent(userName)
					|| StringUtil.hasContent(password)) {
				auth = new Authentication();
				if (StringUtil.hasContent(userName)) {
					auth.setUsername(userName);
				}
				if (StringUtil.hasContent(password)) {
					auth.setPassword(password);
				}
			}
			JMSConnectionProperties jcp = new JMSConnectionProperties(
					auth, factoryName, initFactory, endpoint, parent);
			// The address's property values go through init and addMsgProperty with the
			// unique-value option enabled.
			ret = new JNDIProperties(jcp, destName, jsa.getReplyTo(), parent, jsa.getPropertyValues());
		}
		return ret;
	}
	
	
	public JNDIPropertiesControl createControl(int mode, Branch parent) {
		return new JNDIPropertiesControl(this, mode, parent);
	}
	
	/**
	 * Returns the editable parts in display order and also sets the client flag on
	 * queueProperties, msgType and responseCorrelation. Message properties are offered only to
	 * clients, bit 4 of modes hides the exchange pattern, and bit 0x4000 adds the stub correlation
	 * settings.
	 */
	public Vector<ApplyableConfiguration> getApplyableConfigurations(boolean isClient, int modes) {

		Vector<ApplyableConfiguration> ret = new Vector<ApplyableConfiguration>();
		ret.add(new JMSConnectionPropertiesPropertyInstance(connProperties, this, propertyTypes));
		queueProperties.setIsClient(isClient);
		ret.add(queueProperties);
		ret.add(useP2P);
		if (isClient){
			
			// The exchange pattern is offered only when the parent branch is a
			// TransportProperties; otherwise the problem is logged and the option is left out.
			if (_parentBranch instanceof TransportProperties) {
				// the message exchange pattern is not offered when mode bit 4 is set
				if ((modes & 4) == 0) {
					JMSMessageExchangePattern mep = new JMSMessageExchangePattern(this);
					ret.add(mep);
				}
			} else {
				AppLogger.firewall("Branch not connected!"); //$NON-NLS-1$ 
			}
		}
		
		ret.add(msgExpiration);
		msgType.setIsClient(isClient);
		ret.add(msgType);
		
		if (isClient)
			ret.add(new JMSMessageProperties(msgProperties, modes));
		
		// For example, isClient true with modes 4 gives setIsClient(false), and isClient true with
		// modes 0 gives setIsClient(true).
		responseCorrelation.setIsClient(isClient && (modes & 4) == 0);
		ret.add(responseCorrelation);
		if ((modes & 0x4000) == 0x4000) {
			ret.add(stubCorrelation);
		}
		return ret;
	}

	/**
	 * Builds the message property list and the configuration objects with their defaults. The key
	 * and value iterators are walked side by side and the loop stops at whichever runs out first.
	 */
	protected void init(Map<String, String> messageProperties) {
		msgProperties = new Vector<NameValuePair>();
		if (messageProperties != null) {
			Iterator<String> keys = messageProperties.keySet().iterator();
			Iterator<String> values = messageProperties.values().iterator();
			while (keys.hasNext() && values.hasNext())
			{
				addMsgProperty(keys.next(),	values.next(), true);
			}
		}
		
		// Each object is created before its init call gives it labels and choices, and
		// setDefaultMsgType runs after initMsgType; its setters skip the write when the
		// enumeration is absent.
		useP2P = new ApplyableBooleanConfiguration(true);
		msgType = new JMSMessageTypeProperties(NL_JMS_TEXT_MESSAGE, NL_BYTES_MESSAGE_READ_UTF, this);
		initUseP2P();
		initMsgType();
		setDefaultMsgType();
		
		useSync = true;
		// Neither correlation flag is set and the message selector is empty.
		responseCorrelation = new JMSResponseCorrelation(false, false, "", this); //$NON-NLS-1$
		stubCorrelation = new JMSStubResponseCorrelation(false, false, this);
	}
	
	/**
	 * Also called at the end of readExternal, so labels and choice lists are attached again to any
	 * enumeration objects a stream replaced.
	 */
	protected void initMsgType()
	{
		msgType.init(STR_MSG_TYPE,
				NL_MESSAGE_TYPES,
				STR_BYTES_MESSAGE_METHOD,
				NL_BYTES_MESSAGE_METHODS);
	}
	
	protected void initUseP2P()
	{
		useP2P.init(STR_MESSAGING_MODEL, STR_POINT_TO_POINT, STR_PUBLISH_AND_SUBSCRIBE);	
	}
	
	public JMSConnectionProperties getJMSConnectionProperties() {
		return connProperties;
	}
			
	public void setJMSConnectionProperties(JMSConnectionProperties props) {
		connProperties = props;
	}	
	
	public boolean getUseP2P()
	{
		return useP2P.getValue();
	}
	
	/**
	 * Does nothing while useP2P is still unset.
	 */
	public void setUseP2P(boolean value)
	{
		if (useP2P != null)
			useP2P.setValue(value);
	}

	public boolean getUseSync()
	{
		return useSync;
	}
	
	public int getWorkerCount() 
	{
		return workerCount;
	}
	
	public void setWorkerCount(int workerCount)
	{
		this.workerCount = workerCount;
	}
	
	public boolean getCreateConsumerBeforeSend() 
	{
		return createConsumerBeforeSend;
	}

	public void setCreateConsumerBeforeSend(boolean createConsumerBeforeSend) 
	{
		this.createConsumerBeforeSend = createConsumerBeforeSend;
	}
	
	public boolean getAddMsgToCorrelTerm() {
		return responseCorrelation.getAddMsgToCorrelTerm();
	}

	public void setAddMsgToCorrelTerm(boolean value){
		responseCorrelation.setAddMsgToCorrelTerm(value);
	}

	public boolean getAddCorrelToCorrelTerm(){
		return responseCorrelation.getAddCorrelToCorrelTerm();
	}

	public void setAddCorrelToCorrelTerm(boolean value){
		responseCorrelation.setAddCorrelToCorrelTerm(value);
	}

	public boolean getCopyMsgToCorrel(){
		return stubCorrelation.getCopyMsgToCorrel();
	}

	public boolean getCopyCorrelToCorrel(){
		return stubCorrelation.getCopyCorrelToCorrel();
	}

	public Vector<NameValuePair> getMsgProperties() {
		return msgProperties;
	}
	
	public void setMsgProperties(Vector<NameValuePair> properties) {
		msgProperties = properties;
	}
	
	public String getMessageSelector() {
		return responseCorrelation.getMessageSelector();
	}

	public void setMessageSelector(String selector){
		responseCorrelation.setMessageSelector(selector);
	}
	
	public boolean getCreateTemporary() {
		return queueProperties.getCreateTemporary();
	}
	
	public void setCreateTemporary(boolean value) {
		queueProperties.setCreateTemporary(value);
	}
	
	public NameValuePair getCorrelationId() {
		return responseCorrelation.getCorrelationId();
	}
	
	public NameValuePair getJMSDestination() {
		return queueProperties.getJMSDestination();
	}
	
	public void setJMSDestination(NameValuePair pair) {
		queueProperties.setJMSDestination(pair);
	}
	
	public NameValuePair getJMSReplyTo() {
		return queueProperties.getJMSReplyTo();
	}
	
	public void setJMSReplyTo(NameValuePair pair) {
		queueProperties.setJMSReplyTo(pair);
	}
	
	/**
	 * Returns null when no type enumeration is present; setMsgType likewise ignores the call in
	 * that case.
	 */
	public String getMsgType() {
		String ret = null;
		if (msgType.getMsgType() != null)
			ret = msgType.getMsgType().getString();
		return ret;
	}
	
	public void setMsgType(String type) {
		if (msgType.getMsgType() != null)
			msgType.getMsgType().setString(type);
	}
	
	public String getBytesMessageReadMethod() {
		String ret = null;
		if (msgType.getBytesMessageMethod() != null)
			 ret = msgType.getBytesMessageMethod().getString();
		return ret;
	}
	
	public void setBytesMessageReadMethod(String method) {
		if (msgType.getBytesMessageMethod() != null)
			msgType.getBytesMessageMethod().setString(method);
	}
	
	protected void setDefaultMsgType()
	{
		setMsgType(NL_JMS_TEXT_MESSAGE);
		setBytesMessageReadMethod(NL_BYTES_MESSAGE_READ_UTF);
	}
	
	/**
	 * Linear search that returns the first pair whose name matches, or null.
	 */
	protected NameValuePair getMsgProperty(String name) {
		for (NameValuePair header : msgProperties) {
			if (StringUtil.equals(name, header.getName())) {
				return header;
			}
		}
		return null;
	}
	
	/**
	 * An existing name keeps its pair and options and only its value changes, so includeUnique
	 * matters only for new entries.
	 */
	protected void addMsgProperty(String name, String value, boolean includeUnique) {
		NameValuePair header = getMsgProperty(name);
		if (header != null) {
			header.setValue(value);
			return;
		}
		
		NameValuePair nvp = createNewNameValuePair(name, value, includeUnique);

		msgProperties.add(nvp);
	}
	
	public static NameValuePair createNewNameValuePair(String name,
			String value, boolean includeUnique) {
		NameValuePair nvp = new NameValuePair(name, value);
		addExtraOptions(nvp, includeUnique);
		return nvp;
	}

	/**
	 * Every pair gets a scripted-value option and a UniqueValue only on request; readExternal
	 * calls this for pairs from streams older than version 19, which were stored without these
	 * options.
	 */
	public static void addExtraOptions(NameValuePair nvp, boolean includeUnique) 
	{
		nvp.getMultiValue().addScriptedValue();
		if (includeUnique){
			nvp.getMultiValue().add(new UniqueValue());
		}
	}
	
	/**
	 * @param name the name of the property
	 * @param context the ErrorOutputBatchContext to use for the property, if any
	 * @return the value of the message property or an empty string if it doesn't exist
	 */
	public String getMsgPropertyValue(String name, ErrorOutputBatchContext context) {
		NameValuePair header = getMsgProperty(name);
		if (header != null) {
			return header.getValue(context);
		}
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Short-circuits in order: correlation, queues, message properties, then the local connection
	 * settings. A shared connection selected by shareMode is not checked.
	 */
	public boolean isUsingDataSource(Set<String> columns)
	{
		// check if responseCorrelation are using DataSource
		if (responseCorrelation.isUsingDataSource(columns))
			return true;
		if (queueProperties.isUsingDataSource(columns))
			return true;
		for (int i = 0; i < msgProperties.size(); ++i)
		{
			NameValuePair property = (NameValuePair)msgProperties.elementAt(i);
			if (property.getUseDataSource(columns))
				return true;
		}
		return connProperties.isUsingDataSource(columns);
	}
	
	/**
	 * Any share mode other than 1, including 0 and values above 1, returns the local settings.
	 */
	public JMSConnectionProperties getSelectedJMSConnectionProperties()
	{
		// share mode 1: use the shared connection properties
		if (shareMode == 1)
		{
			return getSharedJMSConnectionProperties();
		} else {
			return connProperties;
		}
	}
	
	/**
	 * Climbs the branch tree to the owning Tool. Without one it logs and returns new, unstored
	 * settings; when the named property is missing it also sets shareMode to 0, so later calls use
	 * the local settings directly.
	 */
	protected JMSConnectionProperties getSharedJMSConnectionProperties()
	{
		Tool tool = (Tool)BranchUtil.getBranch(_parentBranch, Tool.class); 
		if (tool == null)
		{
			AppLogger.firewall("Could not find the parent tool!"); //$NON-NLS-1$
			return new JMSConnectionProperties();
		}
		Property property = tool.getProperty(propertyName);
		if (property == null)
		{
			// shared property is gone, fall back to the local settings
			setShareMode(0);			
			return connProperties;
		}
		// The shared property's data object is cast to JMSConnectionProperties.
		return (JMSConnectionProperties)property.getDataObject();
	}
	
	public int getShareMode()
	{
		return shareMode;
	}

	public void setShareMode(int shareMode)
	{
		this.shareMode = shareMode;
	}
	
	public String getPropertyName()
	{
		return propertyName;
	}

	public void setPropertyName(String propertyName)
	{
		this.propertyName = propertyName;
	}
	
	public Collection<PropertyType> getSupportedPropertyTypes()
	{
		Vector<PropertyType> types = new Vector<PropertyType>(1);
		types.add(new JMSConnectionPropertiesPropertyType());
		return types;
	}

	/**
	 * Follows a rename only when the stored name matches the old one, whatever the share mode.
	 */
	public void propertyNameChanged(String oldName, String newName) {
		if (StringUtil.equals(propertyName, oldName)) {
			setPropertyName(newName);
		}
	}

	/**
	 * A matching name counts only while sharing is on, so a leftover propertyName with shareMode 0
	 * reports false.
	 */
	public boolean usesProperty(String pName) {
		if (shareMode != 0 && StringUtil.equals(propertyName, pName)) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean useSharedOnly()
	{
		return true;
	}
	
	/**
	 * Checks only the local settings, not a shared selection.
	 */
	public boolean isReady()
	{
		return connProperties.isReady();
	}
	
	/** SerializationInput method */
	public void readExternal(SerializationInput in) 
		throws IOException, ClassNotFoundException {
	
		// Versions 1 through 21 are accepted; anything else is rejected before any field is read.
		int version = in.readByteVersion();
		if (version > VERSION || version < 1)
			throw new UnsupportedVersion(version);
		// Streams below version 8 hold no connection object, so fresh settings are created as the
		// target for the authentication read at case 3 and the strings read after the switch.
		if (version < 8)
			connProperties = new JMSConnectionProperties();
		
		
		
		// Placeholders for fields that streams below version 14 stored loose; they are moved into
		// their newer homes after the switch.
		String oldMsgType = NL_JMS_TEXT_MESSAGE;
		boolean oldUseP2P = true;
		NameValuePair jmsDestination = null;
		NameValuePair jmsReplyTo = null;
		boolean createTemporary = false;
		boolean correlateMsgIdToCorrelId = false;
		
		boolean correlateCorrelIdToCorrelId = false;
		

		String messageSelector = ""; //$NON-NLS-1$
		NameValuePair correlationId = null;
		
		// Entry jumps to the stream's version, and each case falls through to read every older
		// field in the reverse of the order writeExternal writes them, until case 2 breaks. A
		// version 17 stream, for example, reads createConsumerBeforeSend, stub correlation,
		// response correlation, queues, message type, model, share mode, property name,
		// connection, message properties and useSync. Case 19 adds no field of its own; version 19
		// only changes the option handling tested below.
		switch(version)
		{
		case 1:
			break;
		case 21:
			// Read first because writeExternal writes it first.
			msgExpiration.readExternal(in);
		case 20:
			workerCount = in.readInt("workerCount", 1);
		case 19:
        case 18:
        	// Allow the user to choose the bytes message method.
        	msgType.setBytesMessageMethod((ApplyableStringEnumerationConfiguration)AbstractApplyableConfiguration.readFrom(in, this));
        case 17: 
        	createConsumerBeforeSend = in.readBoolean("createConsumerBeforeSend");
        case 16:
        	stubCorrelation = JMSStubResponseCorrelation.readFrom(in, this);
        case 15:
        case 14:
			responseCorrelation = JMSResponseCorrelation.readFrom(in, this);
			queueProperties = QueueProperties.readFrom(in, this);
			// Queue pairs from streams before version 19 lack the scripted-value option, so it is
			// added here.
			if (version < 19) {
				addExtraOptions(queueProperties.getJMSDestination(), false);
				addExtraOptions(queueProperties.getJMSReplyTo(), false);
			}
			msgType.setMsgType((ApplyableStringEnumerationConfiguration)AbstractApplyableConfiguration.readFrom(in, this));
			useP2P = (ApplyableBooleanConfiguration)AbstractApplyableConfiguration.readFrom(in, this);
        
        case 13:
        	// Only versions 13 and 14 store a correlation ID at this point.
        	if (version < 15) {
        		correlationId = NameValuePair.readFrom(in, this);
        		addExtraOptions(correlationId, false);
        	}
        case 12:
        	if (version < 14)
        		correlateCorrelIdToCorrelId = in.readBoolean("correlateCorrelIdToCorrelId");
        	if (version < 13) {
        		// obsolete flag, read and discarded
        		in.readBoolean("correlateMsgIdToMsgId");
        	}
        case 11:
        	if (version < 14)
        		oldMsgType = in.readUTF("oldMsgType");
        case 10:
        	if (version < 14)
        		correlateMsgIdToCorrelId = in.readBoolean("correlateMsgIdToCorrelId");
        case 9:
        	// Streams below version 9 leave shareMode at 0 and propertyName null.
        	shareMode = in.readInt("shareMode");
        	propertyName = FileUtil.readUTF(in, "propertyName");
        case 8:
        	//version < 8 read later
        	connProperties = JMSConnectionProperties.readFrom(in, this);
        case 7: 
        	// Versions 7 to 13 store the destination as a separate pair.
        	if (version < 14)
        	{
        		jmsDestination = NameValuePair.readFrom(in, this);
        	}
        case 6:
        	// Versions 6 to 13 store the reply-to pair and temporary-queue flag separately, and
        	// versions 6 and 7 also hold one more boolean that is read and dropped.
        	if (version < 14)
        	{
				jmsReplyTo = NameValuePair.readFrom(in, this);        
				createTemporary = in.readBoolean("createTemporary");
        	}
			if (version < 8)
				in.readBoolean("");	
        case 5:
        	if (version < 14)
        		messageSelector = in.readUTF("messageSelector"); //$NON-NLS-1$
        case 4:
        	// The list read here replaces any list built by the constructor. In streams below
        	// version 7 a JMSDestination entry, and below version 6 a JMSReplyTo entry, is taken
        	// out as the destination or reply-to pair instead of staying a message property.
        	int size = in.readInt("msgPropertiesSize"); //$NON-NLS-1$
        	msgProperties = new Vector<NameValuePair>();
	        for (int i = 0; i < size; i++) {
				NameValuePair header = NameValuePair.readFrom(in, this);
				if (version < 7 && StringUtil.equals(header.getName(), NL_DESTINATION))
					jmsDestination = header;
				else if (version < 6 && StringUtil.equals(header.getName(), NL_REPLY_TO))
					jmsReplyTo = header;
				else
				{
		        	msgProperties.add(header);
					if (version < 19)
						addExtraOptions(header, false);
				}
	        }
        case 3:
        	// Versions 3 to 7 store authentication on its own, attached to the fresh settings from
        	// the version check above.
        	if (version < 8)
				connProperties.setAuthentication(Authentication.readFrom(in));	
        	this.useSync = in.readBoolean("useSync");
		// A version 1 stream reads nothing in the switch and keeps useSync true from init.
		case 2:
			if (version < 14)
				oldUseP2P = in.readBoolean("oldUseP2P");
			break;
		default:
			throw new UnsupportedVersion(version);
		}
		// These three strings follow all switch fields in streams below version 8.
		if (version < 8)
		{
			connProperties.setProviderURLStr(in.readUTF("providerUrl"));
			connProperties.setJNDIFactoryStr(in.readUTF("jndiFactory"));
			connProperties.setJMSFactoryStr(in.readUTF("jmsFactory"));
		}
		// Streams below version 4 store destination and reply-to as plain strings; they are added
		// as message properties, not as queue pairs.
		if (version < 4)
		{
			//legacy JMSDestination and JMSReplyTo
			addMsgProperty(NL_DESTINATION, in.readUTF("destination"), false);			 //$NON-NLS-1$
			addMsgProperty(NL_REPLY_TO, in.readUTF("replyTo"), false); //$NON-NLS-1$
		}
		// Streams below version 14 get their message type, model, temporary flag and correlation
		// rebuilt from the loose fields; a queue pair is replaced only when one was read,
		// otherwise the constructor's default stays.
		if (version < 14)
		{
			msgType.setMsgType(new ApplyableStringEnumerationConfiguration(oldMsgType));
			useP2P = new ApplyableBooleanConfiguration(oldUseP2P);
        	if (jmsDestination != null)
        		queueProperties.setJMSDestination(jmsDestination);
        	if (jmsReplyTo != null)
        		queueProperties.setJMSReplyTo(jmsReplyTo);
    		queueProperties.setCreateTemporary(createTemporary);
    		responseCorrelation = new JMSResponseCorrelation(correlateCorrelIdToCorrelId,
    				correlateMsgIdToCorrelId, messageSelector, this);
		}
		// For streams below version 13 no correlation ID was read, so null is set.
		if (version < 15)
			responseCorrelation.setCorrelationId(correlationId);
		
		initMsgType();
		initUseP2P();
	}

	/**
	 * SerializationOutput method
	 */
	public void writeExternal(SerializationOutput out) 
		throws IOException {
	
		// NOTE: comments added for each version and data elements that will need to be
		// added to all the versions above the original version
		//
		// This is where you should add data elements and update the version constant
		out.writeByteVersion(VERSION);
		// Added in version 21
		msgExpiration.writeExternal(out);
		// Added in version 20
		out.writeInt(workerCount, "workerCount", 1);
		// Added in version 18
		msgType.getBytesMessageMethod().writeOn(out);
		// Added in version 17
		out.writeBoolean(createConsumerBeforeSend, "createConsumerBeforeSend");
		// Added in version 16
        stubCorrelation.writeOn(out);
        // Added in version 14
        responseCorrelation.writeOn(out);
        queueProperties.writeOn(out);
        msgType.getMsgType().writeOn(out);
        useP2P.writeOn(out);
		// Added in version 9
		out.writeInt(shareMode, "shareMode");
		FileUtil.writeUTF(out, propertyName, "propertyName");
		// Added in version 8
		connProperties.writeOn(out);
		
		// Added in version 4
		out.writeInt(msgProperties.size(), "msgPropertiesSize");
        // The count written just before lets readExternal know how many pairs follow.
        for (NameValuePair header : msgProperties) {
            header.writeOn(out);
        }
		
		// Added in version 3
		out.writeBoolean(useSync, "useSync");
	}

	/**
	 * Comparing the constant against getMsgType gives false when no type is set.
	 */
	public boolean isObjectMessageType() {
		return NL_JMS_OBJECT_MESSAGE.equals(getMsgType());
	}

	public boolean isMapMessageType() {
		return NL_JMS_MAP_MESSAGE.equals(getMsgType());
	}
		
	/**
	 * Writes a Configuration start tag with destination, reply-to, model and message type
	 * attributes, taking queue values from each pair's selected value in stubbed form. A
	 * MsgProperties block is written only when the list is non-empty, and context properties
	 * follow before the closing tag.
	 */
	public void writeXML(Writer out) throws IOException {
		out.write("<Configuration"); //$NON-NLS-1$
		out.write(XMLUtil.getAttribute(NL_JMS_DESTINATION, getJMSDestination().getSelectedValue().getStubbedValue()));
		out.write(XMLUtil.getAttribute(NL_JMS_REPLY_TO, getJMSReplyTo().getSelectedValue().getStubbedValue()));
		if (useP2P.getValue())
			out.write(NL_MODEL_P2P);
		else
			out.write(NL_MODEL_PS);
		out.write(XMLUtil.getAttribute(NL_MSG_TYPE, getMsgType()));
		out.write(">"); //$NON-NLS-1$
		if (!msgProperties.isEmpty()) {
			Iterator<NameValuePair> it = msgProperties.iterator();
			out.write(NL_MSG_PROPERTIES1);
			while(it.hasNext()){
				NameValuePair property = (NameValuePair)it.next();
				out.write(NL_PROPERTY1);
				out.write(XMLUtil.getAttribute("name", property.getName())); //$NON-NLS-1$
				out.write(">"); //$NON-NLS-1$
				out.write(XMLUtil.toXML(property.getStubbedValue(), true));
				out.write(NL_PROPERTY2);
			}
			out.write(NL_MSG_PROPERTIES2);
		}
		writeContextProperties(out);
		
		out.write("</Configuration>"); //$NON-NLS-1$
	}
	
	/**
	 * Reads the local connection settings, not a shared selection, and writes nothing at all when
	 * there are no context properties, so no empty ContextProperties element appears.
	 */
	public void writeContextProperties(Writer out) throws IOException {
		Vector<NameValuePair> contextProperties = connProperties.getInitialContextProperties();
		
		if (contextProperties == null || contextProperties.isEmpty()) return;
			Iterator<NameValuePair> it = contextProperties.iterator();
			out.write(NL_CONTEXT_PROPERTIES1);
			while(it.hasNext()){
				NameValuePair property = (NameValuePair)it.next();
				out.write(NL_PROPERTY1);
				out.write(XMLUtil.getAttribute("name", property.getName())); //$NON-NLS-1$
				out.write(">"); //$NON-NLS-1$
				out.write(XMLUtil.toXML(property.getStubbedValue(), true));
				out.write(NL_PROPERTY2);
			}
			out.write(NL_CONTEXT_PROPERTIES2);
	}
		

	@Override
	public Protocol getProtocol() {
		return Protocol.JMS;
	}
	
	/**
	 * Names are listed in the same order that getSearchFields collects the matching fields:
	 * destination, reply-to, then the connection's own.
	 */
	@Override
	public List<String> getSearchFieldNames() {
		List<String> names = new ArrayList<String>();
		names.add(NL_DESTINATION);
		names.add(NL_REPLY_TO);
		names.addAll(JMSConnectionProperties.getSearchFieldNames());
		return names;
	}
	
	@Override
	public List<SearchField> getSearchFields() {
		List<SearchField> fields = new ArrayList<SearchField>();
		fields.addAll(getJMSDestination().getSearchFields());
		fields.addAll(getJMSReplyTo().getSearchFields());
		fields.addAll(connProperties.getSearchFields());
		return fields;
	}

	/**
	 * @param context ErrorOutputBatchContext used to evaluate the expiration
	 * @return the time to live value of the message expiration settings
	 */
	public long getTimeToLiveValue(ErrorOutputBatchContext context)
	{
		return msgExpiration.getTimeToLiveValue(context);
	}


}
