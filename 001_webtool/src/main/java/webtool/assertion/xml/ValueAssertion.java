/*
 * Checks that every node an XPath selects has trimmed text exactly equal to one expected string,
 * which is resolved against the batch context at run time. processXPath evaluates the XPath on the
 * root, compares each node and collects one error line per mismatch. The description, serialized
 * form, equality and search fields are all built on the single expected-value pair. There are no
 * comparison modes or case options.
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
import webtool.assertion.xml.gui.ValueAssertionControl;
import webtool.data.MultiValue;
import webtool.data.NameValuePair;

/**
 * Represents an assertion on the value of a simple element within an XML document.
 */
public class ValueAssertion extends XPathAssertion {
	public static final String STR_UNDEFINED = AssertionConstants.get("undefined"); //$NON-NLS-1$
	
	public static final String STR_VALUE_ASSERTION = AssertionConstants.get("value.assertion"); //$NON-NLS-1$
	public static final String STR_VALUE = AssertionConstants.get("value"); //$NON-NLS-1$
	
	/**
	 * Format version; only version 1 exists, so readExternal rejects any other value.
	 */
	private static final int VERSION = 1;
	/**
	 * Expected value, named with the value label and starting with empty text.
	 */
	private NameValuePair value = new NameValuePair(STR_VALUE, "");	 //$NON-NLS-1$
	
	public ValueAssertion() {
		super();
	}

	@Override
	public String getTypeName() {		
		return STR_VALUE_ASSERTION;		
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
	
	public String getDisplayValue() {
		// Null or empty display text shows the undefined label instead.
		return (value.getDisplayValue() != null && !"".equals(value.getDisplayValue())) ? value.getDisplayValue() : STR_UNDEFINED; //$NON-NLS-1$
	}
	
	@Override
	protected boolean processXPath(IAssertionNode root, BatchContext context, Vector<String> errors)
		throws AssertionEvalException {
		boolean ret = true;

		IAssertionNodeList list = root.evaluate(getRuntimeXPath(context));
		if (list.getLength() > 0) {		
			// Resolved once against the context and used for every node.
			String expectedValue = value.getValue(context);
			for (int i=0; i<list.getLength(); i++) {
				boolean result = false;
				IAssertionNode node = list.item(i);
				String actualValue = getTrimmedTextContent(node);
				// Case-sensitive String.equals on the trimmed text. A null expected value fails
				// every node, and a null actual value fails against any non-null expected text.
				result = expectedValue == null ? false : expectedValue.equals(actualValue);
				if (!result) {
					// Message arguments: element name, expected text, then actual text.
					errors.add(AssertionConstants.get("value.assertion.error.msg.compound",  //$NON-NLS-1$
						new Object[] {getElementName(), expectedValue, actualValue}));
				}
				// AND-ing keeps the loop going so every mismatch is reported. For example, nodes a
				// and b with expected a add one error and return false.
				ret &= result;
			}
		} else {
			// An XPath that matches nothing fails with a single missing-element error.
			errors.add(AssertionConstants.get("element.does.not.exist.compound", new Object[] {getElementName()})); //$NON-NLS-1$
			ret = false;
		}

		return ret;
	}

	@Override
	public String getDescription() {
		return getDescription(getElementName(), getDisplayValue());		
	}
	
	public static String getDescription(String element, String value) {
		return AssertionConstants.get("value.assertion.description.compound", new Object[] {element, value}); //$NON-NLS-1$		
	}
		
	@Override
	public Component createControl(Branch parentBranch) {

		return new ValueAssertionControl(this, parentBranch);
	}

	@Override
	public void readExternal(SerializationInput in)
			throws IOException, ClassNotFoundException {
		byte version = in.readByteVersion();
		// The version byte must be 1. The superclass fields and then the expected pair follow, in
		// the order writeExternal uses.
		if (version > VERSION || version < 1) {
			throw new UnsupportedVersion(version);
		}
		super.readExternal(in);
		switch (version) {
		    case 1:
				break;
			default: 
				throw new UnsupportedVersion(version);
		}
		value = NameValuePair.readFrom(in, null);
	}

	@Override
	public void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		value.writeOn(out);
	}

	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
		if (obj == this) {
			equal = true;
		} else if (super.equals(obj)) {
			if (obj instanceof ValueAssertion) {
				// Equal when the superclass agrees and the expected pairs match through
				// Util.equals.
				equal = Util.equals(value, ((ValueAssertion) obj).value);
			}
		}
		return equal;
	}

	@Override
	public boolean isUsingDataSourceOther(Set<String> columns) {
		return value.isUsingDataSource(columns);
	}

	@Override
	public OptionsType getOptionsType() {

		return OptionsType.TRIM_CONTENT_OPTIONS;
	}
	
	@Override
	public List<SearchField> getSearchFields() {
		List<SearchField> fields = new ArrayList<SearchField>();
		fields.addAll(super.getSearchFields());
		// The expected pair's fields are tagged EXPECTED_VALUE and come after the superclass
		// fields.
		fields.addAll(MultiValue.getSearchFields(getValue().getMultiValue(), IReplaceableConstants.EXPECTED_VALUE));
		return fields;
	}

	@Override
	protected void setExpectedValue(IAssertionNodeList nodeList) {
		// Only the first node's text becomes the expected value; any further nodes are ignored.
		setValue(nodeList.item(0).getTextContent(false));		
	}	
}
