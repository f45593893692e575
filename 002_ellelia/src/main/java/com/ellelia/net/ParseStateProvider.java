/*
 * Computes the next ParseState from one input line and the current state; subclasses decide how
 * lines are recognized by supplying four hooks.
 */
package com.ellelia.net;

public abstract class ParseStateProvider {
	
	protected ParseStateProvider() {
	}

	/**
	 * A null line ends parsing. A blank line moves a header state to its payload state and
	 * otherwise keeps the state. Any other line is tested against the hooks in a fixed order, the
	 * first one that returns true wins, and if none does the current state is kept.
	 */
	public final ParseState getParseState(String line, ParseState currentState) {
		ParseState ret = currentState;
		if (line == null) {
			ret = ParseState.END;
		} else if (line.trim().length() == 0) {
			if (currentState == ParseState.REQUEST_HEADER) {
				ret = ParseState.REQUEST_PAYLOAD;
			} else if (currentState == ParseState.RESPONSE_HEADER) {
				ret = ParseState.RESPONSE_PAYLOAD;
			}
		} else if (isBeginningOfRequest(line, currentState)) {
			ret = ParseState.REQUEST_HEADER;
		} else if (isBeginningOfResponse(line, currentState)) {
			ret = ParseState.RESPONSE_HEADER;
		} else if (isEndOfResponseBeginningOfRequest(line, currentState)) {
			ret = ParseState.RESPONSE_PAYLOAD_REQUEST_HEADER;
		} else if (isEndOfRequestBeginningOfResponse(line, currentState)) {
			ret = ParseState.REQUEST_PAYLOAD_RESPONSE_HEADER;
		}
		return ret;
	}

	protected abstract boolean isBeginningOfRequest(String line, ParseState currentState);

	protected abstract boolean isBeginningOfResponse(String line, ParseState currentState);

	protected abstract boolean isEndOfResponseBeginningOfRequest(String line, ParseState currentState);
	
	protected abstract boolean isEndOfRequestBeginningOfResponse(String line, ParseState currentState);

}
