package com.ellelia.starter.message;

/**
 * This request asks a Starter to respond with the
 * runtime status of its processes.
 */
public class RequestProcessStatus extends Request {
    
    /**
     * Takes no parameters. The whole message is <request code='procStatus'/>.
     */
    public void construct() throws RequestConstructionException {
        
        // Prepare the request
        StringBuffer sb = new StringBuffer("<request ");
        sb.append(CODE_ATTR_TAG).append("='procStatus'");
        sb.append("/>");
        message = sb.toString();
    }
}
