package webtool.app.message;

import webtool.app.WebtoolApp;

/**
 * A message that asks the receiving application to do something; the reply is sent back to the
 * sender.
 */
public interface WebtoolRequest
{
    /**
     * Does what the request asks.
     *
     * @return the reply
     */
    WebtoolMessage doRequest(WebtoolApp app);
}
