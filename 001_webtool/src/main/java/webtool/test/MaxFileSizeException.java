package webtool.test;

import java.io.IOException;

/**
 * Thrown when a saved test file is larger than the size the preferences allow.
 */
public class MaxFileSizeException extends IOException {
	private static final long serialVersionUID = 1L;

	public MaxFileSizeException(String message) {
		super(message);
	}
}
