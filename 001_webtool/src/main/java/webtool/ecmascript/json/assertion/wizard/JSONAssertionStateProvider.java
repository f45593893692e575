/*
 * Builds the assertion choices offered in the JSON wizard, grouped into five categories. Each
 * category pairs a title and description, which are inherited string constants, with factories
 * that create the wizard states for one assertion class. Path-based assertions use
 * XPathAssertionStateFactory. Assertions that combine others use CompoundAssertionStateFactory.
 * The difference and range descriptors also name the data class they compare with.
 */
package webtool.ecmascript.json.assertion.wizard;

import webtool.assertion.AssertionDescriptor;
import webtool.assertion.DifferenceAssertionDescriptor;
import webtool.assertion.RangeAssertionDescriptor;
import webtool.assertion.compound.AndAssertion;
import webtool.assertion.compound.ConditionalAssertion;
import webtool.assertion.compound.OrAssertion;
import webtool.assertion.compound.gui.wizard.CompoundAssertionStateFactory;
import webtool.assertion.data.NumericDifference;
import webtool.assertion.data.NumericRange;
import webtool.assertion.gui.wizard.AssertionCategory;
import webtool.assertion.scripting.MethodAssertion;
import webtool.assertion.xml.DifferenceAssertion;
import webtool.assertion.xml.HasChildrenAssertion;
import webtool.assertion.xml.HasContentAssertion;
import webtool.assertion.xml.NumericAssertion;
import webtool.assertion.xml.RangeAssertion;
import webtool.assertion.xml.RegexAssertion;
import webtool.assertion.xml.StringComparisonAssertion;
import webtool.assertion.xml.ValueAssertion;
import webtool.assertion.xml.gui.wizard.AssertionStateProvider;
import webtool.assertion.xml.gui.wizard.XPathAssertionStateFactory;

/**
 * Provides a list of potential assertions to create.
 */
public class JSONAssertionStateProvider extends AssertionStateProvider
  {
    /**
     * Categories are appended to the inherited list in this order: value, structure, compound,
     * difference, range.
     */
    @Override
    protected void addCategories()
    {
      categories.add(getValueAssertions());
      categories.add(getStructureAssertions());
      categories.add(getCompoundAssertions());
      categories.add(getDifferenceAssertions());
      categories.add(getRangeAssertions());
    }

    /**
     * Assertions on the value found at a path: plain value, numeric, string comparison, regex and
     * method. Each assertion class gets its own factory.
     */
    private AssertionCategory getValueAssertions()
    {
      AssertionCategory category = new AssertionCategory(STR_VALUE_ASSERTIONS, STR_VALUE_ASSERTIONS_DESCRIPTION);
      category.addFactory(new XPathAssertionStateFactory(new AssertionDescriptor(STR_VALUE_ASSERTION, STR_VALUE_ASSERTION_DETAILS,
          ValueAssertion.class)));
      category.addFactory(new XPathAssertionStateFactory(new AssertionDescriptor(STR_NUMERIC_ASSERTION, STR_NUMERIC_ASSERTION_DETAILS,
          NumericAssertion.class)));
      category.addFactory(new XPathAssertionStateFactory(new AssertionDescriptor(STR_STRING_COMPARISON_ASSERTION,
          STR_STRING_COMPARISON_ASSERTION_DETAILS, StringComparisonAssertion.class)));
      category.addFactory(new XPathAssertionStateFactory(new AssertionDescriptor(STR_REGEX_ASSERTION, STR_REGEX_ASSERTION_DETAILS,
          RegexAssertion.class)));
      category.addFactory(new XPathAssertionStateFactory(new AssertionDescriptor(STR_METHOD_ASSERTION, STR_METHOD_ASSERTION_DETAILS,
          MethodAssertion.class)));
      return category;
    }

    /**
     * Assertions on the shape of the selected node rather than on its value: whether it has
     * content and whether it has children.
     */
    private AssertionCategory getStructureAssertions()
    {
      AssertionCategory category = new AssertionCategory(STR_STRUCTURE_ASSERTIONS, STR_STRUCTURE_ASSERTIONS_DESCRIPTION);
      category.addFactory(new XPathAssertionStateFactory(new AssertionDescriptor(STR_HAS_CONTENT_ASSERTION,
          STR_HAS_CONTENT_ASSERTION_DETAILS, HasContentAssertion.class)));
      category.addFactory(new XPathAssertionStateFactory(new AssertionDescriptor(STR_HAS_CHILDREN_ASSERTION,
          STR_HAS_CHILDREN_ASSERTION_DETAILS, HasChildrenAssertion.class)));
      return category;
    }

    /**
     * These factories build assertions that combine other assertions (and, or, conditional) rather
     * than reading a path directly.
     */
    private AssertionCategory getCompoundAssertions()
    {
      AssertionCategory category = new AssertionCategory(STR_COMPOUND_ASSERTIONS, STR_COMPOUND_ASSERTIONS_DESCRIPTION);
      category.addFactory(new CompoundAssertionStateFactory(new AssertionDescriptor(STR_AND_ASSERTION, STR_AND_ASSERTION_DETAILS,
          AndAssertion.class)));
      category.addFactory(new CompoundAssertionStateFactory(new AssertionDescriptor(STR_OR_ASSERTION, STR_OR_ASSERTION_DETAILS,
          OrAssertion.class)));
      category.addFactory(new CompoundAssertionStateFactory(new AssertionDescriptor(STR_CONDITIONAL_ASSERTION,
          STR_CONDITIONAL_ASSERTION_DETAILS, ConditionalAssertion.class)));
      return category;
    }

    /**
     * The descriptor carries NumericDifference as the data type alongside the assertion class.
     */
    private AssertionCategory getDifferenceAssertions()
    {
      AssertionCategory category = new AssertionCategory(STR_DIFFERENCE_ASSERTIONS, STR_DIFFERENCE_ASSERTIONS_DESCRIPTION);
      category.addFactory(new XPathAssertionStateFactory(new DifferenceAssertionDescriptor(STR_NUMERIC_DIFFERENCE_ASSERTION,
          STR_NUMERIC_DIFFERENCE_ASSERTION_DETAILS, DifferenceAssertion.class, NumericDifference.class)));
      return category;
    }

    /**
     * The descriptor carries NumericRange as the data type alongside the assertion class.
     */
    private AssertionCategory getRangeAssertions()
    {
      AssertionCategory category = new AssertionCategory(STR_RANGE_ASSERTIONS, STR_RANGE_ASSERTIONS_DESCRIPTION);
      category.addFactory(new XPathAssertionStateFactory(new RangeAssertionDescriptor(STR_NUMERIC_RANGE_ASSERTION,
          STR_NUMERIC_RANGE_ASSERTION_DETAILS, RangeAssertion.class, NumericRange.class)));
      return category;
    }
  }
