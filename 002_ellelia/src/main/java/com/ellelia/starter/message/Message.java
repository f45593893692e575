package com.ellelia.starter.message;

import java.io.IOException;

/**
 * A basic message interface for the Starter protocol.
 * <p>
 * Protocol specs: Each message has the following format:
 * <ul>
 * <li>an XML header element
 * <li>followed optionally by either(request) or (response) element.
 * <li>followed optionally by binary attachment.
 * </ul>
 * Header
 * Example:
 * <p>
 * <code>&lt;message size='999999' attachment='99999999'/&gt;</code>
 * <p>
 * size attribute is integer that denotes size of the &lt;request&gt; or
 * &lt;response&gt; element; it must
 * be left padded with zeros up to MESSAGE_SIZE_LENGTH characters,
 * for example '000023'.
 * attachment attribute is integer that denotes size of the attachment
 * data; it must be left padded with zeros up to
 * ATTACHMENT_SIZE_LENGTH characters.
 */
public interface Message {
	
	/**
	 * Constant header size of a message.
	 */
	public static final int MESSAGE_HEADER_SIZE = 46;
	/** Offset of start with which message size is
	 specified in the header */
	public static final int MESSAGE_SIZE_OFFSET = 15;
	/**
	 * Length of the message size portion of the header.
	 */
	public static final int MESSAGE_SIZE_LENGTH = 6;
	/**
	 * Maximum size of the message (<request> or <response> element part).
	 */
	public static final int MAX_MESSAGE_SIZE_BYTES = 999999;
	/**
	 * Offset of start with which attachment is specified in the header.
	 */
	public static final int ATTACHMENT_SIZE_OFFSET = 35;
	/**
	 * Length of the attachment size portion of the header.
	 */
	public static final int ATTACHMENT_SIZE_LENGTH = 8;
	/**
	 * Maximum size of the message attachment (actual binary data).
	 */
	public static final int MAX_ATTACHMENT_SIZE_BYTES = 99999999;
	/**
	 * Generic string defining start of the code attribute.
	 */
	public static final String CODE_ATTR_TAG = "code";

	/**
	 * Return the size of the attachment that will be sent out to the other
	 * party.
	 */
	public int getAttachmentSize() throws IOException;
}
