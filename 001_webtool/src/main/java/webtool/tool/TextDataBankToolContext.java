/*
 * Batch context for TextDataBankTool that keeps extracted values in the top-level batch context,
 * so every nested batch writes to and reads from the same shared store.
 */
package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.data.VirtualValuesProvider;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;

public class TextDataBankToolContext extends ErrorOutputBatchContext
  implements VirtualValuesProvider
{
	public TextDataBankToolContext(boolean isRecursive, Context c, Test test,
		BatchContext parent, TextDataBankTool tool )
		throws InterruptedException
	{
		super(isRecursive,c,test,parent,null,tool);
	}

	/**
	 * Recording the value's position in this context is skipped when
	 * WebtoolUtil.requireHighPerformance says the tool needs high performance.
	 */
	public void addVirtualValue( String id, String value )
	{
		getTopBatchContext().addVirtualValue(id,value);
		if (!WebtoolUtil.requireHighPerformance(tool,true))
		{			
			addVirtualPositionToContext(id,value);
		}
	}

	public String getVirtualValue( String id )
	{
		return getTopBatchContext().getVirtualValue(id,this);
	}
}
