package com.ellelia.stub.db.sql;

import com.ellelia.util.HashCodeUtil;

/**
 * Parameter name, type, and value of a SQL parameter.
 *
 */
class SqlParameterValue {

	private final String _parameterName;
	private final SqlValueType _valueType;
	private final String _value;
	
	
	public SqlParameterValue(String parameterName, SqlValueType valueType, String value) {
		
		_parameterName	= parameterName;
		_valueType		= valueType;
		_value			= value;
	}
	

	public String getParameterName() {
		return _parameterName;
	}
	

	public SqlValueType getValueType() {
		return _valueType;
	}
	

	public String getValue() {
		return _value;
	}
	
	
	/**
	 * Parameter names are compared ignoring case here but with case in equals, so two values can
	 * match without being equal.
	 */
	public boolean matches(SqlParameterValue other) {
		
		// TODO Do we want to compare parameter name for template matching?
		if (_parameterName.equalsIgnoreCase(other._parameterName) &&
			_valueType.equals(other._valueType) &&
			_value.equals(other._value)) {
			
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Determines equality with another Object. 
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		
		boolean result = false;
		
		if (obj instanceof SqlParameterValue) {
			
			final SqlParameterValue other = (SqlParameterValue)obj;
			
			result =
				_parameterName.equals(other._parameterName) &&
				_valueType.equals(other._valueType) &&
				_value.equals(other._value);
		}
		
		return result;
	}
	

	/**
	 * Returns hash code of all SqlParameterValue fields
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		
		return HashCodeUtil.hash(_parameterName, _valueType, _value);
	}
	
	
	@Override
	public String toString() {
		
		// For example "id: NUMBER \"42\"".
		return String.format("%s: %s \"%s\"", _parameterName, _valueType.name(), _value); //$NON-NLS-1$
	}
}
