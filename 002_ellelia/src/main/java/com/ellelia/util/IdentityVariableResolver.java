/*
 * Asks the wrapped resolver first. When there is none, or it returns null, it gives back
 * VariableResolverUtil's reference form of the variable name instead.
 */
package com.ellelia.util;

public class IdentityVariableResolver implements VariableResolver
{
  private VariableResolver _impl;


  public IdentityVariableResolver(VariableResolver impl) { _impl = impl; }

  @Override
  public Object getValue(String name, Branch branch)
  {
    Object ret = null;
    if (_impl != null)
    {
      ret = _impl.getValue(name, branch);
    }
    if (ret == null)
    {
      ret = VariableResolverUtil.toVariableReference(name);
    }
    return ret;
  }
}
