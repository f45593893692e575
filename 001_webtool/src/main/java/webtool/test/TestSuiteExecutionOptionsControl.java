/*
 * Builds a tabbed Swing editor for a TestSuite's execution options: a first tab with
 * sequential/concurrent radio buttons, three test-relationship radio buttons and an
 * abort-on-fatal-error checkbox, plus flow-logic and variables tabs handled by
 * TestLogicDependencyPanel and TestLogicVariablePanel. The constructor copies the suite's current
 * state into the controls, and the suite is only written back when apply() runs. The checkbox's
 * enabled state is recomputed by enableStopOnFatalError whenever a radio button is clicked and
 * when setEnabled runs. Switching tabs applies one sub-panel so that the other sees its pending
 * edits.
 */
package webtool.test;

import com.ellelia.app.App;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.GUIPreferences;
import com.ellelia.gui.ImageUtil;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.URLLinkLabel;
import webtool.test.logic.TestLogicDependencyPanel;
import webtool.test.logic.TestLogicVariablePanel;

/**
 * This class is responsible for the GUI of the execution option panel.
 */
@SuppressWarnings("serial")
public class TestSuiteExecutionOptionsControl extends JPanel implements Applyable, ChangeListener
{
	/**
	 * Labels are looked up through WebtoolConstants once, when the class loads, so a later change
	 * of the lookup's source does not reach an already loaded class.
	 */
	private static final String STR_TEST_EXECUTION             = WebtoolConstants.get("test.execution");
	private static final String STR_RUN_CONCURRENTLY           = WebtoolConstants.get("test.run.concurrently");
	private static final String STR_RUN_SEQUENTIALLY           = WebtoolConstants.get("test.run.sequentially");
	private static final String STR_EXECUTION_MODE             = WebtoolConstants.get("execution.mode");
	private static final String STR_TEST_FLOW_LOGIC            = WebtoolConstants.get("test.flow.logic");
	private static final String STR_ABORT_ON_FATAL_ERROR       = WebtoolConstants.get("abort.scenario.on.fatal.error");
	private static final String STR_TESTS_RUN_INDIVIDUALLY     = WebtoolConstants.get("tests.are.individually.runnable");
	private static final String STR_TESTS_RUN_AS_GROUP         = WebtoolConstants.get("tests.run.as.group");
	private static final String STR_TESTS_RUN_ALL_GROUPS       = WebtoolConstants.get("tests.run.all.groups");
	private static final String STR_ONCE_PER_TEST              = WebtoolConstants.get("datasource.once.per.test");
	private static final String STR_ONCE_PER_GROUP             = WebtoolConstants.get("datasource.once.per.group");
	private static final String STR_ONCE_OVER_ALL_GROUPS       = WebtoolConstants.get("datasource.once.per.all.groups");
	private static final String STR_TEST_RELATIONSHIP          = WebtoolConstants.get("test.relationship");
	private static final String STR_TEST_VARIABLES             = WebtoolConstants.get("variables");
	private static final String STR_HELP_TEXT                  = WebtoolConstants.get("test.relationship.help");
	/**
	 * Icon resource names passed to ImageUtil.getIcon for the three tabs, in the order the tabs
	 * are added.
	 */
	private static final String NL_RUN_TESTS                   = "RunTests";        
	private static final String NL_REFRESH_TOOL                = "RefreshTool";
	private static final String NL_TEST_VARIABLES              = "XMLSigner";

	/**
	 * Selection codes produced by getSelectionSettingFromModel and consumed only in the
	 * constructor to pick the initial relationship radio button.
	 */
	private static final int selectIndividuallyRunnable = 0;
	private static final int selectRunAsGroup           = 1;
	private static final int selectRunSubGroupsAsGroup  = 2;

	/**
	 * The edited model: read while building the controls, and written in apply() and
	 * applyRunMode().
	 */
	private TestSuite      testSuite; 
	private JRadioButton   runConcurrentlyButton;
	private JRadioButton   runSequentiallyButton;
	private JRadioButton   individuallyRunnable;
	private JLabel         individuallyRunnableDescription;
	private JRadioButton   runAsGroup;
	private JLabel         runAsGroupDescription;
	private JRadioButton   runSubGroupsAsGroup;
	private JLabel         runSubGroupsAsGroupDescription;
	private JCheckBox      abortOnFatalError;
	private DisableableTitledBorder executionModeBorder;
	private DisableableTitledBorder relationshipBorder;
	private JTabbedPane    tabs;

