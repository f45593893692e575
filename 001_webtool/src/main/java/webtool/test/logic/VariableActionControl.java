package webtool.test.logic;

/**
 * Defines the minimum methods for an interface to obtain action
 * mode information
 */
public interface VariableActionControl
extends VariableActionMode
{
	/**
	 * Allows this control to obtain the mode selected by the user:
	 * 0 - Nothing, 1 - Increment (or Negate), 2 - Decrement, 3 - Clear
	 * @return the value of the numerical mode
	 */
	int getMode();
}
