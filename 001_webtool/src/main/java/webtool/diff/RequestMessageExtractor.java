package webtool.diff;

import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.ITracedMessage;
import com.ellelia.xml.convert.XmlConversionStrategy;

/*
 * Message extractor to get the request XML from an invocation.
 */
public class RequestMessageExtractor extends AbstractMessageExtractor {

    /**
     * Use the selected data model manager to get the request XML.
     * @param strategy the selected data model manager.
     */
    public RequestMessageExtractor(XmlConversionStrategy strategy) {
        // Differs from ResponseMessageExtractor only in which side of the invocation it reads and
        // in isRequest.
        setDataModelManager(strategy);
    }

    /**
     * Get the request message of an <code>IInvocation</code>
     * @param message the invocation to get the request message from.
     */
    @Override
    public ITracedMessage getTracedMessage(IInvocation message) {
        // Only the request side is read. The response is not used by this extractor.
        return message.getRequestMessage();
    }
    
    /**
     * Returns whether or not a request is being handled.
     * @return true.
     */
    @Override
    public boolean isRequest() {
        return true;
    }
}
