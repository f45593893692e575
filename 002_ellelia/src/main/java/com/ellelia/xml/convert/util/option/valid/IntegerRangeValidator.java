/*
 * Checks a text option against an int range: the trimmed value must parse as an int and then lie
 * between the bounds given to the constructor; either failure gives an ERROR result with a
 * localized message.
 */
package com.ellelia.xml.convert.util.option.valid;

import com.ellelia.xml.convert.OptionValidationResult;
import com.ellelia.xml.convert.OptionValidator;
import com.ellelia.xml.convert.StringOption;
import com.ellelia.xml.convert.util.option.OptionConstants;

/**
 * Accepts a text option whose value is a whole number within a range, bounds included.
 */
public final class IntegerRangeValidator implements OptionValidator<StringOption> {
	private final int _min;
	private final int _max;

	public IntegerRangeValidator(int min, int max) {
		_min = min;
		_max = max;
	}

	/**
	 * @return a validator of numbers from 1 up
	 */
	public static IntegerRangeValidator createPositiveValidator() {
		// With Integer.MAX_VALUE as the upper bound, every int from 1 upwards that parses also
		// passes.
		return new IntegerRangeValidator(1, Integer.MAX_VALUE);
	}

	public OptionValidationResult validate(StringOption option) {
		String value = option.getValue();
		int number;
		try {
			// A null value becomes the empty string, which fails to parse and so reports not an
			// integer; " 42 " is trimmed and parses as 42.
			number = Integer.parseInt(value != null ? value.trim() : "");
		} catch (NumberFormatException e) {
			return new OptionValidationResult(OptionValidationResult.Status.ERROR,
					OptionConstants.get("validation.error.not.an.integer", value));
		}
		if (number < _min || number > _max) {
			return new OptionValidationResult(OptionValidationResult.Status.ERROR,
					OptionConstants.get("validation.error.integer.out.of.range", value,
							String.valueOf(_min), String.valueOf(_max)));
		}
		return OptionValidationResult.OK_RESULT;
	}
}
