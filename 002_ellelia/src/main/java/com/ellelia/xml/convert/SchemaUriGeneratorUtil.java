/*
 * Creates .xsd temporary files that are deleted on normal JVM exit.
 */
package com.ellelia.xml.convert;

import java.io.File;
import java.io.IOException;

public final class SchemaUriGeneratorUtil {
	private SchemaUriGeneratorUtil() { }

	public static File createTempFile(String prefix) throws IOException {
		// The added hyphen counts toward the three-character prefix minimum of
		// File.createTempFile, so "ab" works but "a" throws IllegalArgumentException.
		File temp = File.createTempFile(prefix + "-", ".xsd");
		temp.deleteOnExit();
		
		return temp;
	}
}
