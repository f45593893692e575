/*
 * Narrows load-test results to the reports or hits a quality-of-service metric should judge, and
 * persists that selection. There are two selection modes. Nested mode is driven by filterConfig
 * and matches each output's tree path. Flat mode is driven by the instanceIDs, profileIDs and
 * outputIDs arrays and matches names and IDs against their first entry. getReports picks the mode
 * itself from whether the simulation output has runnable output paths, while getHits leaves the
 * choice to its caller. Subclasses call these protected helpers from apply and chain readExternal
 * and writeExternal through super, so the fields stay in one stream order.
 */
package webtool.loadtest.sim.qos.metric;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.output.CommonTestOutputContainer;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathFilter;
import com.ellelia.simulator.api.path.PathProvider;
import com.ellelia.simulator.output.LoadTestOutputImpl;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.filter.FilterTreeViewConfig;
import com.ellelia.simulator.output.view.filter.OutputFilterViewConfig;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

import webtool.loadtest.sim.view.filter.FilterTreeNodeSelectorFactory;

/**
 * Common class for all filterable metrics.
 * It contains all fields for filter view and methods to filter reports or hits.
 */
public abstract class FilterableMetric extends QOSMetric
{
    /**
     * Stream format number written by writeExternal; readExternal accepts 1, 2 and 3, and only
     * version 3 carries filterConfig.
     */
    private final static int VERSION = 3;

    /**
     * The flat-mode selection arrays (instance, profile, output) use null to mean no narrowing.
     * The setters store one-element arrays, and readExternal may load longer ones, but every
     * filter here reads only index 0.
     */
    protected String[]     instanceIDs  = null;

    protected String[]     profileIDs   = null;

    protected String[]     outputIDs    = null;

    /**
     * Used by nested mode and written first in every stream; streams older than version 3 leave
     * this default in place.
     */
    protected OutputFilterViewConfig filterConfig = new OutputFilterViewConfig(); // default instance if the metric object has not been loaded
    
    /**
     * Wraps a non-null ID in a one-element array so the flat filters can read index 0; null clears
     * the selection, so flat mode goes back to every machine name.
     */
    public void setInstanceID( String instanceID )
    {
        if ( instanceID != null ) {
            String[] array = { instanceID };
            this.instanceIDs = array;
        } else {
            this.instanceIDs = null;
        }
    }

    /**
     * Returns index 0 or null; entries past index 0 loaded from an older stream are not visible
     * through this getter.
     */
    public String getInstanceID()
    {
        String ret = null;
        if ( this.instanceIDs != null )
        {
            ret = this.instanceIDs[ 0 ];
        }
        return ret;
    }

    /**
     * Same one-element wrapping as setInstanceID; null turns off output ID filtering in
     * getStatReportsFlat and getHitsFlat.
     */
    public void setOutputID( String outputID )
    {
        if ( outputID != null ) {
            String[] array = { outputID };
            this.outputIDs = array;
        } else {
            this.outputIDs = null;
        }
    }

    public String getOutputID()
    {
        String ret = null;
        if ( this.outputIDs != null )
        {
            ret = this.outputIDs[ 0 ];
        }
        return ret;
    }

    /**
     * Null lets getSelectedProfileIDs fall back to every profile name in flat mode.
     */
    public void setProfileID( String profileID )
    {
        if ( profileID != null ) {
            String[] array = { profileID };
            this.profileIDs = array;
        } else {
            this.profileIDs = null;
        }
    }

    public String getProfileID()
    {
        String ret = null;
        if ( this.profileIDs != null )
        {
            ret = this.profileIDs[ 0 ];
        }
        return ret;
    }
    
    

    public OutputFilterViewConfig getFilterConfig() {
        return this.filterConfig;
    }
    
    /**
     * The nested filters and writeExternal call methods on this field, so the config passed here
     * must be non-null.
     */
    public void setFilterConfig( OutputFilterViewConfig config ) {
        this.filterConfig = config;
    }
    
    
    /**
     * Starts from every machine name in the output and replaces the list in place with one name
     * when a selection exists. In nested mode that name is filterConfig's selected instance; in
     * flat mode it is instanceIDs[0]. Example: machines [a, b] with flat instanceIDs {b} give [b],
     * and with instanceIDs null give [a, b].
     */
    protected Vector<String> getSelectedInstanceIDs(LoadTestOutput output, boolean useFilterConfig) {
        Vector<String> instanceNames = output.getMachineNames();
        
        if ( useFilterConfig ) {
            if ( this.filterConfig.getSelectedInstance() != null ) {
                instanceNames.removeAllElements();
                instanceNames.add( filterConfig.getSelectedInstance() );
            }
        } else {
            if ( (this.instanceIDs != null) && (this.instanceIDs.length > 0) ) {
                instanceNames.removeAllElements();
                instanceNames.add( this.instanceIDs[0] );
            }
        }
        return instanceNames;
    }
    
