package webtool.loadtest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import webtool.app.WebtoolConstants;

/**
 * Holds the information needed for reporting results to TCM. The format of the result location is
 * basePath/date/category/testid.
 */
public class TcmReportConfig
{
  private static final String NL_TCM_PATH_SEP = "/";

  /**
   * The same pattern is used both to parse the path's date and to format it back.
   */
  public static final String NL_DATE_FORMAT = "yyyy-MM-dd";

  private String entirePath;

  private String basePath;

  private Date date;

  private String categoryName;

  private String testName;

  private String host;

  /**
   * 0 means unset; validateConnectionParameters rejects it.
   */
  private int port = 0;

  private String user;

  private String password;

  protected TcmReportConfig()
  {
  }

  /**
   * @return the date parsed from the path
   */
  public Date getDate()
  {
    return date;
  }

  /**
   * Converts the date to a string in the format yyyy-MM-dd, e.g. 2004-03-04 for March 4, 2004
   */
  public String getDateString()
  {
    // date is set only by tokenize, so a config built otherwise throws here.
    return new SimpleDateFormat(NL_DATE_FORMAT).format(date);
  }

  /**
   * @return the category to be used when creating the test name in TCM
   */
  public String getCategoryName()
  {
    return categoryName;
  }

  /**
   * @return the name we will use to create the new test in TCM
   */
  public String getTestName()
  {
    return testName;
  }

  /**
   * @return the part of the path that precedes the date, category and test name
   */
  public String getBasePath()
  {
    return basePath;
  }

  /**
   * @return the TCM server host address.
   */
  public String getHost()
  {
    return host;
  }

  /**
   * @return the port used to connect to TCM.
   */
  public int getPort()
  {
    return port;
  }

  /**
   * @return the user-id that will authenticate with the TCM server.
   */
  public String getUser()
  {
    return user;
  }

  /**
   * @return the password to use to authenticate with the TCM server.
   */
  public String getPassword()
  {
    return password;
  }

  public void setHost(String host)
  {
    this.host = host;
  }

  public void setPort(int port)
  {
    this.port = port;
  }

  public void setUser(String user)
  {
    this.user = user;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  /**
   * Checks host, port, user and password in that order, and reports only the first missing one.
   */
  public void validateConnectionParameters() throws LoadTestException
  {
    String NL_TCM_ERR_KEY = "tcm.param.not.configured";
    String HOST = WebtoolConstants.get("host");
    String PORT = WebtoolConstants.get("port");
    String USER = WebtoolConstants.get("user");
    String PASS = WebtoolConstants.get("password");
    if (host == null)
    {
      throw new LoadTestException(WebtoolConstants.get(NL_TCM_ERR_KEY, HOST));
    }
    if (port == 0)
    {
      throw new LoadTestException(WebtoolConstants.get(NL_TCM_ERR_KEY, PORT));
    }
    if (user == null)
    {
      throw new LoadTestException(WebtoolConstants.get(NL_TCM_ERR_KEY, USER));
    }
    if (password == null)
    {
      throw new LoadTestException(WebtoolConstants.get(NL_TCM_ERR_KEY, PASS));
    }
  }

  /**
   * Parses the path given and creates the pieces needed for reporting to TCM.
   * 
   * @param path Path of the form /base/path/2004-03-05/category/id
   */
  public static TcmReportConfig tokenize(String path) throws LoadTestException
  {
    // Example: "/base/path/2004-03-05/category/id" gives testName "id", categoryName "category",
    // that date, and basePath "/base/path".
    TcmReportConfig config = new TcmReportConfig();
    // StringTokenizer skips empty tokens, so leading, trailing or doubled slashes add no parts.
    StringTokenizer st = new StringTokenizer(path, NL_TCM_PATH_SEP);
    String tokens[] = new String[st.countTokens()];
    int i = 0;
    while (st.hasMoreTokens())
    {
      tokens[i] = st.nextToken();
      i++;
    }
    // At least one base element is required besides date, category and id.
    if (tokens.length < 4) // Not enough elements could not detect the Date, category, and/or id
    {
      throw new LoadTestException(WebtoolConstants.get("invalid.tcm.lt.script.path"));
    }
    try
    {
      config.entirePath = path;
      config.testName = tokens[tokens.length - 1];
      config.categoryName = tokens[tokens.length - 2];
      // SimpleDateFormat is lenient by default, so an out-of-range field rolls over instead of
      // failing.
      config.date = new SimpleDateFormat(NL_DATE_FORMAT).parse(tokens[tokens.length - 3]);

      StringBuffer buf = new StringBuffer();
      // basePath always starts with "/", even when the input path did not.
      for (int i1 = 0; i1 <= tokens.length - 4; i1++)
      {
        buf.append(NL_TCM_PATH_SEP);
        buf.append(tokens[i1]);
      }
      config.basePath = buf.toString();
    }
    catch (ParseException e)
    { // couldn't get date
      final String NL_INVALID_FORMAT = "Invalid date format: ";
      final String NL_EXPECTING = " Expecting ";
      String ERR = NL_INVALID_FORMAT + tokens[tokens.length - 3] + NL_EXPECTING + NL_DATE_FORMAT;
      throw new LoadTestException(ERR);
    }
    catch (Throwable t)
    {
      // Any other failure is reported as the generic invalid-path message.
      throw new LoadTestException(WebtoolConstants.get("invalid.tcm.lt.script.path"));
    }
    return config;
  }

}
