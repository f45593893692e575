package webtool.tool;

import com.ellelia.data.ToolControlDataSourceUser;

import java.awt.GridBagConstraints;
import java.util.List;

import webtool.app.WebtoolConstants;
import webtool.data.DualControl;
import webtool.data.DualControlOption;
import webtool.data.MultiValue;
import webtool.data.TestValueProvider;

/** 
 * Custom dual control to accommodate the presentation of search-related
 * value options.
 */

public class SearchTableControl extends DualControl {
	
	/**
	 *  The <code>DualControlOption</code> for selection from a table of search terms.
	 */
	private DualControlOption fixedOption;
	
	/**
	 * STR_SEARCH_FIXED is used to label the <code>DualControlOption</code> that
	 * will be used for selection from a table of values.
	 */
	private static final String STR_SEARCH_FIXED = WebtoolConstants.get("add.edit.search.terms.in.table");

	/**
	 * Constructs the <code>SearchTableControl</code>.
	 *
	 * @param constant - <code>TestValueProvider</code> that provides a reference to the <code>Tool</code> owner.
	 * @param value - <code>MultiValue</code> that will potentially contain values after selection.
	 * @param dataSourceUser - <code>ToolControlDataSourceUser</code> that may be used for populating the control's value options.
	 * @param constSelected - the initially selected mode of the <code>DualControl</code>.
	 */
	public SearchTableControl(TestValueProvider constant, MultiValue value, ToolControlDataSourceUser dataSourceUser, int constSelected) {
		super ();
		
		setAnchor (GridBagConstraints.WEST);
		
		// construct the "fixed value" option
		fixedOption = new SearchTableOption(STR_SEARCH_FIXED, DualControlOption.STR_FIXED, constant);
		
		// A null data source user gives a null column list to construct.
		List<String> columnNameCollection = (dataSourceUser != null ? dataSourceUser.getColumnNames() : null);

		// construct the DualControl
		super.construct (fixedOption, value.getColumnName (), null, columnNameCollection, false, constSelected);
	}

	/**
	 * Overrides <code>DualControl.setEnabled()</code> to also enable or disable
	 * the label of the fixed option.
	 *
	 * @param enable - Boolean expression that indicates whether the control's UI will be enabled.
	 */
	public void setEnabled(boolean enable) {
		// The cast holds because the constructor always assigns a SearchTableOption to
		// fixedOption.
		super.setEnabled(enable);
		((SearchTableOption) fixedOption).getLabel().setEnabled(enable);
	}
}
