package com.ellelia.xml.convert.util.option;

/**
 * A value that an option cannot show as itself, such as a tab or a line break: the option shows
 * its option value, a readable name, instead.
 */
public final class SpecialValue {
	private final String _optionValue;
	private final String _value;

	public SpecialValue(String optionValue, String value) {
		_optionValue = optionValue;
		_value = value;
	}

	/**
	 * @return the name that the option shows
	 */
	public String getOptionValue() {
		return _optionValue;
	}

	/**
	 * @return the real value
	 */
	public String getValue() {
		return _value;
	}

	public String toString() {
		return _optionValue;
	}
}
