package webtool.test.wizard.mq;

import com.ellelia.net.mq.MQProxySettings;
import com.ellelia.net.traffic.TrafficProvider;

import webtool.messaging.mq.MQTrafficProvider;
import webtool.test.wizard.ImportFromProtocolOptions;

/**
 * The options passed by MQ source pages to the SOAtest and Virtualize MQ source page.
 * 
 *
 */
public class ImportFromMQOptions extends ImportFromProtocolOptions
{
    /**
     * One settings object per options instance. Callers get this same object and change it in
     * place.
     */
    private final MQProxySettings proxySettings;

    /** 
      * Creates options that will be used by MQ source pages.
      * Also creates internal settings.
      */ 
    public ImportFromMQOptions()
    {
        this.proxySettings = new MQProxySettings();
    }

    /**
      * Gets ProxySettings that are set using this options.
      * @return ProxySettings that are set using this options.
      */ 
    public MQProxySettings getProxySettings()
    {
        return proxySettings;
    }

    /**
      * Gets the traffic provider for MQ traffic.
      * @return The MQ traffic provider.
      */ 
    public TrafficProvider getTrafficProvider()
    {
        // Always returns the shared MQTrafficProvider instance, never one per options object.
        return MQTrafficProvider.getInstance();
    }
}
