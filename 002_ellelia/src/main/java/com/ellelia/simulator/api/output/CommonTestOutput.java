/*
 * Records the combined result of one test in a simulation: execution-time statistics, failure
 * count, relative start time, the first error text, the virtual user id and the input row. The
 * test is identified by its path, or by its name when no path is set. Names and parent names are
 * stored as integer ids registered with NameResolver and looked up again on every get. Results
 * from several runs are combined with merge or mergeIntoNew, which sum the failures and merge the
 * time statistics. The same state is written to and read from a versioned stream, flattened into a
 * SingleOutput, exposed as a display map and printed as XML.
 */
package com.ellelia.simulator.api.output;

import com.ellelia.simulator.api.output.data.LongStats;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathProvider;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.NameResolver;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

public class CommonTestOutput
    extends SimRunnableOutput
    implements XMLOutputProvider, PathProvider
{

    /**
     * Stream format version written by writeExternal. readExternal accepts this version and every
     * older one down to 1, so a new field needs a higher number and a new case placed at the top
     * of the switch.
     */
    private static final int version = 11;

    protected int numericID;
    /**
     * Ids handed out by NameResolver. The value -1 means no name has been set yet.
     */
    protected int nameID = -1;
    protected int parentNameID = -1;
    protected int index = -1;
    protected long relStartTime = 0;
    protected long failureCount;
    protected String errorString;
    protected LongStats execTime;

    private int vuId;
    private InputDescriptor inputDescriptor;

    /**
     * A path that describes the runnable's absolute location in the simulation.
     */
    protected Path path;

    /**
     * Constructor provided for {@link com.ellelia.util.ParasoftExternalizable}
     */
    public CommonTestOutput()
    {
        // The no-argument constructor is used for reflective deserialization, so execTime must
        // exist before readExternal runs.
        execTime = new LongStats();
    }

    public CommonTestOutput( String parentName, int index, String name, Path path )
    {
        setName( name );
        setPath( path );
        this.index = index;
        setParentName( parentName );
        execTime = new LongStats();
    }

    /**
     * Copies the identity fields through the public constructor, then the counters. The copy gets
     * its own LongStats instance built from the source's, so merging into the copy leaves the
     * source's statistics untouched. The input descriptor and the path are shared references.
     */
    protected CommonTestOutput( CommonTestOutput output )
    {
        this( output.getParentName(), output.index,
            output.getName(), output.getPath() );

        numericID = output.getNumericID();
        failureCount = output.getFailureCount();
        relStartTime = output.getRelativeStartTime();
        execTime = new LongStats( output.getExecTime() );
        errorString = output.getErrorString();
        setInputDescriptor( output.getInputDescriptor() );
        setVuId( output.getVuId() );
        setPath(output.getPath() );
    }

    public Object getID()
    {
        return getIdStr();
    }

    /**
     * Falls back to the resolved name when path is null. The result serves as getID and is also
     * written to the stream as "id".
     */
    protected String getIdStr()
    {
        return ( path != null ? path.toString() : getName() );
    }

    public int getNumericID()
    {
        return numericID;
    }

    public void setNumericID( int id )
    {
        numericID = id;
    }

    public String getErrorString()
    {
    	return errorString;
    }

    public void setErrorString (String errorString) 
    {
        this.errorString = errorString;
    }
 
    public int getVuId()
    {
        return vuId;
    }

    public void setVuId( int vuId )
    {
        this.vuId = vuId;
    }

    /**
     * Produces exactly one record. The start time and the average execution time are narrowed from
     * long to int, and the row id is set only when an input descriptor exists.
     */
    public SingleOutput[] getSingleOutputs()
    {
        SingleOutput o = new SingleOutput();
        o.setID( numericID );
        o.setStartTime( (int)relStartTime );
        o.setExeTime( (int)execTime.getAverage() );
        // 0 = passed, 1 = failed
        o.setState( getFailureCount() == 0 ? (short) 0 :
                        (short) 1 );
        o.setVuId( vuId );
        if ( inputDescriptor != null  ) {
            o.setRowId( inputDescriptor.getRow() );
        }
        return new SingleOutput[]{ o };
    }

    /**
     * Synchronized, so concurrent merges into the same target take turns. Example: a target with
     * failureCount 2 merged with another holding 1 ends at 3, and its execTime absorbs the other's
     * samples.
     */
    public synchronized void merge( SimRunnableOutput other )
    {
        if (other instanceof CommonTestOutput)
        {
            CommonTestOutput output = (CommonTestOutput) other;
            execTime.merge(output.getExecTime());
            failureCount += output.getFailureCount();
            // The first non-null error text wins, and later errors never overwrite it. The input
            // descriptor below follows the same rule.
            if (errorString == null) {
                errorString = other.getErrorString();
            }
            if ( inputDescriptor == null ) {
                setInputDescriptor( other.getInputDescriptor() );
            }
        }
        else
        {
            // A merge with any other output type changes nothing and only logs an error.
            String NL_UNEXPECTED_TYPE =
                    "Unexpected type ";
            String NL_IN_MERGE = " in ExecTimeOutput.merge()";
            Log.root().error(NL_UNEXPECTED_TYPE +
                             other.getClass().getName() +
                             NL_IN_MERGE);
        }
    }

    /**
     * Works on a clone, so neither this output nor other is modified.
     */
    public SimRunnableOutput mergeIntoNew( SimRunnableOutput other )
    {
        CommonTestOutput merged = (CommonTestOutput)clone();
        merged.merge(other);
        return merged;
    }

    public Object clone()
    {

        return new CommonTestOutput(this);
    }

    /**
     * Keeps the identity (parent name, index, name, path) but starts with zeroed counters and
     * fresh statistics. Unlike clone, it does not copy numericID.
     */
    public SimRunnableOutput newInstance()
    {
        return new CommonTestOutput( getParentName(), index, getName(),
            getPath() );
    }

    /**
     * A plain test result has no children, so it refuses them and trim removes nothing, returning
     * 0.
     */
    public boolean canAdd()
    {
        return false;
    }

    public int trim( OutputTrimSettings trimParams )
    {
        return 0;
    }

    /**
     * Keys are display labels. The min, max, average and count values come straight from execTime,
     * so a merged output reports statistics over all merged runs.
     */
    public Map getAttributes()
    {
        Map attribs = new HashMap();
        attribs.put("Test Suite", getParentName());
        attribs.put("Test Index", new Integer(index));
        attribs.put("Test Name", getName());
        attribs.put("Min. Exe. Time (ms)", new Long(execTime.getMin()));
        attribs.put("Max. Exe. Time (ms)", new Long(execTime.getMax()));
        attribs.put("Avg. Exe. Time (ms)", new Long(execTime.getAverage()));
        attribs.put("Run Count", new Long(execTime.getCount()));
        attribs.put("Failure Count", new Long(failureCount));
        attribs.put("Standard Deviation", new Double(execTime.getStdDeviation()));
        return attribs;
    }

    public InputDescriptor getInputDescriptor() {
        return inputDescriptor;
    }

    public void setInputDescriptor( InputDescriptor inputDescriptor ) {
        this.inputDescriptor = inputDescriptor;
    }
    
    public OutputDescriptor getOutputDescriptor() {
    	return null;
    }

    /*******************START EXTERNALIZABLE IMPLEMENTATION*******************/

    public void writeExternal( SerializationOutput out ) throws IOException
    {
        // The write order here must match the fall-through order of the case 11 chain in
        // readExternal, field for field.
        out.writeIntVersion( version );

        // Optional objects are preceded by a presence flag, so the reader knows whether to read
        // them.
        out.writeBoolean( path != null, "path" );
        if ( path != null ) {
            path.writeOn( out );
        }

        out.writeBoolean( inputDescriptor != null, "writeInputDescriptor" );
        if ( inputDescriptor != null ) {
            inputDescriptor.writeOn( out );
        }
        out.writeInt( vuId, "vuId" );
        out.writeInt(numericID, "numericID" );
        out.writeUTF( getName(),"name" );
        out.writeUTF( getParentName(), "parentName" );
        out.writeInt( index , "index", -1);
        out.writeBoolean( errorString != null, "writeErrorString" );
        if ( errorString != null ) {
            out.writeUTF(errorString, "errorString");
        }
        out.writeLong( failureCount, "failureCount" );
        out.writeLong( relStartTime, "relStartTime" );
        // The id string is written for other readers of the stream. readExternal reads it and
        // throws it away.
        out.writeUTF( getIdStr(), "id" );
        execTime.writeExternal( out );
    }

    public void readExternal( SerializationInput in )
        throws IOException, ClassNotFoundException
    {
        // The cases fall through on purpose. A stream of version N starts at case N and reads
        // every field added in that version or earlier. Fields newer than the stream keep their
        // current values. Example: a version 9 stream skips the path and input descriptor and
        // starts at vuId.
        int version = in.readIntVersion();

        switch ( version )
        {
            case 11:
                if ( in.readBoolean( "path" ) ) {
                    path = Path.readFrom( in );
                }
            case 10:
                if ( in.readBoolean( "writeInputDescriptor" ) ) {
                    inputDescriptor = InputDescriptor.readFrom( in );
                }
            case 9:
                vuId = in.readInt( "vuId" );
            case 8:
                numericID = in.readInt( "numericID" );
            case 7:
                setName( in.readUTF( "name" ) );
                setParentName( in.readUTF( "parentName" ) );
            case 6:
                // Streams older than version 8 carried a parent name id at this point. It is read
                // and discarded so the following fields stay aligned.
                if ( version < 8 )  {
                    in.readInt( "parentNameID" );
                }
                index = in.readInt( "index", -1 );
            case 5:
                if ( in.readBoolean( "writeErrorString" ) ) {
                    errorString = in.readUTF( "errorString" );
                }
            case 4:
                failureCount = in.readLong( "failureCount" );
            case 3:
                // Before version 8, numericID sat here instead of after vuId. Example: a version 5
                // stream reads the error string, failureCount, numericID, then relStartTime.
                if ( version < 8 ) {
                    numericID = in.readInt( "numericID" );
                }
            case 2:
            	relStartTime = in.readLong( "relStartTime" );
                break;
            // A version 1 stream has none of these fields and goes straight to the id and the
            // statistics.
            case 1:
                break;
            default:
                throw new UnsupportedVersion( version );
        }
        
        // Every version, including 1, ends with the id string and the execution statistics.
        in.readUTF( "id" );
        // The statistics are replaced rather than read into the existing object, so nothing left
        // from an earlier state survives deserialization.
        execTime = new LongStats();
        execTime.readExternal( in );
    }

    /*******************END EXTERNALIZABLE IMPLEMENTATION*********************/

    /*******************START XML SUPPORT*************************************/

    private final static String NL_TAG_CLOSE =
        "</SimRunnableOutput>";
    private final static String NL_TAG_OPEN =
        "<SimRunnableOutput type='";
    private final static String NL_ID =
        "' id='";

    private final static String NL_EXECUTION_TIME_CLOSE =
        "</ExecutionTime>";
    private final static String NL_EXECUTION_TIME_OPEN =
        "<ExecutionTime>";

    /**
     * With an empty offset, this prints an opening SimRunnableOutput element carrying the class
     * name and getID, then the contents indented by one tab, then the closing tag.
     */
    public void toXML( PrintStream out, String offset )
    {
        out.println( offset + NL_TAG_OPEN + getClass().getName() + NL_ID + getID() + "'>" );
        contentsToXML( out, offset + "\t" );
        out.println( offset + NL_TAG_CLOSE );
    }

    /**
     * Subclasses override this to add elements inside the wrapper. The base version prints only
     * the execution-time statistics.
     */
    protected void contentsToXML( PrintStream out, String offset )
    {
        out.println( offset + NL_EXECUTION_TIME_OPEN );
        execTime.toXML( out, offset + "\t" );
        out.println( offset + NL_EXECUTION_TIME_CLOSE );
    }

    /*******************END XML SUPPORT***************************************/

    public long getRunCount()
    {
        return execTime.getCount();
    }

    public long getFailureCount()
    {
        return failureCount;
    }

    public void setFailureCount( long failureCount )
    {
        this.failureCount = failureCount;
    }

    public void incrementFailureCount()
    {
        this.failureCount++;
    }

    public LongStats getExecTime()
    {
        return execTime;
    }

    public void setExecTime( LongStats execTime )
    {
        this.execTime = execTime;
    }

    /**
     * Adds a single timing sample, so it also raises getRunCount by one.
     */
    public void mergeExecTime( long time )
    {
        this.execTime.newValue( time );
    }

    public long getRelativeStartTime()
    {
        return relStartTime;
    }

    public void setRelativeStartTime( long time )
    {
        relStartTime = time;
    }

    /**
     * The name is not stored here. Each call looks up nameID in NameResolver.
     */
    public String getName()
    {
        return NameResolver.getName( new Integer( nameID ) );
    }

    /**
     * A null name leaves the current id unchanged. A registration that returns no id raises
     * IllegalStateException.
     */
    public void setName( String name )
    {
        if( name != null )
        {
            Integer i = NameResolver.add( name );
            if( i == null )
                throw new IllegalStateException();
            nameID = i.intValue();
        }
    }

    public String getParentName()
    {
        return NameResolver.getName( new Integer( parentNameID ) );
    }

    /**
     * A null parent name is ignored and the previous id is kept.
     */
    public void setParentName( String name )
    {
        if( name != null )
        {
            parentNameID = NameResolver.add( name );
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPath( Path path ) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }

}
