package webtool.html;

import com.ellelia.html.BeginAnchor;
import com.ellelia.html.EndAnchor;
import com.ellelia.html.HTMLComment;
import com.ellelia.html.HTMLSpecial;
import com.ellelia.html.HTMLText;
import com.ellelia.html.HTMLVisitor;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;

/**
 * Writes parsed HTML again, beautified: each tag on a line of its own, indented by the beautifier's
 * indent for each open element, and text wrapped at its width. The content of pre, script, style
 * and textarea elements is written as it is. The visitor methods cannot throw, so the first
 * IOException is kept in {@link #io} and writing stops.
 */
class BeautyEngine implements HTMLVisitor
{
  private static final String NL_NEWLINE = "\n"; //$NON-NLS-1$

  private static final String[] VERBATIM = { "pre", "script", "style", "textarea", "xmp", "plaintext" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

  /** The first write failure, or null. */
  IOException io;

  private final Writer out;

  private final int indent;

  private final int width;

  private int depth = 0;

  private int verbatimDepth = 0;

  BeautyEngine(HTMLBeautifier beautifier, OutputStream out)
  {
    this(beautifier, new OutputStreamWriter(out));
  }

  BeautyEngine(HTMLBeautifier beautifier, Writer out)
  {
    this.out = out;
    this.indent = Math.max(0, beautifier.getIndent());
    this.width = beautifier.getWidth() > 0 ? beautifier.getWidth() : Integer.MAX_VALUE;
  }

  private static boolean isVerbatim(String tag)
  {
    if (tag == null) {
      return false;
    }
    String t = tag.toLowerCase(Locale.ENGLISH);
    for (int i = 0; i < VERBATIM.length; i++) {
      if (VERBATIM[i].equals(t)) {
        return true;
      }
    }
    return false;
  }

  private void write(String s)
  {
    if (io != null) {
      return;
    }
    try {
      out.write(s);
      out.flush();
    } catch (IOException e) {
      io = e;
    }
  }

  private void line(String s)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < depth * indent; i++) {
      sb.append(' ');
    }
    sb.append(s).append(NL_NEWLINE);
    write(sb.toString());
  }

  public void visit(BeginAnchor b)
  {
    if (verbatimDepth > 0) {
      write(b.getBody());
      if (isVerbatim(b.getTag())) {
        verbatimDepth++;
      }
      return;
    }
    if (isVerbatim(b.getTag()) && b.getEnd() != null) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < depth * indent; i++) {
        sb.append(' ');
      }
      write(sb.append(b.getBody()).toString());
      verbatimDepth = 1;
      return;
    }
    line(b.getBody());
    if (b.getEnd() != null) {
      depth++;
    }
  }

  public void visit(EndAnchor e)
  {
    if (verbatimDepth > 0) {
      write(e.getBody());
      if (isVerbatim(e.getTag())) {
        verbatimDepth--;
        if (verbatimDepth == 0) {
          write(NL_NEWLINE);
        }
      }
      return;
    }
    if (depth > 0) {
      depth--;
    }
    line(e.getBody());
  }

  public void visit(HTMLComment c)
  {
    if (verbatimDepth > 0) {
      write(c.getBody());
    } else {
      line(c.getBody());
    }
  }

  public void visit(HTMLSpecial s)
  {
    if (verbatimDepth > 0) {
      write(s.getBody());
    } else {
      line(s.getBody());
    }
  }

  /**
   * Text is written with its white space collapsed, wrapped so that no line is longer than the
   * width (a longer word gets a line of its own).
   */
  public void visit(HTMLText t)
  {
    String text = t.getBody();
    if (verbatimDepth > 0) {
      write(text);
      return;
    }
    String[] words = text.trim().split("\\s+"); //$NON-NLS-1$
    if (words.length == 0 || words[0].length() == 0) {
      return;
    }
    int lead = depth * indent;
    StringBuilder current = new StringBuilder();
    for (int i = 0; i < words.length; i++) {
      if (current.length() > 0 && lead + current.length() + 1 + words[i].length() > width) {
        line(current.toString());
        current.setLength(0);
      }
      if (current.length() > 0) {
        current.append(' ');
      }
      current.append(words[i]);
    }
    if (current.length() > 0) {
      line(current.toString());
    }
  }
}
