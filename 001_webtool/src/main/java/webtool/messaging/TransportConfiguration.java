/*
 * Holds a selected protocol together with JMS and MQ connection settings, exposes them to the
 * wizard returned by getWizardProvider, and applies them to a tool in configure.
 */
package webtool.messaging;

import com.ellelia.gui.WizardStateProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.wizard.ExecutableToolConfiguration;
import com.ellelia.tool.wizard.ToolConfigurationWizardBasedExecutor;

import webtool.messaging.gui.TransportConfigurationWizardStateProvider;

public class TransportConfiguration
    implements ToolConfigurationWizardBasedExecutor {

  private Protocol                _protocol;
  /**
   * Both property objects are created here and never reassigned, so the getters always return the
   * same instances for the wizard to edit.
   */
  private JMSConnectionProperties _jmsProperties = new JMSConnectionProperties(null, null, null, null, null);
  private MQConnectionProperties  _mqProperties  = new MQConnectionProperties(null, false);

  public WizardStateProvider getWizardProvider(ExecutableToolConfiguration configuration) {

    return new TransportConfigurationWizardStateProvider(this, configuration, null);
  }

  public Protocol getSelectedProtocol() {
    return _protocol;
  }

  public void setSelectedProtocol(Protocol protocol) {
    _protocol = protocol;
  }

  public JMSConnectionProperties getJMSConnectionProperties() {
    return _jmsProperties;
  }

  public MQConnectionProperties getMQConnectionProperties() {
    return _mqProperties;
  }

  public void configure(Tool tool) {

    // A tool that is not a MessagingClient, or a null protocol, leaves the tool unchanged.
    if (tool instanceof MessagingClient && _protocol != null) {

      TransportProperties props = ((MessagingClient)tool).getTransportProperties();
      props.setTransport(_protocol);

      ProtocolProperties p = props.getProtocolProperties(_protocol);

      // Only JMS and WEBSPHEREMQ receive connection settings; other protocols only switch the
      // transport. The casts depend on getProtocolProperties returning the matching properties
      // type.
      if (_protocol == Protocol.JMS) {
        ((JNDIProperties)p).setJMSConnectionProperties(_jmsProperties);
      } else if (_protocol == Protocol.WEBSPHEREMQ) {
        ((MQProperties)p).setMQConnectionProperties(_mqProperties);
      }
    }
  }
}
