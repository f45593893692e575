/*
 * Integration tests for the database event producer. setUp posts four SOAP loan requests to two
 * HTTP gateways so that event rows exist, except for testIsReady, which needs none. testOSB and
 * testGeneric each configure an event source with a JDBC connection and wrap it in a
 * DBEventProducer. A private EventCollector is registered as consumer, and the producer is run
 * through start and finishTestExecution. The tests then assert that more than three events
 * arrived, and stop the producer in a finally block.
 */
package com.ellelia.event;

import com.ellelia.api.IEvent;
import com.ellelia.db.DbConfigSettings;
import com.ellelia.test.TestCase;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import junit.framework.Test;
import junit.framework.TestSuite;

public class DBEventProducerTest extends TestCase {

	/**
	 * Shared JDBC URL that all three tests set on their connection settings.
	 */
	private static final String URL = "jdbc:pointbase:server://dbhost.example:9073/weblogic_eval"; //NOT LOCALIZABLE

	public DBEventProducerTest(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// JUnit 3 calls setUp before every test method. The name check skips the network calls for
		// the one test that only inspects readiness flags and reads no events.
		if (!"testIsReady".equals(getName())) {
			invokeServicesToPopulateEvents();
		}
	}


	public void testOSB() throws Exception {
		// Picks the Xerces DocumentBuilderFactory through the standard JAXP system property. The
		// property is JVM-wide, so it stays set for every later test in the same run.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory",	"org.apache.xerces.jaxp.DocumentBuilderFactoryImpl"); //NOT LOCALIZABLE.

		DBEventSource src = new OSBEventSource();
		DbConfigSettings con = (DbConfigSettings) src.getConnectionSettings();
		con.setDriver("com.pointbase.jdbc.jdbcUniversalDriver"); //NOT LOCALIZABLE.
		con.setUrl(URL);
		con.setUsername("weblogic"); //NOT LOCALIZABLE.
		con.setPassword("weblogic"); //NOT LOCALIZABLE.

		DBEventProducer client = new DBEventProducer(src, null);
		// Turned off here, while testGeneric keeps the producer's default.
		client.setRecentOnly(false);
		EventCollector collector = new EventCollector();
		client.addEventConsumer(collector);

		try {
			// The assertions below rely on events having reached the collector by the time
			// finishTestExecution returns.
			client.start(null, null);
			TestIdentifierData idData = new TestIdentifierData(null, "DBEventProducerTest", 0);

			client.finishTestExecution(idData, 0, "JUnit Test Iteration", null, null); //NOT LOCALIZABLE

			Vector<IEvent> events = collector.getEvents();
			assertNotNull(events);
			// More than three means at least four, the number of requests setUp posts.
			assertTrue("number of events was " + events.size(), events.size() > 3);
		} finally {
			// Runs even when an assertion fails, so the producer is always stopped.
			client.stop();
		}
	}

