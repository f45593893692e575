package webtool.xml.builder;

import webtool.tool.IErrorOutputBatchContext;

/**
 * Holds the per-call serialization state: the output buffer, the stub flag and the batch context.
 * The batch context is null when XMLBuilder.serialize is called without one.
 */
public class XMLBuilderSerializationContext {

    private IErrorOutputBatchContext bc;
    private StringBuilder sb;
    private boolean stubValues;

    /**
     * @param lastMessageSize The size of the last built message, used as the
     * initial capacity of the buffer.
     */
    public XMLBuilderSerializationContext(IErrorOutputBatchContext bc,
            boolean stubValues,
            int lastMessageSize)
    {
        this.sb = new StringBuilder(lastMessageSize);
        this.bc = bc;
        this.stubValues = stubValues;
    }

    public StringBuilder getStringBuilder() {
        return sb;
    }

    public IErrorOutputBatchContext getBatchContext() {
        return bc;
    }

    public boolean isStubValues() {
        return stubValues;
    }
}
