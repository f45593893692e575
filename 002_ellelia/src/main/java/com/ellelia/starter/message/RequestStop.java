package com.ellelia.starter.message;

/**
 * This request instructs Starter to stop
 * its server process.
 */
public class RequestStop extends Request {

    /**
     * Takes no parameters. The whole message is <request code='stop'/>.
     */
    public void construct() throws RequestConstructionException {
        StringBuffer sb = new StringBuffer("<request ");
        sb.append(CODE_ATTR_TAG).append("='stop'");
        sb.append("/>");
        message = sb.toString();
    }
}
