/*
 * Answers whether existing cookies should be reset, using one of three sources: the parent default
 * object when defaults are in use, otherwise a plugged-in provider, otherwise the constant false.
 * Writes go only to the provider. Serialization stores just a version byte and the superclass
 * state, so the provider is not part of the saved form.
 */
package webtool.tool;

import com.ellelia.util.Branch;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class DefaultResetExistingCookies extends DefaultCustomObject implements ResetExistingCookiesPreferenceProvider
{
	private static final int VERSION = 1;
	
	public static final boolean DEFAULT_RESET_EXISTING_COOKIES = false;
	
	private ResetExistingCookiesPreferenceProvider _provider;
	
	public DefaultResetExistingCookies()
	{
		
	}
	
	public DefaultResetExistingCookies(boolean useDefault, Branch branch)
	{
		super(useDefault, branch);
	}
	

	public void setProvider(ResetExistingCookiesPreferenceProvider provider)
	{
		_provider = provider;
	}
	
	/**
	 * With no provider set, the value is dropped and later reads fall back to the default.
	 */
	public void setResetExistingCookiesValue(boolean resetEC)
	{
		if(_provider != null)
		{
			_provider.setResetExistingCookiesValue(resetEC);
		}
	}
	
	public boolean getResetExistingCookiesValue()
	{
		// Default mode takes precedence over any provider that is set.
		if(useDefault)
		{
			return getDefaultResetExistingCookiesValue();
		}
		
		if(_provider != null)
		{
			return _provider.getResetExistingCookiesValue();
		}
		
		return DEFAULT_RESET_EXISTING_COOKIES;
	}
	
	public boolean getDefaultResetExistingCookiesValue()
	{
		// The parent's own getter may itself defer further up, so the value is resolved up the
		// chain of parents; a parent of another type ends the chain with false.
		DefaultCustomObject obj = getParentDefaultCustomObject();
		if(obj instanceof DefaultResetExistingCookies)
		{
			return ((DefaultResetExistingCookies) obj).getResetExistingCookiesValue();
		}
		
		return DEFAULT_RESET_EXISTING_COOKIES;
	}


		
	protected void readExternal(SerializationInput in) throws IOException,ClassNotFoundException
	{
		int version = in.readByteVersion();
		if (version > VERSION || version < VERSION)
		{
			throw new UnsupportedVersion(version); 
		}
		super.readExternal(in);
		// Version 1 carries no fields of its own beyond the superclass state.
		switch (version) 
		{
			case VERSION:
			{
				break;
			}
			default:
			{
				throw new UnsupportedVersion(version);
			}
		}
	}
	
	protected void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
	}
	
}
