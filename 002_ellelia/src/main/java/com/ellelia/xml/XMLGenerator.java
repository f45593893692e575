/*
 * Builds a SOAP-style XML response from three fixed segments: a header, a location record repeated
 * a given number of times, and a closing tail. The output goes either to a file or into a String.
 * produceFile and produceString both write the segments in head, body, tail order. Each takes a
 * fresh reader for every segment, because each reader is used up and closed after one pass. main
 * parses the repeat count and the file name from the command line and calls produceFile.
 */
package com.ellelia.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * class which generates large XML files
 */
public class XMLGenerator
{
	/**
	 * Printed on any argument error; the first argument is passed unchanged as the number of body
	 * records to write.
	 */
	public static final String NL_USAGE = "USAGE:\nXMLGenerator [file size in kb (int)] [file name]\nIf file exists it will be deleted first";
	
	public static void main(String[] args) throws Exception
	{
		// Anything other than exactly two arguments ends the process with status 1 before any file
		// is touched.
		if(args.length != 2) {
			System.out.println(NL_USAGE);
			System.exit(1);
		}
		try {
			// A non-integer count throws NumberFormatException, handled below. A negative count
			// parses fine and yields only head and tail. IOExceptions from writing are not caught
			// here and propagate out of main.
			int size = Integer.parseInt(args[0]);
			produceFile(args[1], size);
		}
		catch(NumberFormatException e) {
			System.out.println(NL_USAGE);
			System.out.println();
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	public static File produceFile(String fileName, int size) throws IOException
	{
		File file = new File(fileName);
		// An existing file is deleted before the stream is opened, so the output starts from an
		// empty file.
		if(file.exists()) {
			file.delete();
		}
		FileOutputStream fileOutput = null;
		try {
			fileOutput = new FileOutputStream(file);
			
			// write head
			write(getHeadReader(), fileOutput);
			
			// write body using looping
			for(int i = 0; i < size; i++) {
				// Each pass asks for a new body reader because write closes the one it consumed.
				// With size 3 the file holds the head, three identical location records, then the
				// tail.
				write(getBodyReader(), fileOutput);
			}
			
			// write tail
			write(getTailReader(), fileOutput);
			return file;
		}
		finally {
			// Closing in finally releases the file handle even when a write throws; the exception
			// still reaches the caller, and the File is returned only on success.
			if(fileOutput != null) {
				fileOutput.close();
			}
		}
	}
	
	/**
	 * Builds the same document as produceFile in memory. For size 0 or less the result is the head
	 * immediately followed by the tail.
	 */
	public static String produceString(int size) throws IOException
	{
		StringBuilder buf = new StringBuilder();
		// write head
		buf.append(readAll(getHeadReader()));
		
		// write body using looping
		for(int i = 0; i < size; i++) {
			buf.append(readAll(getBodyReader()));
		}
		// write tail
		buf.append(readAll(getTailReader()));
		return buf.toString();
	}
	
	/**
	 * Copies the reader one char at a time until read returns -1, then closes it, so the reader
	 * cannot be used again.
	 */
	private static String readAll(Reader input) throws IOException
	{
		StringBuilder buf = new StringBuilder();
		int val = -1;
		while((val = input.read()) != -1) {
			buf.append((char)val);
		}
		input.close();
		return buf.toString();
	}
	
	/**
	 * Writes each char through FileOutputStream.write(int), which keeps only the low 8 bits; the
	 * fixed texts here are ASCII, so every character becomes exactly one byte.
	 */
	private static void write(Reader input, FileOutputStream fileOutput) throws FileNotFoundException, IOException
	{
		int val = -1;
		while((val = input.read()) != -1) {
			fileOutput.write(val);
		}
		input.close();
	}
	
	/**
	 * The head leaves the envelope, body, response and array elements open, and getTailReader's
	 * text closes them. The segments therefore form nested XML only when written in head, body,
	 * tail order.
	 */
	private static Reader getHeadReader()
	{
		String NL_HEAD =
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
				"<SOAP-ENV:Envelope\n" +
				"xmlns:xsi=\"http://www.w3.org/1999/XMLSchema-instance\"\n" +
				"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\"\n" +
				"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
				"xmlns:xsd=\"http://www.w3.org/1999/XMLSchema\"\n" +
				"SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
				"<SOAP-ENV:Body>\n" +
				"<GetLocationResponse>\n" +
				"<status><success>1</success></status>\n" +
				"<locationArray num='4822'>";
		
		return new StringReader(NL_HEAD);
	}
	private static Reader getBodyReader()
	{
		String NL_BODY =
				"<location><locationId>3539</locationId>\n" +
				"<locationInfo>\n" +
				"<name>Bryans Rd Bldg/su Co Inc</name>\n" +
				"<street>3060 Livingston Rd</street>\n" +
				"<city>Bryans Road</city>\n" +
				"<state>MD</state>\n" +
				"<country>US</country>\n" +
				"<postal>20616</postal>\n" +
				"<lon>-77.073219</lon>\n" +
				"<lat>38.626495</lat>\n" +
				"<quality>8</quality>\n" +
				"<radius>\n" +
				"<distance>24140.02</distance>\n" +
				"<distanceUnits>mi</distanceUnits>\n" +
				"</radius>\n" +
				"<showMap>1</showMap>\n" +
				"<phoneNumber>(301) 375-7011</phoneNumber>\n" +
				"<resource>\n" +
				"<url>http://www.acehardware.com</url>\n" +
				"<displayHostname>http://www.acehardware.com</displayHostname>\n" +
				"<language>0</language>\n" +
				"</resource>\n" +
				"<descrip>\n" +
				"<description>Ace is your neighborhood hardware store. We carry hardware, hand and power tools, electrical, plumbing, cleaning and painting supplies, lawn and garden supplies and tools, auto parts, sporting goods and more. - the helpful place.</description>\n" +
				"</descrip>\n" +
				"<clientId>5000</clientId>\n" +
				"<accountId>av03</accountId>\n" +
				"<createTime>2004-04-13T18:07:43Z</createTime>\n" +
				"<updateTime>2004-04-13T18:07:43Z</updateTime>\n" +
				"</locationInfo></location>\n";
		
		return new StringReader(NL_BODY);
	}
	private static Reader getTailReader()
	{
		String NL_TAIL =
				"</locationArray>\n" +
				"</GetLocationResponse>\n" +
				"</SOAP-ENV:Body>\n" +
				"</SOAP-ENV:Envelope>";
		
		return new StringReader(NL_TAIL);
	}
}
