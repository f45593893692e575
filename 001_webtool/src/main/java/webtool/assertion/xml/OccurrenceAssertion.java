/*
 * Asserts how many nodes an XPath expression selects. processXPath counts the selected nodes,
 * resolves the expected count from the batch context, and lets the chosen Operator decide whether
 * the count satisfies it. The expected count is a NameValuePair, so the data-source check and the
 * search fields both look into it. writeExternal stores the operator and expected value after the
 * superclass state, and readExternal reads them back in the same order; version 1 saves carry no
 * operator. createControl hands this instance to an OccurrenceAssertionControl component for
 * editing.
 */
package webtool.assertion.xml;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import webtool.assertion.AssertionConstants;
import webtool.assertion.AssertionEvalException;
import webtool.assertion.IAssertionNode;
import webtool.assertion.IAssertionNodeList;
import webtool.assertion.xml.gui.OccurrenceAssertionControl;
import webtool.data.MultiValue;
import webtool.data.NameValuePair;

public class OccurrenceAssertion extends XPathAssertion implements NumericComparisonAssertion
{

  // I18N
  public static final String STR_UNDEFINED = AssertionConstants.get("undefined");

  public static final String STR_OCCURRENCE_ASSERTION = AssertionConstants.get("occurrence.assertion");

  public static final String STR_COUNT = AssertionConstants.get("count");

  // Versioning for saving
  private static final int VERSION = 2;

  //The occurrence count value.
  private NameValuePair value = new NameValuePair(STR_COUNT, "");

  // Operator to use to compare how many times an element occurs.
  private static final Operator DEFAULT_OPERATOR = Operator.EQ;

  /**
   * Starts as EQ. Version 1 saves leave it unchanged, and toOperator also falls back to EQ.
   */
  private Operator operator = DEFAULT_OPERATOR;

  public OccurrenceAssertion()
  {
    super();
    // Marks the assertion as extracting the entire element; extractsEntireElement below returns
    // true whatever this setting holds.
    setExtractEntireElement(true);
  }

  public String getTypeName()
  {
    return STR_OCCURRENCE_ASSERTION;
  }

  public NameValuePair getValue()
  {
    return value;
  }

  public void setValue(NameValuePair count)
  {
    value = count;
  }

  /**
   * Changes the text of the existing pair in place rather than replacing it, so anything already
   * holding the pair from getValue sees the new count.
   */
  public void setValue(String value)
  {
    this.value.setValue(value);
  }

  /**
   * Returns the same object as getValue; this is the accessor that NumericComparisonAssertion
   * requires.
   */
  public NameValuePair getExpectedValue()
  {
    return this.value;
  }

  public Operator getOperator()
  {
    return this.operator;
  }

  public void setOperator(Operator oper)
  {
    this.operator = oper;
  }

  /**
   * Falls back to the undefined label when the display text is null or empty, so descriptions show
   * that label instead of a blank count.
   */
  public String getDisplayValue()
  {
    return value.getDisplayValue() != null && !"".equals(value.getDisplayValue()) ? value.getDisplayValue()
        : STR_UNDEFINED;
  }

  protected boolean processXPath(IAssertionNode root,
      BatchContext context,
      Vector<String> errors)
    throws AssertionEvalException
  {

    boolean ret = false;

    // Only the number of selected nodes is used here; their content is never read.
    IAssertionNodeList list = root.evaluate(this.getRuntimeXPath(context));

    try
    {
      /* Validate the expected value is a number */
      String expectedOccurrences = this.value.getValue(context);
      String actualOccurrences = Integer.toString(list.getLength());
      // Passes expected and then actual, and Operator swaps them, so the test reads as actual OP
      // expected; for example, GE with expected "3" and 5 selected nodes passes.
      ret = operator.validateComparison(expectedOccurrences, actualOccurrences);
      if(!ret)
      {
        // The message arguments are the actual count, the element name, the operator label and the
        // expected value, in that order.
        errors.add(this.getAdditionalErrorForContentOnly(AssertionConstants.get("occurrence.assertion.error.msg.compound", new Object[] { actualOccurrences, getElementName(), operator, expectedOccurrences })));
      }
    }
    catch (NumberFormatException e)
    {
      // Reached when the comparison throws NumberFormatException, for example when the expected
      // value is not a number; the value is resolved again for the message, and ret stays false.
      errors.add(AssertionConstants.get("occurrence.error.msg.compound", new Object[] { value.getValue(context) }));
    }
    return ret;
  }

  public String getDescription()
  {
    return getDescription(getElementName(), operator, getDisplayValue());
  }

  public static String getDescription(String element, Operator theOperator, String value)
  {
    return AssertionConstants.get("occurrence.assertion.description.compound", new Object[] { element, theOperator, value });
  }

  public Component createControl(Branch parentBranch)
  {
    return new OccurrenceAssertionControl(this, parentBranch);
  }

  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    // Versions outside 1..2 are rejected before any superclass data is read.
    byte version = in.readByteVersion();
    if (version > VERSION || version < 1)
    {
      throw new UnsupportedVersion(version);
    }
    // Superclass state comes before this class's fields in the stream, matching the order
    // writeExternal writes.
    super.readExternal(in);
    switch (version)
    {
    case 2:
      // The operator is stored by ordinal. toOperator turns an out-of-range number into EQ, and
      // reordering the enum constants would change what saved ordinals mean.
      int i = in.readInt("operator", DEFAULT_OPERATOR.ordinal());
      operator = Operator.toOperator(i);
    // Version 2 falls through to here. A version 1 save has no operator, so the field keeps its
    // current value, which is EQ on a new instance.
    case 1:
      break;
    default:
      throw new UnsupportedVersion(version);
    }
    // The expected value comes last in both versions.
    value = NameValuePair.readFrom(in, null);
  }

  public void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    // Passes EQ's ordinal as the default, the same default that readExternal passes when reading.
    out.writeInt(operator.ordinal(), "operator", DEFAULT_OPERATOR.ordinal());
    value.writeOn(out);
  }

  public boolean equals(Object obj)
  {
    boolean equal = false;

    if (obj == this)
    {
      equal = true;
    }
    else
    {
      if (super.equals(obj) && obj instanceof OccurrenceAssertion)
      {
        OccurrenceAssertion other = (OccurrenceAssertion)obj;
        // Beyond superclass equality, both instances must also share the expected value and the
        // operator.
        equal = Util.equals(value, other.value) && Util.equals(operator, other.operator);
      }
    }

    return equal;
  }

  protected boolean isUsingDataSourceOther(Set<String> columns)
  {
    return this.value.isUsingDataSource(columns);
  }

  /**
   * Returns true regardless of the value given to setExtractEntireElement.
   */
  protected boolean extractsEntireElement()
  {
    return true;
  }

  @Override
  public List<SearchField> getSearchFields()
  {
    List<SearchField> fields = new ArrayList<SearchField>();
    fields.addAll(super.getSearchFields());
    // Adds the expected value's parts under the EXPECTED_VALUE category, after the superclass
    // fields.
    fields.addAll(MultiValue.getSearchFields(this.getExpectedValue().getMultiValue(), IReplaceableConstants.EXPECTED_VALUE));
    return fields;
  }

  @Override
  public void setExpectedValue(IAssertionNodeList nodeList)
  {
    // Records the node count as the expected value; for example, a list of 4 nodes sets "4". The
    // operator is left unchanged.
    setValue(Integer.toString(nodeList.getLength()));
  }

}
