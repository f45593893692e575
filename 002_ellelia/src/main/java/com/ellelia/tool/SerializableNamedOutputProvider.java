/*
 * Adds a name to a serializable output provider, stored after the parent's data, while still able
 * to read an older layout.
 */
package com.ellelia.tool;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class SerializableNamedOutputProvider extends SerializableOutputProvider implements NamedOutputProvider
{
	private static final int VERSION = 2;

	private String _name;

	public SerializableNamedOutputProvider()
	{
		// make this class a bean
	}
	
	public SerializableNamedOutputProvider(ToolReference toolReference, String name, OutputProviderImpl impl)
	{
		super(toolReference, impl);
		_name = name;
	}

	@Override
	protected void readExternal(SerializationInput in) throws IOException,
			ClassNotFoundException 
	{
		// Version 2 layout is version byte, full parent data, name; version 1 layout is version
		// byte, the parent's version byte only, name, then the output provider itself.
		byte version = in.readByteVersion();
		if (version < 1 || version > VERSION)
			throw new UnsupportedVersion(version);
		
		if (version > 1)
		{
			super.readExternal( in );
		}
		else
		{
			// In version 1 the parent's version is checked to be 1 or 2 but its fields are not
			// read, so the provider has to be loaded after the name below.
			byte superVersion = in.readByteVersion();
			if (superVersion < 1 || superVersion > 2) throw new UnsupportedVersion(superVersion);
		}

		switch (version)
		{
		case 1:
			_name = in.readString("name");
			setOutputProvider(OutputProviderImpl.readFrom(in, this));
			break;
		case 2:
			_name = in.readString("name");
			break;
		default:
			throw new UnsupportedVersion(version);
		}
		
	}

	@Override
	protected void writeExternal(SerializationOutput out) throws IOException 
	{
		out.writeByteVersion(VERSION);
		super.writeExternal( out );
		out.writeString(_name, "name");
	}

	@Override
	public String getOutputProviderName() {
		return _name;
	}

}
