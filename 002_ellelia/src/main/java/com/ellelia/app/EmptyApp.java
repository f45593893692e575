/*
 * A minimal App with no preferences, preferences file, icon or console: those getters return null.
 * clear and releaseLicenseServerLicense do nothing, and getName returns a fixed name. The
 * constructor turns the inherited loggingExceptions flag on.
 */
package com.ellelia.app;

import com.ellelia.gui.Console;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Message;

import java.awt.Image;

public class EmptyApp extends App {

    static final private String NL_BODY = "body";
    static final private String NL_EMPTY_APP = "EmptyApp";
    public EmptyApp() {
        loggingExceptions = true;
    }

    public void clear() {
    }

    public Preferences getPreferences() {
        return null;
    }

    public BaseLocation getPreferencesFile() {
        return null;
    }

    public String getName() {
        return NL_EMPTY_APP;
    }

    public Image getAppIcon() {
        return null;
    }

    public Console getConsole() {
        return null;
    }

    public void post(Message message) {
        // Only the body entry is printed to standard output. If the message has no body, println
        // prints "null".
        Object body = message.lookup(NL_BODY);
        System.out.println(body);
    }

    public void releaseLicenseServerLicense() {
    }
}
