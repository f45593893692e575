/*
 * Configures a custom HTTP traffic provider extension and adds a version byte in front of the
 * inherited serialized form. Version 1 stores nothing beyond the inherited fields.
 */
package com.ellelia.extension;

import com.ellelia.net.traffic.HTTPTrafficProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class CustomTrafficProviderConfiguration extends AbstractCustomConfiguration {

	private final static int VERSION = 1;

	@Override
	protected final void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		// The version is checked before the inherited fields are read, so a stream with version 0
		// or 2 fails without consuming more input.
		if (version > VERSION || version < 1) 
			throw new UnsupportedVersion(version);
		super.readExternal(in);
		switch (version) {
		case 1:
			break;

		default:
			throw new UnsupportedVersion(version);
		}
	}

    @Override
    protected final void writeExternal(SerializationOutput out) throws IOException {
        // The version byte must come first, matching the read order in readExternal.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
    }

	
	
	////////////////////// Extension type-specific information  ///////////////////////////////
	
	@Override
	protected String getExtensionInterfaceName() {
		return HTTPTrafficProvider.class.getName();
	}

}
