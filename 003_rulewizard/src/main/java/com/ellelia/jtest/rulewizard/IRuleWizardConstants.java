package com.ellelia.jtest.rulewizard;

/**
 * This interface contains constants which are used by RuleWizardApp.
 */
public interface IRuleWizardConstants {

  /** Parameter with the path to rule files. */
  public static final String PARAM_RULE_DIR = "-ruledir";

  /** Parameter with port number for help window. */
  public static final String PARAM_HELP_PORT = "-helpport";

  /** Parameter with list of semicolon delimited directories of dictionaries. */
  public static final String PARAM_DICTIONARY_DIRECTORIES = "-dictionaryDirectories";
}
