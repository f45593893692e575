/*
 * Configures a JMS provider that connects only through JNDI and exposes a topic connection factory
 * name but no queue factory. init loads a handler class by name through the given class loader and
 * keeps the instance only if it implements WebSphereCEIHandler. That handler then configures each
 * factory fetched from the context and lists queue names. If instantiation fails or yields another
 * type, handler stays null and those steps are skipped. The result is an unconfigured factory and
 * an empty queue list. A class that cannot be found, though, escapes init as
 * ClassNotFoundException.
 */
package com.ellelia.net.jms;

import com.ellelia.net.NetConstants;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.Util;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.naming.InitialContext;

/**
 * JMS provider for WebSphere default messaging, working through JNDI and an
 * optional CEI handler.
 */
public class WebSphereDefaultProvider extends JMSProvider {

  public static final String NL_FACTORY = "com.ibm.websphere.sib.api.jms.JmsConnectionFactory";
  public static final String NL_DEFAULT_MONITOR_TOPIC = "jms/cei/notification/AllEventsTopic";
  public static final String NL_DEFAULT_USERNAME = "";
  public static final String NL_DEFAULT_PASSWORD = "";
  
  private static final String NL_JNDI_TOPIC_CONN_FACTORY;
  private static final String NL_JNDI_INITIAL_CONTEXT_FACTORY;
  public static final String NL_DEFAULT_CONNECTION_URL = "iiop://localhost:2810/";
  private static final String NL_CEI_HANDLER;
  
  static {
    NL_JNDI_TOPIC_CONN_FACTORY = 
        "jms/cei/notification/AllEventsTopicConnectionFactory";
    NL_JNDI_INITIAL_CONTEXT_FACTORY = 
        "com.ibm.websphere.naming.WsnInitialContextFactory";
    NL_CEI_HANDLER = "com.ellelia.websphere.cei.WebSphereCEIHandlerImpl";
  }
  
  private WebSphereCEIHandler handler;
	
	public WebSphereDefaultProvider()
	{
		super();
		// Stays null unless init succeeds; getConnectionFactoryFromContext, getQueueNames and
		// getHandler all tolerate that.
		this.handler = null;
	}
	
	@Override
  public void init(final ClassLoader cl) throws ClassNotFoundException,
      SecurityException, NoSuchMethodException, DetailedMessageException
  {
	  super.init(cl);
	  // Loads and initializes the class through cl. A lookup failure here propagates to the
	  // caller, while the instantiation failures below are only logged.
	  Class<?> handlerClass = Class.forName(NL_CEI_HANDLER, true, cl);
	  //log problem if exception creating handler, but continue on
	  Object handlerObj = null;
	  try
    {
      handlerObj = handlerClass.newInstance();
      // A wrong-typed instance is reported and dropped, so handler stays null rather than failing
      // later with a ClassCastException.
      if (handlerObj instanceof WebSphereCEIHandler) {
        handler = (WebSphereCEIHandler)handlerObj;
      }
      else {
        Logger.getLogger().warn("got " + Util.debug(handlerObj) + 
          " instead of " + NL_CEI_HANDLER
        );
      }
    }
    catch (IllegalAccessException e)
    {
      Logger.getLogger().warnTrace(e);
    }
    catch (InstantiationException e)
    {
      Logger.getLogger().warnTrace(e);
    }
  }

	public String getRealJMSMessageStr(final Message msg) throws JMSException
	{
		return JMSMessageUtil.getStringContent(getRealJMSMessage(msg));
	}

	@Override
	public String getConnectionFactoryClassName()
	{
		return NL_FACTORY;
	}

	@Override
  public String getJndiConnectionFactory(String destinationType) {
		// A queue request returns null because no queue factory name is defined; any type other
		// than "Queue" or "Topic", including null, also yields null.
		if ("Queue".equals(destinationType)) {
			return null;
		}
		else if ("Topic".equals(destinationType)) {
			return NL_JNDI_TOPIC_CONN_FACTORY;
		}
		return null;
	}
	
	@Override
	public String getJndiConnectionFactory()
	{
		return NL_JNDI_TOPIC_CONN_FACTORY; 
	}

	@Override
	public String getJndiQueueConnectionFactory()
	{
	  //this resource factory does not exist
		return null; 
	}

	@Override
	public String getJndiTopicConnectionFactory()
	{
		return NL_JNDI_TOPIC_CONN_FACTORY; 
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
	public String getDefaultDestination()
	{
		return NL_DEFAULT_MONITOR_TOPIC; 
	}

	@Override
	public String getDefaultPassword()
	{
		return NL_DEFAULT_PASSWORD; 
	}

	@Override
	public String getDefaultUsername()
	{
		return NL_DEFAULT_USERNAME; 
	}

	@Override
  public String getClassNotFoundExceptionDetails()
  {
	  return NetConstants.get("could.not.create.was.classpath");
  }

	@Override
  public boolean isMonitoringMessage(final Message msg)
	{
	  //this provider does not recognize monitoring messages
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
	
	@Override
  public ConnectionFactory getConnectionFactoryFromContext(InitialContext context, 
  	String connectionFactoryName) throws DetailedMessageException
	{
		ConnectionFactory factory =  
		    super.getConnectionFactoryFromContext(context, connectionFactoryName);
		// The boolean result of configureConnectionFactory is ignored. A JMSException is logged,
		// and the factory from the context is still returned as fetched.
		if (handler != null)
		{
      try
      {
        handler.configureConnectionFactory(factory);
      }
      catch (JMSException e)
      {
        Logger.getLogger().warnTrace(e);
      }
		}
		return factory;
	}

  /**
   * Returns null when init has not run or the handler could not be created.
   */
  public WebSphereCEIHandler getHandler()
  {
    return handler;
  }
  
  @Override
  public List<String> getQueueNames(InitialContext context,
      Connection connection, JMSConnectionSettings settings) throws DetailedMessageException
  {
    // Without a handler, an empty list is returned instead of querying JNDI; the connection and
    // settings are not used either way.
    if (handler != null)
      return handler.getQueueNames(context);
    else
      return new ArrayList<String>();
  }
  
}
