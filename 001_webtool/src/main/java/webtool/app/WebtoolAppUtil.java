/*
 * Builds the pieces of the report XML and copies preference files. startXMLTransformed opens a
 * Report element carrying a timestamp, the application title and version, a stylesheet location
 * and a project name, and endXML closes it on the same writer. writeErrorXMLReport writes a
 * stand-alone failed-suite document, and getTime formats clock times. copyPrefs looks up Windows
 * registry entries to find an existing directory, then copies its files ending in "xtp" into the
 * working directory, ignoring every failure.
 */
package webtool.app;

import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.nativecode.NativeCodeException;
import com.ellelia.nativecode.NativeRegistry;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.xml.XMLUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import webtool.errview.ReportUtil;

public class WebtoolAppUtil
{
  /**
   * These localized messages are looked up once, when the class loads.
   */
  private static final String STR_UNSAVED_PROJ = WebtoolConstants.get ("unsaved.project");
  private static final String STR_FAILED_TO_OPEN = WebtoolConstants.get ("failed.to.open.test.suite");
  private static final String STR_ENCOUNTERED_A_SERIOUS_PROBLEM = WebtoolConstants.get ("encountered.a.serious.problem");
  
  private static final String NL_XTP = "xtp";
  private static final String NL_HH_MM_SS = "HH:mm:ss";
  private static final String NL_LOG_START = "<Report";
  private static final String NL_LOG_END = "</Report>";
  private static final String NL_TIME = " time=\"";
  private static final String NL_APP = " app=\"";
  private static final String NL_VERSION = " version=\"";
  private static final String NL_SUMMARY_END = "</Results>\n";
  private static final String NL_PROJECT = " project=\"";
  private static final String NL_STYLE_SOURCE = " styleSource=\"";
  private static final String NL_AGGREGATE_REPORT = "Aggregated Report Summary";
  /**
   * The three template parts are joined by writeErrorXMLReport: BEGIN stops inside the project
   * attribute, MID closes it and opens Message, and END closes every open element.
   */
  private static final String NL_TEMP_ERROR_XML_BEGIN =
    "<TestSuite name=\"\" ran=\"1\" failure=\"1\" broken=\"1\" skipped=\"0\" percentagePassed=\"0.0\" duration=\"N/A\" type=\"project/unknown\" project=\"";
  private static final String NL_TEMP_ERROR_XML_MID =
    "\"><Test status=\"failure\" name=\"N/A\" ran=\"1\" failure=\"1\" broken=\"1\" skipped=\"0\" percentagePassed=\"0.0\" duration=\"N/A\" startTime=\"N/A\" stopTime=\"N/A\"><Errors status=\"failure\"><Error><Message>";
  private static final String NL_TEMP_ERROR_XML_END = "</Message></Error></Errors></Test></TestSuite>";

  public static final String NL_STYLE_SHEET_LOCATION = "/reports/HTMLReports.xsl";
  public static final String NL_WK_DEVELOPMENT_XSL = "/reports/wk_development_list.xsl";
  public static final String NL_WK_MANAGEMENT_XSL = "/reports/wk_management.xsl";
  public static final String NL_ST_DEVELOPMENT_XSL = "/reports/development.xsl";
  public static final String NL_ST_DEVELOPMENT_XSL_FOR_PDF = "/reports/development_pdf.xsl";
  public static final String NL_ST_MANAGEMENT_XSL = "/reports/management.xsl";
  public static final String NL_ST_MANAGEMENT_XSL_FOR_PDF = "/reports/management_pdf.xsl";
  public static final String NL_SOATEST_TEXT_STYLE_SHEET_LOCATION = "/reports/TextReports.xsl";
  public static final String NL_MELRIRIX_TEXT_STYLE_SHEET_LOCATION = "/reports/MelriRixTextReports.xsl";

  public static void startXML(Writer out) throws IOException
  {
    WebtoolApp app = WebtoolApp.getWebtoolApp();
    ReportUtil.startXML(out, app.getFullTitle(), app.getVersion (true), app
        .getProjectFile());
  }

  /**
   * Keeps only the time of day, on a 24-hour clock in the default zone. With UTC as the default
   * zone, 3661000 gives "01:01:01". A new formatter is made on each call because SimpleDateFormat
   * is not thread-safe.
   */
  public static String getTime(long timeInMili)
  {
    String result = "";

    Calendar cal = Calendar.getInstance(TimeZone.getDefault());
    SimpleDateFormat sdf = new SimpleDateFormat(NL_HH_MM_SS);

    cal.setTimeInMillis(timeInMili);
    sdf.setTimeZone(TimeZone.getDefault());
    result = sdf.format(cal.getTime());

    return result;
  }

