package com.ellelia.scripting;

import com.ellelia.api.UserMethodException;

/**
 * Defines a set of valid arities for a script user method.
 */
public abstract class ExpectedArgs
{
  private static final String NL_OR = " or ";

  /**
   * These are set from the subclasses' getInstance during class initialization.
   */
  public static ExpectedArgs UNSPECIFIED = ExpectedArgsUnspecified.getInstance();

  public static ExpectedArgs ZERO_OR_ONE = ExpectedArgsZeroOne.getInstance();
  public static ExpectedArgs ZERO_OR_ONE_OR_TWO = ExpectedArgsZeroOneTwo.getInstance();
  


  private String _expectedArgsString;
  private int[] _expectedArgs;

  protected ExpectedArgs( int[] expectedArgs )
  {
    _expectedArgs = expectedArgs;

    // create a string explaining the different legal arities

    StringBuilder sb = new StringBuilder();

    // Example: {0, 1, 2} gives "0, 1 or 2", {1} gives "1" and an empty array gives an empty
    // string.
    for( int i = 0; i < expectedArgs.length; i++ )
    {
      sb.append( Integer.toString( expectedArgs[i] ) );

      if( i == expectedArgs.length - 2 )
      {
        sb.append( NL_OR );
      }
      else if( i < expectedArgs.length - 1 )
      {
        sb.append( ", " );
      }
    }

    _expectedArgsString = sb.toString();
  }

  @Override
  public final String toString()
  {
    return _expectedArgsString;
  }

  /**
   * Determines whether the passed number of arguments is valid, based on the
   * expected arguments. If the arguments are valid, this method does nothing.
   *
   * @throws UserMethodException if the arity is invalid.
   */
  public void validate( String name, int numberArgs )
    throws UserMethodException
  {
    // Linear search, so any listed count passes. The error message carries the name, the expected
    // counts and the count given.
    for( int i = 0; i < _expectedArgs.length; i++ )
    {
      if( numberArgs == _expectedArgs[i] )
      {
        return;
      }
    }

    throw new UserMethodException(
      ScriptingConstants.get( "argument.error.no.context",
        new String[] { name, _expectedArgsString, Integer.toString( numberArgs ), null } ) );
  }

  public abstract String getDetails();

  
}
