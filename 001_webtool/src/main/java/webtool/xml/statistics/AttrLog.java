/*
 * Builds statistics for one attribute from its successive values. Each analyze call counts the
 * value, classifies it with checkType and merges that class into the running type. While the
 * running type is INTEGER or REAL, it also tracks the smallest and largest parsed value.
 */
package webtool.xml.statistics;

import com.ellelia.util.UnreachableCodeException;

class AttrLog {
	static final int UNKNOWN = 0;
	static final int INTEGER = 1;
	static final int REAL = 2;
	static final int STRING = 3;
	static final int MIXED = 4;
	static final int EMPTY = 5;

	/**
	 * Counts every value passed to analyze, numeric or not; ct == 1 marks the value that seeds low
	 * and high.
	 */
	int ct = 0;
	int type = UNKNOWN;
	/**
	 * Meaningful only while type is INTEGER or REAL.
	 */
	double low, high;

	/**
	 * Classifies a value with a small state machine: 1 integer digits,
	 * 2 fraction digits, 3/4 trailing whitespace, 5 after '.', 6 after
	 * exponent mark, 7 after exponent sign, 8 exponent digits.
	 */
	static int checkType(String value) {
		if (value == null)
			return EMPTY;

		if (value.equals(""))
			return EMPTY;

		int state = 0;

		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);

			switch (state) {
				case 0:
					if (Character.isWhitespace(c))
						continue;

					// A lone sign also enters state 1, so "-" is classed INTEGER here;
					// Double.parseDouble then throws on it in analyze, which sets type to STRING.
					if (Character.isDigit(c) || c == '-' || c == '+') {
						state = 1;
						continue;
					}

					if (c == '.') {
						state = 5;
						continue;
					}

					return STRING;

				case 1:
					if (Character.isDigit(c))
						continue;

					if (c == '.') {
						state = 5;
						continue;
					}

					if (c == 'e' || c == 'E') {
						state = 6;
						continue;
					}

					if (Character.isWhitespace(c)) {
						state = 3;
						continue;
					}

					return STRING;

				case 2:
					if (Character.isDigit(c))
						continue;

					if (Character.isWhitespace(c)) {
						state = 4;
						continue;
					}

					if (c == 'e' || c == 'E') {
						state = 6;
						continue;
					}

					return STRING;

				case 3:
					if (Character.isWhitespace(c))
						continue;

					return STRING;

				case 4:
					if (Character.isWhitespace(c))
						continue;

					return STRING;

				case 5:
					if (Character.isDigit(c)) {
						state = 2;
						continue;
					}

					return STRING;

				case 6:
					if (Character.isDigit(c)) {
						state = 8;
						continue;
					}

					if (c == '-' || c == '+') {
						state = 7;
						continue;
					}

					if (Character.isWhitespace(c)) {
						state = 4;
						continue;
					}

					return STRING;

				case 7:
					if (Character.isDigit(c)) {
						state = 8;
						continue;
					}

					if (Character.isWhitespace(c)) {
						state = 4;
						continue;
					}

					return STRING;

				case 8:
					if (Character.isDigit(c))
						continue;

					if (Character.isWhitespace(c)) {
						state = 4;
						continue;
					}

					return STRING;
				default:
					return STRING;
			}
		}

		// The final state decides the class: "12 " ends in 3 and gives INTEGER, "1.5e3" ends in 8
		// and gives REAL, while "1." (state 5) and "1e" (state 6) give STRING.
		switch (state) {
			case 1:
			case 3:
				return INTEGER;

			case 2:
			case 4:
			case 8:
				return REAL;

			default:
				return STRING;
		}
	}

	void analyze(String value) {
		ct++;

		int t = checkType(value);
		// The first value sets the starting type; later values are merged against it, so EMPTY
		// then INTEGER gives MIXED.
		if (type == UNKNOWN)
			type = t;

		switch (t) {
			case INTEGER:
				if (type == STRING || type == EMPTY)
					type = MIXED;

				break;

			case REAL:
				if (type == INTEGER) {
					type = REAL;
					break;
				}

				if (type == STRING || type == EMPTY)
					type = MIXED;

				break;

			case STRING:
				if (type != STRING)
					type = MIXED;

				break;

			case EMPTY:
				if (type != EMPTY) {
					type = MIXED;
					break;
				} else
					break;

			default:
				throw new UnreachableCodeException();
		}

		switch (type) {
			case INTEGER:
			case REAL:
				double val = 0.0d;

				try {
					// The value is trimmed because checkType accepts leading and trailing
					// whitespace.
					val = Double.parseDouble(value.trim());
				} catch (NumberFormatException nfe) {
					type = STRING;
					break;
				}

				// The first value seeds both bounds, so the values 3, -1 and 7 leave low at -1 and
				// high at 7.
				if (ct == 1) {
					low = val;
					high = val;
					break;
				}

				if (val < low)
					low = val;

				if (val > high)
					high = val;
		}
	}
}
