/*
 * Shared string constants for the stub package: bundle and router keys, a wildcard, messaging
 * model names and one localized error message.
 */
package com.ellelia.stub;

public interface Constants {
  public static final String NL_STUB = "stub"; //$NON-NLS-1$

  public static final String DEFAULT_ROUTER_KEY = "$"; //$NON-NLS-1$
  
  // TODO: localize?
  public static final String WILD_CARD = "*"; //$NON-NLS-1$
  
  public static final String STR_MAJOR_PROBLEM = StubConstants.get("soatest.encountered.a.critical.error"); //$NON-NLS-1$
  
	public static final String NL_POINT_TO_POINT = "Point-to-Point"; //$NON-NLS-1$

	public static final String NL_PUBLISH_AND_SUBSCRIBE = "Publish-and-Subscribe"; //$NON-NLS-1$
}
