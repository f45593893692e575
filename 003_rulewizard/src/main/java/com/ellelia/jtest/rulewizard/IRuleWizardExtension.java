package com.ellelia.jtest.rulewizard;

import java.util.List;

/**
 * Extensions to the rule wizard must implement this interface.
 */
public interface IRuleWizardExtension {

  /**
   * Returns list of entries to be added to the classpath.
   */
  public List<String> getExtraClassPathEntries();

  /**
   * Returns list of extra JVM arguments.
   */
  public List<String> getExtraJVMArgs();

  /**
   * Returns patched environment of rule wizard application
   * @param env default environment of rule wizard application
   */
  public String[] getPatchedEnvironment(String[] env);

  /**
   * Returns directory of dictionary for stemming purposes.
   */
  public String getDictionaryDirectory();
}