    /**
     * Profile counterpart of getSelectedInstanceIDs with the same rule: one selected profile, or
     * every profile name when nothing is selected for the chosen mode.
     */
    protected Vector<String> getSelectedProfileIDs(LoadTestOutput output, boolean useFilterConfig) {
        Vector<String> profileNames = output.getProfileNames();
        
        if ( useFilterConfig ) {
            if ( this.filterConfig.getSelectedProfile() != null ) {
                profileNames.removeAllElements();
                profileNames.add( filterConfig.getSelectedProfile() );
            }
        } else {
            if ( (this.profileIDs != null) && (this.profileIDs.length > 0) ) {
                profileNames.removeAllElements();
                profileNames.add( this.profileIDs[0] );
            }
        }
        
        return profileNames;
    }
   
    
    /**
     * Get reports selected with filterConfig
     * @param  output
     * @param  execMode
     * @return reportVector - list of reports
     */
    protected Vector<SimRunnableOutput> getStatReportsNested( LoadTestOutput output, ExecutionMode execMode )
    {
        // Machines and profiles come from filterConfig here, so the flat ID arrays play no part in
        // this mode.
        Vector<SimRunnableOutput> flatReports = getStatReports( output, execMode, true );
        FilterTreeViewConfig config = this.filterConfig.getFilterTreeViewConfig();
        // The default filter is built from the simulation output; output must be a
        // LoadTestOutputImpl, or the cast throws ClassCastException.
        PathFilter defaultSelectionFilter = new FilterTreeNodeSelectorFactory().getDefaultPathFilter( ((LoadTestOutputImpl)output).getOutput() );
        Vector<SimRunnableOutput> filteredReports = new Vector<SimRunnableOutput>();
        
        for( SimRunnableOutput out : flatReports ) {
            // Reports without a path cannot be matched against the tree and are dropped.
            if ( out instanceof PathProvider ) {
                Path path = new Path( ((PathProvider)out).getPath() );
                // The root is included in the path before matching, the same way getHitsNested
                // prepares hit paths.
                path.useRoot(true);
                if ( config.isPathSelected( path, defaultSelectionFilter ) ) {
                    filteredReports.add( out );
                }
            }
        }
        return filteredReports;
    }
    

    /**
     * Get reports selected with outputIDs
     * @param  output
     * @param  execMode
     * @return reportVector - list of reports
     */
    protected Vector<SimRunnableOutput> getStatReportsFlat( LoadTestOutput output, ExecutionMode execMode )
    {
        // Flat mode: machines and profiles come from instanceIDs and profileIDs rather than
        // filterConfig.
        Vector<SimRunnableOutput> flatReports = getStatReports( output, execMode, false );
        
        Vector<SimRunnableOutput> filteredReports = new Vector<SimRunnableOutput>();
        // Keeps only reports whose ID equals outputIDs[0]; with no output ID set, the merged list
        // is returned as is, so every report counts.
        if ( (this.outputIDs != null) && (this.outputIDs.length > 0) ) {
            for( SimRunnableOutput out : flatReports) {
                if ( out.getID().equals(outputIDs[0]) ) {
                    filteredReports.add(out);
                }
            }
        } else {
            filteredReports = flatReports;
        }
        
        return filteredReports;
    }
        

    /**
     * The machine and profile selections go to SimulationOutput.merge together with the execution
     * mode. The merged profile's outputs are then flattened through CommonTestOutputContainer into
     * a new Vector.
     */
    protected Vector<SimRunnableOutput> getStatReports( LoadTestOutput output, ExecutionMode execMode, boolean useFilterConfig )
    {
        Vector<String> instanceIDs = getSelectedInstanceIDs(output, useFilterConfig);
        Vector<String> profileIDs = getSelectedProfileIDs(output, useFilterConfig);
        SimulationOutput simOutput = ((LoadTestOutputImpl)output).getOutput();
        ProfileOutput po = simOutput.merge( instanceIDs, profileIDs, execMode );
        return new Vector<SimRunnableOutput>( new CommonTestOutputContainer( po.getOutputs()).getOutputs( 1 ) );
    }
    

    /**
     * One flag chooses both where the machine and profile selections come from and which hit
     * filter runs, so the two always stay in the same mode.
     */
    protected Vector<SingleOutput> getHits(LoadTestOutput output, boolean nested)
    {
        Vector<String> instanceIDs = getSelectedInstanceIDs(output, nested);
        Vector<String> profileIDs = getSelectedProfileIDs(output, nested);
            
        Vector<SingleOutput> hits = output.getHits( instanceIDs, profileIDs );
        
        return nested ? getHitsNested(hits, output) : getHitsFlat(hits);
    }
    
    /**
     * Get hits selected with outputIDs
     * @param  hits
     * @return filteredHits
     */
    protected Vector<SingleOutput> getHitsFlat(Vector<SingleOutput> hits)
    {
        Vector<SingleOutput> filteredHits = new Vector<SingleOutput>();
        // When an output ID is set, hits with no hit output are dropped because there is nothing
        // to compare. Without an output ID, every hit is kept, including those.
        if ( (this.outputIDs != null) && (this.outputIDs.length > 0) ) {
            for( SingleOutput hit : hits) {
                SimRunnableOutput out = hit.getHitOutput();
                if ( (out != null) && out.getID().equals(outputIDs[0]) ) {
                    filteredHits.add(hit);
                }
            }
        } else {
            filteredHits = hits;
        }
            
        return filteredHits;
    }
    

