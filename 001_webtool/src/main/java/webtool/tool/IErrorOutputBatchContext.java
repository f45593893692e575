/*
 * Defines a batch context that also manages and receives error output. Errors and detailed
 * exceptions can be reported with a fatal flag.
 */
package webtool.tool;

import com.ellelia.tool.IBatchContext;
import com.ellelia.util.DetailedMessageException;

import webtool.errview.ErrorContext;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorOutputManager;

public interface IErrorOutputBatchContext extends ErrorOutputManager,
        ErrorOutput, IBatchContext {

    public boolean report(ErrorContext error, boolean fatal);

    public boolean report(DetailedMessageException e, boolean fatal);
}
