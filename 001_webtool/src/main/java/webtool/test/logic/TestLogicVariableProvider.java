/*
 * Supplies a HashMap of variables on request through getVariables.
 */
package webtool.test.logic;

import java.util.HashMap;

public interface TestLogicVariableProvider 
{
	public HashMap getVariables();
}