	private TestLogicVariablePanel testLogicVariablePanel;
	private TestLogicDependencyPanel testLogicDependencyPanel;

	private URLLinkLabel helpURLLabel;

	/**
	 * Creates a panel which lets the user change the 
	 * relationship between tests and provides a list of all variables used in the tests of the
	 * scenario.
	 * 
	 * @param aTestSuite a TestSuite
	 */
	public TestSuiteExecutionOptionsControl( TestSuite aTestSuite )
	{
		super( new BorderLayout() );
		testSuite = aTestSuite;
		
		tabs = new JTabbedPane( JTabbedPane.BOTTOM );
		tabs.setOpaque(false);
		// The preferences may be null, so tab text is only tinted when they exist and tree
		// colouring is switched on.
		GUIPreferences guiPrefs = App.getApp().getPreferences().getGUIPreferences();
		if ( guiPrefs != null && guiPrefs.useColorsTestTrees() ) {
			tabs.setForeground( guiPrefs.getTestSuiteColor());
		}

		runConcurrentlyButton = new JRadioButton(STR_RUN_CONCURRENTLY);
		runSequentiallyButton = new JRadioButton(STR_RUN_SEQUENTIALLY);

		ButtonGroup executionGroup = new ButtonGroup();
		executionGroup.add( runConcurrentlyButton );
		executionGroup.add( runSequentiallyButton );
		// Both buttons read the same getter, so exactly one starts selected.
		runConcurrentlyButton.setSelected( testSuite.getRunConcurrently() );
		runSequentiallyButton.setSelected( !testSuite.getRunConcurrently() );

		// A change of execution mode only affects whether the abort checkbox may be used; a suite
		// that is a child of a run-all group always gets it disabled.
		ActionListener listener = new ActionListener()
		{
			@Override
            public void actionPerformed(ActionEvent e)
			{
				enableStopOnFatalError( !testSuite.isChildOfRunAllGroup() );
			}
		};
		runConcurrentlyButton.addActionListener( listener );
		runSequentiallyButton.addActionListener( listener );

		individuallyRunnable  = new JRadioButton(STR_TESTS_RUN_INDIVIDUALLY);
		runAsGroup            = new JRadioButton(STR_TESTS_RUN_AS_GROUP);
		runSubGroupsAsGroup   = new JRadioButton(STR_TESTS_RUN_ALL_GROUPS);

		ButtonGroup relationshipGroup = new ButtonGroup();
		relationshipGroup.add(individuallyRunnable);
		relationshipGroup.add(runAsGroup);
		relationshipGroup.add(runSubGroupsAsGroup);

		// getSelectionSettingFromModel only returns the three codes, so the final branch is a
		// defensive fallback that logs and selects individually runnable.
		int selectionSetting = getSelectionSettingFromModel();
		if (selectionSetting == selectIndividuallyRunnable) {
			individuallyRunnable.setSelected( true );
		}
		else if (selectionSetting == selectRunAsGroup) {
			runAsGroup.setSelected( true );
		}
		else if (selectionSetting == selectRunSubGroupsAsGroup) {
			runSubGroupsAsGroup.setSelected( true );
		}
		else {
			AppLogger.firewall( "Unexpected selection!" );
			individuallyRunnable.setSelected( true );
		}

		// Passes true without checking the run-all-group case, because
		// enableTestRelationshipOptions disables these buttons in that case after setEnabled has
		// run.
		ActionListener relationListener = new ActionListener()
		{
			@Override
            public void actionPerformed(ActionEvent e)
			{
				enableStopOnFatalError( true );				
			}
		};
		individuallyRunnable.addActionListener( relationListener );
		runAsGroup.addActionListener( relationListener );
		runSubGroupsAsGroup.addActionListener( relationListener );
		
		// Rows are stacked with gridy: execution panel, relationship panel, then a filler with
		// weighty 1 that takes the extra height so both panels stay at the top.
		JPanel mainPanel = new JPanel( new GridBagLayout() );
		GridBagLayout bag       = (GridBagLayout) mainPanel.getLayout();
		GridBagConstraints c    = new GridBagConstraints();
		c.insets                = new Insets( 2, 2, 2, 2 );
		c.fill                  = GridBagConstraints.HORIZONTAL;
		c.weighty               = 0;
		c.gridx                 = 0;
		c.gridy                 = 0;
		c.anchor                = GridBagConstraints.NORTHWEST;
		c.weightx               = 1;
		// getExecutionPanel and getRelationshipPanel add the radio buttons created above, so these
		// calls must come after them; getRelationshipPanel also creates abortOnFatalError, which
		// the listeners use.
		JPanel executionPanel = getExecutionPanel();
		bag.setConstraints( executionPanel, c );
		mainPanel.add( executionPanel );

		JPanel relationshipPanel = getRelationshipPanel();
		c.gridy++;
		bag.setConstraints( relationshipPanel, c );
		mainPanel.add( relationshipPanel );

		c.gridy++;
		c.weighty = 1.0;
		JLabel filler = new JLabel( "    " );
		bag.setConstraints( filler, c );
		mainPanel.add( filler );

		// Tabs are added in the order execution, flow logic, variables, giving indices 0, 1 and 2,
		// which stateChanged depends on.
		tabs.addTab( STR_TEST_EXECUTION, ImageUtil.getIcon( ImageUtil.getImageResource(), NL_RUN_TESTS ), mainPanel );

		testLogicDependencyPanel = new TestLogicDependencyPanel( testSuite );
		tabs.addTab( STR_TEST_FLOW_LOGIC, ImageUtil.getIcon( ImageUtil.getImageResource(), NL_REFRESH_TOOL ), testLogicDependencyPanel );

		testLogicVariablePanel = new TestLogicVariablePanel( testSuite );
		tabs.addTab( STR_TEST_VARIABLES, ImageUtil.getIcon( ImageUtil.getImageResource(), NL_TEST_VARIABLES ), testLogicVariablePanel );

		tabs.addChangeListener( this );
		add( tabs, BorderLayout.CENTER );
	}