	public void testGeneric() throws Exception {
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory",	"org.apache.xerces.jaxp.DocumentBuilderFactoryImpl"); //NOT LOCALIZABLE.

		GenericDBEventSource src = new GenericDBEventSource();
		// The event query uses the $[CONSTRAINT] placeholder, which getEventsSQL fills with the
		// value it is given.
		src.setConstraintQuery("select max(LOCALHOST_TIMESTAMP) from WLI_QS_REPORT_ATTRIBUTE"); //NOT LOCALIZABLE.
		src.setEventQuery("select * from WLI_QS_REPORT_ATTRIBUTE A, WLI_QS_REPORT_DATA B where A.MSG_GUID = B.MSG_GUID " +
											"AND A.LOCALHOST_TIMESTAMP > $[CONSTRAINT] order by A.LOCALHOST_TIMESTAMP"); //NOT LOCALIZABLE.
		String sql = src.getEventsSQL("foo");
		// The first argument is only the failure message. The check expects "foo" to be
		// substituted wrapped in single quotes, with the rest of the query unchanged.
		assertEquals("select max(LOCALHOST_TIMESTAMP) from WLI_QS_REPORT_ATTRIBUTE", //NOT LOCALIZABLE.
								 "select * from WLI_QS_REPORT_ATTRIBUTE A, WLI_QS_REPORT_DATA B " +
								 "where A.MSG_GUID = B.MSG_GUID AND A.LOCALHOST_TIMESTAMP > 'foo' order by A.LOCALHOST_TIMESTAMP",
								 sql);
		// Replaces the placeholder query with one holding a fixed literal timestamp. The producer
		// therefore runs a query that does not depend on the constraint value.
		src.setEventQuery("select * from WLI_QS_REPORT_ATTRIBUTE A, WLI_QS_REPORT_DATA B where A.MSG_GUID = B.MSG_GUID AND A.LOCALHOST_TIMESTAMP > '2009-02-20 01:38:06.278' order by A.LOCALHOST_TIMESTAMP"); //NOT LOCALIZABLE.


		DbConfigSettings con = (DbConfigSettings) src.getConnectionSettings();
		con.setDriver("com.pointbase.jdbc.jdbcUniversalDriver"); //NOT LOCALIZABLE.
		con.setUrl(URL);
		con.setUsername("weblogic"); //NOT LOCALIZABLE.
		con.setPassword("weblogic"); //NOT LOCALIZABLE.

		DBEventProducer client = new DBEventProducer(src, null);
		EventCollector collector = new EventCollector();
		client.addEventConsumer(collector);

		try {
			client.start(null, null);
			TestIdentifierData idData = new TestIdentifierData(null, "DBEventProducerTest", 0);

			client.finishTestExecution(idData, 0, "JUnit Test Iteration", null, null); //NOT LOCALIZABLE

			Vector<IEvent> events = collector.getEvents();
			assertNotNull(events);
			assertTrue("number of events was " + events.size(), events.size() > 3);
		} finally {
			client.stop();
		}
	}


	/**
	 * With no driver and no URL, neither the source nor its settings report ready. A driver alone
	 * is not enough, and adding the URL makes both ready. Username and password are never set in
	 * this test, so readiness here does not depend on them.
	 */
	public void testIsReady() throws Exception {
		GenericDBEventSource src = new GenericDBEventSource();
		assertFalse(src.isReady());
		DbConfigSettings con = (DbConfigSettings) src.getConnectionSettings();
		assertFalse(con.isReady());
		con.setDriver("com.pointbase.jdbc.jdbcUniversalDriver"); //NOT LOCALIZABLE.
		assertFalse(con.isReady());
		assertFalse(src.isReady());
		con.setUrl(URL);
		assertTrue(con.isReady());
		assertTrue(src.isReady());
	}

	/**
	 * Consumer that records every event it receives, in arrival order.
	 */
	private class EventCollector implements EventConsumer {

		/**
		 * Vector is synchronized, so onEvent calls from another thread can add to it without extra
		 * locking.
		 */
		private Vector<IEvent> events = new Vector<IEvent>();

		public EventCollector() {
		}

		/**
		 * Returns the live list itself, not a copy, so events added later are visible through it.
		 */
		public Vector<IEvent> getEvents() {
			return events;
		}


		@Override
		public void onEvent(IEvent event) {
			events.add(event);
		}

	}

	/**
	 * Standard JUnit 3 suite built from every public test method of this class.
	 */
	public static Test suite() {
		return new TestSuite(DBEventProducerTest.class);
	}

	public static void main(String[] args) {
		start(DBEventProducerTest.class, args);
	}

