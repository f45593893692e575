/*
 * Counts the nodes an XPath selects whose trimmed text equals an expected string, then judges that
 * count against an expected occurrence number through a chosen Operator. The string and the
 * occurrence number are both pairs resolved against the batch context. processXPath gets the count
 * from countActualOccurrences and hands it, as text, to the operator together with the occurrence
 * text. The operator and the two pairs make up the saved form after the version byte.
 * setExpectedValue fills both pairs from sample nodes, using the same counting helper.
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
import webtool.assertion.xml.gui.ValueOccurrenceAssertionControl;
import webtool.data.MultiValue;
import webtool.data.NameValuePair;

/**
 * Represents an assertion on the number of occurrences of a simple element's value in an XML document.
 */
public class ValueOccurrenceAssertion extends XPathAssertion implements NumericComparisonAssertion {
	public static final String STR_UNDEFINED = AssertionConstants.get("undefined"); //$NON-NLS-1$
	
	public static final String STR_VALUE_OCCURRENCE_ASSERTION = AssertionConstants.get("value.occurrence.assertion"); //$NON-NLS-1$
	public static final String STR_VALUE = AssertionConstants.get("value"); //$NON-NLS-1$
	public static final String STR_OCCURRENCE = AssertionConstants.get("occurrence"); //$NON-NLS-1$
	
	/**
	 * Format version. Version 2 streams carry the operator; version 1 streams do not.
	 */
	private static final int VERSION = 2;
	
	/**
	 * Element text whose matching nodes are counted.
	 */
	private NameValuePair value = new NameValuePair(STR_VALUE, ""); //$NON-NLS-1$
	/**
	 * Expected number of matches, kept as text and resolved against the context at run time.
	 */
	private NameValuePair occurrence = new NameValuePair(STR_OCCURRENCE, ""); //$NON-NLS-1$
	
	/**
	 * EQ is the operator of a new object, the one kept for version-1 streams, and the default
	 * given to readInt and writeInt.
	 */
	private static final Operator DEFAULT_OPERATOR = Operator.EQ;
	
	private Operator operator = DEFAULT_OPERATOR;
	
	public ValueOccurrenceAssertion() {
		super();
	}
	
	@Override
	protected boolean processXPath(IAssertionNode root, BatchContext context, Vector<String> errors)
		throws AssertionEvalException {
		// Starts false, so a NumberFormatException leaves the assertion failed.
		boolean ret = false;
		IAssertionNodeList list = root.evaluate(getRuntimeXPath(context));
		String expectedValue = value.getValue(context);
		String expectedOccurrences = occurrence.getValue(context);
		// No matches give "0" rather than a missing-element error, so an absent element is judged
		// like any other count. For example, nodes a, b, a with expected value a give "2".
		String actualOccurrences = Integer.toString(countActualOccurrences(list, expectedValue));
		try {
			// The operator compares the expected occurrence text with the actual count text.
			ret = operator.validateComparison(expectedOccurrences, actualOccurrences);
			if (!ret) {
				// Message arguments: actual count, element name, expected text, operator, and
				// expected occurrence text.
				errors.add(AssertionConstants.get("value.occurrence.assertion.error.msg.compound", //$NON-NLS-1$
						new Object[] {actualOccurrences, getElementName(), value.getValue(context), operator, occurrence.getValue(context)}));
			}
		} catch (NumberFormatException e) {
			// A NumberFormatException from the operator comparison is reported with the occurrence
			// error message, which names the expected occurrence text.
			errors.add(AssertionConstants.get("occurrence.error.msg.compound", new Object[] {occurrence.getValue(context)})); //$NON-NLS-1$
		}
		
		return ret;
	}
	
	/**
	 * Null expected text counts nothing. Otherwise each node's trimmed text is matched with
	 * case-sensitive String.equals.
	 */
	private int countActualOccurrences(IAssertionNodeList list, String expectedValue) {
		int actualOccurrences = 0;
		if (expectedValue == null) {
			return actualOccurrences;
		}
		for (int i=0; i<list.getLength(); i++) {
			IAssertionNode node = list.item(i);
			String actualValue = getTrimmedTextContent(node);
			if (expectedValue.equals(actualValue)) {
				actualOccurrences++;
			}
		}
		return actualOccurrences;
	}

	@Override
	public Component createControl(Branch parentBranch) {
		return new ValueOccurrenceAssertionControl(this, parentBranch);
	}
	
	@Override
	public String getDescription() {
		// Description arguments: element name, value display text, operator, and occurrence
		// display text.
		return getDescription(getElementName(), getDisplayValue(), operator, getOccurrenceDisplay());
	}
	
	public static String getDescription(String element, String value, Operator theOperator, String occurrence) {
		return AssertionConstants.get("value.occurrence.assertion.description.compound", //$NON-NLS-1$
			new Object[] {element, value, theOperator, occurrence});
	}

