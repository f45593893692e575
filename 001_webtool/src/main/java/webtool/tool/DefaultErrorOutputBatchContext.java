/*
 * Supplies a batch context whose error output operations do nothing. getOutput returns null, and
 * each setOutput, remove and report call returns false, so callers see no output attached and no
 * error recorded.
 */
package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.tool.DefaultBatchContext;
import com.ellelia.util.DetailedMessageException;

import webtool.errview.ErrorContext;
import webtool.errview.ErrorOutput;

public class DefaultErrorOutputBatchContext extends DefaultBatchContext implements IErrorOutputBatchContext
{

	public DefaultErrorOutputBatchContext(Context context)
	{
		super(context);
	}

	public ErrorOutput getOutput()
	{
		return null;
	}

	public boolean setOutput(ErrorOutput output)
	{
		return false;
	}

	public boolean remove(ErrorContext context)
	{
		return false;
	}

	public boolean report(ErrorContext context)
	{
		return false;
	}

	public boolean report(ErrorContext error, boolean fatal)
	{
		return false;
	}

	public boolean report(DetailedMessageException e, boolean fatal)
	{
		return false;
	}
}
