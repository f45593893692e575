package webtool.site;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * A server (host and port) that the Pinger measures network times to.
 */
class ServerHost
{
    final URL url;
    final String host;
    final int port;
    /** The resolved address, or null if the host did not resolve. */
    final InetAddress address;

    ServerHost(URL url)
    {
        this.url = url;
        this.host = url.getHost();
        int p = url.getPort();
        this.port = (p < 0) ? url.getDefaultPort() : p;
        InetAddress a;
        try {
            a = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            a = null;
        }
        this.address = a;
    }

    public boolean equals(Object o)
    {
        return (o instanceof ServerHost) && ((ServerHost) o).host.equals(host) && ((ServerHost) o).port == port;
    }

    public int hashCode()
    {
        return host.hashCode() + port;
    }
}
