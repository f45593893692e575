package webtool.test.report;

import java.util.Set;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.test.TestConstants;

/**
 * Maps group names to categories and back. Which table is used depends on WebtoolApp.isSOAtest().
 */
public class Categorizer
{
  /**
   * Bounds the loop in getCategory instead of MELRIRIX_GROUPS.length, so it must equal the row
   * count (14). A row added without raising it is never matched.
   */
  private static final int NL_NUM_WK_GROUPS = 14;

  public static final String STR_ACCESSIBILITY = WebtoolConstants.get("accessibility"); //$NON-NLS-1$
  public static final String STR_BRANDING = WebtoolConstants.get("branding"); //$NON-NLS-1$
  public static final String STR_SECURITY = WebtoolConstants.get("security"); //$NON-NLS-1$

  public static final String STR_FUNCTIONALITY = WebtoolConstants.get("report.category.functionality"); //$NON-NLS-1$
  public static final String STR_NAVIGATION = WebtoolConstants.get("report.category.navigation"); //$NON-NLS-1$
  public static final String STR_EXPECTED_CONTENT = WebtoolConstants.get("report.category.expected.content"); //$NON-NLS-1$
  public static final String STR_MALFORMED_XML = WebtoolConstants.get("report.category.malformed.xml"); //$NON-NLS-1$

  public static final String STR_CODING_ERRORS = WebtoolConstants.get("report.category.coding.errors"); //$NON-NLS-1$
  public static final String STR_STANDARDS_COMPLIANCE = WebtoolConstants.get("report.category.standards.compliance"); //$NON-NLS-1$
  public static final String STR_MISC = WebtoolConstants.get("report.category.misc"); //$NON-NLS-1$

  public static final String STR_SECTION508 = WebtoolConstants.get("report.category.section508"); //$NON-NLS-1$

  public static final String STR_WAI = WebtoolConstants.get("report.category.wai"); //$NON-NLS-1$
  public static final String STR_WCAG20 = WebtoolConstants.get("report.category.wcag20"); //$NON-NLS-1$
  public static final String STR_LOOK_AND_FEEL = WebtoolConstants.get("report.category.look.and.feel"); //$NON-NLS-1$
  public static final String STR_SPELLING = WebtoolConstants.get("spelling"); //$NON-NLS-1$
  public static final String STR_PROJECT_SPECIFIC = WebtoolConstants.get("report.category.custom"); //$NON-NLS-1$
  public static final String STR_INPUT_VALIDATION = WebtoolConstants.get("report.category.input.validation"); //$NON-NLS-1$
  public static final String STR_HTML_VULNERABILITIES = WebtoolConstants.get("report.category.html.vulnerabilities"); //$NON-NLS-1$
  public static final String STR_BROWSER_COMPATIBILITY = WebtoolConstants.get("report.category.browser.compatibility"); //$NON-NLS-1$
  public static final String STR_BEST_PRACTICES = WebtoolConstants.get("report.category.best.practices"); //$NON-NLS-1$
  /**
   * Positions matter: SOATEST_GROUPS and getGroupNames refer to these entries by index 0 to 2.
   */
  private static final String[] SOATEST_CATEGORIES =
  { STR_FUNCTIONALITY, STR_STANDARDS_COMPLIANCE, STR_BEST_PRACTICES };

  /**
   * getGroupNames maps indices 0 to 4 to the group arrays below, and Asset writes sections in this
   * order. Reorder them together.
   */
  private static final String[] MELRIRIX_CATEGORIES = { STR_FUNCTIONALITY, STR_ACCESSIBILITY, STR_BRANDING, STR_SECURITY,
      STR_STANDARDS_COMPLIANCE, };

