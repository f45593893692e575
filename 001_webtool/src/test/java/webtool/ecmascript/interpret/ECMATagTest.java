package webtool.ecmascript.interpret;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringReader;

import org.junit.Test;

import webtool.site.CookieJar;

/**
 * Markup assigned through a tag's outerHTML replaces that tag only, in the page and among its
 * parent's children.
 */
public class ECMATagTest {

  @Test
  public void outerHTMLKeepsSiblings() throws Exception {
    final ECMAConfiguration config = new ECMAConfiguration();
    config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
    DOMContent content = new DOMContent() {
      CookieJar cookies = new CookieJar();
      public CookieJar getCookieJar() {
        return cookies;
      }
      public ECMAConfiguration getConfiguration() {
        return config;
      }
    };
    ECMAInterpreter interpreter = DOMTest.getInterpreter(new StringReader(
        "<html><body><div id=\"p\"><b id=\"a\">A</b><i id=\"x\">X</i><u id=\"c\">C</u></div>"
        + "</body></html>"), new File("page.html"), content);
    interpreter.eval("document.all.x.outerHTML = '<s id=\"n\">N</s>'");
    assertEquals("<b id=\"a\">A</b><s id=\"n\">N</s><u id=\"c\">C</u>",
        interpreter.eval("document.all.p.innerHTML").toString());
    assertEquals("a,n,c,", interpreter.eval("var s = ''; for (var c = document.all.p.firstChild;"
        + " c != null; c = c.nextSibling) s += c.id + ','; s").toString());
  }
}
