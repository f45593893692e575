/*
 * Supplies the wizard with a list of assertion categories that a subclass defines, plus localized
 * names and descriptions the subclass can use to build those categories. Construction runs init,
 * which calls the abstract addCategories hook; the subclass fills the protected categories vector
 * there, and callers later walk it through getCategories. Because the hook runs from this base
 * constructor, it runs before any subclass constructor body or subclass field initializer. An
 * override may therefore rely only on state this class has already set up, such as the categories
 * vector itself.
 */
package webtool.assertion.xml.gui.wizard;

import java.util.Iterator;
import java.util.Vector;

import webtool.assertion.AssertionConstants;
import webtool.assertion.gui.wizard.AssertionCategory;

/**
 * Subclasses must implement addCategories and add each category to categories there; the order
 * they add them in is the order getCategories yields them, and nothing here removes duplicates or
 * rejects null entries.
 */
public abstract class AssertionStateProvider {
    ///////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////

    protected static final String STR_VALUE_ASSERTIONS = AssertionConstants.get("value.assertions");
    /**
     * Together with the name just above, these constants pair a category group title with its
     * description for the value, structure, compound, difference and range groups. Each is looked
     * up through AssertionConstants once, when the class is initialized, so a later change to what
     * the lookup returns is not seen by these fields.
     */
    protected static final String STR_VALUE_ASSERTIONS_DESCRIPTION = AssertionConstants.get("value.assertions.description");
    protected static final String STR_STRUCTURE_ASSERTIONS = AssertionConstants.get("structure.assertions");
    protected static final String STR_STRUCTURE_ASSERTIONS_DESCRIPTION = AssertionConstants.get("structure.assertions.description");
    protected static final String STR_COMPOUND_ASSERTIONS = AssertionConstants.get("compound.assertions");
    protected static final String STR_COMPOUND_ASSERTIONS_DESCRIPTION = AssertionConstants.get("compound.assertions.description");
    protected static final String STR_DIFFERENCE_ASSERTIONS = AssertionConstants.get("difference.assertions");
    protected static final String STR_DIFFERENCE_ASSERTIONS_DESCRIPTION = AssertionConstants.get("difference.assertions.description");
    protected static final String STR_RANGE_ASSERTIONS = AssertionConstants.get("range.assertions");
    protected static final String STR_RANGE_ASSERTIONS_DESCRIPTION = AssertionConstants.get("range.assertions.description");

