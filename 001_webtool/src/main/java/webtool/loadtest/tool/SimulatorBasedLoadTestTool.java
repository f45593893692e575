/*
 * Runs a load test scenario for a tool usable. applyTool unwraps a LoadTestContext to its
 * scenario, waits out any startup delay, and copies command line overrides into the scenario and a
 * report output config. Those overrides are duration, hits per second or virtual users, and the
 * report file names. It then hands the scenario and config to the loadtest plug-in, and while no
 * GUI console exists a console progress log observes the simulator's output. In GUI mode, prepare
 * and isReady both depend on a current SimulatorConfiguration, and serialization writes a one-byte
 * version ahead of the superclass data.
 */
package webtool.loadtest.tool;

import com.ellelia.api.Context;
import com.ellelia.simulator.OutputCollectionCoordinator;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimpleStaticAgentScheduler;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.graph.KeySet;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.PrepareContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolPreferences;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.LoadTestReportOutputConfig;
import webtool.loadtest.LoadTestTab;
import webtool.loadtest.LoadtestPlugIn;
import webtool.loadtest.sim.view.console.ConsoleProgressLog;

/**
 * Webtool specific front end for creating and running a LoadTest execution.
 */
public class SimulatorBasedLoadTestTool extends AbstractLoadTestTool
{

  private static final String NL_VUSER = "vuser";

  /**
   * Icon to be used with this class.
   */
  public static final String  DEFAULT_ICON = "vuser";

    /**
     * Serialization version.
     */
    private static final int    VERSION      = 1;
    
        
        
        
    /**
     * Runs the scenario of the usable, applying the command line settings of the context.
     */
    @Override
    protected Object applyTool(ToolUsable tu, BatchContext batchContext, Context context) throws InterruptedException
    {
    if (tu == null) return null;
        
        WebtoolApp ap = WebtoolApp.getWebtoolApp();

        
       
        // The specific object is either a LoadTestContext, which is replaced by the scenario it
        // carries, or a Scenario used as is.
        Object obj = tu.getSpecific();
        
        if(obj instanceof LoadTestContext){
            obj = ((LoadTestContext)obj).testsScenario;
        } 
        
        // The cast has no check, so batchContext must be a LoadTestContext or a ClassCastException
        // is thrown here, before the type of the specific object is looked at.
        LoadTestContext ltmContext = (LoadTestContext)batchContext;
        
        // Any other specific object, including a LoadTestContext whose testsScenario is null,
        // skips the run and the method returns null.
        if(obj instanceof Scenario)
        {
             
            // The delay applies only when it is positive. If the sleep is interrupted, the run
            // is aborted and the interrupt is passed on.
            if( ltmContext.startupDelayMs > 0 )
            {
                try
                {
                   
                    Thread.sleep(ltmContext.startupDelayMs);
                }
                catch( InterruptedException ex )
                {
                    throw ex;
                }
                
            }
            
            Scenario sc = (Scenario) obj;
    	    LoadtestPlugIn plugIn = (LoadtestPlugIn) ap.getPlugInManager().findPlugIn(LoadtestPlugIn.class);
    	    
            //---------------------------------------------
            // Report output settings taken from the command line context
    	    LoadTestReportOutputConfig outConf = new LoadTestReportOutputConfig();
            //
            if(ltmContext.testsScenario != null){
                // Overrides apply only when the context carries its own scenario; otherwise
                // outConf keeps its defaults. setCmdParams changes sc in place, so the changes
                // remain on the scenario after the run.
                setCmdParams(sc, ltmContext);
		
                String htmlFile = null;
                
                // A report directory such as "out" becomes "out" + File.separator + "index.html";
                // a null directory leaves the HTML file name null.
                htmlFile = ltmContext.htmlReportDir;
                
                if( htmlFile != null ){
                    htmlFile += File.separator;
                    htmlFile += "index.html";
                }
                
                outConf.setBinReportFileName(ltmContext.reportFile);
                outConf.setXmlReportFileName(ltmContext.xmlReportFile);
                outConf.setHtmlReportFileName( htmlFile );
                outConf.setTcmReportConfig( ltmContext.tcmReportConfig );

            }
            
	    
	    Simulator sim = plugIn.getSimulator();

            OutputCollectionCoordinator outCoord = sim.getOutputCollectionCoordinator();
            ConsoleProgressLog cpl = null;
            try {

                // A null console means a run without the GUI, so progress is written by an
                // observer attached to the simulator's output coordinator.
                WebtoolConsole console = (WebtoolConsole)ap.getWebtoolConsole();
                if( console == null ){
                    cpl = new ConsoleProgressLog(sim);
                    outCoord.addObserver(cpl);
                }

                // The flag is true only for the duration of runScenario, and the finally block
                // resets it even when the run throws.
                WebtoolPreferences.suppressGuiPrefsFirewall = true;
	        plugIn.runScenario(sc, outConf, ((LoadTestContext) batchContext).getTest() );
            } catch (Exception e){
                // Exceptions from the run are printed and swallowed, so the caller still gets null
                // and no error.
                e.printStackTrace();
            } finally {
                WebtoolPreferences.suppressGuiPrefsFirewall = false;
                if( cpl != null ){
                    // The observer is detached so it does not stay attached to the simulator after
                    // this run.
                    outCoord.deleteObserver(cpl);
                }
            }
	    
    	}
    	return null;
    }
    