	/**
	 * Checks are ordered by precedence: run sub-groups as group wins over run as group, which wins
	 * over individually runnable. An individually runnable suite that is a data-source iterator is
	 * shown as run as group. If no flag is set, the error is logged and the initial value,
	 * individually runnable, is returned.
	 */
	private int getSelectionSettingFromModel() {
		int selection = selectIndividuallyRunnable;
		if ( testSuite.runSubGroupsAsGroup() ) {
			selection = selectRunSubGroupsAsGroup;
		}
		else if ( testSuite.runAsGroup() ) {
			selection = selectRunAsGroup;
		}
		else if ( testSuite.individuallyRunnable() ) {
			if ( testSuite.isDataSourceIterator() ) {
				selection = selectRunAsGroup;
			}
			else {
				selection = selectIndividuallyRunnable;
			}
		}
		else {
			AppLogger.firewall( "TestSuite is messed up!" );			
		}
		return selection;
	}
	
	/**
	 * The border is kept in a field so setEnabled can grey out its title; the sequential button is
	 * placed above the concurrent one.
	 */
	private JPanel getExecutionPanel() {
		final JPanel executionPanel    = new JPanel( new GridBagLayout() );
		this.executionModeBorder = new DisableableTitledBorder( null, STR_EXECUTION_MODE, TitledBorder.LEFT, TitledBorder.TOP );
		executionPanel.setBorder( executionModeBorder );
		GridBagLayout bag              = (GridBagLayout) executionPanel.getLayout();
		GridBagConstraints c           = new GridBagConstraints();
		c.insets                       = new Insets( 2, 2, 2, 2 );
		c.fill                         = GridBagConstraints.HORIZONTAL;
		c.weighty                      = 0;
		c.gridy                        = 0;
		c.anchor                       = GridBagConstraints.WEST;
		c.gridwidth                    = 1;
		c.weightx = 1;

		bag.setConstraints( runSequentiallyButton, c );
		executionPanel.add( runSequentiallyButton );

		c.gridy++;
		bag.setConstraints( runConcurrentlyButton, c );
		executionPanel.add( runConcurrentlyButton );

		return executionPanel;
	}
	
