/*
 * Represents a user's CPython script and lists the functions it defines by handing the script text
 * to a native method. The text is either taken inline or loaded from a file resolved through the
 * variable resolver. Before the native call it is normalized with CPythonInterpreter.formatScript.
 * A missing file, a read error or an unlinked native library each yield an empty iterator instead
 * of an exception. Evaluation goes to a new CPythonInterpreter on each call, and serialization
 * puts a one-byte version ahead of the superclass data.
 */
package com.ellelia.scripting.cpython;

import com.ellelia.api.UserMethodException;
import com.ellelia.file.FileUtil;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.scripting.ScriptedUserCode;
import com.ellelia.scripting.ScriptingConstants;
import com.ellelia.scripting.ScriptingInput;
import com.ellelia.scripting.ScriptingTextInput;
import com.ellelia.scripting.UserCodeArguments;
import com.ellelia.scripting.UserMethodIdentifier;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.EnumerationIterator;
import com.ellelia.util.NotYetImplementedException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;

public class CPythonCode extends ScriptedUserCode {

  /**
   * Format version that writeExternal writes ahead of the superclass data and that readExternal
   * checks before accepting a stream.
   */
  private static final int version = 1;

  private static final String UNSATISFIED_LINK = ScriptingConstants.get("unsatisfied.link");

  /**
   * Implemented in native code; it receives script text already passed through formatScript and
   * enumerates identifiers for the functions found in it.
   */
  public native Enumeration<CPythonMethodIdentifier> getMethods(final String script);

  public CPythonCode() {
    super();
  }

  public CPythonCode(final ScriptingInput scriptingInput) {
    super(scriptingInput);
  }

  public CPythonCode(String code) {
    this(ScriptingTextInput.createScriptingInput(code));
  }

  protected UserMethodIdentifier createDefaultIdentifier() {
    return new CPythonMethodIdentifier();
  }

  public Iterator<CPythonMethodIdentifier> getMethods(ScriptingInput scriptingInput, VariableResolver variableResolver) {
    String str = null;
    // In file mode the location is resolved through the variable resolver and read with the
    // application's encoding; a null location gives an empty iterator, and a read error is logged
    // and also gives an empty iterator.
    if (!scriptingInput.getUseText()) {
      try {
        BaseLocation location = scriptingInput.getFile(variableResolver);
        if (location == null) {
          return new EmptyIterator<CPythonMethodIdentifier>();
        }
        str = FileUtil.getContents(PreferencesDependentUtil.getReaderUsingAppEncoding(location));
      }
      catch (IOException e) {
        AppLogger.logException(e);
        return new EmptyIterator<CPythonMethodIdentifier>();
      }
    }
    else {
      str = scriptingInput.getText();
    }

    // make sure the code ends with a newline
    if (str.length() > 0 && (str.charAt(str.length()-1) != '\n')) {
      // An empty script is left empty here, but formatScript below still turns it into a lone
      // newline.
      str = new String(str + "\n");
    }

    Iterator<CPythonMethodIdentifier> result = null;
    try {
      // formatScript also strips every carriage return, so the native side sees only \n line ends;
      // for example "def f():\r\n  pass" arrives as "def f():\n  pass\n".
      result = new EnumerationIterator<CPythonMethodIdentifier>(getMethods(CPythonInterpreter.formatScript(str)));
    } catch (UnsatisfiedLinkError err) {
      // if the native code was not installed or configured properly, this code
      // will bubble up and finally be displayed to the user
      AppLogger.showMessage(UNSATISFIED_LINK + ": " + err.getMessage());
      // An empty iterator lets callers carry on with no methods listed rather than handling the
      // link error themselves.
      result = new EmptyIterator<CPythonMethodIdentifier>();
    }

    return result;
  }



  public Object invoke(UserMethodIdentifier methodIdentifier,
                       UserCodeArguments arguments,
                       VariableResolver variableResolver) throws UserMethodException {
    throw new UserMethodException(new NotYetImplementedException());
  }

  protected void readExternal(SerializationInput si) throws IOException, ClassNotFoundException {
    // The version byte is read before the superclass data because writeExternal writes it first;
    // any version above 1 is rejected before the rest of the stream is consumed.
    int version = si.readByteVersion();
    if (version > CPythonCode.version) {
      throw new UnsupportedVersion(version);
    }

    super.readExternal(si);

    // Only version 1 passes; a zero or negative version reaches default and is rejected only after
    // the superclass data has been read.
    switch (version) {
    case 1:
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  protected void writeExternal(SerializationOutput so) throws IOException {
    so.writeByteVersion(CPythonCode.version);

    super.writeExternal(so);
  }

  public boolean isTrue(Object result) throws UserMethodException {
    return CPythonLanguage._isTrue(result);
  }

  public Class<CPythonLanguage> getLanguageClass() {
    return CPythonLanguage.class;
  }

  public Object newInstance(VariableResolver resolver) throws UserMethodException {
    throw new UserMethodException(new NotYetImplementedException());
  }

  public void eval(ScriptingInput scriptingInput, VariableResolver resolver) throws UserMethodException {
    // A fresh interpreter is built for every call, so this object keeps no interpreter state
    // between evaluations.
    new CPythonInterpreter().eval(scriptingInput, resolver);
  }
}
