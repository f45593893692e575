/*
 * Builds the Swing panel for choosing and setting up the component a load-test simulation runs,
 * under a titled border. At construction, a radio pair for default versus custom component appears
 * only when the configuration's prototype is a LoadTestRunnable; otherwise only the custom archive
 * card is shown. Below it sits a tab pane with a deployment tab, left out when the archive
 * location is built in, and a configuration tab that updateViews rebuilds on every call. Deploy
 * and refresh requests from the archive location view go through processComponentArchive to the
 * deployment view, while canApply, apply and redraw are passed to the current configuration view.
 */
package webtool.loadtest.sim.view;

import com.ellelia.app.App;
import com.ellelia.gui.Redrawable;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.component.archive.ComponentArchiveLocation;
import com.ellelia.simulator.component.archive.ComponentDeployment;
import com.ellelia.simulator.component.archive.ComponentFactory;
import com.ellelia.simulator.component.archive.view.ComponentArchiveLocationView;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import webtool.loadtest.LoadTestRunnable;
import webtool.loadtest.sim.view.component.ComponentConfigurationView;
import webtool.loadtest.sim.view.component.ComponentDeploymentView;

/**
 * This class defines the view to display load test profiles and the component deployment details. 
 */
public class LoadTestProfilesView extends ApplyableView implements Redrawable{
	
	/**
	 * Names passed to App.getAppIcon to load the status dot icons below.
	 */
	private static final String NL_GREEN_DOT_NAME = "GreenDot";
	private static final String NL_RED_DOT_NAME = "RedDot";
	private static final String NL_YELLOW_DOT_NAME = "YellowDot";
	
	/**
	 * Loaded once when the class is initialised and shared by every instance; the cast relies on
	 * App.getAppIcon giving an Icon for these names.
	 */
	public static final Icon greenDotIcon = (Icon) App.getAppIcon(NL_GREEN_DOT_NAME);
	public static final Icon redDotIcon = (Icon) App.getAppIcon(NL_RED_DOT_NAME);
	public static final Icon yellowDotIcon = (Icon) App.getAppIcon(NL_YELLOW_DOT_NAME);

	/**
	 * Display strings are looked up in the resource bundle once, at class initialisation.
	 */
	private static final String STR_DEFAULT_COMPONENT = ResourceBundleManager.getString("default.component");
	private static final String STR_CUSTOM_COMPONENT = ResourceBundleManager.getString("custom.component");    
	private static final String STR_LT_RUNNABLE_COMPONENT = ResourceBundleManager.getString("load.test.runnable.component"); 
	private static final String STR_DEPLOYMENT = ResourceBundleManager.getString("deployment");    
	private static final String STR_CONFIGURATION = ResourceBundleManager.getString("configuration");           

	public static final String STR_SUCCESS = ResourceBundleManager.getString("success2");
	public static final String STR_FAILURE = ResourceBundleManager.getString("failure2");

	/**
	 * Card names in cardsPanel's CardLayout; the names passed to add and to show must match for
	 * show to switch cards.
	 */
	private static final String NL_DEFAULT_COMPONENT = "default";
	private static final String NL_CUSTOM_COMPONENT = "custom";

	/** The parent configuration */
	protected SimulatorConfiguration simConfig;

	protected JPanel cardsPanel; // contains default and custom components
	/**
	 * Reassigned on each getCustomComponentPanel call, so it holds the most recently built archive
	 * location view.
	 */
	protected ComponentArchiveLocationView caLocView;
    /**
     * Replaced with a new instance on every updateConfigView call, so a reference taken earlier
     * from getConfigView can point to a view no longer in the tabs.
     */
    protected ComponentConfigurationView configView;
    /**
     * Created once in init and reused; only its tab is removed and added again.
     */
    protected ComponentDeploymentView deploymentView;
    
    protected JTabbedPane componentTabs = new JTabbedPane(); // tab for component deployment and configuration.

	public LoadTestProfilesView(final SimulatorConfiguration simConfig) {
		// simConfig must be set before init runs, since init reads its prototype and component
		// factory.
		this.simConfig = simConfig;

		init();
	}
	