    /**
     * Get hits selected with filterConfig
     * @param  hits
     * @return filteredHits
     */
    protected Vector<SingleOutput> getHitsNested(Vector<SingleOutput> hits, LoadTestOutput output)
    {
        Vector<SingleOutput> filteredHits = new Vector<SingleOutput>();
        FilterTreeViewConfig treeConfig = this.filterConfig.getFilterTreeViewConfig();
        PathFilter defaultSelectionFilter = new FilterTreeNodeSelectorFactory().getDefaultPathFilter( ((LoadTestOutputImpl)output).getOutput() );
        
        // Same path test as getStatReportsNested, applied to each hit's output; a null output
        // fails instanceof, so such hits are dropped.
        for( SingleOutput hit : hits) {
            SimRunnableOutput out = hit.getHitOutput();
            if ( out instanceof PathProvider ) {
                Path path = new Path( ((PathProvider)out).getPath() );
                path.useRoot(true);
                if ( treeConfig.isPathSelected( path, defaultSelectionFilter ) ) {
                    filteredHits.add( hit );
                }
            }
        }

        return filteredHits;
    }
    

    /**
     * Nested mode runs when the simulation output has runnable output paths, otherwise flat mode;
     * the empty Vector created first is always replaced.
     */
    protected Vector<SimRunnableOutput> getReports( LoadTestOutput output, ExecutionMode mode )
    {
        SimulationOutput simOutput = ((LoadTestOutputImpl)output).getOutput();
        Vector<SimRunnableOutput> reports = new Vector<SimRunnableOutput>();
        
        if ( simOutput.getSimulationOutputHelper().hasRunnableOutputPaths() ) {
            reports = getStatReportsNested( output, mode );
        } else {
            reports = getStatReportsFlat( output, mode );
        }
        return reports;
    }
    


    public void readExternal( SerializationInput in ) throws IOException, ClassNotFoundException
    {
        super.readExternal( in );
        // Superclass state is read first, matching the order writeExternal writes it.
        int version = in.readIntVersion();
        switch ( version )
        {
            // Version 3 reads filterConfig and then falls through into the version 2 reads, since
            // version 3 is the version 2 layout with the config in front.
            case 3:
                this.filterConfig = OutputFilterViewConfig.readFrom( in );   
            case 2:
                String[] ids = SerializationUtil.readUTF( in, "instanceID" );
                // An empty array leaves the field as it was (null on a fresh object), so an empty
                // list and no selection read back the same.
                if ( ids.length > 0 )
                {
                    this.instanceIDs = ids;
                }
                ids = SerializationUtil.readUTF( in, "outputID" );
                if ( ids.length > 0 )
                {
                    this.outputIDs = ids;
                }
                ids = SerializationUtil.readUTF( in, "profileID" );
                if ( ids.length > 0 )
                {
                    this.profileIDs = ids;
                }
                break;
            case 1:
                // Version 1 stored an explicit count before each list; a count of zero or less
                // leaves that field unchanged.
                int length = in.readInt( "instanceIDsSize" );
                if ( length > 0 )
                {
                    this.instanceIDs = new String[ length ];
                    for ( int i = 0; i < length; i++ )
                    {
                        this.instanceIDs[ i ] = in.readUTF( "instanceID" );
                    }
                }
                length = in.readInt( "outputIDsSize" );
                if ( length > 0 )
                {
                    this.outputIDs = new String[ length ];
                    for ( int i = 0; i < length; i++ )
                    {
                        this.outputIDs[ i ] = in.readUTF( "outputID" );
                    }
                }
                length = in.readInt( "profileIDsSize");
                if ( length > 0 )
                {
                    this.profileIDs = new String[ length ];
                    for ( int i = 0; i < length; i++ )
                    {
                        this.profileIDs[ i ] = in.readUTF( "profileID" );
                    }
                }
                break;
            default:
                // Any other version stops deserialization with UnsupportedVersion.
                throw new UnsupportedVersion( version );
        }
    }

    public void writeExternal( SerializationOutput out ) throws IOException
    {
        // Superclass fields are written between startBufferingWrites and stopBufferingWrites,
        // before this class's version number.
        out.startBufferingWrites();
        super.writeExternal( out );
        out.stopBufferingWrites();
        out.writeIntVersion( VERSION );
        
        // Written in the order case 3 of readExternal reads them: config first, then instance,
        // output and profile IDs.
        this.filterConfig.writeOn( out );
        SerializationUtil.writeUTF( out, this.instanceIDs, "instanceID" );
        SerializationUtil.writeUTF( out, this.outputIDs, "outputID" );
        SerializationUtil.writeUTF( out, this.profileIDs, "profileID" );
    }
}
