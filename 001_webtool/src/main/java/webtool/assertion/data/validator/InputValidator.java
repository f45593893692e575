package webtool.assertion.data.validator;

import com.ellelia.util.StringUtil;

/**
 * Base class for validators of user input; input without content is always rejected
 */
public abstract class InputValidator implements DataInputValidator {

	/**
	 * This is final so subclasses cannot skip the content check; processInput only ever sees input
	 * that has content.
	 */
	public final boolean validateInput(String input) {
		boolean ret = false;
		
		if (StringUtil.hasContent(input)) {
			ret = processInput(input);
		}
		
		return ret;
	}

	/**
	 * @param input -- non-null, non-empty string
	 */
	protected abstract boolean processInput(String input);
}
