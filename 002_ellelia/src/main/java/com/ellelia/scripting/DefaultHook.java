/*
 * Keeps a named, ordered list of Invocables and calls them in registration order, all with the
 * same arguments. add and remove accept either an Invocable or another function object, which the
 * app's ScriptingLanguageManager converts into one; if no Invocable can be obtained, a
 * UserMethodException is thrown. invoke discards the results, while collect returns one result per
 * hook. isTrue then judges the first of those results, using the first hook's language when that
 * hook provides one.
 */
package com.ellelia.scripting;

import com.ellelia.api.Hook;
import com.ellelia.api.ScriptingContext;
import com.ellelia.api.UserMethodException;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Default implementation of {@link Hook}.
 */
public class DefaultHook
  implements Hook
{
  private static final String STR_ILLEGAL_ARGUMENT_ADD = ScriptingConstants.get( "illegal.argument.to.add" );
  private static final String STR_ILLEGAL_ARGUMENT_REMOVE = ScriptingConstants.get( "illegal.argument.to.remove" );
  String name;
  /**
   * Insertion order is invocation order, and duplicates are kept, so adding the same function
   * twice makes it run twice.
   */
  List<Invocable> hooks = new ArrayList<Invocable>();

  public DefaultHook( String name )
  {
    this.name = name;
  }

  public void add( Object theFunction )
    throws UserMethodException
  {
    Invocable invocable = null;
    if( theFunction instanceof Invocable )
    {
      invocable = (Invocable) theFunction;
    }
    else
    {
      ScriptingLanguageManager manager =
        AppFeatureProvider.getAppFeature( ScriptingLanguageManager.class );
      if( manager != null )
      {
        // A null result here falls through to the exception below.
        invocable = manager.createInvocable( theFunction );
      }
      else
      {
        AppLogger.firewall( "ScriptingLanguageManager is null!" );
      }
    }
    if( invocable == null )
    {
      throw new UserMethodException( STR_ILLEGAL_ARGUMENT_ADD );
    }

    hooks.add( invocable );
  }

  public void set( Object theFunction )
    throws UserMethodException
  {
    // If add throws, the hook is left empty rather than keeping its old functions.
    clear();
    add( theFunction );
  }

  public void remove( Object theFunction )
    throws UserMethodException
  {
    Invocable invocable = null;
    if( theFunction instanceof Invocable )
    {
      invocable = (Invocable) theFunction;
    }
    else
    {
      ScriptingLanguageManager manager =
        AppFeatureProvider.getAppFeature( ScriptingLanguageManager.class );
      if( manager != null )
      {
        invocable = manager.createInvocable( theFunction );
      }
      else
      {
        AppLogger.firewall( "ScriptingLanguageManager is null!" );
      }
    }
    if( invocable == null )
    {
      throw new UserMethodException( STR_ILLEGAL_ARGUMENT_REMOVE );
    }

    // List.remove drops only the first element equal to the argument. A newly created Invocable
    // therefore removes a registered one only when its equals method matches it.
    hooks.remove( invocable );
  }

  public Iterator iterator()
  {
    return hooks.iterator();
  }

  /**
   * Invokes each {@link Invocable} object registered with this DefaultHook.
   * NOTE: The return value is ignored entirely.
   */
  public void invoke( final Object[] args, ScriptingContext context )
    throws UserMethodException
  {
    Iterator it = hooks.iterator();
    // Every hook receives this same wrapper, which hands back the caller's args array itself.
    UserCodeArguments arguments = new UserCodeArguments()
    {
      protected Object[] getInputArgs()
      {
        return args;
      }
    };

    // An exception from any Invocable ends the loop, so the hooks after it are not run.
    while( it.hasNext() )
    {
      Invocable i = (Invocable) it.next();
      i.invoke( arguments, context );
    }
  }

  /**
   * Does the same thing as {@link #invoke}, except it asks that the
   * Invocables return their relevant values and returns an array of said values
   * to the caller.
   */
  public Object[] collect( final Object[] args, ScriptingContext context )
    throws UserMethodException
  {
    // Sized once at the start, so ret[k] holds the result of the k-th hook; for example, three
    // hooks give a three-element array.
    Object ret[] = new Object[hooks.size()];
    Iterator it = hooks.iterator();
    int ct = 0;
    UserCodeArguments arguments = new UserCodeArguments()
    {
      protected Object[] getInputArgs()
      {
        return args;
      }
    };
    while( it.hasNext() )
    {
      Invocable i = (Invocable) it.next();
      ret[ct] = i.invoke( arguments, context );
      ct++;
    }

    return ret;
  }

  /**
   * Evaluates the truth of the result returned by the first Invocable in the
   * list of hooks, using its {@link UserLanguage} when available.
   *
   * @see #collect
   */
  public boolean isTrue( Object[] results )
    throws UserMethodException
  {
    // Empty results, such as collect returns for a hook with nothing registered, count as false.
    if( results.length == 0 )
      return false;

    Invocable i = (Invocable) hooks.get( 0 );
    if( i instanceof LanguageProvider )
    {
      UserLanguage lang = ( (LanguageProvider) i ).getLanguage();
      if( lang == null || !lang.isTrue( results[0] ) )
        return false;
    }
    else
    {
      // Without a language, null is false, a Boolean gives its own value, and any other object
      // counts as true; for example, the String "no" gives true.
      if( results[0] == null )
        return false;
      else if( results[0] instanceof Boolean )
        return ( (Boolean) results[0] ).booleanValue();
    }

    return true;
  }

  public String getName()
  {
    return name;
  }

  public boolean isEmpty()
  {
    return hooks.isEmpty();
  }

  public int size()
  {
    return hooks.size();
  }

  public void clear()
  {
    hooks.clear();
  }
}
