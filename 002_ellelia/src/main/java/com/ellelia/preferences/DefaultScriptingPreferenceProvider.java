package com.ellelia.preferences;

/**
 * The 'Scripting' default impl. You are not expected to extend this class.
 * 
 * (Implementation note: Add new lines to the file in alphabetical order by
 * method name, please.)
 */

public class DefaultScriptingPreferenceProvider implements ScriptingPreferenceProvider
{

  /**
   * Setters in this class discard their argument, and the getters return fixed values.
   */
  public void setJavacPath(String arg)
  {
  }

  /**
   * Path getters return an empty string while template getters return null, so callers must handle
   * both.
   */
  public String getJavacPath()
  {
    return "";
  }
  
  public void setJavaHome(String arg)
  {
  }

  public String getJavaHome()
  {
    return "";
  }

  /**
   * @return String
   */
  
  public String getJavaScriptTemplate()
  {
    return null;
  }

  /**
   * No effect.
   */
  
  public void setJavaScriptTemplate(String template)
  {
  }

  /**
   * @return String
   */
  
  public String getPythonHome()
  {
    return "";
  }

  /**
   * No effect.
   */
  
  public void setPythonHome(String home)
  {
  }

  /**
   * @return String
   */
  
  public String getPythonPath()
  {
    return "";
  }

  /**
   * No effect.
   */
  public void setPythonPath(String path)
  {
  }

  public String getJythonTemplate()
  {
    return null;
  }
  
  public void setJythonTemplate(String template)
  {
  }


}
