package com.ellelia.tool;

import com.ellelia.api.Context;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataSourcePosition;
import com.ellelia.data.DataValue;

/**
 * Base class for decorators of the IBatchContext interface; the IBatchContext
 * methods are forwarded to the decorated context.
 */
public abstract class BatchContextDecorator extends ScriptingContextDecorator implements IBatchContext {
	/**
	 * The same object passed to the superclass, kept with its IBatchContext type so the methods
	 * below can forward to it.
	 */
	protected IBatchContext _batchContext;

    /**
     * Creates a decorator for the given context.
     *
     * @param decorated the decorated context
     */
    public BatchContextDecorator(IBatchContext decorated) {
		super(decorated);
		this._batchContext = decorated;
	}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.IBatchContext#getParent()
	 */
	@Override
	public BatchContext getParent() {
		// Forwarded, so the parent chain and top context are those of the decorated context. The
		// decorator itself never appears in them.
		return _batchContext.getParent();
	}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.IBatchContext#getTopBatchContext()
	 */
	@Override
	public TopBatchContext getTopBatchContext() {
		return _batchContext.getTopBatchContext();
	}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.IBatchContext#getPenTestAttackValue(java.lang.Object)
	 */
	@Override
	public String getPenTestAttackValue(Object arg) {
		return _batchContext.getPenTestAttackValue(arg);
	}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.IBatchContext#getTool()
	 */
	@Override
	public Tool getTool() {
		return _batchContext.getTool();
	}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.IBatchContext#getDataSourcePosition()
	 */
	@Override
	public DataSourcePosition getDataSourcePosition() {
		return _batchContext.getDataSourcePosition();
	}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.IBatchContext#getDataSourceValueAsString(java.lang.String)
	 */
	@Override
	public String getDataSourceValueAsString(String columnName)
			throws DataSourceException {
		return _batchContext.getDataSourceValueAsString(columnName);
	}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.IBatchContext#getDataSourceValue(java.lang.String)
	 */
	@Override
	public DataValue getDataSourceValue(String columnName)
			throws DataSourceException {
		return _batchContext.getDataSourceValue(columnName);
	}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.IBatchContext#reportFatalError(java.lang.Throwable)
	 */
	@Override
	public void reportFatalError(Throwable t) {
		_batchContext.reportFatalError(t);
	}

	/* (non-Javadoc)
	 * @see com.ellelia.api.Context#getPreviousContext()
	 */
	@Override
	public Context getPreviousContext() {
		// Returns the decorated context's previous context, not the decorated context itself.
		return _batchContext.getPreviousContext();
	}

}
