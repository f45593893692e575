package com.ellelia.tool;

import com.ellelia.api.tool.IToolInput;

import java.util.Hashtable;

/**
* This class represents a <code>ToolUsable</code> with values set by the
* <code>setKeyValue()</code> method.
<p>Its primary use is as a wrapper.</p>
@see ToolUsable
<p><b>Note:</b>If <code>getKeyValue()</code> fails for a specified
<code>char</code>, the default value is returned as returned by
<code>ToolUsableDefaults.getKeyValue()</code>.</p>
*/
public class GenericToolUsable implements ToolUsable {

	/**
	 * Keys are boxed chars and values are Strings. Hashtable rejects null, so a null value makes
	 * setKeyValue throw NullPointerException.
	 */
	protected Hashtable table = new Hashtable();

	/**
	* Sets the value associated with the key.
	@param key The key of the value to set.
	@param value The new value of the key.
	*/
	public void setKeyValue (char key, String value) {
		table.put(new Character(key), value);
	}

	/**
	* Permits insertion of other key/value pairs.
	* @see ToolUsable#getKeyValue(char)
	*/
	public String getKeyValue (char key) {
		String stored = (String) table.get(new Character(key));
		// An unset key falls back to ToolUsableDefaults, with this instance as the usable.
		if (stored == null) {
			return ToolUsableDefaults.getKeyValue(this, key);
		}
		return stored;
	}

	public Object getSpecific () {
		return this;
	}

	/**
	* This method does nothing and always returns false.
	@return <code>false</code>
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