	@Override
	public String getTypeName() {
		return STR_VALUE_OCCURRENCE_ASSERTION;
	}
	
	public NameValuePair getValue() {
		return value;
	}
	
	public void setValue(NameValuePair value) {
		this.value = value;		
	}
	
	public void setValue(String value) {
		this.value.setValue(value);		
	}
	
	public NameValuePair getOccurrenceValue() {
		return occurrence;
	}
	
	public void setOccurrence(NameValuePair occurrence) {
		this.occurrence = occurrence;		
	}
	
	public void setOccurrence(String occurrence) {
		this.occurrence.setValue(occurrence);
	}

	/**
	 * Returns the occurrence pair, not the element value. The expected count is what
	 * getSearchFields tags as EXPECTED_VALUE.
	 */
	public NameValuePair getExpectedValue() {
		return occurrence;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;		
	}
	
	public String getDisplayValue() {
		// Falls back to the undefined label when the value's display text has no content.
		return StringUtil.hasContent(value.getDisplayValue()) ? value.getDisplayValue() : STR_UNDEFINED;
	}
	
	private String getOccurrenceDisplay() {
		// Occurrence display text, or the undefined label when it has no content.
		return StringUtil.hasContent(occurrence.getDisplayValue()) ? occurrence.getDisplayValue() : STR_UNDEFINED;
	}
	
	@Override
	public void readExternal(SerializationInput in)
			throws IOException, ClassNotFoundException {
		byte version = in.readByteVersion();
		// The version byte must lie between 1 and VERSION. The superclass fields follow, then the
		// operator for version 2, then the two pairs in write order.
		if (version > VERSION || version < 1) {
			throw new UnsupportedVersion(version);
		}
		super.readExternal(in);
		switch (version) {
		    case 2:
		    	// The operator is stored by its ordinal, so the order of Operator's constants is
		    	// part of the saved format.
		    	int i = in.readInt("operator", DEFAULT_OPERATOR.ordinal()); //$NON-NLS-1$
		    	operator = Operator.toOperator(i);
		    // Version 2 falls through to here. A version-1 stream skips the operator read and
		    // keeps the current operator.
		    case 1:
				break;
			default: 
				throw new UnsupportedVersion(version);
		}
		// The value pair is read before the occurrence pair, as writeExternal writes them.
		value = NameValuePair.readFrom(in, null);
		occurrence = NameValuePair.readFrom(in, null);
    }

	@Override
	public void writeExternal(SerializationOutput out) throws IOException {
		// Always writes version 2, with the operator before the value and occurrence pairs, as
		// readExternal expects.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		out.writeInt(operator.ordinal(), "operator", DEFAULT_OPERATOR.ordinal()); //$NON-NLS-1$
		value.writeOn(out);
		occurrence.writeOn(out);
	}

	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
		if (obj == this) {
			equal = true;
		} else if (super.equals(obj)) {
			if (obj instanceof ValueOccurrenceAssertion) {
				ValueOccurrenceAssertion other = (ValueOccurrenceAssertion) obj;
				// Equal when the superclass agrees and the value, occurrence and operator all
				// match.
				equal = Util.equals(value, other.value) &&
						Util.equals(occurrence, other.occurrence) &&
						Util.equals(operator, other.operator);
			}
		}
		return equal;
	}

	@Override
	public boolean isUsingDataSourceOther(Set<String> columns) {
		// True when either pair uses any of the given columns.
		if (value.isUsingDataSource(columns) || occurrence.isUsingDataSource(columns)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public OptionsType getOptionsType() {
		return OptionsType.TRIM_CONTENT_OPTIONS;
	}
	
	@Override
	public List<SearchField> getSearchFields() {
		List<SearchField> searchFields = new ArrayList<SearchField>();
		searchFields.addAll(super.getSearchFields());
		// After the superclass fields, the occurrence pair is tagged EXPECTED_VALUE and the
		// element value pair ELEMENT_VALUE.
		searchFields.addAll(MultiValue.getSearchFields(getExpectedValue().getMultiValue(), IReplaceableConstants.EXPECTED_VALUE));
		searchFields.addAll(MultiValue.getSearchFields(getValue().getMultiValue(), IReplaceableConstants.ELEMENT_VALUE));
		return searchFields;
	}

	@Override
	public void setExpectedValue(IAssertionNodeList nodeList) {
		// The first node's text becomes the value to count, and the occurrence becomes how many
		// nodes' trimmed text equals it. For example, nodes x, y, x give value x and occurrence 2.
		String value = nodeList.item(0).getTextContent(false);
		setValue(value);
		setOccurrence(Integer.toString(countActualOccurrences(nodeList, value)));		
	}	
}
