package com.ellelia.simulator.output.view;

import com.ellelia.util.DirtyCheckable;
import com.ellelia.util.DirtyStatus;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

/**
 * The base implementation of any output view persistence class.  A concrete
 * implementation of this class should provide persistence for whatever
 * data makes sense regarding it's derived view class.
 */

public abstract class AbstractOutputViewConfig implements ParasoftExternalizable, DirtyCheckable
{
	protected DirtyStatus status = new DirtyStatus();		// Dirty status.
	
	/**
	 * Replaceable through setCommonTestOutputViewFactory.
	 */
	protected CommonTestOutputTableViewFactory commonTestViewFactory = new CommonTestOutputTableViewFactory();
	
    /**
     * Returns true if this output view config object is dirty
     */
    public boolean isDirty()
    {
        return status.isDirty(this);
    }

	/**
	 * This function sets a commontestviewfactory, allowing for new versions
	 * of this view object to defined, and used appropriately, even to
	 * allow different views of different fields in commontestoutput table
	 */
	public void setCommonTestOutputViewFactory(CommonTestOutputTableViewFactory factory)
	{
		commonTestViewFactory = factory;
	}
	
	public CommonTestOutputTableViewFactory getCommonTestOutputViewFactory()
	{
		return commonTestViewFactory;
	}

	/**
	 * This method implements ParasoftExternalizable interface.
	 * Sub classes must write their data to the given stream.
	 * @param out output ParasoftExternalizable wrapper.
	 * @throws IOException if an I/O error occurs
	 */
	public abstract void writeExternal(SerializationOutput out) throws IOException;

    /**
	 * This method implements ParasoftExternalizable interface.
     * Sub class must read it data from given stream.
	 * @param in input ParasoftExternalizable wrapper.
     * @throws IOException indicates i/o problems
     * @throws ClassNotFoundException indicates class is not found
     */
    public abstract void readExternal(SerializationInput in) throws IOException, ClassNotFoundException;

	/**
	 * Reads a config written by writeOn. The stored class name picks the subclass, which must have
	 * an accessible no-arg constructor. Instantiation failures are rethrown as IOException.
	 */
	public static AbstractOutputViewConfig readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		in.startClass();
    	
    	String className = in.readClassName();
    	AbstractOutputViewConfig viewConfig = null;
    	
    	try {
			viewConfig = (AbstractOutputViewConfig)Class.forName(className).newInstance();
		} catch (InstantiationException ie) {
			throw new IOException(ie);
		} catch (IllegalAccessException iae) {
			throw new IOException(iae);
		}
		
		// The subclass reads its own fields between startClass and endClass, in the same order its
		// writeExternal wrote them.
		viewConfig.readExternal(in);	

		in.endClass();
		// The checksum is recorded only after every field is read, so isDirty compares later state
		// against the loaded values.
		viewConfig.status.setChecksum(viewConfig);
		
		return viewConfig;
	}

    /**
     * The write order must mirror readFrom: class name first, then the subclass data.
     */
    public void writeOn(SerializationOutput out) throws IOException {
    	out.startClass(this);
    	
    	out.writeClassName();
    	
    	writeExternal(out);
    	
    	out.endClass();
    }
}
