package webtool.browsercontroller.firefox;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import webtool.util.WebtoolCommonUtil;

/**
 * Edits the preferences file line by line; each entry it writes has the form user_pref("name",
 * value); on its own line.
 */
public class MozillaPreferencesUtil {
  // Firefox nodes:
  private static final String NL_NETWORK_PROXY_TYPE = "network.proxy.type";   // Proxy strategy node     //$NON-NLS-1$
  private static final String NL_NETWORK_PROXY_HTTP = "network.proxy.http";   // HTTP server             //$NON-NLS-1$
  private static final String NL_NETWORK_PROXY_HTTP_PORT = "network.proxy.http_port"; // HTTP server port        //$NON-NLS-1$
  private static final String NL_NETWORK_PROXY_SSL = "network.proxy.ssl";     // SSL server              //$NON-NLS-1$
  private static final String NL_NETWORK_PROXY_SSL_PORT = "network.proxy.ssl_port"; // SSL server port         //$NON-NLS-1$
  private static final String NL_NETWORK_PROXY_FTP = "network.proxy.ftp";     // FTP server              //$NON-NLS-1$
  private static final String NL_NETWORK_PROXY_FTP_PORT = "network.proxy.ftp_port"; // FTP server port         //$NON-NLS-1$
  private static final String NL_GENERAL_USERAGENT_OVERRIDE = "general.useragent.override";               //$NON-NLS-1$
  private static final String NL_LAST_APP_VERSION = "extensions.lastAppVersion";

  // Firefox preferences file nodes:
  private static final String NL_USER_PREF                  = "user_pref";                                //$NON-NLS-1$

  /**
   * Removes all proxy settings.
   *
   * <P>Removes the Firefox preferences:
   * <UL>
   * <LI>network.proxy.type</LI>
   * <LI>network.proxy.http</LI>
   * <LI>network.proxy.http_port</LI>
   * <LI>network.proxy.ssl</LI>
   * <LI>network.proxy.ssl_port</LI>
   * <LI>network.proxy.ftp</LI>
   * <LI>network.proxy.ftp_port</LI>
   * </UL>
   * </P>
   *
   * @param prefsFile The Firefox preferences file.
   */
  public static void removeAllProxySettings(File prefsFile) {
    // Names only; the value stays null because removal never writes a value.
    MozillaPreference[] prefsToRemove = new MozillaPreference[] { //
      new MozillaPreference(NL_NETWORK_PROXY_FTP), //
        new MozillaPreference(NL_NETWORK_PROXY_FTP_PORT), //
        new MozillaPreference(NL_NETWORK_PROXY_HTTP), //
        new MozillaPreference(NL_NETWORK_PROXY_HTTP_PORT), //
        new MozillaPreference(NL_NETWORK_PROXY_SSL), //
        new MozillaPreference(NL_NETWORK_PROXY_SSL_PORT), //
        new MozillaPreference(NL_NETWORK_PROXY_TYPE), //
    };

    rewritePrefsFile(prefsFile, prefsToRemove, true);
  }

  /**
   * Sets the <code>extensions.lastAppVersion</code> preference.
   *
   * @param version The major revision/version of Firefox.
   * @param prefsFile The Firefox preferences file to update.
   */
  public static void updateLastFirefoxVersion(File prefsFile, String version) {
    MozillaPreference[] updatedPref = new MozillaPreference[] { //
      new MozillaPreference(NL_LAST_APP_VERSION, "\"" + version + "\"") //$NON-NLS-1$ //$NON-NLS-2$
    };
    addOrReplacePrefs(prefsFile, updatedPref);
  }

  /**
   * Utility method used to properly rewrite all the <code>network.proxy.&lt;protocol&gt;_port</code>
   * preferences.
   *
   * @param port       The proxy port to record through.
   * @param prefsFile  The Mozilla preferences file to rewrite.
   */
  public static void rewriteProxyPortSettings(int port, File prefsFile) {
    // For example port 8080 becomes "8080" and is written unquoted as a numeric preference.
    String portString = String.valueOf(port);

    MozillaPreference[] updatedPrefs = new MozillaPreference[] { //
      new MozillaPreference(NL_NETWORK_PROXY_FTP_PORT, portString), //
        new MozillaPreference(NL_NETWORK_PROXY_HTTP_PORT, portString), //
        new MozillaPreference(NL_NETWORK_PROXY_SSL_PORT, portString), //
    };

    addOrReplacePrefs(prefsFile, updatedPrefs);
  }

