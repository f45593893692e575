package com.ellelia.net.mq;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Represents the MQ manager connection properties that are a part of
 * MQProxySettings.
 * 
 * @see com.ellelia.net.mq.MQProxySettings
 */
public class MQManagerSettings {
	/**
	 * This is the format version written by writeOn. readFrom and readExternal throw
	 * UnsupportedVersion for any other value.
	 */
	private static final int VERSION = 1;
	/**
	 * This port is used when none is set, and when serialized data has no port field.
	 */
	private static final int DEFAULT_PORT = 1414;

	private String name;
	private String host;
	private int port = DEFAULT_PORT;
	private String channel;
	private String id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Ready only when name, host and channel have content and port is above zero. id is not
	 * checked.
	 */
	public boolean isReady() {
		if (StringUtil.hasContent(name) && StringUtil.hasContent(host) && port > 0 && StringUtil.hasContent(channel))
			return true;

		return false;
	}

	/**
	 * Copies name, host, port and channel. id keeps its current value.
	 */
	public void set(MQManagerSettings managerSettings) {
		name = managerSettings.name;
		host = managerSettings.host;
		port = managerSettings.port;
		channel = managerSettings.channel;
	}

	/**
	 * Compares the same four fields that set() copies. id is ignored, so two settings that differ
	 * only in id are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		if (obj instanceof MQManagerSettings) {
			MQManagerSettings other = (MQManagerSettings) obj;
			ret = (StringUtil.equals(this.name, other.name) && StringUtil.equals(this.host, other.host)
					&& this.port == other.port && StringUtil.equals(this.channel, other.channel));
		}
		return ret;
	}

	/**
	 * Uses only the port, so the hash stays consistent with equals whatever StringUtil.equals
	 * treats as equal strings.
	 */
	@Override
	public int hashCode() {
		return port;
	}

	/**
	 * Instantiates new instance of MQManagerSettings from serialized data.
	 * 
	 * Note that the SerializationInput.endClass() is called automatically from
	 * this method so you don't need to call it from the caller's code.
	 * 
	 * @see #writeOn(SerializationOutput)
	 * @param in
	 *            serialized data input
	 * @return new instance of MQManagerSettings
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static MQManagerSettings readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		// The read order must mirror writeOn: startClass, int version, class name, then the byte
		// version and fields from readExternal.
		in.startClass();

		int tver = in.readIntVersion();
		if (tver != VERSION)
			throw new UnsupportedVersion(tver);

		// The class named in the stream is the one instantiated. It needs an accessible no-arg
		// constructor, or the failure is rethrown as IOException.
		String name = in.readClassName();
		MQManagerSettings deployable;
		try {
			Class<MQManagerSettings> clazz = (Class<MQManagerSettings>) Class.forName(name);
			deployable = clazz.newInstance();
		} catch (InstantiationException e) {
			throw new IOException(e.getMessage());
		} catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}

		// Fields are read into the new instance. readExternal checks its own byte version
		// separately.
		deployable.readExternal(in);

		in.endClass();

		return deployable;
	}

	private void readExternal(SerializationInput in) throws IOException {
		int version = in.readByteVersion();

		if (version > VERSION || version < VERSION)
			throw new UnsupportedVersion(version);

		switch (version) {
			case 1:
				// Missing fields fall back to empty strings, and to DEFAULT_PORT for the port.
				name = in.readString("name", "");
				host = in.readString("host", "");
				port = in.readInt("port", DEFAULT_PORT);
				channel = in.readString("channel", "");
				id = in.readString("id", "");
				break;
			default:
				throw new UnsupportedVersion(version);
		}
	}

	/**
	 * Writes data used for reconstruction of this object.
	 * 
	 * Note that the SerializationOutput.startClass() and
	 * SerializationOutput.endClass() are called automatically from this method
	 * so you don't need to call it from the caller's code.
	 * 
	 * @param out
	 *            serialization stream output
	 * @throws IOException
	 */
	public void writeOn(SerializationOutput out) throws IOException {
		// The write order must mirror readFrom: int version, class name, then the fields.
		out.startClass(this);

		out.writeIntVersion(VERSION);
		out.writeClassName();
		writeExternal(out);

		out.endClass();
	}

	private void writeExternal(SerializationOutput out) throws IOException {
		// A byte-sized version comes before the fields. It is separate from the int version that
		// writeOn writes.
		out.writeByteVersion(VERSION);

		out.writeString(name, "name", "");
		out.writeString(host, "host", "");
		out.writeInt(port, "port", DEFAULT_PORT);
		out.writeString(channel, "channel", "");
		out.writeString(id, "id", "");
	}
}