	/**
	 * Sends four requests. The first two go to gateway1 and differ only in Rate, 4.0 and 6.0. The
	 * last two go to gateway2 with Rate 4.0 and Amounts of 26000000 and 24000000. The responses
	 * are ignored; any failure is rethrown as a RuntimeException and fails setUp.
	 */
	private void invokeServicesToPopulateEvents() throws Exception {
		String request =
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope\n xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n <SOAP-ENV:Body>\n  <processLoanApp\n    xmlns=\"http://example.org\">\n   <loanRequest xmlns=\"\">\n    <ns1:Name\n     xmlns:ns1=\"java:normal.client\">Alex</ns1:Name>\n    <ns2:SSN\n     xmlns:ns2=\"java:normal.client\">123456789</ns2:SSN>\n    <ns3:Rate\n     xmlns:ns3=\"java:normal.client\">4.0</ns3:Rate>\n    <ns4:Amount\n     xmlns:ns4=\"java:normal.client\">10</ns4:Amount>\n    <ns5:NumOfYear\n     xmlns:ns5=\"java:normal.client\">30</ns5:NumOfYear>\n    <ns6:Notes xmlns:ns6=\"java:normal.client\">foo</ns6:Notes>\n   </loanRequest>\n  </processLoanApp>\n </SOAP-ENV:Body>\n</SOAP-ENV:Envelope>"; //NOT LOCALIZABLE.
		sendAndReceiveURLConnection("http://dbhost.example:7021/loan/gateway1", request, "http://example.orgprocessLoanApp"); //NOT LOCALIZABLE.

		request =
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope\n xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n <SOAP-ENV:Body>\n  <processLoanApp\n    xmlns=\"http://example.org\">\n   <loanRequest xmlns=\"\">\n    <ns1:Name\n     xmlns:ns1=\"java:normal.client\">Alex</ns1:Name>\n    <ns2:SSN\n     xmlns:ns2=\"java:normal.client\">123456789</ns2:SSN>\n    <ns3:Rate\n     xmlns:ns3=\"java:normal.client\">6.0</ns3:Rate>\n    <ns4:Amount\n     xmlns:ns4=\"java:normal.client\">10</ns4:Amount>\n    <ns5:NumOfYear\n     xmlns:ns5=\"java:normal.client\">30</ns5:NumOfYear>\n    <ns6:Notes xmlns:ns6=\"java:normal.client\">foo</ns6:Notes>\n   </loanRequest>\n  </processLoanApp>\n </SOAP-ENV:Body>\n</SOAP-ENV:Envelope>"; //NOT LOCALIZABLE.
		sendAndReceiveURLConnection("http://dbhost.example:7021/loan/gateway1", request, "http://example.orgprocessLoanApp"); //NOT LOCALIZABLE.

		request =
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope\n xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n <SOAP-ENV:Body>\n  <processLoanApp\n    xmlns=\"http://example.org\">\n   <loanRequest xmlns=\"\">\n    <ns1:Name\n     xmlns:ns1=\"java:normal.client\">Alex</ns1:Name>\n    <ns2:SSN\n     xmlns:ns2=\"java:normal.client\">123456789</ns2:SSN>\n    <ns3:Rate\n     xmlns:ns3=\"java:normal.client\">4.0</ns3:Rate>\n    <ns4:Amount\n     xmlns:ns4=\"java:normal.client\">26000000</ns4:Amount>\n    <ns5:NumOfYear\n     xmlns:ns5=\"java:normal.client\">30</ns5:NumOfYear>\n    <ns6:Notes xmlns:ns6=\"java:normal.client\">foo</ns6:Notes>\n   </loanRequest>\n  </processLoanApp>\n </SOAP-ENV:Body>\n</SOAP-ENV:Envelope>"; //NOT LOCALIZABLE.
		sendAndReceiveURLConnection("http://dbhost.example:7021/loan/gateway2", request, "http://example.orgprocessLoanApp"); //NOT LOCALIZABLE.

		request =
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope\n xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n <SOAP-ENV:Body>\n  <processLoanApp\n    xmlns=\"http://example.org\">\n   <loanRequest xmlns=\"\">\n    <ns1:Name\n     xmlns:ns1=\"java:normal.client\">Alex</ns1:Name>\n    <ns2:SSN\n     xmlns:ns2=\"java:normal.client\">123456789</ns2:SSN>\n    <ns3:Rate\n     xmlns:ns3=\"java:normal.client\">4.0</ns3:Rate>\n    <ns4:Amount\n     xmlns:ns4=\"java:normal.client\">24000000</ns4:Amount>\n    <ns5:NumOfYear\n     xmlns:ns5=\"java:normal.client\">30</ns5:NumOfYear>\n    <ns6:Notes xmlns:ns6=\"java:normal.client\">foo</ns6:Notes>\n   </loanRequest>\n  </processLoanApp>\n </SOAP-ENV:Body>\n</SOAP-ENV:Envelope>"; //NOT LOCALIZABLE.
		sendAndReceiveURLConnection("http://dbhost.example:7021/loan/gateway2", request, "http://example.orgprocessLoanApp"); //NOT LOCALIZABLE.

		// Waits three seconds after the last request before the test body reads events.
		Thread.sleep(3000);
	}

