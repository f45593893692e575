/*
 * An abstract decorator that wraps an IErrorOutputBatchContext and forwards every error-output
 * call to it unchanged. Subclasses can override individual methods to intercept errors or output
 * changes before they reach the wrapped context.
 */
package webtool.tool;

import com.ellelia.tool.BatchContextDecorator;
import com.ellelia.util.DetailedMessageException;

import webtool.errview.ErrorContext;
import webtool.errview.ErrorOutput;

public abstract class ErrorOutputBatchContextDecorator extends
        BatchContextDecorator implements IErrorOutputBatchContext {

    /**
     * Holds the same object passed to super, typed as IErrorOutputBatchContext so the
     * error-reporting methods can be forwarded without casting.
     */
    protected IErrorOutputBatchContext _errorOutputBatchContext;

    /**
     * The decorated context must be non-null, or each forwarding method below will throw when
     * called.
     */
    public ErrorOutputBatchContextDecorator(IErrorOutputBatchContext decorated) {
        super(decorated);
        _errorOutputBatchContext = decorated;
    }

    public ErrorOutput getOutput() {
        return _errorOutputBatchContext.getOutput();
    }

    public boolean setOutput(ErrorOutput output) {
        return _errorOutputBatchContext.setOutput(output);
    }

    public boolean remove(ErrorContext error) {
        return _errorOutputBatchContext.remove(error);
    }

    public boolean report(ErrorContext error) {
        return _errorOutputBatchContext.report(error);
    }

    public boolean report(ErrorContext error, boolean fatal) {
        return _errorOutputBatchContext.report(error, fatal);
    }

    public boolean report(DetailedMessageException e, boolean fatal) {
        return _errorOutputBatchContext.report(e, fatal);
    }
}
