/*
 * Reads a saved XML list of recorded JMS messages and turns it into request/response pairs. parse
 * opens the file through buildDestinationsMap, which reads each message with read and readVersion1
 * and groups the messages by destination in first-seen order. One destination means requests and
 * responses alternate in a single list. Two destinations mean the first-seen one holds requests
 * and the second holds responses, matched by position. Any other count is rejected.
 */
package com.ellelia.net.jms;

import com.ellelia.net.MessagePayload;
import com.ellelia.util.SerializationInput;
import com.ellelia.xml.XMLSerializationInput;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class JMSVirtualizeParserUtil {

	/**
	 * Returns null, not an empty list, when the file is null or absent, so callers must check. A
	 * file with no messages yields zero destinations and throws the same IOException as one with
	 * three or more.
	 */
	public static List<JMSVirtualizeMessagePair> parse(File projectFile, String charEncoding) throws IOException {
		if (projectFile == null || (!projectFile.exists())) {
			return null;
		}
		LinkedHashMap<String, List<JMSVirtualizeMessageData>> destinationsList = buildDestinationsMap(projectFile, charEncoding);

		List<String> destinations = new ArrayList<String>();
		for (String dest : destinationsList.keySet()) {
			destinations.add(dest);
		}
		int destSize = destinations.size();
		if (destSize > 2 || destSize < 1) {
			throw new IOException("Unexpected number of JMS Destinations");
		}
		// Key order decides the roles: the destination of the file's first message is treated as
		// the request side.
		if (destinations.size() == 2) {
			return processUniqueQueues(destinations, destinationsList);
		}
		return processSingleQueue(destinations, destinationsList);
	}

	private static List<JMSVirtualizeMessagePair> processSingleQueue(List<String> destinations,
			LinkedHashMap<String, List<JMSVirtualizeMessageData>> destinationsList) {
		List<JMSVirtualizeMessagePair> result = new ArrayList<JMSVirtualizeMessagePair>();

		List<JMSVirtualizeMessageData> messages = destinationsList.get(destinations.get(0));
		JMSVirtualizeMessagePair pair;
		int size = messages.size();
		// Steps two at a time. With five messages the pairs are (0,1), (2,3) and (4) with no
		// response, so an odd count leaves the last request unanswered.
		for (int i = 0; i < size; i += 2) {
			pair = new JMSVirtualizeMessagePair(messages.get(i));
			if (i + 1 < size) {
				pair.setResponse(messages.get(i + 1));
			}
			result.add(pair);
		}

		return result;
	}

	private static List<JMSVirtualizeMessagePair> processUniqueQueues(List<String> destinations,
			LinkedHashMap<String, List<JMSVirtualizeMessageData>> destinationsList) {
		List<JMSVirtualizeMessageData> requests = destinationsList.get(destinations.get(0));
		List<JMSVirtualizeMessageData> responses = destinationsList.get(destinations.get(1));
		List<JMSVirtualizeMessagePair> result = new ArrayList<JMSVirtualizeMessagePair>();

		JMSVirtualizeMessagePair pair;
		// Iterates over requests only. With three requests and two responses the third pair has no
		// response; with two requests and three responses the third response is dropped.
		for (int i = 0; i < requests.size(); i++) {
			pair = new JMSVirtualizeMessagePair(requests.get(i));
			if (i < responses.size()) {
				pair.setResponse(responses.get(i));
			}
			result.add(pair);
		}

		return result;
	}

	private static LinkedHashMap<String, List<JMSVirtualizeMessageData>> buildDestinationsMap(File projectFile,
			String charEncoding) throws FileNotFoundException, IOException {
		// LinkedHashMap keeps destinations in the order first seen, which parse relies on to tell
		// requests from responses.
		LinkedHashMap<String, List<JMSVirtualizeMessageData>> destinationsList = new LinkedHashMap<String, List<JMSVirtualizeMessageData>>();
		SerializationInput in = null;
		try {
			in = new XMLSerializationInput(new BufferedInputStream(new FileInputStream(projectFile)),
					null);
			in.startClass();
			// The size read here drives the loop, and each element must be a complete message
			// class block, or the later reads fall out of step.
			int size = in.startList("jmsMessage"); // $NON-NLS-1$
			JMSVirtualizeMessageData message;
			for (int i = 0; i < size; i++) {
				message = read(in, charEncoding);
				List<JMSVirtualizeMessageData> list = destinationsList
						.get(message.getHeaders().getJMSDestination());
				if (list == null) {
					list = new ArrayList<JMSVirtualizeMessageData>();
					destinationsList.put(message.getHeaders().getJMSDestination(), list);
				}
				list.add(message);
			}
			in.endList();
			in.endClass();
		} finally {
			// Closing in finally releases the file stream even when a read throws partway through.
			if (in != null) {
				in.close();
			}
		}
		return destinationsList;
	}

	private static JMSVirtualizeMessageData read(SerializationInput in, String charEncoding) throws IOException {
		JMSVirtualizeMessageData data = new JMSVirtualizeMessageData();
		JMSVirtualizeHeadersData headers = new JMSVirtualizeHeadersData();
		// read the class
		in.startClass();
		// The class name is read only to advance the input; it is not checked against any expected
		// type.
		in.readClassName();
		// read the headers 
		readVersion1(in, data, headers, charEncoding);
		in.endClass();
		return data;
	}

	/**
	 * Fields must be read in exactly this order and with these names, because the input is
	 * sequential. Each optional string is preceded by a NotNull flag and is read only when that
	 * flag is true; otherwise the header keeps its default.
	 */
	private static void readVersion1(SerializationInput in, JMSVirtualizeMessageData data,
			JMSVirtualizeHeadersData headers, String charEncoding) throws IOException {
		boolean notNull;
		// read string values
		if ((notNull = in.readBoolean("JMSCorrelationIDNotNull")) == true) { // $NON-NLS-1$
			headers.setJMSCorrelationID(in.readString("JMSCorrelationID")); // $NON-NLS-1$
		}
		headers.setJMSDeliveryMode(in.readInt("JMSDeliveryMode")); // $NON-NLS-1$
		headers.setJMSDestination(in.readString("JMSDestination")); // $NON-NLS-1$
		headers.setJMSExpiration(in.readLong("JMSExpiration")); // $NON-NLS-1$
		if ((notNull = in.readBoolean("JMSMessageIDNotNull")) == true) { // $NON-NLS-1$
			headers.setJMSMessageID(in.readString("JMSMessageID")); // $NON-NLS-1$
		}
		headers.setJMSPriority(in.readInt("JMSPriority")); // $NON-NLS-1$
		headers.setJMSRedelivered(in.readBoolean("JMSRedelivered")); // $NON-NLS-1$
		if ((notNull = in.readBoolean("JMSReplyToNotNull")) == true) { // $NON-NLS-1$
			headers.setJMSReplyTo(in.readString("JMSReplyTo")); // $NON-NLS-1$
		}
		headers.setJMSTimestamp(in.readLong("JMSTimestamp")); // $NON-NLS-1$
		if ((notNull = in.readBoolean("JMSTypeNotNull")) == true) { // $NON-NLS-1$
			headers.setJMSType(in.readString("JMSType")); // $NON-NLS-1$
		}
		// read properties
		int size = in.readInt("JMSPropertyCount"); // $NON-NLS-1$
		if (size > 0) {
			String name;
			String value;
			for (int i = 0; i < size; i++) {
				name = in.readString("JMSPropertyName" + i); // $NON-NLS-1$
				value = in.readString("JMSPropertyValue" + i); // $NON-NLS-1$
				headers.addJMSProperty(name, value);
			}
		}
		//set headers to message
		data.setHeaders(headers);

		// The payload stays null when the flag is false, so users of the message data must allow
		// for a null payload. Otherwise the text is wrapped with the caller's encoding.
		MessagePayload payload = null;
		//read payload content
		if ((notNull = in.readBoolean("JMSMessageNotNull")) == true) { // $NON-NLS-1$
			payload = new MessagePayload(in.readString("JMSMessage"), charEncoding); // $NON-NLS-1$
		}
		data.setPayload(payload);
	}

}
