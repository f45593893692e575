package com.ellelia.xml.convert.util.option.valid;

import com.ellelia.xml.convert.OptionValidationResult;
import com.ellelia.xml.convert.OptionValidator;
import com.ellelia.xml.convert.StringOption;
import com.ellelia.xml.convert.util.option.OptionConstants;
import com.ellelia.xml.convert.util.option.SpecialValueMap;

/**
 * Accepts a text option whose value has a length within bounds, or is one of the option values
 * of a SpecialValueMap (which stand for values of the right length).
 */
public final class StringLengthValidator implements OptionValidator<StringOption> {
	private final int _min;
	private final int _max;
	private final SpecialValueMap _specialValues;

	public StringLengthValidator(int min, int max) {
		this(min, max, null);
	}

	public StringLengthValidator(int min, int max, SpecialValueMap specialValues) {
		_min = min;
		_max = max;
		_specialValues = specialValues;
	}

	public OptionValidationResult validate(StringOption option) {
		String value = option.getValue();
		if (value == null) {
			value = "";
		}
		if (_specialValues != null && _specialValues.isOptionValue(value)) {
			return OptionValidationResult.OK_RESULT;
		}
		if (value.length() < _min || value.length() > _max) {
			String specials = (_specialValues != null) ? String.valueOf(_specialValues.getOptionValues()) : "";
			return new OptionValidationResult(OptionValidationResult.Status.ERROR,
					OptionConstants.get("validation.error.string.length", String.valueOf(_min),
							String.valueOf(_max), specials));
		}
		return OptionValidationResult.OK_RESULT;
	}
}
