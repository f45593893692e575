package com.ellelia.tool;

import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Implementation of OutputProvider that keeps its outputs in a list of tools,
 * so that objects other than a tool can hold outputs.
 */
public class OutputProviderImpl implements OutputProvider
{
  /**
   * Each instance writes this value twice: as the int version from writeOn and as the byte version
   * from writeExternal. readFrom accepts only an exact match, while readExternal accepts 1 through
   * VERSION.
   */
  private static final int VERSION = 1;

  private transient ToolManager toolManager;
  protected Vector<Tool> outputTools = new Vector<Tool>();
  /**
   * Not serialized; readFrom fills it from its argument instead.
   */
  private transient Branch _parentBranch;

  public OutputProviderImpl()
  {
  }

  public OutputProviderImpl(Branch parentBranch)
  {
    this();
    _parentBranch = parentBranch;
  }

  /**
   * Looked up on first use and cached; the field is transient, so a deserialized instance looks it
   * up again.
   */
  protected ToolManager getToolManager()
  {
    if (toolManager == null)
    {
      toolManager = AppFeatureProvider.getAppFeature(ToolManager.class);
    }

    return toolManager;
  }

  public void close()
  {
    for (Tool output : outputTools)
    {
      output.close();
    }
  }

  /** Add an output to the tree. */
  public void addOutput(RelocatableBranch output)
  {
    if (output != null)
    {
      if (output instanceof Tool)
      {
        // Duplicates, judged by equals, are ignored, and outputs that are not a Tool are silently
        // dropped.
        if (!outputTools.contains( output))
        {
          outputTools.add((Tool)output);
        }
      }

    }
  }

  /** Add an output to the tree. */
  public void addOutput(RelocatableBranch output, int index)
  {
    if (output != null && output instanceof Tool)
    {
      if (!outputTools.contains(output))
      {
        // An index below 0 or above the current size throws; OutputProviderUtil.attach catches
        // that and appends instead.
        outputTools.insertElementAt((Tool) output, index);
      }
    }
  }

	public void addOutputByForce(RelocatableBranch output)
	{
		if (output != null) {
			if (output instanceof Tool) {
				// No duplicate check here, so the same tool can be listed twice.
				outputTools.add((Tool) output);
			}
		}
	}

	/** Create an output. */
  public RelocatableBranch createOutput(Object outputType)
  {
    return getToolManager().createTool(outputType);
  }

  /** List all outputs. */
  public Iterator<Tool> getOutputs()
  {
    // Iterates the live list; changing the outputs while iterating makes the iterator fail.
    return outputTools.iterator();
  }

  /**
   * Returns true if you could successfully add the object specified to the list
   * of outputs. The object should comply with what objects can be passed to
   * addOutput().
   *
   * @param outputType
   *          the object you want to add into the list of outputs
   * @return true if the object is valid; false otherwise
   */
  public boolean isValidOutput(Object outputType)
  {
    return getToolManager().canCreateToolFrom( outputType);
  }

  /**
   * Returns the descriptors of the tools that could be added as outputs.
   *
   * @param currentOutputs
   *          not used
   * @return descriptors of the possible tools
   */
  public Iterator<ToolDescriptor> getPossibleOutputs(Vector<?> currentOutputs)
  {
    return getToolManager().getToolDescriptors();
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof OutputProviderImpl))
    {
      return false;
    }

    OutputProviderImpl other = (OutputProviderImpl) obj;
    // Equality rests only on the ordered list of outputs; the parent branch is not compared.
    return outputTools.equals(other.outputTools);
  }

  public int hashCode()
  {
    return outputTools.hashCode();
  }

  public void removeOutput(RelocatableBranch output)
  {
    // Removes only the first equal element.
    outputTools.remove(output);
  }

  public void removeOutputs()
  {
    outputTools.clear();
  }

  public Branch getParentBranch()
  {
    return _parentBranch;
  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    // Cleared first so that reading into an existing instance replaces its outputs instead of
    // appending to them.
    outputTools.clear();
    byte version = in.readByteVersion();
    if (version < 1 || version > VERSION)
    {
      throw new UnsupportedVersion(version);
    }

    switch (version)
    {
      case 1:
        int size = in.readInt("outputToolsSize");
        for (int i = 0; i < size; i++)
        {
          Tool t = Tool.readFrom(in, this);
          // Null results are skipped, so the list can end up shorter than the size that was
          // written.
          if (t != null)
          {
            outputTools.add(t);
          }
        }
        break;
    }
  }

  public static OutputProviderImpl readFrom(SerializationInput in, Branch parent) throws IOException,
      ClassNotFoundException
  {
    // The read order must mirror writeOn: class start, int version, class name, external data,
    // class end.
    in.startClass();
    int tver = in.readIntVersion();
    if (tver != VERSION)
    {
      throw new UnsupportedVersion(tver);
    }
    // Instantiate OutputProviderImpl or the subclass that was written
    String name = in.readClassName();
    OutputProviderImpl impl;
    try
    {
      // The named class must be OutputProviderImpl or a subclass with a public no-argument
      // constructor; otherwise an IOException is thrown or construction fails.
      Class<?> theClass = Class.forName(name, false, OutputProviderImpl.class.getClassLoader());
      if (!OutputProviderImpl.class.isAssignableFrom(theClass))
      {
        throw new IOException("Not an OutputProviderImpl: " + name);
      }
      impl = (OutputProviderImpl) theClass.newInstance();
    }
    catch (InstantiationException e)
    {
      throw new IOException( e.getMessage());
    }
    catch (IllegalAccessException e)
    {
      throw new IOException( e.getMessage());
    }
    // Set here because the parent is not in the stream, and before readExternal so it is in place
    // while the tools are read.
    impl._parentBranch = parent;
    impl.readExternal(in);
    in.endClass();
    return impl;
  }

  protected void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);
    // The count goes first so readExternal knows how many tools follow.
    int size = outputTools.size();
    out.writeInt( size, "outputToolsSize");
    for (int i = 0; i < size; i++)
    {
      Tool tool = outputTools.get(i);
      tool.writeOn( out);
    }
  }

  public void writeOn(SerializationOutput out) throws IOException
  {
    out.startClass( this);
    out.writeIntVersion(VERSION);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }
}
