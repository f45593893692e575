package webtool.tool;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.file.EncodingUtil;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.tool.ByteStringUsable;
import com.ellelia.tool.IBatchContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;

import webtool.mime.MIMEType;
import webtool.site.NamedReference;
import webtool.site.WebItemReference;

/**
 * Data object with a mime type for interpretation.
 */
public class ObjectUsable
	implements DataProvider, Serializable, ByteStringUsable
{
	// Instance variables.

	/** Object of data. */
	protected Object object;
	/** Mime type of the object. */
	protected MIMEType mimeType;
	/** Character encoding of the data. */
	private String charset;
	/** The name of the data */
	private String name;
	/** The delimiter to use to insert between elements of an array */
	private static final String delim = "\n";

	// Construction.
	/**
	 * ObjectUsable constructor with just an object and its mime type. 
	 * The character encoding will be specified by the current preference settings.
	 * @param object Object of data.
	 * @param mimeType Mime type of the object.
	 * @param name The data's source name.
	 */
	public ObjectUsable(Object object, MIMEType mimeType, String name)
	{
		// A null charset means the preferences encoding is looked up on each use.
		this(object, mimeType, null, name);
	}
	
	public ObjectUsable(Object object, MIMEType mimeType, String charset, String name)
	{
		this.object = object;
		this.mimeType = mimeType;
		this.charset = charset;
		this.name = name;
	}

	/**
	 * Clone constructor for object usable.
	 * @param ou Object Usable to be cloned.
	 */
	public ObjectUsable(ObjectUsable ou)
	{
		// Shallow copy: both instances share the same data object.
		object = ou.object;
		mimeType = ou.mimeType;
		charset = ou.charset;
		name = ou.name;
	}

	// Dataprovider data interface.

	// Tool usable.
	/**
	 * Get any key value related to this entity. Return null if no such value
	 * exists. This method is for convenience when working with this value as a
	 * tool usable. In this case, it always returns null.
	 * @param key Character to use as key.
	 * @return The value for that key.
	 */
	public String getKeyValue(char key)
	{
		return null;
	}


	/**
	 * Get the data object.
	 * @return The specific data requested.
	 */
	public Object getSpecific()
	{
		return object;
	}


	/**
	 * Get some specific data by class.
	 * The data object is returned if it is of the requested class; for a URL
	 * request the name is converted to a URL.
	 * @param theClass Class of the data.
	 * @return The data or null if not available.
	 */
	public Object getSpecific(Class<?> theClass)
	{
		Object ret = null;

		// The data object wins when it matches. Only otherwise is a URL request served by parsing
		// the name, and a malformed name yields null.
		if (object != null && theClass.isAssignableFrom(object.getClass()))
		{
			ret = object;
		}
		else if (URL.class.equals(theClass))
		{
			try
			{
				ret = new URL(this.name);
			}
			catch (MalformedURLException e)
			{
			}
		}

		return ret;
	}


	/**
	 * Set file aliasing. Not implemented (yet).
	 * @param b The boolean to indicate whether aliasing is to be set.
	 */
	public boolean setFileAliasing(boolean b)
	{
		// aliasing of files not implemented (yet)
		return false;
	}


	/**
	 * Get output content of data as a string.
	 * @return Output in string form.
	 */
	public String getContentAsString()
	{
		return getContentAsString(object, delim);
	}


	/**
	 * Get output content of the parameter object as a string. If it is an array, a delimiter is
	 * appended after each element.
	 * @return Output in string form.
	 */
	public static String getContentAsString(Object obj, String delimiter)
	{
		StringBuilder buf = new StringBuilder();
		if (obj != null)
		{
			// Every element, the last one included, is followed by the delimiter. Example:
			// {"a","b"} with "\n" gives "a\nb\n". An empty array or null gives an empty string,
			// and primitive arrays work too because Array.get boxes each element.
			if (obj.getClass().isArray())
			{
				for (int i = 0; i < Array.getLength(obj); i++)
				{
					buf.append(Array.get(obj, i));
					buf.append(delimiter);
				}
			}
			else
			{
				buf.append(obj.toString());
			}
		}
		return buf.toString();
	}


	/**
	 * Get the content for this data as a <code>Reader</code>.
	 * @param batchContext The current batch context.
	 * @return A reader for this data.
	 * @exception IOException Thrown on I/O errors.
	 */
	public Reader getReader(IBatchContext batchContext) throws IOException
	{
		// Wrapped byte strings supply their own reader.
		if (object instanceof ByteStringWrapper)
			{ return ((ByteStringWrapper) object).getReader(); }

		// Checked before the generic path, which would render a byte array as one number per line.
		if (object instanceof byte[])
			return EncodingUtil.createReader(new ByteArrayInputStream((byte[]) object),
				getCharsetInternal(), false);
		String content = getContentAsString();
		return new StringReader(content == null ? "" : content);
	}
	
	/**
	 * Get the content for this data as an <code>InputStream</code>.
	 * @param batchContext The current batch context
	 * @return An input stream for this data.
	 * @exception IOException Thrown on I/O errors.
	 */
	public InputStream getInputStream(IBatchContext batchContext)
		 throws IOException
	{
		if (object instanceof ByteStringWrapper)
			return ((ByteStringWrapper)object).getInputStream();
		
		// Raw bytes are returned as they are, with no charset applied.
		if (object instanceof byte[])
			return new ByteArrayInputStream((byte[])object);
		return new ByteArrayInputStream(EncodingUtil.getEncodedBytes(getContentAsString(), 
				getCharsetInternal()));
	}
	
	/**
	 * @see com.ellelia.tool.ByteStringUsable#getByteStringWrapper()
	 */
	public ByteStringWrapper getByteStringWrapper()
	{
		if (object instanceof ByteStringWrapper)
			return (ByteStringWrapper) object;
			
		if (object instanceof byte[])
			return new ByteStringWrapper((byte[])object, getCharsetInternal());
		
		return new ByteStringWrapper(getContentAsString(), getCharsetInternal());
	}

	private String getCharsetInternal()
	{
		// Falls back to the preferences encoding at call time, so a preference change affects
		// later calls.
		return charset != null ? charset : PreferencesDependentUtil.getPreferencesEncoding();
	}

	/**
	 * Get the character representation. If null, the preferences encoding is used as a default.
	 * @return the character representation.
	 */
	public String getCharset()
	{
		// Returns the stored value, which may be null; readers and streams use the fallback
		// instead.
		return charset;
	}
	
	/**
	 * Set the character representation. 
	 * @param characterEncoding the character representation.
	 */
	public void setCharset(String characterEncoding)
	{
		this.charset = characterEncoding;
	}

	/**
	 * The MIME type of this data.
	 * @return The MIME type of the specific data.
	 */
	public MIMEType getType()
	{
		return mimeType;
	}


	/**
	 * Interface method to get data name (similar to toString() method of Object.
	 * @return The name of data.
	 */
	public String getIdentifier()
	{
		return name;
	}

    /**
     * Override <code>Object.toString</code>. 
     */
    public String toString()
    {
        // May be null when the object was constructed without a name.
        return name;
    }

	/**
	 * Return a named Web item reference for the data.
	 */
	public WebItemReference getReference()
	{
		return new NamedReference(this);
	}


	/**
	 * Return the tool input form of this data.
	 * @return Tool input for this data source.
	 */
	public IToolInput getToolInput()
	{
		return new DataInputWrapper(this);
	}
}
