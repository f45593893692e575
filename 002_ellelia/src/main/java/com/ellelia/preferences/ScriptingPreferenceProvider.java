/*
 * Declares paired getters and setters for the Java home, javac path, Python home and path, and the
 * JavaScript and Jython template strings.
 */
package com.ellelia.preferences;

/**
 * The settings for scripting languages.
 */
public interface ScriptingPreferenceProvider
{
  String getJavaHome();
  void setJavaHome(String arg);
  String getJavaScriptTemplate();
  void setJavaScriptTemplate(String template);
  String getJavacPath();
  void setJavacPath(String arg);
  String getJythonTemplate();
  void setJythonTemplate(String template);
  String getPythonHome();
  void setPythonHome(String home);
  String getPythonPath();
  void setPythonPath(String path);
}
