package com.ellelia.data;

/**
 * A data value made of several values (an array of rows, or a record of a repository), which
 * can stand for a missing (null) or an empty value.
 */
public interface IComplexDataValue
{
	public boolean isNullValue();

	public void setIsNullValue(boolean isNullValue);

	public boolean isEmptyValue();

	public void setIsEmptyValue(boolean isEmptyValue);
}
