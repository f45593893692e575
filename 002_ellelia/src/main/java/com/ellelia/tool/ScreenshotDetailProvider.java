package com.ellelia.tool;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Class that stores the data to be provided by the ScreenshotOutputProvider in a format that can be saved and loaded into the GUI.
 */
public class ScreenshotDetailProvider
{
	/**
	 * Format version of this class's own fields. readExternal accepts 1 through this value, so
	 * raise it whenever writeExternal adds a field, and add a matching case.
	 */
	private static final int VERSION = 3;
	public static final int DEFAULT_WIDTH = 100;
	public static final int DEFAULT_HEIGHT = 100;

	private String _sourceURL = "";
	private int _width = DEFAULT_WIDTH;
	private int _height = DEFAULT_HEIGHT;
	private String _iterationId = "";

	/**
	 * Default constructor
	 */
	public ScreenshotDetailProvider()
	{
		// Left blank intentionally to allow serialization.
	}

	/**
	 * Create a ScreenshotDetailProvider containing the given screenshot URL and preferred width and height. 
	 * @param sourceURL The url of the screenshot.
	 * @param width The preferred width to render this screenshot.
	 * @param height The preferred height to render this screenshot.
	 */
	public ScreenshotDetailProvider(final String sourceURL, final int width, final int height)
	{
		// Goes through setSourceURL so the constructor applies the same percent-encoding as the
		// setter. Width and height are stored as given, with no range check.
		this.setSourceURL(sourceURL);
		_width = width;
		_height = height;
	}

	/**
	 * Copy all of the variables from the given ScreenshotDetailProvider so that the two will be identical.
	 * @param other The provider to copy from.
	 */
	public void copyFrom(final ScreenshotDetailProvider other)
	{
		this.setSourceURL(other.getSourceURL());
		this.setWidth(other.getWidth());
		this.setHeight(other.getHeight());
		this.setIterationId(other.getIterationId());
	}

	/**
	 * Get the source url of where to load the image from. 
	 * This url is expected to be the URL of the standalone screenshot server.
	 * @return The URL of the standalone screenshot server.
	 */
	public String getSourceURL() { return _sourceURL; }

	/**
	 * Set the source url of where to load the image from. 
	 * If passed a URL that's not percent-encoded this will attempt to percent-encode it.
	 * This url is expected to be the URL of the standalone screenshot server.
	 * @param sourceURL The new screenshot server URL
	 */
	public void setSourceURL(String sourceURL)
	{
		// If not already encoded, encode it.
		if(!isURLEncoded(sourceURL))
		{
			// A null sourceURL throws NullPointerException in isURLEncoded before this point.
			sourceURL = encodeURL(sourceURL);
		}
		_sourceURL = sourceURL; 
	}

	/**
	 * Returns a boolean for whether a URL is already encoded.
	 * Returns true if theURL is already encoded or needs no encoding.
	 * @param sourceURL The url to test.
	 * @return Whether that URL did not need encoding.
	 */
	private boolean isURLEncoded(String sourceURL)
	{
		// First replace all %'s with underscores (our % is not encoded and just sent along)
		sourceURL = sourceURL.replace('%', '_');

		// Send this string through the encoder method and compare, if they match, then the URL is already encoded.
		return sourceURL.equals(encodeURL(sourceURL));
	}

	/**
	 * Encodes the sourceURL such that any characters that are non-US-ASCII will be encoded with percentages and other characters will have to be encoded as well.
	 * The format used is RFC2396 compliant.
	 * @param sourceURL The URL to encode.
	 * @return The encoded URL
	 */
	private String encodeURL(String sourceURL)
	{
		// If the string cannot be parsed as a URL or URI, the warning is logged and the input
		// comes back unchanged. isURLEncoded then sees equal strings and treats it as already
		// encoded, so it is stored as is.
		try
		{
			// Create a URL for the sourceURL string.
			final URL url = new URL(sourceURL);
			// Create a URI from that URL after creating an RFC2396 compliant URL.
			final URI uri = new URI(url.getProtocol(),
					url.getUserInfo(), url.getHost(), url.getPort(),
					url.getPath(), url.getQuery(), url.getRef());
			// Re-assign sourceURL to this encoded version.
			sourceURL = uri.toASCIIString();
			
			// Percent encode the characters the SeleneseParser doesn't handle. Apparently, only single-quote.
			sourceURL = sourceURL.replace("'", "%27");
		}
		catch (MalformedURLException mue)
		{
			Logger.getLogger().warn(mue);
		}
		catch (URISyntaxException use)
		{
			Logger.getLogger().warn(use);
		}
		// Returns either the fully encoded form or the untouched input, never a partial result.
		return sourceURL;
	}

