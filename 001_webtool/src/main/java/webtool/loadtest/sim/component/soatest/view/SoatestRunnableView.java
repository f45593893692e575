/*
 * Builds the Swing settings panel for a SOAtest runnable: a top strip to choose, reload and store
 * the project file path, either absolute or relative to the load test project, above a tabbed pane
 * whose tabs are rebuilt from the runnable's root suite. Browsing, reloading or toggling the
 * relative flag writes to the runnable's saveable properties, reached through getProps, and then
 * calls update. update refreshes the path field and rebuilds the environments, data source and
 * setup/teardown tabs in that order, so the tab order stays the same. canApply and apply pass
 * through to the two option views, and switching tabs calls redraw.
 */
package webtool.loadtest.sim.component.soatest.view;

import com.ellelia.file.FileUtil;
import com.ellelia.gui.Redrawable;
import com.ellelia.simulator.api.view.SimRunnableConfigView;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import webtool.environment.EnvironmentConfiguration;
import webtool.environment.gui.EnvironmentConfigurationPanel;
import webtool.loadtest.sim.component.soatest.SoatestRunnable;
import webtool.loadtest.sim.component.soatest.SoatestRunnableSaveableProperties;
import webtool.loadtest.sim.component.soatest.SoatestRunnableUtil;
import webtool.loadtest.sim.component.soatest.view.data.DataSourceOptionsView;
import webtool.test.TestSuite;

/**
 * The top level view for the root {@link webtool.test.TestSuite} of a SOAtest
 * runnable.<br>This view consists of a project selection panel above a tabbed pane with the following tabs:
 * 
 * <li>Environments (used only when the test tree root contains an
 * {@link webtool.environment.EnvironmentConfiguration})
 * <li>Data source options
 * <li>Setup and teardown options
 */
public class SoatestRunnableView extends SimRunnableConfigView{
	
	/**
	 * The chooser filter matches this suffix only in lower case or all upper case, so "a.TST" is
	 * accepted but "a.Tst" is not; directories are always accepted so the user can navigate.
	 */
	private static final String NL_TST = ".tst";
	
	/** Used when browsing for SOAtest projects. */
	private static final String STR_BROWSE = ResourceBundleManager.getString("browse");
	private static final String STR_SOATEST_PROJECTS =
		ResourceBundleManager.getString("soatest.projects");
    
	private static final String STR_SOATEST_PROJECT =
		ResourceBundleManager.getString("soatest.project");
	
	private static final String STR_PERSIST_AS_RELATIVE_PATH =
		ResourceBundleManager.getString("persist.as.relative.path");
	private static final String STR_RELOAD = ResourceBundleManager.getString("reload");
	public static final String STR_ENVIRONMENTS = ResourceBundleManager.getString("environments");
	 
    private static final String STR_DATA_SOURCE_OPTIONS =
        ResourceBundleManager.getString("data.source.options");    
	private static final String STR_SETUP_TEARDOWN_OPTIONS =
		ResourceBundleManager.getString("setup.teardown.options");
    
	private static final String STR_CANNOT_CONVERT_TO_REL_PATH =
		ResourceBundleManager.getString("cannot.convert.to.rel.path");
	private static final String STR_SAVE_PROJECT_FIRST =
		ResourceBundleManager.getString("cannot.convert.to.rel.path.save.first");
	
	/**
	 * The runnable whose properties and root suite every update reads; it must be set before init
	 * runs.
	 */
	protected SoatestRunnable runnable;
	protected JTextField projectPathField;
	protected JTabbedPane tabs;
	
	/**
	 * Null while no environments tab is shown; otherwise it holds the tab that must be removed
	 * before a replacement is added.
	 */
	protected JPanel environmentsPanel;	

    /**
     * Both option views are replaced on every update that finds a root suite, so a reference taken
     * from a getter goes stale after a reload.
     */
    protected ApplyableView dataSourceOptionsView;
    protected ApplyableView setupTearDownOptionsView;

	/**
	 * The whole component tree is built here, so the runnable's properties must already be
	 * readable.
	 */
	public SoatestRunnableView(SoatestRunnable runnable) {
		this.runnable = runnable;
		init();
	}
   
