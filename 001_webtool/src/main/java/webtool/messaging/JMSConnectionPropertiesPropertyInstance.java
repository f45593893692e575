package webtool.messaging;

import com.ellelia.property.PropertyInstance;

import webtool.app.WebtoolConstants;

/**
 * The connection settings of a JMS transport as a configuration page: either the transport's
 * own JMS connection settings, or a shared JMS connection property chosen instead.
 */
public class JMSConnectionPropertiesPropertyInstance extends PropertyInstance
{
  private static final String STR_CONNECTION = WebtoolConstants.get("connection");

  public JMSConnectionPropertiesPropertyInstance(JMSConnectionProperties connProperties, JNDIProperties user,
                                                 Class<?>[] propertyTypes)
  {
    super(STR_CONNECTION, user, connProperties, propertyTypes, false, false);
  }
}