	/**
	 * Get the width that this screenshot should be shown at. 
	 * @return The width of the screenshot, as defined by the source url screenshot server.
	 */
	public int getWidth() { return _width; }

	/**
	 * Set the width that this screenshot should be shown at. 
	 * @param width The width of the screenshot, as defined by the source url screenshot server.
	 */
	public void setWidth(final int width) { _width = width; }

	/**
	 * Get the height that this screenshot should be shown at. 
	 * @return The height of the screenshot, as defined by the source url screenshot server.
	 */
	public int getHeight() { return _height; }

	/**
	 * Set the height that this screenshot should be shown at. 
	 * @param height The height of the screenshot, as defined by the source url screenshot server.
	 */
	public void setHeight(final int height) { _height = height; }

	/**
	 * Gets the iteration id for this screenshot.
	 * I.e. which test flow iteration was the screenshot taken during.
	 * @return The iteration id.
	 */
	public String getIterationId() { return _iterationId; }

	/**
	 * Sets the iteration id for this screenshot.
	 * I.e. which test flow iteration was the screenshot taken during.
	 * @param id The id to set.
	 */
	public void setIterationId(String id) { _iterationId = id; }

	protected void writeExternal(SerializationOutput out) throws IOException
	{
		// Field order here must match readExternal. sourceURL is written last because it is the
		// only field version 1 had, and readExternal reads it after the version-specific fields.
		out.writeByteVersion(VERSION);
		out.writeUTF(_iterationId, "iterationId", "");
		out.writeInt(_width, "screenshotWidth", DEFAULT_WIDTH);
		out.writeInt(_height, "screenshotHeight", DEFAULT_HEIGHT);
		out.writeUTF(_sourceURL, "sourceURL", "");
	}

	public final void writeOn(SerializationOutput out) throws IOException
	{
		// Envelope version, separate from VERSION. readFrom only accepts 1.
		out.startClass(this);
		out.writeByteVersion(1);
		// The runtime class name is written so readFrom can recreate a subclass instance.
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		if (version < 1 || version > VERSION)
			throw new UnsupportedVersion(version);
		// Cases fall through on purpose. Version 3 reads iterationId and then the version 2
		// fields. Fields missing from older data keep their defaults ("" and 100).
		switch (version)
		{
		case 3:
			_iterationId = in.readUTF("iterationId", "");
		case 2:
			_width = in.readInt("screenshotWidth", DEFAULT_WIDTH);
			_height = in.readInt("screenshotHeight", DEFAULT_HEIGHT);
		case 1:
			break;
		default:
			throw new UnsupportedVersion(version);
		}
		// Read for every version, after any version-specific fields.
		_sourceURL = in.readUTF("sourceURL", "");
	}

	public static ScreenshotDetailProvider readFrom(SerializationInput in) throws IOException, ClassNotFoundException
	{
		in.startClass();
		int v = in.readByteVersion();
		if (v != 1)
			throw new UnsupportedVersion(v);
		String className = in.readClassName();

		ScreenshotDetailProvider contents;
		try
		{
			// The stored class needs a public no-arg constructor. ClassNotFoundException
			// propagates, and a class that is not a ScreenshotDetailProvider fails the cast with
			// ClassCastException.
			contents = (ScreenshotDetailProvider) Class.forName(className).newInstance();
		}
		catch (InstantiationException e)
		{
			throw new IOException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new IOException(e);
		}

		// Virtual call, so a subclass's readExternal reads its own layout.
		contents.readExternal(in);
		in.endClass();
		return contents;
	}
}
