/*
 * IOException whose message is the localized restricted-URL text for url.
 */
package com.ellelia.util;

import java.io.IOException;

public class RestrictedURLException extends IOException
{
   public RestrictedURLException(String url)
   {
      super(UtilConstants.get("url.is.restricted", url)); //$NON-NLS-1$
   }
}
