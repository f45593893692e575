/*
 * Holds two boolean constrain settings, one for requests and one for headers. When the inherited
 * useDefault flag is set, each getter asks the object from getParentDefaultCustomObject() and, if
 * it is a DefaultCustomConstrain, reads its value, so the lookup climbs until an object answers
 * locally. Otherwise the attached RequestHeaderConstrainProvider answers, and true is returned
 * when no provider is set. The setters only write through to the provider, so setProvider must be
 * called before any value can be stored. Serialization carries only a version byte and the
 * superclass state.
 */
package webtool.tool;

import com.ellelia.preferences.ConstrainPreferenceProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class DefaultCustomConstrain extends DefaultCustomObject implements ConstrainPreferenceProvider {
	// members	******************************************************************************************************************************************
	private static final int VERSION = 1;
	
	public static final boolean DEFAULT_CONSTRAIN_HEADERS = true;
	
	public static final boolean DEFAULT_CONSTRAIN_REQUEST = true;
	
	/**
	 * Backs both settings; while it is null the setters do nothing and the getters return true.
	 */
	private RequestHeaderConstrainProvider _provider;
	
	// Construction		******************************************************************************************************************************************
    public DefaultCustomConstrain() {}

    public DefaultCustomConstrain( boolean useDefault, Branch branch) {
        super(useDefault, branch);
    }
	
    public void setProvider(RequestHeaderConstrainProvider provider) {
        _provider = provider;
    }
    
	/**
	 * With useDefault set, the parent chain decides first and this object's provider is used only
	 * when no matching parent exists.
	 */
	public boolean getConstrainRequest(){
	  if (useDefault)
	    return getDefaultValue();
	  
	  if(_provider != null)
	  	return _provider.getConstrainRequest();
	  
	  return DEFAULT_CONSTRAIN_HEADERS;
	}

	/**
	 * Checks in order: a matching parent, then this object's provider, then true; for example,
	 * with no DefaultCustomConstrain parent and no provider the result is true.
	 */
	public boolean getDefaultValue() {
	    DefaultCustomObject obj = getParentDefaultCustomObject();
	    if (obj instanceof DefaultCustomConstrain) 
	      return ((DefaultCustomConstrain) obj).getConstrainRequest();
	    
	    if(_provider != null)
		  return _provider.getConstrainRequest();
	    
	    return DEFAULT_CONSTRAIN_HEADERS;
	}
	
	public boolean getDefaultHeaderValue() {
	    DefaultCustomObject obj = getParentDefaultCustomObject();
	    if (obj instanceof DefaultCustomConstrain) 
	      return ((DefaultCustomConstrain) obj).getConstrainHeaders();
	    
	    if(_provider != null)
		  return _provider.getConstrainHeaders();
	    
	    return DEFAULT_CONSTRAIN_HEADERS;
	}
	
	public void setConstrainRequest(boolean constrain){
		if(_provider != null)
			_provider.setConstrainRequest(constrain);
	}

	public boolean getConstrainHeaders(){
	  if (useDefault)
	    return getDefaultHeaderValue();
	  
	  if(_provider != null)
	  	return _provider.getConstrainHeaders();
	  
	  return DEFAULT_CONSTRAIN_HEADERS;
	}
	
	public void setConstrainHeaders(boolean constrainHeaders){
		if(_provider != null)
			_provider.setConstrainHeaders(constrainHeaders);		
	}

	// IO    *********************************************************************************************************************************************
	protected void readExternal( SerializationInput si) throws IOException, ClassNotFoundException {
		// Only version 1 is accepted, and any other byte throws before the superclass reads
		// anything.
		int version = si.readByteVersion();
    if (version > VERSION || version < VERSION)
      throw new UnsupportedVersion(version);
	  
		super.readExternal(si);

		switch ( version) {
		  case 1:
		    break;
		  default:
		    throw new UnsupportedVersion(version);
		}		// switch()
	}

	protected void writeExternal( SerializationOutput so) throws IOException {
		// The version byte goes out before the superclass state, matching the order readExternal
		// expects.
		so.writeByteVersion(VERSION);

		super.writeExternal(so);
	}

}
