/*
 * Adapts App with several methods left empty or returning null, and adds static setters that turn
 * string arguments into a rule directory, a shared DictionaryServer and a help port. getHome
 * returns the stored rule directory only while _inGetPreferencesFile is set and otherwise defers
 * to App.
 */
package com.ellelia.jtest.rulewizard;

import com.ellelia.app.App;
import com.ellelia.app.Lock;
import com.ellelia.app.Preferences;
import com.ellelia.gui.Console;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Message;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import wizard.node.DictionaryServer;

public class RuleWizardApp extends App
{
  private static String ruleDir = null;

  private static int helpPort = -1;
  
  private boolean _inGetPreferencesFile = false;
  
  public void releaseLicenseServerLicense()
  {
  }

  public String getName()
  {
    return null;
  }

  public String getHome()
  {
    if (_inGetPreferencesFile)
    {
      return ruleDir;
    }
    return super.getHome();
  }

  public Image getAppIcon()
  {
    return null;
  }

  public void lock(Lock theLock)
  {
  }

  public void post(Message message)
  {
  }

  public void unlock()
  {
  }

  public Console getConsole()
  {
    return null;
  }

  public com.ellelia.app.Preferences getPreferences()
  {
    return null;
  }

  public BaseLocation getPreferencesFile()
  {
    return null;
  }
  
  boolean checkPassword()
  {
    return true;
  }

  public static void setDictionaryDirectories(String dictionaryDirectoriesArg)
  {
	  List<String> dictionaryDirectories = new ArrayList<String>();
	  // Empty tokens are skipped, so "a;;b" yields [a, b] and an empty argument yields an empty
	  // list.
	  StringTokenizer strTok = new StringTokenizer(dictionaryDirectoriesArg, ";");
	  while (strTok.hasMoreTokens())
	  {
		  dictionaryDirectories.add(strTok.nextToken());
	  }
	  DictionaryServer server = new DictionaryServer(dictionaryDirectories);
	  DictionaryServer.setDictionaryServer(server);
  }
  
  public static void setRuleDir(String ruledir)
  {
    String fileSeparator = System.getProperty("file.separator");
    // The platform separator is appended only when missing, so on Unix "rules" becomes "rules/"
    // and "rules/" is kept unchanged.
    if (ruledir.endsWith(fileSeparator))
	  {
      ruleDir = ruledir;
	  }
    else
    {
      ruleDir = ruledir + fileSeparator;
    }
  }

  public void clear()
  {
  }

  static void setHelpPort(String port)
  {
    try
    {
      // For a non-numeric value the exception is logged and helpPort keeps its previous value,
      // initially -1.
      helpPort = Integer.parseInt(port);
    }
    catch (NumberFormatException nfe)
    {
      AppLogger.logException(nfe);
    }
  }
}
