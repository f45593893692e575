package webtool.tool;

import java.awt.Component;

import javax.swing.JLabel;

import webtool.data.DualControlOption;
import webtool.data.TestValue;
import webtool.data.TestValueProvider;

/**
 * The "fixed value" choice of a search tool: the search terms are the ones entered in the
 * tool's table of terms, so the choice shows only a label that points there.
 */
public class SearchTableOption extends DualControlOption {
	private final String description;
	private final TestValueProvider provider;
	private final JLabel label;

	/**
	 * @param labelText the text of the label shown for the choice
	 * @param description the name of the choice
	 * @param provider gives the value of the terms in the table
	 */
	public SearchTableOption(String labelText, String description, TestValueProvider provider) {
		this.description = description;
		this.provider = provider;
		this.label = new JLabel(labelText);
	}

	public String getDescription() {
		return description;
	}

	public Component createControl() {
		return label;
	}

	public JLabel getLabel() {
		return label;
	}

	public TestValue getValue() {
		return provider.createTestValue();
	}
}
