/*
 * Holds a single post-processing choice for extracted text, either leaving it unchanged or
 * URL-decoding it as UTF-8, and reads and writes that choice through the serialization streams.
 */
package webtool.tool;

import com.ellelia.net.URLUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class TextExtractionOption
{
	private final static int VERSION = 1;
	private static final String NL_UTF8 = "UTF-8";
	public static final int NONE = 0;
	public static final int URL_DECODED = 1;

	public int getExtractOption()
	{
		return _extractOption;
	}

	/**
	 * Values other than NONE and URL_DECODED are ignored, and the current option is kept.
	 */
	public void setExtractOption(int i)
	{
		if (i == NONE || i == URL_DECODED)
		{
			_extractOption = i;
		}
	}

	public String extract(String value)
	{
		String ret = value;
		if (_extractOption == URL_DECODED)
		{
			// Decoding goes through URLUtil with the UTF-8 charset name; with any other option the
			// input, null included, is returned unchanged.
			ret = URLUtil.decode(ret,NL_UTF8);
		}
		return ret;
	}

	public boolean equals( Object obj )
	{
		boolean ret = false;
		if (obj == this) 
		{
			return true;
		}

		if (obj instanceof TextExtractionOption)
		{
			TextExtractionOption other = (TextExtractionOption)obj;
			if (_extractOption == other._extractOption)
			{
				ret = true;
			}
			else
			{
				ret = false;
			}
		}
		else
		{
			ret = false;
		}
		return ret;
	}

	public int hashCode()
	{
		// The option value itself serves as the hash, which fits equals, since equals compares
		// only that value.
		return _extractOption;
	}

	public static TextExtractionOption readFrom(SerializationInput in)
			throws IOException, ClassNotFoundException
	{
		// Unlike TextExtraction.readFrom, no wrapper version is read here: the class marker is
		// followed directly by the class name, then the body read by readExternal.
		in.startClass();
		String name = in.readClassName();
		try 
		{
			Class<TextExtractionOption> clazz = 
				(Class<TextExtractionOption>)Class.forName(name);
			TextExtractionOption option = (TextExtractionOption)clazz.newInstance();
			option.readExternal(in);
			in.endClass();
			return option;
		}
		catch(InstantiationException e)
		{
			throw new IOException(e.getMessage());
		}
		catch(IllegalAccessException e)
		{
			throw new IOException(e.getMessage());
		}
	}		


	public void readExternal(SerializationInput in)
			throws IOException,ClassNotFoundException
	{
		int version = in.readByteVersion();
		// Only version 1 is supported, so the switch has a single case.
		if (version > VERSION || version < 1 )
		{
			throw new UnsupportedVersion(version);
		}

		switch(version)
		{
			case 1:
			_extractOption =
				in.readInt("extractOption",NONE);
		}
	}

	public void writeOn(SerializationOutput out)
			throws IOException
	{
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}
		
	public void writeExternal(SerializationOutput out)
			throws IOException
	{
		out.writeByteVersion(VERSION);
		out.writeInt(_extractOption,"extractOption",NONE);
	}

	private int _extractOption = NONE;
}
