/*
 * Specializes the scenario tool to a single test. With a console, prepare picks a target: first
 * the test of a tree panel among the console tabs when WebtoolApp's mode check holds, then the
 * load test wizard's target. A Test target gets its load test configuration created before the
 * Load Test tab is prepared. isReady adds to the parent's check an open test that has a load test
 * configuration. Running is inherited; serialization wraps the parent's stream in another version
 * byte.
 */
package webtool.loadtest.tool;

import com.ellelia.api.Context;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.PrepareContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.JScrollPane;

import webtool.app.WebtoolApp;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.LoadTestTab;
import webtool.loadtest.LoadTestWizard;
import webtool.test.Test;
import webtool.test.TestOpenUtil;
import webtool.test.TestTreePanelUsableProvider;

/**
 * Webtool specific front end for creating and running a LoadTest execution
 * of a test.
 */
public class TestBasedLoadTestTool extends SimulatorBasedLoadTestTool
{

    private static final String NL_VUSER = "vuser";

    public static final String  DEFAULT_ICON = "vuser";

    /**
     * Serialization version.
     */
    private static final int    VERSION      = 1;

    /*
     * (non-Javadoc)
     * 
     * @see com.ellelia.tool.Tool#endBatch(com.ellelia.tool.BatchContext)
     */
    @Override
    public boolean endBatch( BatchContext b, Context context, boolean value ) throws InterruptedException
    {
        return super.endBatch( b, context, value );
    }

    /**
     * Prepare for running a loadtest execution.
     * <ul>
     * <li>Creates the load test configuration of the target test.
     * <li>Displays LoadTest console Tab.
     * </ul>
     */
    @Override
    public boolean prepare(
        PrepareContext prepContext ) throws InterruptedException
    {
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        WebtoolConsole console = app.getWebtoolConsole();

        if( console != null )
        {
            Object t = null;

            // The tab search runs only when the mode check holds; otherwise t stays null and the
            // wizard is asked.
            if( WebtoolApp.isSOAtest() )
            {
                t = getSOAtestLoadtestTarget( console );
            }

            if( t == null )
            {
                t = LoadTestWizard.getTarget();
            }

            // The test's load test configuration is created before the tab is prepared.
            if( t instanceof Test )
            {
                ((Test) t).createLoadTestConfig();
                return prepareTab( prepContext, console, LoadTestTab.getTab() );
            }
            else if( t == null )
            {
                return false;
            }
        }

        // Batch mode
        return confirm( prepContext, null );
    }

    /**
     * Walks the console tabs in iterator order and returns the test of the first tab that is, or
     * wraps in a scroll pane, a TestTreePanelUsableProvider; null when none matches.
     */
    private Object getSOAtestLoadtestTarget(
        WebtoolConsole console )
    {
        Object ret = null;
        Iterator it = console.tabIterator();

        while( it.hasNext() )
        {
            Component co = (Component) it.next();

            if( co instanceof JScrollPane )
            {
                // A tab wrapped in a JScrollPane is replaced by its viewport view, so a wrapped
                // tree panel still matches.
                co = (Component) ((JScrollPane) co).getViewport().getView();
            }

            if( co instanceof TestTreePanelUsableProvider )
            {
                ret = ((TestTreePanelUsableProvider) co).getPanel().getTest();
                break;
            }
        }

        return ret;
    }

    @Override
    public boolean isReady()
    {

        Test test = TestOpenUtil.getOpenTest();

        // All three must hold: a current simulator configuration, an open test, and a load test
        // configuration on that test.
        if( super.isReady() && test != null && test.getLoadTestConfig() != null )
        {
            return true;
        }

        return false;
    }

    /**
     * @see com.ellelia.tool.Tool#isProjectExecutionTool()
     * @return <code>true</code>
     */
    @Override
    public boolean isProjectExecutionTool()
    {
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ellelia.util.Serializable#readExternal(com.ellelia.util.SerializationInput)
     */
    @Override
    protected void readExternal(
        SerializationInput in ) throws IOException, ClassNotFoundException
    {
        // This class's version byte is read first; super.readExternal then reads the parent's own
        // version byte and state, so the stream holds two version bytes.
        int version = in.readByteVersion();
        if( version < 1 || version > VERSION )
        {
            throw new UnsupportedVersion( version );
        }

        super.readExternal( in );

        switch( version )
        {
            case 1:
                break;
            default:
                throw new UnsupportedVersion( version );
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ellelia.util.Serializable#writeExternal(com.ellelia.util.SerializationOutput)
     */
    @Override
    protected void writeExternal(
        SerializationOutput out ) throws IOException
    {
        // The order mirrors readExternal: this version byte, then the parent's version byte and
        // data.
        out.writeByteVersion( VERSION );
        super.writeExternal( out );
    }
}
