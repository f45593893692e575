package webtool.loadtest.sim.component.soatest.view.data;

import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceOptionsPanel;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.Redrawable;
import com.ellelia.simulator.Instance;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A simple wrapper for an {@link com.ellelia.gui.ApplyableConfiguration} around an individual
 * {@link com.ellelia.data.DataSource source} and
 * {@link com.ellelia.simulator.SimulatorConfiguration configuration} pair. This implementation allows
 * a user to modify individual data sources. There is no implementation whatsoever for child
 * {@link com.ellelia.gui.ApplyableConfiguration apply-able configurations}.
 */

public class DataSourceApplyableConfiguration implements ApplyableConfiguration {
    
    private DataSource ds;
    private SimulatorConfiguration config;

    /**
     * Creates a new instance of an <code>DataSourceApplyableConfiguration</code> using the data source and
     * machine configuration pair passed in.
     *
     * @param ds {@link com.ellelia.data.DataSource data source}
     * @param config {@link com.ellelia.simulator.SimulatorConfiguration machine configuration}
     */    
    public DataSourceApplyableConfiguration(DataSource ds, SimulatorConfiguration config) {
        this.ds = ds;
        this.config = config;        
        
    }
    

    /**
     * Creates and returns an {@link ApplyableDataSourceOptionsPanel}.
     *
     * @param parent a branch
     * @return an applyable data source options panel
     */    
    public Component createControl(Branch parent) {
        // A new panel is built on each call, reading the data source and active instances at that
        // moment.
        return new ApplyableDataSourceOptionsPanel();
    }
    

    /**
     * This implementation does nothing special with regard to child
     * {@link com.ellelia.gui.ApplyableConfiguration apply-able configurations}.
     *
     * @return null
     */    
    public Vector getApplyableConfigurations() {
        // Returns null rather than an empty vector. Callers walking child configurations must
        // allow for it.
        return null;
    }
    

    /**
     * Gets the {@link com.ellelia.data.DataSource data source} being used in this
     * configuration.
     *
     * @return data source.
     */    
    public Object getKey() {
        // The key is the data source object itself.
        return ds;
    }
    

    /**
     * Gets the display name of this object which is just the display name of the underlying
     * {@link com.ellelia.data.DataSource data source}.
     *
     * @return display name of data source
     */    
    public String getName() {
        return ds.toString();
    }
    
    
    /**
     * Gets the list of active {@link com.ellelia.simulator.Instance instance} names in the underlying
     * {@link com.ellelia.simulator.SimulatorConfiguration configuration} to determine what the
     * data source may be operating on.
     *
     * @return list of machine instance names
     */
    private List<String> getInstanceNames() {
        List<String> names = new Vector<String>();
        
        // Queried on every call, so a redraw picks up instances activated or deactivated since the
        // panel was built.
        List<Instance> instances = config.getActiveInstances();
        for (Instance instance : instances) {
            names.add(instance.getID());
        }
        
        return names;
    }
    

    /**
     * A "customized" version of the DataSourceOptionsPanel so that it may be made
     * apply-able. The behavior of this edit panel is exactly the same as it would be normally.
     */    
    public class ApplyableDataSourceOptionsPanel extends JPanel implements Applyable, Redrawable {
        
        private DataSourceOptionsPanel panel;
        
        /**
         * Creates the panel for the wrapped data source and the active instance names.
         */    
        private ApplyableDataSourceOptionsPanel() {
            super( new BorderLayout() );
            // The border title is taken once, at construction.
            setBorder( BorderFactory.createTitledBorder( ds.toString() ) );
            
            panel = new DataSourceOptionsPanel( ds, getInstanceNames() );
            
            add( panel, BorderLayout.CENTER );
        }
        
        
        /**
         * Uses the underlying {@link com.ellelia.data.DataSourceOptionsPanel panel} to apply values.
         */
        public void apply() {
            panel.apply();
        }
        
        /* (non-Javadoc)
         * @see com.ellelia.gui.Redrawable#redraw()
         */
        public void redraw() {
            // Passes freshly read instance names so the options track the current active
            // instances.
            panel.redraw( getInstanceNames() );
        }
    }
    

    /* (non-Javadoc)
     * @see com.ellelia.util.ParasoftExternalizable#getExternalizables()
     */
    public List<ParasoftExternalizable> getExternalizables() {
        // The raw List casts bypass the generic element type, so these entries are not checked
        // against ParasoftExternalizable at compile time.
        List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
        
        ((List) list).add( ds );
        ((List) list).add( config );
        
        return list;
    }
}
