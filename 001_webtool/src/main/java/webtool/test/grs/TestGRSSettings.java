/*
 * Adds a custom flag and a string-to-string attribute table to the requirement settings, with its
 * own format version 4. writeExternal writes its version byte, then the superclass block, the
 * attribute map and the flag, in that order; readExternal must read in the same order. Reading
 * accepts versions 1 to 4 and maps older layouts onto the current fields. Version 1 has no
 * superclass block and lists plain IDs. Versions 1 and 2 carry a clear flag. Versions before 4
 * keep the attributes as a counted list after the custom flag.
 */
package webtool.test.grs;

import com.ellelia.grs.RequirementProperty;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;

public class TestGRSSettings extends TestRequirementSettings {
    private final static String STR_PLEASE_ENTER_PR = WebtoolConstants.get("grs.new.pr");

    private final static int VERSION = 4;

    private boolean isCustom = false;
    
    private Hashtable<String, String> grsAttributes = null;
    	        
    public String getInputBoxString() {
        return STR_PLEASE_ENTER_PR;
    }
    
    public boolean getIsCustom() {
    	
    	return isCustom;
    	
    }
    
    public void setIsCustom(boolean val) {
    	
    	isCustom = val;
    	
    }
    
    public Hashtable<String, String> getGRSAttributes() {
    	
    	return grsAttributes;
    	
    }
    
    public void setGRSAttributes(Hashtable<String, String> table) {
    	
    	grsAttributes = table;
    	
    }
    
	protected void writeExternal(SerializationOutput out, boolean isRoot) throws IOException {

        out.writeByteVersion(VERSION);
        
        super.writeExternal(out, isRoot);
        
        // Only a root writes its attributes; non-roots or a null table write an empty map.
        Hashtable<String, String> toWrite = (isRoot && (grsAttributes != null)) ? grsAttributes : new Hashtable<String, String>();
        
        SerializationUtil.writeUTFStringStringMap(out, toWrite, "grsAttribute", "key", "value");
        
        out.writeBoolean(isCustom, "isCustom");

	}

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        if (version > VERSION || version < 1) {
            throw new UnsupportedVersion(version);
        }

        // Version 1 streams have no superclass block, so the superclass reads only from version 2
        // on.
        if (version > 1) {
        	
        	super.readExternal(in);
        	
        }

        switch (version) {
        	case 1:
        	case 2:
        	case 3:

        		break;
        	
        	case 4:
        		
        		Hashtable<String, String> temp = new Hashtable<String, String>();
        		SerializationUtil.readUTFStringStringMap(in, "grsAttribute", "key", "value", temp);
        		// An empty map is read back as no change, so an empty or non-root write leaves
        		// grsAttributes null rather than an empty table.
        		if (temp.size() > 0) {
        			
        			grsAttributes = temp;
        			
        		}
        		
        		break;

        	default:

        		throw new UnsupportedVersion(version);
        }

        boolean clearPRs = false;

        // Versions 1 and 2 store a flag that discards all PR entries read.
        if (version < 3) {
        	clearPRs = in.readBoolean("clearPRs");
        }

        if (version == 1) {

        	/* read in old data (Vector id) */
        	Vector ids = (Vector)in.readObject("ids");

        	/* translate old data to new data */
        	if (!clearPRs) {

        		// Each old string ID becomes a RequirementProperty with only an ID.
        		Iterator it = ids.iterator();
				while (it.hasNext()) {

					RequirementProperty prop = new RequirementProperty((String)it.next());
					prNumbers.add(prop);

				}

        	}

        }

        // Example: in a version 2 stream with the flag set, the superclass reads its PR list
        // first, and that list is emptied here.
        if (version < 3 && clearPRs) {
        	prNumbers.clear();
        }

        isCustom = in.readBoolean("isCustom");
        
        if (version < 4) {
        	
	        // A count of 0 or less leaves grsAttributes unchanged.
	        int size = in.readInt("grsAttributesSize");
	        if (size > 0) {
	 
	        	grsAttributes = new Hashtable<String, String>();
	        	
		        for (int i = 0; i < size; i++) {
		        	
		        	String key = in.readUTF("key");
		        	String value = in.readUTF("value");
		        	
		        	grsAttributes.put(key, value);
		        	
		        }
		        
	        }
        	
        }
        
    }

}
