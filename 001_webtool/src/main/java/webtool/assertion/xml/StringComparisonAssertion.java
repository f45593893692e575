/*
 * Checks the text of every node an XPath selects against one expected string, using one of eight
 * comparison modes with an optional case-folding flag. processXPath resolves the XPath and the
 * expected value against the batch context. It then passes each node's trimmed text to
 * checkValidation, which switches on comparisonMode and ignoreCase. The same two fields and the
 * expected-value pair also drive the error and description texts, the serialized form, equality
 * and the editing control. Each node is judged on its own, and the assertion passes only when
 * every node passes.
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

import webtool.assertion.AssertionConstants;
import webtool.assertion.AssertionEvalException;
import webtool.assertion.IAssertionNode;
import webtool.assertion.IAssertionNodeList;
import webtool.assertion.xml.gui.StringComparisonAssertionControl;
import webtool.data.MultiValue;
import webtool.data.NameValuePair;

public class StringComparisonAssertion extends XPathAssertion 
implements StringComparisonModeConstants, ICaseSensitivityAssertion {
	public static final String STR_UNDEFINED = AssertionConstants.get("undefined"); //$NON-NLS-1$
	
	public static final String STR_STRING_COMPARISON_ASSERTION = AssertionConstants.get("string.comparison.assertion"); //$NON-NLS-1$
	public static final String STR_ENFORCED = AssertionConstants.get("enforced"); //$NON-NLS-1$
	public static final String STR_IGNORED = AssertionConstants.get("ignored"); //$NON-NLS-1$
	public static final String STR_CASE_SENSITIVE = AssertionConstants.get("case.sensitive"); //$NON-NLS-1$
	public static final String STR_IGNORE_CASE = AssertionConstants.get("ignore.case2"); //$NON-NLS-1$
	
	/**
	 * Format version written first by writeExternal. readExternal accepts 1 up to this value;
	 * version 2 streams carry the comparison mode, and version 3 streams also carry the case flag.
	 */
	private static final int VERSION = 3;
	/**
	 * Expected value, named with the type label and starting with empty text.
	 */
	private NameValuePair value = new NameValuePair(STR_STRING_COMPARISON_ASSERTION, ""); //$NON-NLS-1$
	private static final int DEFAULT_COMPARISON_MODE = EQUAL;
	private int comparisonMode = DEFAULT_COMPARISON_MODE;
	private boolean ignoreCase = false;
	
	public StringComparisonAssertion() {
		super();
	}

	public NameValuePair getValue() {
		return value;
	}

	public void setValue(NameValuePair value) {

		// A null pair is replaced by a fresh empty one, so processXPath and getDisplayValue still
		// have a pair to read after this call.
		if (value!=null) {
			this.value = value;
		} else { 
			this.value = new NameValuePair(STR_STRING_COMPARISON_ASSERTION, ""); //$NON-NLS-1$
		}
	}

	public void setValue(String value) {

		// Changes the text of the current pair in place rather than replacing it, so the pair
		// keeps its name.
		this.value.setValue(value);
	}
	
	public boolean getIgnoreCase() {
		return ignoreCase;
	}
	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	@Override
	protected boolean processXPath(IAssertionNode root, BatchContext context, Vector<String> errors)
		throws AssertionEvalException {
		boolean ret = true;

		// The XPath is resolved against the context for this run before it is evaluated on the
		// root node.
		IAssertionNodeList list = root.evaluate(getRuntimeXPath(context));
		if (list.getLength() > 0) {
			// The expected text is resolved once and shared by every node in the loop.
			String expectedValue = value.getValue(context);
			for (int i=0; i<list.getLength(); i++) {
				boolean result = false;
				IAssertionNode node = list.item(i);
				String actualValue = getTrimmedTextContent(node);
				result = checkValidation(actualValue, expectedValue);
				if (!result) {
					// Message arguments in order: element name, actual text, condition label,
					// expected text, and the ignored/enforced case label.
					errors.add(AssertionConstants.get("string.comparison.assertion.error.msg.compound",  //$NON-NLS-1$ 
						new Object[] {getElementName(), actualValue, getConditionMsg(), expectedValue, getIsCaseSensitiveConditionAsString()})); 
				}
				// AND-ing keeps the loop running after a failure, so every failing node gets its
				// own error line. For example, three matches with one failing add one error and
				// return false.
				ret &= result;
			}
		} else {
			// A match list with no nodes is a failure in its own right, reported once with the
			// element name.
			errors.add(AssertionConstants.get("element.does.not.exist.compound", new Object[] {getElementName()})); //$NON-NLS-1$
			ret = false;
		}

		return ret;
	}
	
	public int getComparisonMode() {
		return comparisonMode;
	}
	
	/**
	 * Any number outside the eight mode constants falls back to EQUAL, so a mode set through this
	 * method always has a label and a comparison branch.
	 */
	public void setComparisonMode(int mode) {
		switch (mode) {
			case EQUAL: 			comparisonMode = EQUAL; 			break;
			case NOT_EQUAL: 		comparisonMode = NOT_EQUAL; 		break; 
			case CONTAIN: 			comparisonMode = CONTAIN; 			break;
			case NOT_CONTAIN: 		comparisonMode = NOT_CONTAIN; 		break;
			case START_WITH: 		comparisonMode = START_WITH; 		break;
			case END_WITH: 			comparisonMode = END_WITH; 			break;
			case NOT_START_WITH: 	comparisonMode = NOT_START_WITH;	break;
			case NOT_END_WITH: 		comparisonMode = NOT_END_WITH; 		break;
			default: 				comparisonMode = DEFAULT_COMPARISON_MODE;
		}
	}
	
	/**
	 * Maps the current mode to the condition label used in error messages and in the description.
	 */
	public String getConditionMsg() {
		String ret = null;
		
		switch (comparisonMode) {
			case EQUAL: 			ret = STR_EQUAL; 			break;
			case NOT_EQUAL: 		ret = STR_NOT_EQUAL; 		break; 
			case CONTAIN: 			ret = STR_CONTAIN; 			break;
			case NOT_CONTAIN: 		ret = STR_NOT_CONTAIN; 		break;
			case START_WITH: 		ret = STR_START_WITH; 		break;
			case END_WITH: 			ret = STR_END_WITH; 		break;
			case NOT_START_WITH: 	ret = STR_NOT_START_WITH;	break;
			case NOT_END_WITH: 		ret = STR_NOT_END_WITH; 	break;
			default:
		}
		return ret;
	}
	
	/**
	 * Applies the current mode to one node. ignoreCase chooses between the case-folding and exact
	 * StringUtil helpers, and NOT_EQUAL, NOT_START_WITH and NOT_END_WITH negate the results of
	 * their positive helpers.
	 */
	private boolean checkValidation(String actualValue, String expectedValue) {
		boolean ret = false;
		switch (comparisonMode) {
			case EQUAL: 			
				if (ignoreCase) {
					ret = StringUtil.equalsIgnoreCase(actualValue, expectedValue);
				} else {
					ret = StringUtil.equals(actualValue, expectedValue);
				}
				break;
			case NOT_EQUAL: 		
				if (ignoreCase) {
					ret = !StringUtil.equalsIgnoreCase(actualValue, expectedValue);
				} else {
					ret = !StringUtil.equals(actualValue, expectedValue);
				}
				break; 
			case CONTAIN: 			
				// Expected text with content is searched through StringUtil.indexOf, with the case
				// flag passed in. Non-null expected text without content uses plain
				// String.indexOf, which ignores the case flag, and a null actual value then counts
				// as containing it. A null expected value leaves the result false.
				if (StringUtil.hasContent(expectedValue)) {
					ret = StringUtil.indexOf(expectedValue, actualValue, 0, !ignoreCase) != -1;
				} else if (expectedValue != null) {
					if (actualValue != null) {
						ret = actualValue.indexOf(expectedValue) != -1;
					} else {
						ret = true;
					}
				}
				break;
			case NOT_CONTAIN: 		
				// Mirrors the CONTAIN branches with the result inverted, except that a null
				// expected value also leaves this false, so both modes fail on it.
				if (StringUtil.hasContent(expectedValue)) {
					ret = StringUtil.indexOf(expectedValue, actualValue, 0, !ignoreCase) == -1;
				} else if (expectedValue != null) {
					if (actualValue != null) {
						ret = actualValue.indexOf(expectedValue) == -1;
					} else {
						ret = false;
					}
				}
				break;
			case START_WITH: 		
				if (ignoreCase) {
					ret = StringUtil.startsWithIgnoreCase(actualValue, expectedValue);
				} else {
					ret = StringUtil.startsWith(actualValue, expectedValue);
				}
				break;
			case END_WITH:			
				if (ignoreCase) {
					ret = StringUtil.endsWithIgnoreCase(actualValue, expectedValue);
				} else {
					ret = StringUtil.endsWith(actualValue, expectedValue);
				}
				break;
			case NOT_START_WITH: 	
				if (ignoreCase) {
					ret = !StringUtil.startsWithIgnoreCase(actualValue, expectedValue);
				} else {
					ret = !StringUtil.startsWith(actualValue, expectedValue);
				}
				break;
			case NOT_END_WITH: 		
				if (ignoreCase) {
					ret = !StringUtil.endsWithIgnoreCase(actualValue, expectedValue);
				} else {
					ret = !StringUtil.endsWith(actualValue, expectedValue);
				}
				break;
			default: 
				// A mode outside the constants, which readExternal can store, is reset to EQUAL
				// here and the node is compared for equality.
				comparisonMode = DEFAULT_COMPARISON_MODE;
				if (ignoreCase) {
					ret = StringUtil.equalsIgnoreCase(actualValue, expectedValue);
				} else {
					ret = StringUtil.equals(actualValue, expectedValue);
				}
				break;
		}
		return ret;
	}

	@Override
	public Component createControl(Branch parentBranch) {
		return new StringComparisonAssertionControl(this, parentBranch);
	}

	@Override
	public String getDescription() {
		// Description arguments: element name, condition label, expected display text, and the
		// case-sensitive/ignore-case label.
		return getDescription(getElementName(), getConditionMsg(), getDisplayValue(), getIsCaseSensitiveDescConditionAsString(ignoreCase));
	}
	
	public static String getDescription(String element, String condition, String value, String caseSensitive) {
		return AssertionConstants.get("string.comparison.assertion.description.compound",  //$NON-NLS-1$ 
			new Object[] {element, condition, value, caseSensitive});
	}
	
	private String getIsCaseSensitiveConditionAsString() {
		// Case label for error messages. The description uses the separate label pair returned by
		// the static method below.
		return ignoreCase?STR_IGNORED:STR_ENFORCED;
	}
	
	public static String getIsCaseSensitiveDescConditionAsString(boolean doIgnoreCase) {
		return doIgnoreCase?STR_IGNORE_CASE:STR_CASE_SENSITIVE;
	}
	
	public String getDisplayValue() {
		// Falls back to the undefined label when the pair's display text has no content.
		return StringUtil.hasContent(value.getDisplayValue()) ? value.getDisplayValue() : STR_UNDEFINED;
	}

	@Override
	public String getTypeName() {
		return STR_STRING_COMPARISON_ASSERTION;
	}
	
	@Override
	public void readExternal(SerializationInput in)
			throws IOException, ClassNotFoundException {
		byte version = in.readByteVersion();
		// The version byte comes first and must lie between 1 and VERSION. The superclass fields
		// follow, then this class's fields in writeExternal's order.
		if (version > VERSION || version < 1) {
			throw new UnsupportedVersion(version);
		}
		super.readExternal(in);
		// Cases fall through. Version 3 reads ignoreCase and then comparisonMode, version 2 reads
		// only comparisonMode, and version 1 reads neither, leaving those fields as they were
		// (false and EQUAL on a new object).
		switch (version) {
		    case VERSION:
		    	ignoreCase = in.readBoolean("ignoreCase"); //$NON-NLS-1$
		    case 2:
				// The mode is stored without going through setComparisonMode, so an unknown number
				// stays until checkValidation resets it.
				comparisonMode = in.readInt("comparisonMode", DEFAULT_COMPARISON_MODE); //$NON-NLS-1$
		    case 1:
				break;
			default: 
				throw new UnsupportedVersion(version);
		}
		// The expected-value pair comes last in every version.
		value = NameValuePair.readFrom(in, null);
	}

	@Override
	public void writeExternal(SerializationOutput out) throws IOException {
		// Always writes the newest format. The field order here must match the version-3 path of
		// readExternal.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		out.writeBoolean(ignoreCase, "ignoreCase"); //$NON-NLS-1$
		out.writeInt(comparisonMode, "comparisonMode", DEFAULT_COMPARISON_MODE); //$NON-NLS-1$
		value.writeOn(out);
	}

	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if (o == this) {
			equal = true;
		} else if (super.equals(o)) {
			// Equal only when the superclass agrees and the case flag, mode and expected pair all
			// match.
			if (o instanceof StringComparisonAssertion) {
				StringComparisonAssertion other = (StringComparisonAssertion) o;
				equal = ignoreCase == other.ignoreCase &&
						comparisonMode == other.comparisonMode &&
						Util.equals(value, other.value);
			}
		}
		return equal;
	}

	@Override
	public boolean isUsingDataSourceOther(Set<String> columns) {
		// Reports whether the expected-value pair draws on any of the given data source columns.
		return value.isUsingDataSource(columns);
	}

	@Override
	public OptionsType getOptionsType() {
		return OptionsType.TRIM_CONTENT_IGNORE_CASE_OPTIONS;
	}
	
	@Override
	public List<SearchField> getSearchFields() {
		List<SearchField> fields = new ArrayList<SearchField>();
		// Superclass search fields come first, then the expected pair's fields tagged
		// EXPECTED_VALUE.
		fields.addAll(super.getSearchFields());
		fields.addAll(MultiValue.getSearchFields(getValue().getMultiValue(), IReplaceableConstants.EXPECTED_VALUE));
		return fields;
	}

	@Override
	public void setExpectedValue(IAssertionNodeList nodeList) {
		// Only the first node's text becomes the expected value; any further nodes are ignored.
		setValue(nodeList.item(0).getTextContent(false));
	}
}
