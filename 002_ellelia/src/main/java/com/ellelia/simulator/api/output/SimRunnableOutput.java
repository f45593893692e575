package com.ellelia.simulator.api.output;

import com.ellelia.simulator.api.output.data.LongStats;
import com.ellelia.simulator.util.ExceptionUtil;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.util.Map;

public abstract class SimRunnableOutput implements ParasoftExternalizable, Cloneable  {

    public abstract Object getID();

    public abstract void merge( SimRunnableOutput other );

    public abstract SimRunnableOutput mergeIntoNew( SimRunnableOutput other );

    public abstract SimRunnableOutput newInstance();

    public abstract Object clone();

    public abstract long getRunCount();

    public abstract long getFailureCount();

    public abstract LongStats getExecTime();

    public abstract long getRelativeStartTime();

    public abstract String getErrorString();

    /**
     * Get the Virtual User ID associated with this Output.
     * @return The Virtual User's ID
     */
    public abstract int getVuId();

    /**
     * Increment the failure count of this output.
     */
    public abstract void incrementFailureCount();

    /**
     * Returns true if the SimRunnableOutput can add a child. False if not.
     *
     * @return canAdd if the output is able to add a child SimRunnableOutput
     */
    public abstract boolean canAdd();

    /**
     * Trims an output.
     *
     * @param params the trim settings
     * @return int - number of outputs trimmed
     */
    public abstract int trim( OutputTrimSettings params );

    public abstract int getNumericID();

    public abstract SingleOutput[] getSingleOutputs();

    /**
     * @return a Map containing the attributes of this Instr's output in a map.
     */
    public abstract Map<String, Object> getAttributes();

    /**
     * @return an InputDescriptor instance complex runnables to specify
     *         details about specific inputs.  May be null.
     */
    public abstract InputDescriptor getInputDescriptor();
    
    /**
     * @return an OutputDescriptor instance complex runnables to specify
     *         details about specific outputs.  May be null.
     */
    public abstract OutputDescriptor getOutputDescriptor();

    /**
     * Utility method for reading in a SimRunnableOutput of the class named in the stream
     */
    public static SimRunnableOutput readFrom( SerializationInput in )
        throws IOException, ClassNotFoundException
    {
        SimRunnableOutput output = null;

        in.startClass();

        String className = in.readClassName();
        try
        {
            output = (SimRunnableOutput)Class.forName( className )
                .newInstance();
        }
        catch( Exception e )
        {
            throw new IOException( ExceptionUtil.getMessage( e ) );
        }
        output.readExternal( in );
        in.endClass();

        return output;
    }

    /**
     * Utility method to write out a SimRunnableOutput instance
     */
    public void writeOn( SerializationOutput out ) throws IOException
    {
        out.startClass( this );
        out.writeClassName();

        this.writeExternal( out );
        out.endClass();
    }

}
