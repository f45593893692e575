/*
 * Serves broker connection settings as JSON for HTTP GET requests whose path names a version, a
 * config element and, optionally, a monitoring type. doGet buffers the response and passes the
 * path info and server name to writeResponse, which splits the path into segments for writeConfig.
 * writeConfig copies the global reporting configuration from the deployment manager and sets each
 * of its three JMS selector URLs to the provider URL that the matching broker gives for the
 * requesting server name. It then writes either the whole configuration or one selector through
 * XStream's JSON driver. A bad path gets a plain-text message instead of an exception.
 */
package com.ellelia.stub;

import com.ellelia.net.jms.JMSConnectionSelector;
import com.ellelia.stub.deployment.StubDeploymentConfiguration;
import com.ellelia.stub.deployment.StubDeploymentManager;
import com.ellelia.stub.report.ReportingConfiguration;
import com.ellelia.stub.report.events.EventMonitoringBroker;
import com.ellelia.stub.report.jdbc.JdbcBroker;
import com.ellelia.stub.report.statistics.ServerStatisticsBroker;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JsonHierarchicalStreamDriver;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet to get broker-related configuration for a Virtualize stub server
 *
 */
public class ParaConfigurationServlet extends HttpServlet {
	/**
	 * The V1, BROKER and monitoring-type segments are matched case-insensitively, but REGISTRATION
	 * must match exactly.
	 */
	protected static String V1 = "v1";
	protected static String BROKER = "broker";
	
	protected static String EVENTS = "events";
	protected static String STATISTICS = "statistics";
	protected static String JDBC = "jdbc";
	protected static String REGISTRATION = "registration";
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		BufferedOutputStream os = new BufferedOutputStream(resp.getOutputStream());
		try {
			writeResponse(os, req.getPathInfo(), req.getServerName());
		} finally {
			os.flush();
			os.close();
		}
	}

	protected void writeResponse(OutputStream os, String pathInfo, String server) throws IOException {
		
		if (pathInfo == null || pathInfo.isEmpty()) {
			os.write("Missing version and requested config element".getBytes());
			return;
		}
		// Dropping the leading slash before splitting turns "/v1/broker/jdbc" into
		// ["v1","broker","jdbc"]. "/v1" and "/v1/" both yield one element, because split drops
		// trailing empty strings.
		String[] pathElements = pathInfo.substring(1).split("/");
		if (pathElements.length < 2) {
			os.write("Missing version and requested config element".getBytes());
			return;
		}
		
		writeConfig(os, pathElements, server);
	}

	protected void writeConfig(OutputStream os, String[] pathElements, String server) throws IOException {
		StubDeploymentManager mgr = ParaServlet.getStubDeploymentManager();
		if (V1.equalsIgnoreCase(pathElements[0])) {
			if (BROKER.equalsIgnoreCase(pathElements[1])) {
				StubDeploymentConfiguration deploymentConfig = mgr.getStubDeploymentConfiguration();
				ReportingConfiguration broker = deploymentConfig.getGlobalReportingConfiguration();
				// Put in configuration-based URL
				try {
					// The copy keeps the URL overrides below out of the shared configuration that
					// the deployment manager holds.
					broker = CopyUtil.copy(broker);
				} catch (CopyFailedException e) {
					throw new IOException(e);
				}
				// Each URL depends on the server name the client used, so clients reaching the
				// server under different host names get matching URLs.
				broker.getEventMonitoringJMSConnectionSelector().getConnectionSettings()
					.setUrl(EventMonitoringBroker.getInstance().getProviderConnectionURL(server));
				broker.getStatisticsJMSConnectionSelector().getConnectionSettings()
					.setUrl(ServerStatisticsBroker.getInstance().getProviderConnectionURL(server));
				broker.getJdbcJMSConnectionSelector().getConnectionSettings()
					.setUrl(JdbcBroker.getInstance().getProviderConnectionURL(server));
				
				XStream x = new XStream(new JsonHierarchicalStreamDriver());
				// With NO_REFERENCES every object is written out in full, without reference
				// markers.
				x.setMode(XStream.NO_REFERENCES);
				x.alias(BROKER, ReportingConfiguration.class);
				// This renames the _con field to "connection" in every serialized selector,
				// whichever branch below runs.
				x.aliasField("connection", JMSConnectionSelector.class, "_con");
				
				// A path like "/v1/broker" has two segments and gets the full configuration, with
				// its selector fields named events, statistics and jdbc.
				if (pathElements.length < 3) {
					x.aliasField(EVENTS, ReportingConfiguration.class, "_eventMonitoringJmsSelector");
					x.aliasField(STATISTICS, ReportingConfiguration.class, "_statisticsJmsSelector");
					x.aliasField(JDBC, ReportingConfiguration.class, "_jdbcJmsSelector");
					x.toXML(broker, os);
				} else if (EVENTS.equalsIgnoreCase(pathElements[2])) {
					// The JSON root is named after the requested type, so each single-selector
					// reply is labelled by what was asked for.
					x.alias(EVENTS, JMSConnectionSelector.class);
					x.toXML(broker.getEventMonitoringJMSConnectionSelector(), os);
				} else if (STATISTICS.equalsIgnoreCase(pathElements[2])) {
					x.alias(STATISTICS, JMSConnectionSelector.class);
					x.toXML(broker.getStatisticsJMSConnectionSelector(), os);
				} else if (JDBC.equalsIgnoreCase(pathElements[2])) {
					// Only "/v1/broker/jdbc/registration" reaches the else branch; any other
					// fourth segment falls back to the plain jdbc selector.
					if ((pathElements.length < 4) || !REGISTRATION.equals(pathElements[3])) {
						x.alias(JDBC, JMSConnectionSelector.class);
						x.toXML(broker.getJdbcJMSConnectionSelector(), os);
					} else {
						try {
							x.alias(REGISTRATION, JMSConnectionSelector.class);
							// This second copy keeps the queue settings below from changing the
							// jdbc selector held in broker.
							JMSConnectionSelector regSelector = CopyUtil.copy(broker.getJdbcJMSConnectionSelector());
							regSelector.getConnectionSettings().setDestType("Queue");
							regSelector.getConnectionSettings().setDestination("dynamicQueues/PARASOFT_SERVER_JDBC_REGISTRATION");
							x.toXML(regSelector, os);
						} catch (CopyFailedException e) {
							throw new IOException(e);
						}					
					}
				} else {
					// The reply echoes the unrecognized segment so the client can see which part
					// of the path was rejected.
					os.write(("Unknown monitoring type " + pathElements[2]).getBytes());
				}
				return;
			} else {
				os.write(("Unknown config element: " + pathElements[1]).getBytes());
				return;
			}
		} else {
			os.write(("Unknown version: " + pathElements[0]).getBytes());
			return;
		}
	}
}
