/*
 * Shares the names and numeric codes for variable actions and comparison operators with the
 * classes that implement it.
 */
package webtool.test.logic;

public interface VariableActionMode
{
	public static final String NL_NOTHING = "Nothing";
	public static final String NL_NEGATE = "Negate";
	public static final String NL_INCREMENT = "Increment";
	public static final String NL_DECREMENT = "Decrement";
	public static final String NL_CLEAR = "Clear";
	
	public static final String[] baseConditions = 
	{ "==", "!=" };
	/**
	 * Each operator's index in this array equals its code below, so conditions[LESS_THAN] is "<".
	 */
	public static final String[] conditions = 
	{ baseConditions[0], baseConditions[1], "<", "<=", ">", ">=" };
	
	public static final int EQUALS						= 0;
	public static final int NOT_EQUALS					= 1;
	public static final int LESS_THAN					= 2;
	public static final int LESS_THAN_OR_EQUALS			= 3;
	public static final int GREATER_THAN				= 4;
	public static final int GREATER_THAN_OR_EQUALS		= 5;
	
	public static final int NOTHING						= 0;

	/**
	 * NEGATE shares code 1 with INCREMENT, so a mode of 1 matches both.
	 */
	public static final int NEGATE						= 1;
	
	public static final int INCREMENT					= 1;
	public static final int DECREMENT					= 2;
	public static final int CLEAR						= 3;
}
