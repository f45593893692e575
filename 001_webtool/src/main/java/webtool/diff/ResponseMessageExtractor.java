package webtool.diff;

import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.ITracedMessage;
import com.ellelia.xml.convert.XmlConversionStrategy;

/*
 * Message extractor to get the response XML from an invocation.
 */
public class ResponseMessageExtractor extends AbstractMessageExtractor {

    /**
     * Use the selected data model manager to get the response XML.
     * @param strategy the selected data model manager.
     */
    public ResponseMessageExtractor(XmlConversionStrategy strategy) {
        // Differs from RequestMessageExtractor only in which side of the invocation it reads and
        // in isRequest.
        setDataModelManager(strategy);
    }

    /**
     * Get the response message of an <code>IInvocation</code>
     * @param message the invocation to get the response message from.
     */
    @Override
    public ITracedMessage getTracedMessage(IInvocation message) {
        // Only the response side is read. The request is not used by this extractor.
        return message.getResponseMessage();
    }

    /**
     * Returns whether or not a request is being handled.
     * @return false.
     */
    @Override
    public boolean isRequest() {
        return false;
    }
}
