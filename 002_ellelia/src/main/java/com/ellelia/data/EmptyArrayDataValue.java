package com.ellelia.data;

/**
 * The value of a cell left empty in an array of rows (for instance the rows of an array data
 * source that have fewer entries than others): the array has no element there.
 */
public class EmptyArrayDataValue extends DataValue
{
	public EmptyArrayDataValue(String str)
	{
		super(str);
	}
}
