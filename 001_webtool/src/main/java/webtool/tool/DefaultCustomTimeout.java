/*
 * Holds a timeout in milliseconds, 30000 by default, plus a fail-on-timeout flag; the timeout can
 * follow a DefaultCustomTimeout returned by getParentDefaultCustomObject() when the inherited
 * useDefault flag is set. reportTimeout turns a timed-out URL into a MiscError with a localized
 * message quoting the effective timeout and passes it to a batch context. Serialization writes
 * version 2, which adds the flag, and still reads version 1 input. Equality compares only
 * effective timeouts.
 */
package webtool.tool;

import com.ellelia.preferences.TimeoutPreferenceProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import webtool.app.WebtoolConstants;
import webtool.errview.MiscError;
import webtool.site.URLReference;
import webtool.site.WebItemReference;

public class DefaultCustomTimeout extends DefaultCustomObject implements TimeoutPreferenceProvider {
  	// members    *****************************************************************
    public static final long DEFAULT_TIMEOUT = 30000L;
  	
  	private static final String NL_HTTP = "http";
  	
	private static final int VERSION = 2;
	
	/**
	 * Never inherited: getFailTimeout always answers from this object.
	 */
	protected boolean failTimeout = true;
	
	protected long timeout = DEFAULT_TIMEOUT;
	
	// Construction        *****************************************************************************************************************************************
	public DefaultCustomTimeout() {}
	
	public DefaultCustomTimeout( boolean useDefault, Branch branch) {
		super( useDefault, branch);
	}
	
	// Access        ********************************************************************************************************************************************
  /** @return timeout value */
	public long getValue(){
		if (useDefault)
	      return getDefaultValue();

		return timeout;
	}
	
	/**
	 * @return the default value for timeout at this stage of the hierarchy going up.
	 */
	public long getDefaultValue(){
	    // For example, a child that inherits under a parent holding 5000 and not inheriting gets
	    // 5000; with no matching parent, the local timeout is returned.
	    DefaultCustomObject obj = getParentDefaultCustomObject();
	    if (obj instanceof DefaultCustomTimeout) 
	      return ((DefaultCustomTimeout) obj).getValue();
	    
	    return timeout;
	}

  /**
   * Sets the timeout.
   * @param timeout The timeout to set
   */
  public void setValue( long timeout) {
      this.timeout = timeout;
  }

  public boolean getFailTimeout(){
  	return failTimeout;
  }
  
  public void setFailTimeout(boolean fail){
  	failTimeout = fail;
  }
  
  public void reportTimeout(ErrorOutputBatchContext bc, String url, boolean positive){
	WebItemReference ref = null;
	// Only strings beginning with "http" get a reference; other strings, and malformed URLs, leave
	// ref null, and that null is passed on to MiscError.
	if (StringUtil.startsWith(url, NL_HTTP)) {
	  try {
	    ref = new URLReference(new URL(url));
	  } catch (MalformedURLException e) {
	    Logger.getLogger()
	          .warn("Failed to create a WebItemReference from the provided URL string: " + url, e);
	  }
	}

    String msg;
	// positive picks one of the two message keys and is also passed to report; both messages quote
	// getValue(), so an inherited timeout is the number shown.
	if (positive) {
	  msg = WebtoolConstants.get("request.timed.out.after.milliseconds.compound", String.valueOf(getValue()));
	}
	else {	
	  msg = WebtoolConstants.get("expected.timed.out.after.milliseconds.compound", String.valueOf(getValue()));
	}
	
	bc.report(new MiscError(ref, -1, null, msg, null), positive);
  }
  
  // IO    *********************************************************************************************************************************************
	protected void readExternal( SerializationInput si) throws IOException, ClassNotFoundException {
	    int version = si.readByteVersion();
	    // Accepts versions 1 and 2; anything else throws before the superclass state is read.
	    if (version > VERSION || version < 1)
	      throw new UnsupportedVersion(version);
	  
		super.readExternal(si);

		switch ( version) {
		  case 1:
		  case 2:
		  	// Version 1 data has no flag, so failTimeout keeps its current value, which is true
		  	// for a fresh object.
		  	if(version == 2)
		  		failTimeout = si.readBoolean("failTimeout", true);
		  	timeout = si.readLong("timeout", DEFAULT_TIMEOUT);
		    break;
		  default:
		    throw new UnsupportedVersion(version);
		}		// switch()    
	}
	
	protected void writeExternal( SerializationOutput so) throws IOException {
	    so.writeByteVersion(VERSION);

		super.writeExternal(so);
		
		// Always writes the version 2 layout, with the flag before the timeout, matching the read
		// order.
		so.writeBoolean(failTimeout, "failTimeout", true);
        so.writeLong(timeout, "timeout", DEFAULT_TIMEOUT);
	}
	
	/**
	 * Compares effective values through getValue, so two objects inheriting the same timeout are
	 * equal; failTimeout plays no part.
	 */
	public boolean equals(Object obj){
		if(obj instanceof DefaultCustomTimeout){
			if(getValue() == ((DefaultCustomTimeout)obj).getValue())
				return true;
		}
		
		return false;
	}
}
