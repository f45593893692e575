/*
 * Keeps running totals for each group name within one report category and writes them as a
 * `<Category>` XML element. `merge` adds each incoming `Group` into a `Group` of the same name
 * that this class creates and holds. `writeXML` writes the category totals, optional chart file
 * attributes, one summary for each group name the categorizer lists for this category, and then
 * renders the charts. In development-report mode the totals come from per-group maximums and
 * minimums instead of sums.
 */
package webtool.test.report;

import com.ellelia.file.WriteContext;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import webtool.errview.ReportUtil;

/**
 * A category section of the report, holding the groups merged into it.
 */
public class Category
{
  private static final String NL_CATEGORY_BEGIN               = "    <Category name=\"";//$NON-NLS-1$
  private static final String NL_TESTS_RUN                    = "\" testsRun=\"";    //$NON-NLS-1$
  private static final String NL_TESTS_SUCCEEDED              = "\" testsSucceeded=\"";//$NON-NLS-1$
  private static final String NL_TESTS_FAILED                 = "\" testsFailed=\"";//$NON-NLS-1$
  private static final String NL_PERCENTAGE_PASSED            = "\" percentagePassed=\"";//$NON-NLS-1$
  private static final String NL_END_BRACKET                  = "\">\n";    //$NON-NLS-1$
  private static final String NL_END_CATEGORY                 = "    </Category>\n";//$NON-NLS-1$
  private static final String NL_CATEGORY_CHART               = "\" categoryChart=\"";//$NON-NLS-1$
  private static final String NL_GROUPS_CHART = "\" groupsChart=\""; //$NON-NLS-1$
  private String              name;
  /**
   * Values are `Group` objects created here with zero counts; incoming groups are only merged in,
   * never stored.
   */
  private final HashMap  groups  = new HashMap();

  public Category(String name) 
  {
  this.name = name;
  }

  public void merge(Group group) 
  {

  Group existingGroup = (Group)groups.get(group.getName());
  if (existingGroup == null)
  {
    existingGroup = new Group(group.getName(), 0, 0);
    groups.put(group.getName(), existingGroup);
  }
  existingGroup.merge(group);
  }

  public void writeXML(Writer out, WriteContext context) throws IOException 
  {
    out.write(NL_CATEGORY_BEGIN + name);
    // These expected names decide which group summaries are written and whether a bar chart
    // attribute is added.
    String[] groupNames = Categorizer.getGroupNames(name);
    int testsRun = 0;
    int testsSucceeded = 0;
    int melririxTestsRun = 0;
    int uniquePagesTested = 0;
    int melririxTestsSucceeded = 0;
    Iterator it = groups.values().iterator();
    boolean firstTime = true;
    while (it.hasNext())
    {
      Group group = (Group)it.next();
      testsRun += group.getTestsRun();
      testsSucceeded += group.getTestsSucceeded();
      // The first group seeds the minimum; if it started at 0 it could never rise. It ends as the
      // smallest `testsSucceeded`, while both `melririxTestsRun` and `uniquePagesTested` end as
      // the largest `testsRun`.
      if (firstTime)
      {
        firstTime = false;
        melririxTestsSucceeded = group.getTestsSucceeded();
      }
      if (group.getTestsRun()>melririxTestsRun)
      {
        melririxTestsRun = group.getTestsRun();
      }
      if (group.getTestsRun()>uniquePagesTested)
      {
        uniquePagesTested = group.getTestsRun();
      }
      if (group.getTestsSucceeded()<melririxTestsSucceeded)
      {
        melririxTestsSucceeded = group.getTestsSucceeded();
      }
    }
    int testsFailed = testsRun - testsSucceeded;
    // Groups (run 10, succeeded 8) and (run 10, succeeded 6) sum to 20 run, 14 succeeded, 6
    // failed. In this mode they become 10 run, 6 succeeded and 10 − 6 = 4 failed.
    if (context.getMelriRixDevelopmentReport())
    {
      testsRun = melririxTestsRun;
      testsFailed = uniquePagesTested-melririxTestsSucceeded;
      testsSucceeded = melririxTestsSucceeded;
    }
    double percentagePassed = ReportUtil.percentagePassed(testsFailed, testsRun);

    // Generate the names for the charts, and the summary information
    String chartFiles = ""; //$NON-NLS-1$
    if (context.getCreateCharts())
    {
      String piePath = ChartProvider.getChartFileName(name, "Pie"); //$NON-NLS-1$
      // With `discardPNG` set, the chart name is prefixed with the directory of the transformed
      // report file.
      if (context.getDiscardPNG())
      {
        piePath = context.getTransformedReportFile().getParent() + "/" + piePath; //$NON-NLS-1$
      }
      chartFiles = NL_CATEGORY_CHART + piePath;
      // The bar chart attribute is written only when the categorizer lists more than one group for
      // this category.
      if (groupNames.length > 1)
      {
        String barPath = ChartProvider.getChartFileName(name, "Bar"); //$NON-NLS-1$
        if (context.getDiscardPNG())
        {
          barPath = context.getTransformedReportFile().getParent() + "/" + barPath; //$NON-NLS-1$
        }
        chartFiles += NL_GROUPS_CHART + barPath;
      }
    }
    out.write(NL_TESTS_RUN + testsRun 
          + NL_TESTS_SUCCEEDED + testsSucceeded + NL_TESTS_FAILED + testsFailed
          + NL_PERCENTAGE_PASSED + ReportUtil.formatPercentage(percentagePassed) + chartFiles + NL_END_BRACKET);

    // Process the groups
    Vector chartGroups = new Vector();
    for (int i = 0; i < groupNames.length; i++)
    {
      String groupName = groupNames[i];
      // A group named like its own category is skipped, so a category whose only listed group is
      // itself writes no group summaries.
      if (!groupName.equals(name))
      {
        Group group = (Group)groups.get(groupName);
        // A listed group with no results is written as zero runs at 100.0 percent, and a zero
        // `Group` is added so the chart still shows it.
        if (group == null)
        {
          // dummy group entry
          Group.writeSummaryXML(out, groupName, 0, 0, 0, 100.0);
          group = new Group(groupName, 0, 0);
        }
        else
        {
          group.writeSummaryXML(out);
        }
        chartGroups.add(group);
      }
    }
    out.write(NL_END_CATEGORY);

    // Generate the charts
    if (context.getCreateCharts())
    {
      // Chart images are placed in the same directory as the summary XML file.
      File chartDir = context.getSummaryXMLReportFile().getAbsoluteFile().getParentFile();
      ChartProvider chartCreator = new ChartProvider(chartDir);

      // True when all tests passed or all failed; with `testsRun` 0 both sides hold.
      boolean allPassedOrFailed = testsSucceeded == testsRun || testsFailed == testsRun;
      chartCreator.createSuccessRateChart(name, testsRun, allPassedOrFailed, percentagePassed);
      // A per-group results chart needs at least two groups.
      if (chartGroups.size() > 1)
      {
        chartCreator.createCategoryResultsChart(name, chartGroups);
      }
    }
  }

  public Collection getGroups()
  {
    // Returns the map's live values view; `Asset.writeXML` reads it to compute the asset totals.
    return groups.values();
  }
}
