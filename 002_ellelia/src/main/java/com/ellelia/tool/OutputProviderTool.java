/*
 * Tool that keeps its outputs in an OutputProviderImpl created with itself as parent, and forwards
 * every output-list call to it. Ending a batch combines the default tool ending with the ending of
 * the output batches kept by the OutputProviderBatchContext this tool creates. Serialized state is
 * a version byte, then the superclass state, then the provider written through its own writeOn.
 * Version 1 data, which held a plain count and inline tools, can still be read.
 */
package com.ellelia.tool;

import com.ellelia.api.Context;
import com.ellelia.reporting.Test;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public abstract class OutputProviderTool extends Tool implements NamedOutputProvider, SerializableOutputObjectProvider
{
	/**
	 * readExternal accepts versions 1 and 2, but writeExternal always writes 2.
	 */
	private static final int VERSION = 2;

	/**
	 * Replaced as a whole when version 2 data is read, so a reference obtained earlier from
	 * getOutputProvider no longer tracks this tool's outputs.
	 */
	private OutputProviderImpl _outputProvider;


  public OutputProviderTool()
  {
    // Passing this makes the provider's getParentBranch return this tool.
    _outputProvider = new OutputProviderImpl(this);
  }

  public OutputProviderTool(String name,String icon)
  {
    super( name,icon);
    _outputProvider = new OutputProviderImpl(this);
  }

  protected BatchContext createBatchContext(BatchUsable batch, boolean isRecursive,
                                            int setupFlags, Context context, Test test, BatchContext parent) throws InterruptedException
  {
    // endBatch casts the batch context back to OutputProviderBatchContext, so this override and
    // endBatch must change together.
    return new OutputProviderBatchContext(isRecursive, context, test, parent, this);
  }

  public boolean endBatch(BatchContext b, Context context, boolean toolResult) throws
  		InterruptedException
  {
    // The default ending runs first, and endBatches still runs even when it fails; the result is
    // false if either fails, e.g. default true with endBatches false gives false.
    boolean ret = ToolUtil.defaultEndBatch(b,context,toolResult);
    if (!((OutputProviderBatchContext)b).endBatches(context,toolResult))
    {
      ret = false;
    }
    return ret;
	}

	public void close()
  {
    super.close();
    _outputProvider.close();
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

  public Iterator<Tool> getOutputs()
  {
    return _outputProvider.getOutputs();
  }

  public Iterator<ToolDescriptor> getPossibleOutputs(Vector<?> currentOutputs)
  {
    return _outputProvider.getPossibleOutputs(currentOutputs);
  }

  public boolean isValidOutput(Object outputType)
  {
    return _outputProvider.isValidOutput( outputType);
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof OutputProviderTool))
    {
      return false;
    }

    OutputProviderTool other = (OutputProviderTool)obj;
    // Requires the same outputs in the same order, since the Vectors are compared element by
    // element, as well as toolEquals.
    if (_outputProvider.equals( other._outputProvider) && toolEquals(obj))
    {
      return true;
    }

    return false;
  }

  public int hashCode()
  {
    // Uses only the output list, which equal objects share, so it stays in line with equals.
    return _outputProvider.hashCode();
  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    byte version = in.readByteVersion();
    if (version < 1 || version > VERSION)
    {
      throw new UnsupportedVersion(version);
    }

    // The order version, then superclass state, then outputs must mirror writeExternal.
    super.readExternal(in);

    switch (version)
    {
    	case 1:
			{
				// Version 1 stored a count followed by each tool inline; addOutput skips tools the
				// list already holds.
				int size = in.readInt("outputToolsSize");
				for (int i = 0; i < size; i++)
				{
					Tool t = Tool.readFrom(in, this);
					if (t != null)
					{
						_outputProvider.addOutput(t);
					}
				}
				break;
			}

    	case 2:
    		// The new provider gets this tool as its parent inside readFrom.
    		_outputProvider = OutputProviderImpl.readFrom(in, this);
    		break;

    	default:
    		throw new UnsupportedVersion(version);
    }
  }

  protected void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);

    // Also writes the provider's class name, so readFrom can rebuild a subclass.
    _outputProvider.writeOn( out);
  }

  /**
   * Remove an output.
   *
   * @param output
   *          output to remove
   */
  public void removeOutput(RelocatableBranch output)
  {
    _outputProvider.removeOutput(output);
  }

  /** Remove all output. */
  public void removeOutputs()
  {
    _outputProvider.removeOutputs();
  }

  public OutputProviderImpl getOutputProvider()
  {
    return _outputProvider;
  }


	/**
	 * Returns the AbstractSerializableOutputObject of the ToolReference, or, if it has none, a new one holding
	 * a copy of the _outputProvider with no outputs.
	 */
	public final AbstractSerializableOutputObject getSerializableOutputObject(ToolReference toolReference)
	{
		// An object already held by the reference is returned unchanged; a new one built below is
		// not stored back on the reference.
		AbstractSerializableOutputObject asoo = toolReference.getAbstractSerializableOutputObject();
		if (asoo == null)
		{
			OutputProviderImpl copy = null;
			try
			{
				// The copy is emptied so the new object carries the provider's settings without
				// its current outputs.
				copy = CopyUtil.copy(_outputProvider);
				// get rid of the outputs in the copy
				copy.removeOutputs();
			}
			catch (CopyFailedException e)
			{
				Logger.getLogger().warn(e.getMessage(), e);
				// When copying fails, the live provider is shared instead, outputs included.
				copy = _outputProvider;
			}
			SerializableNamedOutputProvider sop = new SerializableNamedOutputProvider(toolReference, getOutputProviderName(), copy);
			asoo = sop;
		}
		return asoo;
	}


	protected OutputProvider getBatchContextOutputProvider(BatchContext bc)
	{
		OutputProvider op = null;
		// Gives null when the context holds no serializable object or one that is not an
		// OutputProvider.
		AbstractSerializableOutputObject asoo = bc.getAbstractSerializableOutputObject();
		if (asoo instanceof OutputProvider)
		{
			op  = (OutputProvider)asoo;
		}
		return op;
	}
}
