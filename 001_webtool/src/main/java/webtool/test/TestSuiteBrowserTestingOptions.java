/*
 * Holds a test suite's browser settings (browser type and headless flag), its login options and an
 * older wait-time setting, and reads and writes them in a versioned binary form. Writing goes
 * through writeOn, which wraps writeExternal in an outer envelope holding a class name. readFrom
 * reverses this by building the named class reflectively and then calling readExternal, which
 * still accepts all thirteen field layouts. Browser type and timeout settings can be inherited, so
 * getRuntimeDefaultCustomBrowserType and getTimeoutSettingsOwner walk up the parent test suites to
 * find the suite whose settings apply.
 */
package webtool.test;

import com.ellelia.gui.ApplyableBooleanConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.BrowserType;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.tool.DefaultCustomBrowserType;
import webtool.tool.DefaultCustomHeadlessOption;
import webtool.tool.DefaultCustomStubOption;

public class TestSuiteBrowserTestingOptions implements Branch {
  private static final int VERSION = 13;

  private DefaultCustomBrowserType browserType;
  private DefaultCustomHeadlessOption headless;

  private InheritingAuthentication loginOptions;
  /**
   * Transient, so writeExternal never writes it. It is filled only from streams older than version
   * 12, or lazily by getSerializedWaitTime.
   */
  private transient WaitTime serializedWaitTime;

  /**
   * Not serialized. The one-argument constructor sets it, and so does readFrom before readExternal
   * runs, because readExternal passes it to the nested readers.
   */
  private transient Branch parentBranch;

  /**
   * Leaves browserType and headless null. readFrom instantiates through this constructor and
   * relies on readExternal to fill both fields.
   */
  public TestSuiteBrowserTestingOptions() {
  }

  public TestSuiteBrowserTestingOptions(Branch parent) {
    this.browserType = new DefaultCustomBrowserType(true, this);
    this.headless = new DefaultCustomHeadlessOption(true, this);
    this.parentBranch = parent;
  }

  public DefaultCustomBrowserType getDefaultCustomBrowserType() {
    return this.browserType;
  }

  /**
   * Starting at the owning suite, climbs parent suites while each one inherits browser settings
   * and returns the first non-inheriting suite's browser type. If the climb runs past the top
   * suite, or the parent is not a TestSuite, this object's own browser type is returned.
   */
  public DefaultCustomBrowserType getRuntimeDefaultCustomBrowserType() {
    if (this.parentBranch instanceof TestSuite) {
      TestSuite suite;
      for (suite = (TestSuite)this.parentBranch; inheritsBrowserSettings(suite); suite = suite.getParentTestSuite()) ;
      if (suite != null)
        return suite.getBrowserTestingOptions().browserType; 
    } 
    return this.browserType;
  }

  /**
   * A suite inherits when it belongs to a run-all group or BranchUtil finds a TestSuiteReference
   * for it. Null returns false, which ends the upward walk in getRuntimeDefaultCustomBrowserType.
   */
  private boolean inheritsBrowserSettings(TestSuite suite) {
    if (suite == null || (!suite.isChildOfRunAllGroup() && BranchUtil.getBranch(suite, TestSuiteReference.class) == null))
      return false; 
    return true;
  }

  public BrowserType getBrowserType() {
    return this.browserType.getValue();
  }

  public void setBrowserType(BrowserType type) {
    this.browserType.setValue(type);
  }

  public DefaultCustomHeadlessOption getDefaultCustomHeadlessOption() {
    return this.headless;
  }
  
  public void setRunHeadless(boolean value) {
    this.headless.setValue(value);
  }

  /**
   * Returns the field whose class matches exactly, and null for any other class.
   */
  public DefaultCustomObject getDefaultCustomObject(Class<?> theClass) {
    DefaultCustomObject ret = null;
    if (DefaultCustomBrowserType.class.equals(theClass)) {
      ret = this.browserType;
    } else if (DefaultCustomHeadlessOption.class.equals(theClass)) {
      ret = this.headless;
    } 
    return ret;
  }

