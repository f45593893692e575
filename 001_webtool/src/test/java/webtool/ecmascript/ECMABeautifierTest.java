package webtool.ecmascript;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import org.junit.Test;

/**
 * JavaScript formatting: the beautifier's reconstruction of parsed code stays valid code
 * for for headers that declare variables, do-while conditions, instanceof and a signed right
 * operand of + or -.
 */
public class ECMABeautifierTest {

  @Test
  public void reconstructedCodeStaysValid() throws Exception {
    NodeReconstructor rec = new NodeReconstructor();
    rec.indent = 4;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    rec.reconstruct(new PrintStream(out, true, "UTF-8"), new ECMAScriptParser(new StringReader(
        "for (var i=0;i<3;i++) x+=i; for (var k in o) f(k); for (;;) var z = 1;"
        + " do x--; while (x) y = x instanceof A;")).Program());
    assertEquals("for (var i=0;i < 3;i++)x+=i;\nfor (var k in o)f(k);\nfor (;;)var z=1;\n"
        + "do x--;while(x)\ny=x instanceof A;",
        out.toString("UTF-8").trim().replace("\r\n", "\n"));
  }

  @Test
  public void signedRightOperandKeepsItsSign() throws Exception {
    NodeReconstructor rec = new NodeReconstructor();
    rec.indent = 4;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    rec.reconstruct(new PrintStream(out, true, "UTF-8"), new ECMAScriptParser(new StringReader(
        "a = b + +c; d = e - -f; g = h + ++i; j = k - --l;")).Program());
    assertEquals("a=b+ +c;\nd=e- -f;\ng=h+ ++i;\nj=k- --l;",
        out.toString("UTF-8").trim().replace("\r\n", "\n"));
  }
}
