package com.ellelia.tool;

import com.ellelia.api.tool.IToolInput;

/**
* This class implements <code>ToolUsable</code> and provides implementation of common
* <code>ToolUsable</code> methods which are frequently overriden by implementors of
* <code>ToolUsable</code> objects anyway.
@see ToolUsable
*/
public abstract class DefaultToolUsable implements ToolUsable {

	/**
	 * Default line number for usables that have no real position.
	 */
	private static final String LINE_NUMBER = "1";

	/**
	* @see ToolUsable#getKeyValue(char)
	*/
	public String getKeyValue (char key) {
		// Format keys are case-sensitive: 'f' file name, 'F' path name, 'u' URL, 'l' line number.
		// Any other key gives null.
		switch (key) {
			case 'f':
				return getFilename();
			case 'F':
				return getPathname();
			case 'u':
				return getURL();
			case 'l':
				return getLineNumber();
			default:
				return null;
		}
	}

	/**
	@return The result of <code>getPathname()</code>.
	*/
	public String getFilename() {
		// A subclass that overrides only getPathname gets the same value for 'f' and 'F'.
		return getPathname();
	}

	/**
	* @return "1"
	*/
	public String getLineNumber() {
		return LINE_NUMBER;
	}

	/**
	* @return <code>null</code>
	*/
	public String getPathname() {
		return null;
	}

	/**
	* @return <code>null</code>
	*/
	public String getURL() {
		return null;
	}

	/**
	* This method does nothing and always returns false.
	* @return <code>false</code>
	*/
	public boolean setFileAliasing (boolean arg) {
		return false;
	}

	/**
	 * @see ToolUsable#getToolInput()
	 * <p>
	 * Creates IToolInput wrapper.
	 */
	public IToolInput getToolInput() {
		return new ToolInputWrapper(this);
	}
}
