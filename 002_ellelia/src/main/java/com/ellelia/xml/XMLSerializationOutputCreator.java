/*
 * Factory that gives each caller a new XMLSerializationOutput over the given stream and context;
 * that constructor writes the XML declaration and root start tag at once.
 */
package com.ellelia.xml;

import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationOutputContext;
import com.ellelia.util.SerializationOutputCreator;

import java.io.IOException;
import java.io.OutputStream;

public class XMLSerializationOutputCreator implements
	SerializationOutputCreator {

	public SerializationOutput createOutput(OutputStream out,
			SerializationOutputContext context) throws IOException {

		return new XMLSerializationOutput(out, context);
	}
}
