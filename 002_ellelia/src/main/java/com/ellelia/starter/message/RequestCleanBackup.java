package com.ellelia.starter.message;

/**
 * This request asks a Starter to clean backup directory.
 */
public class RequestCleanBackup extends Request {
	
	public void construct() throws RequestConstructionException {
		StringBuffer sb = new StringBuffer("<request ");
		sb.append(CODE_ATTR_TAG).append("='cleanBackup'");
		sb.append("/>");
		// Example result: <request code='cleanBackup'/>. It has no attachment.
		message = sb.toString();
	}
}
