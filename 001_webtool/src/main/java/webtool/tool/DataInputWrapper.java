/*
 * Exposes a DataProvider as an IDataInput, the reverse of DataInputDataProvider. Calls from the
 * scripting side are forwarded to the provider, and getToolUsable hands the provider back.
 */
package webtool.tool;

import com.ellelia.api.ScriptingContext;
import com.ellelia.api.tool.IDataInput;
import com.ellelia.tool.IBatchContext;
import com.ellelia.tool.IToolInputWrapper;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import webtool.mime.MIMEType;

/**
 * A simple wrapper class for exposing a DataProvider as an IDataInput.
 */
public class DataInputWrapper implements IToolInputWrapper, IDataInput
{
	private DataProvider _provider;

	public DataInputWrapper( DataProvider provider )
	{
		_provider = provider;
	}

	/*
	 * @see com.ellelia.tool.IToolInputWrapper#getToolUsable()
	 */
	public ToolUsable getToolUsable()
	{
		return _provider;
	}

	/*
	 * @see com.ellelia.api.tool.IDataInput#getInputStream(com.ellelia.api.ScriptingContext)
	 */
	public InputStream getInputStream( ScriptingContext context )
	{
		// A batch context is passed on only when the scripting context is one; otherwise the
		// provider receives null.
		IBatchContext bc = null;
		if( context instanceof IBatchContext )
			bc = (IBatchContext)context;
		try
		{
			return _provider.getInputStream( bc );
		}
		catch( IOException e )
		{
			// The IOException is logged and null is returned, because this method declares no
			// checked exception.
			Logger.getLogger().error( e );
		}
		return null;
	}

	/*
	 * @see com.ellelia.api.tool.IDataInput#getReader(com.ellelia.api.ScriptingContext)
	 */
	public Reader getReader( ScriptingContext context )
	{
		IBatchContext bc = null;
		if( context instanceof IBatchContext )
			bc = (IBatchContext)context;
		try
		{
			// Uses the same context handling and error handling as getInputStream.
			return _provider.getReader( bc );
		}
		catch( IOException e )
		{
			Logger.getLogger().error( e );
		}
		return null;
	}

	/*
	 * @see com.ellelia.api.tool.IDataInput#getMimeType()
	 */
	public String getMimeType()
	{
		// Returns null when the provider has no type, otherwise the type's name.
		MIMEType mimeType = _provider.getType();
		return mimeType != null ? mimeType.getName() : null;
	}

	public String getIdentifier()
	{
		return StringUtil.getNotNullString( _provider.getIdentifier() );
	}

	public String toString()
	{
		return WebtoolUtil.getStringFromObject( _provider );
	}
}