	/**
     * Creates and initializes the view.
     */
	public void init() {
		setLayout(new BorderLayout());
		
		JPanel testSelectionPanel = new JPanel();
		projectPathField = new JTextField(40);
		// A stored path is resolved against the load test project path only when that path has
		// content; otherwise the stored string is shown unchanged.
		if (getProps().getSoatestProjectFilePath() != null) {
			boolean isRelative = getProps().getSoatestProjectPathRelative();
			String path = getProps().getSoatestProjectFilePath();
			String ltPath = runnable.getLoadTestProject().getProjectPath(); 
			if (StringUtil.hasContent(ltPath)) {
				path = FileUtil.resolveFileName(isRelative, 
						new File(runnable.getLoadTestProject().getProjectPath()),
						new File(getProps().getSoatestProjectFilePath()));					
			}
			
			projectPathField.setText(path);
		}
		
		JButton browseProject = new JButton(STR_BROWSE);
		browseProject.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser starts in the workspace location that SoatestRunnableUtil reports.
				StickyFileChooser chooser = new StickyFileChooser(
					SoatestRunnableUtil.getWorkspaceLocation());
				FileFilter filter = new javax.swing.filechooser.FileFilter() {
					@Override
					public boolean accept(File f) {
						if(f.getName().endsWith(NL_TST) ||
								f.getName().endsWith(NL_TST.toUpperCase())|| f.isDirectory()) {
							return true;
						} else {
							return false;
						}
					}

					@Override
					public String getDescription() {
						return STR_SOATEST_PROJECTS;
					}
				};
				
				chooser.setFileFilter(filter);
				int returnVal = chooser.showOpenDialog(SoatestRunnableView.this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					// The relative flag is read from the properties rather than the checkbox,
					// because the checkbox listener copies its state there on every click.
					boolean isRelative = getProps().getSoatestProjectPathRelative();
										
					File stProjectFile = chooser.getSelectedFile();
					setSOAtestProject(stProjectFile, isRelative);
				}
			}
		});
		
		final JCheckBox relativePathCheck = new JCheckBox(STR_PERSIST_AS_RELATIVE_PATH);
		relativePathCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean isRelative = relativePathCheck.isSelected();
				String ltProjectPath = runnable.getLoadTestProject().getProjectPath();
				String stProjectPath = getProps().getSoatestProjectFilePath();
				// If no SOAtest path is stored yet, only the flag is recorded, and it then applies
				// to the next project chosen with Browse.
				if (stProjectPath == null && ltProjectPath != null) {
					getProps().setSoatestProjectPathRelative(isRelative);
					return;
				}
				// An existing path is re-resolved against the load test project path, both values
				// are saved, and update shows the converted path in the field.
				if (ltProjectPath != null) {
					String path = FileUtil.resolveFileName(isRelative, 
							new File(ltProjectPath),
							new File(stProjectPath));
					getProps().setSoatestProjectFilePath(path);
					getProps().setSoatestProjectPathRelative(isRelative);
					update();
				} else {
					// With no load test project path there is nothing to resolve against, so an
					// error is shown and the box is cleared, leaving the stored flag as it was.
					JOptionPane.showMessageDialog(
							SoatestRunnableView.this, 
							STR_SAVE_PROJECT_FIRST, 
							STR_CANNOT_CONVERT_TO_REL_PATH, JOptionPane.ERROR_MESSAGE);
					relativePathCheck.setSelected(false);
				}
			}		
		});
		// setSelected fires no ActionEvent, so the initial state does not trigger the conversion
		// logic above.
		relativePathCheck.setSelected(getProps().getSoatestProjectPathRelative());
		
		JButton reloadProject = new JButton(STR_RELOAD);
		reloadProject.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reopens the project from the stored path, then rebuilds the tabs from the
				// resulting root suite.
				runnable.openSoaTestProject();
				update();				
			}	
		});
		
		testSelectionPanel.add(projectPathField);
		testSelectionPanel.add(browseProject);
		testSelectionPanel.add(relativePathCheck);
		testSelectionPanel.add(reloadProject);
		testSelectionPanel.setBorder(new TitledBorder(STR_SOATEST_PROJECT));
		
		add(testSelectionPanel, BorderLayout.NORTH);
			
		tabs = new JTabbedPane();
		// Each tab switch calls redraw, which refreshes the data source view only when its tab
		// becomes selected.
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				redraw();
			}			
		});
		add(tabs);
		
		// The tabs are added in this order, which fixes where each one appears.
		updateEnvironmentsPanel();
		updateDataSourcePanel();
		updateSetupTeardownPanel();
	}
	
    /**
     * Updates the panel used to display environments configurations for the root suite.
     * When the root suite does not contain an
     * {@link webtool.environment.EnvironmentConfiguration}
     * no {@link SoatestRunnableView#STR_ENVIRONMENTS Environments} tab is added.
     */
	protected void updateEnvironmentsPanel() {
		// A null root suite leaves every existing tab untouched; the inner branches handle only a
		// suite that is present.
		TestSuite rootSuite = runnable.getRootSuite();
		if (rootSuite != null) {
			if (rootSuite != null && rootSuite.getEnvironmentConfig() != null) {
				if (environmentsPanel != null) {
					tabs.remove(environmentsPanel);
				}
				environmentsPanel = new JPanel(new BorderLayout());
	
				EnvironmentConfiguration envConfig = rootSuite.getEnvironmentConfig();
	
				EnvironmentConfigurationPanel envControl = new EnvironmentConfigurationPanel(envConfig);
	
				environmentsPanel.add(envControl, BorderLayout.CENTER);
	
				tabs.add(STR_ENVIRONMENTS, environmentsPanel);
	
				revalidate();
				repaint();
			} else if (environmentsPanel != null) {
				tabs.remove(environmentsPanel);
				environmentsPanel = null;
				revalidate();
				repaint();
			}
		}
	}
	
	 /**
     * Updates for datasource tab
     */
    protected void updateDataSourcePanel() {
    	// Like the environments tab, this one is rebuilt only when a root suite exists, and is
    	// removed first so it is not duplicated.
    	TestSuite rootSuite = runnable.getRootSuite();
    	if (rootSuite != null) {
	        if (dataSourceOptionsView != null) tabs.remove(dataSourceOptionsView);
	                
	        dataSourceOptionsView = new DataSourceOptionsView (rootSuite); 
	            
	        tabs.add(STR_DATA_SOURCE_OPTIONS, dataSourceOptionsView);
	                
	        revalidate();
	        repaint();
    	}
    }
	
	/**
	 * Updates for Setup & Teardown tab
	 */
	protected void updateSetupTeardownPanel() {
		// The same remove-then-re-add rule as the data source tab; because it runs last, this tab
		// stays at the end.
		TestSuite rootSuite = runnable.getRootSuite();
		if (rootSuite != null) {
			if (setupTearDownOptionsView != null)
				tabs.remove(setupTearDownOptionsView);

			setupTearDownOptionsView = new SetupTeardownOptionsView(rootSuite);

			tabs.add(STR_SETUP_TEARDOWN_OPTIONS, setupTearDownOptionsView);

			revalidate();
			repaint();
		}
	}
	
	/**
     * Gets the runnable's configuration properties.
     * 
     * @return SoatestRunnableSaveableProperties
     */
	protected SoatestRunnableSaveableProperties getProps() {
		return runnable.getSoatestSaveableProperties();
	}
	
	/**
	 * Updates the project path field and the environment, data source and
	 * setup/teardown tabs. 
	 */
	public void update() {
		// Unlike init, this shows the stored path string as is, without resolving it against the
		// load test project.
		projectPathField.setText(getProps().getSoatestProjectFilePath());
		updateEnvironmentsPanel();
		updateDataSourcePanel();
		updateSetupTeardownPanel();
	}
	
	public void setSOAtestProject(File stProjectFile, boolean isRelative) {
		// For a relative path the load test project path must be non-null, since new File(null)
		// throws a NullPointerException; an absolute path needs only the chosen file.
		String stProjectPath = null;
		if (isRelative) {
			stProjectPath = FileUtil.resolveFileName(isRelative, 
				new File(runnable.getLoadTestProject().getProjectPath()),
					stProjectFile);
		} else {
			stProjectPath = stProjectFile.getAbsolutePath();
		}
		
		// The path is stored before the project is opened and the view updated, so both of those
		// steps work with the new value.
		getProps().setSoatestProjectFilePath(stProjectPath);
		
		runnable.openSoaTestProject();
		
		update();
	}
	
	/**
     * Determines whether the configuration data can be applied by asking the data source
     * options view and then the setup/teardown options view, if present.
     * 
     * @return A non-null result is an error message and indicates that the data can not be applied.
     * 
     * @see webtool.loadtest.sim.component.soatest.view.SoatestRunnableView#apply()
     */
    @Override
	public String canApply() {    	
    	// The first error wins: if the data source view returns a message, it is returned without
    	// asking the setup/teardown view.
    	String error = null;
    	if (dataSourceOptionsView != null) error = dataSourceOptionsView.canApply(); 
        if (error == null && setupTearDownOptionsView != null) {
        	error = setupTearDownOptionsView.canApply(); 
        }
    	return error;
    }
    
    /**
     * Applies values for the component's configuration properties.
     * 
     * @see webtool.loadtest.sim.component.soatest.view.SoatestRunnableView#canApply()
     */
    @Override
	public void apply() {
    	// Each view applies its own values, and a view that was never created is skipped.
    	if (dataSourceOptionsView != null) dataSourceOptionsView.apply();
    	if (setupTearDownOptionsView != null) setupTearDownOptionsView.apply();
    }
    
    public ApplyableView getDataSourceOptionsView() {
    	return dataSourceOptionsView;
    }
    
    public ApplyableView getSetupTeardownOptionsView() {
    	return setupTearDownOptionsView;
    }
        
    /**
     * Selects a tab and returns the tab contents.
     * 
     * @param tabTitle The title of the tab to select.
     * @return The tab contents.
     */
    public Component selectTab(String tabTitle) {
    	Component tabComponent = null;
    	// indexOfTab gives -1 for an unknown title, for example Environments when no environment
    	// configuration exists, and then null is returned with the selection unchanged.
    	int tabIndex = tabs.indexOfTab(tabTitle);
    	if (tabIndex >= 0) {	    		
    		tabs.setSelectedIndex(tabIndex);
    		tabComponent = tabs.getSelectedComponent();
    	}
    	
    	return tabComponent;
    }
    
	@Override
	public void redraw() {
		// If the data source tab is absent, index is -1, which matches the selected index only
		// when the pane is empty; in that case the null check stops the call.
		int index = tabs.indexOfTab(STR_DATA_SOURCE_OPTIONS);
		if(index == tabs.getSelectedIndex()) {
			if(dataSourceOptionsView != null) ((Redrawable)dataSourceOptionsView).redraw();
		}
	}
}
