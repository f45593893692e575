package com.ellelia.stub.db.sql;

import com.ellelia.util.HashCodeUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.criteria.EvaluationContext;
import com.ellelia.util.criteria.ParsedExpression;
import com.ellelia.util.criteria.Parser;
import com.ellelia.util.criteria.StringValue;
import com.ellelia.util.criteria.Value;
import com.ellelia.util.criteria.ValueUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

/**
 * Represents the condition used to match data between a SQL query template and a Request.
 *
 */
public class SqlParameterCorrelationCondition {

	/**
	 * Inner format version written by writeExternal; writeOn writes VERSION - 1 as the outer
	 * envelope version, and readFrom accepts only an envelope version of 1, so raising VERSION
	 * also changes what readFrom must accept.
	 */
	private static final int VERSION = 2;
	
	/**
	 * Default operator for version 1 data that has no stored operator; together with the "*" value
	 * below it marks a legacy match-anything condition.
	 */
	private static final String NL_DEPRECATED_FUZZY_EQUALS_OPERATOR_NAME = "FUZZY_EQUALS"; //$NON-NLS-1$
	private static final String NL_DEPRECATED_FUZZY_EQUALS_EXPRESSION = "*"; //$NON-NLS-1$

	
	/**
	 * Creates a parameter "correlation condition" from 
	 * <code>paramValue</code> to match itself.
	 * 
	 * @param paramValue parameter value to base condition on
	 * @return new parameter correlation condition
	 */
	public static SqlParameterCorrelationCondition createConditionFromValue(SqlParameterValue paramValue) {
		
		final String exprText;
		
		switch(paramValue.getValueType()) {
		
			// NUMBER values are passed to the parser as raw text, while STRING values are first
			// turned into literal-string expression text.
			case NUMBER:
				exprText = paramValue.getValue();
				break;
			
			case STRING:
				exprText = Parser.createExpressionTextFromLiteralString(paramValue.getValue());
				break;
				
			// Unknown types are logged and then treated like STRING.
			default:
				Logger.getLogger().error("Unexpected SqlValueType: " + paramValue.getValueType()); //$NON-NLS-1$
				exprText = Parser.createExpressionTextFromLiteralString(paramValue.getValue());
		}
		
		final ParsedExpression parsedExpr;
		try {
			parsedExpr = new Parser(exprText).parse();
		} catch (ParseException e) {
			// Fall back to matching anything
			Logger.getLogger().warn(e);
			// A value that cannot be parsed gives a condition that matches every value instead of
			// failing.
			return new SqlParameterCorrelationCondition(paramValue.getParameterName(), Parser.createMatchAnyExpression());
		}
		
		return new SqlParameterCorrelationCondition(paramValue.getParameterName(), parsedExpr);		
	}
	
	
	private String _parameterName;
	private ParsedExpression _parsedExpression;

	
	public SqlParameterCorrelationCondition() {
		
		// Required for externalization
	}
	
	
	public SqlParameterCorrelationCondition(String parameterName, ParsedExpression parsedExpression) {
		
		_parameterName = parameterName;
		_parsedExpression = parsedExpression;
	}
	
	
	/**
	 * Parameter name that this SqlParameterCorrelationCondition 
	 * represents.
	 * 
	 * @return parameter name that this SqlParameterCorrelationCondition 
	 * represents
	 */
	public String getParameterName() {
		return _parameterName;
	}
	
	
	/**
	 * The text that will be parsed to determine if this 
	 * SqlParameterCorrelationCondition is a match.
	 * 
	 * @see Parser
	 * @return the text that will be parsed to determine if this 
	 * SqlParameterCorrelationCondition is a match
	 */
	public String getCriteriaExpressionText() {
		return _parsedExpression.getExpressionText();
	}
	
	
	/**
	 * Sets what is used to determine if this 
	 * {@link SqlParameterCorrelationCondition} is a match.
	 * 
	 * @param parsedExpression what is used to determine 
	 * if this {@link SqlParameterCorrelationCondition} is 
	 * a match
	 */
	public void setParsedExpression(ParsedExpression parsedExpression) {
		
		_parsedExpression = parsedExpression;
	}
	
	
	/**
	 * Determines whether this instance matches 
	 * <code>paramValue</code> based on the parsed criteria expression 
	 * that defines this condition.
	 * 
	 * @param paramValue parameter value to see if it matches this 
	 * SqlParameterCorrelationCondition instance
	 * @return whether this instance matches 
	 * <code>paramValue</code> based on the parsed criteria expression 
	 * that defines this condition
	 */
	public boolean matches(SqlParameterValue paramValue) {
		
		final String literalValue = paramValue.getValue();
		final Value v;
		// NUMBER parameters are evaluated through ValueUtil.createNumberValueIfPossible, and all
		// other types as plain strings, so the same text can evaluate differently depending on its
		// type.
		if (paramValue.getValueType() == SqlValueType.NUMBER) {
			v = ValueUtil.createNumberValueIfPossible(literalValue);
		} else {
			v = new StringValue(literalValue);
		}

		return _parsedExpression.getExpression().evaluate(new EvaluationContext(v));
	}

	
	/**
	 * Returns the list of properties used to determine if two 
	 * SqlParameterCorrelationCondition instances are equal.
	 * 
	 * @return the list of properties used to determine if two 
	 * SqlParameterCorrelationCondition instances are equal
	 */
	private List<?> getObjectsForEquals() {
		
		// equals, hashCode and toString all use this same list (name, then expression), so they
		// stay consistent with each other.
		return Arrays.asList(new Object[] {
				
				_parameterName,
				_parsedExpression
			}
		);
	}
	
	
	/**
	 * Determines equality with another Object. 
	 * <p>
	 * {@inheritDoc}
	 */
	public boolean equals(Object obj) {
		
		boolean result = false;
		
		if (obj instanceof SqlParameterCorrelationCondition) {
			
			SqlParameterCorrelationCondition other = (SqlParameterCorrelationCondition)obj;
			
			result = getObjectsForEquals().equals(other.getObjectsForEquals());
		}
		
		return result;
	}

	
	/**
	 * Returns hash code of all SqlParameterCorrelationCondition fields
	 * <p>
	 * {@inheritDoc}
	 */
	public int hashCode() {
		
		return HashCodeUtil.hash(getObjectsForEquals());
	}
	
	
	/**
	 * Returns the String representation of this SqlParameterCorrelationCondition.
	 * <p>
	 * {@inheritDoc}
	 */
	public String toString() {
		
		return getObjectsForEquals().toString();
	}

	
	public void writeOn(SerializationOutput out) throws IOException {

		out.startClass(this);
		
		// Envelope version is VERSION - 1 (1), which is the only value readFrom accepts.
		out.writeIntVersion(VERSION - 1);
		out.writeClassName();
		
		writeExternal(out);
		
		out.endClass();
	}
	

