package com.ellelia.starter.message;

import com.ellelia.starter.StarterLog;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This is a base class for all messages sent to the Starter.
 */
public abstract class Request implements Message {
	
	protected String message;

	/**
	 * Must set message before writeTo runs, since writeTo reads its length.
	 */
	public abstract void construct() throws RequestConstructionException;

	/**
	 * Assume default attachment size of zero.
	 */ 
	public int getAttachmentSize() throws IOException {
		return 0;
	}

	public void writeTo(OutputStream out) throws IOException {
		
		// Write out a correct header
		String msgZeros = "";
		// The size counts the bytes of the body exactly as they are written below.
		byte[] msgBytes = message.getBytes();
		int msgSize = msgBytes.length;
		String msgSizeStr = String.valueOf(msgSize);
		// Zero-padding gives a fixed-width header: 23 becomes "000023" and 1024 becomes
		// "00001024". The header is then 15+6+14+8+3 = 46 characters, matching
		// MESSAGE_HEADER_SIZE.
		for (int i = 0; i < MESSAGE_SIZE_LENGTH - msgSizeStr.length(); i++) {
			msgZeros = msgZeros.concat("0");
		}
		String amtZeros = "";
		int amtSize = getAttachmentSize();
		String amtSizeStr = String.valueOf(amtSize);
		for (int i = 0; i < ATTACHMENT_SIZE_LENGTH - amtSizeStr.length(); i++) {
			amtZeros = amtZeros.concat("0");
		}
		String header = new StringBuilder("<message size='").append(msgZeros).append(msgSizeStr).
			append("' attachment='").append(amtZeros).append(amtSizeStr).append("'/>").toString();
		out.write(header.getBytes());		
		StarterLog.log(new StringBuilder("REQUEST = ").append(header).append(message).toString());
		out.write(msgBytes);
		out.flush();
	}
}
