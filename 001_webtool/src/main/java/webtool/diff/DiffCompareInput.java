/*
 * Holds the left and right text of one comparison, plus a type string. Both sides get Unix
 * newlines and are placed in a shared string cache; only the ids that come back are kept, and the
 * getters look the text up again in that cache.
 */
package webtool.diff;

import com.ellelia.util.StringUtil;

import webtool.util.StringObjectCache;

public class DiffCompareInput implements CompareInput {
  private Object leftContentId;
  private Object rightContentId;
  private String type;

  /**
   * Package-level entry point for line arrays. Each side is joined into one string and passed on
   * to the public constructor.
   */
  DiffCompareInput(String[] leftLines,
                    String[] rightLines,
                    String type) {
    this(getAsString(leftLines), getAsString(rightLines), type);
  }

  public DiffCompareInput(String leftContent,
                          String rightContent,
                          String type) {

    // Newlines are made Unix-style before caching, so both sides are stored in the same
    // line-ending form whatever they were given in.
    leftContentId = StringObjectCache.putString(
            StringUtil.convertToUnixNewLines(leftContent));
    rightContentId = StringObjectCache.putString(
            StringUtil.convertToUnixNewLines(rightContent));
    this.type = type;
  }

  public String getLeftContent() {
    return StringObjectCache.getString(leftContentId);
  }

  public String getRightContent() {
    return StringObjectCache.getString(rightContentId);
  }

  public String getType() {
    return type;
  }

  /**
   * Joins the lines with '\n' and adds no trailing newline. For example, {"a","b"} becomes "a\nb".
   */
  private static String getAsString(String[] lines) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < lines.length; ++i) {
      if (i > 0) {
        sb.append('\n');
      }
      sb.append(lines[i]);
    }
    return sb.toString();
  }

}
