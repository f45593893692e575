/*
 * Measures and caches connection times to remote hosts. getTime returns a cached average when one
 * exists for the URL's host and port, and otherwise pings once in the caller's thread. Each ping
 * runs a daemon worker that times repeated connections and writes the running average into the
 * shared networkTimes table. A single background Pinger re-pings every host in that table every
 * pingDelay milliseconds, so cached values keep refreshing. If that thread has stopped, the next
 * getPinger call starts a fresh one with an empty table.
 */
package webtool.site;

import com.ellelia.net.TelnetConnection;
import com.ellelia.proxy.ProxyUtil;
import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import webtool.app.WebtoolConstants;

/**
	Background thread that periodically measures and caches the network
	times to the servers that have been pinged.
*/
public class Pinger extends Thread
{
	private static final String NL_HTTP = "http"; //$NON-NLS-1$
	private static final String NL_HTTPS = "https"; //$NON-NLS-1$
	private static final String NL_TRUE = "true"; //$NON-NLS-1$
	private static final String NL_PROXY_SET = "proxySet"; //$NON-NLS-1$
	private static final String NL_TRACE = "TRACE"; //$NON-NLS-1$

	/** The number of times we test for a ping: */
	public static int attempts = 5;
	/**
	 * Milliseconds slept between refresh rounds; timeout is the milliseconds ping waits for its
	 * worker, and a negative value waits with no limit.
	 */
	public static long pingDelay = 5000;
	public static long timeout = TelnetConnection.defaultTimeout;

	/**
	 * Only the ping workers add entries, so a host joins the refresh cycle after its first ping
	 * through getTime; Hashtable synchronizes these cross-thread reads and writes.
	 */
	private Hashtable<ServerHost,Long> networkTimes = new Hashtable<ServerHost,Long>();
	private static Pinger thePinger = null;
	private static boolean enabled = true;

	public static void setEnabled(boolean state)
	{
		enabled = state;
	}

	public static synchronized Pinger getPinger()
	{
		// A stopped or interrupted thread cannot be restarted, so a new instance replaces it.
		if (thePinger == null || !thePinger.isAlive() || thePinger.isInterrupted())
		{
			thePinger = new Pinger();
			thePinger.start();
		}
		return thePinger;
	}

	public static void interruptPinger()
	{
		if (thePinger != null && thePinger.isAlive())
		{
			thePinger.interrupt();
			thePinger = null;
		}
	}

	/**
	 * Obtains an average ping time for the given URL.
	 *
	 * @param url  a URL of the host to ping
	 *
	 * @return the ping time for the host in the given URL.
	 */
	public static synchronized long getTime(URL url)
	{
		if (enabled)
		{
			Pinger pinger = Pinger.getPinger();
			String host = url.getHost();
			int port = getPort(url);

			// Matches on host string and port instead of a key lookup, so a cached entry for the
			// same endpoint is reused whatever URL created it.
			for (Iterator iterator = pinger.networkTimes.entrySet().iterator(); iterator.hasNext(); )
			{
				Map.Entry<ServerHost, Long> entry = (Map.Entry<ServerHost, Long>)iterator.next();
				ServerHost sh = (ServerHost)entry.getKey();
				if (sh.host.equals(host) && sh.port == port)
					return ((Long)entry.getValue()).longValue();
			}
			try
			{
				return pinger.ping(new ServerHost(url));
			}
			catch (InterruptedIOException e)
			{
				// Timeouts and socket failures yield -1 without logging; only other IO errors are
				// logged.
				return -1;
			}
			catch (SocketException e)
			{
				return -1;
			}
			catch (IOException e)
			{
				AppLogger.logException(e);
				return -1;
			}
		}
		else
		{
			return 0;
		}
	}

	private Pinger()
	{
	}

	public void run()
	{
		networkTimes.clear();

		while (!interrupted())
		{
			try
			{
				// Iterates over a copy of the keys so workers adding hosts during the round do not
				// disturb the iteration.
				for (Iterator iterator = new ArrayList<ServerHost>(networkTimes.keySet()).iterator(); iterator.hasNext(); )
				{
					ServerHost sh = (ServerHost)iterator.next();
					ping(sh);
				}

				Thread.sleep(pingDelay);
			}
			catch (InterruptedException e)
			{
				// Any failure ends the refresh thread; getPinger starts a new one on the next
				// call.
				return;
			}
			catch (InterruptedIOException e)
			{
				return;
			}
			catch (SocketException e)
			{
				return;
			}
			catch (IOException e)
			{
				AppLogger.logException(e);
				return;
			}
		}
	}

	static int getPort(URL url)
	{
		int port = url.getPort();
		// URL reports -1 when no port is given; only http and https get defaults, so other schemes
		// keep -1.
		if (port < 0)
		{
			if (url.getProtocol().equals(NL_HTTP))
				port = 80;
			else if (url.getProtocol().equals(NL_HTTPS))
				port = 443;
		}
		return port;
	}

	private long ping(final ServerHost sh) throws IOException
	{
		if (sh.address == null) return -1;

		// attempts to connect to target repeatedly

		class PingThread extends Thread
		{
			long t = 0;
			IOException exception = null;

			public void run()
			{
				try
				{
					for (int i = 1; i <= attempts; ++i)
					{
						long t0, t1;
						// When the proxySet system property is true, timing goes through
						// HttpURLConnection so the proxy is used; otherwise a direct socket is
						// opened.
						if (NL_TRUE.equals(System.getProperties().get(NL_PROXY_SET)))
						{
							// use HttpURLConnection so the request goes through the proxy
							URL url = sh.url;

							boolean override = ProxyUtil.setProxy(url);

							try
							{
								HttpURLConnection conn = (HttpURLConnection)url.openConnection();

								if (conn == null)
								{
									t = -1;
									return;
								}
								conn.setRequestMethod(NL_TRACE);

								t0 = System.currentTimeMillis();
								// Reading the status line forces the TRACE request to be sent, so
								// t0 to t1 covers connecting and the first response.
								conn.getHeaderField(0);
								t1 = System.currentTimeMillis();

								conn.disconnect();
							}
							finally
							{
								if (override)
								{
									ProxyUtil.resetProxy();
								}
							}
						}
						else
						{
							t0 = System.currentTimeMillis();
							Socket sock = new Socket(sh.address, sh.port);
							t1 = System.currentTimeMillis();
							sock.close();
						}

						t += (t1 - t0);
						// Stores the average so far: attempts of 10 and 20 ms give t = 30 and
						// store 15 after the second, so an interrupted run still leaves a usable
						// value.
						networkTimes.put(sh, new Long(t / i));

						if (interrupted())
						{
							t /= i;
							return;
						}
					}

					t /= attempts;
				}
				catch (IOException e)
				{
					this.exception = e;
				}
			}
		}

		PingThread th = new PingThread();
		th.setDaemon(true);
		th.start();
		try
		{
			if (timeout < 0)
				th.join();
			else
				th.join(timeout);
		}
		catch (InterruptedException e)
		{
			// restore the interrupt status of the current thread
			Thread.currentThread().interrupt();

			throw new InterruptedIOException();
		}

		// Still running after the join means the timeout passed; the worker is interrupted and the
		// caller gets an InterruptedIOException.
		if (th.isAlive())
		{
			th.interrupt();
			throw new InterruptedIOException(WebtoolConstants.get("timeout.opening.url.compound", sh.url)); //$NON-NLS-1$
		}

		if (th.exception != null)
			throw th.exception;

		// Average time in milliseconds, or -1 when no connection object was obtained.
		return th.t;
	}
}
