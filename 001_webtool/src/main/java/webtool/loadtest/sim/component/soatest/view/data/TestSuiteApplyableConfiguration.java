package webtool.loadtest.sim.component.soatest.view.data;

import com.ellelia.data.DataSource;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import webtool.test.TestSuite;

/**
 * A simple wrapper for an {@link com.ellelia.gui.ApplyableConfiguration} around an
 * {@link webtool.test.TestSuite AS SOAtest test suite}. This implementation allows a
 * user to modify data sources for all inclusive subsuites and tests.
 * The only special GUI (for this panel, at least) is the ApplyableTestSuiteDataSourcePanel which
 * contains various configuration properties of {@link com.ellelia.data.DataSource data sources}.
 * 
 */

public class TestSuiteApplyableConfiguration implements ApplyableConfiguration {
    
    private TestSuite suite;
    
    /**
     * Creates a new instance of a <code>TestSuiteApplyableConfiguration</code> using the passed in 
     * {@link webtool.test.TestSuite test suite}.
     *
     * @param suite an AS SOAtest test suite
     */
    public TestSuiteApplyableConfiguration( TestSuite suite ) {
        this.suite = suite;
    }
    
    
    /**
     * Creates and returns an {@link ApplyableTestSuiteDataSourcePanel}.
     *
     * @param parent a branch
     */
    public Component createControl(Branch parent) {
        return new ApplyableTestSuiteDataSourcePanel( suite );
    }
    
    
    /**
     * Iterates over each data source and creates apply-able configurations out of them. It then iterates
     * over each of the test suite's tests and if one of them is a test suite, recursively creates
     * TestSuiteApplyableConfiguration objects for their respective data sources.
     *
     * @return A {@link Vector vector} of apply-able configurations (data sources)
     */
    public Vector getApplyableConfigurations() {
        // The suite's own data sources come first, then child suites, in test order.
        Vector vector = new Vector();
        
        Iterator it = suite.getDataSources();
        // Fetched once, so all data sources of this suite share the same configuration.
        SimulatorConfiguration simConfig = SimulatorConfiguration.getCurrentConfiguration();        
        while( it.hasNext() ) {
            vector.add( new DataSourceApplyableConfiguration( ( DataSource )it.next(), simConfig ) );
        }
        
        it = suite.getTests().iterator();
        while( it.hasNext() ) {
            Object obj = it.next();
            // Tests that are not suites are skipped.
            if( obj instanceof TestSuite ) {
                ApplyableConfiguration config = new TestSuiteApplyableConfiguration( ( TestSuite )obj );
                // A child suite is kept only if its subtree holds a data source. For example,
                // suite A with no data sources, child B with none, and grandchild C with one gives
                // A → B → C. This check walks the subtree, and building the tree walks it again.
                if( config.getApplyableConfigurations().size() > 0 ) {
                    vector.add( config );
                }
            }
        }
        
        return vector;
    }
    
    
    /**
     * Gets the {@link webtool.test.TestSuite test suite} being used in this
     * configuration.
     *
     * @return test suite
     */
    public Object getKey() {
        return suite;
    }
    

    /**
     * Gets the display name of this object which is just the display name of the underlying
     * {@link webtool.test.TestSuite test suite}.
     *
     * @return display name of test suite
     */
    public String getName() {
        return suite.getDisplayName();
    }


    public List<ParasoftExternalizable> getExternalizables() {
        List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
        
        // Only the suite is externalized; its data sources are reached through it.
        list.add( suite );
        
        return list;
    }
    
}
