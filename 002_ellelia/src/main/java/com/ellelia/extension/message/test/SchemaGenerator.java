/*
 * Supplies XSD schemas for three fixed message type IDs. For a matching ID it copies the schema
 * resource stored beside this class into a new temporary file and returns that file's URI. Any
 * other ID yields null.
 */
package com.ellelia.extension.message.test;

import com.ellelia.api.Application;
import com.ellelia.api.message.ICustomXMLConverterConfiguration;
import com.ellelia.api.message.IMessageType;
import com.ellelia.api.message.ISchemaGenerator;
import com.ellelia.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.poi.util.IOUtils;

public class SchemaGenerator implements ISchemaGenerator {

	// message type ids
	private static final String NL_HEARTBEAT_ID = "HeartbeatV1"; //$NON-NLS-1$
	private static final String NL_REJECT_ID = "RejectV1"; //$NON-NLS-1$
	private static final String NL_SRESET_ID = "SequenceResetV1";	//$NON-NLS-1$

	// xsd temp file prefix
	private static final String NL_HEARTBEAT_PREFIX = "heartbeat"; //$NON-NLS-1$
	private static final String NL_REJECT_PREFIX = "reject"; //$NON-NLS-1$
	private static final String NL_SRESET_PREFIX = "sequence_reset";	//$NON-NLS-1$

	private static final String NL_XSD_SUFFIX = "";

	/**
	 * @see com.ellelia.api.message.ISchemaGenerator#generateSchema(com.ellelia.api.message.IMessageType, com.ellelia.api.message.ICustomXMLConverterConfiguration)
	 */
	@Override
	public URI generateSchema(IMessageType type, ICustomXMLConverterConfiguration config) {

		// temp stays null for unknown IDs, and that null alone decides the null result at the end.
		File temp = null;
		String localUrl = ""; //$NON-NLS-1$
		InputStream stream = null;

		try {
			if (type.getId().equals(NL_HEARTBEAT_ID)) {
				temp = File.createTempFile(NL_HEARTBEAT_PREFIX, NL_XSD_SUFFIX);
				localUrl = "heartbeat.xsd"; //$NON-NLS-1$
			} else if (type.getId().equals(NL_REJECT_ID)) {
				temp = File.createTempFile(NL_REJECT_PREFIX, NL_XSD_SUFFIX);
				localUrl = "reject.xsd"; //$NON-NLS-1$
			} else if (type.getId().equals(NL_SRESET_ID)) {
				temp = File.createTempFile(NL_SRESET_PREFIX, NL_XSD_SUFFIX);
				localUrl = "sequence_reset.xsd"; //$NON-NLS-1$
			}

			if (temp != null) {
				// The resource name is resolved relative to this class's package.
				stream = this.getClass().getResourceAsStream(localUrl);
				// try-with-resources closes the output file before its URI is returned; the input
				// stream is closed in the finally block.
				try (FileOutputStream out = new FileOutputStream(temp)) {
					IOUtils.copy(stream, out);
				}
				return temp.toURI();
			}
		} catch (IOException ex) {
			// After an IOException the message is shown and the method falls through to the final
			// return.
			Application.showMessage(ex.getMessage());
		} finally {
			FileUtil.close(stream);
		}

		// Returns the temp file's URI if it was created before the failure, otherwise null.
		return (temp != null) ? temp.toURI() : null;
	}

}
