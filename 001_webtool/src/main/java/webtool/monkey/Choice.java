/*
 * Bundles a user choice with the browser container it was found in and the MonkeyItem it came
 * from, so a session can later act on it.
 */
package webtool.monkey;

import webtool.browser.BrowserContainer;

/**
 * This object contains the information to identify and handle user choices.
 */

public class Choice {

    MonkeyItem source;
    BrowserContainer window;
    MonkeyChoice choice;

    Choice(MonkeyItem source, BrowserContainer window, MonkeyChoice choice) {
        this.source = source;
        this.window = window;
        this.choice = choice;
    }

    public void setSource(MonkeyItem source) {
        this.source = source;
    }

    public String toString() {
        String windowName = null;
        if (window != null) {
            windowName = window.getName();
        }
        // With no window the prefix reads "null: ", as string concatenation renders a null
        // reference that way.
        return windowName + ": " + choice.toString();
    }

}
