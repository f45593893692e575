package com.ellelia.xml;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for the XML form of saved objects (XMLSerializationOutput / XMLSerializationInput),
 * which is always UTF-8.
 */
public final class XMLSerializationUtil
{
	private static final int HEADER_LENGTH = 256;
	private static final String NL_XML_DECLARATION = "<?xml";

	private XMLSerializationUtil()
	{
	}


	/**
	 * @return a reader of the XML form saved in the stream
	 */
	public static Reader createXMLSerializationReader(InputStream in)
		throws IOException
	{
		return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
	}


	/**
	 * Looks at the start of the stream, and leaves the stream where it was.
	 *
	 * @return true when the stream holds XML rather than the binary form; false also for a stream
	 *         that cannot be reset
	 */
	public static boolean isXMLStream(InputStream in)
		throws IOException
	{
		if (!in.markSupported())
			return false;
		byte[] header = new byte[HEADER_LENGTH];
		in.mark(HEADER_LENGTH + 1);
		int length = 0;
		try
		{
			int n;
			while (length < header.length && (n = in.read(header, length, header.length - length)) > 0)
				length += n;
		}
		finally
		{
			in.reset();
		}
		return isXMLHeader(header, length);
	}


	/**
	 * @return true when the file holds XML rather than the binary form
	 */
	public static boolean isXMLFile(File file)
		throws IOException
	{
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try
		{
			return isXMLStream(in);
		}
		finally
		{
			in.close();
		}
	}


	private static boolean isXMLHeader(byte[] header, int length)
	{
		int i = 0;
		// a UTF-8 byte order mark
		if (length >= 3 && (header[0] & 0xff) == 0xef && (header[1] & 0xff) == 0xbb && (header[2] & 0xff) == 0xbf)
			i = 3;
		while (i < length && (header[i] == ' ' || header[i] == '\t' || header[i] == '\r' || header[i] == '\n'))
			i++;
		String start = new String(header, i, length - i, StandardCharsets.ISO_8859_1);
		return start.startsWith(NL_XML_DECLARATION);
	}
}
