package webtool.assertion.gui.wizard;

import java.util.Iterator;
import java.util.Vector;

/**
 * A named group of assertions in the assertion wizard. Each category becomes one branch of the
 * selection state, holding one state for each of its factories, in the order they were added.
 */
public class AssertionCategory {
	private static final String NL_DEFAULT_ICON = "Assertion";

	private final String name;
	private final String description;
	private String iconName = NL_DEFAULT_ICON;
	private final Vector<AssertionStateFactory> factories = new Vector<AssertionStateFactory>();

	public AssertionCategory(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	/**
	 * Adds a factory at the end of the category.
	 */
	public void addFactory(AssertionStateFactory factory) {
		factories.add(factory);
	}

	public Iterator<AssertionStateFactory> getFactories() {
		return factories.iterator();
	}
}
