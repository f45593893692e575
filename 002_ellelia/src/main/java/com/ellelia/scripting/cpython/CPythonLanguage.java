/*
 * Describes the CPython scripting language to the scripting framework: its display name, the py
 * extension, its language type, and factories that build a CPythonInterpreter or a CPythonCode. It
 * reports support for neither multiple interpreters nor new instances. It also generates Python
 * function stubs for new user methods.
 */
package com.ellelia.scripting.cpython;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.Invocable;
import com.ellelia.scripting.ScriptedUserLanguage;
import com.ellelia.scripting.ScriptingConstants;
import com.ellelia.scripting.ScriptingInput;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserInterpreter;
import com.ellelia.scripting.UserLanguage;
import com.ellelia.util.NotYetImplementedException;

public class CPythonLanguage extends ScriptedUserLanguage {
  private static final String EXTENSION = "py";
  private static final String DEF_KEYWORD = "def ";
  private static final String HELLO_PREFIX = "    return 'Hello from ";

  public CPythonLanguage() {
    super("");
  }

  public String getName() {
    return ScriptingConstants.get("python");
  }

  public String[] getExtensions() {
    return new String[] {EXTENSION};
  }

  public boolean supportsMultipleInterpreters() {
    return false;
  }

  public UserInterpreter createInterpreter() {
    return new CPythonInterpreter();
  }

  public UserCode createUserCode(ScriptingInput scriptingInput) {
    UserCode ret = new CPythonCode(scriptingInput);
    // The scripting input is linked back to the code object that now wraps it.
    scriptingInput.setParentBranch(ret);
    return ret;
  }

  static Invocable _createInvocable(Object result) {
    throw new NotYetImplementedException();
  }

  public Invocable createInvocable(Object result) {
    throw new NotYetImplementedException();
  }

  public static boolean _isTrue(Object result) throws UserMethodException {
    throw new NotYetImplementedException();
  }

  public boolean isTrue(Object result) throws UserMethodException {
    throw new NotYetImplementedException();
  }

  public boolean supportsNewInstance() {
    return false;
  }

  /**
   * Writes a def line with comma-separated parameters and a body that returns a greeting; for
   * example createStub("greet", {"a", "b"}) gives "def greet(a, b):\n    return 'Hello from
   * greet()!'\n", and with no parameters the first line is "def greet():".
   */
  public String createStub(String functionName, String[] parameterNames) {
    StringBuilder result = new StringBuilder();
    result.append(DEF_KEYWORD + functionName + "(");
    // The first parameter goes in without a separator so the list reads "a, b" rather than ", a,
    // b".
    if (parameterNames.length > 0) {
      result.append(parameterNames[0]);
    }
    for (int i = 1; i < parameterNames.length; i++) {
      result.append(", " + parameterNames[i]);
    }
    result.append("):\n");

    result.append(HELLO_PREFIX + functionName + "()!'\n");
    return result.toString();
  }

  protected UserLanguage.UserLanguageType getType() {
    return UserLanguage.UserLanguageType.CPYTHON;
  }
}
