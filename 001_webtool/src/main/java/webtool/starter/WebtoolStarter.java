package webtool.starter;

import com.ellelia.simulator.InstanceInfo;
import com.ellelia.starter.AppStarter;
import com.ellelia.starter.Operation;
import com.ellelia.starter.Starter;
import com.ellelia.starter.StarterException;
import com.ellelia.starter.StarterListener;
import com.ellelia.starter.StarterLog;
import com.ellelia.starter.message.InvalidResponseException;
import com.ellelia.starter.message.RequestConstructionException;
import com.ellelia.starter.view.StarterView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import webtool.starter.message.RequestConfig;
import webtool.starter.message.ResponseConfig;
import webtool.starter.view.WebtoolStarterView;

/**
 * WebtoolStarter is the base class for the Webtool starters
 */
public abstract class WebtoolStarter extends Starter implements AppStarter {
	private static final String NL_APP = "App";
	private static final String NL_NAME = "name";
	private static final String NL_VERSION = "version";
	private static final String NL_BUILD_DATE = "buildDate";

	/**
	 * Receives the configuration (XML format) supplied in the response to the
	 * check synchronization operation
	 */
	protected String configuration;

	/**
	 * The app name derived from the configuration data supplied in the
	 * check-synchronization response
	 */
	protected String appName;

	/**
	 * The app version derived from the configuration data supplied in the
	 * check-synchronization response
	 */
	protected String version;

	/**
	 * The app build date derived from the configuration data supplied in the
	 * check-synchronization response
	 */
	protected String buildDate;

	public WebtoolStarter(String host, int port) {
		super(host, port);
	}

	public String getAppName() {
		return appName;
	}

	@Override
	public String getVersion() {
		return version;
	}

	public String getBuildDate() {
		return buildDate;
	}

	public StarterView getView(Vector filesToSync) {
		return new WebtoolStarterView(this, filesToSync);
	}

	/**
	 * Tries to connect to the instance's host and port, once per second, until a
	 * connection succeeds or the timeout elapses. Listeners are notified of the
	 * progress after each attempt.
	 */
	protected boolean verifyServer(InstanceInfo instanceInfo) {
		boolean verified = false;
		// Twenty attempts give a deadline of 20 * 1000 = 20000 ms. The loop stops on elapsed time
		// rather than on the attempt count, so slow connect calls can mean fewer attempts.
		int nAttempts = 20;
		long timeout = nAttempts * 1000;
		long startTime = System.currentTimeMillis();
		int attempt = 0;
		long currentAttemptTime = startTime;

		while (!verified && currentAttemptTime < startTime + timeout) {
			Socket sock = null;
			try {
				attempt++;
				sock = new Socket();
				sock.connect(new InetSocketAddress(instanceInfo.getHost(), instanceInfo.getPort()));
				verified = true;
			} catch (Exception e) {
				// Waiting on a new local monitor only pauses for one second before the next try.
				// An interrupt is ignored and the loop keeps going until the deadline.
				Object wait = new Object();
				synchronized (wait) {
					try {
						wait.wait(1000);
					} catch (InterruptedException ie) {
					}
				}
			} finally {
				// The socket is always closed, because it only proves that the port accepts
				// connections.
				if (sock != null) {
					try {
						sock.close();
					} catch (IOException e) {
					}
				}

				Enumeration enumr = listeners.elements();
				while (enumr.hasMoreElements()) {
					StarterListener listener = (StarterListener) enumr.nextElement();
					// Progress is attempt out of nAttempts in integer percent; attempt 5 gives 100
					// * 5 / 20 = 25.
					listener.syncProgress(100 * attempt / nAttempts, "");
				}
			}

			currentAttemptTime = System.currentTimeMillis();
		}

		return verified;
	}

	/**
	 * @see com.ellelia.starter.Starter#checkSynchronization()
	 */
	@Override
	public void checkSynchronization() throws StarterException {
		Operation operation = new Operation() {
			public void exec(InputStream in, OutputStream out) throws RequestConstructionException,
					InvalidResponseException, java.io.IOException {
				RequestConfig reqConfig = new RequestConfig();
				reqConfig.construct();
				reqConfig.writeTo(out);

				ResponseConfig respConfig = new ResponseConfig();
				respConfig.readFrom(in);
				respConfig.process();
				// On a null configuration the name, version and build date fields keep whatever
				// values they already held.
				configuration = respConfig.getConfiguration();

				if (configuration != null) {
					processConfiguration();
				}
			}
		};

		// The remote exchange runs before the base check, so the app fields are filled by the time
		// super.checkSynchronization runs.
		execRemoteOperation(operation);

		super.checkSynchronization();
	}

	/**
	 * Parse the configuration data supplied in the check-synchronization
	 * response into variables accessible via the {@link getAppName},
	 * {@link getVersion}, and {@link getBuildDate} methods defined by the
	 * {@link AppStarter} interface
	 */
	protected void processConfiguration() {
		try {
			InputSource configSource = new InputSource(new StringReader(this.configuration));
			XMLReader reader = XMLReaderFactory.createXMLReader();
			// Never load external entities referenced by the configuration
			reader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity resolves to empty input, so nothing outside the
					// configuration string is read.
					return new InputSource(new StringReader(""));
				}
			});
			DefaultHandler handler = new DefaultHandler() {
				@Override
				public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
					// This matches on qName only. Each App element overwrites all three fields, so
					// the last one wins, and a missing attribute sets its field to null.
					if (qName.equals(NL_APP)) {
						appName = atts.getValue(NL_NAME);
						version = atts.getValue(NL_VERSION);
						buildDate = atts.getValue(NL_BUILD_DATE);
					}
				}
			};
			reader.setContentHandler(handler);
			reader.parse(configSource);
		} catch (IOException ioe) {
			// Parse errors are logged and not rethrown, so fields set before the failure keep
			// their values.
			StarterLog.log(ioe);
		} catch (SAXException se) {
			StarterLog.log(se);
		}
	}
}
