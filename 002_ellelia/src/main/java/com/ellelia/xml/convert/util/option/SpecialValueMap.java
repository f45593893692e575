package com.ellelia.xml.convert.util.option;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Translates between option values and real values for a list of special values. Text that is
 * no special value passes unchanged both ways. Where two special values have the same real value
 * (the platform newline and LF, say), toOptionValue gives the first one listed.
 */
public final class SpecialValueMap {
	private final List<SpecialValue> _values;

	private SpecialValueMap(List<SpecialValue> values) {
		_values = Collections.unmodifiableList(new ArrayList<SpecialValue>(values));
	}

	public static SpecialValueMap create(List<SpecialValue> values) {
		return new SpecialValueMap(values);
	}

	/**
	 * @return the option values, in the order given, as choices for an option
	 */
	public List<String> getOptionValues() {
		List<String> ret = new ArrayList<String>(_values.size());
		for (SpecialValue value : _values) {
			ret.add(value.getOptionValue());
		}
		return ret;
	}

	/**
	 * @return the real value of an option value
	 */
	public String toValue(String optionValue) {
		for (SpecialValue value : _values) {
			if (value.getOptionValue().equals(optionValue)) {
				return value.getValue();
			}
		}
		return optionValue;
	}

	/**
	 * @return the option value that shows a real value
	 */
	public String toOptionValue(String value) {
		for (SpecialValue special : _values) {
			if (special.getValue().equals(value)) {
				return special.getOptionValue();
			}
		}
		return value;
	}

	/**
	 * @return true when the text is one of the option values
	 */
	public boolean isOptionValue(String optionValue) {
		for (SpecialValue value : _values) {
			if (value.getOptionValue().equals(optionValue)) {
				return true;
			}
		}
		return false;
	}

	public List<SpecialValue> getSpecialValues() {
		return _values;
	}
}
