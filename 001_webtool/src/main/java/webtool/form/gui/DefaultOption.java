/*
 * A choice labelled with the localized "default" text whose value is always a new
 * DefaultTestValue; ActionControl's anonymous subclass adds the shown control.
 */
package webtool.form.gui;

import webtool.app.WebtoolConstants;
import webtool.data.DualControlOption;
import webtool.data.TestValue;
import webtool.form.DefaultTestValue;

public abstract class DefaultOption extends DualControlOption {
	private static final String STR_DEFAULT = WebtoolConstants.get("default");

	public String getDescription() { return STR_DEFAULT; }

	public TestValue getValue() {
		return new DefaultTestValue();
	}
}
