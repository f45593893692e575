/*
 * Names the stages of parsing a traffic stream; each constant carries a number that the equals
 * overload and the predicates compare. BEGIN and END match none of the predicates, and the two
 * combined states count only for isPayloadAndHeader.
 */
package com.ellelia.net;

public enum ParseState {
	BEGIN (-1),
	END (-2),
	REQUEST_HEADER (1),
	REQUEST_PAYLOAD (2),
	RESPONSE_HEADER (4),
	RESPONSE_PAYLOAD (5),
	RESPONSE_PAYLOAD_REQUEST_HEADER (6),
	REQUEST_PAYLOAD_RESPONSE_HEADER (7);
	
	private int _value;
	
	private ParseState(int value) {
		_value = value;
	}
	
	/**
	 * Overloads Object.equals rather than overriding it, and compares the stored numbers.
	 */
	public boolean equals(ParseState other) {
		if (_value == other._value) {
			return true;
		}
		return false;
	}
	
	public boolean isHeader() {
		if ((_value == REQUEST_HEADER._value) || (_value == RESPONSE_HEADER._value)) {
				return true;
			}
		return false;
	}
	
	public boolean isRequest() {
		if ((_value == REQUEST_HEADER._value) || (_value == REQUEST_PAYLOAD._value)) {
				return true;
		}
		return false;
	}
	
	public boolean isPayload() {
		if ((_value == REQUEST_PAYLOAD._value) || (_value == RESPONSE_PAYLOAD._value)) {
			return true;
		}
		return false;
	}
	
	public boolean isPayloadAndHeader() {
		if ((_value == RESPONSE_PAYLOAD_REQUEST_HEADER._value) || (_value == REQUEST_PAYLOAD_RESPONSE_HEADER._value)) {
			return true;
		}
		return false;
	}
	
}
