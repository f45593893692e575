/*
 * Stores a character-set name, UTF-8 on construction, which can defer to a DefaultCustomEncoding
 * returned by getParentDefaultCustomObject() when the inherited useDefault flag is set.
 * Serialization writes a version byte, the superclass state, then the charset.
 */
package webtool.tool;

import com.ellelia.preferences.EncodingPreferenceProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class DefaultCustomEncoding extends DefaultCustomObject implements EncodingPreferenceProvider {
	private final static int VERSION = 1;
	
	private String charset; 
	
	public DefaultCustomEncoding() {
		charset = "UTF-8";
	}
	
	public DefaultCustomEncoding(boolean useDefault, Branch b){
		super(useDefault, b);
		charset = "UTF-8";
	}

	public String getValue() {
		if (useDefault){ 
      		return getDefaultValue();
		} else return charset;
	}

    /**
     * Reads the parent's effective value, which may itself defer further up; with no matching
     * parent the local charset is returned even though useDefault is set.
     */
    public String getDefaultValue() {
        DefaultCustomObject obj = getParentDefaultCustomObject();
        if (obj instanceof DefaultCustomEncoding) 
          return ((DefaultCustomEncoding) obj).getValue();
        
        return charset;
    }
	
	/**
	 * No validation is done, so null or any name is stored as given.
	 */
	public void setValue(String s) {
		charset = s;
	}

	protected void readExternal( SerializationInput si) throws IOException, ClassNotFoundException {
		int version = si.readByteVersion();
    if (version > VERSION || version < VERSION)
      throw new UnsupportedVersion(version);
	  
		super.readExternal(si);

		// The read side and the write side pass the same UTF-8 default, so the two must be changed
		// together.
		String defaultCharset = "UTF-8";
		
		switch ( version) {
		  case 1:
			  	this.charset = si.readUTF("charset", defaultCharset);
			  	break;
		  default:
		    throw new UnsupportedVersion(version);
		}		// switch()
	}

	protected void writeExternal( SerializationOutput so) throws IOException {
		so.writeByteVersion(VERSION);

		super.writeExternal(so);

		String defaultCharset = "UTF-8";
		so.writeUTF(this.charset, "charset", defaultCharset);		
	}
}
