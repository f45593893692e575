/*
 * Pairs one set of proxy settings with a traffic monitor and a traffic serializer, and records
 * where and how captured traffic is written. The concrete type of the settings, checked in
 * initialize, picks the HTTP, JMS or MQ monitor and the matching serializer. The other methods
 * delegate to the monitor, and when no monitor could be built they do nothing or report false or
 * an empty list. A recording session runs start, then stop, then createTrafficFile, which pulls
 * the monitor's messages and hands them to the serializer with the expanded file name and the
 * append flag. writeOn and readFrom persist the file, the append flag and the settings, and
 * rebuild the monitor after reading.
 */
package webtool.test.proxy;

import com.ellelia.file.PathExpander;
import com.ellelia.net.ITrafficSerializer;
import com.ellelia.net.ProxySettings;
import com.ellelia.net.StubMessageContext;
import com.ellelia.net.TransportMessage;
import com.ellelia.net.TransportMessageListener;
import com.ellelia.net.TransportMonitor;
import com.ellelia.net.jms.JMSVirtualizeProxySettings;
import com.ellelia.net.mq.MQMonitorFactory;
import com.ellelia.net.mq.MQProxySettings;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.stub.IStubHeaderProvider;
import com.ellelia.stub.jms.JMSVirtualizeMonitor;
import com.ellelia.util.AppLogger;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.FillwildException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

import webtool.app.WebtoolConstants;
import webtool.test.wizard.http.HTTPMonitor;
import webtool.test.wizard.http.HTTPProxySettings;
import webtool.test.wizard.http.HTTPTrafficSerializer;
import webtool.test.wizard.jms.JMSVirtualizeTrafficSerializer;
import webtool.test.wizard.mq.MQTrafficSerializer;

/**
 * Maintains the proxy settings and traffic file settings.
 * 
 */
public class TransportProxy {

	/**
	 * Data version written by writeExternal; readExternal accepts 1 up to this value, and version
	 * 1 data carries no append flag.
	 */
	private static final int VERSION = 2;

	private String trafficFile = "";
	private boolean append;

	/**
	 * Stays null when the settings type is not recognised or the MQ monitor factory fails, which
	 * is why every delegating method checks it.
	 */
	protected TransportMonitor monitor;

	// delegate serialization responsibilities
	private ProxySettings settings;
	private ITrafficSerializer serializer;

	/**
	 * Leaves settings, monitor and serializer null; readFrom creates objects through this
	 * no-argument constructor by reflection before readExternal fills them in.
	 */
	public TransportProxy()
	{
		super();
	}

	public TransportProxy(ProxySettings settings)
	{
		this(settings, true);
	}

	/**
	 * recording is passed only to the JMS and MQ monitors; the HTTP monitor is built without it.
	 */
	public TransportProxy(ProxySettings settings, boolean recording)
	{
		this();
		this.settings = settings;
		initialize(recording);
	}

	/**
	 * Must run after settings is assigned, because the instanceof chain on settings chooses both
	 * collaborators. For MQ, a DetailedMessageException is shown to the user and logged, leaving
	 * monitor null while serializer is still set; an unrecognised type leaves both null.
	 */
	private void initialize(boolean recording)
	{
		if (settings instanceof HTTPProxySettings) {
			monitor = new HTTPMonitor((HTTPProxySettings)settings);
			serializer = new HTTPTrafficSerializer();
		} else if (settings instanceof JMSVirtualizeProxySettings) {
			monitor = new JMSVirtualizeMonitor((JMSVirtualizeProxySettings)settings, recording);
			serializer = new JMSVirtualizeTrafficSerializer();
		} else if (settings instanceof MQProxySettings) {
			try {
				monitor = MQMonitorFactory.createMQMessageHandler(AppPreferenceProvider.getSystemPropertiesPreferenceProvider().getClassLoader(), (MQProxySettings)settings, recording);
			} catch (DetailedMessageException e) {
				String errorMessage = e.getMessage() + "\n" + e.getDetailedMessage();
				AppLogger.showMessage(errorMessage, 0);
				AppLogger.logException(e);
			}
			serializer = new MQTrafficSerializer();
		} else {
			Logger.getLogger().error("Unexpected IProxySettings type durring TransportProxy creation");
		}
	}

