/*
 * Checks the text of every node an XPath expression selects against a regular expression, either
 * requiring a full match or requiring no match, and optionally ignoring case. processXPath
 * resolves the expression once from the batch context, then checkMatchCondition compiles it with
 * the case flag and applies the matching mode to each node's trimmed text. The expression, the
 * match mode and the case flag also feed descriptions, error messages, equality and serialization;
 * version 1 saves carry only the expression. getMatchModeAsString resets an unknown mode to MATCH
 * as a side effect, so describing the assertion can change its state.
 */
package webtool.assertion.xml;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.IReplaceableConstants;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import webtool.assertion.AssertionConstants;
import webtool.assertion.AssertionEvalException;
import webtool.assertion.IAssertionNode;
import webtool.assertion.IAssertionNodeList;
import webtool.assertion.xml.gui.RegexAssertionControl;
import webtool.data.MultiValue;
import webtool.data.NameValuePair;

public class RegexAssertion extends XPathAssertion implements ICaseSensitivityAssertion 
{
  // I18N
  public static final String STR_UNDEFINED = AssertionConstants.get("undefined");

  public static final String STR_REGEX_ASSERTION = AssertionConstants.get("regex.assertion");

  public static final String STR_CASE_SENSITIVE = AssertionConstants.get("case.sensitive");

  public static final String STR_IGNORE_CASE = AssertionConstants.get("ignore.case2"); 

  public static final String STR_IGNORED = AssertionConstants.get("ignored");

  public static final String STR_ENFORCED = AssertionConstants.get("enforced");

  public static final String STR_MATCH = AssertionConstants.get("match");

  public static final String STR_NOT_MATCH = AssertionConstants.get("not.match");

  /**
   * Matching modes are plain ints and are persisted as such. MATCH requires the whole text to
   * match, and NOT_MATCH inverts that result.
   */
  public static final int MATCH = 0;

  public static final int NOT_MATCH = 1;
  
  private static final int DEFAULT_MATCHING_MODE = MATCH;

  // Versioning for saving  
  private static final int VERSION = 2;

  /**
   * Holds the expression. setValue with a NameValuePair replaces a null argument with a fresh
   * empty pair, so that setter never leaves this field null.
   */
  private NameValuePair value = new NameValuePair(STR_REGEX_ASSERTION, "");

  private int matchingMode = DEFAULT_MATCHING_MODE;

  /**
   * Defaults to false, meaning case-sensitive, which is also what a version 1 save keeps.
   */
  private boolean ignoreCase;

  /** Creates a new instance of RegexAssertion */
  public RegexAssertion()
  {
    super();
  }

  public NameValuePair getValue()
  {
    return value;
  }

  public void setValue(NameValuePair value)
  {
    if(value != null)
    {
      this.value = value;
    }
    else
    {
      this.value = new NameValuePair(STR_REGEX_ASSERTION, "");
    }
  }

  /**
   * Edits the current pair in place, so holders of the pair returned by getValue see the change.
   */
  public void setValue(String value)
  {
    this.value.setValue(value);
  }

  public int getMatchingMode()
  {
    return matchingMode;
  }

  /**
   * Stores any int without checking it; getMatchModeAsString later maps unknown values to MATCH.
   */
  public void setMatchingMode(int matchingMode)
  {
    this.matchingMode = matchingMode;
  }

  public boolean getIgnoreCase()
  {
    return ignoreCase;
  }

  public void setIgnoreCase(boolean ignoreCase)
  {
    this.ignoreCase = ignoreCase;
  }

  protected boolean processXPath(IAssertionNode root, BatchContext context, Vector<String> errors)
    throws AssertionEvalException
  {
    boolean ret = true;

    IAssertionNodeList list = root.evaluate(this.getRuntimeXPath(context));    
    if (list.getLength() > 0)
    {
      // Resolved once before the loop, so every node is tested against the same expression.
      String regexValue = value.getValue(context);
      for (int i = 0; i < list.getLength(); ++i)
      {
        boolean result = false;
        IAssertionNode node = list.item(i);        
        // The same text is passed to the matcher and shown in the error message.
        String actualValue = getTrimmedTextContent(node);
        result = checkMatchCondition(actualValue, regexValue);
        if(!result)
        {
          // The message arguments are the node text, the mode label, the expression, and the
          // ignored or enforced word for case.
          errors.add(AssertionConstants.get("regex.assertion.error.msg.compound", new Object[] { actualValue, getMatchModeAsString(), regexValue, getIsCaseSensitiveConditionAsString() }));
        }
        // A failing node adds a message but the loop continues; any single failure makes the
        // result false.
        ret = (ret && result);
      }
    }
    else
    {
      // No selected node fails the assertion instead of passing with nothing to check.
      errors.add( AssertionConstants.get("element.does.not.exist.compound", new Object[] {getElementName()}));
      ret = false;
    }
    return ret;
  }

