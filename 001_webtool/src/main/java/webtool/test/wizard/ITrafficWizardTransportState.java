/*
 * Gives access to two transport settings objects: protocol properties and a transport
 * configuration.
 */
package webtool.test.wizard;

import com.ellelia.stub.TransportConfiguration;

import webtool.messaging.ProtocolProperties;

public interface ITrafficWizardTransportState
{
  ProtocolProperties getProtocolProperties();

  TransportConfiguration getTransportConfiguration();
  
}