  private static final String[] FUNCTIONALITY_GROUPS = { STR_FUNCTIONALITY };
  private static final String[] WK_FUNCTIONALITY_GROUPS =
  {
    // These are the groups for the functional development
    // report.
      STR_NAVIGATION, STR_EXPECTED_CONTENT, STR_MISC };
  private static final String[] ACCESSIBLITY_GROUPS =
  {
    // These are the groups for the accessibility development
    // report.

  STR_SECTION508, STR_WAI, STR_WCAG20 };
  private static final String[] BRANDING_GROUPS =
  {
    // These are the groups for the look and feel development
    // report.
  STR_LOOK_AND_FEEL, STR_SPELLING, STR_PROJECT_SPECIFIC };

  private static final String[] SECURITY_GROUPS =
  {
    // These are the groups for the security development
    // report.
  STR_INPUT_VALIDATION, STR_HTML_VULNERABILITIES };

  private static final String[] CODE_LEVEL_GROUPS =
  { STR_MALFORMED_XML, STR_CODING_ERRORS, STR_BROWSER_COMPATIBILITY };
  /**
   * These names are not localized and must match group names exactly for the lookups.
   */
  public static final String NL_SCHEMA_VALIDITY = "SchemaValidity"; //$NON-NLS-1$
  public static final String NL_SEMANTIC_VALIDITY = "SemanticValidity"; //$NON-NLS-1$
  public static final String NL_WS_I = "WS-I"; //$NON-NLS-1$
  public static final String NL_ADOPTED_WS = "Adopted WS-*"; //$NON-NLS-1$
  private static final String[] STANDARDS_COMPLIANCE_GROUPS =
  {
    // These are the groups for the standards compliance reports.
  NL_SCHEMA_VALIDITY, NL_SEMANTIC_VALIDITY, NL_WS_I, NL_ADOPTED_WS };

  public static final String STR_MAINTAINABILITY_REUSABILITY = TestConstants.get("maintainability.reusability"); //$NON-NLS-1$
  public static final String STR_CUSTOM = TestConstants.get("custom"); //$NON-NLS-1$
  private static final String[] BEST_PRACTICES_GROUPS =
  {
    // These are the groups for the best practices reports.
  STR_SECURITY, STR_MAINTAINABILITY_REUSABILITY, STR_CUSTOM };

  /**
   * Each row is {category, group}, and the first row whose group matches wins.
   */
  private static final String[][] SOATEST_GROUPS =
  { // Categories for SOAtest
  { SOATEST_CATEGORIES[0], FUNCTIONALITY_GROUPS[0], },
      { SOATEST_CATEGORIES[1], STANDARDS_COMPLIANCE_GROUPS[0], },
      { SOATEST_CATEGORIES[1], STANDARDS_COMPLIANCE_GROUPS[1], },
      { SOATEST_CATEGORIES[1], STANDARDS_COMPLIANCE_GROUPS[2], },
      { SOATEST_CATEGORIES[1], STANDARDS_COMPLIANCE_GROUPS[3], },
      { SOATEST_CATEGORIES[2], BEST_PRACTICES_GROUPS[0], },
      { SOATEST_CATEGORIES[2], BEST_PRACTICES_GROUPS[1], },
      { SOATEST_CATEGORIES[2], BEST_PRACTICES_GROUPS[2], },
      };
  private static final String[][] MELRIRIX_GROUPS =
  { // Categories for MelriRix
  { MELRIRIX_CATEGORIES[0], WK_FUNCTIONALITY_GROUPS[0], },
      { MELRIRIX_CATEGORIES[0], WK_FUNCTIONALITY_GROUPS[1], },
      { MELRIRIX_CATEGORIES[0], WK_FUNCTIONALITY_GROUPS[2], },
      { MELRIRIX_CATEGORIES[1], ACCESSIBLITY_GROUPS[0], },
      { MELRIRIX_CATEGORIES[1], ACCESSIBLITY_GROUPS[1], },
      { MELRIRIX_CATEGORIES[1], ACCESSIBLITY_GROUPS[2], },
      { MELRIRIX_CATEGORIES[2], BRANDING_GROUPS[0] },
      { MELRIRIX_CATEGORIES[2], BRANDING_GROUPS[1] },
      { MELRIRIX_CATEGORIES[2], BRANDING_GROUPS[2] },
      { MELRIRIX_CATEGORIES[3], SECURITY_GROUPS[0] },
      { MELRIRIX_CATEGORIES[3], SECURITY_GROUPS[1] },
      { MELRIRIX_CATEGORIES[4], CODE_LEVEL_GROUPS[0] },
      { MELRIRIX_CATEGORIES[4], CODE_LEVEL_GROUPS[1] },
      { MELRIRIX_CATEGORIES[4], CODE_LEVEL_GROUPS[2] }, };

