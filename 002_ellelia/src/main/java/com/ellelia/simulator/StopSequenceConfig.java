/*
 * Holds the stop sequence settings: the stop type, and whether a forced stop follows and after how
 * many minutes and seconds. Serialization writes a version number, the forced-stop fields with
 * their defaults, and the stop type as its enum ordinal plus one. readFrom() instantiates the
 * written class name by reflection and reads the body back.
 */
package com.ellelia.simulator;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Represents Stop Sequence options
 */
public class StopSequenceConfig implements ParasoftExternalizable  {
    /**
     * readExternal accepts version 1 data, which carries only the stop type, and version 2 data,
     * which also carries the forced-stop fields.
     */
    private static final int VERSION = 2;

    private static final int DEFAULT_DELAY_MIN  = 5; // minutes
    private static final int DEFAULT_DELAY_SEC  = 0; // seconds

    public static enum StopType {
        FORMAL_STOP, QUICK_STOP;
    }

    /**
     * Defaults are a quick stop, forced stop off, and a delay of 5 minutes 0 seconds.
     */
    protected StopType stopType =  StopType.QUICK_STOP;
    protected boolean enableForcedStop = false;
    protected int forcedStopDelayMin = DEFAULT_DELAY_MIN;
    protected int forcedStopDelaySec = DEFAULT_DELAY_SEC;


    /**
     * default constructor
     */
    public StopSequenceConfig() {
        super();
    }

    public StopSequenceConfig(StopType stopType) {
        super();
        setStopType(stopType);
    }

    public void setStopType(StopType stopType) {
        this.stopType = stopType;
    }

    public StopType getStopType() {
        return stopType;
    }

    public int getForcedStopDelaySec() {
        return forcedStopDelaySec;
    }

    public void setForcedStopDelaySec(int forcedStopDelay) {
        this.forcedStopDelaySec = forcedStopDelay;
    }

    public int getForcedStopDelayMin() {
        return forcedStopDelayMin;
    }

    public void setForcedStopDelayMin(int forcedStopDelayMin) {
        this.forcedStopDelayMin = forcedStopDelayMin;
    }

    public boolean isEnableForcedStop() {
        return enableForcedStop;
    }

    public void setEnableForcedStop(boolean enable) {
        enableForcedStop = enable;
    }
    
    /**
     * Maps FORMAL_STOP to 1 and QUICK_STOP to 2.
     */
    private int getStateOrdinal( StopType state ) {
        // zero is reserved for undefined values
        return state.ordinal() + 1;
    }
    
    /**
     * With two constants, only ordinal 1 passes the range check and yields FORMAL_STOP; 0, 2 and
     * any other value return QUICK_STOP, which is also what 2 encodes.
     */
    private StopType getOrdinalState( int ordinal ) {
        if( ordinal > 0 && ordinal < StopType.values().length ) {
            return StopType.values()[ordinal - 1];
        }
        return StopType.QUICK_STOP;  // by default
    }

    public void readExternal(SerializationInput in)
            throws IOException, ClassNotFoundException {

        int version = in.readIntVersion();
        switch (version) {
            // Version 1 leaves the forced-stop fields as they were, which on a freshly constructed
            // object are their defaults.
            case 1:
                // no op
                break;
            case 2:
                enableForcedStop = in.readBoolean( "enableForcedStop" );
                forcedStopDelayMin = in.readInt( "forcedStopDelayMin", DEFAULT_DELAY_MIN );
                forcedStopDelaySec = in.readInt( "forcedStopDelaySec", DEFAULT_DELAY_SEC );
                break;
            default:
                throw new UnsupportedVersion(version);
        }

        // The stop type is read last for every version, matching the order in which writeExternal
        // writes it.
        stopType = getOrdinalState( in.readInt("stopType") );
    }

    public void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion( VERSION );
        out.writeBoolean( enableForcedStop, "enableForcedStop" );
        out.writeInt( forcedStopDelayMin, "forcedStopDelayMin", DEFAULT_DELAY_MIN );
        out.writeInt( forcedStopDelaySec, "forcedStopDelaySec", DEFAULT_DELAY_SEC );
        out.writeInt( getStateOrdinal(stopType), "stopType" );
    }

    public void writeOn(SerializationOutput out) throws IOException
    {
        out.startClass(this);
        out.writeClassName();
        writeExternal( out );
        out.endClass();
    }

    /**
     * Read a StopSequenceConfig object from the serialization input using reflection.
     * @param in the serialization input to read from
     * @return the StopSequenceConfig that was read
     * @throws IOException If errors occur during the read
     */
    public static StopSequenceConfig readFrom(SerializationInput in)
            throws IOException, ClassNotFoundException  {

        StopSequenceConfig config = null;
        in.startClass();
        final String className = in.readClassName();
        try {
            config = (StopSequenceConfig)Class.forName(className).newInstance();
        }
        catch (Exception e) {
            // Reflective failures surface as an IOException carrying only the original message.
            throw new IOException(e.getMessage());
        }
        config.readExternal(in);
        in.endClass();
        return config;
    }

}