    /**
     * From here on each assertion kind has a name constant followed by a details constant whose
     * key is the same key plus a .details suffix. All are protected and available to subclasses
     * when they build categories.
     */
    protected static final String STR_VALUE_ASSERTION = AssertionConstants.get("value.assertion");
    protected static final String STR_VALUE_ASSERTION_DETAILS = AssertionConstants.get("value.assertion.details");
    protected static final String STR_VALUE_OCCURRENCE_ASSERTION = AssertionConstants.get("value.occurrence.assertion");
    protected static final String STR_VALUE_OCCURRENCE_ASSERTION_DETAILS = AssertionConstants.get("value.occurrence.assertion.details");
    protected static final String STR_NUMERIC_ASSERTION = AssertionConstants.get("numeric.assertion");
    protected static final String STR_NUMERIC_ASSERTION_DETAILS = AssertionConstants.get("numeric.assertion.details");
    protected static final String STR_STRING_COMPARISON_ASSERTION = AssertionConstants.get("string.comparison.assertion");
    protected static final String STR_STRING_COMPARISON_ASSERTION_DETAILS = AssertionConstants.get("string.comparison.assertion.details");
    protected static final String STR_REGEX_ASSERTION = AssertionConstants.get("regex.assertion");
    protected static final String STR_REGEX_ASSERTION_DETAILS = AssertionConstants.get("regex.assertion.details");
    protected static final String STR_EXPRESSION_ASSERTION = AssertionConstants.get("expression.assertion");
    protected static final String STR_EXPRESSION_ASSERTION_DETAILS = AssertionConstants.get("expression.assertion.details");
    protected static final String STR_METHOD_ASSERTION = AssertionConstants.get("method.assertion");
    protected static final String STR_METHOD_ASSERTION_DETAILS = AssertionConstants.get("method.assertion.details");
    protected static final String STR_OCCURRENCE_ASSERTION = AssertionConstants.get("occurrence.assertion");
    protected static final String STR_OCCURRENCE_ASSERTION_DETAILS = AssertionConstants.get("occurrence.assertion.details");
    protected static final String STR_HAS_CONTENT_ASSERTION = AssertionConstants.get("has.content.assertion");
    protected static final String STR_HAS_CONTENT_ASSERTION_DETAILS = AssertionConstants.get("has.content.assertion.details");
    protected static final String STR_HAS_CHILDREN_ASSERTION = AssertionConstants.get("has.children.assertion");
    protected static final String STR_HAS_CHILDREN_ASSERTION_DETAILS = AssertionConstants.get("has.children.assertion.details");
    protected static final String STR_AND_ASSERTION = AssertionConstants.get("and.assertion");
    protected static final String STR_AND_ASSERTION_DETAILS = AssertionConstants.get("and.assertion.details");
    protected static final String STR_OR_ASSERTION = AssertionConstants.get("or.assertion");
    protected static final String STR_OR_ASSERTION_DETAILS = AssertionConstants.get("or.assertion.details");
    protected static final String STR_CONDITIONAL_ASSERTION = AssertionConstants.get("conditional.assertion");
    protected static final String STR_CONDITIONAL_ASSERTION_DETAILS = AssertionConstants.get("conditional.assertion.details");
    protected static final String STR_NUMERIC_DIFFERENCE_ASSERTION = AssertionConstants.get("numeric.difference.assertion");
    protected static final String STR_NUMERIC_DIFFERENCE_ASSERTION_DETAILS = AssertionConstants.get("numeric.difference.assertion.details");
    protected static final String STR_DATE_DIFFERENCE_ASSERTION = AssertionConstants.get("date.difference.assertion");
    protected static final String STR_DATE_DIFFERENCE_ASSERTION_DETAILS = AssertionConstants.get("date.difference.assertion.details");
    protected static final String STR_DATETIME_DIFFERENCE_ASSERTION = AssertionConstants.get("datetime.difference.assertion");
    protected static final String STR_DATETIME_DIFFERENCE_ASSERTION_DETAILS = AssertionConstants.get("datetime.difference.assertion.details");
    protected static final String STR_NUMERIC_RANGE_ASSERTION = AssertionConstants.get("numeric.range.assertion");
    protected static final String STR_NUMERIC_RANGE_ASSERTION_DETAILS = AssertionConstants.get("numeric.range.assertion.details");
    protected static final String STR_DATE_RANGE_ASSERTION = AssertionConstants.get("date.range.assertion");
    protected static final String STR_DATE_RANGE_ASSERTION_DETAILS = AssertionConstants.get("date.range.assertion.details");
    protected static final String STR_DATETIME_RANGE_ASSERTION = AssertionConstants.get("datetime.range.assertion");
    protected static final String STR_DATETIME_RANGE_ASSERTION_DETAILS = AssertionConstants.get("datetime.range.assertion.details");

    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////

    protected final Vector<AssertionCategory> categories = new Vector<AssertionCategory>();

    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////

    public AssertionStateProvider() {
        // init, and through it the abstract addCategories, runs here, so categories is filled
        // before any subclass constructor body runs; anything the override reads from subclass
        // fields still holds its default value at this point.
        init();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Initializes this provider.
     */
    private void init() {
        // This is the only setup step; the categories vector already exists from its field
        // initializer at this point, so addCategories can add to it directly.
        addCategories();
    }

    /**
     * Returns an <code>Iterator</code> that traverses the categories of this provider.
     * 
     * @return an <code>Iterator</code> that traverses the categories of this provider.
     */
    public final Iterator<AssertionCategory> getCategories() {
        // Returns an iterator over the live vector, not over a copy: adding or removing a category
        // while a caller iterates makes the next step throw ConcurrentModificationException, and
        // calling remove on the iterator removes the category from this provider.
        return categories.iterator();
    }

    /**
     * Adds the categories to this provider.
     */
    protected abstract void addCategories();
}
