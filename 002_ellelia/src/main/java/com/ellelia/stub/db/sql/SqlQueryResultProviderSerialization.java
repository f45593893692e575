/*
 * Writes and reads any SqlQueryResultProvider inside a class envelope holding a fixed version 1
 * and the concrete class name, followed by the provider's own externalized body. readFrom rejects
 * any other version, creates the named class through its no-arg constructor, and delegates to
 * readExternal. An implementation therefore needs an accessible no-arg constructor and
 * readExternal must read in the order writeExternal wrote.
 */
package com.ellelia.stub.db.sql;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public final class SqlQueryResultProviderSerialization {

	private SqlQueryResultProviderSerialization() {
		// Static utility class, no instances.
	}

	public static void writeOn(SerializationOutput out, SqlQueryResultProvider object) throws IOException {

		out.startClass(object);
		
		out.writeIntVersion(1);
		out.writeClassName();
		
		object.writeExternal(out);
		
		out.endClass();
	}

	public static SqlQueryResultProvider readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		
		SqlQueryResultProvider container = null;
		
		in.startClass();

		int version = in.readIntVersion();
		
		if (version == 1) {
			
			String className = in.readClassName();
			
			try {
				// A missing class, a missing constructor or a failed cast all become an
				// IOException that keeps only the message.
				container = (SqlQueryResultProvider)Class.forName(className).newInstance();
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}
			
			container.readExternal(in);

		} else {
			
			throw new UnsupportedVersion(version);
		}
		
		in.endClass();
		
		return container;
	}

}
