package webtool.html;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * HTML formatting: the beautifier puts each element on its own line, indented by the
 * tool's indent width for each level of nesting.
 */
public class HTMLBeautifierTest {

  @Test
  public void indentsEachNestingLevelByTheIndentWidth() throws Exception {
    HTMLBeautifier tool = new HTMLBeautifier();
    tool.setIndent(2);
    String text = tool.transform("<html><body><p>a<b>b</b></p></body></html>");
    assertEquals("<html>\n  <body>\n    <p>\n      a\n      <b>\n        b\n      </b>\n    </p>\n  </body>\n</html>\n",
        text.replace("\r\n", "\n"));
  }
}
