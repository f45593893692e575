package com.ellelia.xml.convert.util.option.valid;

import com.ellelia.xml.convert.OptionValidationResult;
import com.ellelia.xml.convert.OptionValidator;
import com.ellelia.xml.convert.StringOption;
import com.ellelia.xml.convert.util.option.OptionConstants;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

/**
 * Accepts a text option whose value compiles as an XPath expression, with the namespaces,
 * variables and functions of the given XPath object.
 */
public final class XPathValidator implements OptionValidator<StringOption> {
	private final XPath _xpath;

	public XPathValidator(XPath xpath) {
		_xpath = xpath;
	}

	public OptionValidationResult validate(StringOption option) {
		String value = option.getValue();
		try {
			synchronized (_xpath) {
				_xpath.compile(value);
			}
			return OptionValidationResult.OK_RESULT;
		} catch (XPathExpressionException e) {
			String reason = e.getMessage();
			if (reason == null && e.getCause() != null) {
				reason = e.getCause().getMessage();
			}
			return new OptionValidationResult(OptionValidationResult.Status.ERROR,
					OptionConstants.get("validation.error.invalid.xpath", value, reason));
		}
	}
}
