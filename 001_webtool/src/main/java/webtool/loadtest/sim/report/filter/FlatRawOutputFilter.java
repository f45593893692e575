/*
 * Filters raw simulation output against fixed instance, profile and output IDs given at
 * construction. A null selection matches every ID, and a null ID passed in is always accepted. The
 * filter writes a version number ahead of the base class data and checks that number on read.
 */
package webtool.loadtest.sim.report.filter;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class FlatRawOutputFilter extends RawOutputFilter {


    private static final int VERSION = 1;
    
    
    /**
     * Any of these may be null, which turns off filtering on that key.
     */
    private String _selectedInstanceID;
    private String _selectedProfileID;
    private String _selectedOutputID;

    public FlatRawOutputFilter(String selectedInstanceID, String selectedProfileID, String selectedOutputID) {
        _selectedInstanceID = selectedInstanceID;
        _selectedProfileID = selectedProfileID;
        _selectedOutputID = selectedOutputID;
    }

    @Override
    public boolean acceptInstanceID(String id) {
        // With a selection of "a", the ID "a" is accepted, "b" is rejected and null is accepted.
        boolean accept = true;
        if ( id != null ) {
            accept = ( _selectedInstanceID != null ) ? _selectedInstanceID.equals(id) : true;
        }
        return accept;
    }

    @Override
    public boolean acceptProfileID(String id) {
        boolean accept = true;
        if ( id != null  ) {
            accept = ( _selectedProfileID != null ) ? _selectedProfileID.equals(id) : true;
        }
        return accept;
    }

    @Override
    public boolean acceptOutputID(String id) {
        boolean accept = true;
        if ( id != null  ) {
            accept = ( _selectedOutputID != null ) ? _selectedOutputID.equals(id) : true;
        }
        return accept;
    }

    /**
     * Only the instance and profile IDs decide the result here; the output and its ID are not
     * checked.
     */
    public boolean accept(SimRunnableOutput output, String instanceID, String profileID) {
        if (acceptInstanceID(instanceID) && acceptProfileID(profileID)) {
            return true;
        }

        return false;
    }

    public boolean accept(SingleOutput output, String instanceID, String profileID) {
        if (acceptInstanceID(instanceID) && acceptProfileID(profileID)) {
            return true;
        }

        return false;
    }

    @Override
    public void writeExternal(SerializationOutput out) throws IOException {
        // The version is written before the base data, so readExternal must read it first as well.
        out.writeIntVersion(VERSION);
        super.writeExternal(out);
    }

    @Override
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readIntVersion();
        super.readExternal(in);
        
        // The base data is read before the version check, so an unknown version throws only after
        // that data has been consumed.
        switch ( version ) {
        case 1:
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

}
