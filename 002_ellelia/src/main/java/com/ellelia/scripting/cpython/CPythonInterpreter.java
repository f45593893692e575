/*
 * Runs Python source text through the native exec method, taking the script from a location,
 * inline text or a resolved file. Every path reads the text into a string, normalizes it with
 * formatScript and passes it to exec. A non-empty string from exec becomes a UserMethodException,
 * while a missing native library is only reported to the user.
 */
package com.ellelia.scripting.cpython;

import com.ellelia.api.UserMethodException;
import com.ellelia.file.FileUtil;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.scripting.Invocable;
import com.ellelia.scripting.ScriptingConstants;
import com.ellelia.scripting.ScriptingInput;
import com.ellelia.scripting.UserInterpreter;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.VariableResolver;

import java.io.IOException;

public class CPythonInterpreter extends UserInterpreter {

  private static final String UNSATISFIED_LINK = ScriptingConstants.get("unsatisfied.link");
  
  public CPythonInterpreter() {
    super();
  }

  /**
   * The eval methods treat a non-null, non-empty return as an error message.
   */
  public native String exec(final String script);

  public void eval(BaseLocation location) throws IOException, UserMethodException {
    String input = FileUtil.getContents(PreferencesDependentUtil.getReaderUsingAppEncoding(location));
    eval(input);
  }

  public void eval(String input) throws UserMethodException {
    String result = null; 
    try {
      result = exec(formatScript(input));
    } catch (UnsatisfiedLinkError err) {
      // if the native code was not installed or configured properly, this code
      // will bubble up and finally be displayed to the user
      AppLogger.showMessage(UNSATISFIED_LINK + ": " + err.getMessage());
      // Setting an empty result means no exception follows, so the user sees only the link
      // message.
      result = "";
    }

    if (result != null && !result.equals("")) {
      throw new UserMethodException(result);
    }
  }

  public void eval(ScriptingInput scriptingInput, VariableResolver variableResolver) throws UserMethodException {
    if (scriptingInput.getUseText()) {
      eval(scriptingInput.getText());
    } else {
      // If no file resolves, nothing runs and no error is raised.
      if (scriptingInput.getFile(variableResolver) != null) {
        String input = null;
        try {
          input = FileUtil.getContents(
            PreferencesDependentUtil.getReaderUsingAppEncoding(scriptingInput.getFile(variableResolver)));
        } catch (IOException e) {
          throw new UserMethodException(e);
        }      
        eval(input);
      }
    }
  }

  public Invocable getInvocable(String string) {
    return null;
  }

  /**
   * Drops every '\r' and ensures a trailing newline, so "a\r\nb" becomes "a\nb\n". An empty script
   * leaves ch at 0 and yields "\n".
   */
  public static String formatScript(String script) {
    StringBuilder sb = new StringBuilder();
    char ch = 0;
    for (int i = 0; i < script.length(); i++) {
      ch = script.charAt(i);
      if (ch != '\r') {
	      sb.append(ch);
      }
    }
    if (ch != '\n') {
      sb.append('\n');
    }
    return sb.toString();
  }
}
