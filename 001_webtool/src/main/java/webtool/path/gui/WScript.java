package webtool.path.gui;

import FESI.Data.ESObject;

import webtool.app.WebtoolConstants;
import webtool.browser.BrowserContainer;
import webtool.ecmascript.interpret.Behavior;
import webtool.html.EventScript;
import webtool.html.Script;
import webtool.path.AuxScript;

/**
 * Wrapper to include window information in script
 */
public class WScript {
  private static final String STR_CANNOT_CHANGE_BEHAVIORS = WebtoolConstants
      .get("cannot.change.behaviors");

  private BrowserContainer win;

  private Script script;

  private Behavior behavior;

  boolean verbose;

  /**
   * Constuct a new wrapper
   * @param window the associated browser
   * @param script the wrapped script
   * @param verbose whether to show verbose information
   */
  public WScript(BrowserContainer window, Script script, boolean verbose) {
    this.win = window;
    this.script = script;
    this.verbose = verbose;
  }

  /**
   * Each constructor sets only one of script or behavior. The methods below dereference behavior
   * whenever script is null.
   */
  public WScript(BrowserContainer window, Behavior behavior, boolean verbose) {
    this.win = window;
    this.behavior = behavior;
    this.verbose = verbose;
  }

  /**
   * Return String representation of script and associated window
   * @return script descriptor
   */
  public String toString() {
    if (script != null) {
      if (verbose) {
        return win + ": " + script;
      } else {
        // A null cause marks a user script, so it gets the AuxScript.userScript prefix. isCustom
        // uses the same test.
        if (script.getCause() == null) {
          return AuxScript.userScript + " " + script.toString();
        }
        return script.toString();
      }
    } else {
      if (verbose) {
        return win + ": " + behavior;
      } else {
        return behavior.toString();
      }
    }
  }

  /**
   * <code>true</code> if the cause for the script is a custom action or
   * else the cause is a behavior
   * @return is this a custom cause
   */
  public boolean isCustom() {
    if (script != null && script.getCause() == null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Replace the script with the specified code
   * @param text the new script text
   */
  public void setScript(String text) {
    if (script != null) {
      script.setScript(text);
    } else {
      // Behaviors cannot be edited; only a wrapped script accepts new text.
      throw new IllegalArgumentException(STR_CANNOT_CHANGE_BEHAVIORS);
    }
  }

  /**
   * Return the window
   * @return the browser in which this script is executed
   */
  public BrowserContainer getWindow() {
    return win;
  }

  public void setWindow(BrowserContainer window) {
    win = window;
  }

  /**
   * Get cause
   * @return The cause for the creation of the script
   */
  public String getCause() {
    if (script != null) {
      return script.getCause();
    } else {
      return behavior.getCause();
    }
  }

  /**
   * Get the actual code of the script
   * @return the script code
   */
  public String getScript() {
    if (script != null) {
      return script.getScript();
    } else {
      return behavior.getScript();
    }
  }

  /**
   * Get the file in which script was created
   * @return the file in which this code can be found
   */
  public String getFile() {
    if (script != null) {
      return script.getFile();
    } else {
      // Behaviors have no source file, so this is null and getLine returns 0.
      return null;
    }
  }

  /**
   * Get the line at which script starts
   * @return the line at which the scripts starts
   */
  public int getLine() {
    if (script != null) {
      return script.getLine();
    } else {
      return 0;
    }
  }

  /**
   * Return the context for the script
   * @return context
   */
  public ESObject getContext() {
    // The EventScript test runs first. A plain script, which has no behavior, therefore yields
    // null.
    if (script instanceof EventScript) {
      return ((EventScript) script).getContext();
    } else if (behavior != null) {
      return behavior.getSource();
    } else {
      return null;
    }
  }

  /**
   * Get the type of the cause
   * @return type: 0 for a script, 1 for an event script, 2 for a behavior
   */
  public int getType() {
    // EventScript is checked before the plain-script case, so event scripts report 1, not 0.
    if (script != null) {
      if (script instanceof EventScript) {
        return 1;
      } else {
        return 0;
      }
    } else {
      return 2;
    }
  }
}
