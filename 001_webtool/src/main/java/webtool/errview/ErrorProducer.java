package webtool.errview;

import com.ellelia.tool.OutputProvider;

/**
 * A tool that produces error messages, which can be passed on to the outputs of its message
 * output provider.
 */
public interface ErrorProducer
{
    /**
     * @return the provider whose outputs receive this tool's messages
     */
    OutputProvider getMessageOutputs();

    /**
     * @return true if the messages are shown in the tool's view even when they go to outputs
     */
    boolean getShowMessages();

    /**
     * Sets whether the messages are shown in the tool's view even when they go to outputs.
     */
    void setShowMessages(boolean show);
}
