package webtool.errview;

/**
 * An ErrorProducer with several output providers, some of which may decide whether the tool
 * succeeded.
 */
public interface ErrorProducerWithMultipleOutputProvider extends ErrorProducer
{
    /**
     * @return true if any of the outputs indicates the success of the tool
     */
    boolean hasSuccessIndicatingOutputs();
}