  private boolean checkMatchCondition(String actual, String regex)
  {
    boolean ret = false;

    Pattern p = null;
    // CASE_INSENSITIVE on its own folds only US-ASCII letters, as Pattern defines it.
    if (ignoreCase)
    {
      p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    }
    else
    {
      p = Pattern.compile(regex);
    }

    if (p != null)
    {
      Matcher m = p.matcher(actual);
      if (m != null)
      {
        if (matchingMode == RegexAssertion.MATCH)
        {
          // matches() requires the whole text to match; for example, "\d+" fails on "abc123" even
          // though find() would succeed.
          ret = m.matches();
        }
        else
        {
          // Any mode other than MATCH inverts the full-match result.
          ret = !m.matches();
        }
      }
    }
    return ret;
  }

  public Component createControl(Branch parentBranch)
  {
    return new RegexAssertionControl(this, parentBranch);
  }

  public String getDescription()
  {
    // Uses the description wording for case, not the ignored or enforced words used in error
    // messages.
    return getDescription(getElementName(), getMatchModeAsString(), getDisplayValue(), getIsCaseSensitiveDescConditionAsString(ignoreCase));
  }

  public static String getDescription(String element, String mode, String value, String caseSensitive)
  {
    return AssertionConstants.get("regex.assertion.description.compound", new Object[] { element, mode, value, caseSensitive });
  }

  public String getDisplayValue()
  {
    // Missing or blank display text shows the undefined label instead.
    return !StringUtil.hasContent(value.getDisplayValue()) ? STR_UNDEFINED : value.getDisplayValue();
  }

  public String getTypeName()
  {
    return STR_REGEX_ASSERTION;
  }

  public String getMatchModeAsString()
  {
    String ret = null;
    switch(matchingMode)
    {
    case MATCH:
      ret = STR_MATCH;
      break;
  
    case NOT_MATCH:
      ret = STR_NOT_MATCH;
      break;
  
    default:
      // An unknown mode is rewritten to MATCH here, so calling getDescription changes the field;
      // for example, a mode of 5 becomes 0.
      matchingMode = MATCH;
      ret = STR_MATCH;
      break;
    }
    return ret;
  }

  private String getIsCaseSensitiveConditionAsString()
  {
    // Wording for error messages; getIsCaseSensitiveDescConditionAsString supplies the wording for
    // descriptions.
    return ignoreCase ? STR_IGNORED : STR_ENFORCED;
  }
  
  public static String getIsCaseSensitiveDescConditionAsString(boolean doIgnoreCase)
  {
    return doIgnoreCase ? STR_IGNORE_CASE : STR_CASE_SENSITIVE;
  }

  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    byte version = in.readByteVersion();
    // Versions outside 1..2 are rejected before superclass data is read.
    if (version > VERSION || version < 1)
    {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);
    switch (version)
    {
    // Version 2 places the case flag and then the mode between the superclass state and the
    // expression, matching the order writeExternal uses.
    case 2:
      ignoreCase = in.readBoolean("ignoreCase");
      matchingMode = in.readInt("matchingMode", DEFAULT_MATCHING_MODE);
      break;
    // A version 1 save keeps the current flag and mode, which on a new instance are case-sensitive
    // and MATCH.
    case 1:
      break;
    default:
      throw new UnsupportedVersion(version);
    }
    // The expression comes last in every version.
    value = NameValuePair.readFrom(in, null);
  }

  public void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    out.writeBoolean(ignoreCase, "ignoreCase");
    out.writeInt(matchingMode, "matchingMode", DEFAULT_MATCHING_MODE);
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
      if (super.equals(obj) && obj instanceof RegexAssertion)
      {
        // Beyond superclass equality, the expression, the case flag and the mode must all match.
        equal = Util.equals(value, ((RegexAssertion)obj).value) && ignoreCase == ((RegexAssertion)obj).ignoreCase
            && matchingMode == ((RegexAssertion)obj).matchingMode;
      }
    }
    return equal;
  }

  public boolean isUsingDataSourceOther(Set<String> columns)
  {
    return value.isUsingDataSource(columns);
  }

  public OptionsType getOptionsType()
  {
    // Reports that both the trim-content and ignore-case options apply to this assertion.
    return OptionsType.TRIM_CONTENT_IGNORE_CASE_OPTIONS;
  }

  public List<SearchField> getSearchFields()
  {
    List<SearchField> fields = new ArrayList<SearchField>();
    fields.addAll(super.getSearchFields());
    // The expression's parts are added under the REGULAR_EXPRESSION category, after the superclass
    // fields.
    fields.addAll(MultiValue.getSearchFields(this.getValue().getMultiValue(), IReplaceableConstants.REGULAR_EXPRESSION));
    return fields;
  }

  @Override
  public void setExpectedValue(IAssertionNodeList nodeList)
  {
    // Intentionally does nothing for this assertion type
  }
}
