package webtool.messaging;

import com.ellelia.util.Branch;

/**
 * Edits the JMS connection settings: the JNDI provider URL, the JNDI context factory and the JMS
 * connection factory.
 */
public class JMSConnectionPropertiesControl extends NameValuePairsPanel
{
  public JMSConnectionPropertiesControl(JMSConnectionProperties properties)
  {
    this(properties, properties);
  }

  public JMSConnectionPropertiesControl(JMSConnectionProperties properties, Branch parentBranch)
  {
    super(parentBranch, properties.getProviderURL(), properties.getJNDIFactory(), properties.getJMSFactory());
  }
}
