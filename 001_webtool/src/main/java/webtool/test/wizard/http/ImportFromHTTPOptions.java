/*
 * Import options for HTTP. They hold one HTTPProxySettings instance, created with the options and
 * returned on every call, and supply the shared HTTP traffic provider.
 */
package webtool.test.wizard.http;

import com.ellelia.net.traffic.TrafficProvider;

import webtool.messaging.HTTPTrafficProviderImpl;
import webtool.test.wizard.ImportFromProtocolOptions;

public class ImportFromHTTPOptions extends ImportFromProtocolOptions {

    private final HTTPProxySettings proxySettings = new HTTPProxySettings();

    public HTTPProxySettings getProxySettings() {
        return proxySettings;
    }
    
    public TrafficProvider getTrafficProvider() {
        return HTTPTrafficProviderImpl.getInstance();
    }
}