	protected void init() {
		setLayout(new BorderLayout());
		setBorder(new TitledBorder(STR_LT_RUNNABLE_COMPONENT));

		// Created before either init branch, since both add their cards to it.
		cardsPanel = new JPanel(new CardLayout());

		// deployment view tab
		deploymentView = new ComponentDeploymentView(simConfig, this);

		// The deployment view already exists here because initDefaultAndCustom may fill it with
		// the stored deployment's descriptor.
		SimRunnable prototype = simConfig.getPrototype();
		// A prototype that is not a LoadTestRunnable, including null, gets the custom archive card
		// alone.
		if (prototype instanceof LoadTestRunnable) {
			initDefaultAndCustom();
		} else {
			initCustomOnly();
		}
		
		// configuration view tab
		updateViews();
				
		componentTabs.setBorder(new EmptyBorder(0, 0, 0, 0));
		
		JPanel northPanel = new JPanel(new BorderLayout());
		// initDefaultAndCustom placed the radio panel in this panel's NORTH slot; it is fetched
		// here to be moved, and is null in the custom-only case.
		Component typePanel = ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.NORTH);
		if (typePanel != null) {
			// Adding a component to another container removes it from this one, so the radio panel
			// and cardsPanel end up stacked in northPanel instead of in this panel's NORTH and
			// CENTER slots.
			northPanel.add(typePanel, BorderLayout.NORTH);
		}
		northPanel.add(cardsPanel, BorderLayout.CENTER);
		add(northPanel, BorderLayout.NORTH);
		// The tabs take the CENTER slot that cardsPanel held during the init branch.
		add(componentTabs, BorderLayout.CENTER);

