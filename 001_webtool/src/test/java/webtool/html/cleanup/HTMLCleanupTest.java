package webtool.html.cleanup;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * HTML clean-up from the command line: of two pages, one with unclosed and upper-case
 * tags is written out with its paragraphs closed, a head added and its attributes quoted; each
 * change is printed, and the next page after it.
 */
public class HTMLCleanupTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void mainRepairsTheFile() throws Exception {
    File page = folder.newFile("page.html");
    Files.write(page.toPath(),
        "<HTML><BODY><P>one<P>two<BR><IMG SRC=a.gif></BODY></HTML>".getBytes(StandardCharsets.US_ASCII));
    File second = folder.newFile("second.html");
    Files.write(second.toPath(), "<html><body><b>bold</body></html>".getBytes(StandardCharsets.US_ASCII));
    PrintStream saved = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      System.setOut(new PrintStream(out, true, "US-ASCII"));
      HTMLCleanup.main(new String[] {page.getPath(), second.getPath()});
    } finally {
      System.setOut(saved);
    }
    String text = out.toString("US-ASCII");
    assertTrue(text, text.contains("<head><title></title></head>"));
    assertTrue(text, text.contains("<P>one</P><P>two<BR><IMG SRC=\"a.gif\"></P></BODY>"));
    assertTrue(text, text.contains("Add missing end tag for P\n"));
    assertTrue(text, text.contains("<b>bold</b>"));
  }

  @Test
  public void mainReportsTextCrossedByAShiftedEndTag() throws Exception {
    File page = folder.newFile("overlap.html");
    Files.write(page.toPath(),
        "<html><body><i>x<b>y</i>z</b></body></html>".getBytes(StandardCharsets.US_ASCII));
    PrintStream saved = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      System.setOut(new PrintStream(out, true, "US-ASCII"));
      HTMLCleanup.main(new String[] {page.getPath()});
    } finally {
      System.setOut(saved);
    }
    String text = out.toString("US-ASCII");
    assertTrue(text, text.contains("<i>x<b>y</b></i>z"));
    assertTrue(text, text.contains("Shift position of tags: i\n"));
  }
}
