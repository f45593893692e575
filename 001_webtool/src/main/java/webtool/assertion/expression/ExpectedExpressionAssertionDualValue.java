/*
 * Holds the expected value of an expression assertion in two alternative forms, an expression and
 * a name-value pair, with mode choosing which one is displayed and, in ExpressionAssertion, which
 * one is compared. Both forms are kept and serialized whatever the mode, so switching the mode
 * back brings back the earlier entry. readFrom and writeOn frame the state with the class name.
 * readExternal must read the fields in the same order that writeExternal writes them.
 */
package webtool.assertion.expression;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.Set;

import webtool.assertion.AssertionConstants;
import webtool.assertion.expression.gui.ExpectedExpressionAssertionDualValueControl;
import webtool.data.NameValuePair;

public class ExpectedExpressionAssertionDualValue {
	
	private static final String STR_EXPECTED_VALUE = 
		AssertionConstants.get("expected.value"); //$NON-NLS-1$

	private static final int VERSION = 1;

	public static final int EXPRESSIONWRAPPER_BASED = 0;
	public static final int NAMEVALUEPAIR_BASED = 1;
	
	/**
	 * New instances start in this mode, and it is also the default passed to readInt and writeInt
	 * for the mode field.
	 */
	private static final int DEAFAULT_MODE = NAMEVALUEPAIR_BASED;
	private int mode = DEAFAULT_MODE;
	
	private ExpressionWrapper expressionWrapperBasedValue = new ExpressionWrapper();
	private NameValuePair nameValuePairBasedValue = new NameValuePair(STR_EXPECTED_VALUE, "");  //$NON-NLS-1$
	
	public ExpectedExpressionAssertionDualValueControl createControl(Branch parentBranch) {
		return new ExpectedExpressionAssertionDualValueControl(this, parentBranch);
	}
	
	public int getMode() {
		return mode;
	}
	
    public void setMode(int mode) {
		this.mode = mode;
	}
	
	public ExpressionWrapper getExpressionWrapperValue() {
		return expressionWrapperBasedValue;
	}
	
	/**
	 * A null argument is ignored, so this setter never makes the expression form null.
	 */
	public void setExpressionWrapperValue(ExpressionWrapper ew) {
		if (ew != null) {
			expressionWrapperBasedValue = ew;
		}
	}
	
	public NameValuePair getNameValuePairValue() {
		return nameValuePairBasedValue;
	}
	
	/**
	 * Changes the value of the existing pair in place, while the NameValuePair overload below
	 * replaces the pair object instead.
	 */
	public void setNameValuePairValue(String str) {
		nameValuePairBasedValue.setValue(str);
	}
	
	public void setNameValuePairValue(NameValuePair nvp) {
		nameValuePairBasedValue = nvp;
	}
	
	public String getDisplayValue() {
		String ret = null;
		// Any mode other than EXPRESSIONWRAPPER_BASED, unknown numbers included, falls through to
		// the pair's display value.
		if (mode == EXPRESSIONWRAPPER_BASED) {
			ret = expressionWrapperBasedValue.getExpressionName();
		}
		else {
			 ret = nameValuePairBasedValue.getDisplayValue();
		}
		
		return ret;
	}

	public static ExpectedExpressionAssertionDualValue readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		ExpectedExpressionAssertionDualValue value = null;
		in.startClass();
		final String className = in.readClassName();
		try {
			// The serialized class name is instantiated reflectively, so the named class needs an
			// accessible no-argument constructor; any failure becomes an IOException without the
			// cause.
			value = (ExpectedExpressionAssertionDualValue) Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new IOException();
		}
		value.readExternal(in);
		in.endClass();
		return value;
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		final byte version = in.readByteVersion();
		switch (version) {
			case 1 :
				expressionWrapperBasedValue = (ExpressionWrapper) ExpressionWrapper.readFrom(in);

				nameValuePairBasedValue = NameValuePair.readFrom(in, null);

				mode = in.readInt("mode", DEAFAULT_MODE); //$NON-NLS-1$
				break;
			default :
				throw new UnsupportedVersion(version);
		}
	}

	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		
		expressionWrapperBasedValue.writeOn(out);
		
		nameValuePairBasedValue.writeOn(out);
		
		out.writeInt(mode, "mode", DEAFAULT_MODE); //$NON-NLS-1$
	}
	
	public boolean equals(Object obj) {
		boolean equal = false;
		if (obj == this) {
			equal = true;
		} else if (obj instanceof ExpectedExpressionAssertionDualValue) {
			ExpectedExpressionAssertionDualValue other = (ExpectedExpressionAssertionDualValue) obj;
			equal = mode == other.mode
				&& Util.equals(expressionWrapperBasedValue, other.expressionWrapperBasedValue)
				&& Util.equals(nameValuePairBasedValue, other.nameValuePairBasedValue);
		}
		return equal;
	}
	
	/**
	 * Only the name-value pair is checked, whatever the current mode.
	 */
	public boolean isUsingDataSources(Set columns) {
		return nameValuePairBasedValue.isUsingDataSource(columns);
	}
}
