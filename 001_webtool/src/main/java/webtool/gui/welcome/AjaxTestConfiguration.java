/*
 * A mutable holder for the choices made in the test-generation wizard panels: test kinds,
 * recording browser, start URL list and chosen start URL, browser executable, JUnit class details,
 * and a starting test or insert point. AjaxTestCreationOptionsPanel reads it to set its controls
 * and writes it back in apply. copyConfig lets one holder take on another's entries.
 */
package webtool.gui.welcome;

import com.ellelia.util.BrowserType;

import java.util.Vector;

import webtool.gui.AjaxStartingPoint;
import webtool.test.Test;

/**
 * Stores all from values entered in properties panels.
 * 
 */
public interface AjaxTestConfiguration {

  /**
   * A shared constant; nothing in this interface enforces it on setStartingUrls.
   */
  public static final int MAX_URL_LIST_LEN = 10;
  
  boolean getGenerateReqRespTests();

  boolean getGenerateDOMTests();
  
  boolean getGenerateSecurityTests();

  /**
   * The options panel stores IE only on Windows with the IE button selected, and FIREFOX in every
   * other case.
   */
  BrowserType getRecordWithBrowser();
  
  boolean getAutoGenerateStub();
  
  /**
   * These are the candidate URLs that fill the panel's editable combo. getStartURL holds the
   * single URL that was finally chosen.
   */
  Vector<String> getStartingUrls();

  /**
   * After apply this is never null; it is an empty string when no URL was entered.
   */
  String getStartURL();

  /**
   * May be null. The panel then falls back to the platform Firefox path for its default choice.
   */
  String getBrowserExecutable();

  void setGenerateReqRespTests(boolean generateReqRespTests);
  
  void setGenerateDOMTests(boolean generateDOMTests);
  
  void setGenerateSecurityTests(boolean generateSecurityTests);

  void setAutoGenerateStub(boolean autoGenerateStub);

  void setRecordWithBrowser(BrowserType recordWithBrowser);

  void setStartingUrls(Vector<String> urls);

  void setStartURL(String url);

  /**
   * The panel writes the first entry of its executable list here, or null when that list is empty.
   */
  void setBrowserExecutable(String txt);

  boolean getGenerateJUnitClass();
  
  void setGenerateJUnitClass(boolean generateJUnitClass);
  
  String getJunitClassName();
  
  void setJunitClassName(String junitClassName);
  
  String getJunitClassOutputDir();
  
  void setJunitClassOutputDir(String junitClassOutputDir);
  
  String getJunitClassPackageName();
  
  void setJunitClassPackageName(String junitClassPackageName);
  
  String getStartingReferenceTest();
  
  void setStartingReferenceTest(String startingReferenceTest);
  
  Test getStartingTest();
  
  void setStartingTest(Test test);
  
  boolean isInsertInto();
  
  void setInsertInto(boolean insertInto);
  
  AjaxStartingPoint.Type getStartType();
  
  void setStartType(AjaxStartingPoint.Type type);
  
  /**
   * Make a copy of the entries in config and set them to this.
   * @param config
   */
  public void copyConfig(AjaxTestConfiguration config);
}
