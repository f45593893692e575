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
}
