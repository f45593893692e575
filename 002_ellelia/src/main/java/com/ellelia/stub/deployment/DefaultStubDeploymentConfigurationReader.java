/*
 * Reads and writes the stub deployment configuration as an XML document. Writing turns the
 * configuration's toXML() text into UTF-8 bytes and replaces the target file's contents with them.
 * Reading from a File first makes sure the file exists and is not empty by seeding it with an
 * empty root element. It then hands the stream to the InputStream overload, which walks the root's
 * direct child elements and sends each one by local name to a factory method. Simple sections are
 * built from attributes. Complex sections are turned back into an XML string and fed to that
 * type's readFrom through an XMLSerializationInput. Most failures are logged, and the method then
 * returns null or a default-constructed section instead of throwing.
 */
package com.ellelia.stub.deployment;

import com.ellelia.net.mq.MQSharedSettings;
import com.ellelia.stub.StubConstants;
import com.ellelia.stub.connection.ConnectionConfigurations;
import com.ellelia.stub.custom.DefaultCustomMessageListenerConfiguration;
import com.ellelia.stub.custom.ICustomTransportMessageListenerConfiguration;
import com.ellelia.stub.jdbc.JdbcProxyConfigurations;
import com.ellelia.stub.proxy.ProxyConfigurations;
import com.ellelia.stub.report.ReportingConfiguration;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLSerializationInput;
import com.ellelia.xml.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds only static members and is never instantiated here; it implements StubDeploymentConstants
 * only to inherit its constants.
 */
