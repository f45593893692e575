package webtool.stream;

import com.ellelia.tool.BatchContext;

/**
 * Implemented by objects that make use of a BatchContext.
 */
public interface BatchContextUser
{
	/**
	 * Supplies the batch context used when resolving values. FileStreamWriter ignores a null
	 * context.
	 */
	public void setBatchContext(BatchContext bc);
}