  /**
   * Add the <code>general.useragent.override</code> preference to the Mozilla preferences file.
   *
   * @param userAgentOverride  String representing the User-Agent override to use
   * during recording.
   *
   * @param prefsFile The Mozilla preferences file to update.
   */
  public static void updateUserAgentOverride(String userAgentOverride, File prefsFile) {
    MozillaPreference[] updatedPref = new MozillaPreference[] { //
      new MozillaPreference(NL_GENERAL_USERAGENT_OVERRIDE, "\"" + userAgentOverride + "\"") //$NON-NLS-1$ //$NON-NLS-2$
    };

    addOrReplacePrefs(prefsFile, updatedPref);
  }

  /**
   * Rewrite the Mozilla preferences to not include the
   * <code>general.useragent.override</code> preference.
   *
   * @param prefsFile The Mozilla preferences file to update.
   */
  public static void removeUserAgentOverride(File prefsFile) {
    MozillaPreference[] prefToRemove = new MozillaPreference[] { //
      new MozillaPreference(NL_GENERAL_USERAGENT_OVERRIDE) //
    };

    rewritePrefsFile(prefsFile, prefToRemove, true);
  }

  /*
   * Adds or replaces the given pairs of name/values into
   * the preferences file.
   */
  private static void addOrReplacePrefs(File file, MozillaPreference[] prefs) {
    rewritePrefsFile(file, prefs, false);
  }

  /*
   * Rewrites the preferences file with the given preferences pairs.
   */
  private static void rewritePrefsFile(File file, MozillaPreference[] prefs, boolean removePrefs) {
    // A missing file is never created; the requested change is dropped with only a warning.
    if (file.exists()) {
      FileWriter fw = null;
      try {
        List<MozillaPreference> rewrittenPrefs = new ArrayList<MozillaPreference>();
        // The whole file is read before FileWriter truncates it; reversing these two steps would
        // lose the contents.
        String contents = WebtoolCommonUtil.getContents(file);

        // Open it for writing:
        fw = new FileWriter(file);

        // Tokenizing on \n drops empty lines, so blank lines disappear on rewrite; a \r before \n
        // stays part of the line.
        StringTokenizer tok = new StringTokenizer(contents, "\n"); //$NON-NLS-1$

        while (tok.hasMoreTokens()) {
          String line = tok.nextToken();
          MozillaPreference match = getMatchingPreference(line, prefs);

          // A matching line is replaced by a freshly built entry, or dropped when removing. If a
          // name appears on several lines, each one is replaced.
          if (match != null) {
            if (!removePrefs) {
              fw.write(getPreferencesString(match));
              rewrittenPrefs.add(match);
            }
          }
          else {
            // If no match, rewrite the line as it was:
            fw.write(line + "\n"); //$NON-NLS-1$
          }
        }

        // Add in any preferences not rewritten yet:
        if (!removePrefs) {
          for (int i = 0; i < prefs.length; i++) {
            // contains compares by identity, as MozillaPreference has no equals; this works
            // because every match is taken from the same prefs array.
            if (!rewrittenPrefs.contains(prefs[i])) {
              fw.write(getPreferencesString(prefs[i]));
            }
          }
        }
      }
      catch (IOException e) {
        Logger.getLogger().warnTrace(e);
      }
      finally {
        try {
          if (fw != null) {
            fw.close();
          }
        }
        catch (IOException ignore) {
        }
      }
    }
    else {
      Logger.getLogger().warn("No preference file to rewrite"); //$NON-NLS-1$
    }
  }

  /**
   * @param prefsFileLine A line of the preferences file.
   * @param prefs The preferences to look for.
   * @return the first preference whose name appears in the line, or null.
   */
  private static MozillaPreference getMatchingPreference(String prefsFileLine,
      MozillaPreference[] prefs) {
    for (int i = 0; i < prefs.length; i++) {
      // Matching on the name followed by a quote and comma keeps network.proxy.http from matching
      // the line user_pref("network.proxy.http_port", 8080);, which has http_port", rather than
      // http",.
      if (prefsFileLine.indexOf(prefs[i].getName() + "\",") > -1) { //$NON-NLS-1$
        return prefs[i];
      }
    }

    return null;
  }

  /**
   * @param pref
   * @return a Mozilla preference entry line.
   */
  private static String getPreferencesString(MozillaPreference pref) {
    // For example, name network.proxy.http_port with value 8080 gives
    // user_pref("network.proxy.http_port", 8080); followed by a newline.
    return NL_USER_PREF + "(\"" + pref.getName() + "\", " + pref.getValue() + ");\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  /*
   * The name/value pair of a Mozilla preference entry.
   */
  private static class MozillaPreference {
    private String name;
    private String value;

    public MozillaPreference(String name) {
      this.name = name;
    }

    public MozillaPreference(String name, String value) {
      this.name = name;
      this.value = value;
    }

    public String getName() {
      return name;
    }

    public String getValue() {
      return value;
    }
  }
}
