/*
 * Adapts an IDataInput to the DataProvider interface so tools can process it. Readers, streams and
 * identifiers come straight from the wrapped input, and its MIME type string is converted with
 * MIMETypeUtil.
 */
package webtool.tool;

import com.ellelia.api.tool.IDataInput;
import com.ellelia.api.tool.IToolInput;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import webtool.mime.MIMEType;
import webtool.mime.MIMETypeUtil;
import webtool.site.NamedReference;
import webtool.site.WebItemReference;

public class DataInputDataProvider implements DataProvider
{
	private final IDataInput _input;

	public DataInputDataProvider( IDataInput input )
	{
		_input = input;
	}

	/**
	 * No key values are offered and file aliasing is refused; only the wrapped input's own data is
	 * available.
	 */
	public String getKeyValue( char key )
	{
		return null;
	}

	public Object getSpecific()
	{
		return _input;
	}

	public boolean setFileAliasing( boolean arg )
	{
		return false;
	}

	public IToolInput getToolInput()
	{
		return _input;
	}

	public Reader getReader( IBatchContext batchContext ) throws IOException
	{
		return _input.getReader( batchContext );
	}

	public InputStream getInputStream( IBatchContext batchContext )
			throws IOException
	{
		return _input.getInputStream( batchContext );
	}

	public MIMEType getType()
	{
		return MIMETypeUtil.getMimeType( _input.getMimeType() );
	}

	public String getIdentifier()
	{
		return StringUtil.getNotNullString( _input.getIdentifier() );
	}

	/**
	 * Returns the wrapped input only when the requested class is assignable from its runtime
	 * class, otherwise null.
	 */
	public Object getSpecific( Class<?> theClass )
	{
		Object specific = null;
		if( theClass.isAssignableFrom( _input.getClass() ) )
			specific = _input;
		return specific;
	}

	/**
	 * A new NamedReference around this provider is built on every call.
	 */
	public WebItemReference getReference()
	{
		return new NamedReference( this );
	}
}
