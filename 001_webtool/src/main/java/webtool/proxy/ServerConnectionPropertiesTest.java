/*
 * Checks which URLs `ServerConnectionProperties` routes through a forward proxy. It swaps the
 * global proxy provider for one that sets a proxy for both schemes plus a bypass list. It builds
 * properties for a series of URLs and asserts `isForwarding` for each one. The original provider
 * is put back afterwards.
 */
package webtool.proxy;

import com.ellelia.proxy.AppProxySpecificsProvider;
import com.ellelia.proxy.ProxySpecifics;
import com.ellelia.proxy.ProxySpecificsProvider;
import com.ellelia.test.TestCase;

import java.net.InetAddress;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ServerConnectionPropertiesTest extends TestCase {
	public ServerConnectionPropertiesTest(String name) {
		super(name);
	}

	/**
	 * The provider is global state, so the `finally` block must restore it even when an assertion
	 * fails; otherwise later tests would keep resolving against this fake proxy.
	 */
	public void testProxyExceptions() throws Throwable {

		// get proxy provider currently in use
		ProxySpecificsProvider oldProvider = AppProxySpecificsProvider.getProvider();

		// create temporary provider
		ProxySpecificsProvider testProvider = new ProxySpecificsProvider() {

			public ProxySpecifics getProxySpecifics() {
				ProxySpecifics proxySettings = new ProxySpecifics();

				// Port "123" parses to 123, which is above zero, so `isForwarding` returns true
				// whenever the proxy settings apply. It also differs from the internal port 55555,
				// so the self-forwarding guard never clears the proxy in these cases.
				proxySettings.setHttpProxyHost("proxy");
				proxySettings.setHttpProxyPort("123");
				proxySettings.setHttpsProxyHost("proxy");
				proxySettings.setHttpsProxyPort("123");
				// The override entries mix bare hosts, a wildcard, `<local>`, scheme-qualified
				// hosts and port-qualified hosts; each assertion below probes one of these forms.
				proxySettings
						.setProxyOverride("www.domain.com;*.domain2.com;<local>;https://www.domain3.com;www.domain4.com:80;http://www.domain5.com:80");

				return proxySettings;
			}

		};

		// set to test provider
		AppProxySpecificsProvider.setProvider(testProvider);

		try {
			// The message is only stored, and `isForwarding` reads only the proxy fields, so the
			// message content has no effect on these assertions.
			HTTPRequestMessage message = new HTTPRequestMessage(new byte[0]);
			ServerConnectionProperties props = new ServerConnectionProperties(message,
					"http://www.domain.com/index.html", 55555, true);
			assertFalse("Proxy exceptions list was not followed.", props.isForwarding());

			props = new ServerConnectionProperties(message, "http://www.domain2.com/index.html", 55555, true);
			assertFalse("Proxy exceptions list was not followed.", props.isForwarding());

			props = new ServerConnectionProperties(message, "https://www.domain3.com/index.html", 55555, true);
			assertFalse("Proxy exceptions list was not followed.", props.isForwarding());

			props = new ServerConnectionProperties(message, "http://www.domain3.com/index.html", 55555, true);
			assertTrue("Proxy forwarding should be happening.", props.isForwarding());

			props = new ServerConnectionProperties(message, "http://www.domain4.com/index.html", 55555, true);
			assertFalse("Proxy exceptions list was not followed.", props.isForwarding());

			props = new ServerConnectionProperties(message, "http://www.domain4.com:80/index.html", 55555, true);
			assertFalse("Proxy exceptions list was not followed.", props.isForwarding());

			// Port 90 differs from the listed 80, so this URL is expected to forward.
			props = new ServerConnectionProperties(message, "http://www.domain4.com:90/index.html", 55555, true);
			assertTrue("Proxy forwarding should be happening.", props.isForwarding());

			props = new ServerConnectionProperties(message, "http://www.domain5.com/index.html", 55555, true);
			assertFalse("Proxy exceptions list was not followed.", props.isForwarding());

			props = new ServerConnectionProperties(message, "http://www.domain5.com:80/index.html", 55555, true);
			assertFalse("Proxy exceptions list was not followed.", props.isForwarding());

			props = new ServerConnectionProperties(message, "http://www.domain5.com:90/index.html", 55555, true);
			assertTrue("Proxy forwarding should be happening.", props.isForwarding());

			props = new ServerConnectionProperties(message, "http://www.domain6.com/index.html", 55555, true);
			assertTrue("Proxy forwarding should be happening.", props.isForwarding());

			// Local addresses are expected to bypass the proxy by loopback name, by address and by
			// the machine's own host name.
			props = new ServerConnectionProperties(message, "http://localhost/index.html", 55555, true);
			assertFalse("Proxy not being bypassed for local address", props.isForwarding());

			props = new ServerConnectionProperties(message, "http://127.0.0.1/index.html", 55555, true);
			assertFalse("Proxy not being bypassed for local address", props.isForwarding());

			InetAddress localHost = InetAddress.getLocalHost();
			props = new ServerConnectionProperties(message, "http://" + localHost.getHostName() + "/index.html", 55555,
					true);
			assertFalse("Proxy not being bypassed for local address", props.isForwarding());

		} finally {
			// set previous provider
			AppProxySpecificsProvider.setProvider(oldProvider);
		}

	}

	public static Test suite() {
		return new TestSuite(ServerConnectionPropertiesTest.class);
	}

	public static void main(String[] args) {
		start(ServerConnectionPropertiesTest.class, args);
	}
}
