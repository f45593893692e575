package com.ellelia.scripting.jython;

import static org.junit.Assert.fail;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.ScriptingInput;
import org.junit.Test;

/**
 * Jython user code: a script that fails to run must not be reused as if it had run.
 */
public class JythonCodeTest {

  @Test
  public void failedScriptStillFailsOnTheNextEval() throws Exception {
    JythonCode code = new JythonCode("def broken(:\n");
    ScriptingInput input = code.getScriptingInput();
    Thread.sleep(1100); // cached interpreters are dated 1 s back
    for (int i = 0; i < 2; i++) {
      try {
        code.eval(input, null);
        fail("eval " + (i + 1) + " of a broken script did not fail");
      } catch (UserMethodException expected) {
      }
    }
  }
}
