/*
 * A lazily created single instance that marks request and response boundaries for
 * ParseStateProvider in MQ traffic text. A line starting with "Host" begins a request, and a line
 * starting with "messageId" begins a response only while the parser is in payload state. Combined
 * end-and-begin transitions are never reported.
 */
package com.ellelia.net.mq;

import com.ellelia.net.ParseState;
import com.ellelia.net.ParseStateProvider;

public class MQParseStateProvider extends ParseStateProvider {
	private final static String NL_HOST = "Host";
	private final static String NL_MESSAGE_ID = "messageId";

	private static MQParseStateProvider _instance;

	private MQParseStateProvider() {
	}

	public static MQParseStateProvider getInstance() {
		if (_instance == null)
			_instance = new MQParseStateProvider();
		return _instance;
	}

	@Override
	protected boolean isBeginningOfRequest(String line, ParseState currentState) {
		if (line != null && line.startsWith(NL_HOST))
			return true;
		return false;
	}

	@Override
	protected boolean isBeginningOfResponse(String line, ParseState currentState) {
		// Requiring payload state means a messageId line met outside the payload does not start a
		// response; the prefix test is case-sensitive.
		if (currentState.isPayload() && line != null && line.startsWith(NL_MESSAGE_ID))
			return true;
		return false;
	}

	@Override
	protected boolean isEndOfResponseBeginningOfRequest(String line, ParseState currentState) {
		return false;
	}

	@Override
	protected boolean isEndOfRequestBeginningOfResponse(String line, ParseState currentState) {
		return false;
	}

}