  /**
   * This method takes the name of a test configuration of group and returns the category associated to that test
   * configuration
   * @param groupName
   *          a non-null String
   * @return the category which groupName is associated with
   */
  static String getCategory(String groupName)
  {
    String ret = ""; //$NON-NLS-1$
    // With no WebtoolApp instance, the MelriRix table is used.
    if (WebtoolApp.getWebtoolApp() != null && WebtoolApp.isSOAtest())
    {
      // Names that match no row, which also covers an empty name, fall back to the functionality
      // category. Matching is exact and case-sensitive.
      ret = SOATEST_CATEGORIES[0];
      for (int i = 0; i < SOATEST_GROUPS.length; i++)
      {
        if (SOATEST_GROUPS[i][1].equals(groupName))
        {
          ret = SOATEST_GROUPS[i][0];
          break;
        }
      }
    }
    else
    {
      ret = MELRIRIX_CATEGORIES[0]; // the default category
      for (int i = 0; i < NL_NUM_WK_GROUPS; i++)
      {
        if (MELRIRIX_GROUPS[i][1].equals(groupName))
        {
          ret = MELRIRIX_GROUPS[i][0];
          break;
        }
      }
    }
    return ret;
  }

  /**
   * Returns the shared static arrays, so callers must not modify them. An unknown category name
   * yields the functionality groups of the active product.
   */
  static String[] getGroupNames(String categoryName)
  {
    String[] ret;
    if (!WebtoolApp.isSOAtest())
    {
      ret = WK_FUNCTIONALITY_GROUPS;
      for (int i = 0; i < MELRIRIX_CATEGORIES.length; i++)
      {
        if (MELRIRIX_CATEGORIES[i].equals(categoryName))
        {
          if (i == 0)
          {
            ret = WK_FUNCTIONALITY_GROUPS;
          }
          else if (i == 1)
          {
            ret = ACCESSIBLITY_GROUPS;
          }
          else if (i == 2)
          {
            ret = BRANDING_GROUPS;
          }
          else if (i == 3)
          {
            ret = SECURITY_GROUPS;
          }
          else if (i == 4)
          {
            ret = CODE_LEVEL_GROUPS;
          }
          break;
        }
      }
    }
    else
    {
      // Its single entry is the category name itself, and Category.writeXML skips a group named
      // like its category, so SOAtest functionality lists no sub-groups.
      ret = FUNCTIONALITY_GROUPS;
      for (int i = 0; i < SOATEST_CATEGORIES.length; i++)
      {
        if (SOATEST_CATEGORIES[i].equals(categoryName))
        {
          if (i == 1)
          {
            ret = STANDARDS_COMPLIANCE_GROUPS;
          }
          else if (i == 2)
          {
            ret = BEST_PRACTICES_GROUPS;
          }
          break;
        }
      }
    }
    return ret;
  }

  /**
   * @param set -
   *          a Set of the name of test configurations that exist in the report.
   * @return a list of category names associated with those test configurations.
   */
  static String[] getCategoryNames(Set set)
  {
    // The set is not consulted; the full fixed list is always returned, as the shared array.
    if (WebtoolApp.isSOAtest())
    {
      return SOATEST_CATEGORIES;
    }
    else
    {
      return MELRIRIX_CATEGORIES;
    }
  }
}
