/*
 * Collects one asset's test groups into categories and writes them as an `<Asset>` XML element.
 * `mergeGroups` files each `Group` under the category name from `Categorizer.getCategory`, adding
 * it to a `Category` in the shared `categories` map. `writeXML` then reads that map: it writes the
 * asset totals as attributes and follows them with one element per category. Groups merged before
 * `writeXML` is called are the ones counted.
 */
package webtool.test.report;

import com.ellelia.file.WriteContext;
import com.ellelia.util.Sorter;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import webtool.errview.ReportUtil;

public class Asset
{
  private static final String NL_ASSET_BEGIN = "<Asset"; //$NON-NLS-1$
  private static final String NL_ASSET_END = "</Asset>\n"; //$NON-NLS-1$
  private static final String NL_NAME = "name"; //$NON-NLS-1$

  private static final String NL_PAGES_TESTED = "pagesTested"; //$NON-NLS-1$

  private static final String NL_PERCENTAGE_PASSED = "percentagePassed"; //$NON-NLS-1$
  private static final String NL_TESTS_FAILED = "testsFailed"; //$NON-NLS-1$
  private static final String NL_TESTS_RUN = "testsRun"; //$NON-NLS-1$
  private static final String NL_TESTS_SUCCEEDED = "testsSucceeded"; //$NON-NLS-1$
  static final String NL_OTHER = "Other assets"; //$NON-NLS-1$
  /**
   * Sorts asset names alphabetically, with `NL_OTHER` after every other name; two `NL_OTHER`
   * values compare equal. For example, "b" against `NL_OTHER` gives -1, so "b" comes first. Both
   * arguments are cast to `String`.
   */
  static final Sorter assetSorter = new Sorter()
  {
    @Override
    public int compare(Object o1, Object o2)
    {
      int ret = 0;
      if (NL_OTHER.equals(o1))
      {
        if (!NL_OTHER.equals(o2))
        {
          ret = 1;
        }
      }
      else
      {
        if (NL_OTHER.equals(o2))
        {
          ret = -1;
        }
        else
        {
          ret = ((String) o1).compareTo((String) o2);
        }
      }
      return ret;
    }
  };
  private String identifier = null;

  /**
   * Keyed by the category name string; each `Category` builds up groups over all `mergeGroups`
   * calls.
   */
  private final HashMap categories = new HashMap();

  /**
   * @param uri
   */
  public Asset(String uri)
  {
    identifier = uri;
  }

  /**
   * @param assetGroups
   */
  public void mergeGroups(Vector assetGroups)
  {
    // A null vector is ignored, and repeated calls add into the same map.
    if (assetGroups != null)
    {
      Iterator it = assetGroups.iterator();
      while (it.hasNext())
      {
        Group group = (Group) it.next();
        // A group name that is not in the categorizer's table gets the default category.
        String category = Categorizer.getCategory(group.getName());
        Category existing = (Category) categories.get(category);
        if (existing == null)
        {
          existing = new Category(category);
          categories.put(category, existing);
        }
        existing.merge(group);
      }
    }
  }

  /**
   * @param out
   * @param context
   */
  public void writeXML(Writer out, WriteContext context) throws IOException
  {
    out.write(NL_ASSET_BEGIN);
    out.write(ReportSummary.generateAttributeValue(NL_NAME, identifier));

    // Process the groups
    Vector groups = new Vector();
    // Flattens the groups of all categories into one list, so the asset totals span every
    // category.
    Iterator it = categories.values().iterator();
    while (it.hasNext())
    {
      Category category = (Category) it.next();
      groups.addAll(category.getGroups());
    }
    int testsRun = 0;
    int testsSucceeded = 0;
    int uniquePagesTested = 0;
    it = groups.iterator();
    while (it.hasNext())
    {
      Group group = (Group) it.next();
      testsRun += group.getTestsRun();
      testsSucceeded += group.getTestsSucceeded();
      // `uniquePagesTested` ends as the largest `testsRun` of any single group, not a sum. Groups
      // with 5 and 8 runs give 8 here, while `testsRun` totals 13.
      if (group.getTestsRun() > uniquePagesTested)
      {
        uniquePagesTested = group.getTestsRun();
      }
    }
    // With 13 run and 10 succeeded, this gives 3 failed.
    int testsFailed = testsRun - testsSucceeded;
    double percentagePassed = ReportUtil.percentagePassed(testsFailed, testsRun);
    out.write(ReportSummary.generateAttributeValue(NL_TESTS_RUN, Integer.toString(testsRun)));
    out.write(ReportSummary.generateAttributeValue(NL_TESTS_SUCCEEDED, Integer.toString(testsSucceeded)));
    out.write(ReportSummary.generateAttributeValue(NL_TESTS_FAILED, Integer.toString(testsFailed)));
    out.write(ReportSummary.generateAttributeValue(NL_PERCENTAGE_PASSED, ReportUtil.formatPercentage(percentagePassed)));

    // Every attribute must be written before the closing `">"` below, so this optional one comes
    // here.
    if (context.getMelriRixDevelopmentReport())
    {
      out.write(ReportSummary.generateAttributeValue(NL_PAGES_TESTED, Integer.toString(uniquePagesTested)));
    }

    out.write(">\n"); //$NON-NLS-1$

    // Which categories are listed, and in what order, comes from the categorizer's fixed list for
    // the current mode, not from the keys that were merged.
    String[] names = Categorizer.getCategoryNames(categories.keySet());
    if (names != null)
    {
      for (int i = 0; i < names.length; i++)
      {
        String categoryName = names[i];
        Category category = (Category) categories.get(categoryName);
        // A listed category with no merged groups is still written, with zero counts.
        if (category == null)
        {
          // create a dummy category
          category = new Category(categoryName);
        }
        category.writeXML(out, context);
      }
    }
    out.write(NL_ASSET_END);
  }
}
