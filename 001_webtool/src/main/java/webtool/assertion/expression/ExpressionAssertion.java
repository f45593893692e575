/*
 * Checks a numeric comparison between a selected expression, evaluated against an assertion node,
 * and an expected value. The expected value is either parsed from a name-value pair resolved
 * through the batch context or computed by a second expression. validate delegates to
 * processXPath, which evaluates both sides as BigDecimal, applies the operator held in mode, and
 * appends localized messages to the caller's error vector when the check fails. The expressions
 * list supplies the XPath operands exposed as search fields, and it is renamed or pruned by name.
 * readExternal and writeExternal must keep the same field order.
 */
package webtool.assertion.expression;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JScrollPane;

import webtool.assertion.Assertion;
import webtool.assertion.AssertionConstants;
import webtool.assertion.AssertionEvalException;
import webtool.assertion.IAssertionNode;
import webtool.assertion.data.EqualityOperatorConstants;
import webtool.assertion.expression.gui.ExpressionAssertionControl;

public class ExpressionAssertion extends Assertion implements EqualityOperatorConstants {
	
	private static final String STR_ERROR_PROCESSING = 
		AssertionConstants.get("an.error.occurred.while.processing.an.assertion"); //$NON-NLS-1$
	protected static final String STR_XPATH = 
		AssertionConstants.get("xpath"); //$NON-NLS-1$
	private static final String STR_UNDEFINED = 
		AssertionConstants.get("undefined"); //$NON-NLS-1$
	private static final String STR_EXPRESSION_ASSERTION = 
		AssertionConstants.get("expression.assertion"); //$NON-NLS-1$
	
	private static final String STR_BE_LESS_THAN = AssertionConstants.get("be.less.than");  //$NON-NLS-1$
	private static final String STR_BE_LESS_THAN_OR_EQUAL_TO = AssertionConstants.get("be.less.than.or.equal.to"); //$NON-NLS-1$	                                                                                                                               
	private static final String STR_BE_EQUAL_TO = AssertionConstants.get("be.equal.to"); //$NON-NLS-1$
	private static final String STR_BE_GREATER_THAN_OR_EQUAL_TO = AssertionConstants.get("be.greater.than.or.equal.to"); //$NON-NLS-1$
	private static final String STR_BE_GREATER_THAN = AssertionConstants.get("be.greater.than"); //$NON-NLS-1$
	private static final String STR_NOT_BE_EQUAL_TO = AssertionConstants.get("not.be.equal.to"); //$NON-NLS-1$
	
	private static final String STR_EXPRESSION = 
		AssertionConstants.get("expression2"); //$NON-NLS-1$
	private static final String STR_NUMERIC_VALUE = 
		AssertionConstants.get("numeric.value"); //$NON-NLS-1$
	
	private static final String NL_WHITESPACE = " ";  //$NON-NLS-1$
	private static final String NL_EQUAL = "=";  //$NON-NLS-1$

	/**
	 * Only this serialized version is accepted; readExternal rejects any other version byte before
	 * reading anything else.
	 */
	private static final int VERSION = 1;

	/**
	 * Mode 2 selects equality in checkValidation and in the operator text, and it is the default
	 * passed to readInt and writeInt for the mode field.
	 */
	private static final int DEAFULT_MODE = 2;
	
	/**
	 * Its setter ignores null, so this stays non-null unless readExternal replaces it.
	 */
	private ExpressionWrapper selectedExpression = new ExpressionWrapper();
	private ExpectedExpressionAssertionDualValue expectedValue = new ExpectedExpressionAssertionDualValue();
	
	/**
	 * These expressions back getSearchFields, the XPath accessors and the renaming methods; the
	 * selected and expected expressions are held separately.
	 */
	private List<ExpressionWrapper> expressions = new ArrayList<ExpressionWrapper>();
	
	/**
	 * Values 0 to 5 stand for <, <=, ==, >=, > and !=. Any other value makes checkValidation
	 * return false, while the operator text falls back to "equal to".
	 */
	private int mode = DEAFULT_MODE;
	
	public ExpectedExpressionAssertionDualValue getExpectedDualValue() {
		return expectedValue;
	}
	
	public void setExpectedDualValue( ExpectedExpressionAssertionDualValue expectedValue ) { 
		if (expectedValue != null) {
			this.expectedValue = expectedValue;
		}
	}
	
