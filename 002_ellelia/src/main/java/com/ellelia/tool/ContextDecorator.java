/*
 * Abstract base that forwards each Context method to one wrapped context, so subclasses override
 * only what they change. With no wrapped context, every getter returns null and clear does
 * nothing.
 */
package com.ellelia.tool;

import com.ellelia.api.Context;

import java.util.Iterator;

public abstract class ContextDecorator implements Context
{
  /**
   * May be null, so each method checks it before forwarding.
   */
  protected Context _context;

  public ContextDecorator(Context decorated)
  {
    _context = decorated;
  }

  @Override
  public Context getParentContext()
  {
    // Returns the wrapped context's parent rather than the wrapped context itself, so the
    // decorator reports the same place in the context chain.
    return _context != null ? _context.getParentContext() : null;
  }

  @Override
  public Context getContextContaining(String key)
  {
    return _context != null ? _context.getContextContaining(key) : null;
  }

  @Override
  public Context getNamedContext(String name)
  {
    return _context != null ? _context.getNamedContext(name) : null;
  }

  @Override
  public Context getContext(String type)
  {
    return _context != null ? _context.getContext(type) : null;
  }

  @Override
  public String getContextType()
  {
    return _context != null ? _context.getContextType() : null;
  }

  @Override
  public String getContextName()
  {
    return _context != null ? _context.getContextName() : null;
  }

  @Override
  public void clear()
  {
    if (_context != null)
    {
      _context.clear();
    }
  }

  @Override
  public Object get(String key)
  {
    return _context != null ? _context.get(key) : null;
  }

  @Override
  public Object get(String key, boolean fromProject)
  {
    return _context != null ? _context.get(key, fromProject) : null;
  }

  @Override
  public Object put(String key, Object value)
  {
    // The result is whatever the wrapped context returns, and null when there is none, so a null
    // here does not tell the two cases apart.
    return _context != null ? _context.put(key, value) : null;
  }

  @Override
  public Object put(String key, Object value, boolean fromProject)
  {
    return _context != null ? _context.put(key, value, fromProject) : null;
  }

  @Override
  public Iterator<String> getKeys()
  {
    // Yields null, not an empty iterator, when nothing is wrapped.
    return _context != null ? _context.getKeys() : null;
  }
}