	/**
	 * Builds the relationship grid row by row: individually runnable with the help link
	 * right-aligned across the remaining columns, its description, run as group beside the abort
	 * checkbox, its description, then run sub-groups as group and its description. Creates
	 * abortOnFatalError, initialised from the suite, and helpURLLabel as side effects.
	 */
	private JPanel getRelationshipPanel() {
		final JPanel relationshipPanel = new JPanel( new GridBagLayout() );
		this.relationshipBorder  = new DisableableTitledBorder( null, STR_TEST_RELATIONSHIP, TitledBorder.LEFT, TitledBorder.TOP );
		relationshipPanel.setBorder( relationshipBorder );
		GridBagLayout bag              = (GridBagLayout) relationshipPanel.getLayout();
		GridBagConstraints c           = new GridBagConstraints();
		c.insets                       = new Insets( 2, 2, 2, 2 );
		c.fill                         = GridBagConstraints.NONE;
		c.weighty                      = 0;
		c.gridy                        = 0;
		c.anchor                       = GridBagConstraints.WEST;
		c.gridwidth                    = 1;
		c.weightx = 1;

		bag.setConstraints( individuallyRunnable, c );
		relationshipPanel.add( individuallyRunnable );

		// REMAINDER makes the help link the last cell in its row, so the next component starts a
		// new row.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor    = GridBagConstraints.EAST;
		String id   = "test.htm#1050724";
		helpURLLabel = new URLLinkLabel( STR_HELP_TEXT, WebtoolApp.getWebtoolApp().getHelp().getFileURL( id ) );
		bag.setConstraints( helpURLLabel, c );
		relationshipPanel.add( helpURLLabel );

		c.gridy++;
		c.gridwidth = 1;
		c.anchor    = GridBagConstraints.WEST;
		// The leading spaces indent each description under its radio button.
		individuallyRunnableDescription = new JLabel( "             " + STR_ONCE_PER_TEST );
		bag.setConstraints( individuallyRunnableDescription, c );
		relationshipPanel.add( individuallyRunnableDescription );

		c.gridy++;
		bag.setConstraints( runAsGroup, c );
		relationshipPanel.add( runAsGroup );

		abortOnFatalError = new JCheckBox( STR_ABORT_ON_FATAL_ERROR, testSuite.getAbortOnFatalError() );
		bag.setConstraints( abortOnFatalError, c );
		relationshipPanel.add( abortOnFatalError );

		c.gridy++;
		runAsGroupDescription = new JLabel( "             " + STR_ONCE_PER_GROUP );
		bag.setConstraints( runAsGroupDescription, c );
		relationshipPanel.add( runAsGroupDescription );

		c.gridy++;
		bag.setConstraints( runSubGroupsAsGroup, c );
		relationshipPanel.add( runSubGroupsAsGroup );

		c.gridy++;
		runSubGroupsAsGroupDescription = new JLabel( "             " + STR_ONCE_OVER_ALL_GROUPS );
		bag.setConstraints( runSubGroupsAsGroupDescription, c );
		relationshipPanel.add( runSubGroupsAsGroupDescription );
		return relationshipPanel;
	}
	
	/**
	 * Individually runnable always sets mode 0. Run as group sets 1, except for an implicit
	 * data-source iterator, where only mode 2 is changed to 1 and any other mode is kept; for
	 * example such a suite already at mode 0 stays at 0. Sub-groups as group sets 2 unless the
	 * suite is a child of a run-all group, where the mode is left alone.
	 */
	private void applyRunMode() {
		if( individuallyRunnable.isSelected()) {
			testSuite.setRunMode( 0 );
		}
		else if( runAsGroup.isSelected()) {
			if ( ! testSuite.isImplicitDataSourceIterator() ) {
				testSuite.setRunMode( 1 );
			}
			else if ( testSuite.getRunMode() == 2 ) {
				testSuite.setRunMode( 1 );
			}
		}
		else if( runSubGroupsAsGroup.isSelected()) {
			if ( !testSuite.isChildOfRunAllGroup() ) {
				testSuite.setRunMode( 2 );
			}
		}
		else {
			AppLogger.firewall("GUI is out of whack!");
		}
	}
	
