/*
 * Builds and opens the Add Data Source wizard as a two-level tree of branching wizard states. The
 * top state holds CSV, database, Excel and table choices plus an Other branch with aggregate, data
 * group, file, security and, if allowed, writable choices. Every leaf is a terminal state made by
 * the caller's TerminalWizardStateFactory through addDataSourceState. An optional caller model is
 * joined as one more Other branch and chained as the next model.
 */
package webtool.gui;

import com.ellelia.app.App;
import com.ellelia.data.DataSourceTypeConstants;
import com.ellelia.gui.DefaultBranchingWizardState;
import com.ellelia.gui.DefaultWizardModel;
import com.ellelia.gui.TerminalWizardStateFactory;
import com.ellelia.gui.WizardDialog;
import com.ellelia.gui.WizardModel;
import com.ellelia.gui.wizard.CompositeWizardContainerFactory;
import com.ellelia.gui.wizard.SwingBranchingWizardContainerFactory;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

public class DataSourceWizardUtil
{
	// wizard constants
	private static final String STR_ADD_DATA_SOURCE = WebtoolConstants.get("add.data.source"); 
	/**
	 * Localized labels and descriptions are read once, when the class loads, through
	 * WebtoolConstants.
	 */
	private static final String STR_ADD_DATA_SOURCE_DESCRIPTION = WebtoolConstants.get("add.data.source.description"); 
	private static final String STR_OTHER = WebtoolConstants.get("other");
	private static final String STR_OTHER_DESCRIPTION = WebtoolConstants.get("other.description");
	
	private static final String STR_CSV_DESCRIPTION = WebtoolConstants.get("csv.description"); 
	private static final String STR_DB_DESCRIPTION = WebtoolConstants.get("db.description"); 
	private static final String STR_EXCEL_DESCRIPTION = WebtoolConstants.get("excel.description"); 
	
	private static final String STR_FILE_DESCRIPTION = WebtoolConstants.get("file.description"); 
	private static final String STR_SECURITY_DESCRIPTION = WebtoolConstants.get("security.description");
	private static final String STR_TABLE_DESCRIPTION = WebtoolConstants.get("table.description"); 
	private static final String STR_WRITABLE_DESCRIPTION = WebtoolConstants.get("writable.description");
	
	private static final String STR_AGGREGATE_DESCRIPTION = WebtoolConstants.get("aggregate.description");
	private static final String STR_DATA_GROUP_DESCRIPTION = WebtoolConstants.get("datagroup.description");
	
