package webtool.xml.assertion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellelia.scripting.javascript.JavaScriptCode;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.TopBatchContext;
import org.junit.Test;
import webtool.assertion.scripting.MethodAssertion;
import webtool.assertion.xml.ValueAssertion;
import webtool.data.WritableColumn;
import webtool.ecmascript.json.assertion.JSONAssertionTool;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.tool.AbstractAssertionTool;
import webtool.tool.ErrorOutputBatchContext;
import webtool.xml.SelectedXPath;
import webtool.xml.XMLtoDataSource;

/**
 * The assertion tools: a value assertion passing on the right value and failing on a
 * wrong one, for an XML message and for a JSON message.
 */
public class XMLAssertionToolTest {

  @Test
  public void xmlValueAssertionChecksTheElementValue() throws Exception {
    String xpath = "/order/qty/text()";
    assertTrue(check(new XMLAssertionTool(), xpath, "3", "<order><qty>3</qty></order>", MIMEType.TEXT_XML));
    assertFalse(check(new XMLAssertionTool(), xpath, "3", "<order><qty>4</qty></order>", MIMEType.TEXT_XML));
  }

  @Test
  public void unparseableXmlFailsTheAssertion() throws Exception {
    assertFalse(check(new XMLAssertionTool(), "/order/qty/text()", "3", "<order><qty>3</qty>", MIMEType.TEXT_XML));
  }

  @Test
  public void jsonValueAssertionChecksTheMemberValue() throws Exception {
    String xpath = "this.qty";
    assertTrue(check(new JSONAssertionTool(), xpath, "3", "{\"qty\":3}", MIMEType.APPLICATION_JSON));
    assertFalse(check(new JSONAssertionTool(), xpath, "3", "{\"qty\":4}", MIMEType.APPLICATION_JSON));
  }

  @Test
  public void methodAssertionWithoutArgumentsChecksTheReturnValue() throws Exception {
    String message = "<order><qty>3</qty></order>";
    assertTrue(checkMethod("function check() { return true; }", message));
    assertFalse(checkMethod("function check() { return false; }", message));
  }

  @Test
  public void xmlDataBankReportsALoosePathThatMatchesNothingAfterOneThatMatches() throws Exception {
    XMLtoDataSource bank = new XMLtoDataSource();
    bank.addSelectedExtract(new SelectedXPath("/order/qty", 0, 0), new WritableColumn("qty"));
    bank.addSelectedExtract(new SelectedXPath("/order/price", 0, 0), new WritableColumn("price"));
    BatchContext batch = bank.beginBatch(null, false, 0, null, null, TopBatchContext.create());
    bank.apply(new TextUsable("<order><qty>3</qty></order>", MIMEType.TEXT_XML, "UTF-8"), batch, null);
    assertEquals(1, ((ErrorOutputBatchContext) batch).getErrors());
  }

  private static boolean checkMethod(String script, String message) throws Exception {
    MethodAssertion assertion = new MethodAssertion();
    JavaScriptCode code = new JavaScriptCode(script);
    assertion.getUserMethod().setUserCode(code);
    assertion.getUserMethod().setUserMethodIdentifier(code.getMethodIdentifier("check", null));
    AbstractAssertionTool tool = new XMLAssertionTool();
    tool.addAssertion(assertion);
    BatchContext batch = tool.beginBatch(null, false, 0, null, null, TopBatchContext.create());
    return tool.isSuccess(tool.apply(new TextUsable(message, MIMEType.TEXT_XML, "UTF-8"), batch, null));
  }

  private static boolean check(AbstractAssertionTool tool, String xpath, String expected, String message,
      MIMEType type) throws Exception {
    ValueAssertion assertion = new ValueAssertion();
    assertion.setXPath(xpath);
    assertion.setValue(expected);
    tool.addAssertion(assertion);
    BatchContext batch = tool.beginBatch(null, false, 0, null, null, TopBatchContext.create());
    return tool.isSuccess(tool.apply(new TextUsable(message, type, "UTF-8"), batch, null));
  }
}