	/**
	 * Posts the request as text/xml with a quoted SOAPAction header and returns the response body.
	 * Any failure prints the message and is rethrown as an unchecked exception.
	 */
	private static String sendAndReceiveURLConnection(String urlStr, String requestStr, String soapAction) throws MalformedURLException {
		URL url = new URL(urlStr);
		DataOutputStream os = null;
		BufferedReader responseReader = null;

		try {
			final String NL_POST = "POST"; //$NON-NLS-1$
			final String NL_CONNECTION = "Connection";//$NON-NLS-1$
			final String NL_CLOSE = "Close";//$NON-NLS-1$
			final String NL_CONTENT_TYPE = "Content-Type";//$NON-NLS-1$
			final String NL_TEXT_XML = "text/xml";//$NON-NLS-1$
			final String NL_SOAP_ACTION = "SOAPAction";//$NON-NLS-1$
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Output must be enabled before getOutputStream is called, otherwise that call throws.
			connection.setRequestMethod(NL_POST);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setAllowUserInteraction(false);

			// Asks the server to close the connection after this single exchange.
			connection.setRequestProperty(NL_CONNECTION, NL_CLOSE);
			connection.setRequestProperty(NL_CONTENT_TYPE, NL_TEXT_XML);
			// The SOAPAction value is sent inside double quotes.
			connection.setRequestProperty(NL_SOAP_ACTION, "\"" + //$NON-NLS-1$
																										soapAction + "\"");//$NON-NLS-1$

			connection.connect();

			os = new DataOutputStream(connection.getOutputStream());
			// The body is encoded as UTF-8 to match the encoding declared in the XML prolog.
			// Closing the stream finishes the request before the response is read.
			os.write(requestStr.getBytes("UTF-8")); //$NON-NLS-1$
			os.close();

			InputStream is = null;
			// getInputStream throws for an HTTP error status. In that case the error stream is
			// read instead, so a fault body is still returned. If the error stream is null as
			// well, creating the reader throws and the catch below wraps that exception.
			try {
				is = connection.getInputStream();
			} catch (IOException e) {
				System.out.println(e.getMessage());
				is = connection.getErrorStream();
			}

			responseReader = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String line;
			// readLine strips line terminators, and each line is given a single '\n'. A response
			// with CRLF endings therefore comes back with LF only.
			while ((line = responseReader.readLine()) != null) {
				sb.append(line);
				sb.append('\n');
			}
			responseReader.close();
			connection.disconnect();
			return sb.toString();
		} catch (Throwable t) {
			System.out.println(t.getMessage());
			throw new RuntimeException(t);
		} finally {

			// Closes again only to cover failures part-way through. An IOException on this second
			// close is ignored.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if (responseReader != null) {
				try {
					responseReader.close();
				} catch (IOException e) {
				}

			}
		}
	}

}
