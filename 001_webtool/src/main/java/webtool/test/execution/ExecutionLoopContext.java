/*
 * String-keyed store of objects shared with loop passes; put rejects a null key or value with
 * IllegalArgumentException, and get returns null for absent keys.
 */
package webtool.test.execution;

import java.util.TreeMap;

public class ExecutionLoopContext
{
	private final static String NL_LTC = "load.test.context";

	public final static String LOAD_TEST_CONTEXT = "load.test.context";

	protected TreeMap<String, Object> contextMap = new TreeMap<>();

	public void put( String key, Object value )
	{
		if( key == null || value == null ) {
			throw new IllegalArgumentException();
		} else {
			contextMap.put( key, value );
		}
	}

	public Object get( String key )
	{
		return contextMap.get( key );
	}
}
