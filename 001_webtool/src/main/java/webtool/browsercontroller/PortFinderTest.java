/*
 * Tests that PortFinder, started at the configured default proxy port, returns that port when it
 * is free and the next port up when a server socket already holds it. Both tests bind real
 * sockets, so their results depend on what else is listening on the machine.
 */
package webtool.browsercontroller;

import com.ellelia.net.PortFinder;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.test.TestCase;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import junit.framework.Test;
import junit.framework.TestSuite;

public class PortFinderTest extends TestCase
{
	public PortFinderTest(String name)
	{
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testDefaultPortIsOpen() throws Exception {
		// Use the default port
		// This will only succeed if nothing is currently listening on the default port.
		int defaultPort = AppPreferenceProvider.getBrowserTestingPreferenceProvider().getDefaultProxyPort();
		PortFinder guesser = new PortFinder(defaultPort);
		assertEquals(defaultPort,guesser.findOpenPort());
	}
	
	/**
	 * A background thread binds the default port and blocks in accept(), and the one-second sleep
	 * gives it time to bind before PortFinder probes. With a default of 8080, the finder is
	 * expected to return 8081, which also needs 8081 to be free.
	 */
	public void testDefaultPortIsUsed() throws Exception {
		final int defaultPort = AppPreferenceProvider.getBrowserTestingPreferenceProvider().getDefaultProxyPort();
		Thread srvrThread = new Thread() {
			@Override
			public void run() {
				ServerSocket srvr = null;
				Socket c = null;
				try {
					srvr = new ServerSocket(defaultPort);
					// Block...
					c = srvr.accept();
				} catch (IOException e) {
				} finally {
					if (srvr != null)
						try { srvr.close(); } catch(IOException ioe) { }
					if (c != null)
						try { c.close(); } catch(IOException ioe) { }
				}
			}
		};
		srvrThread.start();
		Thread.sleep(1000);
		PortFinder guesser = new PortFinder(defaultPort);
		assertEquals(defaultPort+1,guesser.findOpenPort());
	}
	
	public static Test suite()
	{
		return new TestSuite(PortFinderTest.class);
	}
	
	public static void main(String[] args)
	{
		TestCase.start(PortFinderTest.class,args);
	}

}
