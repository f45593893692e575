/*
 * A test suite grouping either setup or teardown tests, chosen by the flag given at construction.
 * Its display name is the matching localized label rather than the empty name passed to the
 * superclass. Both serialization methods throw IOException, so such a suite is never written or
 * read through externalization.
 */
package webtool.test;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

import webtool.app.WebtoolConstants;

public class SetupTeardownSuite extends TestSuite {
  
  public static final String SETUP_INDEX = "$$SetupIndex&&";
  public static final String TEARDOWN_INDEX = "$$TeardownIndex&&";
  
  private static final String SETUP_LABEL = WebtoolConstants.get("set.up.tests");
  private static final String TEARDOWN_LABEL = WebtoolConstants.get("tear.down.tests");
  
  private boolean _isSetup = false;
  
  public SetupTeardownSuite(boolean isSetup, TestSuite suite) {
    // The stored name is empty; getDisplayName supplies the visible label instead.
    super("", suite);
    _isSetup = isSetup;
  }
  
  public boolean isSetup()
  {
    return _isSetup;
  }
  
  public String getDisplayName() 
  {
    String displayName = "";
    if (_isSetup) {
      displayName = SETUP_LABEL;
    } else {
      displayName = TEARDOWN_LABEL;
    }
    
    return displayName;
  }
  
  /**
   * Always throws, so any suite holding this object fails to deserialize rather than restoring it.
   */
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    throw new IOException("Invalid attempt to deserialize " + SetupTeardownSuite.class.getName());
  }
  
  public void writeExternal(SerializationOutput out) throws IOException {
    throw new IOException("Invalid attempt to serialize " + SetupTeardownSuite.class.getName());
  }
    
}
