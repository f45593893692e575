package webtool.diff;

import com.ellelia.property.Property;
import com.ellelia.property.PropertyType;

import java.awt.Component;

import javax.swing.JScrollPane;

import webtool.app.WebtoolConstants;

/**
 * The IgnoredXPathProperty's PropertyType
 * a collection of not diff'ed ignoredXPaths, the XPaths 
 * will be ignored from the xml CompareTool.
 *
 */
public class IgnoredXPathsPropertyType extends PropertyType {
	
	private final static String STR_IGNORED_XPATHS = WebtoolConstants.get("ignored.xpaths");
	private final static String STR_IGNORED_XPATHS_DESCRIPTION = WebtoolConstants.get("ignored.xpaths.description");
	
	/**
	 * The name and description come from WebtoolConstants keys.
	 */
	public IgnoredXPathsPropertyType() {
		super(STR_IGNORED_XPATHS, STR_IGNORED_XPATHS_DESCRIPTION);
	}

	/**
	 * Creates a default Property of this type.
	 *
	 * @return the new Property
	 */
	public Property createNewProperty() {
		// The new property uses the type's display name as its name.
		return new IgnoredXPathsProperty(STR_IGNORED_XPATHS);
	}

	/**
	 * Creates the Control that is used to handle this property.
	 *
	 * @param property the property whose propertyControl is created
	 * @return the new Component.
	 */
	public Component createControl(Property property) {
		// The control is wrapped in a scroll pane because the ignore control asks for a minimum of
		// 700 by 250.
		return new JScrollPane(new IgnoredXPathsPropertyControl(property));
	}
}