		Insets insets = getInsets();
		insets.bottom = 1;
		insets.top = 1;
		insets.left = 1;
		insets.right = 1;
	}
	
	/**
	 * Deployment is refreshed before configuration, so after both tabs are removed and appended
	 * again the deployment tab comes first.
	 */
	public void updateViews() {
	      // deployment view tab
	      updateDeploymentView();
	      
	      // configuration view tab
	      updateConfigView();

	      // this gets the tabs to repaint themselves   
	      revalidate();
	      repaint();
	  }

	private void updateConfigView() {
	    if (configView != null) {
	        // Removing the old instance first keeps the pane from holding two configuration tabs.
	        componentTabs.remove(configView);
	    }
	    // configuration view tab
	    configView = new ComponentConfigurationView(simConfig, this);
	    componentTabs.addTab(STR_CONFIGURATION, configView);
	}

	private void updateDeploymentView() {
		if(deploymentView != null) {
			componentTabs.remove(deploymentView);
		}
		// A built-in archive location leaves the deployment tab out, but the view object is kept
		// so showError can add it back.
		if(!isBuiltIn()) {
			componentTabs.addTab(STR_DEPLOYMENT, deploymentView);
		}
	}
	
	private boolean isBuiltIn() {
		
		boolean builtIn = false;
		ComponentFactory componentFactory = simConfig.getComponentFactory();
	      // With no component factory, as when the default component is chosen, the result stays
	      // false and the deployment tab is shown.
	      if(componentFactory != null) {
	        ComponentArchiveLocation caLoc = componentFactory.getComponentArchiveLocation();
	        builtIn = caLoc.isBuiltIn();
	      }
		return builtIn;
	}
	
	public void showError() {
	    // The configuration tab stays out after this until the next updateViews call adds a new
	    // one.
	    componentTabs.remove(configView);
	    
	    // The index check keeps a second deployment tab from being added when it is already
	    // present.
	    if(componentTabs.indexOfComponent(deploymentView) < 0) {
		    componentTabs.add(deploymentView, STR_DEPLOYMENT);	      
	    }
	    componentTabs.setSelectedComponent(deploymentView);

// this gets the tabs to repaint themselves   
	    revalidate();
	    repaint();
	}
	
	protected JPanel getCustomComponentPanel() {
		JPanel customComponentPanel = new JPanel(new BorderLayout());

	    // A new location built from simConfig is the fallback when no factory exists; an existing
	    // factory's location replaces it, so the view shows the current archive.
	    ComponentArchiveLocation caLoc = new ComponentArchiveLocation(simConfig);

	    ComponentFactory componentFactory = simConfig.getComponentFactory();
	    if(componentFactory != null) {
	      caLoc = componentFactory.getComponentArchiveLocation();
	    }

	    caLocView = new ComponentArchiveLocationView(caLoc, this) {
	    	// Deploys and processes the component archive through this view
	    	@Override
	    	public void deployArchive() {
	    	  // Deploy and refresh both pass refreshOnly as false, so the deployment view gets the
	    	  // same request from either action.
	    	  LoadTestProfilesView.this.processComponentArchive(location, false);    
	    	}
	        
	    	// Reprocesses the component archive through this view
	        public void refreshArchive() {
	      	  LoadTestProfilesView.this.processComponentArchive(location, false);    
	        }
	    };
	    customComponentPanel.add(caLocView, BorderLayout.NORTH); 

		return customComponentPanel;
	}
	
	protected void initCustomOnly() {
		// With only one card added, CardLayout shows it without a show call.
		cardsPanel.add(getCustomComponentPanel(), NL_CUSTOM_COMPONENT);

		// CENTER is only a temporary place; init moves cardsPanel into northPanel afterwards.
		add(cardsPanel, BorderLayout.CENTER);
	}

	protected void initDefaultAndCustom() {
		JPanel componentTypePanel = new JPanel();
	    final JRadioButton defaultComponentOption = new JRadioButton(STR_DEFAULT_COMPONENT);
	    final JRadioButton customComponentOption = new JRadioButton(STR_CUSTOM_COMPONENT);
	    ButtonGroup componentTypeGroup = new ButtonGroup();
	    
	    componentTypeGroup.add(defaultComponentOption);
	    componentTypeGroup.add(customComponentOption);
	    // Listeners are attached before the initial setSelected below, so that call fires the
	    // matching listener once.
	    defaultComponentOption.addItemListener(new ItemListener() {
	    	public void itemStateChanged(ItemEvent e) {
	    		if (cardsPanel != null) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
					      CardLayout cl = (CardLayout) (cardsPanel.getLayout());
					      cl.show(cardsPanel, NL_DEFAULT_COMPONENT);
					      // Choosing the default component clears the factory, so isBuiltIn gives
					      // false on the next updateViews.
					      simConfig.setComponentFactory(null);
	    		  }
	    	    }
	      }
	    });

	    customComponentOption.addItemListener(new ItemListener() {
	    	public void itemStateChanged(ItemEvent e) {
	    		if (cardsPanel != null) {
	    			// Only the visible card changes; simConfig's factory is not set here.
	    			if (e.getStateChange() == ItemEvent.SELECTED) {
	    				CardLayout cl = (CardLayout) (cardsPanel.getLayout());
	    				cl.show(cardsPanel, NL_CUSTOM_COMPONENT);	    		  	            
	    			}
	    	    }
	      }
	    });
	    
	    componentTypePanel.add(defaultComponentOption);
	    componentTypePanel.add(customComponentOption);
	    
	    // Placed in NORTH so init can find it through the BorderLayout and move it.
	    add(componentTypePanel, BorderLayout.NORTH);

		JPanel customComponentPanel = getCustomComponentPanel();
		
	    // The default card is an empty panel.
	    JPanel defaultComponentPanel = new JPanel();
	    cardsPanel.add(defaultComponentPanel, NL_DEFAULT_COMPONENT);    
	    cardsPanel.add(customComponentPanel, NL_CUSTOM_COMPONENT);

	    add(cardsPanel, BorderLayout.CENTER);
	      
	    ComponentFactory componentFactory = simConfig.getComponentFactory();
	    // The stored factory sets the starting choice: null selects default, and any factory
	    // selects custom and shows the archive card.
	    if(componentFactory == null) {
	      defaultComponentOption.setSelected(true);
	      CardLayout cl = (CardLayout) (cardsPanel.getLayout());
	      cl.show(cardsPanel, NL_DEFAULT_COMPONENT);	  	  
	    } else {
	      customComponentOption.setSelected(true);
	      CardLayout cl = (CardLayout) (cardsPanel.getLayout());
	      cl.show(cardsPanel, NL_CUSTOM_COMPONENT);

	      ComponentDeployment componentDeployment = componentFactory.getComponentDeployment();
	      // A deployment made earlier has its descriptor shown and the deployment view marked as
	      // validated, without processing the archive again.
	      if(componentDeployment != null) {
	        deploymentView.showComponentData(componentDeployment.getDescriptor());
	        deploymentView.validationSucceeded();
	      }
	    }
	}

    public ComponentConfigurationView getConfigView() {
	  return configView;
	}

    public ComponentDeploymentView getDeploymentView() {
	  return deploymentView;
	}

    public ComponentArchiveLocationView getComponentArchiveLocationView() {
	  return caLocView;
	}
	
	// Selects the Component Deployment tab
	public void showDeploymentTab() {
	  componentTabs.setSelectedComponent(deploymentView);
	}

	// Selects the Component Configuration tab
	public void showConfigurationTab() {
	  componentTabs.setSelectedComponent(configView);
	}
		
	// This method invokes the component deployment view's method that initiates processing of the component archive file
	public void processComponentArchive(ComponentArchiveLocation caLoc, boolean refreshOnly) {
		deploymentView.processComponentArchive(caLoc, refreshOnly);
	}
        
	@Override
	public String canApply() {
		// With no configuration view null is returned; otherwise the current configuration view's
		// result is passed on unchanged.
		if(configView == null)
			return null;
		return configView.canApply();
	}

	@Override
	public void apply() {
		if(configView != null)
			configView.apply();
	}	

	@Override
	public void redraw() {
		if(configView != null)
			configView.redraw();
	}
}
