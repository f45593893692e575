/*
 * Holds the string constants shared by the MQ code: labels for message header fields, text
 * fragments used when headers are printed, a few search words, and pairs of opening and closing
 * XML tags grouped by header section (mcd, jms, psc, usr). MQMessagingUtil.getHeader joins each
 * field label with NL_COLON_SP and NL_CRLF to build "label: value" lines, and getHexString uses
 * NL_0x and NL_NULL. Only static fields are used, since the class cannot be created.
 */
package com.ellelia.net.mq;

/**
 * Final, with a private constructor, so it can be neither subclassed nor instantiated.
 */
public final class MQConstants {
	public static final String NL_REPORT = "report";
	public static final String NL_PUT_APPLICATION_NAME = "putApplicationName";
	public static final String NL_ACCOUNTING_TOKEN = "accountingToken";
	public static final String NL_APPLICATION_ID_DATA = "applicationIdData";
	public static final String NL_APPLICATION_ORIGIN_DATA = "applicationOriginData";
	public static final String NL_BACKOUT_COUNT = "backoutCount";
	public static final String NL_GROUP_ID = "groupId";
	public static final String NL_CHARACTER_SET = "characterSet";
	public static final String NL_CORRELATION_ID = "correlationId";
	public static final String NL_ENCODING = "encoding";
	public static final String NL_EXPIRY = "expiry";
	public static final String NL_FEEDBACK = "feedback";
	public static final String NL_FORMAT = "format";
	public static final String NL_MESSAGE_FLAGS = "messageFlags";
	public static final String NL_MESSAGEID = "messageId";
	public static final String NL_MESSAGE_SEQUENCE_NUMBER = "messageSequenceNumber";
	public static final String NL_MESSAGE_TYPE = "messageType";
	/**
	 * The name says persistent but the value is "persistence"; getHeader uses it to label the
	 * getPersistence value.
	 */
	public static final String NL_PERSISTENT = "persistence";
	public static final String NL_PRIORITY = "priority";
	public static final String NL_PUT_APPLICATION_TYPE = "putApplicationType";
	public static final String NL_PUT_DATE_TIME = "putDateTime";
	public static final String NL_REPLY_TO_QUEUE_MANAGER_NAME = "replyToQueueManagerName";
	public static final String NL_REPLY_TO_QUEUE_NAME = "replyToQueueName";
	/**
	 * Printed by MQMessagingUtil.getHexString in place of a null byte array.
	 */
	public static final String NL_NULL = "null";
	/**
	 * Prefix that getHexString puts before the hex digits, so an empty array prints as just "0x".
	 */
	public static final String NL_0x = "0x";
	/**
	 * Ends every header line built by getHeader; one more is added after the last field, so the
	 * block ends with a blank line.
	 */
	public static final String NL_CRLF = "\r\n";
	public static final String NL_COLON_SP = ": ";
	/**
	 * Printed by getHeader as the value when the put date and time is null.
	 */
	public static final String NL_EMPTY = "";
	public static final String NL_USER_ID1 = "userId";

	/**
	 * Same value as the private NL_MQ_HTM in MQMonitorFactory, which passes its own copy as the
	 * help page.
	 */
	public static final String NL_MQ_HELP = "mq.htm";

	public static final String NL_SEARCH_CHANNEL = "channel";
	public static final String NL_SEARCH_SOCKET = "Socket";
	public static final String NL_SEARCH_HOST = "host";
	public static final String NL_SEARCH_QUEUE_MANAGER = "Queue manager";
	public static final String NL_SEARCH_ERR_NUMBER_2035 = "2035";

	/**
	 * MQMessagingUtil declares its own private NL_NEWLINE with the same value and uses that one.
	 */
	public static final String NL_NEWLINE = "\n";

