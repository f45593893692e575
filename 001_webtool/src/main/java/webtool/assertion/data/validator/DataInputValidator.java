package webtool.assertion.data.validator;

/**
 * Checks user-entered text and supplies a sample of acceptable input.
 */
public interface DataInputValidator {
	/**
	 * @param input -- input string to be validated
	 */
	public boolean validateInput(String input);
	
	/**
	 * @return -- example of correct input
	 */
	public String getExample();
}
