package webtool.data;

import com.ellelia.tool.IBatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Class for test boolean fields. 
 */
public class BooleanFieldTestValue extends TestValue {

    private static final int VERSION = 1;
    
    private boolean value;
    
    public BooleanFieldTestValue() {
        // nothing to do
    }
    
    public BooleanFieldTestValue(boolean b) {
        this.value = b;
    }

    protected void readExternal(SerializationInput in, String externalName) throws IOException, ClassNotFoundException {
         // The version byte comes before the superclass data, matching the order in writeExternal.
         int v = in.readByteVersion();
         if (v < 1 || v > VERSION) {
             throw new UnsupportedVersion(v);
         }
         super.readExternal(in, externalName);
        
         switch (v) {
            case 1:
             value = in.readBoolean("value");
             break;
            default:
                throw new UnsupportedVersion(v);
        }
	}

	protected void writeExternal(SerializationOutput out, String externalName) throws IOException {
	    out.writeByteVersion(VERSION);
		super.writeExternal(out, externalName);
		out.writeBoolean(value, "value");		
	}
	
	public boolean booleanValue() {
		return value;
	}
	
	public void setValue(boolean b) {
		value = b;
	}
	
	public void setValue(String value) {
	    // Only "true", in any letter case, gives true; null or any other text gives false.
	    this.value = new Boolean(value).booleanValue();
	}
	
	public String getValue(IBatchContext context){
        // Always "true" or "false"; the context is not used.
        return new Boolean(value).toString();
    }    
	
	
	/**
	 * Compares the given test value to determine if a submission with this test value 
	 *    matches a previous submission with the given test value.
	 * Two boolean field test values match when their values are equal.
	 */	
	public boolean matches(TestValue value) {
	    // Matches only another BooleanFieldTestValue with the same value.
	    if(value instanceof BooleanFieldTestValue) {
            if (this.value == ((BooleanFieldTestValue)value).value) {
                return true;    
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public String toString() {
        // A null context is passed because getValue does not use it.
        return getValue(null);
    }
}
