/*
 * Serializable output provider that hands every output operation to an OutputProviderImpl it
 * holds, and saves that implementation after the parent's serialized data. Reading and writing
 * follow the same order: this class's version byte, the parent's data, then the implementation; a
 * subclass can take over loading and install the implementation through setOutputProvider.
 */
package com.ellelia.tool;

import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class SerializableOutputProvider extends AbstractSerializableOutputObject 
implements OutputProvider
{
	private static final int VERSION = 1;
	
	/**
	 * Null after the no-argument constructor; readExternal or setOutputProvider must fill it
	 * before any delegating method runs.
	 */
	private OutputProviderImpl _outputProvider;

	public SerializableOutputProvider()
	{
		
	}
	
	public SerializableOutputProvider(ToolReference toolReference, OutputProviderImpl impl)
	{
		super(toolReference);
		_outputProvider = impl;
	}
	
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException 
	{
		byte version = in.readByteVersion();
		if (version < 1 || version > VERSION)
			throw new UnsupportedVersion(version);
		
		super.readExternal( in );

		switch (version)
		{
		case 1:
			_outputProvider = OutputProviderImpl.readFrom(in, this);
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}
	
	protected void writeExternal(SerializationOutput out) throws IOException 
	{
		// Order must mirror readExternal exactly; swapping the parent data and the implementation
		// would misread every saved stream.
		out.writeByteVersion( VERSION );
		super.writeExternal( out );
		_outputProvider.writeOn(out);
	}

	public Iterator<?> getOutputs()
	{
		return _outputProvider.getOutputs();
	}
	
	public Iterator<?> getPossibleOutputs( Vector<?> parentOutputs )
	{
		return _outputProvider.getPossibleOutputs(parentOutputs);
	}
	
	public boolean isValidOutput( Object outputType )
	{
		return _outputProvider.isValidOutput( outputType );
	}

	public void addOutput(RelocatableBranch output)
	{
		_outputProvider.addOutput(output);
	}

	public void addOutput(RelocatableBranch output, int index)
	{
		_outputProvider.addOutput(output, index);
	}

	public RelocatableBranch createOutput(Object outputType)
	{
		return _outputProvider.createOutput(outputType);
	}

	public void removeOutput(RelocatableBranch output)
	{ 
		_outputProvider.removeOutput(output);
	}
	
	public void removeOutputs()
	{
		_outputProvider.removeOutputs();	
	}

	protected void setOutputProvider(OutputProviderImpl impl)
	{
		_outputProvider = impl;
	}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.OutputProvider#getOutputProviders()
	 */
	public final Iterator<OutputProvider> getOutputProviders() 
	{
		// Returns exactly two entries, this provider first, then whatever
		// getReferenceOutputProvider gives for this provider's name, added as is even if it is
		// null.
		Vector<OutputProvider> v = new Vector<OutputProvider>();
		v.add(this);
		v.add(getReferenceOutputProvider(ToolUtil.getOutputProviderName(this)));

		return v.iterator();
	}
}