	/**
	 * Shows a summary and the unexpanded file name, then writes the monitor's messages (an empty
	 * list when there is no monitor) to the expanded file, appending when append is set.
	 */
	public void createTrafficFile()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(WebtoolConstants.get("traffic.summary", settings.getServiceDisplayString()));
		AppLogger.showMessage(sb.toString());
		sb = new StringBuilder();
		sb.append("    " + WebtoolConstants.get("generating.traffic.file", trafficFile));
		AppLogger.showMessage(sb.toString());
		Collection<TransportMessage> messages = getMessages();
		serializer.writeWithSetup(getExpandedTrafficFile(), append, messages);
	}

	public ProxySettings getSettings()
	{
		return settings;
	}

	public String getTrafficFile()
	{
		return trafficFile;
	}

	/**
	 * Splits at the last separator and expands only the name part, keeping the directory as is.
	 * For "logs/traffic.xml" with '/' as separator, path is "logs", file is "traffic.xml", and the
	 * result is "logs/" plus the expander's result. Names with no separator, or whose last
	 * separator is the first character, skip expansion; those names and any FillwildException
	 * return the raw value.
	 */
	public String getExpandedTrafficFile()
	{
		int index = trafficFile.lastIndexOf(File.separatorChar);
		String path;
		if (index>0) {
			path = trafficFile.substring(0, index);
			String file = trafficFile.substring(index + 1);
			try {
				PathExpander expander = new PathExpander(trafficFile);
				String expandedPath = expander.getExpandedPath(file, path);
				return path + File.separator + expandedPath;
			} catch (FillwildException fe) {
				Logger.getLogger().error(fe);
			}
		}
		return trafficFile;
	}

	public boolean getAppend()
	{
		return append;
	}

	public void setAppend(boolean append)
	{
		this.append = append;
	}

	public void setTrafficFile(String trafficFile)
	{
		this.trafficFile = trafficFile;
	}

	public Collection<TransportMessage> getMessages()
	{
		Collection<TransportMessage> messages;
		if (monitor != null) {
			messages = monitor.getMessages();
		} else {
			messages = Collections.emptyList();
		}
		return messages;
	}

	public ITrafficSerializer getSerializer()
	{
		return serializer;
	}

	public void start() throws DetailedMessageException
	{
		if (monitor != null) {
			monitor.startListening();
		}
	}

	public void stop()
	{
		if (monitor != null) {
			monitor.stopListening();
		}
	}

	public boolean isMonitoring()
	{
		return monitor != null ? monitor.isMonitoring() : false;
	}

	public boolean hasMessages()
	{
		return monitor != null ? monitor.hasMessages() : false;
	}

	public void setClientListener(TransportMessageListener listener)
	{
		if (monitor != null) {
			monitor.setClientListener(listener);
		}
	}

	public void setServerListener(TransportMessageListener listener)
	{
		if (monitor != null) {
			monitor.setServerListener(listener);
		}
	}

	public void setMessageContext(StubMessageContext<IStubHeaderProvider> context)
	{
		if (monitor != null) {
			monitor.setMessageContext(context);
		}
	}

	public boolean isReady()
	{
		boolean result = false;
		if (settings != null) {
			result = settings.isReady();
		}
		return result;
	}

	//////////////////////////////////////////////////////////////////////////
	// $Version 1
	//   String           Class name
	//   byte version     Data version.
	//   data             Instance data.
	//////////////////////////////////////////////////////////////////////////
	public void writeOn(SerializationOutput out) throws IOException
	{
		// Writes the outer envelope: class version 1, then the runtime class name so readFrom can
		// recreate a subclass, then the versioned instance data.
		out.startClass(this);
		out.writeIntVersion(1);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}
	public static TransportProxy readFrom(SerializationInput in) throws IOException, ClassNotFoundException
	{
		in.startClass();

		// check class version
		int tver = in.readIntVersion();
		// Only envelope version 1 is known; any other value fails before the class name is read.
		if (tver != 1) {
			throw new UnsupportedVersion(tver);
		}

		// read class name
		String name = in.readClassName();

		TransportProxy obj;
		try {
			// The stored name must resolve to TransportProxy or a subclass with an accessible
			// no-argument constructor; ClassNotFoundException passes to the caller and
			// instantiation failures become IOException.
			Class clazz = Class.forName(name);
			obj = (TransportProxy)clazz.newInstance();
		} catch (InstantiationException e) {
			throw new IOException(e.getMessage());
		} catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}

		// read data
		obj.readExternal(in);

		// Monitor and serializer are not serialised, so they are rebuilt from the restored
		// settings, always in recording mode.
		obj.initialize(true);

		in.endClass();

		return obj;
	}

	protected void writeExternal(SerializationOutput out) throws IOException
	{
		// Field order must match readExternal: version byte, append, file, then the settings' own
		// serialised form.
		out.writeByteVersion(VERSION);

		out.writeBoolean(append, "append");

		out.writeUTF(trafficFile, "file");

		settings.writeOn(out);
	}
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		// Accepts versions 1 through VERSION, that is 1 or 2.
		if (version > VERSION || version < 1) {
			throw new UnsupportedVersion(version);
		}

		switch (version) {
		// Version 2 reads the append flag and falls through to case 1; version 1 data has no flag,
		// so append keeps its default of false.
		case 2:
			append = in.readBoolean("append");
		case 1:
			break;
		default:
			throw new UnsupportedVersion(version);
		}

		// The file name and settings follow the version-specific fields in every accepted version.
		trafficFile = in.readUTF("file");

		settings = ProxySettings.readFrom(in);
	}
}
