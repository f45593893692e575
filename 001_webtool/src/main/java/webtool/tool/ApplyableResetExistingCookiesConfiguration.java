/*
 * Holds a boolean "reset existing cookies" setting as a DefaultResetExistingCookies object linked
 * to a preference provider, both bound to the parent branch. The two-argument constructor builds
 * and links them, and readExternal reads them back and links them again. getValue returns false
 * when no object is set. Version 1 serialized data writes a version byte, the superclass data, the
 * provider, then the object. The description is transient and is not serialized.
 */
package webtool.tool;

import com.ellelia.gui.AbstractApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;

public class ApplyableResetExistingCookiesConfiguration extends AbstractApplyableConfiguration {
	
	/*----------------------------------
	 * Configuration
	 *----------------------------------*/
	private DefaultResetExistingCookies _resetExistingCookies;
	/**
	 * The same provider instance is handed to the cookie object through setProvider, so both share
	 * it.
	 */
	protected ResetExistingCookiesPreferenceProviderImpl resetExistingCookiesProvider;
	
	/**
	 * Transient, so it is lost on serialization; only init and setDescription set it.
	 */
	private transient String _description;
	
	/*----------------------------------
	 * Serialization
	 *----------------------------------*/
	private static final int VERSION = 1;
    
	/**
	 * Leaves both objects null until readExternal fills them; setValue and writeExternal
	 * dereference them, so they need that first.
	 */
	public ApplyableResetExistingCookiesConfiguration() {
	}
	
	public ApplyableResetExistingCookiesConfiguration(boolean useDefault, Branch parentBranch){
		super();
		// The inherited parent branch is set first because both objects are built with it.
		_parentBranch = parentBranch;
		_resetExistingCookies = new DefaultResetExistingCookies(useDefault, _parentBranch);
		resetExistingCookiesProvider = new ResetExistingCookiesPreferenceProviderImpl(_parentBranch);
		_resetExistingCookies.setProvider(resetExistingCookiesProvider);
	}
	
	/**
	 * Returns the default custom object's resetExistingCookies configuration.
	 * @return default resetExistingCookies configuration.
	 */
	public DefaultResetExistingCookies getDefaultResetExistingCookies() {
		if(_resetExistingCookies == null){
			// Only logs a warning; null is still returned.
			Logger.getLogger().warn("Attempted to get resetExistingCookies but it does not exist");
		}
		return _resetExistingCookies;
	}
	
	/**
	 * Sets the default custom object's resetExistingCookies configuration.
	 * @param resetExistingCookies default custom object's resetExistingCookies configuration.
	 */
	public void setDefaultResetExistingCookies(DefaultResetExistingCookies resetExistingCookies) {
		_resetExistingCookies = resetExistingCookies;
	}
	
	/**
	* @return Returns the value.
	*/
	public boolean getValue()
	{
		if(_resetExistingCookies != null){
			return _resetExistingCookies.getResetExistingCookiesValue();
		}else{
			return false;
		}
	}
	/**
	* @param resetExistingCookies The value to set.
	*/
	public void setValue(boolean resetExistingCookies)
	{
		// Requires a cookie object; with none set this throws NullPointerException.
		_resetExistingCookies.setResetExistingCookiesValue(resetExistingCookies);
	}
    
	
	/**
	 * @deprecated no control is created here; always returns <code>null</code>.
	 */
	@Deprecated
	public Component createControl(Branch parentBranch)
	{
		return null;
	}
		
	/* ----------------------------------------------------------- 
	 * Serialization
	 * ----------------------------------------------------------- */
	 public void writeExternal(SerializationOutput out) throws IOException {
		
		// The provider is written before the cookie object, the same order readExternal reads
		// them.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		resetExistingCookiesProvider.writeOn(out);
		_resetExistingCookies.writeOn(out);
	 }
	
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException{
		
		int version = in.readByteVersion();
		// Only VERSION is accepted; anything else throws before the superclass data is read.
		if ((version > VERSION) || (version < VERSION))
			throw new UnsupportedVersion(version);
		
		super.readExternal(in);
		
		switch (version)
		{
		case 1:
			// The provider is read with the inherited parent branch and the object with this
			// configuration as parent; setProvider then links them again, because they are read
			// separately.
			resetExistingCookiesProvider = ResetExistingCookiesPreferenceProviderImpl.readFrom(in, _parentBranch);
			_resetExistingCookies = (DefaultResetExistingCookies) DefaultCustomObject.readFrom(in, this);
			_resetExistingCookies.setProvider(resetExistingCookiesProvider);
			break;
		default:throw new UnsupportedVersion(version);
		}
	}
	
	public String getDescription()
	{
		return _description;
	}
	
	public void setDescription(String desc)
	{
		_description = desc;
	}
	
	/**
	 * Sets the inherited name and the transient description together.
	 */
	public void init(String name, String desc)
	{
		super.init(name);
		_description = desc;
	}
}
