package webtool.html.extract;

import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Decides whether a color found on a page (e.g. "rgb(250, 10, 5)" or "#f00") matches a color
 * name (e.g. "red"). Each name stands for a range of red, green and blue values. The ranges come
 * from a mapping file, "colormapping.properties" in the user's home directory, with lines such as
 * <code>red=200-255,0-80,0-80</code>; without it, built-in ranges for the basic colors are used.
 */
public class ColorValidator
{
  private static final String NL_MAPPING_FILE = "colormapping.properties"; //$NON-NLS-1$

  private static final String[][] DEFAULTS = {
    { "black", "0-64,0-64,0-64" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "white", "224-255,224-255,224-255" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "gray", "96-192,96-192,96-192" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "grey", "96-192,96-192,96-192" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "red", "160-255,0-96,0-96" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "green", "0-96,100-255,0-96" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "blue", "0-96,0-96,160-255" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "yellow", "192-255,192-255,0-96" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "orange", "224-255,100-190,0-80" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "purple", "96-192,0-80,96-192" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "cyan", "0-96,192-255,192-255" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "magenta", "192-255,0-96,192-255" }, //$NON-NLS-1$ //$NON-NLS-2$
  };

  private static ColorValidator _instance;

  /** Ranges by lower-case name: {rmin, rmax, gmin, gmax, bmin, bmax}. */
  private final Map<String, int[]> ranges = new LinkedHashMap<String, int[]>();

  private final String mappingFileName;

  public static synchronized ColorValidator getInstance()
  {
    if (_instance == null) {
      _instance = new ColorValidator();
    }
    return _instance;
  }

  private ColorValidator()
  {
    File file = new File(System.getProperty("user.home"), NL_MAPPING_FILE); //$NON-NLS-1$
    mappingFileName = file.getAbsolutePath();
    for (int i = 0; i < DEFAULTS.length; i++) {
      int[] range = parseRange(DEFAULTS[i][1]);
      ranges.put(DEFAULTS[i][0], range);
    }
    if (file.isFile()) {
      Properties props = new Properties();
      InputStream in = null;
      try {
        in = new FileInputStream(file);
        props.load(in);
        for (String name : props.stringPropertyNames()) {
          int[] range = parseRange(props.getProperty(name));
          if (range != null) {
            ranges.put(name.trim().toLowerCase(Locale.ENGLISH), range);
          }
        }
      } catch (IOException e) {
        AppLogger.logException(e);
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (IOException e) {
            AppLogger.logException(e);
          }
        }
      }
    }
  }

  /**
   * @return the file the color ranges are read from
   */
  public String getMappingFileName()
  {
    return mappingFileName;
  }

  /**
   * @return true if the name is one of the mapped colors
   */
  public boolean isValidColor(String name)
  {
    return name != null && ranges.containsKey(name.trim().toLowerCase(Locale.ENGLISH));
  }

  /**
   * @return true if the actual color lies in the range of the expected color name
   */
  public boolean matchesColor(String expectedName, String actualValue)
  {
    if (!isValidColor(expectedName) || actualValue == null) {
      return false;
    }
    int[] rgb = parseColor(actualValue);
    if (rgb == null) {
      return false;
    }
    int[] range = ranges.get(expectedName.trim().toLowerCase(Locale.ENGLISH));
    for (int i = 0; i < 3; i++) {
      if (rgb[i] < range[2 * i] || rgb[i] > range[2 * i + 1]) {
        return false;
      }
    }
    return true;
  }

  /**
   * @return the range of the color name, as "R: min-max, G: min-max, B: min-max", or null
   */
  public String getRangeAsString(String name)
  {
    if (!isValidColor(name)) {
      return null;
    }
    int[] r = ranges.get(name.trim().toLowerCase(Locale.ENGLISH));
    return "R: " + r[0] + "-" + r[1] + ", G: " + r[2] + "-" + r[3] + ", B: " + r[4] + "-" + r[5]; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
  }

  private static int[] parseRange(String text)
  {
    if (text == null) {
      return null;
    }
    StringTokenizer st = new StringTokenizer(text, ","); //$NON-NLS-1$
    if (st.countTokens() != 3) {
      return null;
    }
    int[] range = new int[6];
    try {
      for (int i = 0; i < 3; i++) {
        String part = st.nextToken().trim();
        int dash = part.indexOf('-');
        range[2 * i] = Integer.parseInt(part.substring(0, dash).trim());
        range[2 * i + 1] = Integer.parseInt(part.substring(dash + 1).trim());
      }
    } catch (RuntimeException e) {
      return null;
    }
    return range;
  }

  /**
   * Reads "#rgb", "#rrggbb", "rgb(r, g, b)" or "rgba(r, g, b, a)".
   * @return {r, g, b}, or null if the text is not such a color
   */
  static int[] parseColor(String text)
  {
    String s = text.trim().toLowerCase(Locale.ENGLISH);
    try {
      if (s.startsWith("#")) { //$NON-NLS-1$
        String hex = s.substring(1);
        if (hex.length() == 3) {
          return new int[] { 17 * Integer.parseInt(hex.substring(0, 1), 16),
                             17 * Integer.parseInt(hex.substring(1, 2), 16),
                             17 * Integer.parseInt(hex.substring(2, 3), 16) };
        }
        if (hex.length() == 6) {
          return new int[] { Integer.parseInt(hex.substring(0, 2), 16),
                             Integer.parseInt(hex.substring(2, 4), 16),
                             Integer.parseInt(hex.substring(4, 6), 16) };
        }
        return null;
      }
      int open = s.indexOf('(');
      int close = s.indexOf(')');
      if (s.startsWith("rgb") && open > 0 && close > open) { //$NON-NLS-1$
        StringTokenizer st = new StringTokenizer(s.substring(open + 1, close), ","); //$NON-NLS-1$
        if (st.countTokens() < 3) {
          return null;
        }
        return new int[] { Integer.parseInt(st.nextToken().trim()),
                           Integer.parseInt(st.nextToken().trim()),
                           Integer.parseInt(st.nextToken().trim()) };
      }
    } catch (NumberFormatException e) {
      return null;
    }
    return null;
  }
}
