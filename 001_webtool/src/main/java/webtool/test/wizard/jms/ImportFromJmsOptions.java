/*
 * Holds the options for importing tests from recorded JMS traffic: the connection settings, an
 * optional provider and the captured messages. getConnectionProps turns the settings into
 * connection properties. It takes the connection factory and initial context from the provider
 * when one is set, and from the typed-in settings otherwise. The destination type used for the
 * provider's factory lookup comes from the first captured message. So setMessages should run
 * before getConnectionProps if the type is to match the recording.
 */
package webtool.test.wizard.jms;

import com.ellelia.net.jms.JMSConnectionSettings;
import com.ellelia.net.jms.JMSProvider;
import com.ellelia.net.traffic.TrafficProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.util.Collection;
import java.util.Vector;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;

import webtool.app.WebtoolConstants;
import webtool.data.NameValuePair;
import webtool.messaging.JMSConnectionProperties;
import webtool.security.Authentication;
import webtool.test.wizard.ImportTrafficOptions;

@SuppressWarnings("serial")
public class ImportFromJmsOptions extends ImportTrafficOptions
{
  private JMSConnectionSettings _settings;
  private JMSProvider _provider;

  // The messages to import from
  private Collection<Message> messages;

  /**
   * The provider is kept as well as used for the settings, because getConnectionProps asks it for
   * the JNDI names.
   */
  public ImportFromJmsOptions(JMSProvider provider)
  {
    super(true, null, false);
    _settings = new JMSConnectionSettings(provider);
    _provider = provider;
  }

  /**
   * With no provider, getConnectionProps uses the factory and initial context stored in the
   * settings until setProvider is called.
   */
  public ImportFromJmsOptions()
  {
    super(true, null, false);
    _settings = new JMSConnectionSettings();
  }

  public Collection<Message> getMessages()
  {
    return messages;
  }

  public void setMessages(Collection<Message> messages)
  {
    this.messages = messages;
  }

  public JMSConnectionProperties getConnectionProps()
  {
    // Authentication is enabled only when the username has content; the password pair is attached
    // either way.
    Authentication auth = new Authentication(new NameValuePair(WebtoolConstants
        .get("username"), _settings.getUsername()), new NameValuePair(
        WebtoolConstants.get("password"), _settings.getPassword()),
        StringUtil.hasContent(_settings.getUsername()));
    String connectionFactory;
    String initialContext;
    // A set provider overrides any factory or initial context entered in the settings.
    if (_provider != null) {
      connectionFactory = _provider.getJndiConnectionFactory(getDestType());
      initialContext = _provider.getJndiInitialContextFactoryClassName();
    } else {
      connectionFactory = _settings.getConnectionFactory();
      initialContext = _settings.getInitialContext();
    }
    final JMSConnectionProperties connectionProps = new JMSConnectionProperties(
        auth, connectionFactory, initialContext, _settings.getUrl(), null);
    // The same username and password also go in as the standard JNDI principal and credentials
    // environment properties, so the naming lookup is authenticated too.
    Vector<NameValuePair> props = new Vector<NameValuePair>();
    props.add(new NameValuePair("java.naming.security.principal", _settings
        .getUsername()));
    props.add(new NameValuePair("java.naming.security.credentials", _settings
        .getPassword()));
    connectionProps.setInitialContextProperties(props);
    return connectionProps;
  }

  public JMSProvider getProvider()
  {
    return _provider;
  }

  public void setProvider(JMSProvider provider)
  {
    this._provider = provider;
  }

  public JMSConnectionSettings getJMSConnectionSettings()
  {
    return _settings;
  }

  public String getDestType()
  {
    // Only the first message is checked. A Queue destination gives "Queue"; anything else, a null
    // destination included, gives "Topic".
    if (messages != null && !messages.isEmpty()) {
      Message msg = messages.iterator().next();
      try {
        Destination dest = msg.getJMSDestination();
        if (dest instanceof Queue) {
          return "Queue"; //$NON-NLS-1$
        } else {
          return "Topic"; //$NON-NLS-1$
        }
      } catch (JMSException e) {
        AppLogger.logException(e);
        return _settings.getDestType();
      }
    } else {
      // With null or empty messages a diagnostic is logged and the settings' type is returned.
      AppLogger.firewall("No JMS messages recorded!"); //$NON-NLS-1$
      return _settings.getDestType();
    }
  }

  @Override
  public TrafficProvider getTrafficProvider()
  {
    // Callers get null here rather than a traffic provider.
    return null;
  }
}
