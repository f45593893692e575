package webtool.test.wizard.traffic;

import com.ellelia.file.FileUtil;

public class TrafficUtil
{
  private static final String NL_SPACE = " ";
  private static final String NL_ALT_SPACE = "%20";
  
  /**
   * Formats a given file name into a test path by stripping
   * its extension and removing all spaces, both plain and
   * URL-encoded ("%20").
   * 
   * @param s = string path
   * 
   * @return constructed string path.
   */
  public static String formatPath ( String s )
  {
    String name = FileUtil.stripExtension(s);

    int ind = name.indexOf(NL_SPACE);
    while (ind != -1)
    {
      name = ind + 1 < name.length() ?
              new StringBuilder (name.substring( 0, ind )).append(name.substring(ind + 1)).toString() :
              name.substring( 0, ind );
      
      ind = name.indexOf(NL_SPACE);
    }

    // Plain spaces go first, so "% 20" becomes "%20" and is then removed too.
    ind = name.indexOf( NL_ALT_SPACE );
    while (ind != -1)
    {
      // Example: "my test.xml" gives "mytest"; "a%20b.xml" gives "ab".
      name = ind + 3 < name.length() ?
              new StringBuilder (name.substring( 0, ind )).append(name.substring(ind + 3)).toString() :
                name.substring( 0, ind );

      ind = name.indexOf (NL_ALT_SPACE);
    }

    return name;
  }
}
