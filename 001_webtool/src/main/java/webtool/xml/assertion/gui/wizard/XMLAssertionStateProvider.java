/*
 * Fills the wizard's assertion catalogue for XML messages with five categories, in the order
 * value, structure, compound, difference and range. Each category holds factories that create the
 * wizard state for one assertion type. Most entries use XPathAssertionStateFactory. The expression
 * assertion has its own factory whose state finishes at once, and the And, Or and Conditional
 * assertions use the compound factory. Difference and range entries pair one assertion class with
 * a data class, so numeric, date and date-time variants share one assertion implementation. The
 * STR_ label constants are inherited, not declared here.
 */
package webtool.xml.assertion.gui.wizard;

import webtool.assertion.AssertionDescriptor;
import webtool.assertion.DifferenceAssertionDescriptor;
import webtool.assertion.RangeAssertionDescriptor;
import webtool.assertion.compound.AndAssertion;
import webtool.assertion.compound.ConditionalAssertion;
import webtool.assertion.compound.OrAssertion;
import webtool.assertion.compound.gui.wizard.CompoundAssertionStateFactory;
import webtool.assertion.data.DateDifference;
import webtool.assertion.data.DateRange;
import webtool.assertion.data.DateTimeDifference;
import webtool.assertion.data.DateTimeRange;
import webtool.assertion.data.NumericDifference;
import webtool.assertion.data.NumericRange;
import webtool.assertion.expression.ExpressionAssertion;
import webtool.assertion.gui.wizard.AssertionCategory;
import webtool.assertion.scripting.MethodAssertion;
import webtool.assertion.xml.DifferenceAssertion;
import webtool.assertion.xml.HasChildrenAssertion;
import webtool.assertion.xml.HasContentAssertion;
import webtool.assertion.xml.NumericAssertion;
import webtool.assertion.xml.OccurrenceAssertion;
import webtool.assertion.xml.RangeAssertion;
import webtool.assertion.xml.RegexAssertion;
import webtool.assertion.xml.StringComparisonAssertion;
import webtool.assertion.xml.ValueAssertion;
import webtool.assertion.xml.ValueOccurrenceAssertion;
import webtool.assertion.xml.gui.wizard.AssertionStateProvider;
import webtool.assertion.xml.gui.wizard.XPathAssertionStateFactory;

public class XMLAssertionStateProvider extends AssertionStateProvider
{
  /**
   * The order of these add calls sets the order of categories in the inherited categories
   * collection. Reordering them changes the order the wizard presents.
   */
  protected void addCategories()
  {
    categories.add(getValueAssertions());
    categories.add(getStructureAssertions());
    categories.add(getCompoundAssertions());
    categories.add(getDifferenceAssertions());
    categories.add(getRangeAssertions());
  }

  /**
   * Seven entries. The expression assertion is the only one here not built with
   * XPathAssertionStateFactory. Its state has no next step and can finish directly, unlike the
   * others.
   */
  private AssertionCategory getValueAssertions()
  {
    AssertionCategory category = new AssertionCategory(STR_VALUE_ASSERTIONS, STR_VALUE_ASSERTIONS_DESCRIPTION);

    category.addFactory(new XPathAssertionStateFactory(new AssertionDescriptor(STR_VALUE_ASSERTION, STR_VALUE_ASSERTION_DETAILS, ValueAssertion.class)));

    category.addFactory(new XPathAssertionStateFactory(new AssertionDescriptor(STR_VALUE_OCCURRENCE_ASSERTION, STR_VALUE_OCCURRENCE_ASSERTION_DETAILS, ValueOccurrenceAssertion.class)));

    category.addFactory(new XPathAssertionStateFactory(new AssertionDescriptor(STR_NUMERIC_ASSERTION, STR_NUMERIC_ASSERTION_DETAILS, NumericAssertion.class)));

    category.addFactory(new XPathAssertionStateFactory(new AssertionDescriptor(STR_STRING_COMPARISON_ASSERTION, STR_STRING_COMPARISON_ASSERTION_DETAILS, StringComparisonAssertion.class)));

    category.addFactory(new XPathAssertionStateFactory(new AssertionDescriptor(STR_REGEX_ASSERTION, STR_REGEX_ASSERTION_DETAILS, RegexAssertion.class)));

    // ExpressionAssertionStateFactory replaces the XPath factory for this entry alone, so this is
    // where the value category stops being uniformly XPath-based.
    category.addFactory(new ExpressionAssertionStateFactory(new AssertionDescriptor(STR_EXPRESSION_ASSERTION, STR_EXPRESSION_ASSERTION_DETAILS, ExpressionAssertion.class)));

    // The method assertion uses the XPath factory like the plain value checks.
    category.addFactory(new XPathAssertionStateFactory(new AssertionDescriptor(STR_METHOD_ASSERTION, STR_METHOD_ASSERTION_DETAILS, MethodAssertion.class)));

    return category;
  }