public class DefaultStubDeploymentConfigurationReader implements
		StubDeploymentConstants {
	/**
	 * Fallback worker count, used when the workerCount attribute is missing, not numeric, or not
	 * positive.
	 */
	private static final int WORKER_COUNT_DEFAULT = 1;
	private static final String UTF_8_CHARSET_NAME = "UTF-8"; //$NON-NLS-1$
	/**
	 * Localized prefix of the success message; the file's absolute path is added after a single
	 * space.
	 */
	private static final String WRITING_TO_MESSAGE = StubConstants
			.get("writing.to"); //$NON-NLS-1$
	/**
	 * Endpoint path given to stub elements that have no version attribute, which are read in their
	 * older layout.
	 */
	private static final String DEFAULT_STUB_PATH = "/servlet/StubEndpoint"; //$NON-NLS-1$

	/**
	 * Write the configuration to the specified file.
	 * 
	 * @param config
	 *            the configuration to write
	 * @param file
	 *            the file to write the configuration to.
	 */
	public static void writeConfiguration(StubDeploymentConfiguration config,
			File file) {
		// Always asks for the success message; the File returned by the three-argument overload is
		// discarded.
		writeConfiguration(config, file, true);
	}

	/**
	 * Write the configuration to the specified file.
	 * 
	 * @param config
	 *            the configuration to write
	 * @param file
	 *            the file to write the configuration to
	 * @param showMessage
	 *            a value indicating whether we should show the success message.
	 */
	public static File writeConfiguration(StubDeploymentConfiguration config,
			File file, boolean showMessage) {
		// A null configuration or file returns null before the file system is touched.
		if (config == null || file == null) {
			return null;
		}

		// A file that cannot be created is logged and reported as null, so callers can treat null
		// as failure.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				Logger.getLogger().errorTrace(e);
				return null;
			}
		}

		FileOutputStream fos = null;

		try {
			// Opening the stream truncates any existing file, so the old contents are replaced and
			// never merged.
			fos = new FileOutputStream(file);

			byte[] bytes = getConfigurationAsBytes(config);

			fos.write(bytes);

			// The message appears only when the caller asks for it and the manager's static
			// suppressMessage flag is off.
			if (showMessage && !StubDeploymentManager.suppressMessage) {
				AppLogger.showMessage(WRITING_TO_MESSAGE + " " //$NON-NLS-1$
						+ file.getAbsolutePath());
			}
		} catch (FileNotFoundException e) {
			Logger.getLogger().errorTrace(e);
			// On either I/O failure null is returned, and the finally block still closes the
			// stream if it was opened.
			return null;
		} catch (IOException e) {
			Logger.getLogger().errorTrace(e);
			return null;
		} finally {
			// fos stays null when the constructor threw, so there is nothing to close.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Logger.getLogger().errorTrace(e);
				}
			}
		}

		// Returns the same File that was passed in; only a null result signals failure.
		return file;
	}

	private static byte[] getConfigurationAsBytes(
			StubDeploymentConfiguration config) {
		// Encodes explicitly as UTF-8 so the bytes on disk do not depend on the platform's default
		// charset.
		return config.toXML().getBytes(Charset.forName(UTF_8_CHARSET_NAME));
	}

	/**
	 * Overwrites the file with an empty root element so that the parser always gets a well-formed
	 * document; errors are logged and not rethrown.
	 */
	private static void configureFile(File file) {
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(file);
			String stubsElement = "<stubs/>"; //$NON-NLS-1$
			fos.write(stubsElement.getBytes());
		} catch (FileNotFoundException e) {
			Logger.getLogger().errorTrace(e);
		} catch (IOException e) {
			Logger.getLogger().errorTrace(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Logger.getLogger().errorTrace(e);
				}
			}
		}

	}

	/**
	 * A freshly opened stream reporting zero available bytes counts as empty. If the file cannot
	 * be opened, the error is logged and the method returns false, so the file is not reseeded.
	 */
	private static boolean isEmptyFile(File file) {
		boolean emptyFile = false;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			emptyFile = (fis.available() == 0);
		} catch (FileNotFoundException e) {
			Logger.getLogger().errorTrace(e);
		} catch (IOException e) {
			Logger.getLogger().errorTrace(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Logger.getLogger().errorTrace(e);
				}
			}
		}

		return emptyFile;
	}

	/**
	 * Read the configuration from the specified file.
	 * 
	 * @param file
	 *            the file to read the configuration from
	 * @return the deployment configuration.
	 */
	public static StubDeploymentConfiguration readConfiguration(File file) {
		StubDeploymentConfiguration config = null;

		// A missing file is created and seeded. The warning is logged afterwards even when
		// creation and seeding succeed.
		if (!file.exists()) {
			try {
				file.createNewFile();
				configureFile(file);
			} catch (IOException e) {
				Logger.getLogger().errorTrace(e);
			}
			Logger.getLogger().warn(file.getAbsolutePath() + " does not exist!"); //$NON-NLS-1$
		} else if (isEmptyFile(file)) {
			// An existing but empty file is seeded too. Without this the parser would get zero
			// bytes and fail with a SAXException, so the method would return null.
			configureFile(file);
		}

		FileInputStream fis = null;

		try {
			fis = new FileInputStream(file);

			// Any open or parse failure is only logged, and the method then returns null instead
			// of a configuration.
			config = readConfiguration(fis);
		} catch (FileNotFoundException e) {
			Logger.getLogger().errorTrace(e);
		} catch (IOException e) {
			Logger.getLogger().errorTrace(e);
		} catch (ParserConfigurationException e) {
			Logger.getLogger().errorTrace(e);
		} catch (SAXException e) {
			Logger.getLogger().errorTrace(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Logger.getLogger().errorTrace(e);
				}
			}
		}

		// Null means the file could not be read or parsed; a seeded file gives a configuration
		// with no stubs.
		return config;
	}

	/**
	 * Read the configuration from the specified input stream.
	 * 
	 * @param is
	 *            the input stream containing the configuration to read.
	 * @return the deployment configuration.
	 */
	public static StubDeploymentConfiguration readConfiguration(InputStream is)
			throws IOException, ParserConfigurationException, SAXException {
		StubDeploymentConfiguration config = null;
		// If buildDocument returns null, no configuration is created and null is returned.
		Document doc = XMLUtil.buildDocument(is);

		if (doc != null) {
			config = new StubDeploymentConfiguration();

			// Only the root's direct children are examined; text, whitespace and comment nodes
			// fail the Element check below and are skipped.
			NodeList list = doc.getDocumentElement().getChildNodes();

			if (list != null) {
				for (int i = 0; i < list.getLength(); i++) {
					Node node = list.item(i);

					if (node instanceof Element) {
						Element element = (Element) node;

						if ("jms".equals(element.getLocalName())) {
							// Each jms element is passed to the same global setter, so with
							// duplicates the one read last is the one set last.
							JMSConfiguration jmsConfig = createJMSConfiguration(element);

							config.setGlobalJMSConfiguration(jmsConfig);
						} else if ("stub"
								.equals(element.getLocalName())) {
							StubConfiguration stubConfig = createStubConfiguration(element);

							// Stub elements are added one at a time in document order, unlike the
							// single-valued global sections.
							config.addStubConfiguration(stubConfig);
						} else if ("mq".equals(element.getLocalName())) {
							MQConfiguration mqConfig = createMQConfiguration(element);

							config.setGlobalMQConfiguration(mqConfig);
						} else if ("custom"
								.equals(element.getLocalName())) {
							CustomTransportConfiguration customConfig = createCustomTransportConfiguration(element);

							config.setGlobalCustomConfiguration(customConfig);
						} else if ("reporting".equals(element
								.getLocalName())) {
							ReportingConfiguration reportingConfig = createReportingConfiguration(element);

							config.setGlobalReportingConfiguration(reportingConfig);
						} else if ("proxyConfigurations"
								.equals(element.getLocalName())) {
							ProxyConfigurations proxyConfigs = createProxyConfigurations(element);
							config.setGlobalProxyConfigurations(proxyConfigs);
						} else if ("connectionConfigurations"
								.equals(element.getLocalName())) {
							ConnectionConfigurations connectionConfigurations = createConnectionConfigurations(element);
							config.setGlobalConnectionConfigurations(connectionConfigurations);
						} else if ("jdbcProxyConfigurations"
								.equals(element.getLocalName())) {
							JdbcProxyConfigurations jdbcConfigs = createJdbcProxyConfigurations(element);
							config.setJdbcProxyConfigurations(jdbcConfigs);
						} else {
							// Unknown sections are logged and skipped, and parsing goes on with
							// the next sibling.
							Logger.getLogger().error(
									"Unexpected element with localName = " //$NON-NLS-1$
											+ element.getLocalName());
						}
					}
				}
			}
		}

		return config;
	}

	/**
	 * Re-serializes the reporting element to a string and reads it back as UTF-8 bytes through
	 * ReportingConfiguration.readFrom. Any exception is logged and gives an empty default
	 * configuration.
	 */
	private static ReportingConfiguration createReportingConfiguration(
			Element element) {
		final ReportingConfiguration config;
		SerializationInput in = null;
		final String str = XMLUtil.toString(element);
		ByteArrayInputStream bain = null;
		try {
			bain = new ByteArrayInputStream(str.getBytes(UTF_8_CHARSET_NAME));
			in = new XMLSerializationInput(bain, null);
			config = ReportingConfiguration.readFrom(in);
		} catch (final Exception e) {
			Logger.getLogger().error(
					"Failed to read the message reporting configuration", e); //$NON-NLS-1$
			// The finally block below still runs after this return and closes whichever streams
			// were opened.
			return new ReportingConfiguration();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
					Logger.getLogger()
							.error(
									"Failed to close the message reporting XMLSerializationInput stream", //$NON-NLS-1$
									e);
				}
			}
			if (bain != null) {
				try {
					bain.close();
				} catch (final IOException e) {
					Logger.getLogger()
							.error(
									"Failed to close the message reporting ByteArrayInputStream stream", //$NON-NLS-1$
									e);
				}
			}
		}
		return config;
	}

	private static StubConfiguration createStubConfiguration(Element element) {
		// DOM getAttribute returns an empty string for an absent attribute, so none of these
		// values are null.
		String version = element.getAttribute("version");
		String id = element.getAttribute("id");
		String name = element.getAttribute("name");
		String path = element.getAttribute("path");
		String location = element.getAttribute("location");
		String asset = element.getAttribute("asset");
		String assetResource = element
				.getAttribute("assetResource");
		String description = element
				.getAttribute("description");
		String enabled = element.getAttribute("enabled");
		String stub = element.getAttribute("stub");

		// Without a version, the path attribute is taken as the stub value and the path becomes
		// DEFAULT_STUB_PATH. For example, path="orders" with no version gives stub "orders" and
		// path "/servlet/StubEndpoint", and any stub attribute is ignored.
		if (!StringUtil.hasContent(version)) {
			stub = path;
			path = DEFAULT_STUB_PATH;
		}

		// A stub is disabled only when enabled equals "false" in any letter case. A missing
		// attribute, "no" or "0" all leave it enabled.
		boolean enable = !Boolean.FALSE.toString().equalsIgnoreCase(enabled);

		StubConfiguration config = StubConfiguration.createStubConfiguration(
				id, name, path, location, enable);
		config.setAsset(asset);
		config.setAssetResource(assetResource);
		config.setDescription(description);
		config.setStub(stub);

		NodeList list = element.getChildNodes();

		if (list != null) {
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);

				if (node instanceof Element) {
					Element child = (Element) node;

					// These child sections set per-stub transport settings through the stub's own
					// setters, not the global ones.
					if ("jms".equals(child.getLocalName())) {
						JMSConfiguration jmsConfig = createJMSConfiguration(child);

						config.setJMSConfiguration(jmsConfig);
					} else if ("mq".equals(child.getLocalName())) {
						MQConfiguration mqConfig = createMQConfiguration(child);

						config.setMQConfiguration(mqConfig);
					} else if ("custom".equals(child.getLocalName())) {
						CustomTransportConfiguration customConfig = createCustomTransportConfiguration(child);

						config.setCustomConfiguration(customConfig);
					} else if ("performanceConfiguration".equals(child
							.getLocalName())) {
						StubPerformanceConfiguration performanceConfiguration = createPerformanceConfiguration(child);
						config.setPerformanceConfiguration(performanceConfiguration);
					} else if ("dataGroupsConfigurations".equals(child
							.getLocalName())) {
						config.setDataGroupConfiguration(createStubDataGroupsConfig(child));
					} else {
						// Unrecognized children are logged and skipped; the stub is still
						// returned.
						Logger.getLogger().error(
								"Unexpected element with localName = " //$NON-NLS-1$
										+ child.getLocalName());
					}
				}
			}
		}

		return config;
	}

	/**
	 * Builds MQ settings from attributes, then reads an optional mqSharedSettings child, and reads
	 * the worker count last.
	 */
	private static MQConfiguration createMQConfiguration(Element element) {
		MQConfiguration config = new MQConfiguration();
		config.setQueueManager(element.getAttribute("queueManager"));
		config.setChannel(element.getAttribute("channel"));
		config.setPutQueue(element.getAttribute("putQueue"));
		config.setGetQueue(element.getAttribute("getQueue"));
		// The host and port attribute names carry an mq_ prefix, unlike the setters they feed.
		config.setHost(element.getAttribute("mq_host"));
		config.setAppIdData(element.getAttribute("applicationIdData"));
		try {
			// A missing or non-numeric port throws NumberFormatException, which is ignored, so
			// setPort is simply not called.
			config.setPort(Integer.parseInt(element.getAttribute("mq_port")));
		} catch (NumberFormatException ignored) {
			// no special handling
		}
		// Boolean.valueOf gives true only for "true" in any letter case, so a missing attribute
		// means false.
		config.setUseReplyTo(Boolean.valueOf(element.getAttribute("useReplyTo")));

		NodeList list = element.getChildNodes();

		if (list != null) {
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);

				if (node instanceof Element) {
					Element child = (Element) node;

					if ("mqSharedSettings".equals(child.getLocalName())) {
						MQSharedSettings shared = createMQSharedSettings(child);

						// The shared settings are stored in the object returned by getSettings(),
						// not directly on the configuration.
						config.getSettings().setSharedSettings(shared);
					} else {
						Logger.getLogger().error("Unexpected element with localName = " + child.getLocalName()); //$NON-NLS-1$
					}
				}
			}
		}

		config.setWorkerCount(getWorkerCount(element));

		return config;
	}

	/**
	 * Parse the "workerCount" attribute of the specified element
	 */
	private static int getWorkerCount(Element element) {
		// Examples: "4" gives 4. "0" or "-2" logs a debug message and keeps 1. "" or "x" throws
		// NumberFormatException and silently keeps 1.
		int count = WORKER_COUNT_DEFAULT;
		final String workerCount = element.getAttribute("workerCount");
		try {
			// Integer.valueOf returns an Integer, which is unboxed here, so only parse failures
			// can throw.
			final int countFromElement = Integer.valueOf(workerCount);
			if (countFromElement > 0) {
				count = countFromElement;
			} else {
				Logger.getLogger().debug("Invalid worker count value: '" + countFromElement + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (NumberFormatException ignored) {
			// no special handling
		}
		return count;
	}

	/**
	 * Uses the same round trip through XMLSerializationInput; any exception gives a default
	 * MQSharedSettings.
	 */
	private static MQSharedSettings createMQSharedSettings(Element element) {
		final MQSharedSettings config;
		SerializationInput in = null;
		final String str = XMLUtil.toString(element);
		ByteArrayInputStream bain = null;
		try {
			bain = new ByteArrayInputStream(str.getBytes(UTF_8_CHARSET_NAME));
			in = new XMLSerializationInput(bain, null);
			config = MQSharedSettings.readFrom(in);
		} catch (Exception e) {
			Logger.getLogger().error("Failed to read the connection configuration", e); //$NON-NLS-1$
			return new MQSharedSettings();
		}
		return config;
	}

	/**
	 * Copies JMS attributes one to one as strings; an absent attribute becomes an empty string,
	 * and the queue attribute names differ from the setter names.
	 */
	private static JMSConfiguration createJMSConfiguration(Element element) {
		JMSConfiguration config = new JMSConfiguration();

		config.setProviderURL(element.getAttribute("providerURL"));
		config.setInitialContext(element
				.getAttribute("initialContext"));
		// Same rule as in MQ: only "true" in any letter case gives true.
		config.setUseReplyTo(Boolean.valueOf(element
				.getAttribute("useReplyTo")));
		config.setType(element.getAttribute("type"));
		config.setMessageSelector(element
				.getAttribute("messageSelector"));
		config.setQueueConnectionFactory(element
				.getAttribute("queueConnectionFactory"));
		config.setDestination(element
				.getAttribute("destinationQueue"));
		config.setReplyTo(element.getAttribute("replyToQueue"));
		config
				.setTopicConnectionFactory(element
						.getAttribute("topicConnectionFactory"));
		config.setSubscribeTopic(element
				.getAttribute("subscribeTopic"));
		config.setPublishTopic(element.getAttribute("publishTopic"));
		config.setUsername(element.getAttribute("username"));
		config.setPassword(element.getAttribute("password"));
		// Uses the same positive-integer parsing and fallback as the MQ worker count.
		config.setWorkerCount(getWorkerCount(element));
		return config;
	}

	private static CustomTransportConfiguration createCustomTransportConfiguration(
			Element element) {

		CustomTransportConfiguration config = new CustomTransportConfiguration();

		try {
			final String selected = element.getAttribute("selected");
			// A missing or non-numeric selected attribute is logged as a warning, and the
			// selection index is left as the constructor set it.
			config.setSelectedConfigIndex(Integer.parseInt(selected));
		} catch (NumberFormatException e) {
			Logger.getLogger().warn("Could not parse selection element", e); //$NON-NLS-1$
		}
		NodeList list = element.getChildNodes();

		if (list != null) {
			for (int i = 0; i < list.getLength(); i++) {

				Node node = list.item(i);

				if (node instanceof Element) {
					Element child = (Element) node;
					// Every element child is treated as a handler configuration, whatever its
					// local name.
					ICustomTransportMessageListenerConfiguration handlerConfig = createCustomHandlerConfiguration(child);
					// The index passed is the position in the raw child NodeList, which also
					// counts text nodes. With whitespace between tags, the first two handler
					// elements get 1 and 3, not 0 and 1.
					config.attemptSet(handlerConfig, i);
				}
			}
		}

		return config;
	}

	private static ICustomTransportMessageListenerConfiguration createCustomHandlerConfiguration(
			Element element) {
		DefaultCustomMessageListenerConfiguration config = new DefaultCustomMessageListenerConfiguration();

		int version;
		try {
			// A missing or non-numeric version becomes 0.
			version = Integer.parseInt(element.getAttribute("version"));
		} catch (NumberFormatException e) {
			version = 0;
		}
		config.setClassName(element.getAttribute("className"));
		config.setName(element.getAttribute("name"));
		config.setVersion(version);

		// readValues fills config in place; its return value is not needed.
		readValues(element, config);
		return config;
	}

	/**
	 * Copies each field child into the configuration as a string; children with any other local
	 * name are ignored without a log entry.
	 */
	private static ICustomTransportMessageListenerConfiguration readValues(
			Element element, DefaultCustomMessageListenerConfiguration config) {
		NodeList list = element.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (node instanceof Element) {
				Element child = (Element) node;
				if ("field".equals(child.getLocalName())) { //$NON-NLS-1$
					final String id;

					// hasAttribute tells an absent id apart from a present one. For example, a
					// field with only name="host" and value="x" is stored under the key "host".
					if (child.hasAttribute("id")) {
						id = child.getAttribute("id");
					} else {
						id = child.getAttribute("name");
					}
					// A missing value attribute is stored as an empty string.
					config.setString(id, child.getAttribute("value"));
				}
			}
		}
		return config;
	}

	/**
	 * Reads the proxy section with the same string round trip; any exception gives an empty
	 * ProxyConfigurations.
	 */
	private static ProxyConfigurations createProxyConfigurations(Element element) {
		final ProxyConfigurations config;
		SerializationInput in = null;
		final String str = XMLUtil.toString(element);
		ByteArrayInputStream bain = null;
		try {
			bain = new ByteArrayInputStream(str.getBytes(UTF_8_CHARSET_NAME));
			in = new XMLSerializationInput(bain, null);
			config = ProxyConfigurations.readFrom(in);
		} catch (final Exception e) {
			Logger.getLogger().error("Failed to read the message reporting configuration", e); //$NON-NLS-1$
			return new ProxyConfigurations();
		}
		return config;
	}

	/**
	 * Reads the JDBC proxy section with the same round trip; any exception gives an empty
	 * JdbcProxyConfigurations.
	 */
	private static JdbcProxyConfigurations createJdbcProxyConfigurations(Element element) {
		final JdbcProxyConfigurations config;
		SerializationInput in = null;
		final String str = XMLUtil.toString(element);
		ByteArrayInputStream bain = null;
		try {
			bain = new ByteArrayInputStream(str.getBytes(UTF_8_CHARSET_NAME));
			in = new XMLSerializationInput(bain, null);
			config = JdbcProxyConfigurations.readFrom(in);
		} catch (final Exception e) {
			Logger.getLogger().error("Failed to read the message reporting configuration", e); //$NON-NLS-1$
			return new JdbcProxyConfigurations();
		}
		return config;
	}

	/**
	 * Reads the connection section with the same round trip; any exception gives an empty
	 * ConnectionConfigurations.
	 */
	private static ConnectionConfigurations createConnectionConfigurations(
			final Element element) {
		final ConnectionConfigurations config;
		SerializationInput in = null;
		final String str = XMLUtil.toString(element);
		ByteArrayInputStream bain = null;
		try {
			bain = new ByteArrayInputStream(str.getBytes(UTF_8_CHARSET_NAME));
			in = new XMLSerializationInput(bain, null);
			config = ConnectionConfigurations.readFrom(in);
		} catch (Exception e) {
			Logger.getLogger().error("Failed to read the connection configuration", e); //$NON-NLS-1$
			return new ConnectionConfigurations();
		}
		return config;
	}

	/**
	 * Reads a stub's performance section with the same round trip; any exception gives a default
	 * StubPerformanceConfiguration.
	 */
	private static StubPerformanceConfiguration createPerformanceConfiguration(
			final Element element) {
		final StubPerformanceConfiguration config;
		SerializationInput in = null;
		final String str = XMLUtil.toString(element);
		ByteArrayInputStream bain = null;
		try {
			bain = new ByteArrayInputStream(str.getBytes(UTF_8_CHARSET_NAME));
			in = new XMLSerializationInput(bain, null);
			config = StubPerformanceConfiguration.readFrom(in);
		} catch (final Exception e) {
			Logger.getLogger().error("Failed to read the message reporting configuration", e); //$NON-NLS-1$
			return new StubPerformanceConfiguration();
		}
		return config;
	}

	private static StubDataGroupsConfiguration createStubDataGroupsConfig(
			final Element element) {
		// Starts as null, but every path below either assigns it or returns a new default, so this
		// method never returns null.
		StubDataGroupsConfiguration config = null;
		SerializationInput in = null;
		final String str = XMLUtil.toString(element);
		ByteArrayInputStream bain = null;
		try {
			bain = new ByteArrayInputStream(str.getBytes(UTF_8_CHARSET_NAME));
			in = new XMLSerializationInput(bain, null);
			config = StubDataGroupsConfiguration.readFrom(in);
		} catch (final Exception e) {
			Logger.getLogger().error("Failed to read the message reporting configuration", e); //$NON-NLS-1$
			return new StubDataGroupsConfiguration();
		}
		return config;
	}
}
