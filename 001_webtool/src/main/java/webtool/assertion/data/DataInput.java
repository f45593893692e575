package webtool.assertion.data;

import webtool.assertion.data.validator.DataInputValidator;

/**
 * Interface for data range and difference.
 */
public interface DataInput
{
	/**
	 * Creates an input validator of this kind.
	 * @return created validator
	 */
	public DataInputValidator createValidator();
}
