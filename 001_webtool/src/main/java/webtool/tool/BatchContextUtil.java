/*
 * Closes an error-output batch: success is ANDed with finish(), optionally passed through
 * writeToOutputs, then forced false if endBatches fails.
 */
package webtool.tool;

import com.ellelia.api.Context;

import java.util.List;

public final class BatchContextUtil {

	private BatchContextUtil()
	{
	}
	
	
	public static boolean endErrorOutputBatchContext(ErrorOutputBatchContext eobc, Context context, boolean success, List<?> outputTools) throws InterruptedException
    {
		success &= eobc.finish();
    	if (outputTools != null) {
    		success = eobc.writeToOutputs(outputTools, context, success);
    	}
		// endBatches runs even when success is already false.
		if (!eobc.endBatches(context, success)) {
			success = false;
		}
		return success;
    }
	
	public static boolean endErrorOutputBatchContext(ErrorOutputBatchContext eobc, Context context, boolean success)
    	throws InterruptedException
    {
		return endErrorOutputBatchContext(eobc, context, success, null);
    }
}