	// icon names
	private static final String NL_CSV_ICON = "FileNew"; 
	/**
	 * Icon names are passed as plain strings to the state constructors and the factory; the CSV
	 * and file choices both use the FileNew icon.
	 */
	private static final String NL_ADD_DB_ICON = "AddDB"; 
	private static final String NL_DB_TOOL_ICON = "DBTool"; 
	private static final String NL_EXCEL_ICON = "Excel"; 
	private static final String NL_FILE_NEW = "FileNew"; 
	private static final String NL_SECURITY_ICON = "SecurityWizard"; 
	private static final String NL_TABLE_ICON = "Browse"; 
	private static final String NL_WRITABLE_ICON = "XMLSigner"; 
	private static final String NL_AGGREGATE_ICON = "XSLT";
	private static final String NL_ELLIPSES = "..."; //$NON-NLS-1$
	private static final String NL_OTHER_ICON = "Localizer"; //$NON-NLS-1$
	/**
	 * Create a wizard that allows users to choose a datasource from 
	 * CSV, Database, Excel, Table, Aggregate, Data Group, File, Security and Writable.
	 * @param factory TerminalWizardStateFactory used to generate Wizards of specific datasources
	 * @param dataSourceWizardModel Concrete WizardModel used to model specific datasources
	 */
	public static void createAddDataSourceWizard(
			TerminalWizardStateFactory factory, WizardModel dataSourceWizardModel)
	{
		// Writable data sources are offered only when WebtoolApp.isMelriRix() returns false.
		createAddDataSourceWizard(factory,dataSourceWizardModel,!WebtoolApp.isMelriRix());
	}
	/**
	 * Adds the four common types and then the Other branch to the top state, in that order;
	 * supportsWritableDataSource only decides whether a Writable leaf goes under Other.
	 */
	public static void createAddDataSourceWizard(
			TerminalWizardStateFactory factory, WizardModel dataSourceWizardModel, boolean supportsWritableDataSource)
	{
		// < Add Data Source >- Which type of datasource?
		// Data Types:
		// CSV
		// Database
		// Excel
		// Table
		// Other ...
		//

		// add data source states
		DefaultBranchingWizardState dataState = new DefaultBranchingWizardState(
				STR_ADD_DATA_SOURCE, STR_ADD_DATA_SOURCE_DESCRIPTION,
				NL_ADD_DB_ICON);	
		addDataSourceState(dataState, DataSourceTypeConstants.CSV, STR_CSV_DESCRIPTION, NL_FILE_NEW, factory);
		addDataSourceState(dataState, DataSourceTypeConstants.DB, STR_DB_DESCRIPTION, NL_DB_TOOL_ICON, factory);
		addDataSourceState(dataState, DataSourceTypeConstants.EXCEL, STR_EXCEL_DESCRIPTION, NL_EXCEL_ICON, factory);
		addDataSourceState(dataState, DataSourceTypeConstants.TABLE, STR_TABLE_DESCRIPTION, NL_TABLE_ICON, factory);
		
		// Others ...
		DefaultBranchingWizardState otherState = new DefaultBranchingWizardState(
				STR_OTHER + NL_ELLIPSES, STR_OTHER_DESCRIPTION , NL_OTHER_ICON)
		{
			// While this Other state is current, the superclass's branching rule decides; at any
			// other time this always answers true.
			public boolean hasNext() {
				if (this == wizardModel.getCurrentState()) {
					if (!super.hasNext()){
						return false;
					}
				}
				
				return true;
			}
		};
		
		dataState.addWizardState(otherState);
		
		// add data stores
		addDataSourceState(otherState, DataSourceTypeConstants.AGGREGATE, STR_AGGREGATE_DESCRIPTION, NL_AGGREGATE_ICON, factory);
		addDataSourceState(otherState, DataSourceTypeConstants.GROUP, STR_DATA_GROUP_DESCRIPTION, NL_AGGREGATE_ICON, factory);
		addDataSourceState(otherState, DataSourceTypeConstants.FILE, STR_FILE_DESCRIPTION, NL_FILE_NEW, factory);
		addDataSourceState(otherState, DataSourceTypeConstants.SECURITY, STR_SECURITY_DESCRIPTION, NL_SECURITY_ICON, factory);
		// Through the one-argument overload this is false whenever WebtoolApp.isMelriRix() returns
		// true, and Writable is then left out of Other.
		if(supportsWritableDataSource)
			addDataSourceState(otherState, DataSourceTypeConstants.WRITABLE, STR_WRITABLE_DESCRIPTION, NL_WRITABLE_ICON, factory);

		// create the wizard
		
		DefaultWizardModel model = new DefaultWizardModel(dataState);
		// With a null model, Other holds only the built-in types and no model is chained after
		// this one.
		if(dataSourceWizardModel!=null)
		{
			// chain the given model after this one
			otherState.addWizardState(dataSourceWizardModel.getCurrentState());
			// The caller model's current state is read once, here, and becomes the last child of
			// Other.
			model.setNextModel(dataSourceWizardModel);
		}
		
		// The dialog gets the app console as parent and a Swing branching container factory
		// wrapped in a composite one; the created object is not kept.
		new WizardDialog(App.getAppConsole(), STR_ADD_DATA_SOURCE, model,
			new CompositeWizardContainerFactory(new SwingBranchingWizardContainerFactory()));	
	}

	private static void addDataSourceState(DefaultBranchingWizardState state,
			String type, String description, String iconName, TerminalWizardStateFactory factory)
	{
		// The factory builds each leaf from the type constant, description and icon name, and the
		// leaf is appended to the given branching state.
		state.addWizardState(factory.createTerminalState(type, description, iconName));
	}
}
