/*
 * Holds the options for a JMS virtualize import: each instance keeps one proxy settings object for
 * its whole life and reports the provider from JMSVirtualizeTrafficProvider.getInstance() as its
 * traffic source.
 */
package webtool.test.wizard.jms;

import com.ellelia.net.jms.JMSVirtualizeProxySettings;
import com.ellelia.net.traffic.TrafficProvider;

import webtool.messaging.JMSVirtualizeTrafficProvider;
import webtool.test.wizard.ImportFromProtocolOptions;

@SuppressWarnings("serial")
public class ImportFromJMSVirtualizeOptions extends ImportFromProtocolOptions
{
  /**
   * Final and created eagerly, so getProxySettings never returns null and callers change this one
   * object in place.
   */
  private final JMSVirtualizeProxySettings proxySettings = new JMSVirtualizeProxySettings();

  public JMSVirtualizeProxySettings getProxySettings()
  {
    return proxySettings;
  }

  @Override
  public TrafficProvider getTrafficProvider()
  {
    return JMSVirtualizeTrafficProvider.getInstance();
  }
}
