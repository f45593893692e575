package com.ellelia.util.ref;

import com.ellelia.util.HashCodeUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Utility class for constructing {@link Set}s which treat keys by object identity, rather
 * than by using the Object's equals/hashCode methods.
 */
@SuppressWarnings({ "rawtypes" })
public final class IdentityCollections {
  private IdentityCollections() {
    //prevent construction of utility class
  }

  /**
   * Presents a set of {@link IdentityReference}s as a set of the referenced elements.
   * Changes to either set are visible in the other.
   * @param <T> The element type.
   */
  public static <T> Set<T> asRegularSet( Set<IdentityReference<T>> identitySet )
  {
    return new RegularSetView<T>( identitySet );
  }
  
  /**
   * Creates a {@link Set} which uses {@link System#identityHashCode(Object)} to 
   * determine the equals and hashCode behavior of the elements contained within. 
   * @param <T> The element type.
   */
  public static <T> Set<T> newHashSet()
  {
    return asRegularSet( new HashSet<IdentityReference<T>>() );
  }
  
  // Every argument is wrapped in an IdentityReference, so membership is by reference: two distinct
  // but equal strings are both kept, and null is allowed.
  static final class RegularSetView<T> implements Set<T>
  {
    private final Set<IdentityReference<T>> _identitySet;
    
    public RegularSetView( Set<IdentityReference<T>> identitySet )
    {
      _identitySet = identitySet;
    }

    public int size()
    {
      return _identitySet.size();
    }

    public boolean isEmpty()
    {
      return _identitySet.isEmpty();
    }

    public boolean contains( Object o )
    {
      return _identitySet.contains( IdentityReference.create( o ) );
    }

    @SuppressWarnings("unchecked")
    public Iterator<T> iterator()
    {
      final Iterator<IdentityReference<T>> identityIterator = _identitySet.iterator();
      // Unwraps each reference on the way out; remove deletes from the backing set.
      return new Iterator()
      {
        public boolean hasNext()
        {
          return identityIterator.hasNext();
        }

        public Object next()
        {
          return identityIterator.next().get();
        }

        public void remove()
        {
          identityIterator.remove();
        }
      };
    }

    public Object[] toArray()
    {
      Object[] array = new Object[ size() ];
      Iterator<T> it = iterator();
      for ( int i = 0; i < array.length; i++ )
      {
        array[i] = it.next();
      }
      return array;
    }

    /**
     * Follows the Collection.toArray(T[]) contract: a new array when a is too small, otherwise
     * filled and given a null after the last element.
     */
    @SuppressWarnings({ "unchecked", "hiding" })
    public <T> T[] toArray( T[] a )
    {
      int size = size();
      if ( a.length < size )
      {
        // Make a new array of a's runtime type, but my contents:
        return (T[]) Arrays.copyOf( toArray(), size, a.getClass() );
      }

      Iterator<?> it = iterator();
      for ( int i = 0; i < size; i++ )
      {
        a[i] = (T) it.next();
      }

      if ( a.length > size )
      {
        a[ size ] = null;   // null-terminate
      }

      return a;
    }

    public boolean add( T e )
    {
      return _identitySet.add( IdentityReference.create( e ) );
    }

    public boolean remove( Object o )
    {
      return _identitySet.remove( IdentityReference.create( o ) );
    }

    public boolean containsAll( Collection<?> c )
    {
      // Bulk operations wrap the other collection first, so they too compare by identity.
      return _identitySet.containsAll( toIdentitySet( c ) );
    }

    public boolean addAll( Collection<? extends T> c )
    {
      return _identitySet.addAll( toIdentitySet( c ) );
    }

    public boolean retainAll( Collection<?> c )
    {
      return _identitySet.retainAll( toIdentitySet( c ) );
    }

    public boolean removeAll( Collection<?> c )
    {
      return _identitySet.removeAll( toIdentitySet( c ) );
    }

    public void clear()
    {
      _identitySet.clear();
    }
    
    /**
     * Equal only to another view whose backing sets are equal; a plain Set holding the same
     * objects never compares equal.
     */
    @Override
    public boolean equals( Object o )
    {
      boolean result = false;
      if ( o instanceof RegularSetView )
      {
        RegularSetView<?> other = (RegularSetView<?>) o;
        result = _identitySet.equals( other._identitySet ); 
      }
      return result;
    }
    
    @Override
    public int hashCode()
    {
      // Built from the class and the backing set, so equal views hash alike.
      return HashCodeUtil.hash( getClass(), _identitySet ); 
    }
  }

  
  private static <T> Set<IdentityReference<T>> toIdentitySet( Collection<? extends T> c )
  {
    // Objects repeated in c collapse to one entry; equal but distinct ones stay separate.
    Set<IdentityReference<T>> result = new HashSet<IdentityReference<T>>( c.size() );
    for(T value : c)
    {
      result.add( IdentityReference.create( value ) );
    }
    return result;
  }
}