	public int getMode() {
		return mode;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public ExpressionWrapper getSelectedExpression() {
		return selectedExpression;
	}
	
	public void setSelectedExpression(ExpressionWrapper selectedVariable) {
		if (selectedVariable != null) {
			selectedExpression = selectedVariable;
		}
	}
	
	public List<ExpressionWrapper> getExpressions() {
		return expressions;
	}

	public void overrideExpressions(List<ExpressionWrapper> list) {
		expressions.clear();
		expressions.addAll(list);
	}
	
	/**
	 * Duplicates are detected with equals, so an expression equal to one already present is
	 * silently skipped.
	 */
	public void add(ExpressionWrapper expression) {
		if (!expressions.contains(expression)) {
			expressions.add(expression);
		}		
	}
	
	public void remove(ExpressionWrapper expression) {
		expressions.remove(expression);
	}
	
	/**
	 * The comparison runs only once both sides are BigDecimals. A DetailedMessageException passes
	 * its own message through to errors, and any other exception becomes one generic message, so
	 * callers get false plus text rather than an exception.
	 */
	protected boolean processXPath(IAssertionNode root, BatchContext context, Vector<String> errors) throws AssertionEvalException {
		boolean ret = true;
		try {
			BigDecimal selected = selectedExpression.evaluate(root);
			BigDecimal expected = new BigDecimal(0);
			if (expectedValue.getMode() == ExpectedExpressionAssertionDualValue.NAMEVALUEPAIR_BASED) {
				try {
					// A value that is not a decimal literal, such as "12abc", gives the specific
					// input message. A null value makes the BigDecimal constructor throw
					// NullPointerException, which falls to the generic catch.
					expected = new BigDecimal(expectedValue.getNameValuePairValue().getValue(context));
				} catch (NumberFormatException e) {
					errors.add(AssertionConstants.get("expression.assertion.expression.input.error.msg.compound")); //$NON-NLS-1$
					ret = false;
				}
			}
			else {
				ExpressionWrapper ew = expectedValue.getExpressionWrapperValue();
				expected = ew.evaluate(root);
			}
			
			// ret is false here only after a parse failure, so the default of zero never reaches
			// the comparison.
			if (ret) {
				ret = checkValidation(selected, expected);
				if (!ret) {
					// For example, selected "sum" evaluating to 5, mode 2 and a numeric expected
					// value of 7 give the arguments "sum = 5", "be equal to", the numeric-value
					// label and "7".
					errors.add(AssertionConstants.get("expression.assertion.error.msg.compound",  //$NON-NLS-1$
							new Object[] {getSelectedExpressionAsString(selected), 
									getSpecificOperatorErrMsgAsString(mode), 
									getExpectedValueTypeAsString(),
									getExpectedExpressionAsString(expected)}));
				}
			}
		}
		catch(DetailedMessageException e ) {
			ret = false;
			errors.add(e.getDetailedMessage());
		}
		catch( Exception e ) {
			ret = false;
			errors.add( AssertionConstants.get( "failed.to.evaluate.one.or.more.expressions")); //$NON-NLS-1$
		}
		
		return ret;
	}
	
	/**
	 * For example, name "sum" and value 5 give "sum = 5".
	 */
	private String getSelectedExpressionAsString(BigDecimal bd) {
		String ret = selectedExpression.getExpressionName();
		ret = ret + NL_WHITESPACE + NL_EQUAL + NL_WHITESPACE + bd;
		return ret;
	}
	
	/**
	 * In numeric mode this is just the number. In expression mode it is prefixed with the expected
	 * expression's name, as in "limit = 7".
	 */
	private String getExpectedExpressionAsString(BigDecimal bd) {
		String ret = String.valueOf(bd);
		if (expectedValue.getMode() == ExpectedExpressionAssertionDualValue.EXPRESSIONWRAPPER_BASED) {
			ret = expectedValue.getExpressionWrapperValue().getExpressionName();
			ret = ret + NL_WHITESPACE + NL_EQUAL + NL_WHITESPACE + bd;
		}
		
		return ret;
	}
	
	/**
	 * compareTo ignores scale, so 2.0 and 2.00 count as equal under mode 2. For example, in mode
	 * 0, selected 3 against expected 5 yields -1 < 0, so the check passes.
	 */
	private boolean checkValidation(BigDecimal selected, BigDecimal expected) {
		boolean ret = false;
		
		switch(mode) {
		case 0:
			ret = selected.compareTo(expected) < 0;	
			break;
		case 1:
			ret = selected.compareTo(expected) <= 0;
			break;
		case 2:
			ret = selected.compareTo(expected) == 0;
			break;
		case 3:
			ret = selected.compareTo(expected) >= 0;
			break;
		case 4:
			ret = selected.compareTo(expected) > 0;
			break;
		case 5:
			ret = selected.compareTo(expected) != 0;
			break;
		}
		
		return ret;
	}

	/**
	 * Shared by getDescription and the failure message, so both display the same operator text for
	 * a given mode.
	 */
	public static String getSpecificOperatorErrMsgAsString(int mode) {
		String operator = ""; //$NON-NLS-1$
		switch(mode) {
			case 0:
				operator = STR_BE_LESS_THAN;
				break;
			case 1:
				operator = STR_BE_LESS_THAN_OR_EQUAL_TO;	
				break;
			case 2:
				operator = STR_BE_EQUAL_TO;
				break;
			case 3:
				operator = STR_BE_GREATER_THAN_OR_EQUAL_TO;
				break;
			case 4:
				operator = STR_BE_GREATER_THAN;
				break;
			case 5:
				operator = STR_NOT_BE_EQUAL_TO;
				break;
			default:
				operator = STR_BE_EQUAL_TO;				
		}

		return operator;
	}
	
	private String getExpectedValueTypeAsString() {
		String ret = STR_NUMERIC_VALUE;
		if (expectedValue.getMode() == ExpectedExpressionAssertionDualValue.EXPRESSIONWRAPPER_BASED) {
			ret = STR_EXPRESSION;
		}
		
		return ret;
	}
	
	public Component createControl(Branch parentBranch) {
		return new JScrollPane(new ExpressionAssertionControl(this, parentBranch));
	}

	public String getDescription() {
		return getDescription(selectedExpression.getExpressionName(), 
				getSpecificOperatorErrMsgAsString(mode),
				expectedValue.getDisplayValue());
	}
		
	/**
	 * Returns the undefined label unless both the selected name and the expected text have
	 * content. The operator text is not checked because it is never empty.
	 */
	public static String getDescription(String selected, String operator, String expected) {
		String ret = STR_UNDEFINED;
		if ((StringUtil.hasContent(selected) && StringUtil.hasContent(expected))) {
			ret = AssertionConstants.get("expression.assertion.description.compound", new Object[] {selected, operator, expected});  //$NON-NLS-1$
		}
		return ret;
	}

	public String getTypeName() {
		return STR_EXPRESSION_ASSERTION;
	}
	
	public String getElementName() {
		String ret = null;
		if (selectedExpression != null) {
			ret = selectedExpression.getExpressionName();
		}
		
		return ret;
	}
	
	/**
	 * j counts every operand, while k counts only XPath operands. getValue reads by k because
	 * getXPathValues keeps only XPath terms, and setValue writes by j because setOperand addresses
	 * all operands. For example, operands [number, xpath, xpath] yield fields with (j=1, k=0) and
	 * (j=2, k=1). The indices are captured when a field is created, so changing the expressions
	 * afterwards shifts what an existing field refers to.
	 */
	public List<SearchField> getSearchFields() {
		List<SearchField> fields = new ArrayList<SearchField>();
		for (int i=0; i<expressions.size(); i++) {
			ExpressionWrapper ew = expressions.get(i);
			Iterator<Term> operands = ew.getOperands();
			int j = 0;
			int k = 0;
			while (operands.hasNext()) {
				Term operand = operands.next();
				if (operand instanceof XPathConstant) {
					final int indexi = i;
					final int indexj = j;
					final int indexk = k++;
					SearchField field = new SearchField(STR_XPATH) {
						public String getValueName() {
							return getName();
						}
						public String getValue() {
							return ExpressionAssertion.this.getXPath(indexi, indexk);
						}
				
						public void setValue(String s) {
							ExpressionAssertion.this.setXPath(s, indexi, indexj);
						}
					};
					fields.add(field);
				}
				j++;
			}
		}
		return fields;
	}
	
	/**
	 * Every expression contributes one inner vector, even an empty one, so the outer index stays
	 * aligned with the expressions list.
	 */
	public Vector< Vector<Term> > getXPathValues() {
		Vector< Vector<Term> > iVec = new Vector<Vector<Term>>();
		Iterator<ExpressionWrapper> expMap = expressions.iterator();
		while (expMap.hasNext()) {
			ExpressionWrapper ew = expMap.next();
			Vector<Term> jVec = new Vector<Term>();
			Iterator<Term> operands = ew.getOperands();
			while (operands.hasNext()) {
				Term operand = operands.next();
				if (operand instanceof XPathConstant) {
					jVec.add(operand);						
				}
			}
			iVec.add(jVec);
		}

		return iVec;
	}
	
	/**
	 * The whole XPath structure is rebuilt on each call. Here j indexes XPath operands only,
	 * unlike in setXPath.
	 */
	public String getXPath(int i, int j) {
		return ((Term)((Vector)getXPathValues().get(i)).get(j)).getTermName();
	}
	
	/**
	 * j is the position among all operands of the expression, not among its XPath operands alone.
	 */
	public void setXPath(String xpath, int i, int j) {
		ExpressionWrapper ew = expressions.get(i);
		ew.setOperand(new XPathConstant(xpath), j);
	}
	
	public void updateNames(String oldName, String newName) {
		for (Iterator<ExpressionWrapper> it = expressions.iterator(); it.hasNext();) {
			ExpressionWrapper ew = it.next();
			ew.updateNames(oldName, newName);
		}
	}
	
	/**
	 * Emptied expressions are gathered first and removed in a second loop, because removing them
	 * inside the iterator loop would throw ConcurrentModificationException. Any expression left
	 * without operands after the name is stripped is dropped.
	 */
	public void removeNames(String name) {
		Vector<ExpressionWrapper> cacheRemovableIndices = new Vector<ExpressionWrapper>();
		for (Iterator<ExpressionWrapper> it = expressions.iterator(); it.hasNext();) {
			ExpressionWrapper ew = it.next();
			ew.removeNames(name);
			if (!ew.hasOperands()) {
				cacheRemovableIndices.add(ew);
			}
		}
		for (Iterator<ExpressionWrapper> it = cacheRemovableIndices.iterator(); it.hasNext();) {
			expressions.remove(it.next());
		}
	}

	public boolean hasExpressions(){
		return !expressions.isEmpty();
	}
	
	/**
	 * The only exception this method surfaces is AssertionEvalException, rewrapped with the
	 * generic processing message. Ordinary check failures return false and leave their text in
	 * errors.
	 */
	public final boolean validate(IAssertionNode root, BatchContext context, Vector<String> errors) throws DetailedMessageException {
		boolean ret = false;
		try {
			ret = processXPath(root, context, errors);
		} catch (AssertionEvalException e) {
			// an evaluation failure is reported as a detailed processing error
			throw new DetailedMessageException(e, STR_ERROR_PROCESSING, e.getMessage());
		}
		
		return ret;
	}

	/**
	 * The superclass state is read before this class's fields, matching writeExternal. Read
	 * expressions are appended to the current list without clearing it first. mode falls back to 2
	 * when it is absent from the input.
	 */
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		final byte version = in.readByteVersion();
		if (version > VERSION || version < VERSION) {
			throw new UnsupportedVersion(version);
		}
		
		super.readExternal(in);
		switch (version) {
			case 1 :
				selectedExpression = (ExpressionWrapper) ExpressionWrapper.readFrom(in);
				
				expectedValue = ExpectedExpressionAssertionDualValue.readFrom(in);
				
				int size = in.readInt("expressionsSize"); //$NON-NLS-1$
				for (int i=0; i<size; i++) {
					expressions.add((ExpressionWrapper) ExpressionWrapper.readFrom(in));
				}
				mode = in.readInt("mode", DEAFULT_MODE); //$NON-NLS-1$
				break;
			default :
				throw new UnsupportedVersion(version);
		}
	}

