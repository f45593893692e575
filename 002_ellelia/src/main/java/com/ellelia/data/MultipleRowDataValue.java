/*
 * Holds an ordered list of sub values as a single data value, where the first entry stands for the
 * whole in every scalar getter and in getAllReferences. getOtherDataValues gives the rest.
 * addReference can pair sub values with another multiple value by index. The null and empty flags
 * are stored separately and are not derived from the list.
 */
package com.ellelia.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultipleRowDataValue extends DataValue implements IComplexDataValue
{
	/**
	 * Index 0 is the representative value. getAllDataValues returns this same list, so changes a
	 * caller makes to it show up here.
	 */
	private List<DataValue>	_dataValues		= new ArrayList<DataValue>();

	private boolean			_isNullValue	= false;

	private boolean			_isEmptyValue	= false;


	public MultipleRowDataValue()
	{
		// The superclass value is null, and the string getters below are overridden to read the
		// first sub value instead.
		super( null );
	}


	public void addDataValue( DataValue dataValue )
	{
		_dataValues.add( dataValue );
	}


	protected String getValue()
	{
		return getFirstValue();
	}


	@Override
	public String getValueAsString()
	{
		return getFirstValue();
	}


	@Override
	public String getValueForKey()
	{
		return getFirstValue();
	}


	private String getFirstValue()
	{
		String ret = null;
		// An empty list yields null rather than an exception.
		if( !_dataValues.isEmpty() ) {
			ret = _dataValues.get( 0 ).getValue();
		}
		return ret;
	}


	public List<DataValue> getOtherDataValues()
	{
		List<DataValue> ret = null;
		// Returns null, not an empty list, when there are zero or one sub values. With three
		// values, the new list holds those at indices 1 and 2.
		if( _dataValues.size() > 1 ) {
			ret = new ArrayList<DataValue>();
			for( int i = 1; i < _dataValues.size(); i++ ) {
				ret.add( _dataValues.get( i ) );
			}
			return ret;
		}
		return ret;
	}


	public List<DataValue> getAllDataValues()
	{
		return _dataValues;
	}


	public void debug( String indent )
	{
		final String NL_MULTIPLE = "  Multiple size: ";
		final String NL_I = "    i = ";
		System.out.println( indent + NL_MULTIPLE + _dataValues.size() );
		for( int i = 0; i < _dataValues.size(); i++ ) {
			DataValue dv = _dataValues.get( i );
			System.out.println( indent + NL_I + i );
			dv.debug( indent + "    " );
		}
		DataValueReference ref = getReference();
		if( ref != null ) {
			ref.debugReference( indent );
		}
	}


	/**
	 * Adds the references of other to this value. When other is also a
	 * MultipleRowDataValue and decomposeMultipleRowDataValue is true, each sub
	 * value of this MultipleRowDataValue gets the reference of the sub value of
	 * other at the same index.
	 * 
	 * If decomposeMultipleRowDataValue is false then this value is treated as
	 * normal.
	 */
	public void addReference( String columnName, DataValue other,
			boolean decomposeMultipleRowDataValue )
	{
		if( other instanceof MultipleRowDataValue
				&& decomposeMultipleRowDataValue ) {
			List<DataValue> otherDataValues = ((MultipleRowDataValue)other).getAllDataValues();
			// Pairing stops at this list's length and skips indices the other list lacks. If this
			// has 3 and other has 2, the third sub value gets no reference, and any extra values
			// in other are ignored.
			for( int i = 0; i < _dataValues.size(); i++ ) {
				DataValue dv = _dataValues.get( i );
				if( i < otherDataValues.size() ) {
					DataValue otherDV = otherDataValues.get( i );
					dv.addReference( columnName, otherDV,
							decomposeMultipleRowDataValue);
				}
			}
		} else {
			super.addReference( columnName, other,
					decomposeMultipleRowDataValue );
		}
	}


	public Map<String, DataValue> getAllReferences()
	{
		// Only the first sub value's references are reported; later sub values are not consulted.
		Map<String, DataValue> ret = null;
		if( !_dataValues.isEmpty() ) {
			ret = _dataValues.get( 0 ).getAllReferences();
		}
		return ret;
	}


	public void appendReferenceName( String referenceName )
	{
		for( DataValue dv : _dataValues ) {
			dv.appendReferenceName( referenceName );
		}
	}


	public boolean isNullValue()
	{
		return _isNullValue;
	}


	public void setIsNullValue( boolean isNullValue )
	{
		_isNullValue = isNullValue;
	}


	public boolean isEmptyValue()
	{
		return _isEmptyValue;
	}


	public void setIsEmptyValue( boolean isEmptyValue )
	{
		_isEmptyValue = isEmptyValue;
	}
}
