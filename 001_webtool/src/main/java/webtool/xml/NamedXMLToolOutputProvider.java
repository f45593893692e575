package webtool.xml;

import com.ellelia.file.FileUtil;
import com.ellelia.tool.DualNameOutputProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;

/**
 * A named XMLToolOutputProvider. The getOutputProviderName method returns the
 * name specified at creation.
 * Provides an alternate menu name, which falls back to the name when unset.
 */
public class NamedXMLToolOutputProvider extends XMLToolOutputProvider implements
	DualNameOutputProvider
{
	/**
	 * The format version written by writeExternal. readExternal accepts 1 and 2.
	 */
	private static final int version = 2;

	private static final String STR_HTTP_TRAFFIC =
		WebtoolConstants.get( "http.traffic" );
	private static final String STR_HTTP_REQUEST =
		WebtoolConstants.get( "http.request" );
	private static final String STR_REQUEST_TRAFFIC =
		WebtoolConstants.get( "request.traffic" );
	// replaces STR_HTTP_TRAFFIC as the menu name when reading stored data
	private static final String STR_TRAFFIC =
		WebtoolConstants.get( "traffic" );
	
	protected String name;
	protected String menuName = null;

	/**
	 * SerializationInput constructor. Must call read on this object...
	 */
	public NamedXMLToolOutputProvider() {
		this( null );
	}

	/**
	 * Constructor
	 * @param name The name of this provider.
	 */
	public NamedXMLToolOutputProvider( final String name ) {
		this( name, null, null );
	}
	
	public NamedXMLToolOutputProvider( final String name, final String menuName, Branch parent ) {
		super( parent );
		this.name = name;
		this.menuName = menuName;
	}

	public String getOutputProviderName() {
		return this.name;
	}

	public String getOutputProviderMenuName() {
		// An empty menu name counts as unset, the same as null.
		if ( this.menuName == null || menuName.length() == 0 ) {
			return this.name;
		}
		return menuName;
	}
	
	public void setName( final String name ) {
		this.name = name;
	}

	public void setMenuName( final String menuName ) {
		this.menuName = menuName;
	}
	
	//---------------------------------------------------------
	// Overriding methods
	//---------------------------------------------------------				
	protected void readExternal( final SerializationInput in )
		throws IOException, ClassNotFoundException
	{
		// Read order must mirror writeExternal: version, superclass data, menuName, then name.
		int version = in.readIntVersion();
		super.readExternal( in );
		// Anything above the current version is rejected. Values below 1 reach the default branch.
		if( version > NamedXMLToolOutputProvider.version ) {
			throw new UnsupportedVersion( version );
		}
		switch( version ) {
			case 2:
				this.menuName = FileUtil.readUTF(in, "menuName");
				if (STR_HTTP_TRAFFIC.equals(this.menuName)) {
					// Upgrade all instances of "HTTP Traffic" to "Traffic".
					this.menuName = STR_TRAFFIC;
				}
			// Case 2 falls through on purpose. Version 1 data has no menuName, so the field keeps
			// its prior value.
			case 1:
				break;
			default:
				throw new UnsupportedVersion( version );
		}
		// Every version stores a name, after menuName where that is present.
		this.name = in.readUTF( "name" );
			
		if (STR_HTTP_REQUEST.equals(this.name)) {
			// "HTTP Request" instances are to be converted to "Request Traffic".
			this.name = STR_REQUEST_TRAFFIC;
		}
	}
	
	protected void writeExternal( final SerializationOutput out )
		throws IOException
	{
		out.writeIntVersion( NamedXMLToolOutputProvider.version );
		super.writeExternal( out );	
		FileUtil.writeUTF(out, this.menuName, "menuName");
		out.writeUTF( this.name, "name" );
	}

	public boolean equals( final Object obj ) {
		final boolean ret;
		if( obj instanceof NamedXMLToolOutputProvider ) {
			ret = super.equals( obj ) &&
				StringUtil.equals( ((NamedXMLToolOutputProvider) obj).name, this.name ) 
				&& StringUtil.equals(this.menuName, ((NamedXMLToolOutputProvider)obj).menuName);
		}
		else {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Only name is hashed when set, replacing the superclass hash. This stays consistent with
	 * equals, because equal objects have equal names.
	 */
	public int hashCode() {
		int hashCode = super.hashCode();
		if (this.name != null) {
			hashCode = this.name.hashCode();
		}
		return hashCode;
	}
	
}
