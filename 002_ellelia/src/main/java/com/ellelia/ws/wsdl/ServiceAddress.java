/*
 * Abstract base for a service endpoint address taken from a WSDL port, holding the address string,
 * message exchange pattern, port name and optional WS-Addressing data. createServiceAddress
 * inspects a WSDL extensibility element and picks the concrete type. SOAP 1.1 and 1.2 addresses
 * and WS-Addressing EndpointReference elements become a SOAPServiceAddress, JMS address elements a
 * JMSServiceAddress, and anything else null. writeOn and readFrom persist an instance as its class
 * name followed by a versioned field list, and readFrom rebuilds the concrete class reflectively.
 */
package com.ellelia.ws.wsdl;

import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UndeclaredPrefixException;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;

import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap12.SOAP12Address;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ServiceAddress
{

	/**
	 * Format number written by writeExternal. readExternal accepts 1 up to this value, so
	 * persisting a new field needs a bump here and a new top case in readExternal.
	 */
	private static final int VERSION = 5;
	
	private static final int REQUEST_RESPONSE = 0;
	private static final int ONE_WAY = 1;
	
	private static final int DEAFULT_MESSAGE_EXCHANGE_PATTERN = REQUEST_RESPONSE;

	private static final String NL_ADDRESS = "address";
	private static final String NL_JMS = "jms";
	private static final String NL_JMS_NS = "http://schemas.xmlsoap.org/wsdl/jms/";
	private static final String NL_DEST_STYLE = "destinationStyle";
	private static final String NL_INIT_CONT_FACTORY = "initialContextFactory";
	private static final String NL_JNDI_CONN_FACT_NAME = "jndiConnectionFactoryName";
	private static final String NL_PROV_URL = "jndiProviderURL";
	
	private static final String NL_WSA_ENDPOINT_REFERENCE = "EndpointReference";
	private static final String NL_WSA_REFERENCE_PARAMETERS = "ReferenceParameters";
	private static final String NL_WSA_REFERENCE_PROPERTIES = "ReferenceProperties";
	private static final String NL_WSA_ADDRESS = "Address";
	private static final String NL_WSA_PORT_TYPE = "PortType";
	
	private static final String NL_APACHE_CFX_NS = "http://cxf.apache.org/transports/jms";
	
	private static final String NL_NAME = "name";
	private static final String NL_VALUE = "value";
	
	private static final String NL_JAVA_NAMING_FACTORY_INITIAL = "java.naming.factory.initial";
	private static final String NL_JAVA_NAMING_PROVIDER_URL = "java.naming.provider.url";
	
	private static final String NL_JNDI_DESTINATION_NAME = "jndiDestinationName";
	private static final String NL_JMS_DESTINATION_NAME = "jmsDestinationName";
	private static final String NL_JNDI_REPLY_DESTINATION_NAME = "jndiReplyDestinationName";
	private static final String NL_JMS_REPLY_DESTINATION_NAME = "jmsReplyDestinationName";
	private static final String NL_JNDI_REPLY_TO_DESTINATION_NAME = "jndiReplyToDestinationName";
	private static final String NL_JMS_REPLY_TO_DESTINATION_NAME = "jmsReplyToDestinationName";
	private static final String NL_CONNECTION_USER_NAME = "connectionUserName";
	private static final String NL_CONNECTION_PASSWORD = "connectionPassword";

	protected String address;
	/**
	 * Request-response unless setOneWay is called or readExternal restores a stored value.
	 */
	protected int messageExchangePattern = DEAFULT_MESSAGE_EXCHANGE_PATTERN;
	protected String portName;
	
	//WS Addressing data
	protected String wsaUri = null;
	protected String wsaRefProps = null;
	protected String wsaRefParams = null;
	protected String wsaPortTypeNS = null;
	protected String wsaPortTypeLN = null;
	
	/**
	 * Set true only by createSOAPServiceAddressWsa or when read back by readExternal.
	 */
	protected boolean wsa = false;
	
	
	/**
	 * Leaves address null, whereas the public constructor stores an empty string for a null
	 * argument.
	 */
	protected ServiceAddress()
	{
	}

	public ServiceAddress(String address)
	{
		setAddress(address);
	}
	
	/**
	 * Returns an address. The address initially is the one that came from 
	 * the WSDL document. Later, it can be set through setAddress.
	 * @return
	 */
	public String getAddress()
	{
		return address;
	}
	
	public void setAddress(String arg)
	{
		// Normalizing null to an empty string means getAddress never returns null after this call,
		// and hasValidAddress then reports false.
		if(arg == null)
			arg = ""; //$NON-NLS-1$
			
		address = arg;
	}
	
	public String getWsaReferenceParameters()
	{
		return wsaRefParams;
	}
	
	public String getWsaReferenceProperties()
	{
		return wsaRefProps;
	}
	
	/**
	 * Returns URI of WSA elements
	 * @return
	 */
	public String getWsaUri()
	{
		return wsaUri;
	}
	
	public String getWsaPortTypeNS()
	{
		return wsaPortTypeNS;
	}
	
	public String getWsaPortTypeLN()
	{
		return wsaPortTypeLN;
	}
	
	public boolean isWsaAware()
	{
		return wsa;
	}

	void setOneWay() {
		messageExchangePattern = ONE_WAY;
	}

	public boolean isOneWay() {
		if(messageExchangePattern == ONE_WAY)
			return true;
		
		return false;
	}
	
	public String getPortName()
	{
		return portName;
	}

	public void setPortName(String portName)
	{
		this.portName = portName;
	}

	public static ServiceAddress createServiceAddress(Object obj)
	{
		ServiceAddress ret = null;
		// SOAP 1.1 and 1.2 addresses both map to the same type using only the location URI, so the
		// SOAP version is not kept.
		if(obj instanceof SOAPAddress)
		{
			ret = new SOAPServiceAddress(((SOAPAddress)obj).getLocationURI());
		}
		else if(obj instanceof SOAP12Address)
		{
			ret = new SOAPServiceAddress(((SOAP12Address)obj).getLocationURI());
		}
		else if(obj instanceof UnknownExtensibilityElement)
		{
			UnknownExtensibilityElement uee = (UnknownExtensibilityElement)obj;
			Element el = uee.getElement();
			
			if( el != null && NL_ADDRESS.equals(el.getLocalName()) )
			{				
				// A JMS address is recognized by the WSDL JMS namespace or by the jms prefix
				// alone. An address element in the CXF JMS namespace is therefore accepted only
				// when written with the jms prefix. Any other address element leaves ret null.
				if(NL_JMS_NS.equals(el.getNamespaceURI()) || 
					NL_JMS.equals(el.getPrefix()))
					ret = createJMSServiceAddress(el);
			}
			else if(el != null && NL_WSA_ENDPOINT_REFERENCE.equals(el.getLocalName()))
			{
				ret = createSOAPServiceAddressWsa(el);
			}
		}
		
		return ret;
	}
	
	private static ServiceAddress createJMSServiceAddress(Element el)
	{
		// DOM getAttribute returns an empty string for a missing attribute, so absent values
		// arrive here as empty, not null.
		String destinationStyle = el.getAttribute(NL_DEST_STYLE);
		String initContFactory = el.getAttribute(NL_INIT_CONT_FACTORY);
		String jndiConnFactName = el.getAttribute(NL_JNDI_CONN_FACT_NAME);
		String jndiDestName = el.getAttribute(NL_JNDI_DESTINATION_NAME);
		String provURL = el.getAttribute(NL_PROV_URL);
		
		
		String replyTo = null;
		String userName = null;
		String password = null;
		
		// Alternate destination names, the reply destination, credentials and child properties are
		// read only when the element is in the CXF JMS namespace. Otherwise replyTo, userName and
		// password stay null.
		if(NL_APACHE_CFX_NS.equals(el.getNamespaceURI()))
		{
			if(!StringUtil.hasContent(jndiDestName))
				jndiDestName = el.getAttribute(NL_JMS_DESTINATION_NAME);
			
			String jndiReplyDestinationName = el.getAttribute(NL_JNDI_REPLY_DESTINATION_NAME);
			String jmsReplyDestinationName = el.getAttribute(NL_JMS_REPLY_DESTINATION_NAME);
			String jndiReplyToDestinationName = el.getAttribute(NL_JNDI_REPLY_TO_DESTINATION_NAME);
			String jmsReplyToDestinationName = el.getAttribute(NL_JMS_REPLY_TO_DESTINATION_NAME);
			
			// The reply destination is the first nonempty of jndiReplyDestinationName,
			// jmsReplyDestinationName and jndiReplyToDestinationName, otherwise
			// jmsReplyToDestinationName even if empty. With only jmsReplyDestinationName="q.reply"
			// set, replyTo is q.reply.
			if(StringUtil.hasContent(jndiReplyDestinationName))
				replyTo = jndiReplyDestinationName;
			else if(StringUtil.hasContent(jmsReplyDestinationName))
				replyTo = jmsReplyDestinationName;
			else if(StringUtil.hasContent(jndiReplyToDestinationName))
				replyTo = jndiReplyToDestinationName;
			else
				replyTo = jmsReplyToDestinationName;
			
			userName = el.getAttribute(NL_CONNECTION_USER_NAME);
			password = el.getAttribute(NL_CONNECTION_PASSWORD);
			
			// Child elements carrying name and value attributes override the initial context
			// factory and provider URL read from attributes. A later child with the same name
			// overwrites an earlier one, and other names are ignored.
			NodeList children = el.getChildNodes();
			
			if(children != null)
			{
				for(int i = 0; i < children.getLength(); i++)
				{
					Node child = children.item(i);
					
					if(child instanceof Element)
					{
						String name = ((Element)child).getAttribute(NL_NAME);
						String value = ((Element)child).getAttribute(NL_VALUE);
						
						if(NL_JAVA_NAMING_FACTORY_INITIAL.equals(name))
							initContFactory = value;
						else if(NL_JAVA_NAMING_PROVIDER_URL.equals(name))
							provURL = value;
					}//end of if
				}//end of for
			}//end of if
		}//end of if
		
		return new JMSServiceAddress(destinationStyle, initContFactory, jndiConnFactName, jndiDestName, provURL, replyTo, userName, password);
	}//end of method
	
	private static ServiceAddress createSOAPServiceAddressWsa(Element el)
	{
		ServiceAddress ret = null;
		
		NodeList addressList = el.getChildNodes();
		String address = null;
		String wsaRefProperties = null;
		String wsaRefParams = null;
		
		String portTypeNS = null;
		String portTypeLN = null;
		
		String wsaUri = null;
		
		// Only direct children are scanned, and a repeated child name keeps its last occurrence.
		for(int i = 0; i < addressList.getLength(); i++)
		{
			Node node = addressList.item(i);
			
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				Element item = (Element)node;
				
				if(NL_WSA_ADDRESS.equals(item.getLocalName()))
				{
					address = item.getTextContent();
					// Records the namespace of the Address element, kept as the URI of the
					// WS-Addressing elements.
					wsaUri = item.getNamespaceURI(); 
				}
				else if(NL_WSA_REFERENCE_PROPERTIES.equals(item.getLocalName()))
				{
					// Reference properties and parameters are kept as the serialized XML of their
					// children, trimmed.
					wsaRefProperties = XMLUtil.toString(item.getChildNodes());
					
					if(wsaRefProperties != null)
						wsaRefProperties = wsaRefProperties.trim();
				}
				else if(NL_WSA_REFERENCE_PARAMETERS.equals(item.getLocalName()))
				{
					wsaRefParams = XMLUtil.toString(item.getChildNodes());
					
					if(wsaRefParams != null)
						wsaRefParams = wsaRefParams.trim();
				}
				else if(NL_WSA_PORT_TYPE.equals(item.getLocalName()))
				{
					String qname = item.getTextContent();
					// The PortType text is a qualified name such as p:Svc, and its prefix is
					// resolved against declarations in scope at this element. If the prefix is
					// undeclared, the exception is only logged, so portTypeNS stays null while the
					// local name is still set.
					String prefix = XMLUtil.getPrefix(qname);
					try
					{
						portTypeNS = XMLUtil.getNamespaceURI(prefix, item);
					}
					catch (UndeclaredPrefixException e)
					{
						AppLogger.logException(e);
					}
					portTypeLN = XMLUtil.getLocalName(qname);
				}
					
			}//end of if
		}//end of for
		
		// An EndpointReference without an Address child yields null, which createServiceAddress
		// passes on.
		if(address != null)
		{
			ret = new SOAPServiceAddress(address);
			((ServiceAddress)ret).wsa = true; //this is WSA address
			((ServiceAddress)ret).wsaUri = wsaUri;
			((ServiceAddress)ret).wsaPortTypeNS = portTypeNS;
			((ServiceAddress)ret).wsaPortTypeLN = portTypeLN;
			((ServiceAddress)ret).wsaRefProps = wsaRefProperties;
			((ServiceAddress)ret).wsaRefParams = wsaRefParams;
		}
		
		return ret;
	}

	public static ServiceAddress readFrom(SerializationInput in) throws IOException, ClassNotFoundException
	{
		in.startClass();
		
		String className = in.readClassName();
		
		try
		{
			// The class named in the stream needs an accessible no-argument constructor.
			// Instantiation failures become an IOException carrying only the message, and
			// ClassNotFoundException propagates unchanged.
			ServiceAddress serviceAddress = (ServiceAddress)Class.forName(className).newInstance();
			
			serviceAddress.readExternal(in);
			
			in.endClass();
			
			return serviceAddress;
		}
		catch (InstantiationException e)
		{
			throw new IOException(e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			throw new IOException(e.getMessage());
		}
	}
	
	public void writeOn(SerializationOutput out) throws IOException
	{
		// This sequence must mirror readFrom: class start, class name, fields, class end.
		out.startClass(this);
		
		out.writeClassName();
		
		writeExternal(out);
		
		out.endClass();
	}

	protected void writeExternal(SerializationOutput out) throws IOException
	{
		// Field order here must match the reading order that readExternal follows for version 5,
		// with address written last.
		out.writeByteVersion(VERSION);
		
		FileUtil.writeUTF(out, portName, "portName"); //$NON-NLS-1$
		FileUtil.writeUTF(out, wsaUri, "wsaUri"); //$NON-NLS-1$
		FileUtil.writeUTF(out, wsaRefProps, "wsaRefProps"); //$NON-NLS-1$
		FileUtil.writeUTF(out, wsaRefParams, "wsaRefParams"); //$NON-NLS-1$
		FileUtil.writeUTF(out, wsaPortTypeLN, "wsaPortTypeLN"); //$NON-NLS-1$
		FileUtil.writeUTF(out, wsaPortTypeNS, "wsaPortTypeNS"); //$NON-NLS-1$
		out.writeBoolean(wsa, "wsa"); //$NON-NLS-1$
		
		out.writeInt(messageExchangePattern, "messageExchangePattern", DEAFULT_MESSAGE_EXCHANGE_PATTERN); //$NON-NLS-1$
		out.writeUTF(address, "address"); //$NON-NLS-1$		
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		
		if(version > VERSION || version < 1)
			throw new UnsupportedVersion(version);
		
		// The cases have no break, so each version reads its own fields and then those of every
		// lower version. A version 3 stream reads the five WS-Addressing fields and the exchange
		// pattern, leaving portName and wsaUri untouched. Version 1 reads only the address.
		switch(version)
		{
			case 5:
				portName = FileUtil.readUTF(in, "portName"); //$NON-NLS-1$
			case 4:
				wsaUri = FileUtil.readUTF(in, "wsaUri"); //$NON-NLS-1$
			case 3:
				wsaRefProps = FileUtil.readUTF(in, "wsaRefProps"); //$NON-NLS-1$
				wsaRefParams = FileUtil.readUTF(in, "wsaRefParams"); //$NON-NLS-1$
				wsaPortTypeLN = FileUtil.readUTF(in, "wsaPortTypeLN"); //$NON-NLS-1$
				wsaPortTypeNS = FileUtil.readUTF(in, "wsaPortTypeNS"); //$NON-NLS-1$
				wsa = in.readBoolean("wsa"); //$NON-NLS-1$
			case 2:
				messageExchangePattern = in.readInt("messageExchangePattern", DEAFULT_MESSAGE_EXCHANGE_PATTERN); //$NON-NLS-1$
		}
		
		// The address is read for every accepted version, after all versioned fields, matching its
		// position in writeExternal.
		address = in.readUTF("address"); //$NON-NLS-1$
	}
	
	
	// show state of variables, just for debugging
	void debug() 
	{
		final String NL_SERVICE_ADDRESS = "ServiceAddress "; //$NON-NLS-1$
		final String NL_MEP = ", MEP = "; //$NON-NLS-1$
		System.out.println(NL_SERVICE_ADDRESS + address + NL_MEP + messageExchangePattern);
	}
	
	
	/**
	 * Returns a sufix for a method name.
	 * The result usually is appended to method name.
	 * 
	 * @return
	 */
	public String getMethodNameSuffix()
	{
		// The base type contributes no suffix.
		return "";
	}
	
	
	/**
	 * Tests if the address is valid
	 * If not then false it is returned.
	 * @return
	 */
	public boolean hasValidAddress()
	{
		// False for an empty address, which is what setAddress stores for null.
		return StringUtil.hasContent(address);
	}
	
}// end of ServiceAddress
