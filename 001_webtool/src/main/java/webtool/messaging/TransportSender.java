package webtool.messaging;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.util.DetailedMessageException;

import webtool.tool.ErrorOutputBatchContext;

/**
 * Sends a request over a transport of its own (instead of HTTP) and returns the response.
 */
public interface TransportSender
{
  /**
   * Sends the request.
   * @param request the request
   * @param eobContext the batch context, may be null
   * @return the response, or null for a one-way exchange
   * @throws DetailedMessageException if sending fails
   */
  ByteStringWrapper invoke(ByteStringWrapper request, ErrorOutputBatchContext eobContext) throws DetailedMessageException;
}