	/**
	 * Applies the settings of all tabs to the test suite.
	 */
	@Override
    public void apply()
	{
		//apply execution mode
		testSuite.setRunConcurrently( runConcurrentlyButton.isSelected() );
		//apply stop on fatal error policy
		testSuite.setAbortOnFatalError( abortOnFatalError.isSelected() );

		//apply test relationship
		applyRunMode();

		//apply test variables changes
		testLogicVariablePanel.apply();

		//apply test flow logic
		testLogicDependencyPanel.apply();
	}

	/**
	 * @param enabled <code>true</code> to enable the panel, <code>false</code> to disable it
	 */
	@Override
    public void setEnabled( boolean enabled )
	{
		// enableTestRelationshipOptions also sets the abort checkbox, which reads the radio
		// selections, so it can run before or after the execution buttons change state.
		super.setEnabled( enabled );
		tabs.setEnabled( enabled );
		enableTestRelationshipOptions( enabled );
		runConcurrentlyButton.setEnabled( enabled );
		runSequentiallyButton.setEnabled( enabled );
		// The borders take this panel so they can repaint it when their title state changes.
		executionModeBorder.setEnabled( this, enabled );
		relationshipBorder.setEnabled( this, enabled);
		testLogicVariablePanel.setEnabled( enabled );
		testLogicDependencyPanel.setEnabled( enabled );
		helpURLLabel.setEnabled( enabled );
	}
	
	/**
	 * The model can override the requested state: a child of a run-all group gets all relationship
	 * options and the abort checkbox disabled even when enabled is true, and an implicit
	 * data-source iterator loses only the individually runnable option. Each description label
	 * follows its radio button.
	 */
	private void enableTestRelationshipOptions( boolean enabled ) {
		boolean enableIndividuallyRunnable  = enabled;
		boolean enableRunAsGroup            = enabled;
		boolean enableRunSubGroupsAsGroup   = enabled;
		boolean enableStopOnFatalError      = enabled;

		if ( testSuite.isChildOfRunAllGroup() ) {
			enableIndividuallyRunnable = false;
			enableRunAsGroup = false;
			enableRunSubGroupsAsGroup = false;
			enableStopOnFatalError = false;
		}
		else if ( testSuite.isImplicitDataSourceIterator() ) {
			enableIndividuallyRunnable = false;
		}
		enableStopOnFatalError( enableStopOnFatalError );
		individuallyRunnable.setEnabled( enableIndividuallyRunnable );
		individuallyRunnableDescription.setEnabled( enableIndividuallyRunnable );
		runAsGroup.setEnabled( enableRunAsGroup );
		runAsGroupDescription.setEnabled( enableRunAsGroup );
		runSubGroupsAsGroup.setEnabled( enableRunSubGroupsAsGroup );
		runSubGroupsAsGroupDescription.setEnabled( enableRunSubGroupsAsGroup );
	}
	
	/**
	 * All three conditions must hold: for example, with concurrent execution selected or with
	 * individually runnable chosen, the checkbox stays disabled even when enabled is true.
	 */
	private void enableStopOnFatalError( boolean enabled ) {
		abortOnFatalError.setEnabled( enabled && 
			runSequentiallyButton.isSelected() &&
			!individuallyRunnable.isSelected() );
	}

	/**
	 * Called when the tab is changed.
	 * 
	 * @param e a ChangeEvent
	 */
	@Override
    public void stateChanged( ChangeEvent e )
	{
		/* keep the flow logic and variables tabs in sync when switching between them */
		int index = tabs.getSelectedIndex();
		// Index 1 is the flow logic tab: variable edits are applied first so the refreshed
		// dependency panel reflects them.
		if ( index == 1 ) {
			testLogicVariablePanel.apply();
			testLogicDependencyPanel.refresh();
		}
		else if ( index == 2 ) {
			testLogicDependencyPanel.apply();
		}
	}
}
