package com.ellelia.util.ref;

/**
 * An encapsulation of an actual {@link Object} reference.  An Object's {@link #hashCode}
 * method, and individual {@link #equals} method will reflect the referenced Object's
 * identity, as determined by {@link System#identityHashCode(Object)}. 
 */
public final class IdentityReference<T>
{
  private final T _referent;
  
  private IdentityReference( T referent ) 
  {
    _referent = referent;
  }
  
  public T get()
  {
    return _referent;
  }

  @Override
  public boolean equals( Object obj )
  {
    // Wrappers of the same object are equal, wrappers of equal but distinct objects are not; two
    // null referents are equal.
    boolean result = this == obj;
    if ( !result && obj instanceof IdentityReference )
    {
      result = _referent == ((IdentityReference)obj)._referent; 
    }
    return result;
  }
  
  
  @Override
  public int hashCode()
  {
    // Agrees with equals, which compares referents by ==; a null referent hashes to 0.
    return System.identityHashCode( _referent );
  }
  
  @Override
  public String toString()
  {
    return String.valueOf( _referent );
  }
  
  public static <T> IdentityReference<T> create( T referent )
  {
    return new IdentityReference<T>( referent );
  }
}