	// mcd
	public static final String NL_MCD_START_TAG = "<mcd>";
	/**
	 * In each tag group the end tag is the start tag with a slash after the opening bracket; keep
	 * both halves in step when a tag name changes.
	 */
	public static final String NL_MCD_END_TAG = "</mcd>";
	public static final String NL_MCD_FMT_START_TAG = "<Fmt>";
	/**
	 * Named END_END, unlike the other END_TAG constants, but it holds the closing Fmt tag.
	 */
	public static final String NL_MCD_FMT_END_END = "</Fmt>";
	public static final String NL_MCD_MSD_START_TAG = "<Msd>";
	public static final String NL_MCD_MSD_END_TAG = "</Msd>";
	public static final String NL_MCD_TYPE_START_TAG = "<Type>";
	public static final String NL_MCD_TYPE_END_TAG = "</Type>";
	public static final String NL_MCD_SET_START_TAG = "<Set>";
	public static final String NL_MCD_SET_END_TAG = "</Set>";
	// jms
	public static final String NL_JMS_START_TAG = "<jms>";
	public static final String NL_JMS_END_TAG = "</jms>";
	public static final String NL_JMS_TMS_START_TAG = "<Tms>";
	public static final String NL_JMS_TMS_END_TAG = "</Tms>";
	public static final String NL_JMS_EXP_START_TAG = "<Exp>";
	public static final String NL_JMS_EXP_END_TAG = "</Exp>";
	public static final String NL_JMS_DST_START_TAG = "<Dst>";
	public static final String NL_JMS_DST_END_TAG = "</Dst>";
	public static final String NL_JMS_CID_START_TAG = "<Cid>";
	public static final String NL_JMS_CID_END_TAG = "</Cid>";
	public static final String NL_JMS_RTO_START_TAG = "<Rto>";
	public static final String NL_JMS_RTO_END_TAG = "</Rto>";
	public static final String NL_JMS_PRI_START_TAG = "<Pri>";
	public static final String NL_JMS_PRI_END_TAG = "</Pri>";
	public static final String NL_JMS_DLV_START_TAG = "<Dlv>";
	public static final String NL_JMS_DLV_END_TAG = "</Dlv>";
	// psc
	public static final String NL_PSC_START_TAG = "<psc>";
	public static final String NL_PSC_END_TAG = "</psc>";
	public static final String NL_PSC_COMMAND_START_TAG = "<Command>";
	public static final String NL_PSC_COMMAND_END_TAG = "</Command>";
	public static final String NL_PSC_TOPIC_START_TAG = "<Topic>";
	public static final String NL_PSC_TOPIC_END_TAG = "</Topic>";
	public static final String NL_PSC_SUBNAME_START_TAG = "<SubName>";
	public static final String NL_PSC_SUBNAME_END_TAG = "</SubName>";
	public static final String NL_PSC_SUBIDENTITY_START_TAG = "<SubIdentity>";
	public static final String NL_PSC_SUBIDENTITY_END_TAG = "</SubIdentity>";
	public static final String NL_PSC_QMGRNAME_START_TAG = "<QMgrName>";
	public static final String NL_PSC_QMGRNAME_END_TAG = "</QMgrName>";
	public static final String NL_PSC_QNAME_START_TAG = "<QName>";
	public static final String NL_PSC_QNAME_END_TAG = "</QName>";
	public static final String NL_PSC_SUBPOINT_START_TAG = "<SubPoint>";
	public static final String NL_PSC_SUBPOINT_END_TAG = "</SubPoint>";
	public static final String NL_PSC_FILTER_START_TAG = "<Filter>";
	public static final String NL_PSC_FILTER_END_TAG = "</Filter>";
	public static final String NL_PSC_SUBUSERDATA_START_TAG = "<SubUserData>";
	public static final String NL_PSC_SUBUSERDATA_END_TAG = "</SubUserData>";
	public static final String NL_PSC_REGOPT_START_TAG = "<RegOpt>";
	public static final String NL_PSC_REGOPT_END_TAG = "</RegOpt>";
	// user header
	public static final String NL_USR_START_TAG = "<usr>";
	public static final String NL_USR_END_TAG = "</usr>";

	/**
	 * Private so that no instance can be made.
	 */
	private MQConstants() { /* prevent instantiation */
	}

}
