package webtool.tool;

import com.ellelia.api.tool.IDomInput;
import com.ellelia.tool.IToolInputWrapper;
import com.ellelia.tool.ToolUsable;

import org.w3c.dom.Document;

import webtool.mime.MIMEType;

/**
 * This class is an {@link IToolInputWrapper} implementation for {@link IDomInput}.
 */
public class DomInputWrapper implements IToolInputWrapper, IDomInput
{
	/**
	 * getDOM and toString use this without a null check, so the constructor needs a non-null
	 * usable.
	 */
	private IDomToolUsable _usable;
	
	/**
	 * Constructor.
	 * @param usable
	 */
	public DomInputWrapper(IDomToolUsable usable)
	{
		_usable = usable;
	}
	
	/**
	 * See {@link com.ellelia.api.tool.IDomInput#getDOM()}
	 */
	public Document getDOM()
	{
		return _usable.getDOM();
	}

	/**
	 * See {@link com.ellelia.api.tool.IDomInput#getMimeType()}
	 */
	public String getMimeType()
	{
		MIMEType mimeType = _usable.getType();
		// A null MIME type from the usable passes through as null, with no default name.
		return (mimeType != null) ? mimeType.getName() : null;
	}

	/**
	 * Returns the string representation of the wrapped usable.
	 * @return the string representation.
	 */
	public String toString()
	{
		return _usable.toString();
	}

	/**
	 * See {@link com.ellelia.tool.IToolInputWrapper#getToolUsable()}
	 */
	public ToolUsable getToolUsable()
	{
		return _usable;
	}

}
