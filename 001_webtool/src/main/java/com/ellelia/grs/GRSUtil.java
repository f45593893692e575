package com.ellelia.grs;

import com.ellelia.reporting.GRTLoggerException;
import com.ellelia.reporting.StandardReportLogger;
import com.ellelia.reporting.Test;
import com.ellelia.reporting.TestGroup;
import com.ellelia.reporting.TestMessage;
import com.ellelia.reporting.analysis.AssetProperty;
import com.ellelia.reporting.analysis.FRProperty;
import com.ellelia.reporting.analysis.PRProperty;
import com.ellelia.reporting.analysis.ReqProperty;
import com.ellelia.reporting.analysis.TaskProperty;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import webtool.app.WebtoolApp;

/**
 * Helpers for writing results to group reporting (GRS) through the application's report logger.
 */
public class GRSUtil
{
  private static final String NL_TOOL = "tool";
  private static final String NL_TESTCASE_NAME = "testcase_name";
  private static final String NL_FILE = "file";
  private static final String NL_MESSAGE = "message";
  private static final String NL_LINE = "line";
  private static final String NL_SLASH = "/";
  /** Severity of a message that reports no error. */
  private static final int SEVERITY_NONE = 0;

  private GRSUtil()
  {
  }

  /**
   * The application's report logger, or null when group reporting is off.
   */
  public static StandardReportLogger getLogger()
  {
    return AppFeatureProvider.getAppFeature(StandardReportLogger.class);
  }

  /**
   * Starts a group in the application's report logger.
   * @return the group, or null when group reporting is off
   */
  public static TestGroup beginGroup(String name)
  {
    return beginGroup(name, false);
  }

  /**
   * Starts a group in the application's report logger, with the application's attributes (the
   * group reporting attributes set with -grs among them).
   * @param useCustom whether the group also gets the custom attributes of the open project
   * @return the group, or null when group reporting is off
   */
  public static TestGroup beginGroup(String name, boolean useCustom)
  {
    TestGroup group = beginGroup(getLogger(), name);
    WebtoolApp app = WebtoolApp.getWebtoolApp();
    if (group != null && app != null)
      app.setAttributes(group);
    if (group != null && useCustom)
    {
      Hashtable<String, String> attrs = app == null ? null : app.getGRSAttributesForProject();
      if (attrs != null)
      {
        for (Map.Entry<String, String> e : attrs.entrySet())
          group.setAttribute(e.getKey(), e.getValue());
      }
    }
    return group;
  }

  /**
   * Starts a group in the given logger.
   * @return the group, or null when there is no logger
   */
  public static TestGroup beginGroup(StandardReportLogger logger, String name)
  {
    return logger == null ? null : logger.beginGroup(name);
  }

  /**
   * Ends the group, which hands it to its logger; a failure to deliver it is logged.
   */
  public static void endTestGroup(TestGroup group)
  {
    if (group == null)
      return;
    try
    {
      group.end();
    }
    catch (GRTLoggerException e)
    {
      AppLogger.logException(e);
    }
  }

  /**
   * Starts a test of the tool in the group.
   * @param pathName the path of the test in its suite, or null
   * @param testName the name of the test
   * @param prs the requirements the test is tied to, or null
   */
  public static Test beginTest(TestGroup group, Tool tool, String pathName, String testName,
      Vector<RequirementProperty> prs)
  {
    String name = testName;
    if (pathName != null && pathName.length() > 0)
      name = pathName.endsWith(NL_SLASH) ? pathName + testName : pathName + NL_SLASH + testName;
    Test test = group.beginTest(name);
    test.setAttribute(NL_TESTCASE_NAME, testName);
    if (tool != null)
      test.setAttribute(NL_TOOL, tool.getName());
    return test;
  }

  /**
   * Writes a message that reports no error, tied to the requirements, and ends it.
   */
  public static TestMessage beginMessage(Test test, String category, Vector<RequirementProperty> prs)
  {
    TestMessage msg = test.beginMessage(SEVERITY_NONE, category);
    addPRProperties(msg, prs);
    msg.end();
    return msg;
  }

  /**
   * Starts a message for an error found on a page.
   * @param pageDescription where the error was found
   * @param message the error
   * @param line the line of the error
   * @param errorType the severity
   * @param category the category of the tool that found it
   */
  public static TestMessage beginMessage(Test test, String pageDescription, String message, int line,
      int errorType, String category)
  {
    TestMessage msg = test.beginMessage(errorType, category);
    if (pageDescription != null)
      msg.setAttribute(NL_FILE, pageDescription);
    if (message != null)
      msg.setAttribute(NL_MESSAGE, message);
    msg.setAttribute(NL_LINE, Integer.valueOf(line));
    return msg;
  }

  /**
   * Ties the message to each requirement, by the requirement's type.
   */
  public static void addPRProperties(TestMessage msg, Vector<RequirementProperty> prs)
  {
    if (msg == null || prs == null)
      return;
    for (Iterator<RequirementProperty> it = prs.iterator(); it.hasNext(); )
    {
      RequirementProperty p = it.next();
      String type = p.getType();
      String id = p.getId();
      if (RequirementProperty.TYPE_FR.equals(type))
        msg.addFR(new FRProperty(id));
      else if (RequirementProperty.TYPE_REQ.equals(type))
        msg.addReq(new ReqProperty(id));
      else if (RequirementProperty.TYPE_TASK.equals(type))
        msg.addTask(new TaskProperty(id));
      else if (RequirementProperty.TYPE_ASSET.equals(type))
        msg.addAsset(new AssetProperty(id));
      else
        msg.addPR(new PRProperty(id));
    }
  }
}
