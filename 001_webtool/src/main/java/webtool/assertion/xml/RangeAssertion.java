/*
 * Checks that the text of every node an XPath expression selects lies between a lower and an upper
 * bound held in a DataRange. The DataRange supplies the bounds, the assertor that performs each
 * check, a validator for candidate values, its type name, its search fields and its own
 * serialization, so this class mostly loops over nodes and formats messages. processXPath reports
 * each node that falls outside the range, and it fails when no node is selected. The range is
 * written after the superclass state and read back in the same order.
 */
package webtool.assertion.xml;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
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
import webtool.assertion.data.DataFormatException;
import webtool.assertion.data.DataRange;
import webtool.assertion.data.assertor.RangeAssertor;
import webtool.assertion.xml.gui.RangeAssertionControl;
import webtool.data.NameValuePair;

public class RangeAssertion extends XPathAssertion
{
  // I18N
  public static final String STR_UNDEFINED = AssertionConstants.get("undefined");

  public static final String STR_RANGE_ASSERTION = AssertionConstants.get("range.assertion");

  // Versioning for saving
  private static final int VERSION = 1;

  /**
   * Stays null until setData receives a non-null range or readExternal runs; most methods here
   * dereference it directly.
   */
  private DataRange data;

  public RangeAssertion()
  {
    super();
  }

  public RangeAssertion(DataRange data)
  {
    super();
    setData(data);
  }

  public DataRange getData()
  {
    return data;
  }

  /**
   * A null argument is ignored, so the previous range stays in place.
   */
  public void setData(DataRange data)
  {
    if (data != null)
    {
      this.data = data;
    }
  }

  protected boolean processXPath(IAssertionNode root,
      BatchContext context,
      Vector<String> errors)
    throws AssertionEvalException
  {
    // Starts true and is ANDed with each node's result, so a single failing node fails the whole
    // assertion.
    boolean ret = true;

    IAssertionNodeList list = root.evaluate(getRuntimeXPath(context));

    if (list.getLength() > 0)
    {
      for (int i = 0; i < list.getLength(); ++i)
      {
        boolean result = false;
        IAssertionNode node = list.item(i);

        try
        {
          // A fresh assertor is created from the range for every node.
          RangeAssertor assertor = data.createAssertor();
          result = assertor.assertRange(data, node, context);
        }
        catch (DataFormatException e)
        {
          errors.add(e.getMessage());
          ret = false;
          // A DataFormatException ends the loop, so nodes after the bad one are not checked and
          // produce no messages.
          break;
        }

        // An out-of-range node adds a message with its trimmed text and both resolved bounds, and
        // checking continues, so every such node before any format error is reported.
        if(!result)
        {
          errors.add(AssertionConstants.get("range.assertion.error.msg.compound", new Object[] { getTrimmedTextContent(node), getElementName(), data.getLowerBoundValue(context), data.getUpperBoundValue(context) }));
        }
        ret = (ret && result);
      }
    }
    else
    {
      // An empty selection counts as a failure rather than a pass with nothing to check.
      errors.add(AssertionConstants.get("element.does.not.exist.compound", new Object[] { getElementName() }));
      ret = false;
    }

    return ret;
  }

  public Component createControl(Branch parentBranch)
  {
    return new RangeAssertionControl(this, parentBranch);
  }

  public String getDescription()
  {
    return getDescription(getElementName(), getLowerBoundDisplayValue(), getUpperBoundDisplayValue());
  }

  public static String getDescription(String element, String lower, String upper)
  {
    return AssertionConstants.get("range.assertion.description.compound", new Object[] { element, lower, upper });
  }

  public String getLowerBoundDisplayValue()
  {
    // Shows the bound without resolving it against a context; a null bound or blank display text
    // shows the undefined label.
    NameValuePair value = data.getLowerBoundValue();
    return value != null && StringUtil.hasContent(value.getDisplayValue()) ? value.getDisplayValue() : STR_UNDEFINED;
  }

  public String getUpperBoundDisplayValue()
  {
    NameValuePair value = data.getUpperBoundValue();
    return value != null && StringUtil.hasContent(value.getDisplayValue()) ? value.getDisplayValue() : STR_UNDEFINED;
  }

  public String getTypeName()
  {
    // String.valueOf turns a null type name into the text "null" rather than throwing; a type name
    // "Date", for example, gives "Date " followed by the range label.
    return new StringBuilder(String.valueOf(data.getTypeName())).append( " ").append(STR_RANGE_ASSERTION).toString();
  }

  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    byte version = in.readByteVersion();
    // Only version 1 exists, so any other version is rejected before superclass data is read.
    if (version > VERSION || version < 1)
    {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);
    switch (version)
    {
    case 1:
      // The range reads itself, mirroring data.writeOn in writeExternal.
      data = DataRange.readFrom(in);
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  public void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    data.writeOn(out);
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
      if (super.equals(obj) && obj instanceof RangeAssertion)
      {
        RangeAssertion other = (RangeAssertion)obj;
        // Beyond superclass equality, both instances must hold equal ranges.
        equal = Util.equals(data, other.data);
      }
    }
    return equal;
  }

  public boolean isUsingDataSourceOther(Set<String> columns)
  {
    // Delegates the data-source check entirely to the range.
    return data.isUsingDataSource(columns);
  }

  @Override
  public List<SearchField> getSearchFields()
  {
    List<SearchField> fields = new ArrayList<SearchField>();
    fields.addAll(super.getSearchFields());
    fields.addAll(data.getSearchFields());
    return fields;
  }

  @Override
  public void setExpectedValue(IAssertionNodeList nodeList)
  {
    // Takes the text of the first node only, passing false to getTextContent; any other nodes are
    // ignored.
    String value = nodeList.item(0).getTextContent(false);
    // A value the range's validator rejects leaves both bounds unchanged. An accepted value such
    // as "42" sets both lower and upper to "42", which gives a range holding only that value.
    if (data.createValidator().validateInput(value))
    {
      data.setLowerBoundValue(value);
      data.setUpperBoundValue(value);
    }
  }
}
