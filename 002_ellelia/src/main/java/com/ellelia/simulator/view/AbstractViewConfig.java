package com.ellelia.simulator.view;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.util.Vector;

/**
 * Interface base for ViewConfig management.
 */
public abstract class AbstractViewConfig implements ParasoftExternalizable {

    public abstract void cleanProfiles(Vector profileIds);

    public abstract void cleanAgents(Vector agentIds);

    /**
     * Configure wheter profile graph panel is visible or not.
     * @param profileID The profile id associated.
     * @param hide      True if the graph is hidden.
     */
    public abstract void configProfileGraph(String profileID, boolean hide);

    /**
     * Configure wheter agent graph panel is visible or not.
     * @param agentID Agent group id.
     * @param hide    True if the graph is hidden.
     */
    public abstract void configAgentGraph(String agentID, boolean hide);

    /**
     * Return whether the profile graph is visible or not.
     * @param profileID Profile id
     * @return  False if the profile graph should be hidden.
     */
    public abstract boolean isProfileGraphVisible(String profileID);

    /**
     * Return whether the agent graph is visible or not.
     * @param agentID Agent id
     * @return  False if the agent graph should be hidden.
     */
    public abstract boolean isAgentGraphVisible(String agentID);

    /**
     * Write the contents of this object to the specified {@link SerializationOutput} by
     * using the {@link ParasoftExternalizable} interface.
     * @param output The {@link SerializationOutput} on which data is written to.
     * @throws java.io.IOException
     */
    public abstract void writeExternal(SerializationOutput output) throws IOException;

    /**
     * Read the contents of this object from the specified {@link SerializationInput} by
     * using the {@link ParasoftExternalizable} interface.
     * @param input The {@link SerializationInput} used to read this object.
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public abstract void readExternal(SerializationInput input) throws IOException, ClassNotFoundException;

    /**
     * Retrieves an instance of {@link AbstractViewConfig} filled with the object
     * contents obtained from the given {@link SerializationInput}.
     * @param input {@link SerializationInput} used to read object contents.
     * @return {@link AbstractViewConfig} object
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static AbstractViewConfig readFrom(SerializationInput input) throws IOException, ClassNotFoundException {
        // Reads must mirror writeOn: class start, class name, the subclass's own fields, then
        // class end.
        input.startClass();
        String className = input.readClassName();
        AbstractViewConfig viewConfig = null;
        try {
            // The class named in the stream needs a public no-argument constructor. Instantiation
            // and access failures come back as IOException. ClassNotFoundException reaches the
            // caller unwrapped, and a class that is not an AbstractViewConfig fails the cast.
            viewConfig = (AbstractViewConfig) Class.forName(className).newInstance();
        } catch (InstantiationException ie) {
            throw new IOException(ie);
        } catch (IllegalAccessException iae) {
            throw new IOException(iae);
        }
        // Fields are read only after the concrete subclass exists, so each subclass reads exactly
        // what its own writeExternal wrote.
        viewConfig.readExternal(input);
        input.endClass();
        return viewConfig;
    }

    /**
     * Write content of the ViewConfig to the specified {@link SerializationOutput}.
     * @param output    {@link SerializationOutput} to which object is written to.
     * @throws IOException
     */
    public void writeOn(SerializationOutput output) throws IOException {
        // The class name is written ahead of the contents so readFrom can pick the concrete
        // subclass before reading them. Keep this order in step with readFrom.
        output.startClass(this);
        output.writeClassName();
        writeExternal(output);
        output.endClass();
    }
}
