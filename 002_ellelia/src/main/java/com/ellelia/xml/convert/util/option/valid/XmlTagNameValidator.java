/*
 * Checks a text option by running isValidName on its value, giving OK or an ERROR result whose
 * message names the value.
 */
package com.ellelia.xml.convert.util.option.valid;

import com.ellelia.xml.convert.OptionValidationResult;
import com.ellelia.xml.convert.OptionValidator;
import com.ellelia.xml.convert.StringOption;
import com.ellelia.xml.convert.util.option.OptionConstants;

/**
 * Accepts a text option whose value can name an XML element: a letter, '_' or ':' first, then
 * letters, digits, '.', '-', '_' or ':'.
 */
public final class XmlTagNameValidator implements OptionValidator<StringOption> {

	public XmlTagNameValidator() {
	}

	public static boolean isValidName(String name) {
		// Null and empty names are rejected here, before charAt(0) is reached.
		if (name == null || name.length() == 0) {
			return false;
		}
		char first = name.charAt(0);
		// Character.isLetter accepts any Unicode letter, so "über" passes; "1a" fails at this
		// check, and "a b" fails in the loop at the space.
		if (!(Character.isLetter(first) || first == '_' || first == ':')) {
			return false;
		}
		for (int i = 1; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' || c == ':')) {
				return false;
			}
		}
		return true;
	}

	public OptionValidationResult validate(StringOption option) {
		String value = option.getValue();
		if (isValidName(value)) {
			return OptionValidationResult.OK_RESULT;
		}
		return new OptionValidationResult(OptionValidationResult.Status.ERROR,
				OptionConstants.get("validation.error.not.xml.tag.name", value));
	}
}
