/*
 * Creates, replaces or removes the registered TCMClient feature according to the TCM preferences.
 * refreshTCM reads the enabled flag directly, while refreshTCMAsynch hands a callback to
 * checkTCMEnabled and takes the flag from the notification argument; both paths end in
 * doRefreshTCM.
 */
package com.ellelia.tcm;

import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.TCMPreferenceProvider;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class TCMUtil
{
  public static void refreshTCM(boolean forceReset) throws IOException
  {
    final TCMPreferenceProvider tcmPrefs = AppPreferenceProvider.getTCMPreferenceProvider();

    doRefreshTCM(tcmPrefs, forceReset, tcmPrefs.isTCMEnabled());
  }

  public static void refreshTCMAsynch(final boolean forceReset)
  {
    final TCMPreferenceProvider tcmPrefs = AppPreferenceProvider.getTCMPreferenceProvider();

    Observer callBack = new Observer()
    {
      public void update(Observable o, Object arg)
      {
        try
        {
          // The argument is read through its string form, so a Boolean true or the text "true" in
          // any letter case enables TCM, and null or anything else counts as disabled.
          doRefreshTCM(tcmPrefs, forceReset, Boolean.parseBoolean(String.valueOf(arg)));
        }
        catch (IOException e)
        {
          // Failures here only reach the log, since the observer cannot throw checked exceptions.
          Logger.getLogger().warn(e);
        }
      }
    };

    tcmPrefs.checkTCMEnabled(callBack);
  }

  private static void doRefreshTCM(final TCMPreferenceProvider tcmPrefs, final boolean forceReset,
      boolean isTCMEnabled) throws IOException
  {
    Object currentClient = AppFeatureProvider.getAppFeature(TCMClient.class);

    Logger.getLogger().debug("refreshing TCM client: " + isTCMEnabled);

    if (isTCMEnabled)
    {
      // An existing client is kept unless forceReset is set.
      if (currentClient == null || forceReset)
      {
        // Register a new Team Configuration Manager client
        TCMClient newClient = new TCMClient();
        newClient.setHost(tcmPrefs.getTCMServer());
        newClient.setPort(tcmPrefs.getTCMPort());
        final String user = tcmPrefs.getTCMUser();
        if (user != null && user.length() > 0)
        {
          newClient.setUser(user);
        }
        final String password = tcmPrefs.getTCMPassword();
        if (password != null && password.length() > 0)
        {
          try
          {
            newClient.setPassword(password);
          }
          catch (IOException e)
          {
            Logger.getLogger().warn(e);
            // The original exception is logged and replaced by one carrying a user-facing message,
            // which aborts the refresh before any connection test.
            throw new IOException(TCMConstants.get("could.not.set.password.for.the.tcm.connection"));
          }
        }

        boolean success = newClient.testConnection();
        Logger.getLogger().debug("TCM client success: " + success);
        // The old client is swapped out only after the new one connects, so a failed test leaves
        // the current client registered.
        if (success)
        {
          AppFeatureProvider.removeAppFeature(currentClient);
          AppFeatureProvider.addAppFeature(newClient);
        }
        else
        {
          AppLogger.showMessage(TCMConstants.get("cannot.connect.to.tcm"));
        }
      }
    }
    else
    {
      // Disabling TCM unregisters whatever client is current, without testing or building a new
      // one.
      AppFeatureProvider.removeAppFeature(currentClient);
    }
  }

}