  /**
   * Occurrence, has-content and has-children assertions, all created through the XPath factory
   * with plain AssertionDescriptor entries.
   */
  private AssertionCategory getStructureAssertions()
  {
    AssertionCategory category = new AssertionCategory(STR_STRUCTURE_ASSERTIONS, STR_STRUCTURE_ASSERTIONS_DESCRIPTION);

    category.addFactory(new XPathAssertionStateFactory(new AssertionDescriptor(STR_OCCURRENCE_ASSERTION, STR_OCCURRENCE_ASSERTION_DETAILS, OccurrenceAssertion.class)));

    category.addFactory(new XPathAssertionStateFactory(new AssertionDescriptor(STR_HAS_CONTENT_ASSERTION, STR_HAS_CONTENT_ASSERTION_DETAILS, HasContentAssertion.class)));

    category.addFactory(new XPathAssertionStateFactory(new AssertionDescriptor(STR_HAS_CHILDREN_ASSERTION, STR_HAS_CHILDREN_ASSERTION_DETAILS, HasChildrenAssertion.class)));

    return category;
  }

  /**
   * Each of the three compound assertions uses CompoundAssertionStateFactory instead of the XPath
   * factory, so choosing one leads to the compound wizard states.
   */
  private AssertionCategory getCompoundAssertions()
  {
    AssertionCategory category = new AssertionCategory(STR_COMPOUND_ASSERTIONS, STR_COMPOUND_ASSERTIONS_DESCRIPTION);

    category.addFactory(new CompoundAssertionStateFactory(new AssertionDescriptor(STR_AND_ASSERTION, STR_AND_ASSERTION_DETAILS, AndAssertion.class)));

    category.addFactory(new CompoundAssertionStateFactory(new AssertionDescriptor(STR_OR_ASSERTION, STR_OR_ASSERTION_DETAILS, OrAssertion.class)));

    category.addFactory(new CompoundAssertionStateFactory(new AssertionDescriptor(STR_CONDITIONAL_ASSERTION,
        STR_CONDITIONAL_ASSERTION_DETAILS, ConditionalAssertion.class)));

    return category;
  }

  /**
   * Every entry uses DifferenceAssertionDescriptor with the same DifferenceAssertion class; only
   * the data class changes among NumericDifference, DateDifference and DateTimeDifference.
   * Supporting another kind of difference means adding a data class and one more entry here.
   */
  private AssertionCategory getDifferenceAssertions()
  {
    AssertionCategory category = new AssertionCategory(STR_DIFFERENCE_ASSERTIONS, STR_DIFFERENCE_ASSERTIONS_DESCRIPTION);

    category.addFactory(new XPathAssertionStateFactory(new DifferenceAssertionDescriptor(STR_NUMERIC_DIFFERENCE_ASSERTION,
        STR_NUMERIC_DIFFERENCE_ASSERTION_DETAILS, DifferenceAssertion.class, NumericDifference.class)));

    category.addFactory(new XPathAssertionStateFactory(new DifferenceAssertionDescriptor(STR_DATE_DIFFERENCE_ASSERTION,
        STR_DATE_DIFFERENCE_ASSERTION_DETAILS, DifferenceAssertion.class, DateDifference.class)));

    category.addFactory(new XPathAssertionStateFactory(new DifferenceAssertionDescriptor(STR_DATETIME_DIFFERENCE_ASSERTION,
        STR_DATETIME_DIFFERENCE_ASSERTION_DETAILS, DifferenceAssertion.class, DateTimeDifference.class)));

    return category;
  }

  /**
   * Mirrors the difference category: one RangeAssertion class with NumericRange, DateRange or
   * DateTimeRange as the data class, each wrapped in a RangeAssertionDescriptor and the XPath
   * factory.
   */
  private AssertionCategory getRangeAssertions()
  {
    AssertionCategory category = new AssertionCategory(STR_RANGE_ASSERTIONS, STR_RANGE_ASSERTIONS_DESCRIPTION);

    category
        .addFactory(new XPathAssertionStateFactory(new RangeAssertionDescriptor(STR_NUMERIC_RANGE_ASSERTION, STR_NUMERIC_RANGE_ASSERTION_DETAILS, RangeAssertion.class, NumericRange.class)));

    category.addFactory(new XPathAssertionStateFactory(new RangeAssertionDescriptor(STR_DATE_RANGE_ASSERTION, STR_DATE_RANGE_ASSERTION_DETAILS, RangeAssertion.class,
        DateRange.class)));

    category.addFactory(new XPathAssertionStateFactory(new RangeAssertionDescriptor(STR_DATETIME_RANGE_ASSERTION, STR_DATETIME_RANGE_ASSERTION_DETAILS,
        RangeAssertion.class, DateTimeRange.class)));

    return category;
  }
}