  /**
   * Writes only the opening Report tag, so endXML must follow on the same writer to close the
   * element.
   */
  public static void startXMLTransformed(Writer out, boolean isRoot, WriteContext wc)
      throws IOException
  {
    String rootLocation = "";
    // A null context is logged through firewall and leaves the location empty, so styleSource
    // comes out as "/".
    if (wc != null)
    {
      rootLocation = wc.getXSLLocation();
    } else
    {
      AppLogger.firewall("WriteContext is null");
    }

    WebtoolApp app = WebtoolApp.getWebtoolApp();
    BaseLocation loc = app.getProjectFile();

    String projectName = STR_UNSAVED_PROJ;
    // The aggregate label takes precedence over the project file. With no project file, the
    // unsaved-project text is used.
    if (isRoot != false)
    {
      projectName = NL_AGGREGATE_REPORT;
    } else if (loc != null)
    {
      projectName = loc.getIdentifier();
    }

    // The name returned here goes into the project attribute as it is, with no further escaping in
    // this method.
    projectName = ReportUtil.createXML(projectName, false, false, wc);

    // Backslashes become forward slashes and a trailing slash is added, so "C:\rep" is written as
    // "C:/rep/". Every attribute value except project is built before anything is written.
    out.write(NL_LOG_START +
        NL_TIME + new Date().toString() + "\"" +
        NL_APP + app.getFullTitle() + "\"" +
        NL_VERSION + app.getVersion (true) + "\"" +
        NL_STYLE_SOURCE + XMLUtil.toXML(rootLocation.replace('\\', '/'), false) + "/\"" +
        NL_PROJECT + projectName + "\">");
  }

  public static void endXML(Writer out) throws IOException
  {
    out.write(NL_LOG_END);
  }

  public static void endXMLTestSummary(Writer out) throws IOException
  {
    out.write(NL_SUMMARY_END);
  }

  /**
   * Creates the appropriate error XML report w/ the given message.
   * @param xmlFile the file to write the error report into
   * @param resolvedPath the resolved path associated with the error report
   * @param opened true, if the file was opened, false if otherwise
   */
  public static void writeErrorXMLReport(File xmlFile, String resolvedPath, boolean opened)
  {
    // Only the path is XML-escaped. The message is one of the two fixed texts, chosen by whether
    // the file was opened. An IOException is logged rather than thrown, and the finally block
    // still closes the writer when it was created.
    PrintWriter pw = null;
    try
    {
      pw = new PrintWriter(new FileWriter(xmlFile));
      pw.print(
        NL_TEMP_ERROR_XML_BEGIN + XMLUtil.toXML(resolvedPath, false) + NL_TEMP_ERROR_XML_MID +
        (opened ? STR_ENCOUNTERED_A_SERIOUS_PROBLEM : STR_FAILED_TO_OPEN) +
        NL_TEMP_ERROR_XML_END);
    }
    catch (IOException ioe)
    {
      AppLogger.logException(ioe);
    }
    finally
    {
      if (pw != null)
      {
        pw.close();
      }
    }
  }

  /**
   * Nothing is copied unless both the destination and the source directory are found. Any
   * exception, including one from loading native code, ends the copy silently, so earlier files
   * may already have been copied.
   */
  public static void copyPrefs()
  {
    try
    {
      File destDir = getCopyPrefsDestDir();
      if (destDir != null)
      {
        File sourceDir = getCopyPrefsSourceDir();
        if (sourceDir != null)
        {
          FileFilter ff = new FileFilter()
          {
            public boolean accept(File pathname)
            {
              boolean ret = false;
              if (pathname != null)
              {
                String name = pathname.getName();
                // The test is a plain suffix check, so a name such as "abcxtp" without a dot also
                // matches.
                ret = ((name != null) && (name.endsWith(NL_XTP)));
              }
              return ret;
            }
          };
          // listFiles returns null when the source is not a readable directory, and the null check
          // skips the loop in that case.
          File[] prefs = sourceDir.listFiles(ff);
          if (prefs != null)
          {
            for (int i = 0; i < prefs.length; i++)
            {
              File pref = prefs[i];
              String prefName = pref.getName();
              // Each copy keeps the source file name inside the destination directory.
              File newPref = new File(destDir, prefName);
              FileUtil.copy(pref, newPref);
            }
          }
        }
      }
    } catch (Exception e)
    {
      // do nothing
    }
  }

  /**
   * Returns the working directory from user.dir, or null when the property is unset or the path
   * does not exist.
   */
  private static File getCopyPrefsDestDir()
  {
    final String NL_USER_DIR = "user.dir";

    File ret = null;

    String newLoc = System.getProperty(NL_USER_DIR);
    if (newLoc != null)
    {
      File newDir = new File(newLoc);
      if (newDir.exists())
      {
        ret = newDir;
      }
    }

    return ret;
  } // getCopyPrefsDestDir

  private static File getCopyPrefsSourceDir() throws NativeCodeException
  {
    // The keys are tried in the listed order, and the first one whose InstallLocation names an
    // existing directory wins.
    final String[] NL_REG_KEYS =
      {
          "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\SOAtest 5.1_is1",
          "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\SOAtest 5.0.1_is1",
          "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\SOAtest 5.0_is1",
          "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\SOAtest 4.5.2_is1",
          "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\SOAtest 4.5.1_is1",
          "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\SOAtest 4.5_is1" };

    final String NL_REG_NAME = "InstallLocation";

    File ret = null;

    // The native registry library must be loaded before the first getRegistryKey call.
    if (!NativeRegistry.dll.isLoaded())
    {
      NativeLibraryUtil.loadCommonLibraries();
    }

    for (int i = 0; i < NL_REG_KEYS.length; i++)
    {
      String prevLoc = NativeRegistry.getRegistryKey(NL_REG_KEYS[i], NL_REG_NAME);
      // A key that is missing or points to a nonexistent directory is skipped. If none qualifies,
      // null is returned.
      if (prevLoc != null)
      {
        File prevDir = new File(prevLoc);
        if (prevDir.exists())
        {
          ret = prevDir;
          break;
        }
      }
    }

    return ret;
  }

  /**
   * Running the class directly performs only the preference copy.
   */
  public static void main(String[] args)
  {
    copyPrefs();
  }

}
