/*
 * Adapts a MessageSession into the correlation payload that routers inspect, passing header and
 * context map calls through to the session. The request body is read from the session on each call
 * and, for multipart content, replaced by the payload UMime extracts.
 */
package com.ellelia.stub;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.mime.UMime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

public class MessageSessionCorrelationPayload extends AbstractMessageCorrelationPayload
{
    protected MessageSession _messageSession;
    
    public MessageSessionCorrelationPayload(MessageSession ms)
    {
        _messageSession = ms;
    }

    public Map<String, String> getHeaders()
    {
    	return _messageSession.getHeaders();
    }

    public ByteStringWrapper getRequestBody()
    {
        // Returns null rather than an empty wrapper when there is no request body; the wrapper
        // uses the session's character encoding.
        byte[] b = getRequestBodyAsBytes();
        ByteStringWrapper bsw = null;
        if(b != null)
            bsw = new ByteStringWrapper(b, _messageSession.getCharacterEncoding());
        return bsw;
    }
    
    /**
     * A StubException is logged and swallowed, so callers get null when the request itself cannot
     * be read; if UMime returns null, the raw bytes are kept.
     */
    private byte[] getRequestBodyAsBytes()
    {
        byte[] ret = null;
        try
        {
            ret = _messageSession.getRequest();
            String contentType = _messageSession.getContentType();
            // extract the payload for correlation
            if(ret != null && UMime.isMultipart(contentType))
            {
                ByteArrayOutputStream baos =
                    UMime.deconstructPayload(new ByteArrayInputStream(ret), contentType);
                if(baos != null)
                {
                    Logger.getLogger().debug("extracted root message part for correlation");
                    ret = baos.toByteArray();
                }
            }
        }
        catch (StubException e)
        {
            Logger.getLogger().error(e);
        }
        return ret;
    }
    
    public void setContextMap(Map<String, Object> contextMap)
    {
        _messageSession.setContextMap(contextMap);
    }

    public MessageSession getMessageSession()
    {
        return _messageSession;
    }

}
