/*
 * Wraps a string as an ActionKey that matches either an equal string or another StringKey with the
 * same text, and converts whole arrays between both forms.
 */
package com.ellelia.tool;

public class StringKey implements ActionKey
{
	private String key;
	
	public StringKey ( String s ) {
		key = s;
	}
	
	public boolean accepts( Object o ) {
		if ( o instanceof String )
		{
			return key.equals( o );
		}
		else if ( o instanceof StringKey )
		{
			return key.equals( o.toString() );
		}
		
		return false;
	}
	
	public static StringKey[] toStringKeys(String[] s) {
		// A null array maps to null; null elements become keys holding null.
		if ( s == null )
			return null;
		
		StringKey[] keys = new StringKey[ s.length ];
		for ( int i = 0 ; i < keys.length ; i++ )
			keys[ i ] = new StringKey( s[ i ] );
		return keys;
	}
	
	public static String[] toStrings( StringKey[] keys ) {
		if ( keys == null )
			return null;
		
		String[] s = new String[ keys.length ];
		for ( int i = 0 ; i < keys.length ; i++ )
			s[ i ] = keys[ i ] == null ? null : keys[ i ].toString();
		return s;
	}
	
	public String toString( ) {
		return key;
	}

	public String getName()
	{
		return key;
	}
}
