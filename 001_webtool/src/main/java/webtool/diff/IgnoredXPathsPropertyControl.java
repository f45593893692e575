/*
 * Adds an IgnoreControl, built from the property and this control, as the next row of the property
 * panel, and forwards apply and setEnabled to it.
 */
package webtool.diff;

import com.ellelia.property.Property;
import com.ellelia.property.PropertyControl;
import com.ellelia.swing.SwingUtil;

import java.awt.Dimension;

/**
 * This property control handles a collection of ignoredXPaths.
 *
 */
public class IgnoredXPathsPropertyControl extends PropertyControl {
	private IgnoreControl ignoreControl;

	public IgnoredXPathsPropertyControl(Property property) {
		super(property);
	}

	protected void create() {
		super.create();
		ignoreControl = new IgnoreControl(property,this);
		ignoreControl.setMinimumSize(new Dimension(700,250));
	}

	protected void init() {
		super.init();
	}

	protected int present() {
		int row = super.present();
		c.weightx = 1;
		// Placed on the row after those the superclass presents, with horizontal weight 1 so it
		// takes any spare width.
		SwingUtil.addComponent(this,ignoreControl,bag,c,++row,0,0,1);
		return row;
	}

	public void apply() {
		super.apply();
		ignoreControl.apply();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		ignoreControl.setEnabled(enabled);
	}

}
