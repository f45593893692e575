package melririx.common.httpunit;

/**
 * Holds a form name and credentials exactly as given, nulls included, with no checks. The fields
 * cannot be changed after construction.
 */
public class LoginInformation  {

	private String formName;
	private String userName;
	private String password;

	/**
	 * Construct a LoginInformation object
	 * 
     * @param formName the name of the HTML form to log in
     * @param userName the name of the user to login as
     * @param password the password belonging to the user
	 */
	public LoginInformation (String formName, String userName, String password) {
		this.formName = formName;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * @return the formName
	 */
	public String getFormName() {
		return formName;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}
}
