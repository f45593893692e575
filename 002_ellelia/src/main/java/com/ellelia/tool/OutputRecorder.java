/*
 * Transient tool that sits as an output of an OutputProvider and remembers the ToolUsable most
 * recently passed to applyTool during a batch. beginBatch clears that record, so after a batch
 * getToolUsable gives the last input of that batch, or null if none was applied. attach and detach
 * keep the provider's output list, the parent link and the recorded provider in step. It reports
 * no outputs of either kind and has no result window.
 */
package com.ellelia.tool;

import com.ellelia.api.Context;
import com.ellelia.gui.ResultWindow;
import com.ellelia.reporting.Test;

/**
 * This transient tool acts as an output on an OutputProvider and records the
 * ToolUsable it was last applied to during a batch.
 */
public class OutputRecorder extends Tool
{
  public static final String DEFAULT_ICON = "DefaultTool"; //$NON-NLS-1$

  /**
   * Null until applyTool runs in the current batch.
   */
  private ToolUsable usable;
  /**
   * Set by attach and cleared by detach; detach does nothing while it is null.
   */
  private OutputProvider outputProvider = null;

  public OutputRecorder()
  {
    this("");
  }

  public OutputRecorder(String name)
  {
    super(name, DEFAULT_ICON);
    this.usable = null;
  }
  
  public boolean attach(OutputProvider op)
  {
  	// Nothing changes and false is returned when the provider does not accept this tool.
  	if (op.isValidOutput( this))
  	{
  		OutputProviderUtil.attach( op, this);
  		outputProvider = op;
  		return true;
  	}
  	return false;
	}
  
  public boolean detach()
  {
  	detach( outputProvider);
  	// Returns true whether or not the recorder was attached.
  	return true;
	}

  public void detach(OutputProvider op)
  {
  	// Detaches from the provider recorded by attach, whatever provider is passed in.
  	if (outputProvider != null)
  	{
  		OutputProviderUtil.detach( outputProvider, this);
  		outputProvider = null;
  	}
	}

	protected BatchContext createBatchContext(BatchUsable batch, boolean isRecursive,
                                            int setupFlags, Context context, Test test, BatchContext parent )
  {
    return new OutputRecorderBatchContext(isRecursive, context, test, parent, this);
  }

  protected Object applyTool(ToolUsable toolUsable, BatchContext batchContext, Context context) throws InterruptedException
  {
    this.usable = toolUsable;
		// Records the input and gives null as the tool result.
		return null;
  }

  public boolean equals( Object obj )
  {
    if(!(obj instanceof OutputRecorder))
    {
      return false;
    }

    return toolEquals( obj );
  }

  public int hashCode()
  {
    return getName().hashCode();
  }

  public BatchContext beginBatch( BatchUsable batch, boolean isRecursive, int setupFlags, Context context, Test test,
                                  BatchContext parent ) throws InterruptedException
  {
    // Cleared before the batch begins, so a batch that never applies this tool leaves null.
    usable = null;
    return super.beginBatch(batch, isRecursive, setupFlags, context, test, parent );
  }

  public boolean isTransient()
  {
    return true;
  }

  public ResultWindow getResultWindow()
  {
    return null;
  }

  public ToolUsable getToolUsable()
  {
    return usable;
  }

	public int hasErrorOutput()
	{
		return 0;
	}

	public boolean hasNonErrorOutput()
	{
		return false;
	}

	public boolean endBatch(BatchContext b, Context context, boolean toolResult ) throws InterruptedException
  {
    return ToolUtil.defaultEndBatch(b,context,toolResult);
  }
}
