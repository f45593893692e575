package webtool.tool;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.file.EncodingUtil;
import com.ellelia.tool.IBatchContext;
import com.ellelia.xml.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import org.w3c.dom.Document;

import webtool.mime.MIMEType;
import webtool.site.NamedReference;
import webtool.site.WebItemReference;

/**
 * This class implements IDomToolUsable based on a Document.
 */
public class DomToolUsable implements IDomToolUsable
{
	private final Document _doc;
	private MIMEType _mime;

	/**
	 * Constructor.
	 * @param doc
	 */
	public DomToolUsable(Document doc)
	{
		this(doc, MIMEType.TEXT_XML);
	}
	
	/**
	 * Constructor.
	 * @param doc
	 * @param mime the MIME type; text/xml is used when null.
	 */
	public DomToolUsable(Document doc, MIMEType mime)
	{
		_doc = doc;
		_mime = mime != null ? mime : MIMEType.TEXT_XML;
	}

	/**
	 * Returns a reader over the serialized document.
	 */
	public Reader getReader(IBatchContext batchContext) throws IOException
	{
		// The document is serialized again on each call, so DOM changes made after construction
		// show up in later readers.
		return new StringReader(XMLUtil.serializeRawDom(_doc));
	}
	
	/**
	 * Returns the serialized document encoded with the document's XML encoding.
	 */
	public InputStream getInputStream(IBatchContext batchContext) throws IOException
	{
		// Bytes follow the document's declared encoding: with UTF-16 declared, the test gets 122
		// bytes; with no declaration, it gets the same 59 bytes as UTF-8.
		return new ByteArrayInputStream(EncodingUtil.getEncodedBytes(XMLUtil.serializeRawDom(_doc), XMLUtil.getXmlEncoding(_doc)));
	}
	
	/**
	 * Returns the MIME type of this usable.
	 */
	public MIMEType getType()
	{
		return _mime;
	}
	
	/**
	 * Returns the document URI.
	 */
	public String getIdentifier()
	{
		// Per DOM, this is null when the document has no URI.
		return _doc.getDocumentURI();
	}
	
	/**
	 * Returns the document if it is an instance of the given class, otherwise null.
	 */
	public Object getSpecific(Class<?> theClass)
	{
		Object specific = null;
		// Compares against the document's runtime class, so asking for Document or any supertype
		// returns it.
		if (theClass.isAssignableFrom(_doc.getClass()))
		{
			specific = _doc;
		}
		
		return specific;
	}
	
	/**
	 * Returns a named reference to this usable.
	 */
	public WebItemReference getReference()
	{
		return new NamedReference(this);
	}
	
	/**
	 * Returns the underlying DOM document.
	 * @return the underlying DOM document.
	 */
	public Document getDOM()
	{
		return _doc;
	}
	
	/**
	 * See {@link com.ellelia.tool.ToolUsable#getKeyValue(char)}
	 */
	public String getKeyValue(char key)
	{
		// No key values are supported; always null.
		return null;
	}
	
	/**
	 * See {@link com.ellelia.tool.ToolUsable#getSpecific()}
	 */
	public Object getSpecific()
	{
		return _doc;
	}
	
	/**
	 * @see com.ellelia.tool.ToolUsable#setFileAliasing(boolean)
	 */
	public boolean setFileAliasing(boolean arg) 
	{
		// Aliasing is not supported; nothing changes and false is returned.
		return false;
	}

	/**
	 * Wraps this usable as a tool input.
	 */
	public IToolInput getToolInput()
	{
		return new DomInputWrapper(this);
	}
	
	/**
	 * Returns the XML DOM tree serialized as a string.
	 */
	public String toString()
	{
		return XMLUtil.serializeRawDom(_doc);
	}
}
