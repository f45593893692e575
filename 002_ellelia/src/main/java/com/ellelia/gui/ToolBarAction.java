/*
 * A base Swing action that remembers an icon name and, when no small icon was stored, looks one up
 * from the application by that name plus the tool icon suffix.
 */
package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.tool.Tool;

import javax.swing.AbstractAction;

public abstract class ToolBarAction
	extends AbstractAction
	implements IconNameProvider {

	String iconName;

	protected ToolBarAction (String iconName) {
		this.iconName = iconName;
	}

	/* (non-Javadoc)
	 * @see com.ellelia.gui.IconNameProvider#getIconName()
	 */
	public String getIconName() {
		return iconName;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.Action#getValue(java.lang.String)
	 */
	public Object getValue(String key) {
		Object obj = super.getValue(key);
		// The key is compared by reference, so only the SMALL_ICON constant itself triggers the
		// lookup; the result is not stored, so it is fetched again on each call.
		if (obj == null && key == SMALL_ICON) {
			obj = App.getAppIcon(iconName + Tool.suffix);
		}
		return obj;
	}
}
