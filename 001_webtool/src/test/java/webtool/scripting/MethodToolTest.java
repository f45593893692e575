package webtool.scripting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.ScriptingTextInput;
import com.ellelia.scripting.UserMethod;
import com.ellelia.scripting.javascript.JavaScriptCode;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.TopBatchContext;
import org.junit.Test;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;

/**
 * The method tool: a JavaScript method run on each input, its return value deciding
 * success.
 */
public class MethodToolTest {

  @Test
  public void javaScriptMethodReturnValueDecidesSuccess() throws Exception {
    assertTrue(run("status: ok"));
    assertFalse(run("status: failed"));
  }

  @Test(expected = UserMethodException.class)
  public void evalRunsTheGivenScriptNotTheStoredOne() throws Exception {
    new JavaScriptCode("var ok = 1;")
        .eval(ScriptingTextInput.createScriptingInput("this is not (javascript"), null);
  }

  private static boolean run(String input) throws Exception {
    JavaScriptCode code = new JavaScriptCode(
        "function check(input) { return String(input.getText()).indexOf('ok') >= 0; }");
    UserMethod method = new UserMethod(code, code.getMethodIdentifier("check", null));
    MethodTool tool = new MethodTool("check", method);
    tool.setReturnValueMeansSuccess(true);
    BatchContext batch = tool.beginBatch(null, false, 0, null, null, TopBatchContext.create());
    return tool.isSuccess(tool.apply(new TextUsable(input, MIMEType.TEXT_PLAIN, "UTF-8"), batch, null));
  }
}
