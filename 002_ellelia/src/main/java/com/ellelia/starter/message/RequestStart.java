package com.ellelia.starter.message;

/**
 * This request instructs Starter to start
 * its server process.
 */
public class RequestStart extends Request {

    protected String processArgs;

    /**
     * Sets the process arguments sent with the start request.
     */
    public void setProcessArguments(String processArgs) {
        this.processArgs = processArgs;
    }

    public void construct() throws RequestConstructionException {
        StringBuffer sb = new StringBuffer("<request ");
        sb.append(CODE_ATTR_TAG).append("='start'");
        // processArgs is copied into the prctype attribute as given. If it is unset, the text null
        // is sent.
        sb.append(" prctype='").append(processArgs).append("'");
        sb.append("/>");
        message = sb.toString();
    }
}
