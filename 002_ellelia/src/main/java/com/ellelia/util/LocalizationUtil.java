package com.ellelia.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides support for querying properties from a resource bundle.
 *
 * <p>The LocalizationUtil is most often used to gather localized strings from a
 * resource bundle the user provides, optionally filling in placeholders
 * with dynamically provided data.
 */

public class LocalizationUtil
{
  /**
   * Loads a String object from a resource bundle.
   * Wraps getString() to do error checking and handling.
   *
   * @param key          the key identifying the String to retrieve.
   * @param bundle       the ResourceBundle containing the desired String.
   * @param bundleName   the name of the resource bundle (just for messages)
   */
  public static String get (String key, ResourceBundle bundle, String bundleName)
  {
    return get(key, bundle, bundleName, true);
  }

  /**
   * Loads a String object from a resource bundle.
   * Wraps getString() to do error checking and handling.
   *
   * @param key          the key identifying the String to retrieve.
   * @param bundle       the ResourceBundle containing the desired String.
   * @param bundleName   the name of the resource bundle (just for messages)
   * @param log          whether a missing key is logged
   */
  public static String get (String key,
                                ResourceBundle bundle,
                                String bundleName,
                                boolean log)
  {
    // A null key or bundle gives null without logging anything.
    if ((key == null) || (bundle == null)) return null;
    String message;
    try
    {
        message = bundle.getString(key);
    }
    catch (MissingResourceException e)
    {
      // The log flag only controls logging; a missing key returns null either way.
      if (log) AppLogger.logException(e);
      return null;
    }

    // strip the mnemonic suffix from the message
    String NL_NMEMONIC = "#mnemonic="; //$NON-NLS-1$
    // Only the text before the first "#mnemonic=" is kept. For example, "Save#mnemonic=S" becomes
    // "Save".
    int comment = message.indexOf(NL_NMEMONIC);
    if (comment != -1) message = message.substring(0, comment);
    return message;
  }

  /**
   * Loads a string from a resource bundle and apply a list of dynamically
   * provided String objects in proper placeholders.
   *
   * @param key          the key identifying the String to retrieve.
   * @param data         the dynamic data
   * @param bundle       a resource bundle that contains that key.
   * @param bundleName   the name of the resource bundle (just for messages)
   */
   public static String get (String key,
                             Object [] data,
                             ResourceBundle bundle,
                             String bundleName)
   {
     return get(key, data, bundle, bundleName, true);
   }

  /**
   * Loads a string from a resource bundle and apply a list of dynamically
   * provided String objects in proper placeholders.
   *
   * @param key          the key identifying the String to retrieve.
   * @param data         the dynamic data
   * @param bundle       a resource bundle that contains that key.
   * @param bundleName   the name of the resource bundle (just for messages)
   * @param log          whether a missing key is logged
   */
   public static String get (String key,
                             Object [] data,
                             ResourceBundle bundle,
                             String bundleName,
                             boolean log)
   {
     String message = get(key, bundle, bundleName, log);

     // A missing key returns null before data is checked.
     if (message == null)
      {
        return null;
      }

      // With null data the unformatted message is returned, so callers still get text.
      if ( data == null )
      {
        String NL_THIS_KEY_RECIEVED = "**This key recieved bad arguments"; //$NON-NLS-1$
        AppLogger.firewall(NL_THIS_KEY_RECIEVED + key);
        return message;  // partly successful, at least give back base message
      }

     // apply the substitution strings
      if (data.length > 0)
      {
        MessageFormat formatter = new MessageFormat("");
        try
        {
          // An invalid pattern makes applyPattern throw; the exception is logged and the
          // unformatted message is returned.
          formatter.applyPattern(message);
          message = formatter.format(data);
        }
        catch (IllegalArgumentException e)
        {
          AppLogger.logException(e);
          return message;
        }
      }

      return message;
    }
}
