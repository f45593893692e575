/*
 * Holds a run-headless flag, false on construction, which can follow a DefaultCustomHeadlessOption
 * returned by getParentDefaultCustomObject() when the inherited useDefault flag is set. When no
 * matching parent exists, getValue falls back to the local flag even while inheriting.
 * Serialization writes a version byte, the superclass state and the flag.
 */
package webtool.tool;

import com.ellelia.util.Branch;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class DefaultCustomHeadlessOption extends DefaultCustomObject {
	// members	*****************************************************************
	private static final int VERSION = 1;
  
  /**
   * Named values for the flag: HEADLESS is true and VISIBLE is false. They are public and not
   * final, so DEFAULT_RUN_HEADLESS takes whatever VISIBLE holds at class initialization.
   */
  public static boolean HEADLESS = true;
  public static boolean VISIBLE = false;
  private static final boolean DEFAULT_RUN_HEADLESS = VISIBLE;

	private boolean runHeadless;

	// Creation ********************************************************************
	public DefaultCustomHeadlessOption() {
    runHeadless = DEFAULT_RUN_HEADLESS;
	}

	public DefaultCustomHeadlessOption(boolean useDefault, Branch b) {
		super(useDefault, b);
    runHeadless = DEFAULT_RUN_HEADLESS;
  }

	// Properties *******************************************************************

	public boolean getValue() {
  	// With useDefault set but no matching parent, control drops through to the local field.
  	if(useDefault){
      DefaultCustomObject obj = getParentDefaultCustomObject();
      if (obj instanceof DefaultCustomHeadlessOption)
        return ((DefaultCustomHeadlessOption) obj).getValue();		
  	}
  	return runHeadless;		
	}

	/**
	 * @param run
	 *            The runHeadless to set.
	 */
	public void setValue(boolean run) {
    runHeadless = run;
	}

  /** @return Default value of runHeadless */
  public boolean getDefaultValue() {
    // Ignores useDefault and always asks the parent first, so it reports what this object would
    // show if it inherited.
    DefaultCustomObject obj = getParentDefaultCustomObject();
    if (obj instanceof DefaultCustomHeadlessOption)
      return ((DefaultCustomHeadlessOption) obj).getValue();			

    return runHeadless;
  }

	// IO *******************************************************************************
	protected void readExternal( SerializationInput si) throws IOException, ClassNotFoundException {

		int version = si.readByteVersion();
		if (version > VERSION || version < VERSION)
			throw new UnsupportedVersion(version);

		super.readExternal(si);

		switch ( version) {
		  case 1:
    		// Uses the same default value as the write side, so both must change together.
    		runHeadless = si.readBoolean("runHeadless", DEFAULT_RUN_HEADLESS);
        break;
		  default:
  		  throw new UnsupportedVersion(version);
		}
	}

	protected void writeExternal( SerializationOutput so) throws IOException {
		so.writeByteVersion(VERSION);

		super.writeExternal(so);
    
    so.writeBoolean(runHeadless, "runHeadless", DEFAULT_RUN_HEADLESS);
	}

}
