/*
 * Supplies fixed connection-factory class names and connection defaults for a provider that
 * connects only through JNDI, and it treats no message as a monitoring message. All three JNDI
 * factory getters resolve through getJndiConnectionFactory(), so queue and topic lookups share one
 * name. getDefaultDestination returns null, so callers must supply a destination themselves.
 */
package com.ellelia.net.jms;

import javax.jms.Message;

/**
 * JMS provider for WebSphere MQ, working through JNDI only.
 */
public class WebSphereMQProvider extends JMSProvider {

  private static final String NL_CONNECTION_FACTORY;
  private static final String NL_DEFAULT_CONNECTION_URL;
  private static final String NL_DEFAULT_USERNAME;
  private static final String NL_DEFAULT_PASSWORD;
  private static final String NL_FACTORY;
  private static final String NL_JNDI_INITIAL_CONTEXT_FACTORY;
  
  static {
    NL_CONNECTION_FACTORY = "";
    NL_DEFAULT_CONNECTION_URL = "localhost:1414/SYSTEM.DEF.SVRCONN";
    NL_DEFAULT_USERNAME = "";
    NL_DEFAULT_PASSWORD = "";
    NL_FACTORY = "com.ibm.mq.jms.MQConnectionFactory";
    NL_JNDI_INITIAL_CONTEXT_FACTORY = 
        "com.ibm.mq.jms.context.WMQInitialContextFactory";
  }
	
	public WebSphereMQProvider()
	{
		super();
	}

		
	@Override
	public String getConnectionFactoryClassName()
	{
		return NL_FACTORY;
	}
	
	@Override
	public String getJndiInitialContextFactoryClassName()
	{
		return NL_JNDI_INITIAL_CONTEXT_FACTORY; 
	}

	@Override
	public String getDefaultConnectionURL()
	{
		return NL_DEFAULT_CONNECTION_URL; 
	}
	
	@Override
	public String getDefaultUsername()
	{
		return NL_DEFAULT_USERNAME; 
	}
	@Override
	public String getDefaultPassword()
	{
		return NL_DEFAULT_PASSWORD; 
	}
	
	@Override
	public String getDefaultDestination()
	{
		return null; 
	}
	
	@Override
	public String getJndiConnectionFactory()
	{
		return NL_CONNECTION_FACTORY; 
	}
	
	@Override
	public String getJndiQueueConnectionFactory()
	{
		// Delegating here and in the topic getter means overriding getJndiConnectionFactory()
		// changes the name used for both kinds of lookup.
		return getJndiConnectionFactory(); 
	}
	
	@Override
	public String getJndiTopicConnectionFactory()
	{
		return getJndiConnectionFactory(); 
	}	
	
	/**
	 * Only "Queue" takes the first branch; anything else, including null, goes to the topic
	 * getter. Both branches return the same name unless a subclass overrides one typed getter.
	 */
	@Override
	public String getJndiConnectionFactory(String destinationType) {
	  String ret = null;
    if ("Queue".equals(destinationType)) {
      ret = getJndiQueueConnectionFactory();
    } else {
      ret = getJndiTopicConnectionFactory();
    }
    return ret;
  }  
	
	@Override
  public boolean isMonitoringMessage(final Message msg)
	{
		return false;
	}

  @Override
  public boolean useJndiOnly()
  {
    return true;
  }
  
  @Override
  public String getLabel(Message msg)
  {
    return "JMS Message";
  }

}