	/**
	 * The write order must mirror readExternal: version, superclass state, selected, expected,
	 * count, each expression, then mode.
	 */
	public void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		
		super.writeExternal(out);
		
		selectedExpression.writeOn(out);

		expectedValue.writeOn(out);

		out.writeInt(expressions.size(), "expressionsSize");  //$NON-NLS-1$
		for (Iterator<ExpressionWrapper> it = expressions.iterator(); it.hasNext();) {
			it.next().writeOn(out);
		}
		
		out.writeInt(mode, "mode", DEAFULT_MODE); //$NON-NLS-1$
	}
	
	/**
	 * Two assertions are equal only when the superclass equality holds, the expressions match in
	 * list order, and the expected value, the selected expression and the mode all match.
	 */
	public boolean equals(Object obj) {
		boolean equal = false;
		if (obj == this) {
			equal = true;
		} else if (super.equals(obj) && obj instanceof ExpressionAssertion) {
			ExpressionAssertion other = (ExpressionAssertion) obj;
		
			equal = Util.equals(expressions, other.expressions)
					&& Util.equals(expectedValue, other.expectedValue)
					&& Util.equals(selectedExpression, other.selectedExpression)
					&& mode == other.mode;
		}
		return equal;
	}
	
	/**
	 * Only the expected value is consulted, because in name-value pair mode it may draw on
	 * data-source columns.
	 */
	public boolean isUsingDataSource(Set<String> columns) {
		return expectedValue.isUsingDataSources(columns);
	}
}