	public void writeExternal(SerializationOutput out) throws IOException {
		
		// Expression text is written before the parameter name, and readExternal reads in the same
		// order.
		out.writeIntVersion(VERSION);
		out.writeString(_parsedExpression.getExpressionText(), "criteriaExpressionText"); //$NON-NLS-1$
		out.writeString(_parameterName, "parameterName"); //$NON-NLS-1$
	}
	
	
	public static SqlParameterCorrelationCondition readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		
		SqlParameterCorrelationCondition container = null;
		
		in.startClass();

		int version = in.readIntVersion();
		
		if (version == 1) {
			
			String className = in.readClassName();
			
			try {
				// Needs a public no-arg constructor; any failure is rethrown as an IOException
				// that carries only the message.
				container = (SqlParameterCorrelationCondition)Class.forName(className).newInstance();
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}
			
			container.readExternal(in);

		} else {
			
			throw new UnsupportedVersion(version);
		}
		
		in.endClass();
		
		return container;
	}
	

	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		
		final int version = in.readIntVersion();
		
		// Cleared so that re-reading an existing instance does not keep its old expression; null
		// also means "not set yet" for the checks below.
		_parsedExpression = null;
		
		// Version 1 has no criteria expression text; its legacy operator and
		// expected value fields are read further below
		String exprText = null;
		switch(version) {
			
			case 1:
				break;
				
			case 2:
				
				// Criteria expression text replaces correlation operator + expected value
				exprText = in.readString("criteriaExpressionText"); //$NON-NLS-1$
				
				break;
				
			default:
				throw new UnsupportedVersion(version);
		}
			
		// The name sits after the version 2 expression text and before the version 1 operator and
		// value fields, so the read order must match the stored layout.
		_parameterName = in.readString("parameterName"); //$NON-NLS-1$

		if (version < 2) {

			// Legacy parameter criteria are stored as operator + expected value
			final String correlationOperatorName = in.readString("correlationOperator", NL_DEPRECATED_FUZZY_EQUALS_OPERATOR_NAME); //$NON-NLS-1$
			final String literalExpectedValue = in.readString("expectedValue"); //$NON-NLS-1$
			
			// Normalize old '*' and "FUZZY_EQUALS" to "*" (match anything)
			if (NL_DEPRECATED_FUZZY_EQUALS_EXPRESSION.equals(literalExpectedValue) && 
					NL_DEPRECATED_FUZZY_EQUALS_OPERATOR_NAME.equals(correlationOperatorName)) {
					
				_parsedExpression = Parser.createMatchAnyExpression();
					
			} else {
				
				// Any other legacy operator and value pair is reduced to a literal-string match on
				// the value; the operator is dropped.
				exprText = Parser.createExpressionTextFromLiteralString(literalExpectedValue);
			}
		}
		
		// Skipped when the legacy match-anything case already set the expression.
		if (_parsedExpression == null && exprText != null) {
		
			try {
				_parsedExpression = new Parser(exprText).parse();
			} catch (ParseException e) {
				// A parse failure is only logged; the fallback below then makes the condition
				// match anything.
				Logger.getLogger().warn(e);
			}
		}
		
		// Always have one for valid instance
		if (_parsedExpression == null) {

			_parsedExpression = Parser.createMatchAnyExpression();
		}
	}
}