    @Override
    public boolean endBatch(BatchContext n, Context context, boolean value) throws InterruptedException {
	return super.endBatch(n, context, value);
    }
    
    
    /**
     * Setting the command line params into the scenario
     */
    private void setCmdParams(Scenario sc, LoadTestContext ltmContext){
               
                // runFor is in milliseconds and integer division truncates: 2500 gives 2 seconds,
                // and anything under 1000 gives 0.
                if(ltmContext.runFor > 0)
                    sc.setDurationSec(ltmContext.runFor/1000);
                
                int hits = 0;
                // hps takes priority when both are positive: hps sets controlled parameter 1, vus
                // sets 0, and when neither is positive the scenario profile is left untouched.
                if(ltmContext.hps > 0){
                    hits = ltmContext.hps;
                    sc.setControlledParameter(1);
                } else if(ltmContext.vus > 0){
		    hits = ltmContext.vus;
                    sc.setControlledParameter(0);	    
		} 
                
                
                if(hits > 0) {
                    sc.setProfileType(0);
                    // Every agent scheduler is cast to SimpleStaticAgentScheduler, and its keys
                    // are replaced by one key at 0.0 holding the hits value, e.g. hps 50 leaves a
                    // single key (0.0, 50).
                    for(Enumeration got = sc.getAllAgentSchedulers(); got.hasMoreElements(); ){
    			SimpleStaticAgentScheduler sss = (SimpleStaticAgentScheduler) got.nextElement();
    			KeySet ks = sss.getInterpolator().getKeySet();
    			ks.removeAllKeys();
    			ks.addKey(new Key(0.0F, hits));
		    }
		}
    }

    /* (non-Javadoc)
     * @see com.ellelia.tool.Tool#accepts(com.ellelia.tool.ToolUsable)
     * Accepts BatchContext and Scenario instances.
     */
    @Override
    public boolean accepts(ToolUsable tu)
    {
        if (tu == null)
            return false;
        Object obj = tu.getSpecific();
        // Scenario and any BatchContext are accepted, although applyTool only runs a Scenario,
        // directly or through a LoadTestContext.
        if( !(obj instanceof BatchContext) && !(obj instanceof Scenario)){
            return false;
        }
        return true;
    }
    
    /**
     * Prepare for running a loadtest execution. 
     * <ul>
     * <li>Displays LoadTest console Tab when a configuration is current.
     * <li>In batch mode asks for confirmation.
     * </ul>
     */
    public boolean prepare(PrepareContext prepContext) throws InterruptedException{
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        WebtoolConsole console = (WebtoolConsole)app.getWebtoolConsole();

        // With a console, the tab is prepared only if a simulator configuration is current;
        // otherwise preparation fails.
        if( console != null ){
            
            SimulatorConfiguration config = SimulatorConfiguration.getCurrentConfiguration();
            
            if (config != null) {
                return prepareTab(prepContext, console, LoadTestTab.getTab() );
            }
            
            return false;
        }

        // Batch mode
        return confirm(prepContext, null);
    }
    
    /**
     * Decides, by checking to see if the tool can be run, if a tool appears in the GUI.
     *
     * @return <code>true</code> if this tool should be able to run
     */
    public boolean isReady() {

	SimulatorConfiguration prevConfig = SimulatorConfiguration.getCurrentConfiguration();
        
	if (prevConfig != null) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * @see com.ellelia.tool.Tool#isProjectExecutionTool()
     * @return <code>true</code>
     */
    public boolean isProjectExecutionTool()
    {
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.ellelia.util.Serializable#readExternal(com.ellelia.util.SerializationInput)
     */
    @Override
    protected void readExternal(SerializationInput in) 
    throws IOException, ClassNotFoundException
    {
        // The version byte is read before the superclass data, matching the order of
        // writeExternal; 0 or anything above VERSION is rejected before further reading.
        int version = ((SerializationInput)in).readByteVersion();
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        } 
        
        super.readExternal(in);            

        // Version-specific fields would be read here after the superclass data; version 1 has
        // none.
        switch (version){
            case 1:
                break;
            default:
                throw new UnsupportedVersion(version);
        }

    }
    
    /* (non-Javadoc)
     * @see com.ellelia.util.Serializable#writeExternal(com.ellelia.util.SerializationOutput)
     */
    @Override
    protected void writeExternal(SerializationOutput out) throws IOException
    {
        // The version must be written first so readExternal can check it before the superclass
        // reads its data.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
    }


}
