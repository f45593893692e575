/*
 * Reads a local properties file and applies its entries to application-wide settings: an echo
 * switch, the console progress log, and the team server connection preferences. process loads the
 * file and reads the echo flag first, so that flag decides whether the valid values applied
 * afterwards are logged. Invalid values are logged whether or not echo is on. A missing file, or a
 * failure while opening or reading it, is reported through the logger and no setting is changed.
 */
package webtool.loadtest.app;

import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.PreferenceProvider;
import com.ellelia.preferences.TCMPreferenceProvider;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import webtool.loadtest.sim.view.console.ConsoleProgressLog;

/**
 * Process local settings
 */
public class LocalSettingsProcessor {
    public static final String NL_ECHO = "echo";
    public static final String NL_CONSOLE_LOG = "console.log";
    public static final String NL_TEAM_SERVER_HOST = "team.server.host";
    public static final String NL_TEAM_SERVER_PORT = "team.server.port";
    public static final String NL_TEAM_SERVER_USER = "team.server.user";
    public static final String NL_TEAM_SERVER_PASSWORD = "team.server.password";

    public static final String NL_TRUE = "true";
    public static final String NL_STATE_ENABLE = "enable";

    private final String NL_ECHO_OFFSET = "    ";
    /**
     * Defaults to true, so valid values are logged unless the file turns echo off; the value stays
     * on this instance across later process calls.
     */
    private boolean echo = true;

    public void process(File localSettings) {
        FileInputStream in = null;
        try {
            // 1. The settings file cannot be found, just log it
            if (!localSettings.exists()) {
                // A missing file is not treated as an error: a message with its absolute path is
                // shown and processing stops before any setting is touched.
                AppLogger.showMessage(ResourceBundleManager.getString("found.local.settings.file", new Object[] {localSettings.getAbsolutePath()})); //$NON-NLS-1$
                return;
            }

            // 2. The settings file can be found, start process it
            Properties settingsProps = new Properties();
            in = new FileInputStream(localSettings);
            // Loading finishes before any setting is applied, so a read error leaves every
            // preference as it was.
            settingsProps.load(in);

            // Get app preference provider.
            PreferenceProvider localProvider = AppPreferenceProvider.getProvider();

            // PROCESS: helper properties
            processHelperProperties(settingsProps);

            // The echo flag has already been read from the file at this point, so echo=false
            // suppresses this notice as well.
            if (echo) {
                AppLogger.showMessage(ResourceBundleManager.getString("found.local.settings")); //$NON-NLS-1$
            }

            // PROCESS: console log
            processConsoleLogProperties(settingsProps);

            // PROCESS: Team Server
            processTeamServerProperties(localProvider.getTCMPreferenceProvider(), settingsProps);

        } catch (IOException e) {
            AppLogger.showMessage(ResourceBundleManager.getString("invalid.local.settings.value", new Object[] {localSettings.getAbsolutePath(), e.getMessage()})); //$NON-NLS-1$
        } finally {
            // The stream is null when the file was missing or could not be opened; errors on close
            // are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {

                }
            }

        }
    }

    private void echoValid(String key, String value) {
        if (echo) {
            AppLogger.showMessage(NL_ECHO_OFFSET + key + "=" + value); //$NON-NLS-1$
        }
    }

    /**
     * Unlike echoValid, this ignores the echo flag, so rejected values are always reported.
     */
    private void echoInvalid(String key, String value) {
        AppLogger.showMessage(NL_ECHO_OFFSET + ResourceBundleManager.getString("invalid.local.settings.value", new Object[] {key, value})); //$NON-NLS-1$
    }

    private void processHelperProperties(Properties settingsProps) {
        String echoStr = settingsProps.getProperty(NL_ECHO);
        if (echoStr != null) {
            // Only "true", in any letter case, gives true; any other text, such as "yes", turns
            // echo off.
            echo = Boolean.parseBoolean(echoStr);
        }
    }

    private void processConsoleLogProperties(Properties settingsProps) {
        String log = settingsProps.getProperty(NL_CONSOLE_LOG);
        if (log != null) {
            // "enable" or "true", in any letter case, turns the log on; any other value, such as
            // "off", turns it off and is reported as invalid.
            if (log.equalsIgnoreCase(NL_STATE_ENABLE) || log.equalsIgnoreCase(NL_TRUE)) {
                ConsoleProgressLog.setEnabled(true);
                echoValid(NL_CONSOLE_LOG, log);
            } else {
                ConsoleProgressLog.setEnabled(false);
                echoInvalid(NL_CONSOLE_LOG, log);
            }

        }

    }

    /**
     * Each key that is present switches team server use on, and none of them switches it off;
     * absent keys leave the stored preferences unchanged.
     */
    private void processTeamServerProperties(TCMPreferenceProvider tcmPrefProvider, Properties settingsProps) {
        String host = settingsProps.getProperty(NL_TEAM_SERVER_HOST);
        if (host != null) {
            tcmPrefProvider.setTCMEnabled(true);
            tcmPrefProvider.setTCMServer(host);
            echoValid(NL_TEAM_SERVER_HOST, host);
        }

        int MIN_PORT = 1;
        int MAX_PORT = 65535;
        String portStr = settingsProps.getProperty(NL_TEAM_SERVER_PORT);
        if (portStr != null) {
            try {
                int port = 0;
                port = Integer.parseInt(portStr);
                // Values that parse but fall outside 1 to 65535, such as "0" or "70000", take the
                // same path as non-numeric text, so neither the port nor the enabled flag changes.
                if (port < MIN_PORT || port > MAX_PORT) {
                    throw new NumberFormatException();
                }
                tcmPrefProvider.setTCMEnabled(true);
                tcmPrefProvider.setTCMPort(port);
                echoValid(NL_TEAM_SERVER_PORT, portStr);
            } catch (NumberFormatException e) {
                echoInvalid(NL_TEAM_SERVER_PORT, portStr);
            }
        }

        String user = settingsProps.getProperty(NL_TEAM_SERVER_USER);
        if (user != null) {
            tcmPrefProvider.setTCMEnabled(true);
            tcmPrefProvider.setTCMUser(user);
            echoValid(NL_TEAM_SERVER_USER, user);
        }

        String password = settingsProps.getProperty(NL_TEAM_SERVER_PASSWORD);
        if (password != null) {
            tcmPrefProvider.setTCMEnabled(true);
            tcmPrefProvider.setTCMPassword(password);
            // never echo the password itself
            echoValid(NL_TEAM_SERVER_PASSWORD, "****"); //$NON-NLS-1$
        }
    }
}
