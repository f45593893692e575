package webtool.loadtest.sim.component.soatest.view.data;

import com.ellelia.gui.ApplyableConfigurationNodePanel;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.NodeController;
import com.ellelia.gui.Redrawable;
import com.ellelia.simulator.view.ApplyableView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import webtool.test.TestSuite;

/**
 * The panel for editing data sources and their underlying suite options. 
 */
public class DataSourceOptionsView extends ApplyableView implements Redrawable {
    private TestSuite suite;
    private ApplyableConfigurationPanel panel;
    
    public DataSourceOptionsView (TestSuite suite) {
        this.suite = suite;
        setLayout( new BorderLayout() );
        
        // Needs suite, which is why it is assigned first.
        Vector vector = getApplyableConfigurations();
        // Overridden so the node tree starts on the first data source instead of the suite node.
        panel = new ApplyableConfigurationPanel( vector, null ) {
            protected ApplyableConfigurationNodePanel createNodePanel( Vector applyableConfigurations, NodeController controller ) {
                return new DataSourceApplyableConfigurationNodePanel( applyableConfigurations, this, controller );
            }
        };
        add( panel, BorderLayout.CENTER );
    }
    
    
    /**
     * Determines the {@link TestSuiteApplyableConfiguration}s to use in the
     * {@link ApplyableConfigurationPanel}.
     *
     * @return the configurations
     */
    public Vector getApplyableConfigurations() {
        Vector vector = new Vector();
        // A single root entry; nested suites and data sources are built recursively beneath it.
        vector.add( new TestSuiteApplyableConfiguration( suite ) );
        return vector;
    }    
    
    
    /**
     * Instructs parent containers to fill this panel as the apply-able configuration panel handles this
     * panel's layout.
     *
     * @return preferred size of minimum allowable size (1, 1).
     */
    public Dimension getPreferredSize() {
        // this just tells parent containers to fill this panel as the
        // apply-able configuration panel handles layout.
        return new Dimension(1, 1);
    }
    
    
    /**
     * Determines whether or not GUI information can be applied.
     *
     * @return null
     */
    public String canApply() {
        // Always null, so SoatestRunnableView.canApply() goes on to ask the setup/teardown view.
        return null;
    }    
    
    
    /**
     * Iterates over and applies changes of {@link ApplyableConfigurationPanel} 
     * panel for each 
     * {@link TestSuiteApplyableConfiguration}
     */
    public void apply() {
    	// Delegates to the configuration panel, which applies its controls.
    	panel.apply();
    }
    
    
    /**
     * Calls {@link com.ellelia.gui.ApplyableConfigurationPanel#redraw()}.
     */
    public void redraw() {
        panel.redraw();
    }
    

    
    /**
     * Gets the {@link ApplyableConfigurationPanel} used for this suite.
     *
     * @return apply-able configuration panel
     */
    public ApplyableConfigurationPanel getApplyableConfigurationPanel() {
        return panel;
    }
}