  public Branch getParentBranch() {
    return this.parentBranch;
  }
  
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    byte version = in.readByteVersion();
    if (version < 1 || version > 13)
      throw new UnsupportedVersion(version); 
    // Cases fall through so that each version reads all fields it contains
    switch (version) {
      case 13:
      case 12:
      case 11:
        if (version < 12)
          DefaultCustomObject.readFrom(in, this.parentBranch); 
      case 10:
        if (version < 12)
          this.serializedWaitTime = WaitTime.readFrom(in); 
      case 9:
        this.loginOptions = InheritingAuthentication.readFrom(in);
      case 8:
        if (version < 13)
          in.readBoolean("useOwnStaticAnalysisOptions"); 
      case 7:
        if (version < 10) {
          int requestWaitTime = in.readInt("requestWaitTime");
          this.serializedWaitTime = new WaitTime();
          this.serializedWaitTime.setRequestWaitTime(requestWaitTime);
        } 
      case 6:
        if (version < 13) {
          FunctionalTestStaticAnalysisOptions.readFrom(in, this.parentBranch);
          FunctionalTestStaticAnalysisOptions.readFrom(in, this.parentBranch);
        } 
      case 5:
      case 4:
        if (version == 4)
          DefaultCustomStubOption.readFrom(in, this.parentBranch); 
      case 3:
        this.headless = (DefaultCustomHeadlessOption)DefaultCustomHeadlessOption.readFrom(in, this.parentBranch);
      case 2:
        if (version == 2) {
          // Version 2 stored the headless flag as a generic boolean configuration, so its value is
          // carried into a new headless option.
          ApplyableBooleanConfiguration abc = (ApplyableBooleanConfiguration)(Object)ApplyableBooleanConfiguration.readFrom(in, this.parentBranch);
          boolean previouslyHeadless = abc.getValue();
          this.headless = new DefaultCustomHeadlessOption(!previouslyHeadless, this.parentBranch);
          this.headless.setValue(previouslyHeadless);
        } 
      case 1:
        break;
      default:
        throw new UnsupportedVersion(version);
    } 
    // Every version ends with the browser type, matching the last field written by writeExternal.
    this.browserType = (DefaultCustomBrowserType)DefaultCustomObject.readFrom(in, this.parentBranch);
    if (version < 2)
      this.headless = new DefaultCustomHeadlessOption(true, this.parentBranch); 
  }
  
  protected void writeExternal(SerializationOutput out) throws IOException {
    // Field order must match case 13 of readExternal: login options, headless, then browser type.
    out.writeByteVersion(13);
    // The getter creates empty login options if none were set, so a login block is always written.
    getLoginOptions().writeOn(out);
    this.headless.writeOn(out);
    this.browserType.writeOn(out);
  }
  
  public static TestSuiteBrowserTestingOptions readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
    // Envelope version 1 and the class name come before the fields. This mirrors writeOn, and any
    // other envelope version is rejected.
    in.startClass();
    int v = in.readByteVersion();
    if (v != 1)
      throw new UnsupportedVersion(v); 
    String className = in.readClassName();
    TestSuiteBrowserTestingOptions options = null;
    try {
      Class<?> theClass = Class.forName(className);
      options = (TestSuiteBrowserTestingOptions)theClass.newInstance();
    } catch (InstantiationException e) {
      throw new IOException(e);
    } catch (IllegalAccessException e) {
      throw new IOException(e);
    } 
    options.parentBranch = parent;
    options.readExternal(in);
    in.endClass();
    return options;
  }
  
  public final void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeByteVersion(1);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  /**
   * True only when the owner is a TestSuite with no parent suite.
   */
  public boolean isOwnedByRootTestSuite() {
    if (this.parentBranch instanceof TestSuite && ((TestSuite)this.parentBranch)
      .getParentTestSuite() == null)
      return true; 
    return false;
  }

  public InheritingAuthentication getLoginOptions() {
    if (this.loginOptions == null)
      this.loginOptions = new InheritingAuthentication(); 
    return this.loginOptions;
  }
  
  public WaitTime getSerializedWaitTime() {
    if (this.serializedWaitTime == null)
      this.serializedWaitTime = new WaitTime(); 
    return this.serializedWaitTime;
  }
  
  /**
   * Finds the first suite, from the nearest one upward, whose wait time does not inherit. A
   * ToolTest starts at its parent suite, and a TestSuite starts at itself. For example, with
   * ToolTest T in suite B under root A, where B inherits and A does not, A's options are returned.
   * If A also inherited, the loop stops at A with suite null and still returns A's options. Null
   * is returned when no Test or suite is found.
   */
  public static TestSuiteBrowserTestingOptions getTimeoutSettingsOwner(Branch parentBranch) {
    TestSuiteBrowserTestingOptions options = null;
    TestSuite suite = null;
    while (parentBranch != null && !(parentBranch instanceof Test))
      parentBranch = parentBranch.getParentBranch(); 
    if (parentBranch instanceof ToolTest) {
      ToolTest test = (ToolTest)parentBranch;
      suite = test.getParentTestSuite();
    } else if (parentBranch instanceof TestSuite) {
      suite = (TestSuite)parentBranch;
    } 
    if (suite != null) {
      for (options = suite.getBrowserTestingOptions(); options
        .getSerializedWaitTime().isInheritingSettings(); options = suite.getBrowserTestingOptions()) {
        suite = suite.getParentTestSuite();
        if (suite == null)
          break; 
      } 
    } 
    if (options != null && options.getSerializedWaitTime().isInheritingSettings() && suite != null)
      options = null; 
    return options;
  }
}
